/*
 * Shows one notification taken from the fragment arguments, filling its title, content and
 * formatted time, and asks the repository to mark it read when its seen flag is false. A link
 * label appears only when the notification has a deeplink. Tapping an http link opens it with
 * ACTION_VIEW. Any other link is parsed into a DeepLinkDestination and an id, this screen is
 * popped, and MainActivity opens that destination. The toolbar is hidden in onResume, and its
 * navigation button goes back.
 */
package com.dravibex.vtcmobileapp.ui.notification

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.DeepLinkDataModel
import com.dravibex.vtcmobileapp.data.DeepLinkDestination
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.data.Notification
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.Utils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.android.ext.android.inject
import timber.log.Timber

class NotificationDetailFragment : Fragment() {

    val repository: Repository by inject()
    /**
     * Set only from the arguments in onViewCreated and stays null if none was passed, so each read
     * below uses safe calls.
     */
    private var notificationItem: Notification? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notification_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let { bundle ->
            bundle.getParcelable<Notification?>(AppConstant.NOTIFICATION_ITEM)?.let { noti ->
                notificationItem = noti
            }

            requireView().findViewById<TextView>(R.id.noti_title).text = notificationItem?.title
            requireView().findViewById<TextView>(R.id.noti_content).text = notificationItem?.content

            // A missing or empty time gives an empty label instead of calling Utils.convertTime.
            val timeReceived = notificationItem?.timeReceived.let { if (!it.isNullOrEmpty()) Utils.convertTime(it) else "" }
            requireView().findViewById<TextView>(R.id.noti_time).text = timeReceived


            // Comparing with false skips both seen items and a missing item, since null == false
            // is false.
            if (notificationItem?.seen == false) {
                // A null id becomes an empty string, which is still sent.
                val notificationId = notificationItem?.id.orEmpty()
                markReadNotification(notificationId)
            }
        }

        requireView().findViewById<TextView>(R.id.noti_link).visibility =
            if (notificationItem?.deeplink.isNullOrEmpty()) View.GONE else View.VISIBLE

        requireView().findViewById<TextView>(R.id.noti_link).setOnClickListener {

            try {
                // Any link starting with "http", https included, is handed to ACTION_VIEW; all
                // others are read as in-app links.
                if (notificationItem?.deeplink?.startsWith("http") == true) {
                    val url = notificationItem?.deeplink.orEmpty()
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } else {
                    val uri = Uri.parse(notificationItem?.deeplink.orEmpty())
                    val id = uri.getQueryParameter("id")
                    val pathSegment = uri.host?.lowercase()
                    val destinationEnum = when (pathSegment) {
                        DeepLinkDestination.Application.name.lowercase() -> DeepLinkDestination.Application
                        DeepLinkDestination.Home.name.lowercase() -> DeepLinkDestination.Home
                        DeepLinkDestination.ContactUs.name.lowercase() -> DeepLinkDestination.ContactUs
                        DeepLinkDestination.Events.name.lowercase() -> DeepLinkDestination.Events
                        DeepLinkDestination.MediaInfos.name.lowercase() -> DeepLinkDestination.MediaInfos
                        DeepLinkDestination.Videos.name.lowercase() -> DeepLinkDestination.Videos
                        DeepLinkDestination.Notification.name.lowercase() -> DeepLinkDestination.Notification
                        else -> null
                    }
                    // An unknown host gives null, so the tap does nothing.
                    destinationEnum?.let { destination ->
                        (activity as? MainActivity)?.apply {
                            // Pops this detail screen before asking for the destination.
                            onBackPressed()
                            // The id is null when the link has no id parameter.
                            openScreenFollowDeepLink(
                                DeepLinkDataModel(
                                    destination,
                                    id
                                )
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Links that cannot be opened are ignored
            }
        }

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            (activity as MainActivity).onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.hideToolbar()
    }

    private fun markReadNotification(notificationId: String) {
        // Runs the request on the IO scheduler and handles the result on the main thread. Success
        // and failure are only logged.
        repository.apiService.markReadNotification(notificationId, Global.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val noti = it.data
                Timber.d("Notification markRead: $noti")
            }, {
                Timber.d(it.localizedMessage)
            })
    }
}
