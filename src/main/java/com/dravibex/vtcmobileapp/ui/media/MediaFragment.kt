/*
 * Loads media items for this device into a RecyclerView, opens a detail screen when a row is
 * tapped, and gives each row swipe buttons that toggle a saved collection or share the item.
 * onViewCreated sets the toolbar, attaches the adapter and restores study-interest ids from
 * preferences, then starts loadNews and addSwipeFunc. The medias list holds the rows the adapter
 * reports back, and the click and swipe callbacks index it by row position. Collection membership
 * lives in a preference string set, which is read again on every check.
 */
package com.dravibex.vtcmobileapp.ui.media

import android.annotation.SuppressLint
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
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.ui.BaseFragment
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.ui.dialog.FavoriteNoticeDialog
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.AppConstant.MEDIA_ID
import com.dravibex.vtcmobileapp.utils.AppConstant.pref_collection_ids.COLLECTION_MEDIA_IDs
import com.dravibex.vtcmobileapp.utils.AppConstant.pref_collection_ids.COLLECTION_MEDIA_NOTICE_SHOW
import com.dravibex.vtcmobileapp.utils.SwipeHelper
import com.dravibex.vtcmobileapp.utils.Utils
import com.dravibex.vtcmobileapp.utils.preferences
import com.dravibex.vtcmobileapp.utils.preferencesEditor
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.koin.android.ext.android.inject
import com.dravibex.vtcmobileapp.data.MediaInfo
import com.dravibex.vtcmobileapp.network.Repository
import io.reactivex.rxjava3.schedulers.Schedulers

class MediaFragment : BaseFragment(), MediaAdapter.ClickListener {

    val repository: Repository by inject()
    /**
     * Filled from the value submitList returns, so a row position from a click or swipe callback
     * indexes the same item here.
     */
    var medias = ArrayList<MediaInfo>()
    /**
     * Built with an empty list so the RecyclerView can be wired before any data arrives.
     */
    private var adapter = MediaAdapter(arrayListOf(), this)
    /**
     * Keeps the last toast so toast() can cancel it before showing the next one, which stops
     * messages from queuing up on quick swipes.
     */
    private var toast: Toast? = null
    private var studyInterestIds: List<String>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.let { activity ->
            activity.showToolbar()
            val title = activity.getString(R.string.menu_media)
            activity.setTitle(title)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_news).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_news).adapter = adapter

        requireContext().preferences {
            // A missing or empty preference is skipped; the JSON is decoded as a list of strings,
            // and if the cast fails, no ids are set.
            getString(AppConstant.STUDY_INTEREST_IDs, "")?.takeIf { it.isNotEmpty() }?.let { json ->
                (GsonBuilder().create().fromJson<Any>(
                    json,
                    object : TypeToken<List<String>>() {}.type,
                ) as? List<String>)?.let {
                    studyInterestIds = it
                    adapter.setStudyInterestSelectedIds(it)
                }
            }
        }

        loadNews()
        addSwipeFunc()
    }

    private fun loadNews() {
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // the list and the adapter may be touched.
        repository.apiService.getMediaInfo(Global.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                medias.clear()
                // Takes the adapter's returned list rather than response.data, so medias matches
                // the adapter rows.
                medias.addAll(adapter.submitList(response.data))
                // The favorite notice is only considered when at least one item loaded.
                checkToShowFavoriteNotice(medias.isNotEmpty())
            }, {
                // On failure medias is left as it was and the adapter is only asked to refresh.
                adapter.notifyDataChanged()
                Log.d("Error", "${it.localizedMessage}")
            })
    }

    // Adding the call back to Swipe helper to call the functions
    private fun addSwipeFunc() {
        // Two underlay buttons are added to each swiped row of rv_news: a collection heart and a
        // share button.
        val swipeHelper = object : SwipeHelper(activity,
            requireView().findViewById(R.id.rv_news), 150f) {
            @SuppressLint("UseCompatLoadingForDrawables")
            override fun instantiateUnderlayButton(
                viewHolder: RecyclerView.ViewHolder?,
                underlayButtons: ArrayList<UnderlayButton>?,
            ) {
                // No fixed drawable is given; the image provider picks the filled or empty heart
                // from the current collection state each time it is asked.
                underlayButtons?.add(UnderlayButton(
                    null,
                    60f,
                    60f,
                    ContextCompat.getColor(requireContext(), R.color.gray),
                    UnderlayButtonClickListener { pos ->
                        addCollection(pos)
                        // addCollection has already toggled the id, so this reads the new state:
                        // an id now present means it was just added.
                        if (isInCollection(medias[pos].id)) {
                            toast("Added to collection")
                        } else {
                            toast("Remove from collection")
                        }

                        // Redraws the row so the image provider shows the new heart state.
                        requireView().findViewById<RecyclerView>(R.id.rv_news).adapter?.notifyItemChanged(pos)
                    },
                    UnderlayButtonImageProvider { pos ->
                        if (isInCollection(medias[pos].id)) {
                            AppCompatResources.getDrawable(requireContext(), R.drawable.heart_click)
                        } else {
                            AppCompatResources.getDrawable(requireContext(), R.drawable.heart)
                        }
                    }
                ))

                // Shares the item's title and id with the lowercased MediaInfos destination name.
                underlayButtons?.add(UnderlayButton(
                    AppCompatResources.getDrawable(requireContext(),
                        R.drawable.bt_share),
                    40f,
                    40f,
                    ContextCompat.getColor(requireContext(), R.color.gray),
                    UnderlayButtonClickListener { pos ->
                        medias[pos].let { media ->
                            Utils.shareItemUrl(requireActivity(),
                                media.title,
                                DeepLinkDestination.MediaInfos.name.lowercase(),
                                media.id,
                            )
                        }
                    }
                ))
            }
        }
    }

    fun isInCollection(id: String): Boolean {
        // Stays empty when the fragment has no activity, so the method then returns false.
        var mediaIds = emptySet<String>()
        activity?.let {
            it.preferences {
                mediaIds = getStringSet(COLLECTION_MEDIA_IDs, emptySet()) as Set<String>
            }
        }
        return mediaIds.contains(id)
    }

    fun addCollection(pos: Int) {
        // The stored set is copied into a new mutable set before changes are made, and an empty
        // stored set leaves this empty.
        var mediaIds = mutableSetOf<String>()
        activity?.let {
            it.preferences { getStringSet(COLLECTION_MEDIA_IDs, emptySet())?.takeIf { it.isNotEmpty() }?.let { mediaIds = it.toMutableSet() } }
        }

        val id = medias[pos].id
        // Toggles membership; for example, with {"a"} stored, id "a" gives {} and id "b" gives
        // {"a","b"}.
        if (!mediaIds.contains(id)) {
            mediaIds.add(id) // add to collection
        } else {
            mediaIds.remove(id) // remove from collection
        }
        // The new set is saved only while an activity is attached; otherwise the toggle is
        // dropped.
        activity?.let {
            preferencesEditor(
                it, COLLECTION_MEDIA_IDs to mediaIds)
        }
    }

    fun toast(text: String) {
        toast?.cancel()
        toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
        toast?.show()
    }

    override fun onClick(position: Int) {
        val mediaDetailFragment = MediaDetailFragment()
        val bundle = Bundle()
        // The detail screen gets only the item's id under MEDIA_ID.
        bundle.putString(MEDIA_ID, medias[position].id)
        mediaDetailFragment.arguments = bundle
        (activity as MainActivity).replaceFragment(mediaDetailFragment)
    }

    override fun onShowEmpty(isEmpty: Boolean) {

    }

    private fun checkToShowFavoriteNotice(isDataExist: Boolean) {
        context?.preferences {
        // The flag defaults to false, so the dialog shows once, on the first load with data, and
        // the flag is then set to stop it from showing again.
        if (!this.getBoolean(COLLECTION_MEDIA_NOTICE_SHOW, false)) {
                if (isDataExist) {
                    FavoriteNoticeDialog(requireContext()).show()
                    edit { putBoolean(COLLECTION_MEDIA_NOTICE_SHOW, true) }
                }
            }
        }
    }
}
