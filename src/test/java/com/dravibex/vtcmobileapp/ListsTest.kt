/*
 * Exercises the newer Kotlin screens in ui.MainActivity: the event, media, video and
 * student-sharing lists opened from the drawer, their swipe buttons, their detail fragments and
 * the intents they start. The ListScreens helpers turn taps and swipes into real view and touch
 * calls. Each helper clears earlier started activities, then reports the intent its own action
 * started, or null. shown and openList wait for fragments and lists to settle, because the data
 * arrives asynchronously from TestServer. Favourites are checked in the app's string-set
 * preferences. Each test resets the server with force update off, then stops Koin and resets
 * RxJavaPlugins.
 */
package com.dravibex.vtcmobileapp

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.ListScreens.click
import com.dravibex.vtcmobileapp.ListScreens.openList
import com.dravibex.vtcmobileapp.ListScreens.rowText
import com.dravibex.vtcmobileapp.ListScreens.shown
import com.dravibex.vtcmobileapp.ListScreens.storedIds
import com.dravibex.vtcmobileapp.ListScreens.tapSwipe
import com.dravibex.vtcmobileapp.ui.dialog.FavoriteNoticeDialog
import com.dravibex.vtcmobileapp.ui.event.EventDetailFragment
import com.dravibex.vtcmobileapp.ui.media.MediaDetailFragment
import com.dravibex.vtcmobileapp.ui.studentSharing.StudentSharingDetailFragment
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import java.time.Duration

/** Screen helpers shared by ListsTest and CollectionSettingsPushTest. */
object ListScreens {
    /** Fragments of every manager under fm, nested ones too. */
    fun allFragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager) }

    /**
     * Waits until some fragment of type T, at any nesting depth, has a view that is shown.
     * allFragments lists each parent before its children, and lastOrNull takes the last shown
     * match in that order.
     */
    inline fun <reified T : Fragment> MainActivity.shown(): T {
        var f: T? = null
        waitUntil { f = allFragments(supportFragmentManager).filterIsInstance<T>().lastOrNull { it.view?.isShown == true }; f != null }
        return f!!
    }

    /** Opens a drawer entry as a tap does and returns the list it shows, once it holds n rows. */
    fun MainActivity.openList(entry: Int, list: Int, n: Int): RecyclerView {
        // performClick fires the radio button's listeners as a tap would.
        findViewById<RadioButton>(entry).performClick()
        var rv: RecyclerView? = null
        // Waits until the adapter holds n items and n child views exist, so every row is laid out
        // and findViewHolderForAdapterPosition can find it.
        waitUntil { rv = findViewById(list); rv?.isShown == true && rv!!.adapter!!.itemCount == n && rv!!.childCount == n }
        return rv!!
    }

    /**
     * Gives the visible texts of one row. The row must be laid out, or the !! fails.
     */
    fun rowText(rv: RecyclerView, pos: Int) = visibleText(rv.findViewHolderForAdapterPosition(pos)!!.itemView)

    /**
     * Favourites are stored as a string set under keys such as collection_event; a missing key
     * reads as an empty set.
     */
    fun storedIds(key: String): Set<String> =
        RuntimeEnvironment.getApplication().preferences { getStringSet(key, emptySet())!!.toSet() }

    /**
     * Swipes row pos left with touch events, then taps the revealed button number button (0 the
     * leftmost) of the row's count buttons, each width px wide; returns the activity it started, if any.
     */
    fun tapSwipe(rv: RecyclerView, pos: Int, button: Int, count: Int, width: Float): Intent? {
        // Clearing first means the result is only what this swipe started, or null.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        val row = rv.findViewHolderForAdapterPosition(pos)!!.itemView
        // All events are sent at the row's vertical centre.
        val y = (row.top + row.bottom) / 2f
        var down = 0L
        // The host draws a frame every 20 ms (Robolectric draws none): the swipe's offset and the
        // buttons are applied while the list draws.
        fun frames(ms: Long) = repeat((ms / 20).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            rv.draw(Canvas(Bitmap.createBitmap(rv.width, rv.height, Bitmap.Config.ARGB_8888)))
        }
        fun touch(action: Int, x: Float) {
            val t = SystemClock.uptimeMillis()
            // Every event in one gesture carries the time of its ACTION_DOWN, so the moves and the
            // up belong to that gesture.
            if (action == MotionEvent.ACTION_DOWN) down = t
            rv.dispatchTouchEvent(MotionEvent.obtain(down, t, action, x, y, 0))
            frames(20)
        }
        // The drag runs from 2 px inside the right edge to 2 px inside the left, in ten even
        // steps. For a 1000 px row spanning 0 to 1000, the moves land at 898.4, 798.8 and so on,
        // down to 2.
        touch(MotionEvent.ACTION_DOWN, row.right - 2f)
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, row.right - 2f - i * (row.width - 4f) / 10)
        touch(MotionEvent.ACTION_UP, row.left + 2f)
        frames(1000) // the row slides aside
        // Buttons sit flush against the row's right end, with button 0 leftmost, and x is the
        // centre of the chosen one. With count 3, button 1 and width 120, the buttons span
        // right-360 to right, so x = right - 1.5 * 120 = right - 180, the middle button's centre.
        val x = row.right - (count - button - 0.5f) * width
        touch(MotionEvent.ACTION_DOWN, x)
        touch(MotionEvent.ACTION_UP, x)
        frames(1000) // and back
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    fun click(v: View): Intent? {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        // performClick returns false when the view has no click listener, so such a view fails
        // here.
        assertTrue(v.performClick())
        waitUntil { true }
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }
}

/** Events, media, videos, student sharing, from SplashActivity. */
@RunWith(RobolectricTestRunner::class)
class ListsTest {
    private val server = TestServer.server

    @Before fun setUp() { server.reset(); server.setForceUpdate(false, null) }
    /**
     * Resetting RxJavaPlugins removes any scheduler hook left by holdIo, even when a test fails
     * before its own reset.
     */
    @After fun tearDown() { stopKoin(); RxJavaPlugins.reset() }

    @Test fun eventsFavouriteShareCalendarDetailAndNoticeOnce() {
        val main = launchMain("dev-ev")
        var rv = main.openList(R.id.rbEvent, R.id.rv_events, 3)
        assertTrue(rowText(rv, 0).contains("資訊日 Info Day 2026"))
        val notices = { ShadowDialog.getShownDialogs().filterIsInstance<FavoriteNoticeDialog>() }
        // The favourite notice shows once, when the list first appears.
        assertEquals(1, notices().size)
        notices()[0].binding.tvGotItBtn.performClick()
        assertFalse(notices()[0].isShowing)

        // This is row 0's event id, used both in favourites and in the share link.
        val id = "64a1f0c2e4b0a1b2c3d4e501"
        // Button 1 of 3 toggles the favourite: one tap adds the id, and a second tap removes it.
        tapSwipe(rv, 0, 1, 3, 120f)
        assertEquals(setOf(id), storedIds("collection_event"))
        tapSwipe(rv, 0, 1, 3, 120f)
        assertEquals(emptySet<String>(), storedIds("collection_event"))

        // Button 2 shares through a chooser that wraps an ACTION_SEND whose text holds the event's
        // vtc-ero link.
        val share = tapSwipe(rv, 0, 2, 3, 120f)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val send = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("vtc-ero://events?id=$id"))

        // Button 0 on row 1 opens a calendar insert for that event. The allDay default of true
        // makes a missing extra fail the check.
        val cal = tapSwipe(rv, 1, 0, 3, 120f)!!
        assertEquals(Intent.ACTION_EDIT, cal.action)
        assertEquals("vnd.android.cursor.item/event", cal.type)
        assertEquals("設計工作坊 Design Workshop", cal.getStringExtra("title"))
        assertFalse(cal.getBooleanExtra("allDay", true))

        // Work scheduled on IO is held until triggerActions, so the detail can be checked before
        // its event has loaded.
        val io = holdIo()
        click(rv.findViewHolderForAdapterPosition(1)!!.itemView)
        val detail = main.shown<EventDetailFragment>()
        assertNull(click(detail.requireView().findViewById(R.id.iv_next))) // before the event has loaded
        io.triggerActions(); RxJavaPlugins.reset()
        waitUntil { detail.requireView().findViewById<TextView>(R.id.noti_title).text == "設計工作坊 Design Workshop" }
        assertEquals("2026.06.06", detail.requireView().findViewById<TextView>(R.id.noti_time).text.toString())
        val fromDetail = click(detail.requireView().findViewById(R.id.iv_next))!!
        assertEquals("vnd.android.cursor.item/event", fromDetail.type)
        // The defaults 0 and 1 differ, so a missing beginTime on either side fails. The detail and
        // the list must give the same start time.
        assertEquals(cal.getLongExtra("beginTime", 0), fromDetail.getLongExtra("beginTime", 1))

        // Going back rebuilds the list, yet the notice count stays 1, so the notice is not shown
        // again.
        main.onBackPressed()
        rv = main.shown<com.dravibex.vtcmobileapp.ui.event.EventFragment>().requireView().findViewById(R.id.rv_events)
        waitUntil { rv.childCount == 3 }
        assertEquals(1, notices().size)
    }

    @Test fun mediaOrderedByInterestDetailPagesAndOpensOutside() {
        val business = "609ba4f09efb0e47068aff32"
        // launchMain gets an interest list holding one id, and the media tied to it are expected
        // at the top.
        val main = launchMain("dev-media", listOf(business))
        val rv = main.openList(R.id.rbMedia, R.id.rv_news, 3)
        assertTrue(rowText(rv, 0)[0].startsWith("與本地企業合作推出實習計劃"))
        assertTrue(rowText(rv, 1)[0].startsWith("學生作品於國際設計比賽獲獎"))

        click(rv.findViewHolderForAdapterPosition(0)!!.itemView)
        val detail = main.shown<MediaDetailFragment>()
        val v = detail.requireView()
        val web = shadowOf(v.findViewById<WebView>(R.id.webview))
        // The detail for row 0 loads that item's URL into its WebView.
        waitUntil { web.lastLoadedUrl == "https://news.example.org/2026/02/internships" }
        // iv_next is hidden on this item and becomes visible after moving back with iv_previous.
        assertEquals(View.GONE, v.findViewById<View>(R.id.iv_next).visibility)
        click(v.findViewById(R.id.iv_previous))
        assertEquals("https://news.example.org/2026/03/childcare-diploma", web.lastLoadedUrl)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.iv_next).visibility)
        // open_link views the URL the WebView shows now, outside the app.
        val out = click(v.findViewById(R.id.open_link))!!
        assertEquals(Intent.ACTION_VIEW, out.action)
        assertEquals("https://news.example.org/2026/03/childcare-diploma", out.dataString)
        // Before its list has loaded, the open-link button does nothing.
        val early = MediaDetailFragment()
        // A fresh detail with no arguments is shown directly; executePendingTransactions makes its
        // view exist before the click.
        main.replaceFragment(early); main.supportFragmentManager.executePendingTransactions()
        assertEquals(null, click(early.requireView().findViewById(R.id.open_link)))
    }

    @Test fun videosFavouriteAndPlay() {
        val main = launchMain("dev-video")
        val rv = main.openList(R.id.rbVideo, R.id.rv_video, 3)
        assertTrue(rowText(rv, 0).contains("走進工程實驗室 Inside the Engineering Lab"))
        // With two 180 px buttons, button 1 is the rightmost and is tapped at right - 0.5 * 180 =
        // right - 90. It stores row 2's id as a favourite.
        tapSwipe(rv, 2, 1, 2, 180f)
        assertEquals(setOf("64a1f0c2e4b0a1b2c3d4e603"), storedIds("collection_video"))
        // Tapping a row plays the video by viewing its YouTube watch URL.
        val play = click(rv.findViewHolderForAdapterPosition(1)!!.itemView)!!
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertEquals("https://www.youtube.com/watch?v=aBcDeFgHi02", play.dataString)
    }

    @Test fun studentSharingFavouriteAndDetail() {
        val main = launchMain("dev-share")
        val rv = main.openList(R.id.rbStudentSharing, R.id.rv_student_share, 2)
        assertTrue(rowText(rv, 1).contains("以設計說故事 Telling stories through design"))
        // With a single 150 px button, the tap lands at x = right - 75, which favourites row 1.
        tapSwipe(rv, 1, 0, 1, 150f)
        assertEquals(setOf("64a1f0c2e4b0a1b2c3d4e802"), storedIds("collection_student_share"))
        click(rv.findViewHolderForAdapterPosition(1)!!.itemView)
        val v = main.shown<StudentSharingDetailFragment>().requireView()
        waitUntil { v.findViewById<TextView>(R.id.sharing_title).text == "以設計說故事 Telling stories through design" }
        assertEquals("李嘉欣 Lee Ka Yan", v.findViewById<TextView>(R.id.name).text.toString())
        // Left before its data arrives, a detail drops the response instead of filling views that are gone.
        val errors = ShadowLog.getLogsForTag("Error").size
        // The detail gets a real id so a request goes out, and it is popped before the reply can
        // arrive.
        main.replaceFragment(StudentSharingDetailFragment().apply { arguments = bundleOf(AppConstant.STUDENT_SHARING_ID to "64a1f0c2e4b0a1b2c3d4e801") })
        main.supportFragmentManager.executePendingTransactions()
        main.onBackPressed(); main.supportFragmentManager.executePendingTransactions()
        // Gives about half a second, in 10 ms steps with waitUntil between them, for the late
        // response to come back.
        repeat(50) { Thread.sleep(10); waitUntil { true } }
        // No new Error log means the late response was dropped.
        assertEquals(errors, ShadowLog.getLogsForTag("Error").size)
    }
}
