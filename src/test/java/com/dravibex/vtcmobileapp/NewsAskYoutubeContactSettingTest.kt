/*
 * Runs the older MenuActivity screens end to end against TestServer's legacy service: news, the
 * Ask V娃 chat with text and voice questions, YouTube playlists, contact us and settings. It also
 * covers the queue that keeps questions asked offline. fromMenu stores a tag and GUID, builds the
 * menu, taps the button tagged with a Menu _id and opens the activity that tap started; loaded
 * then waits for the loading view to go away. Screens read the server root from the vtc.serverRoot
 * system property, which is set to TestServer's origin before each test; the offline test points
 * it elsewhere for a while. Recording runs through the DeviceRecorder shadow, and playback runs
 * through ShadowMediaPlayer with every clip one second long.
 */
package com.dravibex.vtcmobileapp

import android.app.Activity
import android.content.Intent
import android.media.MediaRecorder
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.TableLayout
import android.widget.TextView
import android.widget.ToggleButton
import com.eightbitcloud.pagingscroller.Pager
import com.facebook.android.Facebook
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File

/** News, Ask V娃, YouTube, contact us, settings, from MenuActivity; and the offline question queue. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NewsAskYoutubeContactSettingTest.DeviceRecorder::class])
class NewsAskYoutubeContactSettingTest {
    /** The host's recorder: like a device's, it writes the output file once recording starts, and can't prepare while the microphone is busy. */
    @Implements(MediaRecorder::class)
    class DeviceRecorder : ShadowMediaRecorder() {
        /**
         * micBusy lives in the companion, so it is shared by all tests and setUp never resets it.
         * A test that sets it must clear it again.
         */
        companion object { var micBusy = false }
        /**
         * Throwing IOException from prepare is how a busy microphone reaches the screen under
         * test.
         */
        @Implementation override fun prepare() { if (micBusy) throw java.io.IOException("microphone busy"); super.prepare() }
        /**
         * Writing three bytes on start makes the output file exist, as it would on a device, so
         * tests can check that cancel deletes it.
         */
        @Implementation override fun start() { super.start(); File(outputPath).writeBytes(byteArrayOf(1, 2, 3)) }
    }

    private val server = TestServer.server
    private val ws get() = server.legacy()
    private val app get() = RuntimeEnvironment.getApplication()
    private val origin get() = server.origin()

    @Before fun setUp() {
        server.reset()
        // Set before any activity is built, since screens take their server root from this
        // property.
        System.setProperty("vtc.serverRoot", origin)
        // Every media source reports a 1000 ms duration and no preparation delay, so a clip
        // finishes after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }
    @After fun tearDown() { stopKoin() }

    private fun save(key: String, value: Any) = JSONSharedPreferences.saveJSONObject(app, "vtcMobileApp", key, JSONObject().put(key, value))
    private fun Activity.views() = all(window.decorView)

    /** The Java start (tag and GUID stored), then the menu button of Menu._id id; gives the screen it opens. */
    private inline fun <reified A : Activity> fromMenu(id: Int, guid: String = "dev-menu", tag: Int = 0, beforeTap: () -> Unit = {}): A {
        val menu = legacyMenu(tag, guid).get()
        // beforeTap runs after the menu is built but before the tap, so anything it changes
        // affects only the screen that opens.
        beforeTap()
        // Menu buttons carry their Menu _id as a string tag, which is how the button for id is
        // found.
        menu.views().first { it is Button && it.tag == "$id" }.performClick()
        // open builds the activity from the intent the tap started, typed as A.
        return open(nextStarted()!!)
    }


    /**
     * displayHUD is the loading view; the screen counts as loaded once that view is hidden or
     * gone.
     */
    private fun <A : Activity> A.loaded(): A = apply { waitUntil { findViewById<View>(R.id.displayHUD).visibility != View.VISIBLE } }
    /**
     * Each child of theTableView is one message row.
     */
    private fun rows(a: Activity) = a.findViewById<TableLayout>(R.id.theTableView).let { t -> (0 until t.childCount).map { t.getChildAt(it) as ViewGroup } }
    /**
     * A row's first TextView is its message bubble.
     */
    private fun bubble(row: ViewGroup) = all(row).filterIsInstance<TextView>().first()
    private fun url(i: Intent) = i.getStringExtra("theUrl")

    @Test fun newsShowsTheTagsMessagesWithLinksThatOpen() {
        // News is Menu _id 7, opened with the default audience tag 0.
        val news = fromMenu<NewsActivity>(7).loaded()
        val texts = rows(news).map { bubble(it) }
        assertEquals(2, texts.size) // Tag 12 is not for audience 0
        // The date is the row's last visible text.
        assertEquals("2026-12-10", visibleText(rows(news)[0]).last())
        val first = texts[0].text as Spanned
        val link = "$origin/pages/news/apply.html"
        // There is exactly one colour span, and it covers the link inside the message text.
        val span = first.getSpans(0, first.length, ForegroundColorSpan::class.java).single()
        assertEquals(link, first.subSequence(first.getSpanStart(span), first.getSpanEnd(span)).toString())
        // A bubble with one link opens it directly in the in-app browser screen, passed as the
        // theUrl extra.
        texts[0].performClick()
        assertEquals(link, url(nextStarted()!!))

        // A bubble with two links first asks which one to open, listing both.
        texts[1].performClick()
        val chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("$origin/pages/news/openday.html", "$origin/pages/news/talks.html"), chooser.items.map { it.toString() })
        chooser.clickOnItem(1)
        assertEquals("$origin/pages/news/talks.html", url(nextStarted()!!))
    }

    @Test fun askShowsTheConversationSendsTextAndVoiceAndPlaysAVoiceRow() {
        // GUID demo-device already has a three-message conversation on the server.
        val ask = fromMenu<AskVWAActivity>(8, guid = "demo-device").loaded()
        assertEquals(listOf("開放日在哪裏舉行？", "在各分校舉行，詳情見 $origin/pages/openday/talk.html", "有沒有設計課程？"),
            rows(ask).map { bubble(it).text.toString() })
        // A link in a reply opens the same way as a news link.
        bubble(rows(ask)[1]).performClick()
        assertEquals("$origin/pages/openday/talk.html", url(nextStarted()!!))

        ask.findViewById<View>(R.id.send).performClick() // nothing typed: nothing is asked
        ask.findViewById<TextView>(R.id.askmsg).text = "有宿舍嗎？\uD83D\uDE00"
        ask.findViewById<View>(R.id.send).performClick()
        // Sending posts the question as the third one on the server and adds a fourth row.
        waitUntil { ws.questions("demo-device").size() == 3 && rows(ask).size == 4 }
        // The text arrives unchanged, surrogate pair included, and the bubble shows that character
        // through one ImageSpan.
        assertEquals("有宿舍嗎？\uD83D\uDE00", ws.questions("demo-device")[2].asJsonObject["Message"].asString)
        val shown = bubble(rows(ask)[3]).text as Spanned
        assertEquals(1, shown.getSpans(0, shown.length, ImageSpan::class.java).size)

        val voice = ask.findViewById<ImageButton>(R.id.voice)
        // With the microphone busy, prepare fails. The panel closes, and the voice button returns
        // to its record state with the text box back.
        DeviceRecorder.micBusy = true
        voice.performClick() // the recorder can't start: the panel closes, ready for the next take
        DeviceRecorder.micBusy = false
        assertEquals("record", voice.tag)
        assertTrue(ask.findViewById<View>(R.id.askmsg).isShown && ask.findViewById<View>(R.id.send).isClickable)
        // take starts a recording and ends it either through the 45 s limit, reported by the info
        // listener, or by a second tap. Both ways leave the button in recordplay.
        fun take(toTheLimit: Boolean): File {
            voice.performClick()
            val recorder = Shadow.extract<ShadowMediaRecorder>(ask.recorder)
            assertEquals(45_000, recorder.maxDuration)
            if (toTheLimit) recorder.infoListener.onInfo(ask.recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0)
            else voice.performClick()
            assertEquals("recordplay", voice.tag)
            return File(recorder.outputPath)
        }
        val cancelled = take(toTheLimit = false)
        // Cancel deletes the recorded file and brings back the text box.
        ask.findViewById<View>(R.id.cancel).performClick()
        assertFalse(cancelled.exists())
        assertTrue(ask.findViewById<View>(R.id.askmsg).isShown)

        val sent = take(toTheLimit = true)
        voice.performClick() // replay
        assertEquals("stoprecordplay", voice.tag)
        // Clips last 1000 ms, so two seconds of looper time ends playback and the button returns
        // to recordplay.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals("recordplay", voice.tag)
        // Send uploads the voice note, and the server stores an AudioNoteUrl ending with the
        // recorded file's name.
        ask.findViewById<View>(R.id.send).performClick()
        waitUntil { ws.questions("demo-device").size() == 4 && rows(ask).size == 5 }
        val posted = ws.questions("demo-device")[3].asJsonObject
        assertTrue(posted["AudioNoteUrl"].asString.endsWith("/" + sent.name))

        // Reopening shows the voice row with a play button tagged with its file name. Tapping it
        // shows the stop icon until the one-second clip ends.
        val again = open<AskVWAActivity>(Intent(app, AskVWAActivity::class.java)).loaded()
        val row = all(rows(again)[4]).filterIsInstance<ImageButton>().single()
        assertEquals(sent.name, row.tag)
        row.performClick()
        assertEquals(R.drawable.vwa_stop, shadowOf(row.drawable).createdFromResId)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(R.drawable.vwa_play, shadowOf(row.drawable).createdFromResId)
    }

    @Test fun youtubePlaylistsOpenPagedVideosThatPlayAndShare() {
        // Menu _id 10 opens the playlist screen; its rows arrive after loading ends, hence the
        // extra wait.
        val lists = fromMenu<YoutubeActivity>(10).loaded()
        waitUntil { rows(lists).size == 2 }
        assertEquals(listOf("開放日精華", "同學分享"), rows(lists).map { visibleText(it).single() })
        rows(lists)[0].performClick()
        val toVideos = nextStarted()!!
        // The playlist row's intent opens paged videos titled with that playlist.
        val videos = open<YoutubeSingleViewActivity>(toVideos).loaded()
        assertEquals("開放日精華", videos.findViewById<TextView>(R.id.bannertitle).text)
        val pager = videos.findViewById<Pager>(R.id.youtube_pager)
        waitUntil { pager.pageCount == 2 }
        assertEquals("工程實驗室", pager.getPage(1).findViewById<TextView>(R.id.youtubetitle).text)
        // Each video's thumbnail is saved in filesDir, named by the id that appears in its watch
        // URL.
        assertTrue(File(app.filesDir, "vtcOD000002.jpg").length() > 0)
        // The play button views the watch URL of its own page's video.
        pager.getPage(1).findViewById<View>(R.id.youtubeBtn).performClick()
        val play = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertEquals("http://www.youtube.com/watch?v=vtcOD000002", play.dataString)

        val before = Facebook.getPosts().size
        // Sharing posts the current page's title and watch URL through the Facebook class.
        pager.setCurrentPage(1)
        videos.views().first { it.id == R.id.legacyShareButton }.performClick()
        waitUntil { Facebook.getPosts().size > before }
        assertEquals("工程實驗室", Facebook.getPosts().last().getString("message"))
        assertEquals("http://www.youtube.com/watch?v=vtcOD000002", Facebook.getPosts().last().getString("link"))

        // The first thumbnail cannot be saved, so its page is left out; sharing posts the shown video.
        File(app.filesDir, "vtcOD000001.jpg").delete()
        // A symlink whose target folder does not exist stands where the thumbnail goes, so saving
        // it fails.
        java.nio.file.Files.createSymbolicLink(File(app.filesDir, "vtcOD000001.jpg").toPath(), java.nio.file.Paths.get("/nonexistent/thumb.jpg"))
        val fewer = open<YoutubeSingleViewActivity>(toVideos).loaded()
        assertEquals(1, fewer.findViewById<Pager>(R.id.youtube_pager).pageCount)
        val shared = Facebook.getPosts().size
        fewer.views().first { it.id == R.id.legacyShareButton }.performClick()
        waitUntil { Facebook.getPosts().size > shared }
        assertEquals("工程實驗室", Facebook.getPosts().last().getString("message"))
    }

    @Test fun contactUsShowsContactsAndRoutesMapDialAndWebLinks() {
        // Menu _id 11; the contact page is HTML loaded into a WebView.
        val contact = fromMenu<ContactViewActivity>(11)
        assertEquals("聯絡我們", contact.findViewById<TextView>(R.id.bannertitle).text)
        val web = contact.findViewById<WebView>(R.id.contactBase)
        val html = shadowOf(web).lastLoadDataWithBaseURL.data
        listOf("招生處", "九龍觀塘道 1 號", "admission@college.example", "沙田分校", "交通資訊").forEach { assertTrue(it, html.contains(it)) }
        // Collects every href in the page, so each link followed below is shown to really be on
        // it.
        val hrefs = Regex("href=\"([^\"]+)\"").findAll(html).map { it.groupValues[1] }.toList()
        fun follow(href: String): Intent {
            assertTrue(href, href in hrefs)
            // Calling the WebViewClient directly routes a link the same way a tap in the page
            // would.
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, href)
            return nextStarted()!!
        }
        // tel links start a dial with the link text kept as it is, spaces included.
        val dial = follow("tel://2345 6789")
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel://2345 6789", dial.dataString)
        // Web links open in the in-app browser screen.
        assertEquals("$origin/pages/contact/admission.html", url(follow("$origin/pages/contact/admission.html")))
        // map links open MapViewActivity with the branch's coordinates and address.
        val map = follow("map://1")
        assertEquals(MapViewActivity::class.java.name, map.component!!.className)
        assertEquals(22.382f, map.getFloatExtra("lat", 0f), 0.0001f)
        assertEquals("新界沙田大學路 2 號", map.getStringExtra("address"))
    }

    @Test fun settingsPushOnOffFacebookLastUpdateAndChangeTag() {
        // Push starts off, so the first pushTo(true) sees the toggle unchecked.
        save("notificationIsOn", false)
        // Each round opens settings afresh and flips the toggle, then leaves by the home button.
        // It then runs the GCM service intent the change queued and waits for the server's IsLive
        // to follow.
        fun pushTo(on: Boolean) {
            val settings = fromMenu<SettingActivity>(12)
            val toggle = settings.findViewById<ToggleButton>(R.id.toggleButton)
            assertEquals(!on, toggle.isChecked)
            toggle.performClick()
            settings.findViewById<View>(R.id.homeButton).performClick()
            assertTrue(settings.isFinishing)
            Robolectric.buildIntentService(GCMIntentService::class.java, shadowOf(app).nextStartedService).create().handleIntent()
            waitUntil { ws.device("dev-menu")?.get("IsLive")?.asBoolean == on }
        }
        pushTo(true)
        pushTo(false)

        val settings = fromMenu<SettingActivity>(12)
        // The expected text uses UpdateTime read straight from the server's getLastUpdateTime.
        val stamp = JSONObject(java.net.URL("$origin/index.php/ws/getLastUpdateTime").readText()).getString("UpdateTime")
        val update = settings.findViewById<TextView>(R.id.update)
        waitUntil { update.text == "資料更新截止：$stamp" }

        val fb = settings.findViewById<Button>(R.id.fbButton)
        // Labels are compared exactly as the screen sets them.
        assertEquals("facebook Login", fb.text)
        fb.performClick()
        assertEquals("facebook Logut", fb.text)
        // Login stores an access_token in the facebook-credentials preferences. Logout clears it
        // later, so the test waits for both the label and the token.
        val credentials = app.getSharedPreferences("facebook-credentials", 0)
        assertTrue(credentials.contains("access_token"))
        fb.performClick()
        waitUntil { fb.text == "facebook Login" && !credentials.contains("access_token") }
        // Logging in again after a logout works.
        fb.performClick()
        assertEquals("facebook Logut", fb.text)

        // The choose-tag button reopens TagActivity.
        settings.views().first { it.id == R.id.legacyChooseTagButton }.performClick()
        assertEquals(TagActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test fun questionsAskedOfflineAreKeptAndPostedLaterInOrder() {
        // The menu is built against the real origin; then the server root is pointed at port 1 on
        // the local host, so the ask screen's posts fail.
        val offline = fromMenu<AskVWAActivity>(8, guid = "dev-offline") { System.setProperty("vtc.serverRoot", "http://127.0.0.1:1") }.loaded()
        for (q in listOf("第一", "第二")) {
            offline.findViewById<TextView>(R.id.askmsg).text = q
            offline.findViewById<View>(R.id.send).performClick()
            // loaded waits out each send before the next question is typed.
            offline.loaded()
        }
        // Unsent questions still show as rows, and none of them reached the server.
        assertEquals(listOf("第一", "第二"), rows(offline).map { bubble(it).text.toString() })
        assertEquals(0, ws.questions("dev-offline").size())

        System.setProperty("vtc.serverRoot", origin)
        // A new screen, with the server back, posts the queue in the order asked and empties the
        // unsent array.
        val online = open<AskVWAActivity>(Intent(app, AskVWAActivity::class.java)).loaded()
        assertEquals(listOf("第一", "第二"), ws.questions("dev-offline").map { it.asJsonObject["Message"].asString })
        assertEquals(listOf("第一", "第二"), rows(online).map { bubble(it).text.toString() })
        assertEquals(0, JSONSharedPreferences.loadJSONArray(app, "vtcMobileApp", "unsent").length())
    }

    @Test fun voiceQuestionsStopAtFiveUnanswered() {
        // Five unanswered voice questions are queued for the screen to post; a sixth is refused.
        val queued = org.json.JSONArray()
        // Each entry is an unanswered voice question (IsReply false) naming a file from v0.3gp to
        // v4.3gp that was never recorded.
        repeat(5) { queued.put(JSONObject().put("IsReply", false).put("IsAudio", true).put("AudioNoteUrl", "v$it.3gp").put("Message", "AQID")) }
        JSONSharedPreferences.saveJSONArray(app, "vtcMobileApp", "unsent", queued)
        val ask = fromMenu<AskVWAActivity>(8, guid = "dev-limit").loaded()
        // Opening the screen posts all five questions and shows them.
        waitUntil { ws.questions("dev-limit").size() == 5 && rows(ask).size == 5 }
        val unplayable = all(rows(ask)[0]).filterIsInstance<ImageButton>().single() // its file isn't on the device
        // After two taps the icon is still play, since a missing file never starts playback.
        repeat(2) { unplayable.performClick() }
        assertEquals(R.drawable.vwa_play, shadowOf(unplayable.drawable).createdFromResId)
        assertEquals("V娃將會回答你的問題", ask.findViewById<Button>(R.id.welcomeButton).text)
        // With five unanswered voice questions, the voice button only shows a toast, and the
        // recorder panel stays hidden.
        ask.findViewById<View>(R.id.voice).performClick()
        assertEquals("對不起，最多只接受五條未回答的錄音問題！", ShadowToast.getTextOfLatestToast())
        assertFalse(ask.findViewById<View>(R.id.recordView).isShown)

        // Answering question 0 leaves four unanswered, so a reopened screen lets recording start;
        // the second tap stops it.
        ws.answer("dev-limit", 0, "收到")
        val next = open<AskVWAActivity>(Intent(app, AskVWAActivity::class.java)).loaded()
        next.findViewById<View>(R.id.voice).performClick()
        assertTrue(next.findViewById<View>(R.id.recordView).isShown)
        next.findViewById<View>(R.id.voice).performClick()
    }
}
