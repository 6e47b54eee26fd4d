// Hand-written stand-in for the Kotlin Android Extensions synthetic properties (the plugin no longer exists).
package kotlinx.android.synthetic.main.fragment_student_sharing.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dravibex.vtcmobileapp.R

/**
 * Searches this view and its descendants afresh on every read, so repeated reads repeat the tree
 * walk.
 */
val View.rv_student_share: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_student_share)!!
