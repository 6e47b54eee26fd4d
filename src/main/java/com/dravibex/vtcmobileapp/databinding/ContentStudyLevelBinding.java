/*
 * Wraps the content_study_level layout, holding its root ConstraintLayout and five views: a
 * GridView, a header ConstraintLayout, an ImageView and two plain Views. inflate builds the tree
 * and passes its root to bind. bind looks up the ids in order and either returns a fully filled
 * binding or throws a NullPointerException naming the first id it could not find.
 */
package com.dravibex.vtcmobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dravibex.vtcmobileapp.R;

public final class ContentStudyLevelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GridView gvTags;

  @NonNull
  public final ConstraintLayout llHeader;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final View viewLeft;

  @NonNull
  public final View viewRight;

  /**
   * Reached only from bind, after every argument has been checked against null.
   */
  private ContentStudyLevelBinding(@NonNull ConstraintLayout rootView, @NonNull GridView gvTags,
      @NonNull ConstraintLayout llHeader, @NonNull ImageView logo, @NonNull View viewLeft,
      @NonNull View viewRight) {
    this.rootView = rootView;
    this.gvTags = gvTags;
    this.llHeader = llHeader;
    this.logo = logo;
    this.viewLeft = viewLeft;
    this.viewRight = viewRight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentStudyLevelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentStudyLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false so the inflater returns this layout's own root, which bind casts
    // to ConstraintLayout. A non-null parent still supplies the root's LayoutParams.
    View root = inflater.inflate(R.layout.content_study_level, parent, false);
    // A null parent combined with attachToParent set to true makes this addView throw a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentStudyLevelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run in the order gvTags, ll_header, logo, view_left, view_right. If logo is
      // missing, id ends as R.id.logo and the message names logo, even though gvTags and ll_header
      // were found.
      id = R.id.gvTags;
      GridView gvTags = rootView.findViewById(R.id.gvTags);
      if (gvTags == null) {
        break missingId;
      }

      id = R.id.ll_header;
      ConstraintLayout llHeader = rootView.findViewById(R.id.ll_header);
      if (llHeader == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = rootView.findViewById(R.id.logo);
      if (logo == null) {
        break missingId;
      }

      id = R.id.view_left;
      View viewLeft = rootView.findViewById(R.id.view_left);
      if (viewLeft == null) {
        break missingId;
      }

      id = R.id.view_right;
      View viewRight = rootView.findViewById(R.id.view_right);
      if (viewRight == null) {
        break missingId;
      }

      // Throws a ClassCastException if the supplied root is not a ConstraintLayout.
      return new ContentStudyLevelBinding((ConstraintLayout) rootView, gvTags, llHeader, logo,
          viewLeft, viewRight);
    }
    // Converts the failing id into its resource name so the error message identifies the view by
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
