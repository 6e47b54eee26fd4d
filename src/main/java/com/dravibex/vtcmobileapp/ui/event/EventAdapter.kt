/*
 * Adapts a list of events to RecyclerView rows showing each event's title, content and converted
 * start time. The adapter reads the caller's events list directly and never changes it, so the
 * caller edits the list first and then calls notifyDataChanged or notifyItemDeleted. Those two
 * methods also tell the listener whether the list is now empty. Row taps and the next-icon taps go
 * to the listener as positions.
 */
package com.dravibex.vtcmobileapp.ui.event

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.Event
import com.dravibex.vtcmobileapp.utils.Utils

class EventAdapter(
    val events: ArrayList<Event>,
    val listener: EventListener?
) : RecyclerView.Adapter<EventAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing false for attachToRoot leaves adding the view to the RecyclerView.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_event, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        // The count is read live from events, so it always matches the list as the caller has left
        // it.
        return events.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun notifyDataChanged() {
        // After a full refresh, onShowEmpty gets true for an empty list and false otherwise.
        notifyDataSetChanged()
        if (events.size == 0) {
            listener?.onShowEmpty(true)
        } else {
            listener?.onShowEmpty(false)
        }
    }

    fun notifyItemDeleted(position: Int) {
        // The item must already be gone from events, or the count would not drop by one and the
        // removal animation would not match the data.
        notifyItemRangeRemoved(position, 1)
        if (events.size == 0) {
            listener?.onShowEmpty(true)
        } else {
            listener?.onShowEmpty(false)
        }
    }

    var selectedStudyInterests: List<String> = emptyList()

    fun setStudyInterestSelectedIds(value: List<String>) {
        selectedStudyInterests = value
    }

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        /**
         * The click handlers read the holder's position at click time and report that index to the
         * listener, so a row moved by a deletion above it reports where it is now.
         */
        fun bind(position: Int) {
            // The position comes from onBindViewHolder, so it is valid for events at bind time.
            val event = events[position]
            val eventHeader = itemView.findViewById<TextView>(R.id.event_header)
            eventHeader.text = event.title
            val eventDetail = itemView.findViewById<TextView>(R.id.event_content)
            eventDetail.text = event.content
            val evenTime = itemView.findViewById<TextView>(R.id.event_time)
            evenTime.text = Utils.convertTime(event.startDate)
            itemView.findViewById<ImageView>(R.id.iv_next).setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) listener?.addEvent(adapterPosition)
            }
            itemView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) listener?.clickEvent(adapterPosition)
            }
        }
    }

    /**
     * The fragment or screen that owns the list implements this to react to taps and to toggle its
     * empty state.
     */
    interface EventListener {
        fun addEvent(position: Int)
        fun clickEvent(position: Int)
        fun onShowEmpty(isEmpty: Boolean)
    }
}
