/*
 * Lists media items as rows with a title, date, optional image and optional colour bar, putting
 * items that match the selected study interests first. Both the ordering in submitList and the
 * colour bar in bind read selectedStudyInterests, so the ids should be set before submitList. The
 * adapter shows the caller's own mutable list, which submitList refills in place, and the listener
 * receives both row taps and whether the list is empty.
 */
package com.dravibex.vtcmobileapp.ui.media

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.MediaInfo
import com.dravibex.vtcmobileapp.utils.containsAny

class MediaAdapter(
    val items: MutableList<MediaInfo>,
    val listener: ClickListener?
) : RecyclerView.Adapter<MediaAdapter.ViewHolder>() {

    /**
     * Study interest ids, compared against the ids in each item's targetStudyInterest. Changing
     * them neither reorders nor redraws rows until the next submitList or bind.
     */
    var selectedStudyInterests: List<String> = emptyList()

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bind(position: Int) {
            val item = items[position]

            // Selected interest with the lowest value decides the colour bar
            val targetStudyInterest = item.targetStudyInterest
                ?.filter { it.id in selectedStudyInterests }
                ?.minByOrNull { it.value }

            // Rows are recycled, so both branches set the bar's visibility; otherwise a row could
            // keep the bar of the item it showed before.
            if (targetStudyInterest != null) {
                itemView.findViewById<View>(R.id.view_color).visibility = View.VISIBLE
                // colorCode is taken without its leading '#', so "1E88E5" becomes "#1E88E5";
                // Color.parseColor throws IllegalArgumentException on text it cannot read.
                itemView.findViewById<View>(R.id.view_color).setBackgroundColor(
                    Color.parseColor("#${targetStudyInterest.colorCode}")
                )
            } else {
                itemView.findViewById<View>(R.id.view_color).visibility = View.GONE
            }
            itemView.findViewById<TextView>(R.id.news_title).text = item.title
            itemView.findViewById<TextView>(R.id.news_time).text = item.date

            // A null or empty url hides the image view, and both branches set visibility for the
            // same recycling reason as the colour bar.
            if (!item.imageUrl.isNullOrEmpty()) {
                Glide.with(itemView.context)
                    .load(item.imageUrl)
                    .into(itemView.findViewById(R.id.imageNews))
                itemView.findViewById<ImageView>(R.id.imageNews).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.imageNews).visibility = View.GONE
            }

            // The position is read at click time, so a row moved by a deletion above it reports
            // where it is now.
            itemView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) listener?.onClick(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_news, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * partition keeps the original order inside each group: for [A, B, C] where only B and C
     * match, the result is [B, C, A]. Items with a null targetStudyInterest always go last. The
     * return value is the adapter's own items list.
     */
    fun submitList(mediaInfoList: List<MediaInfo>): List<MediaInfo> {
        // Items matching a selected study interest come first
        val (filterItems, restItems) = mediaInfoList.partition { mediaInfo ->
            mediaInfo.targetStudyInterest?.let { target -> target.map { it.id }
                .let {
                    it.containsAny(selectedStudyInterests)
                }
            } ?: false }

        // partition has already built new lists, so clearing items here still works when the
        // caller passed items itself.
        items.clear()
        items.addAll(filterItems + restItems)
        notifyDataChanged()
        return items
    }

    fun notifyDataChanged() {
        notifyDataSetChanged()
        if (items.size == 0) {
            listener?.onShowEmpty(true)
        } else {
            listener?.onShowEmpty(false)
        }
    }

    /**
     * Announces only the removal of the row at position, so the caller removes the item from items
     * first; the empty check also reads items.size.
     */
    fun notifyItemDeleted(position: Int) {
        notifyItemRangeRemoved(position, 1)
        if (items.size == 0) {
            listener?.onShowEmpty(true)
        } else {
            listener?.onShowEmpty(false)
        }
    }

    fun setStudyInterestSelectedIds(value: List<String>) {
        selectedStudyInterests = value
    }

    interface ClickListener {
        fun onClick(position: Int)
        fun onShowEmpty(isEmpty: Boolean)
    }
}
