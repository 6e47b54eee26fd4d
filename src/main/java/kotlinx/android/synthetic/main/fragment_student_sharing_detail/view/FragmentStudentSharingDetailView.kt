// Hand-written stand-in for the Kotlin Android Extensions synthetic properties (the plugin no longer exists).
package kotlinx.android.synthetic.main.fragment_student_sharing_detail.view

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.dravibex.vtcmobileapp.R

/**
 * Reads R.id.toolbar from this view's subtree on each access, typed as the AndroidX Toolbar.
 */
val View.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
