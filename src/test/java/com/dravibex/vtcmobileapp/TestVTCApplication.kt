/*
 * A VTCApplication for Robolectric that prepares the device before the app's own start runs.
 * onCreate first installs a package record for com.google.android.gms with a receiver for token
 * requests. It then runs FirebaseInitProvider, and only then calls super.onCreate. That order
 * matters: the app's start leads to a push-token request, so Firebase and the receiver must
 * already be in place when it runs.
 */
package com.dravibex.vtcmobileapp

import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageInfo
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import playservices.TokenRequestReceiver

/**
 * The host's part Robolectric leaves out: the device's Play services with its token service (the
 * stand-in), and the manifest's FirebaseInitProvider run before onCreate.
 */
class TestVTCApplication : VTCApplication() {
    override fun onCreate() {
        installPlayServices()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "$packageName.firebaseinitprovider")
        super.onCreate()
    }

    /**
     * com.google.android.gms, holding the c2dm SEND permission Rpc checks, at a version below
     * 12000000 so Rpc sends its own TOKEN_REQUEST broadcast, which reaches the stand-in.
     */
    private fun installPlayServices() {
        val receiver = ComponentName("com.google.android.gms", TokenRequestReceiver::class.java.name)
        val filter = IntentFilter(TokenRequestReceiver.ACTION_TOKEN_REQUEST)
        shadowOf(packageManager).apply {
            installPackage(PackageInfo().apply {
                packageName = receiver.packageName
                requestedPermissions = arrayOf("com.google.android.c2dm.permission.SEND")
                // The permission is marked granted as well as requested, so a check of the granted
                // flag finds it.
                requestedPermissionsFlags = intArrayOf(PackageInfo.REQUESTED_PERMISSION_GRANTED)
            })
            addReceiverIfNotPresent(receiver)
            addIntentFilterForReceiver(receiver, filter)
        }
        // The receiver is also registered at runtime on the application, exported so a broadcast
        // from outside the package can reach it.
        registerReceiver(TokenRequestReceiver(), filter, RECEIVER_EXPORTED)
    }
}
