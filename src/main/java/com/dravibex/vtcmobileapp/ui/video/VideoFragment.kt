/*
 * Shows a list of videos fetched from the repository, opens a video's URL when a row is tapped,
 * and adds two swipe buttons per row: one shares the video and one toggles it in a collection of
 * ids kept in shared preferences. onViewCreated attaches the adapter, passes it any stored
 * study-interest ids, starts the load and installs the swipe buttons. The `videos` list is filled
 * from what the adapter returns when given the response, and every position-based callback indexes
 * into it. The subscription is kept so onDestroyView can dispose it.
 */
package com.dravibex.vtcmobileapp.ui.video

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.DeepLinkDestination
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.data.Video
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.BaseFragment
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.ui.dialog.FavoriteNoticeDialog
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.AppConstant.pref_collection_ids
import com.dravibex.vtcmobileapp.utils.SwipeHelper
import com.dravibex.vtcmobileapp.utils.Utils
import com.dravibex.vtcmobileapp.utils.preferences
import com.dravibex.vtcmobileapp.utils.preferencesEditor
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale
import org.koin.android.ext.android.inject

class VideoFragment : BaseFragment(), VideoAdapter.IVideoClickListener {
    private val repository: Repository by inject()
    /**
     * Swipe callbacks and onClick index this list by adapter position, so its order has to match
     * the adapter's rows.
     */
    var videos: ArrayList<Video> = ArrayList()
    /**
     * Starts empty and is only filled once loadVideo succeeds.
     */
    private val adapter = VideoAdapter(ArrayList(), this)
    private var toast: Toast? = null
    private var disposable: Disposable? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
       (activity as? MainActivity)?.apply {
            showToolbar()

            setTitle(getString(R.string.video_screen_title))
        }

        requireView().findViewById<RecyclerView>(R.id.rv_video).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_video).adapter = adapter

        // An empty stored string counts as no interests. Otherwise the string is parsed as a JSON
        // list, so a value of ["a","b"] gives two ids, which are kept here and passed to the
        // adapter. If the parse result is not a list, nothing is set.
        requireContext().preferences { pref ->
            pref.getString(AppConstant.STUDY_INTEREST_IDs,"")?.let { ids ->
                if (ids.length <= 0) null else ids
            }?.let { ids ->
                val type = object : TypeToken<List<String>>() {}.type
                val ids = GsonBuilder().create().fromJson<Any>(ids, type) as? List<String>

                ids?.let{
                    studyInterestIds = ids
                    adapter?.setStudyInterestSelectedIds(ids)
                }
            }
        }

        loadVideo()
        addSwipeFunc()
    }

    private var studyInterestIds: List<String>? = null

    private fun addSwipeFunc() {
        object : SwipeHelper(activity, requireView().findViewById<RecyclerView>(R.id.rv_video), 180f) {
            override fun instantiateUnderlayButton(viewHolder: RecyclerView.ViewHolder?, underlayButtons: ArrayList<UnderlayButton>?) {
                // The share button is added first and the collection toggle second.
                underlayButtons?.add(UnderlayButton(
                    AppCompatResources.getDrawable(requireContext(), R.drawable.bt_share),
                    60f,
                    60f,
                    ContextCompat.getColor(requireContext(), R.color.gray),
                    object : UnderlayButtonClickListener {
                        override fun onClick(pos: Int) {
                            videos[pos].let {
                                // Locale.ROOT keeps the lowercased destination name the same on
                                // every device locale, so the shared link does not change with the
                                // language setting.
                                Utils.shareItemUrl(requireActivity(), it.title, DeepLinkDestination.Videos.name.lowercase(Locale.ROOT), it.id)
                            }
                        }
                    }
                ));
                // The drawable is null here because the icon is chosen per row by the image
                // provider below. The heart therefore shows whether that row's video is currently
                // in the collection.
                underlayButtons?.add(UnderlayButton(
                    null,
                    60f,
                    60f,
                    ContextCompat.getColor(requireContext(), R.color.gray),
                    object : UnderlayButtonClickListener {
                        override fun onClick(pos: Int) {

                            // The toggle runs before the membership check. The check then reads
                            // the updated preference, so a video that has just been added reports
                            // "Added".
                            addCollection(pos)

                            if(isInCollection(videos[pos].id)){
                                toast("Added to collection")
                            }else{
                                toast("Remove from collection")
                            }

                            // Rebinding the row makes the image provider run again, so the heart
                            // icon matches the new state.
                            requireView().findViewById<RecyclerView>(R.id.rv_video).adapter?.notifyItemChanged(pos)

                        }
                    },
                    object : UnderlayButtonImageProvider {
                        override fun getImage(pos: Int): Drawable? {
                            if(isInCollection(videos[pos].id)){
                                return AppCompatResources.getDrawable(requireContext(), R.drawable.heart_click)
                            }else{
                                return AppCompatResources.getDrawable(requireContext(), R.drawable.heart)
                            }
                        }


                    }
                ));

            }
        }
    }


    /**
     * Returns false whenever the activity is gone, because ids then stays empty.
     */
    fun isInCollection(id: String): Boolean {
        var ids: Set<String> = setOf()
        activity?.applicationContext?.let {
            it.preferences { pref ->
                ids = pref.getStringSet(pref_collection_ids.COLLECTION_VIDEO_IDs, setOf()) as Set<String>
            }
        }

        return ids.contains(id)
    }

    /**
     * Toggles the video at pos in the stored id set. For example, a stored set {"v1"} becomes
     * empty for id v1 and becomes {"v1","v2"} for id v2. An empty stored set is mapped to null, so
     * ids stays the fresh mutable set.
     */
    internal fun addCollection(pos: Int) {
        var ids : MutableSet<String> = mutableSetOf()
        activity?.applicationContext?.let {
            it.preferences { pref ->
                // Copy, since the set returned by SharedPreferences must not be modified
                pref.getStringSet(pref_collection_ids.COLLECTION_VIDEO_IDs, setOf())?.let{ if(it.isEmpty()) null else it }?.let { ids = it.toMutableSet() }
            }
        }

        if(!ids.contains(videos[pos].id))
         ids.add(videos[pos].id)
        else
            ids.remove(videos[pos].id)

        // commit writes synchronously, so the isInCollection call that follows sees the change.
        // Nothing is written when the activity is gone.
        activity?.applicationContext?.preferencesEditor(pref_collection_ids.COLLECTION_VIDEO_IDs to ids).let {
            if (it != null) { it.commit() }
        }

    }

    override fun onClick(position: Int) {
        // The URL goes to whatever app handles ACTION_VIEW for it.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(videos[position].youtubeUrl)))
    }

    private fun loadVideo() {

        // The request runs on the IO scheduler and both callbacks run on the main thread, so it is
        // safe to touch the adapter and the views there. On failure the adapter is refreshed and
        // the error is only logged, which leaves `videos` unchanged.
        disposable = repository.apiService.getVideos(Global.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                videos.clear()
                // The list is replaced with the adapter's returned items instead of the raw
                // response, which keeps positions aligned with the rows.
                videos.addAll(adapter.submitList(response.data))
                checkToShowFavoriteNotice(videos.isNotEmpty())

            }, { t ->
                adapter.notifyDataChanged()
                Log.d("Error", "${t.localizedMessage}")
            })

    }

    /**
     * Cancelling the previous toast keeps rapid toggles from queueing a backlog of messages.
     */
    internal fun toast(text: String) {
        toast?.cancel()
        toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
        toast?.show()
    }

    /**
     * The favorite notice appears at most once. The flag is set only after the dialog is shown, so
     * an empty result leaves it unset and a later load with data can still show it.
     */
    private fun checkToShowFavoriteNotice(isDataExist: Boolean) {
        context?.preferences {
            val mShow = it.getBoolean(pref_collection_ids.COLLECTION_VIDEO_NOTICE_SHOW, false)
            if(!mShow){
                if(isDataExist){
                    FavoriteNoticeDialog(requireContext()).show()

                    val editor = it.edit()
                    editor.putBoolean(pref_collection_ids.COLLECTION_VIDEO_NOTICE_SHOW, true)
                    editor.apply()
                }
            }
        }
    }

    override fun onShowEmpty(isEmpty: Boolean) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A response that arrives after the view is gone is dropped; onViewCreated loads again.
        disposable?.dispose()
    }

}
