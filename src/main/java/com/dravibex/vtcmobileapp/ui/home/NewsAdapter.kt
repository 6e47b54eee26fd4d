/*
 * Displays Event items as news rows with a title, content, start date and an optional image, and
 * reports taps as list positions through HomeClickListener. Submitted lists are diffed on a
 * background thread, with rows matched by id and compared with Event's equals. onCreateViewHolder
 * inflates item_home_news, and onBindViewHolder passes each event and the listener to
 * ItemViewHolder.bind.
 */
package com.dravibex.vtcmobileapp.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.Event
import java.util.concurrent.Executors

/**
 * Diffs run one at a time on a background thread that all NewsAdapters share.
 */
class NewsAdapter(val listener: HomeClickListener) : ListAdapter<Event, RecyclerView.ViewHolder>(
    AsyncDifferConfig.Builder(DIFF_CALLBACK)
        .setBackgroundThreadExecutor(DIFF_EXECUTOR)
        .build()) {
    companion object {
        // One diff thread for every adapter of this class, so a recreated screen adds no thread.
        private val DIFF_EXECUTOR = Executors.newSingleThreadExecutor()
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<Event> = object : DiffUtil.ItemCallback<Event>() {
            override fun areItemsTheSame(oldItem: Event, newItem: Event): Boolean {
                // Equal ids mark the same event, so when only the order changes the row is moved
                // rather than recreated.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Event, newItem: Event): Boolean {
                // Depends on Event's equals, so any difference it detects, such as an edited title
                // under the same id, rebinds the row.
                return oldItem == newItem
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_news, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Only ItemViewHolder is ever created here, so the cast holds for every holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).bind(position, getItem(position), listener)
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(position: Int, event: Event, listener: HomeClickListener) {
            itemView.findViewById<TextView>(R.id.noti_title).text = event.title
            itemView.findViewById<TextView>(R.id.noti_content).text = event.content
            itemView.findViewById<TextView>(R.id.news_time).text = event.startDate
            // A null URL and an empty one both hide the image, so neither reaches Glide.
            if (event.imageUrl.isNullOrEmpty()) {
                itemView.findViewById<ImageView>(R.id.imageNews).visibility = View.GONE
            } else {
                Glide.with(itemView.context).load(event.imageUrl).into(itemView.findViewById<ImageView>(R.id.imageNews))
                // Recycled views may have been hidden by an earlier event with no image, so
                // visibility is restored whenever one is loaded.
                itemView.findViewById<ImageView>(R.id.imageNews).visibility = View.VISIBLE
            }

            // The listener gets the position read at click time, not the Event itself. The
            // receiver must look the item up from the same list.
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION (-1) while the row has no place in the adapter,
                // for example during removal, and such taps are dropped.
                if (adapterPosition != RecyclerView.NO_POSITION) listener.onClick(adapterPosition)
            }
        }
    }

    interface HomeClickListener {
        fun onClick(pos: Int)
    }
}
