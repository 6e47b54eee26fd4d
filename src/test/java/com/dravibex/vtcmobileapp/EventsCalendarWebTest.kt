/*
 * Robolectric tests for the screens opened from the tag menu: events with their detail, map and
 * Facebook share, admission steps, leaflets, web pages with history buttons, and the key-date
 * calendar. Content comes from the server's legacy tables, which the calendar tests rewrite
 * through keydates before opening the screen. The calendar draws its month on a separate thread
 * and flags that work with isHalt, so every calendar step is followed by drawn. Expected texts and
 * links are built from the server's origin.
 */
package com.dravibex.vtcmobileapp

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.CalendarContract
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableRow
import android.widget.TextView
import com.facebook.android.Facebook
import com.google.android.maps.MapView
import com.google.gson.JsonObject
import org.json.JSONArray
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.YearMonth
import java.time.ZoneOffset
import java.util.TimeZone

/** Events, key-date calendar, admission, web pages, leaflets; the calendar's month grid. */
@RunWith(RobolectricTestRunner::class)
class EventsCalendarWebTest {
    private val server = TestServer.server
    private val ws get() = server.legacy()
    private val app get() = RuntimeEnvironment.getApplication()
    private val origin get() = server.origin()

    @Before fun setUp() {
        server.reset()
    }
    @After fun tearDown() { stopKoin() }


    /** Taps the menu button of Menu._id id and gives the intent it starts. */
    private fun tap(menu: Activity, id: Int): Intent {
        // Tags are compared as strings, so id 2 matches the first Button tagged "2" anywhere under
        // the decor view.
        all(menu.window.decorView).first { it is Button && it.tag == "$id" }.performClick()
        return nextStarted()!!
    }


    /**
     * Returns the visible texts of theTableView in layout order, which the list assertions compare
     * whole.
     */
    private fun rowsText(a: Activity) = visibleText(a.findViewById<View>(R.id.theTableView))

    @Test fun eventsListDetailLinkMapAndShare() {
        // Menu button 2 of tag 4 opens the event list, where each event shows its title, date and
        // time range.
        val events = open<EventActivity>(tap(legacyMenu(4).get(), 2))
        val list = rowsText(events)
        assertEquals(listOf("升學講座", "2027-01-16", "14:30-16:00", "家長分享會", "2027-02-06", "10:00-12:00"), list)
        all(events.findViewById(R.id.theTableView)).first { it is TableRow }.performClick()
        val detail = open<EventDetailActivity>(nextStarted()!!)
        assertEquals(listOf("活動預告", "升學講座", "2027-01-16", "14:30-16:00"), visibleText(detail).take(4))
        detail.findViewById<View>(R.id.detailButton).performClick()
        val web = nextStarted()!!
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("$origin/pages/event/1.html", web.getStringExtra("theUrl"))
        val map = detail.findViewById<MapView>(R.id.mapview)
        // The map stores microdegrees, so dividing by 1E6 gives degrees, checked to within 1E-5.
        assertEquals(22.312, map.mapCenter.latitudeE6 / 1E6, 1E-5)
        assertEquals(114.225, map.mapCenter.longitudeE6 / 1E6, 1E-5)
        // A down and an up at one point count as a tap on the map and start MapViewActivity with
        // the place.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, 5f, 0))
        val toMap = nextStarted()!!
        assertEquals(MapViewActivity::class.java.name, toMap.component!!.className)
        assertEquals(22.312f, toMap.getFloatExtra("lat", 0f))
        assertEquals("九龍觀塘道 1 號", toMap.getStringExtra("address"))
        open<MapViewActivity>(toMap)
        detail.findViewById<View>(R.id.legacyEventShare).performClick()
        // Sharing completes asynchronously; both the toast and the last recorded Facebook post
        // carry the event title and its page link.
        waitUntil { ShadowToast.getTextOfLatestToast() == "你已成功在動態時報上分享了這個活動" }
        val post = Facebook.getPosts().last()
        assertEquals("升學講座", post.getString("message"))
        assertEquals("$origin/pages/event/1.html", post.getString("link"))
    }

    @Test fun admissionProceduresForTheTag() {
        // Button 4 opens the admission steps for the tag, laid out as a banner title and
        // name-period rows.
        val adm = open<AdmissionActivity>(tap(legacyMenu(4).get(), 4))
        assertEquals("收生程序", adm.findViewById<TextView>(R.id.bannertitle).text.toString())
        assertEquals(listOf("網上報名", "2027年1月4日至2月28日", "面試", "2027年3月至4月", "家長簡介會", "2027年5月8日"), rowsText(adm))
    }

    @Test fun leafletsForTheTagOpenInTheDocumentViewer() {
        val leaflets = open<LeafletActivity>(tap(legacyMenu(4).get(), 6))
        assertEquals(listOf("工程課程小冊子", "家長指南"), rowsText(leaflets))
        all(leaflets.findViewById(R.id.theTableView)).first { it is TableRow }.performClick()
        val web = nextStarted()!!
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // Leaflet links open through the Google Docs viewer with the page URL appended unencoded,
        // and with flag set to 1.
        assertEquals("http://docs.google.com/gview?embedded=true&url=$origin/pages/leaflet/engineering.html", web.getStringExtra("theUrl"))
        assertEquals(1, web.getIntExtra("flag", 0))
    }

    @Test fun webPagesFromMenuAndBannerWithHistoryButtons() {
        val menuCtl = legacyMenu(4)
        // Buttons 5, 9 and 13 each start WebViewActivity, and 9 carries an outside URL; the menu
        // is paused and resumed after each, as it would be when the page returns.
        val links = listOf(5, 9, 13).map { id -> tap(menuCtl.get(), id).getStringExtra("theUrl").also { menuCtl.pause().resume() } }
        assertEquals(listOf("$origin/pages/course/index.html", "http://fanpage.example/page", "$origin/pages/interview/tips.html"), links)
        // The banner rotates in after 5 s; a tap on its link opens the page.
        val banner = menuCtl.get().banner
        // Waits with a longer limit for the banner's HTML, since the banner only loads after a
        // delay, then takes its first href.
        waitUntil(15_000) { shadowOf(banner).lastLoadDataWithBaseURL != null }
        val href = Regex("href=\"([^\"]+)\"").find(shadowOf(banner).lastLoadDataWithBaseURL.data)!!.groupValues[1]
        // The client must claim the link by returning true and open it in WebViewActivity itself.
        assertTrue(shadowOf(banner).webViewClient.shouldOverrideUrlLoading(banner, href))
        val fromBanner = nextStarted()!!
        assertEquals("$origin/pages/banner/openday.html", fromBanner.getStringExtra("theUrl"))

        val page = open<WebViewActivity>(Intent(app, WebViewActivity::class.java).putExtra("theUrl", links[0]))
        val wv = page.findViewById<WebView>(R.id.webView)
        val sw = shadowOf(wv)
        assertEquals(links[0], sw.lastLoadedUrl)
        // The host's engine: the page loads, then a link in it is followed.
        sw.pushEntryToHistory(links[0])
        sw.performSuccessfulPageLoadClientCallbacks()
        sw.webViewClient.shouldOverrideUrlLoading(wv, links[2])
        sw.pushEntryToHistory(links[2])
        val (prev, next, refresh) = listOf(R.id.prevButton, R.id.nextButton, R.id.refreshButton).map { page.findViewById<View>(it) }
        // With two history entries and the cursor on the last, back and refresh are enabled and
        // forward is not.
        waitUntil { prev.isEnabled }
        assertTrue(refresh.isEnabled); assertFalse(next.isEnabled)
        prev.performClick()
        assertEquals(links[0], wv.url)
        // The buttons update in onPageFinished, so that callback is driven after going back and
        // before forward is checked.
        sw.webViewClient.onPageFinished(wv, links[0])
        assertTrue(next.isEnabled)
        next.performClick()
        assertEquals(links[2], wv.url)
        refresh.performClick()
        // Refresh reloads the current page exactly once.
        assertEquals(1, sw.reloadInvocations)
        page.findViewById<View>(R.id.homeButton).performClick()
        assertTrue(page.isFinishing)
    }

    // ---- key-date calendar ----

    private val thisMonth get() = YearMonth.now(ZoneOffset.ofHours(8))

    /** Replaces the server's key dates with these rows (day of month in month). */
    private fun keydates(vararg rows: Triple<Int, String, Int>, month: (Int) -> YearMonth = { thisMonth }, exam: Set<Int> = emptySet(), link: Map<Int, String> = emptyMap()) {
        // Every existing Keydate row is deleted first, so only these rows exist.
        ws.rows("Keydate").forEach { ws.deleteRow("Keydate", it.asJsonObject["_id"].asInt) }
        for ((id, name, day) in rows) ws.putRow("Keydate", JsonObject().apply {
            // Each Triple holds an id, a name and a day; the id also picks the month and the
            // Ordering and decides exam (IsKeydate 0) versus key date (1). Day 3 gives
            // "<year>-<month>-03 12:00:00".
            addProperty("_id", id); addProperty("Name", name); addProperty("Date", "${month(id).atDay(day)} 12:00:00")
            addProperty("Link", link[id] ?: ""); addProperty("Ordering", id); addProperty("Tag", 63); addProperty("IsKeydate", if (id in exam) 0 else 1)
        })
    }

    /** Waits for the calendar's drawing thread to finish and its posted view changes to run. */
    private fun drawn(cal: CalViewActivity): CalViewActivity {
        waitUntil { !cal.isHalt }
        shadowOf(Looper.getMainLooper()).idle()
        return cal
    }

    private fun openCal(tag: Int = 2): ActivityController<CalViewActivity> {
        val i = tap(legacyMenu(tag).get(), 3)
        assertEquals(CalViewActivity::class.java.name, i.component!!.className)
        // Window focus is given after setup, since the calendar's drawing follows focus, and the
        // first month is drawn before the controller is returned.
        return Robolectric.buildActivity(CalViewActivity::class.java, i).setup().windowFocusChanged(true).also { drawn(it.get()) }
    }

    /**
     * Flattens the grid row by row, so cell i sits in week i / 7 and column i % 7, with Sunday in
     * column 0.
     */
    private fun cells(cal: Activity) = (cal.findViewById<LinearLayout>(R.id.calView)).let { g -> (0 until g.childCount).flatMap { r -> (g.getChildAt(r) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) as ViewGroup } } } }
    private fun dayText(cell: ViewGroup) = all(cell).filterIsInstance<TextView>().first().text.toString()
    private fun cell(cal: Activity, day: Int) = cells(cal).first { dayText(it) == "$day" }
    /**
     * Returns the resource id of the first ImageView's drawable, or 0 when the cell has no
     * drawable.
     */
    private fun marker(cell: ViewGroup) = all(cell).filterIsInstance<ImageView>().first().drawable?.let { shadowOf(it).createdFromResId } ?: 0
    private fun label(cal: Activity) = cal.findViewById<TextView>(R.id.mthLabel).text.toString()
    /**
     * Day 15 at midnight in GMT+8, formatted in the same zone and upper-cased, gives the label the
     * screen must show for that month.
     */
    private fun monthLabel(m: YearMonth) = SimpleDateFormat("MMM yyyy").apply { timeZone = TimeZone.getTimeZone("GMT+8") }
        .format(java.util.Date.from(m.atDay(15).atStartOfDay().toInstant(ZoneOffset.ofHours(8)))).uppercase()

    @Test fun keyDateCalendarWithExamsDetailLinkAndExport() {
        val link = "$origin/pages/keydate/apply.html"
        // Three rows are set up: a key date with a link on day 3, an exam on day 20, and a key
        // date on day 1 of next month.
        keydates(Triple(7, "本月重要日期", 3), Triple(9, "本月考試", 20), Triple(10, "下月重要日期", 1),
            month = { if (it == 10) thisMonth.plusMonths(1) else thisMonth }, exam = setOf(9), link = mapOf(7 to link))
        val ctl = openCal()
        val cal = ctl.get()
        assertEquals(monthLabel(thisMonth), label(cal))
        assertEquals(R.drawable.calendar_red_point, marker(cell(cal, 3)))
        // An exam that has not been chosen gets no marker and no table row.
        assertEquals(0, marker(cell(cal, 20)))
        assertEquals(listOf("3日", "本月重要日期"), rowsText(cal))

        // Pick the exam and keep the choice.
        cal.findViewById<View>(R.id.examButton).performClick()
        val exams = open<ExamSelectionActivity>(nextStarted()!!)
        assertEquals(listOf("設定考試日期", "本月考試"), visibleText(exams).take(2))
        all(exams.findViewById(R.id.theTableView)).first { it is TableRow }.performClick()
        exams.findViewById<View>(R.id.homeButton).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { exams.isFinishing }
        // The chosen exam is stored as a JSON array of objects, with _id held as a string.
        assertEquals("""[{"_id":"9"}]""", JSONSharedPreferences.loadJSONArray(app, "vtcMobileApp", "Exam").toString())
        // Pausing and resuming redraws with the stored choice, so day 20 now shows the exam marker
        // and its row.
        ctl.pause().resume(); drawn(cal)
        assertEquals(R.drawable.calendar_yellow_point, marker(cell(cal, 20)))
        assertEquals(listOf("3日", "本月重要日期", "20日", "本月考試"), rowsText(cal))

        // Tap a marked day: its row is highlighted and the table slides in; a row with a link opens it.
        cell(cal, 20).performClick()
        val rows = all(cal.findViewById(R.id.theTableView)).filterIsInstance<TableRow>()
        // Only the tapped day's row takes the grey background; the other rows stay transparent.
        assertEquals(listOf(0x00000000, 0xff6f6f6f.toInt()), rows.map { (it.background as android.graphics.drawable.ColorDrawable).color })
        val slide = cal.findViewById<View>(R.id.rlCalView).layoutParams as RelativeLayout.LayoutParams
        // The table slides in by 237 dp, e.g. -237 px at density 1 or -474 px at density 2; the
        // looper is stepped in 20 ms slices until the margin reaches that value.
        val width = (237 * cal.resources.displayMetrics.density).toInt()
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); slide.leftMargin == -width }
        rows[0].performClick()
        val page = nextStarted()!!
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals(link, page.getStringExtra("theUrl"))

        // Next and previous month.
        cal.findViewById<View>(R.id.legacyCalNext).performClick(); drawn(cal)
        assertEquals(monthLabel(thisMonth.plusMonths(1)), label(cal))
        // Next month lists only its own row.
        assertEquals(listOf("1日", "下月重要日期"), rowsText(cal))
        cal.findViewById<View>(R.id.legacyCalPrev).performClick(); drawn(cal)
        assertEquals(monthLabel(thisMonth), label(cal))

        // Export: one calendar insert screen per key date and chosen exam, of all months, whole day in GMT+8.
        cal.findViewById<View>(R.id.legacyCalSave).performClick()
        val started = mutableListOf<Intent>()
        // Inserts start one by one, so started intents are drained until three have arrived.
        waitUntil { generateSequence { shadowOf(app).nextStartedActivity }.toCollection(started).size >= 3 }
        val inserts = started.associateBy { it.getStringExtra(CalendarContract.Events.TITLE) }
        assertEquals(setOf("本月重要日期", "本月考試", "下月重要日期"), inserts.keys)
        assertTrue(started.all { it.action == Intent.ACTION_INSERT && it.data == CalendarContract.Events.CONTENT_URI })
        val start = thisMonth.atDay(3).atStartOfDay().toInstant(ZoneOffset.ofHours(8)).toEpochMilli()
        assertEquals(start, inserts["本月重要日期"]!!.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        // Each insert covers the whole day: begin is midnight GMT+8 of day 3, and end is
        // 86,399,000 ms later, at 23:59:59 that day.
        assertEquals(start + 86_399_000, inserts["本月重要日期"]!!.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
    }

    @Test fun markerKindsAndTappableDays() {
        // Day 5 holds a key date and an exam, days 12 and 19 hold one exam each, and day 26 holds
        // a key date; exams 2 and 3 are chosen.
        keydates(Triple(1, "重要", 5), Triple(2, "考試甲", 5), Triple(3, "考試乙", 12), Triple(4, "考試丙", 19), Triple(5, "重要二", 26),
            exam = setOf(2, 3, 4))
        JSONSharedPreferences.saveJSONArray(app, "vtcMobileApp", "Exam", JSONArray("""[{"_id":"2"},{"_id":"3"}]"""))
        val cal = openCal().get()
        // Day 5 gets the both-kinds marker, 12 yellow, 19 none because exam 4 is unchosen, and 26
        // red.
        val kinds = mapOf(5 to R.drawable.calendar_both_point, 12 to R.drawable.calendar_yellow_point, 19 to 0, 26 to R.drawable.calendar_red_point)
        assertEquals(kinds, kinds.keys.associateWith { marker(cell(cal, it)) })
        // Only days with something shown carry a tag, which is the day number, and these are the
        // tappable days.
        assertEquals(listOf(5, 12, 26), cells(cal).filter { it.tag != null }.map { it.tag })
        // Each entry gets its own row with its day, so day 5 appears twice, key date before exam.
        assertEquals(listOf("5日", "重要", "5日", "考試甲", "12日", "考試乙", "26日", "重要二"), rowsText(cal))
        val dots = all(cal.findViewById(R.id.theTableView)).filterIsInstance<ImageView>().filter { it.tag == "image" }
        // The row dots, tagged "image", give each row's kind.
        assertEquals(listOf(R.drawable.calendar_red_point, R.drawable.calendar_yellow_point, R.drawable.calendar_yellow_point, R.drawable.calendar_red_point),
            dots.map { shadowOf(it.drawable).createdFromResId })
    }

    @Test fun monthGridStartsOnTheFirstWeekdayAndHoldsTheMonthsDays() {
        // There are no key dates, so only the grid is checked.
        keydates()
        val cal = openCal()
        // Focus lost and regained while its redraw runs draws the grid once (isHalt set, as prev does, so drawn() waits).
        cal.get().isHalt = true
        // The sleep gives a second redraw time to start, and the second drawn waits for it.
        cal.windowFocusChanged(false).windowFocusChanged(true); drawn(cal.get()); Thread.sleep(300); drawn(cal.get())
        var month = thisMonth
        var sawLeapFebruary = false
        // Walks forward month by month until a leap-year February has been checked, so the leap
        // length is covered along with many months of different start days.
        while (!sawLeapFebruary) {
            val c = cells(cal.get())
            // Monday is 1 and Sunday 7, so % 7 counts the blanks before day 1 with Sunday first: a
            // month starting on Wednesday has 3 blanks, and 31 days then fill 34 cells.
            val offset = month.atDay(1).dayOfWeek.value % 7 // Sunday first
            assertEquals(monthLabel(month), label(cal.get()))
            assertEquals(offset + month.lengthOfMonth(), c.size)
            assertTrue(c.take(offset).all { dayText(it) == "" })
            assertEquals((1..month.lengthOfMonth()).map { "$it" }, c.drop(offset).map { dayText(it) })
            val sundays = c.indices.filter { it % 7 == 0 && it >= offset }
            // Sunday cells, which sit in column 0 from day 1 on, must carry the colour 0xffed1c24.
            assertTrue(sundays.all { (all(c[it]).filterIsInstance<TextView>().first().currentTextColor) == 0xffed1c24.toInt() })
            sawLeapFebruary = month.monthValue == 2 && month.isLeapYear
            cal.get().findViewById<View>(R.id.legacyCalNext).performClick(); drawn(cal.get())
            month = month.plusMonths(1)
        }
    }
}
