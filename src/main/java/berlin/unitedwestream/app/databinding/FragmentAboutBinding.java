/*
 * Binds the about screen: a scrolling page with a title, two text blocks, a container and four
 * buttons. inflate loads the layout and passes its root to bind, which resolves all nine children
 * by ID in a fixed order and throws on the first one absent. The resulting holder gives callers
 * typed references through its public final fields, so the views are looked up once per binding.
 */
package berlin.unitedwestream.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import berlin.unitedwestream.app.R;

import com.google.android.material.button.MaterialButton;

public final class FragmentAboutBinding implements ViewBinding {
  /**
   * The root is a ScrollView, and bind casts whatever view it receives to that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btAboutContact;

  @NonNull
  public final MaterialButton btAboutImpressum;

  @NonNull
  public final MaterialButton btAboutLicenses;

  @NonNull
  public final MaterialButton btAboutPrivacy;

  @NonNull
  public final LinearLayout containerAppBy;

  /**
   * Found by ID like the other children; because findViewById checks the view it is called on
   * before its descendants, this can be the root itself when the root carries the sv_about ID.
   */
  @NonNull
  public final ScrollView svAbout;

  @NonNull
  public final TextView tvAboutText;

  @NonNull
  public final TextView tvAboutText2;

  @NonNull
  public final TextView tvAboutTitle;

  private FragmentAboutBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btAboutContact,
      @NonNull MaterialButton btAboutImpressum, @NonNull MaterialButton btAboutLicenses,
      @NonNull MaterialButton btAboutPrivacy, @NonNull LinearLayout containerAppBy,
      @NonNull ScrollView svAbout, @NonNull TextView tvAboutText, @NonNull TextView tvAboutText2,
      @NonNull TextView tvAboutTitle) {
    this.rootView = rootView;
    this.btAboutContact = btAboutContact;
    this.btAboutImpressum = btAboutImpressum;
    this.btAboutLicenses = btAboutLicenses;
    this.btAboutPrivacy = btAboutPrivacy;
    this.containerAppBy = containerAppBy;
    this.svAbout = svAbout;
    this.tvAboutText = tvAboutText;
    this.tvAboutText2 = tvAboutText2;
    this.tvAboutTitle = tvAboutTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root carries no parent layout params until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns this layout's own root for bind; the manual addView afterwards
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    // Each lookup records the binding field name so the error can report the missing view.
    int id;
    String missingId;
    // Each break jumps past the constructor to the throw. For example, a layout lacking
    // bt_about_licenses stops after the first two buttons and reports "Missing required view with
    // ID: btAboutLicenses".
    missingId: {
      id = R.id.bt_about_contact;
      missingId = "btAboutContact";
      MaterialButton btAboutContact = rootView.findViewById(id);
      if (btAboutContact == null) {
        break missingId;
      }

      id = R.id.bt_about_impressum;
      missingId = "btAboutImpressum";
      MaterialButton btAboutImpressum = rootView.findViewById(id);
      if (btAboutImpressum == null) {
        break missingId;
      }

      id = R.id.bt_about_licenses;
      missingId = "btAboutLicenses";
      MaterialButton btAboutLicenses = rootView.findViewById(id);
      if (btAboutLicenses == null) {
        break missingId;
      }

      id = R.id.bt_about_privacy;
      missingId = "btAboutPrivacy";
      MaterialButton btAboutPrivacy = rootView.findViewById(id);
      if (btAboutPrivacy == null) {
        break missingId;
      }

      id = R.id.container_app_by;
      missingId = "containerAppBy";
      LinearLayout containerAppBy = rootView.findViewById(id);
      if (containerAppBy == null) {
        break missingId;
      }

      id = R.id.sv_about;
      missingId = "svAbout";
      ScrollView svAbout = rootView.findViewById(id);
      if (svAbout == null) {
        break missingId;
      }

      id = R.id.tv_about_text;
      missingId = "tvAboutText";
      TextView tvAboutText = rootView.findViewById(id);
      if (tvAboutText == null) {
        break missingId;
      }

      // tv_about_text2 is a separate ID from tv_about_text, so each text block is looked up on its
      // own and a layout that drops only the second one still fails binding.
      id = R.id.tv_about_text2;
      missingId = "tvAboutText2";
      TextView tvAboutText2 = rootView.findViewById(id);
      if (tvAboutText2 == null) {
        break missingId;
      }

      id = R.id.tv_about_title;
      missingId = "tvAboutTitle";
      TextView tvAboutTitle = rootView.findViewById(id);
      if (tvAboutTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the view given to bind is not a ScrollView.
      return new FragmentAboutBinding((ScrollView) rootView, btAboutContact, btAboutImpressum,
          btAboutLicenses, btAboutPrivacy, containerAppBy, svAbout, tvAboutText, tvAboutText2,
          tvAboutTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
