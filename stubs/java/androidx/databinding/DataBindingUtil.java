// Stand-in for the androidx.databinding runtime, which no registry here serves.
package androidx.databinding;

import android.view.View;

/** Holds the default component (none is ever set) and the app's generated mapper. */
public class DataBindingUtil {
  private static final DataBinderMapper sMapper = new DataBinderMapperImpl();
  /**
   * The library's setDefaultComponent is absent here, so this field always stays null.
   */
  private static DataBindingComponent sDefaultComponent = null;

  private DataBindingUtil() {
  }

  public static DataBindingComponent getDefaultComponent() {
    return sDefaultComponent;
  }

  static ViewDataBinding bind(DataBindingComponent component, View root, int layoutId) {
    return sMapper.getDataBinder(component, root, layoutId);
  }
}
