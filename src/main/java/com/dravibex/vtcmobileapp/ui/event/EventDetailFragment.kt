/*
 * Loads one event by the id in its arguments and shows its cover image, start time, title and
 * content. onViewCreated reads the arguments, starts the load when the id is non-empty and wires
 * the buttons. loadEvent fetches the event, stores it in event and calls setView. The next button
 * then builds a calendar-edit intent from that event. Requests live in disposables and are cleared
 * in onDestroyView, so a late reply does not reach a view that is gone.
 */
package com.dravibex.vtcmobileapp.ui.event

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.Event
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.Utils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar

import org.koin.android.ext.android.getKoin

class EventDetailFragment : Fragment(), View.OnClickListener {
    /**
     * Unset until a load succeeds; onClick checks isInitialized before reading it.
     */
    internal lateinit var event: Event
    /**
     * Set from the FROM_COLLECTION_PAGE argument; false when there are no arguments.
     */
    var isFromCollection = false
    private var toast: Toast? = null
    /**
     * Left empty when there are no arguments or no id, which skips the load.
     */
    private var eventId: String = ""
    /**
     * Resolved from Koin's root scope on first use, inside loadEvent.
     */
    private val repository: Repository by lazy { getKoin().scopeRegistry.rootScope.get<Repository>() }
    /** The view's requests, cleared with the view. */
    private val disposables = CompositeDisposable()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_event_detail, container, false)
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.hideToolbar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // The default of an empty string makes a missing id look the same as no id.
            eventId = it.getString(AppConstant.EVENT_ID, "")
            isFromCollection = it.getBoolean(AppConstant.FROM_COLLECTION_PAGE)
        }
        if (eventId.isNotEmpty()) {
            loadEvent()
        }

        requireView().findViewById<ImageView>(R.id.iv_next).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_share).setOnClickListener(this)
        // Back in the toolbar goes through the activity's back handling.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            (activity as MainActivity).onBackPressed()
        }
    }

    /**
     * Fetches on the io scheduler and delivers on the main thread. Errors are logged and shown in a
     * toast. event is assigned only here.
     */
    private fun loadEvent() {
        disposables.add(repository.apiService.getEvent(eventId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                event = it.data
                // Delivery is already on the main thread, so this runs at once. A null activity
                // skips the view update while event is still stored.
                activity?.runOnUiThread {
                    setView(it.data)
                }
            }, {
                Log.d("Error", "${it.localizedMessage}")
                // The toast shows the error's localized message, or its toString when there is
                // none.
                toast(it.localizedMessage ?: it.toString())
            }))
    }

    override fun onDestroyView() {
        // Clearing disposes any request still in flight, so its callbacks can't call requireView
        // on a destroyed view.
        disposables.clear()
        super.onDestroyView()
    }

    @SuppressLint("CheckResult")
    internal fun setView(event: Event) {
        // The cover stays hidden while loading and is shown only when a drawable arrives, so a
        // failed load leaves it hidden.
        Glide.with(requireView().findViewById<ImageView>(R.id.img_cover))
            .load(event.imageUrl)
            .into(object : DrawableImageViewTarget(requireView().findViewById<ImageView>(R.id.img_cover)) {
                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)
                    requireView().findViewById<ImageView>(R.id.img_cover).visibility = View.GONE
                }
                override fun setResource(resource: Drawable?) {
                    super.setResource(resource)
                    if (resource != null) {
                        requireView().findViewById<ImageView>(R.id.img_cover).visibility = View.VISIBLE
                    }
                }
            })
        requireView().findViewById<TextView>(R.id.noti_time).text = Utils.convertTime(event.startDate)
        requireView().findViewById<TextView>(R.id.noti_title).text = event.title
        requireView().findViewById<TextView>(R.id.noti_content).text = event.content
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_next -> {
                // Reads event, so it does nothing until a load has succeeded.
                if (::event.isInitialized) addEvent(event)
            }
            R.id.iv_share -> {
                toast("Share!")
            }
        }
    }

    private fun toast(text: String) {
        // Cancelling the previous toast makes a new message replace it rather than queue behind
        // it.
        toast?.cancel()
        toast = Toast.makeText(requireActivity(), text, Toast.LENGTH_SHORT).also { it.show() }
    }

    private fun addEvent(event: Event) {
        // ACTION_EDIT with the calendar event MIME type opens a calendar app's editor, filled from
        // the extras below.
        val intent = Intent(Intent.ACTION_EDIT)
        val startTime = Calendar.getInstance()
        val endTime = Calendar.getInstance()
        // Full-day events use the dates alone, parsed to midnight in the device's time zone.
        if (event.isFullDayEvent) {
            startTime.time = SimpleDateFormat("yyyy-MM-dd").parse(event.startDate)
            endTime.time = SimpleDateFormat("yyyy-MM-dd").parse(event.endDate)
        } else {
            try {
                // Date and time are joined with a space, so a date with a time of 09:30 parses as
                // that day at 09:30.
                startTime.time =
                    SimpleDateFormat("yyyy-MM-dd HH:mm").parse(event.startDate + " " + event.startTime)
                endTime.time =
                    SimpleDateFormat("yyyy-MM-dd HH:mm").parse(event.endDate + " " + event.endTime)
            } catch (e: Exception) {
                // Fall back to the date alone when the time part can't be parsed
                startTime.time = SimpleDateFormat("yyyy-MM-dd").parse(event.startDate)
                endTime.time = SimpleDateFormat("yyyy-MM-dd").parse(event.endDate)
            }
        }
        // Both times are sent as epoch milliseconds.
        intent.putExtra("beginTime", startTime.timeInMillis)
        intent.putExtra("endTime", endTime.timeInMillis)
        intent.type = "vnd.android.cursor.item/event"
        intent.putExtra("title", event.title)
        intent.putExtra("description", event.content)
        // The allDay flag tells the calendar editor to ignore the time of day.
        intent.putExtra("allDay", event.isFullDayEvent)
        startActivity(intent)
    }

}
