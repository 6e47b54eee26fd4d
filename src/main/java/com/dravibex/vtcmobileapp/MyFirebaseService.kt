package com.dravibex.vtcmobileapp

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dravibex.vtcmobileapp.data.BaseResponse
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.data.MemberRegister
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.SplashActivity
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.preferences

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import org.koin.android.ext.android.getKoin

import timber.log.Timber

/**
 * Receives FCM messages and token refreshes. The Repository is resolved from Koin's root scope on
 * first use, so Koin must already be started by the application.
 */
class MyFirebaseService : FirebaseMessagingService() {
    private  val TAG = "MyFirebaseService"
    private val repository: Repository by lazy {
        getKoin().scopeRegistry.rootScope.get<Repository>()
    }

    /**
     * Messages without a notification body are dropped here, whatever their data payload holds.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message contains a data payload.
        var deeplink = remoteMessage.data["deeplink"]

        remoteMessage.notification?.body?.let {
            sendNotification(it, deeplink)
        }
    }

    /**
     * Called if the FCM registration token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the FCM
     * registration token is initially generated so this is where you would retrieve the token.
     */
    override fun onNewToken(token: String) {
        Timber.d("Refreshed token: $token")

        // Send the FCM registration token to the app server.
        updatePushToken(token)
    }

    /**
     * Registers this device on the server with the new FCM token and the
     * study preferences stored locally.
     *
     * @param deviceIdFCM The new token.
     */
    private fun updatePushToken(deviceIdFCM: String) {
        var deviceId : String = Global.deviceId.ifEmpty { preferences { getString(AppConstant.DEVICE_ID_KEY, "").toString() } }
        var studyLevels : String = ""
        var studyFields : String = ""
        var isAppPush : Boolean = true
        preferences {
            studyLevels = getString(AppConstant.STUDY_LEVEL_ID, "").toString()
            studyFields = getString(AppConstant.STUDY_INTEREST_IDs, "").toString()
        }
        // studyFields is stored as a JSON array of strings, so ["A","B"] yields two codes. An
        // empty preference skips parsing and sends an empty list.
        var listString = arrayListOf<String>()
        if (studyFields.isNotEmpty()) {
            val listType = object : TypeToken<List<String>>() {}.type
            val arrCodes: List<String> = GsonBuilder().create().fromJson(studyFields, listType)
            listString.addAll(arrCodes)
        }

        val memberRegister  = MemberRegister(
            deviceId = deviceId, platform = "Android",
            studyLevel = studyLevels, studyInterest = listString,
            versionNo = "1", buildNo = "222", deviceIdFCM = deviceIdFCM,
            isReceivePush = isAppPush
        )

        // The request runs on the IO scheduler and results arrive on the main thread, where the
        // Toast in the error handler has to be shown.
        repository.registerMember(memberRegister)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Consumer<BaseResponse<Any>> {
                    @Throws(Exception::class)
                    override fun accept(response: BaseResponse<Any>) {
                        Log.d(TAG, "Update Token")
                    }
                }
                ,
                object : Consumer<Throwable> {
                    // A failed registration is only logged and shown; the token is not resent from
                    // here.
                    @Throws(Exception::class)
                    override fun accept(e: Throwable) {
                        Log.d("Error_Firebase",e.localizedMessage.toString())
                        Toast.makeText(applicationContext,e.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
                }
            )
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private fun sendNotification(messageBody: String, deeplink : String?) {
        // Tapping always opens SplashActivity with the extra naming NotificationFragment, and with
        // the message's deeplink, if any, as the link SplashActivity reads from its data.
        // CLEAR_TOP removes activities above an existing instance.
        val intent = Intent(this, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra(AppConstant.OPEN_APP_W_NOTI,"NotificationFragment")
        deeplink?.let { intent.data = Uri.parse(it) }
        // FLAG_ONE_SHOT lets the intent fire only once. With the fixed request code 0, every
        // notification with the same deeplink maps to the same PendingIntent slot, since extras
        // are not part of the match.
        val pendingIntent = PendingIntent.getActivity(
            this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        // The project_id string serves as both channel ID and title. On Oreo and later, a channel
        // with this same ID must exist or nothing is displayed.
        val channelId: String = getString(R.string.project_id)
        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder: NotificationCompat.Builder =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher_background)
                .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.drawable.ic_launcher_background))
                .setContentTitle(getString(R.string.project_id))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // Creating a channel that already exists does not change its importance, so calling
            // this for every message is harmless.
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed ID 0 makes each notification replace the previous one instead of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }
}
