// Hand-written stand-in for the Kotlin Android Extensions synthetic properties (the plugin no longer exists).
// As with the plugin, a Fragment property needs the fragment's view to exist.
package kotlinx.android.synthetic.main.fragment_student_sharing_detail

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dravibex.vtcmobileapp.R

/**
 * Each getter here searches the fragment's view again on every read and casts to the declared
 * type, so a view of another class under that id throws ClassCastException on read.
 */
val Fragment.banner: ImageView get() = requireView().findViewById<ImageView>(R.id.banner)!!
val Fragment.sharing_title: TextView get() = requireView().findViewById<TextView>(R.id.sharing_title)!!
val Fragment.sharing_quote: TextView get() = requireView().findViewById<TextView>(R.id.sharing_quote)!!
/**
 * As extensions on any Fragment, these resolve against whatever layout that fragment inflated; a
 * layout without the id fails the !!.
 */
val Fragment.name: TextView get() = requireView().findViewById<TextView>(R.id.name)!!
val Fragment.profile: TextView get() = requireView().findViewById<TextView>(R.id.profile)!!
