/*
 * Shows a list of student-sharing posts fetched from the API for this device, opens a detail
 * screen when a row is tapped, and lets the user swipe a row to add or remove it as a favourite.
 * The `items` list is handed to the adapter at construction, and `loadData` refills that same list
 * in place and then notifies the adapter. Favourite ids are kept as a string set in shared
 * preferences. `addCollection` rewrites that set, and `isInCollection` reads it back to choose the
 * toast text and the heart icon. After the first load that returns rows, a notice dialog is shown
 * once, and a preference flag stops it from showing again.
 */
package com.dravibex.vtcmobileapp.ui.studentSharing

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.data.StudentSharing
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.BaseFragment
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.ui.dialog.FavoriteNoticeDialog
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.SwipeHelper
import com.dravibex.vtcmobileapp.utils.preferences
import com.dravibex.vtcmobileapp.utils.preferencesEditor
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_student_sharing.view.*
import org.koin.android.ext.android.inject
import timber.log.Timber

class StudentSharingFragment : BaseFragment(), StudentSharingAdapter.Listener {

    val repository: Repository by inject()
    private var toast: Toast? = null
    private var disposable: Disposable? = null
    /**
     * Holds the current rows. Positions from the adapter and the swipe helper index straight into
     * this list, so it must match what is displayed.
     */
    var items = kotlin.collections.ArrayList<StudentSharing>()
    /**
     * Created once per fragment instance, so a recreated view reattaches this same adapter in
     * `onViewCreated`.
     */
    private var adapter = StudentSharingAdapter(items,this)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_student_sharing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.apply {
            showToolbar()
            setTitle(getString(R.string.menu_student_sharing))
        }
        // The adapter is attached before `loadData` runs, so the notify in the response callback
        // reaches a bound list.
        requireView().rv_student_share.layoutManager = LinearLayoutManager(activity)
        requireView().rv_student_share.adapter = adapter
        loadData()
        addSwipeFunc()
    }


    /**
     * Only the item's id is passed to the detail fragment, under `STUDENT_SHARING_ID`.
     */
    override fun onClick(position: Int) {
        val fragment  = StudentSharingDetailFragment()
        val args = Bundle()
        var item = items.get(position)
        args.putString(AppConstant.STUDENT_SHARING_ID, item.id)
        fragment.arguments = args
        (activity as MainActivity).replaceFragment(fragment)

    }

    // Swiping a row reveals a heart button that toggles the item in the collection
    private fun addSwipeFunc() {
        object : SwipeHelper(activity, requireView().rv_student_share, 150f) {
            override fun instantiateUnderlayButton(viewHolder: RecyclerView.ViewHolder?, underlayButtons: ArrayList<UnderlayButton>?) {
                underlayButtons?.add(
                    UnderlayButton(null,
                    60f,
                        60f,
                        ContextCompat.getColor(activity!!.applicationContext, R.color.gray),
                        object : SwipeHelper.UnderlayButtonClickListener {
                            // The toggle runs first, so `isInCollection` sees the updated set. For
                            // example, an id that was absent gets added, the check returns true,
                            // and the toast says it was added. The row is then redrawn so its icon
                            // matches.
                            override fun onClick(pos: Int) {
                                addCollection(pos)
                                if (isInCollection(items[pos].id)) {
                                    toast("Added to collection")
                                } else {
                                    toast("Remove from collection")
                                }
                                requireView().rv_student_share.adapter?.notifyItemChanged(pos)
                            }
                        },
                        object : SwipeHelper.UnderlayButtonImageProvider {
                            // Picks the icon per position from the stored set: `heart_click` when
                            // the id is saved, `heart` otherwise.
                            override fun getImage(pos: Int): Drawable? {
                                return if (isInCollection(items[pos].id))
                                    AppCompatResources.getDrawable(
                                        requireContext(),
                                        R.drawable.heart_click
                                    )
                                else
                                    AppCompatResources.getDrawable(requireContext(), R.drawable.heart)
                            }
                        }
                    )
                )
            }
        }
    }
    /**
     * Reads the set on every call. If no set is stored, the default is empty. If the activity is
     * null, `ids` stays empty and the result is false.
     */
    fun isInCollection(id: String): Boolean {
        var ids = setOf<String>()
        activity?.preferences {
            ids = getStringSet(AppConstant.pref_collection_ids.COLLECTION_STUDENT_SHARE_IDs, setOf()) as Set<String>
        }
        return ids.contains(id)
    }

    // Toggles the item's id in the stored collection
    internal fun addCollection(pos:Int) {
        // The stored set is copied with `toMutableSet`, because the set returned by `getStringSet`
        // must not be modified in place.
        var ids: MutableSet<String> = mutableSetOf()
        activity?.preferences {
            val stored = getStringSet(AppConstant.pref_collection_ids.COLLECTION_STUDENT_SHARE_IDs, setOf())
            if (!stored.isNullOrEmpty()) {
                ids = stored.toMutableSet()
            }
        }
        // Toggle. An id missing from the set is added, and one already present is removed.
        if ( !ids.contains(items[pos].id)) {
            ids.add(items[pos].id)
        }
        else
        {
            ids.remove(items[pos].id)
        }
        // The whole updated set is written back under the same key.
        activity?.preferencesEditor(AppConstant.pref_collection_ids.COLLECTION_STUDENT_SHARE_IDs to ids)

    }
    private fun loadData() {
        // The request runs on the io scheduler and the result is delivered on the main thread. The
        // disposable is kept so `onDestroyView` can cancel it.
        disposable = repository.apiService.getStudentSharing(Global.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Clearing before adding replaces the rows, so a reload does not duplicate them.
                items.clear()
                items.addAll(it.data)
                adapter.notifyDataSetChanged()
                // The dialog check receives whether the response contained any rows.
                checkToShowFavoriteNotice(items.isNotEmpty())
            }, {
                // Failures are only logged, and the list keeps whatever it held before.
                Timber.d(it.localizedMessage)
            })
    }
    internal fun toast(text:String) {
        // Cancelling the previous toast stops rapid swipes from queueing up messages.
        toast?.cancel()
        toast = Toast.makeText(
            activity,
            text,
            Toast.LENGTH_SHORT
        )
        toast?.show()
    }

    /**
     * The adapter's empty-state callback has no effect here.
     */
    override fun onShowEmpty(isEmpty: Boolean) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A response that arrives after the view is gone is dropped; onViewCreated loads again.
        disposable?.dispose()
    }

    private fun checkToShowFavoriteNotice(isDataExist: Boolean) {
        context?.let {
            it.preferences {
                // The dialog shows only when the flag is unset and data exists. The flag is then
                // saved as true, so the dialog will not appear again while that preference
                // remains.
                if (!getBoolean(AppConstant.pref_collection_ids.COLLECTION_STUDENT_SHARE_NOTICE_SHOW,false) && isDataExist)
                {
                    FavoriteNoticeDialog(requireContext()).show()
                    val editor = edit()
                    editor.putBoolean(AppConstant.pref_collection_ids.COLLECTION_STUDENT_SHARE_NOTICE_SHOW, true)
                    editor.apply()
                }
            }
        }
    }
}
