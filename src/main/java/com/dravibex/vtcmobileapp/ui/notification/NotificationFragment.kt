/*
 * Shows the device's notifications in a list and opens a detail screen for a tapped one. On view
 * creation it sets the toolbar title, attaches the adapter, hands the adapter the study-interest
 * ids stored in preferences as a JSON list of strings, and then requests notifications for
 * Global.deviceId. The response refills the same items list the adapter was built over, and the
 * unread count goes to MainActivity. Requests are held in disposables and cleared in
 * onDestroyView.
 */
package com.dravibex.vtcmobileapp.ui.notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.data.Notification
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.BaseFragment
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.preferences
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.getKoin
import timber.log.Timber

class NotificationFragment : BaseFragment(),NotificationAdapter.ClickListener {
    /**
     * Resolved from the Koin root scope on first use, which is the first loadNotifications call.
     */
    val repository: Repository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().scopeRegistry.rootScope.get<Repository>()
    }

    private var toast: Toast? = null
    /**
     * The adapter keeps this same list instance, so items must be changed in place with clear and
     * addAll; assigning a new list would leave the adapter showing the old one.
     */
    private var items: ArrayList<Notification> = ArrayList()
    private var adapter: NotificationAdapter = NotificationAdapter(items, this)
    /** The view's requests, cleared with the view so a late error finds no detached fragment. */
    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.let {
            it.showToolbar()
            val title = it.getString(R.string.menu_notification)
            it.setTitle(title)
        }

        requireView().findViewById<RecyclerView>(R.id.rv_notifications).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_notifications).adapter = adapter

        // A missing key reads as an empty string, so parsing is skipped and the adapter gets no
        // interest ids.
        requireContext().preferences {
            val interestStudyIdsValue = getString(AppConstant.STUDY_INTEREST_IDs, "")
            if (!interestStudyIdsValue.isNullOrEmpty()) {
                val type = object : TypeToken<List<String>>() {}.type
                // The cast is safe, so JSON that parses to something other than a list gives null
                // and the adapter is not updated.
                val list = GsonBuilder().create().fromJson<Any>(interestStudyIdsValue, type) as? List<String>

                list?.let {interestIds ->
                    adapter.setStudyInterestSelectedIds(interestIds)
                }

            }
        }
        loadNotifications()
    }

    /**
     * The previous toast is cancelled first, so quick messages replace each other instead of
     * queueing.
     */
    private fun toast(text: String) {
        toast?.cancel()
        toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
        toast?.show()
    }

    private fun loadNotifications() {
        disposables.add(repository.apiService.getNotifications(Global.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                (activity as? MainActivity)?.let {
                    // Only items whose seen is false are counted; for example, 5 items with 2
                    // unseen give an unread count of 2.
                    it.setUnReadNotification(response.data.filter { item -> item.seen == false }.size)
                }
                // The whole list is replaced, so notifyDataSetChanged is used rather than per-item
                // updates.
                items.clear()
                items.addAll(response.data)
                adapter.notifyDataSetChanged()
            }, {
                // On failure the list keeps its earlier contents; the message is logged and shown
                // as a toast.
                Timber.d(it.localizedMessage)
                toast(it.localizedMessage)
            }))
    }

    override fun onDestroyView() {
        // clear, unlike dispose, leaves the container usable, so the request made when the view is
        // created again can still be added.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onClick(position: Int) {
        // Rebinds the tapped row before the screen is replaced.
        adapter.notifyItemChanged(position)
        val activity = activity as MainActivity
        val fragment = NotificationDetailFragment()

        val bundle = Bundle()
        // The item at position is passed as a Parcelable under NOTIFICATION_ITEM, so position must
        // be within items.
        bundle.putParcelable(AppConstant.NOTIFICATION_ITEM, items[position])

        fragment.arguments = bundle
        activity.replaceFragment(fragment)
    }

}
