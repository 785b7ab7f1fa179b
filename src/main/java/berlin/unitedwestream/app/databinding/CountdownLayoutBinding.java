/*
 * Binds the countdown layout, whose views are inflated straight into a caller's parent instead of
 * under a root of their own. inflate adds the layout's children to that parent and then binds the
 * parent itself, so getRoot returns the parent and the six text views, three values with three
 * labels, are found by searching under it. bind can also be called directly on any view that
 * already contains these IDs.
 */
package berlin.unitedwestream.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import berlin.unitedwestream.app.R;

public final class CountdownLayoutBinding implements ViewBinding {
  /**
   * This is whatever container the countdown views live in, typed as a plain View because it is
   * the caller's parent rather than a root from this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvCountdownHours;

  @NonNull
  public final TextView tvCountdownHoursLabel;

  @NonNull
  public final TextView tvCountdownMinutes;

  @NonNull
  public final TextView tvCountdownMinutesLabel;

  @NonNull
  public final TextView tvCountdownSeconds;

  @NonNull
  public final TextView tvCountdownSecondsLabel;

  private CountdownLayoutBinding(@NonNull View rootView, @NonNull TextView tvCountdownHours,
      @NonNull TextView tvCountdownHoursLabel, @NonNull TextView tvCountdownMinutes,
      @NonNull TextView tvCountdownMinutesLabel, @NonNull TextView tvCountdownSeconds,
      @NonNull TextView tvCountdownSecondsLabel) {
    this.rootView = rootView;
    this.tvCountdownHours = tvCountdownHours;
    this.tvCountdownHoursLabel = tvCountdownHoursLabel;
    this.tvCountdownMinutes = tvCountdownMinutes;
    this.tvCountdownMinutesLabel = tvCountdownMinutesLabel;
    this.tvCountdownSeconds = tvCountdownSeconds;
    this.tvCountdownSecondsLabel = tvCountdownSecondsLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CountdownLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is mandatory because the layout has no root of its own to return; a null parent
    // fails at once with the message "parent" rather than inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, so the children become direct members of the
    // caller's container and no detached root exists.
    inflater.inflate(R.layout.countdown_layout, parent);
    // Binding the parent means the lookups search its whole subtree; if the parent already holds
    // another view with one of these IDs, findViewById may return that one instead.
    return bind(parent);
  }

  @NonNull
  public static CountdownLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records the binding field name so the error can report the missing view.
    int id;
    String missingId;
    // Lookups run in field order and stop at the first absent view, so if both minute views were
    // missing only "tvCountdownMinutes" would appear in the message.
    missingId: {
      id = R.id.tv_countdown_hours;
      missingId = "tvCountdownHours";
      TextView tvCountdownHours = rootView.findViewById(id);
      if (tvCountdownHours == null) {
        break missingId;
      }

      id = R.id.tv_countdown_hours_label;
      missingId = "tvCountdownHoursLabel";
      TextView tvCountdownHoursLabel = rootView.findViewById(id);
      if (tvCountdownHoursLabel == null) {
        break missingId;
      }

      id = R.id.tv_countdown_minutes;
      missingId = "tvCountdownMinutes";
      TextView tvCountdownMinutes = rootView.findViewById(id);
      if (tvCountdownMinutes == null) {
        break missingId;
      }

      id = R.id.tv_countdown_minutes_label;
      missingId = "tvCountdownMinutesLabel";
      TextView tvCountdownMinutesLabel = rootView.findViewById(id);
      if (tvCountdownMinutesLabel == null) {
        break missingId;
      }

      id = R.id.tv_countdown_seconds;
      missingId = "tvCountdownSeconds";
      TextView tvCountdownSeconds = rootView.findViewById(id);
      if (tvCountdownSeconds == null) {
        break missingId;
      }

      id = R.id.tv_countdown_seconds_label;
      missingId = "tvCountdownSecondsLabel";
      TextView tvCountdownSecondsLabel = rootView.findViewById(id);
      if (tvCountdownSecondsLabel == null) {
        break missingId;
      }

      // No cast is needed here: the root is stored as the plain View it was given.
      return new CountdownLayoutBinding(rootView, tvCountdownHours, tvCountdownHoursLabel,
          tvCountdownMinutes, tvCountdownMinutesLabel, tvCountdownSeconds,
          tvCountdownSecondsLabel);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
