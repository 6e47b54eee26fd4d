/*
 * Runs the launch sequence: on creation it records any deep-link target and a persistent device
 * id, then chains four server calls, each started from the previous call's success callback:
 * version check, study interests, study tags and device registration. Results go to preferences
 * and to Global, and the last step picks the next screen. All requests share one disposables
 * container, so destroying the activity cancels whichever call is pending. A failure at any step
 * only logs (the version check also shows a toast) and stops the chain on this screen.
 */
package com.dravibex.vtcmobileapp.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.DeepLinkDataModel
import com.dravibex.vtcmobileapp.data.DeepLinkDestination
import com.dravibex.vtcmobileapp.data.DeviceRes
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.data.StudyInterestAndTag
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.preferences
import com.dravibex.vtcmobileapp.utils.preferencesEditor
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.android.ext.android.inject
import timber.log.Timber
import java.util.Locale
import java.util.UUID

class SplashActivity : AppCompatActivity() {

    private val repository by inject<Repository>()

    /**
     * Holds the extra passed on by a launching notification. It is read at the end of onCreate and
     * forwarded to the main screen only when non-empty.
     */
    private var notiIntent: String? = ""

    /** The chain's requests, disposed when the activity is destroyed. */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        intent?.let {
            // Deep links are keyed by host, which is lowercased and compared with each lowercased
            // destination name. A link with host "Events" and query "?id=5" stores destination
            // Events with itemId "5". An unmatched host leaves destination null and stores
            // nothing, and a missing id stores a null itemId.
            it.data?.let { uri ->
                val id = uri.getQueryParameter("id")
                val destinationUri = uri.host?.lowercase(Locale.ROOT)
                var destination: DeepLinkDestination? = null
                when (destinationUri) {
                    DeepLinkDestination.Application.name.lowercase(Locale.ROOT) -> destination =
                        DeepLinkDestination.Application
                    DeepLinkDestination.Home.name.lowercase(Locale.ROOT) -> destination =
                        DeepLinkDestination.Home
                    DeepLinkDestination.ContactUs.name.lowercase(Locale.ROOT) -> destination =
                        DeepLinkDestination.ContactUs
                    DeepLinkDestination.Events.name.lowercase(Locale.ROOT) -> destination =
                        DeepLinkDestination.Events
                    DeepLinkDestination.MediaInfos.name.lowercase(Locale.ROOT) -> destination =
                        DeepLinkDestination.MediaInfos
                    DeepLinkDestination.Videos.name.lowercase(Locale.ROOT) -> destination =
                        DeepLinkDestination.Videos
                    DeepLinkDestination.Notification.name.lowercase(Locale.ROOT) -> destination =
                        DeepLinkDestination.Notification
                }
                destination?.let { destination ->
                    preferencesEditor(
                        AppConstant.DEEP_LINK_DATA to (Gson().toJson(
                            DeepLinkDataModel(
                                destination = destination,
                                itemId = id
                            )
                        ))
                    )
                }
            }
        }

        // The token is read here only for logging.
        var pushToken = ""

        preferences {
            pushToken = getString(AppConstant.PUSH_NOTI_TOKEN, "").toString()
        }

        Timber.d("PUSH_TOKEN $pushToken")

        var deviceId = ""
        preferences {
            deviceId = getString(AppConstant.DEVICE_ID_KEY, "").toString()
        }

        // The device id is generated once and persisted, so later launches reuse the same value
        // for the registration check.
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString()
            preferencesEditor(AppConstant.DEVICE_ID_KEY to deviceId)
        }

        Global.deviceId = deviceId

        // The chain's callbacks are delivered on the main thread only after onCreate returns, so
        // notiIntent below is already set when loadData reads it.
        checkVersion()

        notiIntent = intent.getStringExtra(AppConstant.OPEN_APP_W_NOTI)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    private fun checkVersion() {
        disposables.add(repository.verifyVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ backendResponse ->
                val response = backendResponse.data

                // The apply links are saved before the update decision, so they are stored even
                // when the update branch is taken.
                preferencesEditor(AppConstant.S6_APPLY_KEY to backendResponse.data.s6ApplyLink.toString())

                preferencesEditor(AppConstant.OTHER_APPLY_KEY to backendResponse.data.otherApplyLink.toString())

                // An update is forced only when the server's flag is on and its Android version
                // string differs from "2.7". In that case the update URL opens in a browser, this
                // activity is not finished, and the rest of the chain never runs.
                if (response.forceUpdate.versionAndroid != "2.7" && response.forceUpdate.enable) {
                    val browserIntent =
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(response.forceUpdate.androidUpdateUrl)
                        )

                    startActivity(browserIntent)
                } else {
                    loadStudyInterest()
                }

            }, { error ->
                Toast.makeText(this@SplashActivity, error.localizedMessage, Toast.LENGTH_SHORT)
                    .show()
                Log.d("Error_CheckVersion", "${error.localizedMessage}")
            }))
    }

    /**
     * This is the last network step, and its response decides which screen follows.
     */
    private fun checkDeviceId() {
        disposables.add(repository.checkDevice(Global.deviceId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ backendResponse ->
                loadData(backendResponse.data)
            }, { error ->
                Log.d("Error_CheckDevice", "${error.localizedMessage}")
            }))
    }

    private fun loadData(deviceRes: DeviceRes) {
        // Stored interests and level are first reset to an empty list and an empty string, so an
        // unregistered device keeps no earlier selection.
        preferencesEditor(
            AppConstant.STUDY_INTEREST_IDs to (Gson().toJson(listOf<StudyInterestAndTag>())),
            AppConstant.STUDY_LEVEL_ID to ""
        )

        if (!deviceRes.registered) {
            // Unregistered devices go to level selection without the notification extra.
            val intent = Intent(this@SplashActivity, StudyLevelActivity::class.java)
            finish()
            startActivity(intent)
        } else {

            preferencesEditor(
                AppConstant.STUDY_INTEREST_IDs to (Gson().toJson(deviceRes.studyInterest)),
                AppConstant.STUDY_LEVEL_ID to deviceRes.studyLevel
            )

            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            // Clearing the task leaves the main screen as the only activity in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            Log.d("Noti", notiIntent.toString())
            if (!notiIntent.isNullOrEmpty()) {
                intent.putExtra(AppConstant.OPEN_APP_W_NOTI, notiIntent)
            }
            finish()
            startActivity(intent)
        }

    }

    private fun loadStudyInterest() {
        disposables.add(repository.getStudyInterests().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ resp ->
                Global.interests = ArrayList(resp.data)
                loadStudyTags()
            }, { err ->
                Log.d("Error_loadInterest", "${err.localizedMessage}")
            }))
    }

    private fun loadStudyTags() {
        disposables.add(repository.getStudyTags().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resp ->
                Global.tags = ArrayList(resp.data)
                checkDeviceId()
            }, { err ->
                Log.d("Error_loadStudyTags", "${err.localizedMessage}")
            }))
    }
}
