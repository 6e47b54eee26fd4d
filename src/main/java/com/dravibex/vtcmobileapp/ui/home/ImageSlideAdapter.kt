/*
 * Shows Banner images in a RecyclerView and reports taps through the optional onItemClick
 * callback, passing the banner and its current position. Lists are diffed on one background thread
 * shared by all instances, with rows matched by id. For each row, onBindViewHolder first attaches
 * a click handler through Utils.setSingleClick and then loads the image through ItemViewHolder.
 */
package com.dravibex.vtcmobileapp.ui.home

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.Banner
import com.dravibex.vtcmobileapp.databinding.ItemImageBinding
import com.dravibex.vtcmobileapp.utils.Utils
import java.util.concurrent.Executors

class ImageSlideAdapter : ListAdapter<Banner, RecyclerView.ViewHolder>(
    AsyncDifferConfig.Builder(DIFF_CALLBACK)
        .setBackgroundThreadExecutor(DIFF_EXECUTOR)
        .build()) {
    companion object {
        // One diff thread for every adapter of this class, so a recreated screen adds no thread.
        private val DIFF_EXECUTOR = Executors.newSingleThreadExecutor()
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<Banner> = object : DiffUtil.ItemCallback<Banner>() {
            override fun areItemsTheSame(oldItem: Banner, newItem: Banner): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Banner, newItem: Banner): Boolean {
                // Only these three fields are compared. For example, a banner that keeps its id
                // and both URLs but changes some other field is not rebound.
                return oldItem.id == newItem.id
                        && oldItem.imageUrl == newItem.imageUrl
                        && oldItem.destinationUrl == newItem.destinationUrl
            }
        }
    }

    /**
     * Set by the owner after construction. While it is null, taps are ignored.
     */
    var onItemClick: ((Banner, Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The handler reads the holder's position at click time, so a slide moved by a new list
        // reports the row it shows now.
        Utils.setSingleClick(holder.itemView) {
            val current = holder.adapterPosition
            // A holder whose row is being removed reports NO_POSITION (-1), and the guard drops
            // that click instead of calling getItem(-1).
            if (current != RecyclerView.NO_POSITION) onItemClick?.invoke(getItem(current), current)
        }
        (holder as ItemViewHolder).setImageView(getItem(position))
    }

    class ItemViewHolder(binding: ItemImageBinding) : RecyclerView.ViewHolder(binding.root) {
        fun setImageView(item: Banner) {
            // Glide.with(itemView.context) ties the request to that context's lifecycle, and a new
            // into() on the same view replaces any load still pending from an earlier bind.
            Glide.with(itemView.context).load(item.imageUrl).into(itemView.findViewById<ImageView>(R.id.image))
        }
    }
}
