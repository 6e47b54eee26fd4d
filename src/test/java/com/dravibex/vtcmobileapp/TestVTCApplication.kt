package com.dravibex.vtcmobileapp

import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric

/** The host's part Robolectric leaves out: the manifest's FirebaseInitProvider runs before onCreate. */
class TestVTCApplication : VTCApplication() {
    override fun onCreate() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "$packageName.firebaseinitprovider")
        super.onCreate()
    }
}
