/*
 * Sets up dependency injection when the app process starts, then makes sure an FCM registration
 * token is saved in preferences, asking Firebase Messaging for one only when none is stored yet.
 */
package com.dravibex.vtcmobileapp

import android.util.Log

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.dravibex.vtcmobileapp.di.appModule
import com.dravibex.vtcmobileapp.di.networkModule
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.preferences
import com.dravibex.vtcmobileapp.utils.preferencesEditor

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

open class VTCApplication : MultiDexApplication() {
    private var TAG = "VTCApplication"
    override fun onCreate() {
        super.onCreate()
        initDI()
        MultiDex.install(this)
    }

    private fun initDI() {
        // Koin must be started before any lookup, including the Repository that MyFirebaseService
        // takes from the root scope.
        startKoin {
            androidContext(this@VTCApplication)
            androidLogger(Level.ERROR)
            modules(appModule, networkModule)
        }

        var Token : String = ""
        applicationContext.preferences {
            Token = getString(AppConstant.PUSH_NOTI_TOKEN, "").toString()
        }
        // An empty string counts as no token; a saved token is only logged here and is never
        // fetched again.
        if (Token.isEmpty()) {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener(object : OnCompleteListener<String> {
                    override fun onComplete(task: Task<String>) {
                        // On failure nothing is saved, so the preference stays empty and the fetch
                        // is retried on the next app start.
                        if (!task.isSuccessful) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                            return
                        }

                        // Get new FCM registration token
                        val token = task.result
                        // This path only stores the token locally; it does not register the device
                        // with the server.
                        preferencesEditor(AppConstant.PUSH_NOTI_TOKEN to token.toString())
                    }
                })
        } else {
            Log.d("Token",Token)
        }

    }
}
