/*
 * Shows HomeCard items in a RecyclerView, each row an optional image that sends the card's
 * destination URL to the listener when tapped. Submitted lists go through ListAdapter's differ,
 * which matches rows by id, compares them with HomeCard's equals and computes the diff on the
 * shared executor. onCreateViewHolder inflates item_home_card, and onBindViewHolder hands each
 * row's item and the listener to ItemViewHolder.bind.
 */
package com.dravibex.vtcmobileapp.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.HomeCard
import java.util.concurrent.Executors

/**
 * All adapters of this class share one single-thread executor, so list diffs run one at a time, in
 * submission order, off the main thread.
 */
class CardsAdapter(val listener: OnCardClickListener) :
    ListAdapter<HomeCard, RecyclerView.ViewHolder>(
        AsyncDifferConfig.Builder(DIFF_CALLBACK)
            .setBackgroundThreadExecutor(DIFF_EXECUTOR)
            .build()
    ) {
    companion object {
        // One diff thread for every adapter of this class, so a recreated screen adds no thread.
        private val DIFF_EXECUTOR = Executors.newSingleThreadExecutor()
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<HomeCard> =
            object : DiffUtil.ItemCallback<HomeCard>() {
                // Rows with equal ids count as the same card, so a list going from ids [1, 2] to
                // [2, 1] becomes a move rather than a remove plus an insert.
                override fun areItemsTheSame(oldItem: HomeCard, newItem: HomeCard): Boolean {
                    return oldItem.id == newItem.id
                }

                override fun areContentsTheSame(oldItem: HomeCard, newItem: HomeCard): Boolean {
                    // Relies on HomeCard's equals, so a card that keeps its id but changes any
                    // compared field is rebound in place.
                    return oldItem == newItem
                }
            }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_home_card, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as ItemViewHolder).bind(position, item, listener)
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(position: Int, item: HomeCard, listener: OnCardClickListener) {
            if (item.imageUrl.isEmpty()) {
                itemView.findViewById<ImageView>(R.id.ivCardImage).visibility = View.GONE
            } else {
                Glide.with(itemView.context)
                    .load(item.imageUrl)
                    .into(itemView.findViewById<ImageView>(R.id.ivCardImage))
                // Holders are recycled, so without this line a view hidden by an earlier card with
                // an empty URL would stay GONE after it is rebound to a card that has an image.
                itemView.findViewById<ImageView>(R.id.ivCardImage).visibility = View.VISIBLE
            }

            // The handler captures this bind's item, so each rebind replaces it with the URL of
            // the card the row now shows.
            itemView.setOnClickListener {
                listener.onClick(item.destinationUrl)
            }
        }
    }

    interface OnCardClickListener {
        fun onClick(destinationUrl: String)
    }
}
