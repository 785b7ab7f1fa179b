/*
 * Gives the footer row typed access to its error container, progress bar and retry button. inflate
 * builds network_state_item and hands it to bind. bind looks the three views up by id in that
 * order and returns a binding only when every one exists. Otherwise it throws a
 * NullPointerException naming the first missing field. The root is kept for getRoot.
 */
package berlin.unitedwestream.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import berlin.unitedwestream.app.R;

import com.google.android.material.button.MaterialButton;

/**
 * Binding for network_state_item, the footer row of the archive list.
 */
public final class NetworkStateItemBinding implements ViewBinding {
  /**
   * The FrameLayout root; bind casts the view it is given to this type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout errorContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialButton retryButton;

  private NetworkStateItemBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout errorContainer, @NonNull ProgressBar progressBar,
      @NonNull MaterialButton retryButton) {
    this.rootView = rootView;
    this.errorContainer = errorContainer;
    this.progressBar = progressBar;
    this.retryButton = retryButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NetworkStateItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NetworkStateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams only; the row is added to it only when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.network_state_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NetworkStateItemBinding bind(@NonNull View rootView) {
    // Each lookup records the binding field name so the error can report the missing view.
    int id;
    String missingId;
    // Each lookup sets id and missingId before searching, so a break carries the name of the view
    // that was not found.
    missingId: {
      id = R.id.error_container;
      missingId = "errorContainer";
      LinearLayout errorContainer = rootView.findViewById(id);
      if (errorContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      missingId = "progressBar";
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.retry_button;
      missingId = "retryButton";
      MaterialButton retryButton = rootView.findViewById(id);
      if (retryButton == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; a root that is not a FrameLayout fails here
      // with a ClassCastException.
      return new NetworkStateItemBinding((FrameLayout) rootView, errorContainer, progressBar,
          retryButton);
    }
    // For example, a layout lacking retry_button gives "Missing required view with ID:
    // retryButton".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
