// Hand-written stand-in for the Kotlin Android Extensions synthetic properties (the plugin no longer exists).
package kotlinx.android.synthetic.main.item_student_share.view

import android.view.View
import android.widget.TextView
import com.dravibex.vtcmobileapp.R

/**
 * These use the same three ids as item_notification's getters, so an item_student_share row must
 * carry its title, content and time under those ids.
 */
val View.noti_title: TextView get() = findViewById<TextView>(R.id.noti_title)!!
val View.noti_content: TextView get() = findViewById<TextView>(R.id.noti_content)!!
val View.noti_time: TextView get() = findViewById<TextView>(R.id.noti_time)!!
