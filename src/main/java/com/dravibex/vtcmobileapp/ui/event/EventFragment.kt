/*
 * Shows the events fetched for this device in a list, where each row can be swiped to add the
 * event to a calendar app, to add it to or remove it from a saved favorites set, or to share it.
 * onViewCreated sets up the toolbar and list, passes the stored study interest ids to the adapter,
 * starts the fetch and installs the swipe buttons. The adapter holds the same `events` list that
 * the fetch fills, and it reports taps and swipes back through EventListener by row position.
 * Favorites are a string set in preferences that isInCollection reads and addCollection rewrites.
 */
package com.dravibex.vtcmobileapp.ui.event

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.DeepLinkDestination
import com.dravibex.vtcmobileapp.data.Event
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.BaseFragment
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.ui.dialog.FavoriteNoticeDialog
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.SwipeHelper
import com.dravibex.vtcmobileapp.utils.Utils
import com.dravibex.vtcmobileapp.utils.preferences
import com.dravibex.vtcmobileapp.utils.preferencesEditor
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_event.*
import org.koin.android.ext.android.inject

/**
 * Acts as the adapter's EventListener, so addEvent, clickEvent and onShowEmpty receive row
 * positions that index into `events`.
 */
class EventFragment: BaseFragment(), EventAdapter.EventListener {
    val repository: Repository by inject()
    /**
     * The adapter keeps this list by reference, so it is only changed in place (clear and addAll);
     * assigning a new list would leave the adapter showing the old one.
     */
    var events = ArrayList<Event>()
    private var adapter= EventAdapter(events, this)
    /** The view's requests, cleared with the view. */
    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_event, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Safe cast: if the host is not a MainActivity, the toolbar calls are skipped.
        val activity = (activity as? MainActivity)
        activity?.showToolbar()
        activity?.setTitle("${activity?.getString(R.string.menu_event)}")

        rv_events.layoutManager = LinearLayoutManager(this.activity)
        rv_events.adapter = adapter

        requireContext().preferences {
            // The interests are stored as one JSON array string; the empty default skips parsing.
            val json =  (getString(AppConstant.STUDY_INTEREST_IDs, ""))
            if (!json.isNullOrEmpty()) {
                // Generic types are erased at runtime, so Gson needs a TypeToken to build a
                // List<String>.
                val listType: Type = object :
                    TypeToken<List<String?>?>() {}.getType()
                val interests = GsonBuilder().create()
                    .fromJson<List<String>>(json, listType)
                // Gson returns null for an input such as the JSON literal null, so only a parsed
                // list reaches the adapter.
                if(interests != null)
                    adapter.setStudyInterestSelectedIds(interests)

            }
        }

        // The interests are handed to the adapter before the fetch starts.
        loadEvents()

        addSwipeFunc()
    }

    private var toast:Toast? = null

    // Swipe actions per row: add to calendar, toggle favorite, share.
    private fun addSwipeFunc(){
        object : SwipeHelper(activity, rv_events, 120.0f){
            override fun instantiateUnderlayButton(viewHolder: RecyclerView.ViewHolder?, underlayButtons: ArrayList<UnderlayButton>?) {
                underlayButtons?.add(
                    SwipeHelper.UnderlayButton(
                        AppCompatResources.getDrawable(requireContext(), R.drawable.calendar_2),
                        40.0f,
                        40.0f,
                        ContextCompat.getColor(activity!!.applicationContext, R.color.gray),
                        SwipeHelper.UnderlayButtonClickListener {
                            addEvent(it)
                        }))

                // This button has no fixed drawable; the image provider below picks it for each
                // row, so the heart shows that row's current favorite state.
                underlayButtons?.add(
                    SwipeHelper.UnderlayButton(
                        null,
                        60.0f,
                        60.0f,
                        ContextCompat.getColor(requireContext(), R.color.gray),
                        SwipeHelper.UnderlayButtonClickListener {
                            // The toggle runs first, so the check below reads the new state: an id
                            // that is now present means it was just added.
                            addCollection(it)

                            if(isInCollection(events[it].id!!)){
                                toast("Added to collection")
                            }else{
                                toast("Remove from collection")
                            }
                            // Redraws only this row so its heart image is refreshed.
                            rv_events.adapter?.notifyItemChanged(it)
                        }, SwipeHelper.UnderlayButtonImageProvider {
                            if(isInCollection(events[it].id!!)) {
                                AppCompatResources.getDrawable(requireContext(), R.drawable.heart_click)
                            }else{
                                AppCompatResources.getDrawable(requireContext(), R.drawable.heart)
                            }
                        }))
            underlayButtons?.add(
                SwipeHelper.UnderlayButton(
                    AppCompatResources.getDrawable(requireContext(), R.drawable.bt_share),
                    40.0f,
                    40.0f,
                    ContextCompat.getColor(requireContext(), R.color.gray),
                    SwipeHelper.UnderlayButtonClickListener {
                        // The shared link is built from the title, the lowercased Events
                        // destination name and the event id.
                        val event =  events[it]
                        Utils.shareItemUrl(requireActivity(), event.title,
                            DeepLinkDestination.Events.name.lowercase(),
                            event.id)

                    }))
            }
        }
    }

    /**
     * Reads the set again on every call; a missing key gives an empty set, and with no activity
     * the result is false.
     */
    fun isInCollection(id: String):Boolean{
        var collectionIds: Set<String?> = emptySet()
         activity?.preferences {
            collectionIds= getStringSet(AppConstant.pref_collection_ids.COLLECTION_EVENT_IDs, emptySet())!!
        }
        return collectionIds.contains(id)
    }

    /**
     * Toggles the row's event id in the stored favorites set and writes the whole set back.
     */
    fun addCollection(pos: Int){
        var collectionIds: MutableSet<String?> = mutableSetOf<String?>()
        activity?.preferences {
            val storedIds = getStringSet(AppConstant.pref_collection_ids.COLLECTION_EVENT_IDs, emptySet())
            // A copy: the set the preferences return must not be changed in place.
            if (!storedIds.isNullOrEmpty()) {
                collectionIds = storedIds.toMutableSet()
            }
        }

        // Example: stored {a, b} with row id a becomes {b}; with row id c it becomes {a, b, c}.
        if(!collectionIds.contains(events[pos].id)) {
            collectionIds.add(events[pos].id)
        }
        else{
            collectionIds.remove(events[pos].id)
        }

        // With no attached activity nothing is read, and nothing is written.
        activity?.preferencesEditor( AppConstant.pref_collection_ids.COLLECTION_EVENT_IDs to collectionIds )

    }

    fun toast(text:String?){
        // Cancels the previous toast so rapid swipes replace the message instead of queueing them.
        toast?.cancel()

        toast = Toast.makeText(activity, text,
            Toast.LENGTH_SHORT)
        toast?.show()
    }

    private fun loadEvents() {
        // The request runs on the IO scheduler and its result is delivered on the main thread;
        // keeping the subscription in `disposables` lets onDestroyView drop it.
        disposables.add(repository.apiService.getEvents(Global.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                events.clear()
                events.addAll(it.data)
                adapter.notifyDataSetChanged()
                // The one-time notice is checked only after a successful load.
                checkToShowFavoriteNotice(events.isNotEmpty())
            },{
                // On failure the error is only logged and the list keeps its previous contents.
                Log.d("Error", "${it.localizedMessage}")
            }))
    }

    override fun onDestroyView() {
        // clear() rather than dispose() leaves the composite usable, so a later view of this same
        // fragment can add new requests.
        disposables.clear()
        super.onDestroyView()
    }

    override fun addEvent(position: Int) {
        // Builds a calendar insert request: ACTION_EDIT with the calendar event MIME type and the
        // extras below.
        val intent = Intent(Intent.ACTION_EDIT)
        val event = events[position]
        val beginTimeCalendar = Calendar.getInstance()
        val endTimeCalendar = Calendar.getInstance()

        // Full-day events use only the dates, so both times fall at local midnight; a parse
        // failure here is not caught.
        if(event.isFullDayEvent){
            val sdf = SimpleDateFormat("yyyy-MM-dd")
                beginTimeCalendar.time = sdf.parse(event.startDate)
                endTimeCalendar.time = sdf.parse(event.endDate)


        } else {
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")

                // The date and time are joined with a space to match the pattern; a null startTime
                // becomes the text "null", parsing throws, and the catch below is used.
                beginTimeCalendar.time = sdf.parse("${event.startDate} ${event.startTime}")
                endTimeCalendar.time = sdf.parse("${event.endDate} ${event.endTime}")

            }catch ( e: Exception){
                // Fall back to date-only parsing when the time part is missing or malformed
                val sdf = SimpleDateFormat("yyyy-MM-dd")

                // Uses only the dates, so the times are dropped and both ends fall at local
                // midnight.
                beginTimeCalendar.time = sdf.parse("${event.startDate}")
                endTimeCalendar.time = sdf.parse("${event.endDate}")

            }
        }
        // Calendar apps read the start and end as epoch milliseconds.
        intent.putExtra("beginTime", beginTimeCalendar.timeInMillis);
        intent.putExtra("endTime", endTimeCalendar.timeInMillis);

        intent.type = "vnd.android.cursor.item/event";
        intent.putExtra("title", event.title)
        intent.putExtra("description", event.content)
        // The allDay extra mirrors the event's flag, so full-day events are not shown with times.
        intent.putExtra("allDay",
            event.isFullDayEvent)
        startActivity(intent);

    }

    /**
     * Opens the detail screen and passes the row's event id as an argument under EVENT_ID.
     */
    override fun clickEvent(position: Int) {
        val frag = EventDetailFragment()
        val b = Bundle()
        b.putString(AppConstant.EVENT_ID, events[position].id)
        frag.arguments = b
        (activity as MainActivity).replaceFragment(frag)
    }

    override fun onShowEmpty(isEmpty: Boolean) {
    }

    /**
     * Shows the favorites notice once: only when its stored flag is false and the list is not
     * empty. The flag is then set to true, so later loads skip the dialog.
     */
    private fun checkToShowFavoriteNotice(isDataExist: Boolean) {
        context?.preferences {
            if (!getBoolean(AppConstant.pref_collection_ids.COLLECTION_EVENT_NOTICE_SHOW, false)
                && isDataExist) {
                FavoriteNoticeDialog(requireContext()).show()
                // core-ktx edit applies the change asynchronously by default.
                edit {
                    putBoolean(AppConstant.pref_collection_ids.COLLECTION_EVENT_NOTICE_SHOW, true)
                }
            }
        }
    }
}
