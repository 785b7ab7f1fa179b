/*
 * Binds the empty-state overlay, a refresh button plus a message text on a ConstraintLayout root.
 * The class is used both on its own through inflate and by FragmentArchiveBinding, which passes in
 * the overlay view it found by ID, so bind works on an already inflated view as well as on one it
 * just inflated.
 */
package berlin.unitedwestream.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import berlin.unitedwestream.app.R;

import com.google.android.material.button.MaterialButton;

public final class EmptyViewOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btRefresh;

  @NonNull
  public final TextView tvEmptyView;

  private EmptyViewOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btRefresh, @NonNull TextView tvEmptyView) {
    this.rootView = rootView;
    this.btRefresh = btRefresh;
    this.tvEmptyView = tvEmptyView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyViewOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyViewOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so this layout's root, not the parent, reaches bind; attaching requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.empty_view_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyViewOverlayBinding bind(@NonNull View rootView) {
    // Each lookup records the binding field name so the error can report the missing view.
    int id;
    String missingId;
    // If only the text view is missing, the button lookup succeeds, the second lookup breaks out
    // and the message ends in tvEmptyView.
    missingId: {
      id = R.id.bt_refresh;
      missingId = "btRefresh";
      MaterialButton btRefresh = rootView.findViewById(id);
      if (btRefresh == null) {
        break missingId;
      }

      id = R.id.tv_empty_view;
      missingId = "tvEmptyView";
      TextView tvEmptyView = rootView.findViewById(id);
      if (tvEmptyView == null) {
        break missingId;
      }

      // When reached through FragmentArchiveBinding, the included view must itself be a
      // ConstraintLayout or this cast throws.
      return new EmptyViewOverlayBinding((ConstraintLayout) rootView, btRefresh, tvEmptyView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
