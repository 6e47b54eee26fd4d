/*
 * Robolectric tests for the application, contact and notification screens, reached through the
 * Shell helpers, plus two rules checked on a single bound notification row. Each screen test first
 * opens and leaves a screen with io held, so its late reply arrives after the screen is gone, then
 * reopens it and checks what it shows and which intents its taps start. The row tests build a
 * NotificationAdapter directly, bind position 0 into a throwaway parent and read the dot and the
 * colour bar.
 */
package com.dravibex.vtcmobileapp

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import com.dravibex.vtcmobileapp.data.Notification
import com.dravibex.vtcmobileapp.data.TargetStudyInterest
import com.dravibex.vtcmobileapp.network.ApiService
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.ui.notification.NotificationAdapter
import com.dravibex.vtcmobileapp.ui.notification.NotificationDetailFragment
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.preferencesEditor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.robolectric.shadows.ShadowLog
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Application, contact, notifications, and the read-state and colour-bar rules. */
@RunWith(RobolectricTestRunner::class)
class ContentScreensTest {
    private val server = TestServer.server
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() { server.reset(); server.setForceUpdate(false, null) }
    /**
     * Stopping Koin also discards the overriding Repository loaded in the offline check.
     */
    @After fun tearDown() { stopKoin(); RxJavaPlugins.reset() }

    /** Replies to the next taps only once the screen has been left: the late reply must not reach it. */
    private fun leaveBeforeReply(main: MainActivity, open: Int, leave: Int) {
        val io = holdIo()
        Shell.tap(main, open)
        Shell.tap(main, leave)
        // io is released only after the leaving tap, and the reset then restores RxJava's global
        // hooks before the screen is reopened.
        io.triggerActions(); RxJavaPlugins.reset(); waitUntil { true }
    }

    @Test fun applicationListsSectionsAndApplies() {
        val main = launchMain("dev-application")
        leaveBeforeReply(main, R.id.rbApplication, R.id.rbContact)
        // The late reply must log nothing under this tag.
        assertTrue(ShadowLog.getLogsForTag("Error_loadApplication").isEmpty())
        Shell.tap(main, R.id.rbApplication)
        assertEquals(main.getString(R.string.menu_application), Shell.title(main))
        // The page fills in asynchronously, so the test waits for the heading text.
        waitUntil { Shell.text(main, R.id.noti_title) == "2026/27 學年入學申請 Admissions 2026/27" }
        val row = Shell.row(main, R.id.rv_application_contents, 3, 1)
        assertEquals(listOf("2026-07-15", "公佈文憑試成績後確認學位 Confirm offer after HKDSE results"), visibleText(row))
        Shell.tap(main, R.id.bt_submit)
        // The apply button opens the admission link with the zh-hk language parameter.
        assertEquals("https://apply.example.org/s6?lang=zh-hk", nextStarted()!!.dataString)
    }

    @Test fun contactShowsServerDetailsAndDialsAndMails() {
        val main = launchMain("dev-contact")
        leaveBeforeReply(main, R.id.rbContact, R.id.rbNotification)
        // The contact screen's late reply must log nothing under the Error tag.
        assertTrue(ShadowLog.getLogsForTag("Error").isEmpty())
        Shell.tap(main, R.id.rbContact)
        assertEquals(main.getString(R.string.menu_contact), Shell.title(main))
        waitUntil { Shell.text(main, R.id.tv_phone1) == "+852 2000 0001" }
        assertEquals("香港九龍示例道 1 號 1 Example Road, Kowloon, Hong Kong", Shell.text(main, R.id.tv_address))
        assertEquals("admissions@example.org", Shell.text(main, R.id.tv_mail))
        Shell.tap(main, R.id.tv_phone1)
        val dial = nextStarted()!!
        // The schemeSpecificPart of the dial URI is the number as shown, spaces included.
        assertEquals(Intent.ACTION_DIAL to "+852 2000 0001", dial.action to dial.data!!.schemeSpecificPart)
        Shell.tap(main, R.id.tv_mail)
        // Mail goes through a chooser, so the SENDTO intent is the chooser's EXTRA_INTENT.
        val mail = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO to "admissions@example.org", mail.action to mail.data!!.schemeSpecificPart)
    }

    @Test fun notificationsShowUnreadAndDetailMarksRead() {
        val main = launchMain("dev-notifications")
        Shell.tap(main, R.id.rbNotification)
        val first = Shell.row(main, R.id.rv_notifications, 3, 0)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.iv_noti).visibility)
        // Three unread notifications give a count of 3; opening one marks it seen on the server
        // and drops the count to 2.
        assertEquals("3", Shell.text(main, R.id.tvUnReadCount))
        first.performClick()
        waitUntil { Shell.top(main) is NotificationDetailFragment }
        assertTrue("資訊日即將舉行" in visibleText(Shell.top(main).requireView()))
        waitUntil { seenOnServer("dev-notifications", "64a1f0c2e4b0a1b2c3d4e901") }
        main.onBackPressed()
        waitUntil { Shell.text(main, R.id.tvUnReadCount) == "2" }
        // A read row hides its dot as INVISIBLE, not GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, Shell.row(main, R.id.rv_notifications, 3, 0).findViewById<View>(R.id.iv_noti).visibility)

        // With no network, the screen is gone (the activity recreated) before its request fails.
        val errors = ArrayList<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += it }
        // Every ApiService method answers with an IOException, which works only while each of them
        // returns an Observable.
        val offline = java.lang.reflect.Proxy.newProxyInstance(ApiService::class.java.classLoader, arrayOf(ApiService::class.java)) { _, _, _ ->
            Observable.error<Any>(java.io.IOException("offline")) } as ApiService
        val again = launchMain("dev-offline")
        // This overrides the Repository definition with one built on the failing api.
        loadKoinModules(module(override = true) { single { Repository(offline) } })
        val io = holdIo()
        Shell.tap(again, R.id.rbNotification)
        // recreate destroys the screen before io is released, so the failure arrives with nothing
        // to receive it; errors must stay empty.
        again.recreate(); io.triggerActions(); waitUntil { true }
        assertEquals(emptyList<Throwable>(), errors)
    }

    /**
     * Reads the server's notification list for the device and returns the seen flag of the entry
     * with that id.
     */
    private fun seenOnServer(deviceId: String, id: String) =
        com.google.gson.JsonParser().parse(java.net.URL(server.baseUrl() + "notifications?deviceId=$deviceId").readText())
            .asJsonObject.getAsJsonArray("data").map { it.asJsonObject }
            .first { it["id"].asString == id }["seen"].asBoolean

    private fun rowOf(n: Notification, selected: List<String> = emptyList()): View {
        val parent = FrameLayout(app)
        val adapter = NotificationAdapter(arrayListOf(n), object : NotificationAdapter.ClickListener {
            override fun onClick(position: Int) {}
        })
        adapter.setStudyInterestSelectedIds(selected)
        // The ids are set before binding so that the bound row at position 0, view type 0,
        // reflects them.
        return adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, 0) }.itemView
    }

    private fun note(id: String, seen: Boolean?, targets: List<TargetStudyInterest> = emptyList()) =
        Notification("t", "c", "", "2026-01-01", id, null, null, null, seen, targets)

    /** The server's seen flag decides; without one, the locally stored notification_ids do. */
    @Test fun readStateSeenFlagThenStoredIds() {
        fun dot(n: Notification) = rowOf(n).findViewById<View>(R.id.iv_noti).visibility
        assertEquals(View.INVISIBLE, dot(note("a", true)))
        assertEquals(View.VISIBLE, dot(note("a", false)))
        assertEquals(View.VISIBLE, dot(note("a", null)))
        app.preferencesEditor(AppConstant.NOTIFICATION_IDs to setOf("a"))
        // With "a" stored, a null seen flag hides a's dot while b's dot stays, yet an explicit
        // false still shows it.
        assertEquals(View.INVISIBLE, dot(note("a", null)))
        assertEquals(View.VISIBLE, dot(note("b", null)))
        assertEquals(View.VISIBLE, dot(note("a", false)))
    }

    /** The selected interest with the lowest value colours the bar; none selected hides it. */
    @Test fun colourBarFollowsLowestSelectedInterest() {
        val it = TargetStudyInterest("InformationTechnology", "it", "17A2B8")
        val eng = TargetStudyInterest("Engineering", "eng", "2F6FD1")
        val design = TargetStudyInterest("Design", "des", "8E5BD6")
        fun bar(selected: List<String>) = rowOf(note("a", false, listOf(it, eng, design)), selected).findViewById<View>(R.id.colorView)
        // Of it and eng, eng is the lower value, so Engineering's colour fills the bar as an
        // opaque ColorDrawable.
        assertEquals(0xFF2F6FD1.toInt(), (bar(listOf("it", "eng")).background as ColorDrawable).color)
        assertEquals(0xFF17A2B8.toInt(), (bar(listOf("it")).background as ColorDrawable).color)
        // A selection matching no target hides the bar with GONE.
        assertEquals(View.GONE, bar(listOf("other")).visibility)
    }
}
