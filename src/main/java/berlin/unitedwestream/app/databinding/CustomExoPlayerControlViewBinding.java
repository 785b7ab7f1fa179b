/*
 * Binds the custom player control layout: play and pause buttons, position and duration text, a
 * progress placeholder and a fullscreen button on a RelativeLayout root. inflate loads the layout
 * and passes the root to bind, which resolves each child by ID and fails with the field name of
 * the first absent one. The returned holder keeps these references so callers need no further
 * lookups.
 */
package berlin.unitedwestream.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import berlin.unitedwestream.app.R;

public final class CustomExoPlayerControlViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final ImageButton exoFullscreenButton;

  @NonNull
  public final ImageButton exoPause;

  @NonNull
  public final ImageButton exoPlay;

  @NonNull
  public final TextView exoPosition;

  /**
   * Typed as a plain View, so any widget carrying this ID satisfies the lookup; callers needing a
   * specific type must cast it themselves.
   */
  @NonNull
  public final View exoProgressPlaceholder;

  private CustomExoPlayerControlViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView exoDuration, @NonNull ImageButton exoFullscreenButton,
      @NonNull ImageButton exoPause, @NonNull ImageButton exoPlay, @NonNull TextView exoPosition,
      @NonNull View exoProgressPlaceholder) {
    this.rootView = rootView;
    this.exoDuration = exoDuration;
    this.exoFullscreenButton = exoFullscreenButton;
    this.exoPause = exoPause;
    this.exoPlay = exoPlay;
    this.exoPosition = exoPosition;
    this.exoProgressPlaceholder = exoProgressPlaceholder;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomExoPlayerControlViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root keeps no parent layout params, and the caller is responsible for
    // adding getRoot to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomExoPlayerControlViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns this layout's own root for bind; the manual addView afterwards
    // requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.custom_exo_player_control_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomExoPlayerControlViewBinding bind(@NonNull View rootView) {
    // Each lookup records the binding field name so the error can report the missing view.
    int id;
    String missingId;
    // If exo_pause is missing, the lookups for exoPlay, exoPosition and exoProgressPlaceholder are
    // skipped and the message names exoPause.
    missingId: {
      id = R.id.exo_duration;
      missingId = "exoDuration";
      TextView exoDuration = rootView.findViewById(id);
      if (exoDuration == null) {
        break missingId;
      }

      id = R.id.exo_fullscreen_button;
      missingId = "exoFullscreenButton";
      ImageButton exoFullscreenButton = rootView.findViewById(id);
      if (exoFullscreenButton == null) {
        break missingId;
      }

      id = R.id.exo_pause;
      missingId = "exoPause";
      ImageButton exoPause = rootView.findViewById(id);
      if (exoPause == null) {
        break missingId;
      }

      id = R.id.exo_play;
      missingId = "exoPlay";
      ImageButton exoPlay = rootView.findViewById(id);
      if (exoPlay == null) {
        break missingId;
      }

      id = R.id.exo_position;
      missingId = "exoPosition";
      TextView exoPosition = rootView.findViewById(id);
      if (exoPosition == null) {
        break missingId;
      }

      id = R.id.exo_progress_placeholder;
      missingId = "exoProgressPlaceholder";
      View exoProgressPlaceholder = rootView.findViewById(id);
      if (exoProgressPlaceholder == null) {
        break missingId;
      }

      // Throws ClassCastException if the view given to bind is not a RelativeLayout.
      return new CustomExoPlayerControlViewBinding((RelativeLayout) rootView, exoDuration,
          exoFullscreenButton, exoPause, exoPlay, exoPosition, exoProgressPlaceholder);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
