/*
 * Shows the media the user has saved to a collection. Saved IDs are read from shared preferences
 * and sent through the repository's API, and the results fill a RecyclerView through MediaAdapter.
 * The info list is filled from what adapter.submitList returns. Clicks and swipes index into info
 * by adapter position. A swipe reveals a heart button that toggles the item's ID in the stored set
 * and drops the row once it is no longer saved. Pending requests sit in a composite disposable
 * that is cleared when the view is destroyed.
 */
package com.dravibex.vtcmobileapp.ui.collection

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

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.data.MediaInfo
import com.dravibex.vtcmobileapp.data.ObjectsByIdRequest
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.ui.media.MediaAdapter
import com.dravibex.vtcmobileapp.ui.media.MediaDetailFragment
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.AppConstant.pref_collection_ids
import com.dravibex.vtcmobileapp.utils.SwipeHelper
import com.dravibex.vtcmobileapp.utils.preferences
import com.dravibex.vtcmobileapp.utils.preferencesEditor

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import org.koin.android.ext.android.inject

class MediaCollectionFragment: Fragment(), MediaAdapter.ClickListener {
    private val repository: Repository by inject()
    private  var toast: Toast?=null
     /**
      * Read by position in onClick and in the swipe button; it is cleared and refilled on each
      * successful load.
      */
     var info: ArrayList<MediaInfo> = arrayListOf()
     /**
      * Passes this fragment as the ClickListener, so the adapter calls back into onClick and
      * onShowEmpty.
      */
     var adapter = MediaAdapter(arrayListOf(), this@MediaCollectionFragment)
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
        // Gives an empty list when nothing is saved, so the request below still runs with no IDs.
        val ids: List<String> = loadIdsInCollection()

        // Study interest IDs are stored as a JSON string list; a missing or empty string skips
        // parsing entirely.
        requireContext().preferences { pref ->
            val json = pref.getString(AppConstant.STUDY_INTEREST_IDs, "")
            if (json != null && json.isNotEmpty()) {
                val type = object : TypeToken<List<String>>() {}.type
                val gson = GsonBuilder().create()
                // fromJson can yield null for JSON such as "null", hence the check before passing
                // the list on.
                val studyInterestIds = gson.fromJson<List<String>>(json, type)
                if (studyInterestIds != null) {
                    adapter.setStudyInterestSelectedIds(studyInterestIds)
                }
            }
        }

        loadMediaInfo(ids)
        addSwipeFunc()
    }

    private fun loadMediaInfo(ids: List<String>) {
        val requestBody = ObjectsByIdRequest(ids)
        // The call runs on the IO scheduler and its result arrives on the main thread, where the
        // adapter and info may be touched.
        disposables.add(repository.apiService.getMediaInfoById(requestBody, Global.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ res ->
                info.clear()
                // info is cleared first, so a repeated load replaces the list instead of appending
                // to it.
                info.addAll(adapter.submitList(res.data))

            }, {
                // On failure the adapter is still notified, and the error is logged and shown as a
                // toast.
                adapter.notifyDataChanged()
                Log.d("Error", "${it.localizedMessage}")
                toast(it.localizedMessage)
            }))
    }

    override fun onDestroyView() {
        // Cancels in-flight requests, so callbacks cannot reach a destroyed view, where
        // requireView would throw. clear keeps the container usable if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Returns the stored collection IDs, or an empty list when the set is missing, null or empty.
     */
    private fun loadIdsInCollection():List<String>{
        var ids: Set<String> = mutableSetOf()
        activity?.preferences { pref ->
            val sharedPrefIds =
                pref.getStringSet(pref_collection_ids.COLLECTION_MEDIA_IDs, emptySet())
            if (sharedPrefIds.isNullOrEmpty()){
                ids= mutableSetOf()
            }else{
                ids= sharedPrefIds
            }
        }
        Log.d("Collection_Media",ids.toList().toString())
        return ids.toList()

    }
    private fun addSwipeFunc(){
        // Swipe button toggles the item in the saved collection
        object : SwipeHelper(activity, requireView().findViewById<RecyclerView>(R.id.rv_collection), 150F) {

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
                        UnderlayButtonClickListener { pos: Int ->
                            addCollection(pos)
                            // addCollection has just toggled the ID. If it is now present the item
                            // was added; otherwise it was removed, so the row leaves both info and
                            // adapter.items to keep their positions aligned.
                            if (isInCollection(info[pos].id)) {
                                toast("Added to collection")
                            } else {
                                info.removeAt(pos)
                                adapter.items.removeAt(pos)
                                adapter.notifyItemDeleted(pos)
                            }
                            requireView().findViewById<RecyclerView>(R.id.rv_collection).adapter?.notifyItemChanged(pos)
                        },
                        UnderlayButtonImageProvider { pos: Int ->
                            if (isInCollection(info[pos].id)) {
                                // A filled heart marks a saved item and an outline heart an
                                // unsaved one, read fresh from preferences for each draw.
                                AppCompatResources.getDrawable(
                                    requireContext(),
                                    R.drawable.heart_click
                                )
                            } else
                                AppCompatResources.getDrawable(requireContext(), R.drawable.heart)
                        }
                    )
                )

            }

        }

    }
    fun toast(text: String?) {
        // Cancelling the previous toast makes quick successive messages replace each other instead
        // of queueing.
        toast?.cancel()
        toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
        toast?.show()
    }

    /**
     * Reads the stored set on every call; it returns false when the fragment has no activity,
     * because ids stays empty.
     */
    fun isInCollection(id: String): Boolean {
        var ids: Set<String> = mutableSetOf()
        activity?.preferences { pref ->
            ids = pref.getStringSet(pref_collection_ids.COLLECTION_MEDIA_IDs, emptySet())!!
        }
        return ids.contains(id)
    }

    /**
     * Toggles info[pos].id in the stored set, working on a mutable copy and writing it back. For
     * example, stored {"a","b"} with id "b" writes {"a"}, and id "c" writes {"a","b","c"}.
     */
    fun addCollection(pos: Int) {
        var ids: MutableSet<String> = mutableSetOf()
        activity?.preferences { pref ->
            val sharedPrefIds =
                pref.getStringSet(pref_collection_ids.COLLECTION_MEDIA_IDs, emptySet())
            if (sharedPrefIds.isNullOrEmpty())
                ids= mutableSetOf()
            else
                ids= sharedPrefIds.toMutableSet()
        }
        if (!ids.contains(info[pos].id)) {
            ids.add(info[pos].id)
        } else {
            ids.remove(info[pos].id)
        }
        activity?.preferencesEditor(pref_collection_ids.COLLECTION_MEDIA_IDs to ids)


    }


    /**
     * Shows the empty-state text when the adapter reports no items and hides it otherwise.
     */
    override fun onShowEmpty(isEmpty: Boolean) {
        requireView().findViewById<TextView>(R.id.tv_empty).visibility =
            if (isEmpty) View.VISIBLE else View.GONE
    }

    override fun onClick(position: Int) {
        val frag = MediaDetailFragment()
        val bundle = Bundle()
        // The detail screen gets the media ID plus a flag marking that it was opened from the
        // collection page.
        bundle.putString(AppConstant.MEDIA_ID, info[position].id)
        bundle.putBoolean(AppConstant.FROM_COLLECTION_PAGE, true)
        frag.arguments = bundle
        (activity as MainActivity).replaceFragment(frag)
    }

}
