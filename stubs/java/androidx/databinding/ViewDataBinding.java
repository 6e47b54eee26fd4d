// Stand-in for the androidx.databinding runtime, which no registry here serves.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Base of the generated data-binding classes. Unlike the library, a rebind runs at once on the
 * calling thread instead of on the next frame.
 */
public abstract class ViewDataBinding implements ViewBinding {
  private final View mRoot;

  /**
   * This stub ignores the component and the field count, which the library keeps to observe bound
   * fields, so nothing here ever calls onFieldChange.
   */
  protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
    mRoot = root;
  }

  /** Included layouts of a binding. No layout of this app includes one, so it carries nothing. */
  protected static class IncludedLayouts {
  }

  public abstract void invalidateAll();

  public abstract boolean hasPendingBindings();

  public abstract boolean setVariable(int variableId, Object value);

  protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

  protected abstract void executeBindings();

  /**
   * This stub always runs executeBindings, unlike the library, which returns early when nothing is
   * pending and guards against running twice at once.
   */
  public void executePendingBindings() {
    executeBindings();
  }

  protected void requestRebind() {
    executeBindings();
  }

  @NonNull
  @Override
  public View getRoot() {
    return mRoot;
  }

  protected void setRootTag(View view) {
    // This stub overwrites the view's plain tag, where mapBindings read the layout/... tag; the
    // library stores the binding under a keyed tag instead.
    view.setTag(this);
  }

  protected static <T extends ViewDataBinding> T inflateInternal(@NonNull LayoutInflater inflater,
      int layoutId, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
    View root = inflater.inflate(layoutId, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    @SuppressWarnings("unchecked")
    T binding = (T) bind(bindingComponent, root, layoutId);
    return binding;
  }

  protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
    return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
  }

  /**
   * Collects the bound views of a layout into numBindings slots: the root by its tag
   * "layout/<name>_0" (slot 0), others by the tag "binding_N" (slot N), and untagged views by id
   * through viewsWithIds.
   */
  protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
      int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
    Object[] bindings = new Object[numBindings];
    mapBindings(root, bindings, viewsWithIds, true);
    return bindings;
  }

  private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds,
      boolean isRoot) {
    Object tag = view.getTag();
    int index = -1;
    if (isRoot && tag instanceof String && ((String) tag).startsWith("layout")) {
      String s = (String) tag;
      index = Integer.parseInt(s.substring(s.lastIndexOf('_') + 1));
    } else if (tag instanceof String && ((String) tag).startsWith("binding_")) {
      index = Integer.parseInt(((String) tag).substring("binding_".length()));
    } else if (view.getId() > 0 && viewsWithIds != null) {
      index = viewsWithIds.get(view.getId(), -1);
    }
    if (index >= 0 && index < bindings.length && bindings[index] == null) {
      bindings[index] = view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
      }
    }
  }
}
