/*
 * Shows the student sharing entries whose ids are saved in the collection preference, and lets the
 * user swipe a row to take it out of that collection. onViewCreated sets up the RecyclerView,
 * reads the saved ids with loadIdsInCollection, fetches the matching entries through the
 * repository and attaches the swipe button. The items list is shared with the adapter, so network
 * results and removals change it in place and then notify the adapter. The saved id set decides
 * membership: addCollection writes it, while isInCollection and the button image read it back.
 */
package com.dravibex.vtcmobileapp.ui.collection

import android.annotation.SuppressLint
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
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.data.ObjectsByIdRequest
import com.dravibex.vtcmobileapp.data.StudentSharing
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.studentSharing.StudentSharingAdapter
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.SwipeHelper
import com.dravibex.vtcmobileapp.utils.preferences
import com.dravibex.vtcmobileapp.utils.preferencesEditor
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.android.ext.android.inject

class StudentSharingCollectionFragment: Fragment(), StudentSharingAdapter.Listener{

    private val repository by inject<Repository>()
    private var toast: Toast? = null

    /**
     * The same list instance is handed to the adapter below, so the code changes it with clear,
     * addAll and removeAt before notifying the adapter.
     */
    internal var items = arrayListOf<StudentSharing>()
    internal var adapter = StudentSharingAdapter(
        items,
        this
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rv_collection).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_collection).adapter = adapter

        // The ids are read from preferences before the request is made; when none are saved, an
        // empty list is still sent.
        loadStudentSharing(loadIdsInCollection())

        addSwipeFunc()
    }

    @SuppressLint("CheckResult")
    private fun loadStudentSharing(ids: List<String>) {

        // The request runs on the IO scheduler and results arrive on the main thread, because the
        // callbacks change items and the adapter; the subscription is not kept, hence the
        // CheckResult suppression.
        repository.apiService.getStudentSharingById(ObjectsByIdRequest(ids),Global.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // On success the list takes the server's response whole, so rows appear in the
                // order of it.data, not in the order of the saved ids.
                items.clear()
                items.addAll(it.data)
                adapter.notifyDataChanged()

            }, {
                // On failure the list is left unchanged, but the adapter is still notified so its
                // view reflects the current contents.
                adapter.notifyDataChanged()
                Log.d("Error", "${it.localizedMessage}")
            })
    }

    @SuppressLint("CheckResult")
    private fun loadIdsInCollection(): List<String>{
        var ids = setOf<String>()
        // When the fragment has no activity the block is skipped and an empty list is returned.
        activity?.preferences{
            ids = getStringSet(AppConstant.pref_collection_ids.COLLECTION_STUDENT_SHARE_IDs, setOf()) ?: setOf()
        }
        Log.d("Collection_Students", ids.toList().toString())
        return ids.toList()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun addSwipeFunc(){
        object  : SwipeHelper(
            activity,
            requireView().findViewById(R.id.rv_collection),
            150f
        ) {
            /**
             * Adds one gray heart button for the swiped row; both its icon and its action depend
             * on whether the row's id is in the saved set.
             */
            override fun instantiateUnderlayButton(viewHolder: RecyclerView.ViewHolder?, underlayButtons:  ArrayList<UnderlayButton>?) {
                underlayButtons?.let {

                    it.add(
                        UnderlayButton(
                            null,
                            60f,
                            60f,
                            ContextCompat.getColor(
                                activity!!.applicationContext,
                                R.color.gray
                            ),
                            object : UnderlayButtonClickListener {
                                override fun onClick(pos: Int) {
                                    // Toggles first, then reads the set back. For example, saved
                                    // {"a","b"} and row id "b" gives {"a"}, so isInCollection("b")
                                    // is false and the row is dropped. A row that was not saved is
                                    // added instead and only the toast shows.
                                    addCollection(pos)
                                    if (isInCollection(items[pos].id)){
                                        toast("Added to collection")
                                    }else{
                                        items.removeAt(pos)
                                        adapter.notifyItemDeleted(pos)
                                    }
                                    requireView().findViewById<RecyclerView>(R.id.rv_collection).adapter?.notifyItemChanged(pos)
                                }
                            },
                            object : UnderlayButtonImageProvider{
                                override fun getImage(pos: Int): Drawable? {
                                    // A filled heart means the id is saved and an outline heart
                                    // means it is not; preferences are read again each time the
                                    // image is requested.
                                    return if(isInCollection(items[pos].id))
                                        AppCompatResources.getDrawable(requireContext(), R.drawable.heart_click)
                                    else
                                        AppCompatResources.getDrawable(requireContext(), R.drawable.heart)
                                }
                            }
                        )
                    )
                }
            }
        }
    }

    internal fun toast(text: String) {
        // Cancelling the previous toast keeps rapid taps from queueing a backlog of messages.
        toast?.cancel()
        toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
        toast?.show()
    }

    /**
     * Reads the saved id set on every call rather than caching it, and returns false when the
     * fragment has no activity.
     */
    fun isInCollection(id: String): Boolean{
        var ids = setOf<String>()
        activity?.preferences{
            ids = getStringSet(AppConstant.pref_collection_ids.COLLECTION_STUDENT_SHARE_IDs, emptySet()) ?: throw NullPointerException("null cannot be cast to non-null type kotlin.collections.Set<kotlin.String>")
        }
        if (ids.contains(id)){
            return true
        }
        return false
    }

    /**
     * Toggles the id of items[pos] in the saved set, removing it when present and adding it when
     * absent, then writes the whole set back; pos must be a valid index into items.
     */
    internal fun addCollection(pos: Int) {
        var ids = mutableSetOf<String>()
        activity?.preferences{
            // Copy: the set returned by SharedPreferences must not be modified in place
            ids = getStringSet(AppConstant.pref_collection_ids.COLLECTION_STUDENT_SHARE_IDs, emptySet())?.toMutableSet() ?: mutableSetOf()

        }
        if (!ids.contains(items[pos].id))
            ids.add(items[pos].id)
        else
            ids.remove(items[pos].id)
        activity?.preferencesEditor(AppConstant.pref_collection_ids.COLLECTION_STUDENT_SHARE_IDs to ids)

    }

    override fun onClick(position: Int) {

    }

    /**
     * Shows the tv_empty label when the adapter reports no items and hides it otherwise.
     */
    override fun onShowEmpty(isEmpty: Boolean) {
        requireView().findViewById<TextView>(R.id.tv_empty).visibility = if (isEmpty) View.VISIBLE else View.GONE
    }
}
