/*
 * Shows the videos whose ids are saved in the collection preference set, fetched from the API into
 * a RecyclerView, and lets the user swipe a row to toggle it in or out of that set. onViewCreated
 * wires up the list, reads the saved ids and the study-interest ids, starts loadVideos and
 * installs the swipe button. The positions used by onClick and the swipe callbacks index both the
 * fragment's videos list and the adapter's own list, so the two must change together. The
 * collection preference is read again on every check and toggle rather than cached.
 */
package com.dravibex.vtcmobileapp.ui.collection

import android.content.Intent
import android.net.Uri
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
import com.dravibex.vtcmobileapp.data.ObjectsByIdRequest
import com.dravibex.vtcmobileapp.data.Video
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.video.VideoAdapter
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.SwipeHelper
import com.dravibex.vtcmobileapp.utils.preferences
import com.dravibex.vtcmobileapp.utils.preferencesEditor

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import org.koin.android.ext.android.inject

/**
 * Serves as the adapter's click and empty-state listener; the adapter is built with this fragment
 * at construction, before any view exists.
 */
class VideoCollectionFragment(): Fragment(), VideoAdapter.IVideoClickListener {

    private val repository: Repository by inject()

    /**
     * Mirrors the rows shown, in adapter order, and is replaced with what submitList returns on
     * each successful load.
     */
    internal var videos = arrayListOf<Video>();
    internal var adapter: VideoAdapter = VideoAdapter(arrayListOf(), this)

    private var toast: Toast? = null
    /** The view's requests, cleared with the view. */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both lookups find the same RecyclerView; the adapter is attached before any data
        // arrives, so it starts empty.
        requireView().findViewById<RecyclerView>(R.id.rv_collection).layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.rv_collection).adapter = adapter

        // An empty saved set still leads to a request, sent with an empty id list.
        var collectionIds =  loadVideosIdsInCollection()

        preferences(requireContext()) {
            // The stored value is a JSON array of strings; a blank value, or JSON that parses to
            // something other than a list, leaves the adapter's selection as it was.
            var json = getString(AppConstant.STUDY_INTEREST_IDs, "")
            if (!json.isNullOrEmpty()) {
                val listType = object : TypeToken<List<String>>() {}.type
                (GsonBuilder().create().fromJson<Any>(json, listType) as? List<String>)?.let {
                    adapter.setStudyInterestSelectedIds(it)
                }
            }
        }

        loadVideos(collectionIds)

        addSwipeFunc()
    }

    private fun loadVideos(collectionIds: List<String>) {
        // The request runs on the IO scheduler and its result is delivered on the main thread; the
        // subscription is kept in disposables so onDestroyView can drop it.
        disposables.add(repository.apiService.getVideosById(ObjectsByIdRequest(collectionIds), Global.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                videos.clear()
                // videos takes the list that submitList returns, which keeps it in step with what
                // the adapter shows.
                videos.addAll(adapter.submitList(it.data))
            }, {
                // On failure the videos list keeps its previous contents, and only the adapter is
                // told to refresh.
                adapter.notifyDataChanged()
                Log.d("Error", "${it.localizedMessage}")
            }))
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    private fun loadVideosIdsInCollection(): List<String> {
        var videoIds : MutableSet<String> = mutableSetOf()
        // Without an attached activity, or with no saved ids, the result is an empty list.
        activity?.applicationContext?.let {
            preferences(it) {
                getStringSet(AppConstant.pref_collection_ids.COLLECTION_VIDEO_IDs, setOf())?.let {
                    if(!it.isNullOrEmpty()) videoIds = it
                }
            }
        }
        Log.d("Collection_Videos", videoIds.toList().toString())
        return videoIds.toList()
    }

    override fun onClick(position: Int) {
        // position comes from the adapter but is used on videos, which is why the two lists must
        // share the same order.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(videos[position].youtubeUrl))
        startActivity(intent)
    }

    override fun onShowEmpty(isEmpty: Boolean) {
        if(isEmpty)
            requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
        else
            requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
    }

    private fun addSwipeFunc() {
        object :
            SwipeHelper(activity, requireView().findViewById<RecyclerView>(R.id.rv_collection), 150.0f){
            override fun instantiateUnderlayButton(
                viewHolder: RecyclerView.ViewHolder?,
                underlayButtons: java.util.ArrayList<UnderlayButton>?
            ) {
                underlayButtons?.add(SwipeHelper.UnderlayButton(
                    null,
                    60.0f,
                    60.0f,
                    activity!!.applicationContext.let {
                        ContextCompat.getColor(it, R.color.gray)
                    },
                    SwipeHelper.UnderlayButtonClickListener {
                        // addCollection flips membership first, so the check below reads the new
                        // state: a video that was saved is removed and its row dropped, while an
                        // unsaved one is added and its row stays.
                        addCollection(it)
                        if(isInCollection(videos[it].id))
                            toast("Added to collection")
                        else {
                            toast("Remove from collection")
                            // The row leaves both videos and the adapter's own list, which
                            // onClick and the swipe callbacks index alike.
                            videos.removeAt(it)
                            adapter.videos.removeAt(it)
                            adapter.notifyItemDeleted(it)
                        }
                        requireView().findViewById<RecyclerView>(R.id.rv_collection).adapter?.notifyItemChanged(it)
                    },
                    SwipeHelper.UnderlayButtonImageProvider {
                        // The filled heart marks a saved video, and membership is read from
                        // preferences each time the icon is drawn.
                        if (isInCollection(videos[it].id))
                            AppCompatResources.getDrawable(requireContext(), R.drawable.heart_click)
                        else AppCompatResources.getDrawable(requireContext(), R.drawable.heart)
                    }
                ))
            }

        }
    }

    internal fun toast(text: String) {
        // Cancelling the previous toast keeps fast repeated swipes from queuing messages.
        toast?.cancel()
        toast = Toast.makeText(requireActivity(), text, Toast.LENGTH_SHORT)
        toast?.show()
    }

    fun isInCollection(id: String) : Boolean {
        var videoIds : Set<String> = setOf()
        activity?.let {
            // Returns false when the fragment has no activity, since the set then stays empty.
            preferences(it) {
                videoIds = getStringSet(AppConstant.pref_collection_ids.COLLECTION_VIDEO_IDs, setOf()) as Set<String>
            }
        }
        return (videoIds.contains(id))
    }

    // Toggles the video at pos in the saved collection.
    internal fun addCollection(pos: Int) {
        var videoIds : MutableSet<String> = mutableSetOf()
        activity?.let {
            preferences(it) {
                getStringSet(AppConstant.pref_collection_ids.COLLECTION_VIDEO_IDs, setOf())?.let {
                    // toMutableSet works on a copy, because SharedPreferences does not allow
                    // changes to the set that getStringSet returns. Example: the saved set is {a,
                    // b} and the row holds b, so {a} is written back.
                    if(it.isNotEmpty()) videoIds = it.toMutableSet()
                }
            }
        }
        if(!videoIds.contains(videos[pos].id))
            videoIds.add(videos[pos].id)
        else
            videoIds.remove(videos[pos].id)

        getActivity()?.applicationContext?.let {
            preferencesEditor(it,
                AppConstant.pref_collection_ids.COLLECTION_VIDEO_IDs to videoIds
            )
        }
    }
}
