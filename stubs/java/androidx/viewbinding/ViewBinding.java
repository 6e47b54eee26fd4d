// Stand-in for androidx.viewbinding:viewbinding, which no registry here serves.
package androidx.viewbinding;

import android.view.View;
import androidx.annotation.NonNull;

/** A binding of one inflated layout: the root view of that layout. */
public interface ViewBinding {
  @NonNull
  View getRoot();
}
