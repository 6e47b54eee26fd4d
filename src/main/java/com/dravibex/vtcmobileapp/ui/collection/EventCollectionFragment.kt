/*
 * Shows the events the user has saved to a collection. The saved event ids are read from
 * preferences, the matching events are fetched through the repository's API on an IO thread, and a
 * RecyclerView is filled through EventAdapter on the main thread. The events list backs the
 * adapter, so each change to it here is followed by an adapter notification. A swipe button
 * toggles an event's id in the stored set, and an event that is removed also leaves the list. A
 * tap opens the detail screen, and the adapter's add callback opens a calendar editor prefilled
 * from the event.
 */
package com.dravibex.vtcmobileapp.ui.collection

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.Event
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.data.ObjectsByIdRequest
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.ui.event.EventAdapter
import com.dravibex.vtcmobileapp.ui.event.EventDetailFragment
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.SwipeHelper
import com.dravibex.vtcmobileapp.utils.preferences
import com.dravibex.vtcmobileapp.utils.preferencesEditor
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.android.ext.android.inject
import java.text.SimpleDateFormat
import java.util.Calendar

class EventCollectionFragment : Fragment(), EventAdapter.EventListener {

    private var toast: Toast? = null
    private val repository by inject<Repository>()
    /**
     * Passed to EventAdapter at construction; this fragment only changes it in place (clear,
     * addAll, removeAt) and never reassigns it.
     */
    internal var events = ArrayList<Event>()
    internal var adapter = EventAdapter(events, this)
    /** The view's requests, cleared with the view. */
    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.rv_collection).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_collection).adapter = adapter

        // The ids are read once, when the view is created, and the request is sent with whatever
        // is stored, even an empty list.
        loadNews(loadNewsIdsInCollection())
        addSwipeFunc()
    }

    private fun loadNews(ids: List<String>) {
        // Work runs on the IO scheduler and results arrive on the main thread, so the list and
        // adapter are only touched there. On success the whole list is replaced. On error the list
        // keeps its contents, but the adapter is still notified.
        disposables.add(repository.apiService.getEventsById(ObjectsByIdRequest(ids), Global.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                events.clear()
                events.addAll(it.data)

                adapter.notifyDataChanged()

            }, {
                adapter.notifyDataChanged()
                Log.d("Error", "${it.localizedMessage}")
            }))
    }

    override fun onDestroyView() {
        // Clearing disposes any pending request so its callback cannot reach a destroyed view.
        // Unlike dispose, clear keeps the container usable if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * A missing stored set falls back to empty. The list order is the set's iteration order.
     */
    private fun loadNewsIdsInCollection(): List<String> {
        var ids = emptySet<String>()
        activity?.preferences {
            ids = getStringSet(AppConstant.pref_collection_ids.COLLECTION_EVENT_IDs, emptySet())
                ?: emptySet()
        }

        Log.d("Collection_events", ids.toList().toString())

        return ids.toList()
    }


    /**
     * Each row gets one underlay button. Its icon reflects whether the row's event is currently
     * stored.
     */
    private fun addSwipeFunc() {
        object : SwipeHelper(activity, requireView().findViewById(R.id.rv_collection), 150f) {
            override fun instantiateUnderlayButton(
                viewHolder: RecyclerView.ViewHolder?,
                underlayButtons: ArrayList<UnderlayButton>?
            ) {
                underlayButtons?.add(
                    UnderlayButton(
                        null,
                        60f,
                        60f,
                        ContextCompat.getColor(activity!!.applicationContext, R.color.gray),
                        object : UnderlayButtonClickListener {
                            // The toggle runs first, so the check below reads the new state. True
                            // means the id was just added. False means it was just removed, so the
                            // row also leaves the list.
                            override fun onClick(pos: Int) {
                                addCollection(pos)
                                if (isInCollection(events[pos].id)) {
                                    toast("Added to collection")
                                } else {
                                    events.removeAt(pos)
                                    adapter.notifyItemDeleted(pos)
                                }

                                requireView().findViewById<RecyclerView>(R.id.rv_collection).adapter?.notifyItemChanged(pos)
                            }
                        }, object : UnderlayButtonImageProvider {
                            // The stored set is read each time the icon is requested: heart_click
                            // when the id is saved, heart otherwise.
                            override fun getImage(pos: Int): Drawable? {
                                return if (isInCollection(events[pos].id))
                                    AppCompatResources.getDrawable(
                                        requireContext(),
                                        R.drawable.heart_click
                                    )
                                else AppCompatResources.getDrawable(
                                    requireContext(),
                                    R.drawable.heart
                                )
                            }
                        }
                    ),
                )
            }
        }
    }

    internal fun toast(text: String) {
        // The previous toast is cancelled so repeated swipes don't queue up messages.
        if (toast != null) toast!!.cancel()
        toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
        toast?.show()
    }


    /**
     * Preferences are read on every call. With no activity attached, the set stays empty and the
     * result is false.
     */
    fun isInCollection(id: String): Boolean {
        var ids = emptySet<String>()
        activity?.preferences {
            ids = getStringSet(AppConstant.pref_collection_ids.COLLECTION_EVENT_IDs, emptySet()) as Set<String>
        }
        return ids.contains(id)
    }

    // Toggles the event at pos in the stored collection
    internal fun addCollection(pos: Int) {

        // Starts empty, so a missing or empty stored set, or no activity, begins from a fresh set.
        // For example, stored {a, b} with id b becomes {a}, and with id c becomes {a, b, c}.
        var ids: MutableSet<String> = LinkedHashSet()
        activity?.preferences {
            val set = getStringSet(AppConstant.pref_collection_ids.COLLECTION_EVENT_IDs, emptySet())
            // A copy: the set the preferences return must not be changed in place.
            if (!set.isNullOrEmpty()) ids = set.toMutableSet()
        }

        if (!ids.contains(events[pos].id)) ids.add(events[pos].id)
        else ids.remove(events[pos].id)

        // The toggled set is written back under the same key. Nothing is saved if no activity is
        // attached.
        activity?.preferencesEditor(AppConstant.pref_collection_ids.COLLECTION_EVENT_IDs to ids)
    }

    @SuppressLint("SimpleDateFormat")
    override fun addEvent(position: Int) {
        val i = Intent(Intent.ACTION_EDIT)
        val event = events[position]
        val calSDate = Calendar.getInstance()
        // Only a yyyy-MM-dd date is parsed, so both times fall at midnight in the default time
        // zone. Text in another format makes parse throw.
        calSDate.time = SimpleDateFormat("yyyy-MM-dd").parse(event.startDate)
        i.putExtra("beginTime", calSDate!!.timeInMillis)

        val calEDate = Calendar.getInstance()
        calEDate.time = SimpleDateFormat("yyyy-MM-dd").parse(event.endDate)
        i.putExtra("endTime", calEDate!!.timeInMillis)
        // The event MIME type and the beginTime, endTime, title, description and allDay extras are
        // the keys calendar apps read for an edit intent.
        i.type = "vnd.android.cursor.item/event"

        i.putExtra("title", event.title)
        i.putExtra("description", event.content)
        i.putExtra("allDay", event.isFullDayEvent)
        startActivity(i)
    }

    /**
     * The detail screen gets the event id and a flag saying it was opened from the collection
     * page. The cast requires the host activity to be MainActivity.
     */
    override fun clickEvent(position: Int) {

        val fragment = EventDetailFragment()
        val bundle = Bundle().also {
            it.putString(AppConstant.EVENT_ID, events[position].id)
            it.putBoolean(AppConstant.FROM_COLLECTION_PAGE, true)
        }
        fragment.arguments = bundle

        (activity as MainActivity).replaceFragment(fragment)
    }

    /**
     * Called by the adapter; toggles the empty-state label.
     */
    override fun onShowEmpty(isEmpty: Boolean) {
        requireView().findViewById<TextView>(R.id.tv_empty).visibility =
            if (isEmpty) View.VISIBLE else View.GONE
    }
}
