/*
 * Wraps fragment_application, holding its root ConstraintLayout plus a Button, a TextView and a
 * RecyclerView. inflate builds the view tree and passes the root to bind. bind finds the three ids
 * in order and either returns a binding with all fields set or throws a NullPointerException
 * naming the first missing id.
 */
package com.dravibex.vtcmobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dravibex.vtcmobileapp.R;

public final class FragmentApplicationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btSubmit;

  @NonNull
  public final TextView notiTitle;

  @NonNull
  public final RecyclerView rvApplicationContents;

  /**
   * Private; bind is the only caller and supplies views it has already checked against null.
   */
  private FragmentApplicationBinding(@NonNull ConstraintLayout rootView, @NonNull Button btSubmit,
      @NonNull TextView notiTitle, @NonNull RecyclerView rvApplicationContents) {
    this.rootView = rootView;
    this.btSubmit = btSubmit;
    this.notiTitle = notiTitle;
    this.rvApplicationContents = rvApplicationContents;
  }

  /**
   * Returns the root that bind cast; this is the view to hand to a fragment or container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentApplicationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentApplicationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as this layout's root even when a parent is supplied,
    // so the cast in bind applies to it. The parent only contributes LayoutParams.
    View root = inflater.inflate(R.layout.fragment_application, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentApplicationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookup order is btSubmit, noti_title, rvApplicationContents. If noti_title is absent, id
      // stays R.id.noti_title and the RecyclerView is never searched.
      id = R.id.btSubmit;
      Button btSubmit = rootView.findViewById(R.id.btSubmit);
      if (btSubmit == null) {
        break missingId;
      }

      id = R.id.noti_title;
      TextView notiTitle = rootView.findViewById(R.id.noti_title);
      if (notiTitle == null) {
        break missingId;
      }

      id = R.id.rvApplicationContents;
      RecyclerView rvApplicationContents = rootView.findViewById(R.id.rvApplicationContents);
      if (rvApplicationContents == null) {
        break missingId;
      }

      // The cast fails with a ClassCastException if the root is not a ConstraintLayout.
      return new FragmentApplicationBinding((ConstraintLayout) rootView, btSubmit, notiTitle,
          rvApplicationContents);
    }
    // Turns the numeric id into a readable resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
