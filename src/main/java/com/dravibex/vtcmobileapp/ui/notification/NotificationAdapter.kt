package com.dravibex.vtcmobileapp.ui.notification

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.Notification
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.preferences
import kotlinx.android.synthetic.main.item_notification.view.*

class NotificationAdapter(val notifications: ArrayList<Notification>, val listener: ClickListener) :
    RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {
    var selectedStudyInterests : List<String> = emptyList()

    interface ClickListener {
        fun onClick(position: Int)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(position: Int) {
            val notification = notifications[position]
            itemView.noti_title.text = notification.title
            itemView.noti_content.text = notification.content
            itemView.noti_time.text = notification.timeReceived

            // Colour the item after the selected study interest with the lowest value
            notification.targetStudyInterest?.filter {
                selectedStudyInterests.contains(it.id)
            }?.minByOrNull {
                it.value
            }?.apply {
                itemView.colorView.visibility = View.VISIBLE
                itemView.colorView.setBackgroundColor(Color.parseColor("#${colorCode}"))
            } ?: {
                itemView.colorView.visibility = View.GONE
            }()

            // Without a seen flag, fall back to the locally stored notification ids
            notification.seen?.apply {
                itemView.iv_noti.visibility = if (this) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            } ?: itemView.context?.apply {
                preferences { prefs ->
                    prefs.getStringSet(AppConstant.NOTIFICATION_IDs, setOf())
                        ?.takeIf {
                            it.isNotEmpty()
                        }?.apply {
                            if (this.contains(notification.id)) {
                                itemView.iv_noti.visibility = View.INVISIBLE
                            } else {
                                itemView.iv_noti.visibility = View.VISIBLE
                            }
                        } ?: {
                        itemView.iv_noti.visibility = View.VISIBLE
                    }()
                }
            }

            itemView.setOnClickListener {
                listener.onClick(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount() = notifications.count()

    fun setStudyInterestSelectedIds(value: List<String>) {
        this.selectedStudyInterests = value
    }

}
