/*
 * Binds a caller-owned list of StudentSharing records into item_student_share rows, putting each
 * record's title, quote and name into the row's three text views. It reports row clicks and
 * whether the list is empty through an optional Listener. After changing items, the caller calls
 * notifyDataChanged or notifyItemDeleted, which redraws the rows and tells the listener if the
 * list now has zero entries.
 */
package com.dravibex.vtcmobileapp.ui.studentSharing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.StudentSharing

import kotlinx.android.synthetic.main.item_student_share.view.*

class StudentSharingAdapter(val items: ArrayList<StudentSharing>, val listener: Listener?) : RecyclerView.Adapter<StudentSharingAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_student_share, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // Redraws every row, then sends onShowEmpty(true) only when items has no entries and false
    // otherwise; with a null listener only the redraw happens.
    fun notifyDataChanged() {
        notifyDataSetChanged()
        if (items.size == 0) listener?.onShowEmpty(true)
        else listener?.onShowEmpty(false)
    }

    // Animates removal of the single row at position; emptiness is read from items afterwards, so
    // the entry should already be gone from the list or the empty signal comes one deletion late.
    fun notifyItemDeleted(position: Int) {
        notifyItemRangeRemoved(position, 1)
        if (items.size == 0) listener?.onShowEmpty(true)
        else listener?.onShowEmpty(false)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(position: Int) {
            val item = items[position]
            itemView.noti_title.text = item.title
            itemView.noti_content.text = item.quote
            itemView.noti_time.text = item.name
            itemView.setOnClickListener {
                // Reports the position looked up at click time, not the one captured when this row
                // was bound.
                if (adapterPosition != RecyclerView.NO_POSITION) listener?.onClick(adapterPosition)
            }
        }
    }

    interface Listener {
        fun onClick(position: Int)
        fun onShowEmpty(isEmpty: Boolean)
    }
}
