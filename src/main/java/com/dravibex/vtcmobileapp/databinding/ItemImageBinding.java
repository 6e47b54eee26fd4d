/*
 * Follows the same pattern as the other bindings. inflate creates item_image unattached and
 * attaches it only when asked. bind keeps the required image view with the root, or throws
 * NullPointerException naming the missing id.
 */
package com.dravibex.vtcmobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dravibex.vtcmobileapp.R;

/** Binds R.layout.item_image, one banner page, to its image view. */
public final class ItemImageBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView image;

  private ItemImageBinding(@NonNull View rootView, @NonNull ImageView image) {
    this.rootView = rootView;
    this.image = image;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here. Attaching is done separately, so the view
    // passed to bind is always the layout's root.
    View root = inflater.inflate(R.layout.item_image, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageBinding bind(@NonNull View rootView) {
    // findViewById also matches the root itself, so the layout may be the ImageView alone.
    ImageView image = rootView.findViewById(R.id.image);
    if (image == null) {
      String missingId = rootView.getResources().getResourceName(R.id.image);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new ItemImageBinding(rootView, image);
  }
}
