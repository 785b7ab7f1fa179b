/*
 * Binds the main activity layout: inflate loads activity_main and hands the result to bind, which
 * looks up each child by ID and returns a holder of typed references, or throws if any lookup
 * fails. Callers use getRoot as the content view and reach the toolbar, bottom navigation, player
 * view and the other children through the public final fields, so no further lookups are needed
 * once binding succeeds.
 */
package berlin.unitedwestream.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import berlin.unitedwestream.app.R;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final BottomNavigationView navView;

  @NonNull
  public final PlayerView playerViewMain;

  @NonNull
  public final TextView textView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ConstraintLayout container,
      @NonNull ImageView imageView, @NonNull BottomNavigationView navView,
      @NonNull PlayerView playerViewMain, @NonNull TextView textView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.container = container;
    this.imageView = imageView;
    this.navView = navView;
    this.playerViewMain = playerViewMain;
    this.textView = textView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attachment means the root gets no layout params from a parent, so the
    // caller must add getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the parent supply layout params, and it returns
    // the inflated root rather than the parent, which is what bind needs. Adding the view only
    // afterwards keeps that root as the binding root. When attachToParent is true the parent must
    // not be null, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records the binding field name so the error can report the missing view.
    int id;
    String missingId;
    // The labeled block turns every failed lookup into one exit: break skips the constructor and
    // lands on the throw, with missingId holding the name set just before the failing lookup. For
    // example, if the layout has no container view, later lookups never run and the message reads
    // "Missing required view with ID: container".
    missingId: {
      id = R.id.appBarLayout;
      missingId = "appBarLayout";
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.container;
      missingId = "container";
      ConstraintLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.imageView;
      missingId = "imageView";
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.nav_view;
      missingId = "navView";
      BottomNavigationView navView = rootView.findViewById(id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.player_view_main;
      missingId = "playerViewMain";
      PlayerView playerViewMain = rootView.findViewById(id);
      if (playerViewMain == null) {
        break missingId;
      }

      id = R.id.textView;
      missingId = "textView";
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      missingId = "toolbar";
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // This cast succeeds only when the view given to bind is a ConstraintLayout; any other root
      // throws ClassCastException here, even after all children were found.
      return new ActivityMainBinding((ConstraintLayout) rootView, appBarLayout, container,
          imageView, navView, playerViewMain, textView, toolbar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
