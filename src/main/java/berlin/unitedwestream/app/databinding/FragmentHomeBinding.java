/*
 * Gives the home screen typed access to its views. inflate builds the fragment_home tree and
 * passes it to bind. bind looks up each required child by id in a fixed order, wraps the
 * empty-state include in its own binding, and uses the root both as the root and as slHome. The
 * first missing view breaks out of a labeled block, and the throw after that block names its
 * field. A caller therefore gets either a binding with every field non-null or a
 * NullPointerException, never a partly filled binding.
 */
package berlin.unitedwestream.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import berlin.unitedwestream.app.R;
import berlin.unitedwestream.app.ui.common.CountdownView;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Binding for fragment_home, whose root is the SwipeRefreshLayout sl_home.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * The tree's root, returned by getRoot; it is the same object as slHome.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final CountdownView countDownNextStream;

  /**
   * The included overlay is exposed as its own binding rather than as a plain View, so its
   * children are reached through this field.
   */
  @NonNull
  public final EmptyViewOverlayBinding emptyContainer;

  @NonNull
  public final LinearLayout llHomeContent;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final RecyclerView rvData;

  /**
   * Holds the same view as rootView, because the layout's root carries the id sl_home.
   */
  @NonNull
  public final SwipeRefreshLayout slHome;

  @NonNull
  public final TextView tvStreamWillStartSoon;

  private FragmentHomeBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull CountdownView countDownNextStream, @NonNull EmptyViewOverlayBinding emptyContainer,
      @NonNull LinearLayout llHomeContent, @NonNull PlayerView playerView,
      @NonNull RecyclerView rvData, @NonNull SwipeRefreshLayout slHome,
      @NonNull TextView tvStreamWillStartSoon) {
    this.rootView = rootView;
    this.countDownNextStream = countDownNextStream;
    this.emptyContainer = emptyContainer;
    this.llHomeContent = llHomeContent;
    this.playerView = playerView;
    this.rvData = rvData;
    this.slHome = slHome;
    this.tvStreamWillStartSoon = tvStreamWillStartSoon;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes have no parent from which LayoutParams could
    // be built.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets LayoutParams from it. The root is added to the
    // parent on the next line, and only when attachToParent is true, which leaves a fragment
    // container free to attach it itself.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each lookup records the binding field name so the error can report the missing view.
    int id;
    String missingId;
    // Each failed lookup breaks to the throw below, with id and missingId still holding that
    // lookup's values. A full pass returns from inside the block, so the throw runs only on a
    // miss.
    missingId: {
      id = R.id.count_down_next_stream;
      missingId = "countDownNextStream";
      CountdownView countDownNextStream = rootView.findViewById(id);
      if (countDownNextStream == null) {
        break missingId;
      }

      id = R.id.empty_container;
      missingId = "emptyContainer";
      View emptyContainer = rootView.findViewById(id);
      if (emptyContainer == null) {
        break missingId;
      }
      // Built only after the include's view is found, so a missing empty_container is reported
      // here under its own field name.
      EmptyViewOverlayBinding binding_emptyContainer = EmptyViewOverlayBinding.bind(emptyContainer);

      id = R.id.ll_home_content;
      missingId = "llHomeContent";
      LinearLayout llHomeContent = rootView.findViewById(id);
      if (llHomeContent == null) {
        break missingId;
      }

      id = R.id.player_view;
      missingId = "playerView";
      PlayerView playerView = rootView.findViewById(id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.rv_data;
      missingId = "rvData";
      RecyclerView rvData = rootView.findViewById(id);
      if (rvData == null) {
        break missingId;
      }

      // The root itself is sl_home.
      SwipeRefreshLayout slHome = (SwipeRefreshLayout) rootView;

      id = R.id.tv_stream_will_start_soon;
      missingId = "tvStreamWillStartSoon";
      TextView tvStreamWillStartSoon = rootView.findViewById(id);
      if (tvStreamWillStartSoon == null) {
        break missingId;
      }

      // Both casts of rootView assume the layout's root is a SwipeRefreshLayout. Any other root
      // fails with a ClassCastException, not the missing-view exception.
      return new FragmentHomeBinding((SwipeRefreshLayout) rootView, countDownNextStream,
          binding_emptyContainer, llHomeContent, playerView, rvData, slHome,
          tvStreamWillStartSoon);
    }
    // Reached only through a break. For example, a layout without rv_data gives "Missing required
    // view with ID: rvData", and any views already found are dropped.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
