/*
 * Wraps fragment_collection, holding its root ConstraintLayout, a ViewPager2 and a RecyclerView.
 * inflate creates the tree and passes its root to bind. bind finds both ids in order and returns a
 * binding only if both exist; otherwise it throws a NullPointerException that names the missing
 * id.
 */
package com.dravibex.vtcmobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.dravibex.vtcmobileapp.R;

public final class FragmentCollectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final RecyclerView recycleTabs;

  /**
   * Private; only bind calls it, and only with non-null views.
   */
  private FragmentCollectionBinding(@NonNull ConstraintLayout rootView, @NonNull ViewPager2 pager,
      @NonNull RecyclerView recycleTabs) {
    this.rootView = rootView;
    this.pager = pager;
    this.recycleTabs = recycleTabs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the inflater returns the layout's own root, which bind casts, while a
    // non-null parent still sets that root's LayoutParams.
    View root = inflater.inflate(R.layout.fragment_collection, parent, false);
    // A null parent with attachToParent set to true fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCollectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // If pager is missing, id ends as R.id.pager and recycle_tabs is never searched.
      id = R.id.pager;
      ViewPager2 pager = rootView.findViewById(R.id.pager);
      if (pager == null) {
        break missingId;
      }

      id = R.id.recycle_tabs;
      RecyclerView recycleTabs = rootView.findViewById(R.id.recycle_tabs);
      if (recycleTabs == null) {
        break missingId;
      }

      // Throws a ClassCastException when the root is not a ConstraintLayout.
      return new FragmentCollectionBinding((ConstraintLayout) rootView, pager, recycleTabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is reported only by this exception, so a returned binding always has both fields
    // non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
