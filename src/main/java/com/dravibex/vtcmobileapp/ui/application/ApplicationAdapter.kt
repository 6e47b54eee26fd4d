/*
 * Binds each ApplicationContent in the given list to an item_application row, putting its date
 * into the noti_title view and its content into noti_content. The adapter keeps the caller's list,
 * so the owner changes that list and then calls notifyDataSetChanged. getItemCount reads the list
 * size on every call.
 */
package com.dravibex.vtcmobileapp.ui.application

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.ApplicationContent

class ApplicationAdapter(val contents: ArrayList<ApplicationContent>) : RecyclerView.Adapter<ApplicationAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_application, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return contents.size
    }


    /**
     * Inner so that bind can read the adapter's contents list by position.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {
            val content : ApplicationContent = contents[position]

            // The view named as a title shows the entry's date.
            itemView.findViewById<TextView>(R.id.noti_title).let {
                it.text = content.date

            }

            itemView.findViewById<TextView>(R.id.noti_content).let {
                it.text = content.content
            }
        }
    }

}
