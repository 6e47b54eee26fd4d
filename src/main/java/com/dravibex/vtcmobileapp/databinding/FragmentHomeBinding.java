/*
 * inflate builds fragment_home without attaching it, adds it to parent only on request, and hands
 * the root to bind. bind requires the gvCards RecyclerView and keeps it with the root.
 */
package com.dravibex.vtcmobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dravibex.vtcmobileapp.R;

/**
 * Binds R.layout.fragment_home to its cards list. The banner views are looked up by id in
 * HomeFragment, so only gvCards is a field.
 */
public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView gvCards;

  private FragmentHomeBinding(@NonNull View rootView, @NonNull RecyclerView gvCards) {
    this.rootView = rootView;
    this.gvCards = gvCards;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent, and
    // that root is what bind must receive.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    RecyclerView gvCards = rootView.findViewById(R.id.gvCards);
    if (gvCards == null) {
      // The message carries the full resource name of the missing id, not just its number.
      String missingId = rootView.getResources().getResourceName(R.id.gvCards);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new FragmentHomeBinding(rootView, gvCards);
  }
}
