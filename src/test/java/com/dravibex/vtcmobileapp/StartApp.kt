/*
 * Drives the app as a person starting it would, with no assertions. It launches one activity, then
 * keeps building each in-package activity the last one started. It stops after 100 rounds in a row
 * with no new start. A device id from -Dstart.device is written to preferences before the first
 * launch, so the splash step finds it.
 */
package com.dravibex.vtcmobileapp

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.preferencesEditor

/**
 * The README's start example: the host's part only. Starts the stand-in server (unless
 * -Dvtc.baseUrl names a running one), launches -Dstart.activity under Robolectric, follows the
 * screens the app opens until one settles, and prints that screen's visible text.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // Reading TestServer.server starts the lazy server and sets the vtc.* address properties;
        // the value itself is not used.
        if (System.getProperty("vtc.baseUrl") == null) TestServer.server
        val app = RuntimeEnvironment.getApplication()
        System.getProperty("start.device")?.let { app.preferencesEditor(AppConstant.DEVICE_ID_KEY to it) }
        val name = System.getProperty("start.activity", "com.dravibex.vtcmobileapp.ui.SplashActivity")
        var activity: Activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>).setup().get()
        var quiet = 0
        // Each round idles the looper once and sleeps 20 ms, so a screen counts as settled only
        // after at least about 2 s with no new start.
        while (quiet < 100) {
            waitUntil { true }
            val next = shadowOf(app).nextStartedActivity
            // A null next, or a start outside the app's package such as a browser view intent,
            // counts as a quiet round and is not built.
            if (next?.component?.packageName == app.packageName) {
                activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
                quiet = 0
            } else quiet++
            Thread.sleep(20)
        }
        println("== " + activity.javaClass.name)
        visibleText(activity).forEach(::println)
    }
}
