/*
 * Drives the older Java start path through Robolectric against the shared TestServer. MainActivity
 * syncs content and icons, then opens TagActivity or MenuActivity depending on whether a tag is
 * saved, and GCMIntentService registers the device and turns push messages into notifications.
 * Most tests begin with startMain or chooseTag, and each returned intent is used to build the next
 * activity, so every screen comes from the one before it. Steps pass state through the
 * "vtcMobileApp" JSON preferences (Tag, GUID, flag, timestamps) and the app database. The server
 * is reset before each test and Koin is stopped after it.
 */
package com.dravibex.vtcmobileapp

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/** Startup, audience tag, main menu and push: the older Java screens from their start, the Java MainActivity, and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class LegacyStartTest {
    private val server = TestServer.server
    private val ws get() = server.legacy()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        server.reset()
    }
    @After fun tearDown() { stopKoin() }

    /**
     * Each key is stored as its own JSON object under that same key, so pref(k).getX(k) reads back
     * what save(k, v) wrote. A key that was never written gives an object without that key, and
     * the has checks below rely on this.
     */
    private fun pref(key: String) = JSONSharedPreferences.loadJSONObject(app, "vtcMobileApp", key)
    private fun save(key: String, value: Any) = JSONSharedPreferences.saveJSONObject(app, "vtcMobileApp", key, JSONObject().put(key, value))

    /** Starts the Java MainActivity, as its notification does, and gives the screen it opens. */
    private fun startMain(): Intent {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The !! fails the test at once if MainActivity started no screen.
        return nextStarted()!!
    }

    /** Waits for the AsyncTasks queued so far (they run one after another), then for their onPostExecute. */
    private fun drainAsyncTasks() {
        var done = false
        // SERIAL_EXECUTOR runs one task at a time in submission order, so this marker runs only
        // after every AsyncTask queued before it has finished its background work.
        AsyncTask.SERIAL_EXECUTOR.execute { done = true }
        waitUntil { done }
    }

    /** The host delivering what GCM sends to the app's GCMIntentService. */
    private fun deliverToGcm(intent: Intent) =
        Robolectric.buildIntentService(GCMIntentService::class.java, intent).create().handleIntent()

    /** First run, then the tag picked on TagActivity; gives TagActivity's next screen. */
    private fun chooseTag(label: String): Intent {
        // Building TagActivity from startMain's intent gives it the firstLoad extra that a first
        // run sets.
        val tag = Robolectric.buildActivity(TagActivity::class.java, startMain()).setup().get()
        val button = listOf(R.id.buttons3, R.id.buttons4, R.id.buttons5, R.id.buttons6, R.id.buttonparents, R.id.buttonteacher)
            .map { tag.findViewById<Button>(it) }.first { it.text == label }
        button.performClick()
        return nextStarted()!!
    }

    @Test fun firstRunSyncsThenOpensTagAndLaterTheMenu() {
        // Adds a row for id 2 named 活動, plus a new id 14 that is hidden (IsShown 0), so the sync
        // must bring in both.
        ws.putRow("Menu", com.google.gson.JsonParser().parse(
            """{"_id":2,"Name":"活動","Icon":"icon2","Ordering":2,"IsShown":1}""").asJsonObject)
        // A decimal number in a row is stored as its text too.
        ws.putRow("Menu", com.google.gson.JsonParser().parse(
            """{"_id":14,"Name":"新項目","Icon":"icon14","Ordering":14.5,"IsShown":0}""").asJsonObject)
        val next = startMain()
        // No Tag is saved yet, so the start goes to TagActivity and marks it as a first load.
        assertEquals(TagActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("firstLoad", false))
        assertEquals("活動", DataBaseHelper(app).getMenuName(2))
        assertEquals("新項目", DataBaseHelper(app).getMenuName(14))
        // Icons download after the next screen is chosen, and the LastIconUpdate stamp appears
        // only once they are done, so the stamp is the signal to check the files.
        waitUntil { pref("LastIconUpdate").has("LastIconUpdate") }
        assertTrue(File(app.filesDir, "Menu/1/icon.png").length() > 0)
        assertTrue(pref("GUID").getString("GUID").isNotEmpty())

        // With a tag saved, the same start skips TagActivity and opens the menu.
        save("Tag", 2)
        assertEquals(MenuActivity::class.java.name, startMain().component!!.className)
    }

    @Test fun choosingATagSavesItRegistersAndOpensTheMenu() {
        val next = chooseTag("家長")
        // 家長 is saved as tag 4, the menu opens as a re-entry, and a GCMIntentService start is
        // queued for push registration.
        assertEquals(4, pref("Tag").getInt("Tag"))
        assertEquals(MenuActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("isReenter", false))
        val registration = shadowOf(app).nextStartedService
        assertEquals(GCMIntentService::class.java.name, registration.component!!.className)
    }

    @Test fun registrationPostsUpdatepushAndAMessageRaisesANotification() {
        chooseTag("老師")
        // Handing the queued registration intent to the service makes it register and send the
        // device to the server under the stored GUID.
        deliverToGcm(shadowOf(app).nextStartedService)
        val guid = pref("GUID").getString("GUID")
        waitUntil { ws.device(guid) != null }
        val device = ws.device(guid)
        assertEquals(pref("pushNotificationToken").getString("pushNotificationToken"), device.get("DeviceToken").asString)
        assertTrue(device.get("IsLive").asBoolean)
        // TagId 5 is the 老師 tag chosen above.
        assertEquals(5, device.get("TagId").asInt)

        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The menu later reads each message's saved flag to pick a screen: 1 leads to NewsActivity
        // and 2 to AskVWAActivity, as the menu test shows.
        for ((message, flag) in listOf("開放日快到了" to 1, "V娃已經回答你的問題！好的" to 2)) {
            deliverToGcm(Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)
                .setClassName(app, GCMIntentService::class.java.name))
            val n: Notification = shadowOf(nm).allNotifications.last()
            assertEquals(message, n.tickerText)
            assertEquals(flag, pref("flag").getInt("flag"))
            // Sending the notification's PendingIntent reopens the Java MainActivity.
            n.contentIntent.send()
            assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }

    @Test fun menuShowsButtonsAndTagBannersRoutesAPendingPushAndAsksOnBack() {
        chooseTag("家長")
        val ctl = Robolectric.buildActivity(MenuActivity::class.java, startMain()).setup()
        val menu = ctl.get()
        assertEquals("家長", menu.findViewById<TextView>(R.id.bannertitle).text)
        val base = menu.findViewById<LinearLayout>(R.id.menullBase)
        val names = visibleText(base)
        // Only rows with IsShown true get a button, in the same order the database returns them.
        assertEquals(DataBaseHelper(app).allMenu.filter { it["IsShown"] == true }.map { it["Name"] }, names)
        // Banners for tag 4 (parents): bitmasks 63 and 48, not 15.
        waitUntil { shadowOf(menu.findViewById<WebView>(R.id.Menu_banner)).lastLoadDataWithBaseURL != null }
        // bannersArray is private, so it is read by reflection; it holds the banners left after
        // the tag filter.
        val banners = MenuActivity::class.java.getDeclaredField("bannersArray").apply { isAccessible = true }.get(menu) as org.json.JSONArray
        // Tag 4 is bit 4 (value 16). Masks 63 and 48 both include 16, while 15 covers only bits 0
        // to 3.
        assertEquals(listOf(63, 48), (0 until banners.length()).map { banners.getJSONObject(it).getInt("Tag") })

        // Back asks before leaving, and the positive button sends the user to the home screen.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("離開中學生升學必備app?", shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(nextStarted()!!.hasCategory(Intent.CATEGORY_HOME))

        for ((flag, screen) in listOf(1 to NewsActivity::class.java, 2 to AskVWAActivity::class.java)) {
            // A saved flag makes a fresh menu forward at once to its screen and reset the flag to
            // 0, so one push is handled once.
            save("flag", flag)
            Robolectric.buildActivity(MenuActivity::class.java).setup()
            assertEquals(screen.name, nextStarted()!!.component!!.className)
            assertEquals(0, pref("flag").getInt("flag"))
        }

        // Destroying the menu ends its banner timer.
        fun timers() = Thread.getAllStackTraces().keys.filter { it is MenuActivity.BannerTimer && it.activity === menu }
        // Only timers tied to this menu are counted; BannerTimer is a Thread that keeps a
        // reference to its activity.
        assertEquals(1, timers().size)
        ctl.destroy()
        // The thread ends some time after destroy, so the test waits instead of checking at once.
        waitUntil { timers().isEmpty() }
    }

    @Test fun contentSyncRefillsWholeTablesAndBackdatesItsTimestamp() {
        startMain()
        drainAsyncTasks()
        // The stamp is saved as local-time text in this pattern.
        val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(pref("LastContentUpdate").getString("LastContentUpdate"))!!
        val behind = Date().time - stamp.time
        // The sync stamps about ten minutes before now, and the window from 9 to 11 minutes leaves
        // slack on both sides.
        assertTrue("$behind ms", behind in 9 * 60_000L..11 * 60_000L)

        // Row 13 removed on the server disappears locally, which shows the sync replaces whole
        // tables rather than merging rows.
        ws.deleteRow("Menu", 13)
        startMain()
        // _id comes back as text, hence the numeric sort.
        assertEquals((1..12).map { "$it" }, DataBaseHelper(app).allMenu.map { it["_id"] }.sortedBy { (it as String).toInt() })
    }

    @Test fun iconTimestampIsSavedOnlyAfterEveryIcon() {
        // A plain file at Pdf/3 stops that icon's folder from being created, so one icon fails
        // while others, such as Menu/13, still save.
        File(app.filesDir, "Pdf/3").apply { parentFile!!.mkdirs(); writeText("not a folder") }
        startMain()
        waitUntil { File(app.filesDir, "Menu/13/icon.png").exists() }
        drainAsyncTasks()
        // With one icon failed, the stamp stays unsaved, so the next start fetches the icons
        // again.
        assertFalse(pref("LastIconUpdate").has("LastIconUpdate"))

        File(app.filesDir, "Pdf/3").delete()
        startMain()
        drainAsyncTasks()
        // Once the blocking file is gone, the retried icon saves, and only then is the stamp
        // written.
        assertTrue(File(app.filesDir, "Pdf/3/icon.png").exists())
        assertTrue(pref("LastIconUpdate").has("LastIconUpdate"))
    }

    @Test fun tagBitmaskFilterMatchesTheTagsBit() {
        val db = DataBaseHelper(app)
        // 48 has bits 4 and 5 set (16 + 32), so tags 4 and 5 match and tag 0 does not. 15 covers
        // bits 0 to 3 only, so tag 4 fails.
        assertTrue(db.tagChecker(48, 4))
        assertTrue(db.tagChecker(48, 5))
        assertFalse(db.tagChecker(48, 0))
        assertFalse(db.tagChecker(15, 4))
        // Mask 0 with tag -1 still counts as a match.
        assertTrue(db.tagChecker(0, -1))
    }
}
