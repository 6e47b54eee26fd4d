/*
 * Backs a list of StudyInterestAndTag rows. Each row shows the item's value and name on a
 * background from its colorCode. A tap on a row is passed to StudyLevelClickListener with the
 * row's position.
 */
package com.dravibex.vtcmobileapp.ui.setting

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.StudyInterestAndTag

class StudyLevelAdapter(
    val items: ArrayList<StudyInterestAndTag>,
    val listener: StudyLevelClickListener
) : BaseAdapter() {
    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): StudyInterestAndTag {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // The position serves as the id, so ids are not stable across changes to items.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Recycled views are rebound to the current position
        val view: View = convertView
            ?: LayoutInflater.from(parent?.context).inflate(R.layout.item_study_level, parent, false)
        val item = items[position]
        val textValue = view.findViewById<TextView>(R.id.tv_level_value)
        textValue.text = item.value

        val textView = view.findViewById<TextView>(R.id.tv_level_name)
        textView.text = item.name
        // The name view is made visible on every bind, because a recycled row may still have it
        // hidden from an earlier PARENT or TEACHER item.
        textView.visibility = View.VISIBLE
        // For these two values the value field shows the name instead, and the name line is
        // hidden.
        if( item.value == "PARENT" ||  item.value == "TEACHER")
        {
            view.findViewById<TextView>(R.id.tv_level_value).text = item.name
            view.findViewById<TextView>(R.id.tv_level_name).visibility = View.GONE
        }
        view.findViewById<LinearLayout>(R.id.item_view)
            .setBackgroundColor(Color.parseColor("#" + item.colorCode))
        // The listener is set again on each bind, so a recycled view reports its current position.
        view.setOnClickListener { listener.onClick(position) }
        return view
    }

    interface StudyLevelClickListener {
        fun onClick(position: Int)
    }
}
