/*
 * Gives an adapter typed access to one row's views. inflate builds list_item_data and passes it to
 * bind, which finds the four TextViews by id in a fixed order under a LinearLayout root. bind
 * either returns a binding holding all four or throws, naming the first one that is missing. Rows
 * bound this way can be filled by setting text on the public fields.
 */
package berlin.unitedwestream.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import berlin.unitedwestream.app.R;

/**
 * Binding for list_item_data, one row of the Home and Archive lists.
 */
public final class ListItemDataBinding implements ViewBinding {
  /**
   * The row's root, returned by getRoot; the cast in bind assumes the layout's root is a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvListItemArtists;

  @NonNull
  public final TextView tvListItemDate;

  @NonNull
  public final TextView tvListItemStartEnd;

  @NonNull
  public final TextView tvListItemTitle;

  private ListItemDataBinding(@NonNull LinearLayout rootView, @NonNull TextView tvListItemArtists,
      @NonNull TextView tvListItemDate, @NonNull TextView tvListItemStartEnd,
      @NonNull TextView tvListItemTitle) {
    this.rootView = rootView;
    this.tvListItemArtists = tvListItemArtists;
    this.tvListItemDate = tvListItemDate;
    this.tvListItemStartEnd = tvListItemStartEnd;
    this.tvListItemTitle = tvListItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for LayoutParams; the row joins the parent only when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.list_item_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemDataBinding bind(@NonNull View rootView) {
    // Each lookup records the binding field name so the error can report the missing view.
    int id;
    String missingId;
    // The first missing view breaks out, with missingId naming its field; reaching the return
    // means all four views were found.
    missingId: {
      id = R.id.tv_list_item_artists;
      missingId = "tvListItemArtists";
      TextView tvListItemArtists = rootView.findViewById(id);
      if (tvListItemArtists == null) {
        break missingId;
      }

      id = R.id.tv_list_item_date;
      missingId = "tvListItemDate";
      TextView tvListItemDate = rootView.findViewById(id);
      if (tvListItemDate == null) {
        break missingId;
      }

      id = R.id.tv_list_item_start_end;
      missingId = "tvListItemStartEnd";
      TextView tvListItemStartEnd = rootView.findViewById(id);
      if (tvListItemStartEnd == null) {
        break missingId;
      }

      id = R.id.tv_list_item_title;
      missingId = "tvListItemTitle";
      TextView tvListItemTitle = rootView.findViewById(id);
      if (tvListItemTitle == null) {
        break missingId;
      }

      // The cast fails with a ClassCastException if the root is not a LinearLayout, before any
      // binding is made.
      return new ListItemDataBinding((LinearLayout) rootView, tvListItemArtists, tvListItemDate,
          tvListItemStartEnd, tvListItemTitle);
    }
    // For example, a row without tv_list_item_date fails with "Missing required view with ID:
    // tvListItemDate".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
