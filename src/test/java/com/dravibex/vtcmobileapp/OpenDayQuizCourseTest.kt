/*
 * Drives the open-day menu, its programme and contact lists, the map, the subject quiz and the
 * grade-based course search through their real activities under Robolectric, checking what each
 * screen shows and which intent it starts. Most steps tap visible text, and start() then builds
 * the next activity from the intent that tap produced, after asserting that the intent names the
 * expected class. The shared TestServer is reset before every test and Koin is stopped after it,
 * so no reply state or dependency graph carries over. Some steps point the Java screens at another
 * server root through a system property, and withServerRoot always puts it back.
 */
package com.dravibex.vtcmobileapp

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import com.google.android.maps.MapView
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

/** Open day, map, subject quiz, course search: from their screens against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class OpenDayQuizCourseTest {
    /**
     * One server shared by every test; setUp resets it, so each test starts from the same replies.
     */
    private val server = TestServer.server
    /**
     * A getter rather than a stored value, so each use reads the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        server.reset()
    }
    /**
     * Koin's global context would otherwise still be started when the next test's application
     * starts it again.
     */
    @After fun tearDown() { stopKoin() }

    /**
     * Reads the quiz progress saved as the int "QueIndex" inside the JSON object stored under
     * "QueIndex" in "vtcMobileApp"; the quiz test expects 1 after saving at the second question
     * and -1 after clearing.
     */
    private fun queIndex() = JSONSharedPreferences.loadJSONObject(app, "vtcMobileApp", "QueIndex").getInt("QueIndex")

    /** A device with a tag, started at the Java MainActivity (content sync) and settled on the menu. */
    private fun menu(): MenuActivity = legacyMenu(2).get()

    /**
     * By default it takes the intent the previous tap started, and the class check fails fast if
     * the tap opened another screen; setup() then drives the activity through create, start and
     * resume.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent = nextStarted()!!): T {
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Taps the clickable view that shows text (or holds the view showing it). */
    private fun tap(a: Activity, text: String) {
        // Depth-first search over the view tree, matching the whole text exactly; the first match
        // in child order wins.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // The failure message lists the screen's visible text, so a missing label shows what was
        // there instead.
        var v = checkNotNull(find(a.window.decorView)) { "no $text in ${visibleText(a)}" }
        // Labels often sit inside a row whose container holds the click listener, so the tap
        // climbs to the nearest clickable ancestor.
        while (!v.isClickable) v = v.parent as View
        v.performClick()
    }

    private fun openDay(): OpenDayMenuActivity {
        tap(menu(), "開放日")
        return start(OpenDayMenuActivity::class.java)
    }

    private fun Spinner.pick(text: String) {
        // first throws when no adapter item equals text, so a renamed option fails here; animate
        // is false.
        setSelection((0 until count).first { adapter.getItem(it) == text }, false)
        waitUntil { true }
    }

    /**
     * Treats the displayHUD overlay leaving VISIBLE (GONE or INVISIBLE) as the sign that loading
     * finished, and returns the same activity for chaining.
     */
    private fun <T : Activity> T.waitLoaded(): T = apply { waitUntil { findViewById<View>(R.id.displayHUD).visibility != View.VISIBLE } }

    /** Runs block with the Java screens' server at root, then back at the stand-in. */
    private fun <T> withServerRoot(root: String, block: () -> T): T {
        // The finally block restores server.origin() even when block throws, so later steps and
        // tests talk to the test server again.
        System.setProperty("vtc.serverRoot", root)
        try { return block() } finally { System.setProperty("vtc.serverRoot", server.origin()) }
    }

    @Test fun openDayShowsProgrammesTimetableContactsAndTalkSignUp() {
        val od = openDay()
        // Exact list, so the menu must show these five entries and nothing else, in this order.
        assertEquals(listOf("開放日", "開放日時間表及節目", "學科講座報名", "理想學科大測試", "開放日聯絡我們"), visibleText(od))

        tap(od, "開放日時間表及節目")
        val programmes = start(OpenDayDataMenuActivity::class.java)
        assertEquals(listOf("開放日時間表及節目", "2027年1月9日（星期六）", "觀塘分校", "沙田分校", "2027年1月10日（星期日）", "青衣分校"),
            visibleText(programmes))
        tap(programmes, "青衣分校")
        val timetable = visibleText(start(OpenDayTimetableActivity::class.java))
        // containsAll, so the order of the timetable's text and any extra lines do not matter.
        assertTrue(timetable.toString(), timetable.containsAll(listOf("青衣分校", "2027年1月10日（星期日）", "下午1時至下午6時",
            "資訊科技體驗", "2027-01-10", "13:30-14:30", "電腦室 2", "校園導賞")))

        tap(od, "開放日聯絡我們")
        val contacts = start(OpenDayDataMenuActivity::class.java)
        assertEquals(listOf("開放日聯絡我們", "觀塘分校", "沙田分校", "青衣分校"), visibleText(contacts))
        tap(contacts, "沙田分校")
        val contact = start(ContactViewActivity::class.java)
        assertTrue(visibleText(contact).contains("沙田分校"))
        // The contact page is HTML passed to loadDataWithBaseURL, read back from the WebView's
        // shadow.
        val html = shadowOf(contact.findViewById<WebView>(R.id.contactBase)).lastLoadDataWithBaseURL.data
        val host = server.origin().removePrefix("http://")
        for (part in listOf("新界沙田大學路 2 號", "2601 2345", "2601 2346", "st@college.example",
                "href=\"http://$host/pages/openday/shatin.html\"", "href=\"http://$host/pages/openday/shatin-route.html\""))
            assertTrue(part, html.contains(part))

        // od is still live, because starting the contact screen does not destroy the open-day menu
        // under Robolectric.
        tap(od, "學科講座報名")
        val talk = start(WebViewActivity::class.java)
        assertEquals("${server.origin()}/pages/openday/talk.html", shadowOf(talk.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test fun mapPinsTheAddressFromTimetableAndContact() {
        val od = openDay()
        tap(od, "開放日時間表及節目")
        tap(start(OpenDayDataMenuActivity::class.java), "觀塘分校")
        // The timetable's map button is one of two ways to reach the map; its intent is taken
        // before the second path starts another.
        start(OpenDayTimetableActivity::class.java).findViewById<View>(R.id.legacyMapButton).performClick()
        val fromTimetable = nextStarted()!!

        tap(od, "開放日聯絡我們")
        tap(start(OpenDayDataMenuActivity::class.java), "觀塘分校")
        val web = start(ContactViewActivity::class.java).findViewById<WebView>(R.id.contactBase)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "map://0")

        // Both the timetable intent and the contact intent must give the same centre and pin.
        for (intent in listOf(fromTimetable, nextStarted()!!)) {
            val map = start(MapViewActivity::class.java, intent).findViewById<MapView>(R.id.mapview)
            // Map coordinates are in microdegrees: a latitudeE6 of 22312000 divided by 1E6 gives
            // 22.312, checked within 1E-5.
            assertEquals(22.312, map.mapCenter.latitudeE6 / 1E6, 1E-5)
            assertEquals(114.225, map.mapCenter.longitudeE6 / 1E6, 1E-5)
            // The map draws onto a plain Canvas whose shadow records drawText calls; the first
            // recorded text is the address label.
            val canvas = Canvas()
            map.draw(canvas)
            val text = shadowOf(canvas).getDrawnTextEvent(0)
            assertEquals("九龍觀塘道 1 號", text.text)
            // The label must be centred on the map horizontally, within one pixel.
            assertEquals(map.width / 2f, text.x, 1f)
        }
    }

    @Test fun quizReachesAResultWithItsLinkAndBackSavesOrClearsProgress() {
        tap(openDay(), "理想學科大測試")
        // The quiz intent is kept so the screen can be rebuilt with it after each back press.
        val intent = nextStarted()!!
        var quiz = start(OpenDayTestActivity::class.java, intent)
        // Lambdas, not values, so they read views from whichever quiz instance is current after
        // quiz is reassigned.
        val yes = { quiz.findViewById<Button>(R.id.yesbtn) }
        val label = { quiz.findViewById<TextView>(R.id.quelabel).text.toString() }
        assertEquals("開始", yes().text)
        yes().performClick()
        assertEquals("1.", quiz.findViewById<TextView>(R.id.queno).text)
        // The first yes starts the quiz; six more answer every question with yes, giving the
        // all-yes result.
        repeat(6) { yes().performClick() }
        assertTrue(label(), label().startsWith("測試結果：兒童教育及社會服務"))
        // On the result screen the yes button opens the result's link in a WebViewActivity.
        yes().performClick()
        val link = nextStarted()!!
        assertEquals(WebViewActivity::class.java.name, link.component!!.className)
        assertEquals("https://www.college.example/programmes/childcare-social-services", link.getStringExtra("theUrl"))

        // No on the result screen restarts at question 1, and the yes after it answers that
        // question, so second holds question 2's text.
        quiz.findViewById<Button>(R.id.nobtn).performClick()
        yes().performClick()
        val second = label()
        // Each pair is the dialog button to press and the saved index it must leave: positive
        // keeps 1, negative clears to -1.
        for ((button, saved) in listOf(DialogInterface.BUTTON_POSITIVE to 1, DialogInterface.BUTTON_NEGATIVE to -1)) {
            // onKeyDown is called directly with a back key event, which shows the save prompt
            // instead of leaving at once.
            quiz.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("是否儲存進度?", shadowOf(dialog).message)
            dialog.getButton(button).performClick()
            // Either answer finishes the quiz, and the progress is checked only once it is
            // finishing.
            waitUntil { quiz.isFinishing }
            assertEquals(saved, queIndex())
            quiz = start(OpenDayTestActivity::class.java, intent)
            // A saved run reopens on the second question's text; a cleared run shows the start
            // button again.
            assertEquals(if (saved == 1) second else "開始", if (saved == 1) label() else yes().text)
        }
    }

    /** Every yes/no path through the tree asks six questions and ends on one of the eight results; 重新開始 goes to question 1. */
    @Test fun quizTreeEveryPathEndsOnAResultAfterSixAnswers() {
        // Saving index 0 first makes the quiz open directly on question 1, without the start
        // prompt.
        JSONSharedPreferences.saveJSONObject(app, "vtcMobileApp", "QueIndex", JSONObject().put("QueIndex", 0))
        val quiz = Robolectric.buildActivity(OpenDayTestActivity::class.java).setup().get()
        val no = quiz.findViewById<Button>(R.id.nobtn)
        val yes = quiz.findViewById<Button>(R.id.yesbtn)
        val queno = quiz.findViewById<TextView>(R.id.queno)
        val results = mutableSetOf<String>()
        // Six yes/no answers give 2^6 = 64 paths; bit step of path picks the answer, so path 5
        // (000101) answers yes, no, yes, no, no, no.
        for (path in 0 until 64) {
            assertEquals("1.", queno.text)
            for (step in 0 until 6) {
                assertEquals(View.VISIBLE, queno.visibility)
                (if (path shr step and 1 == 1) yes else no).performClick()
            }
            // The question number is hidden once a result shows, so exactly six answers must end
            // every path.
            assertEquals("path $path", View.INVISIBLE, queno.visibility)
            assertEquals("了解詳情", yes.text)
            results += quiz.findViewById<TextView>(R.id.quelabel).text.toString()
            // No on the result restarts the quiz, and the next round checks that it is back on
            // question 1.
            no.performClick()
        }
        // The 64 paths must fall on exactly eight distinct results.
        assertEquals(8, results.size)
        assertTrue(results.all { it.startsWith("測試結果：") })
    }

    @Test fun gradesScoresAndInterestsGiveTheCourseListAndNewSearchClosesTheChain() {
        menu()
        // menu() runs only for its side effects; the grades screen is built directly instead of
        // through a tap.
        val a = Robolectric.buildActivity(InterestChoiceAActivity::class.java).setup().get().waitLoaded()
        assertEquals("請選擇你的中文及英文科成績", a.findViewById<TextView>(R.id.Label0).text)
        a.findViewById<Spinner>(R.id.chiSpinner).pick("3級或以上")
        a.findViewById<Spinner>(R.id.engSpinner).pick("3級或以上")
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.advancedSearchButton).visibility)
        a.findViewById<View>(R.id.advancedSearchButton).performClick()
        val toB = nextStarted()!!
        val b = start(InterestChoiceBActivity::class.java, toB)
        assertEquals("最佳五科總分（由）", b.findViewById<TextView>(R.id.Label1).text)
        b.findViewById<Spinner>(R.id.fromSpinner).pick("7分")
        b.findViewById<Spinner>(R.id.toSpinner).pick("14分")
        b.findViewById<View>(R.id.advancedSearchButton).performClick()
        val toChoice = nextStarted()!!
        // getIntExtra defaults to 0, so a missing low or high extra fails the comparison.
        assertEquals(listOf(7, 14), listOf(toChoice.getIntExtra("low", 0), toChoice.getIntExtra("high", 0)))
        val choice = start(InterestChoiceActivity::class.java, toChoice).waitLoaded()
        // Every child of llcourse is cast to CheckBox, so any other view type there makes this
        // line throw.
        val boxes = choice.findViewById<ViewGroup>(R.id.llcourse).let { ll -> (0 until ll.childCount).map { ll.getChildAt(it) as CheckBox } }
        assertEquals(listOf("工程", "設計"), boxes.map { it.text.toString() })
        boxes[1].isChecked = true
        choice.findViewById<View>(R.id.resultbutton).performClick()
        val toCourses = nextStarted()!!
        val courses = start(InterestCourseActivity::class.java, toCourses).waitLoaded()
        // Only the first three lines are checked: the chosen interest, its course, then the next
        // heading.
        assertEquals(listOf("設計", "DE101 視覺傳意設計高級文憑", "其他課程"), visibleText(courses.findViewById(R.id.llcourse)).take(3))

        // The new-search button must finish the course list with RESULT_OK; Robolectric does not
        // pass results back by itself, so each receiveResult below feeds one screen's result to
        // the screen that started it.
        courses.findViewById<View>(R.id.searchButton).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(courses).resultCode)
        shadowOf(choice).receiveResult(toCourses, Activity.RESULT_OK, Intent())
        assertTrue(choice.isFinishing)
        shadowOf(b).receiveResult(toChoice, shadowOf(choice).resultCode, Intent())
        assertTrue(b.isFinishing)
        shadowOf(a).receiveResult(toB, shadowOf(b).resultCode, Intent())
        waitUntil { true }
        // The chain stops at the grades screen: it stays open and resets its first spinner to
        // position 0.
        assertFalse(a.isFinishing)
        assertEquals(0, a.findViewById<Spinner>(R.id.chiSpinner).selectedItemPosition)

        // No server: the grades screen still hides its loading overlay.
        withServerRoot("http://127.0.0.1:1") { Robolectric.buildActivity(InterestChoiceAActivity::class.java).setup().get().waitLoaded() }
        // A reply without the interest list (an error object) shows no boxes.
        val errors = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0)
        // Every path gets a 200 reply whose body is a JSON error object rather than the interest
        // list; port 0 lets the system pick a free port.
        errors.createContext("/") { ex -> val b = """{"error":"busy"}""".toByteArray(); ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) } }
        errors.start()
        // The interest screen is rebuilt from the same intent, now pointed at the error server.
        val empty = withServerRoot("http://127.0.0.1:${errors.address.port}") { start(InterestChoiceActivity::class.java, toChoice).waitLoaded() }
        errors.stop(0)
        assertEquals(0, empty.findViewById<ViewGroup>(R.id.llcourse).childCount)
    }

    @Test fun mockFormSearchesUpToTheLowestScore() {
        menu()
        val mock = Robolectric.buildActivity(MockChoiceActivity::class.java).setup().get().waitLoaded()
        assertEquals("面試攻略", mock.findViewById<TextView>(R.id.bannertitle).text)
        mock.findViewById<Spinner>(R.id.chiSpinner).pick("3級或以上")
        mock.findViewById<Spinner>(R.id.engSpinner).pick("2級")
        mock.findViewById<Spinner>(R.id.fromSpinner).pick("5分或以下")
        // Picking the lowest score band hides the upper-bound spinner, so the search runs with no
        // upper score.
        assertEquals(View.INVISIBLE, mock.findViewById<View>(R.id.toSpinner).visibility)
        mock.findViewById<View>(R.id.searchButton).performClick()
        // The course list is built from the intent the search button started.
        val courses = start(InterestCourseActivity::class.java).waitLoaded()
        assertEquals(listOf("酒店及旅遊", "HT110 酒店營運文憑"), visibleText(courses.findViewById(R.id.llcourse)).take(2))

        // No server: the form still hides its loading overlay.
        withServerRoot("http://127.0.0.1:1") { Robolectric.buildActivity(MockChoiceActivity::class.java).setup().get().waitLoaded() }
    }
}
