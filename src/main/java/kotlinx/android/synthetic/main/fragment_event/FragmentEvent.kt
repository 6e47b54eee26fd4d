// Hand-written stand-in for the Kotlin Android Extensions synthetic properties (the plugin no longer exists).
// As with the plugin, a Fragment property needs the fragment's view to exist.
package kotlinx.android.synthetic.main.fragment_event

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dravibex.vtcmobileapp.R

/**
 * Looks rv_events up again on every read, with nothing cached; requireView throws
 * IllegalStateException while the fragment has no view.
 */
val Fragment.rv_events: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.rv_events)!!
