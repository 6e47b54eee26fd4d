/*
 * A horizontal strip of three fixed tabs (event, media, video) that highlights one selected tab
 * and reports taps to a listener. The adapter only stores the selected index. The listener decides
 * whether to call setSelectedTab, which rebinds the old and new tabs so their colors and
 * indicators swap.
 */
package com.dravibex.vtcmobileapp.ui.collection

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dravibex.vtcmobileapp.R

class TabsAdapter(val listener: TabSelectInterface) : RecyclerView.Adapter<TabsAdapter.TabViewHolder>() {

    private var selectedTab = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tab, parent, false)
        // Each tab takes a third of the screen width, so 1080 px gives 360 px and the three tabs
        // fill the row.
        view.layoutParams.width = parent.context.resources.displayMetrics.widthPixels/3
        return TabViewHolder(view)
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        // This fixed count matches the three titles in getTitle.
        return 3
    }

    fun setSelectedTab(selectedTab: Int) {
        // Selecting the current tab again does nothing; otherwise only the two affected positions
        // are rebound, so a change from 0 to 2 notifies 0 and 2.
        if (this.selectedTab != selectedTab) {
            val oldSelected = this.selectedTab
            this.selectedTab = selectedTab
            notifyItemChanged(oldSelected)
            notifyItemChanged(selectedTab)
        }
    }

    inner class TabViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(position: Int) {
            val title = getTitle(view.context, position)
            view.findViewById<TextView>(R.id.tab_title).text = title
            view.setOnClickListener {
                // adapterPosition is read at click time instead of capturing position, so the
                // index reported follows the holder's current binding.
                listener.onTabSelected(adapterPosition)
            }
            // Both branches set the color and the indicator because recycled views keep the state
            // of their previous binding.
            if (selectedTab == position) {
                view.findViewById<TextView>(R.id.tab_title).setTextColor(ContextCompat.getColor(view.context, R.color.white))
                view.findViewById<View>(R.id.tab_indicator).visibility = View.VISIBLE
            } else {
                view.findViewById<TextView>(R.id.tab_title).setTextColor(ContextCompat.getColor(view.context, R.color.bg_default))
                view.findViewById<View>(R.id.tab_indicator).visibility = View.INVISIBLE
            }
        }

        private fun getTitle(context: Context?, position: Int): String {
            return when (position) {
                0 -> "${context?.getString(R.string.menu_event)}"
                1 -> "${context?.getString(R.string.menu_media)}"
                2 -> "${context?.getString(R.string.menu_video)}"
                else -> ""
            }
        }
    }

    interface TabSelectInterface {
        fun onTabSelected(position: Int)
    }
}
