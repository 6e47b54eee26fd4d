/*
 * A RecyclerView adapter that lists videos, moving those tagged with any selected study interest
 * to the front and marking them with a colour strip. Set the selection IDs first, then call
 * submitList; both the ordering and each row's colour read the current selection. Every refresh or
 * deletion also tells the listener whether the list is now empty.
 */
package com.dravibex.vtcmobileapp.ui.video

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.Video
import com.dravibex.vtcmobileapp.utils.containsAny

class VideoAdapter(
    val videos: MutableList<Video>,
    val listener: IVideoClickListener,
) : RecyclerView.Adapter<VideoAdapter.ViewHolder>() {
    /**
     * Holds IDs that are compared with each tag's id.
     */
    var selectedStudyInterests = emptyList<String>()

    interface IVideoClickListener {
        fun onClick(position: Int)
        fun onShowEmpty(isEmpty: Boolean)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(pos: Int) {
            val item = videos[pos]

            val matchingSelectedTags = item.targetStudyInterest?.filter {
                selectedStudyInterests.contains(it.id)
            }
            // Among the matching tags, the one with the lowest value gives the colour. For
            // example, with tags valued 2 and 5, the colour comes from the tag valued 2.
            val colorTag = matchingSelectedTags?.minByOrNull { it.value }
            if (colorTag != null) {
                itemView.findViewById<View>(R.id.colorView).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.colorView)
                    .setBackgroundColor(Color.parseColor("#${colorTag.colorCode}"))
            } else {
                // The strip is hidden when no tag matches or the tag list is null, so a recycled
                // row does not keep an earlier colour.
                itemView.findViewById<View>(R.id.colorView).visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.noti_title).text = item.title
            itemView.findViewById<TextView>(R.id.sub_title).text = item.playListName
            Glide.with(itemView.context).load(item.imageUrl)
                .into(itemView.findViewById<ImageView>(R.id.img_cover))

            // The position is read at click time, so a row moved by a deletion above it reports
            // where it is now.
            itemView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) listener.onClick(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int = videos.size

    fun submitList(videoList: List<Video>): List<Video> {
        val selectedVideos = ArrayList<Video>()
        val nonSelectedVideos = ArrayList<Video>()
        // Videos with a null tag list go into the non-selected group. Each group keeps its input
        // order.
        videoList.forEach { item: Video ->
            if (item.targetStudyInterest?.map { tag -> tag.id }
                    ?.containsAny(selectedStudyInterests) == true) {
                selectedVideos.add(item)
            } else {
                nonSelectedVideos.add(item)
            }
        }
        // The list is refilled in place, and the returned value is this same live list.
        videos.clear()
        videos.addAll(selectedVideos + nonSelectedVideos)
        notifyDataChanged()
        return videos
    }

    fun notifyDataChanged() {
        notifyDataSetChanged()
        listener.onShowEmpty(videos.isEmpty())
    }

    /**
     * Remove the item from videos before calling this, because emptiness is checked right
     * afterwards.
     */
    fun notifyItemDeleted(position: Int) {
        notifyItemRangeRemoved(position, 1)
        listener.onShowEmpty(videos.isEmpty())
    }

    /**
     * This does not redraw any rows. Call submitList or notifyDataChanged afterwards.
     */
    fun setStudyInterestSelectedIds(value: List<String>) {
        selectedStudyInterests = value
    }
}
