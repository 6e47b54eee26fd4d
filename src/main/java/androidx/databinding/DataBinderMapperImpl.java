/*
 * Maps a layout id and its inflated root to a binding. Only dialog_favorite_notice is known, and
 * its root must carry the variant 0 tag.
 */
package androidx.databinding;

import android.view.View;

import com.dravibex.vtcmobileapp.R;
import com.dravibex.vtcmobileapp.databinding.DialogFavoriteNoticeBindingImpl;

/**
 * Written by hand in place of the mapper that data binding's compiler generates for the app's
 * data-binding layouts; here only dialog_favorite_notice. The root's tag names the layout variant
 * it was inflated from.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Any other layout gives null rather than an error.
    if (layoutId != R.layout.dialog_favorite_notice) {
      return null;
    }
    Object tag = view.getTag();
    // A root with no tag throws before any binding is made.
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    if ("layout/dialog_favorite_notice_0".equals(tag)) {
      return new DialogFavoriteNoticeBindingImpl(component, view);
    }
    throw new IllegalArgumentException("The tag for dialog_favorite_notice is invalid. Received: " + tag);
  }
}
