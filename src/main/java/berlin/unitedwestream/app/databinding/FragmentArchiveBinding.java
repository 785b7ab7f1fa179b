/*
 * Binds the archive screen: a swipe-to-refresh container, a list, a loading view and an included
 * empty-state overlay. bind looks up each child by ID and, for the overlay, delegates to
 * EmptyViewOverlayBinding.bind so the nested binding is built from the same inflated tree.
 * Failures in either binding surface as a NullPointerException naming the missing field.
 */
package berlin.unitedwestream.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import berlin.unitedwestream.app.R;

public final class FragmentArchiveBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds a nested binding rather than a view; its getRoot is the overlay view found under the
   * empty_container ID.
   */
  @NonNull
  public final EmptyViewOverlayBinding emptyContainer;

  @NonNull
  public final FrameLayout loadingView;

  @NonNull
  public final RecyclerView rvData;

  @NonNull
  public final SwipeRefreshLayout slArchive;

  private FragmentArchiveBinding(@NonNull FrameLayout rootView,
      @NonNull EmptyViewOverlayBinding emptyContainer, @NonNull FrameLayout loadingView,
      @NonNull RecyclerView rvData, @NonNull SwipeRefreshLayout slArchive) {
    this.rootView = rootView;
    this.emptyContainer = emptyContainer;
    this.loadingView = loadingView;
    this.rvData = rvData;
    this.slArchive = slArchive;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentArchiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentArchiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_archive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentArchiveBinding bind(@NonNull View rootView) {
    // Each lookup records the binding field name so the error can report the missing view.
    int id;
    String missingId;
    missingId: {
      id = R.id.empty_container;
      missingId = "emptyContainer";
      // Fetched as a plain View because only the nested binding needs its concrete type.
      View emptyContainer = rootView.findViewById(id);
      if (emptyContainer == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so a missing overlay child throws from
      // EmptyViewOverlayBinding with that child's name, such as btRefresh, and loadingView, rvData
      // and slArchive are never checked.
      EmptyViewOverlayBinding binding_emptyContainer = EmptyViewOverlayBinding.bind(emptyContainer);

      id = R.id.loading_view;
      missingId = "loadingView";
      FrameLayout loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.rv_data;
      missingId = "rvData";
      RecyclerView rvData = rootView.findViewById(id);
      if (rvData == null) {
        break missingId;
      }

      id = R.id.sl_archive;
      missingId = "slArchive";
      SwipeRefreshLayout slArchive = rootView.findViewById(id);
      if (slArchive == null) {
        break missingId;
      }

      // Throws ClassCastException if the view given to bind is not a FrameLayout.
      return new FragmentArchiveBinding((FrameLayout) rootView, binding_emptyContainer,
          loadingView, rvData, slArchive);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
