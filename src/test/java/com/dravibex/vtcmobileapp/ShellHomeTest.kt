/*
 * Exercises the main shell: launching through SplashActivity, storing parsed deep links in
 * preferences, drawer and bottom-bar navigation, and the home page's banners, cards and unread
 * badge. The Shell object holds shared helpers: launchAt registers a device at a level, stores its
 * id, runs the splash screen and builds MainActivity from the intent the splash started, while the
 * other helpers read the current destination, the toolbar title or list rows from the fragment on
 * top. Each test resets the server and turns forced update off first, and stops Koin afterwards.
 */
package com.dravibex.vtcmobileapp

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dravibex.vtcmobileapp.ListScreens.click
import com.dravibex.vtcmobileapp.ListScreens.shown
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.ui.SplashActivity
import com.dravibex.vtcmobileapp.ui.event.EventDetailFragment
import com.dravibex.vtcmobileapp.ui.home.HomeFragment
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.preferences
import com.dravibex.vtcmobileapp.utils.preferencesEditor
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Helpers for the main shell's screens (used by ShellHomeTest and ContentScreensTest). */
internal object Shell {
    /**
     * Level ids passed to launchAt; drawerBottomBarLevelAndApplyLink expects S6 and S3 to give
     * different apply-online links.
     */
    const val S6 = "609ba54d9efb0e47068aff4c"
    const val S3 = "609ba54d9efb0e47068aff50"

    /** A registered device at this level, started from SplashActivity and settled on MainActivity. */
    fun launchAt(level: String, deviceId: String = "dev-$level"): MainActivity {
        // The member is registered and the device id is stored before SplashActivity is built, so
        // both exist when the splash runs.
        registerMember(deviceId, level)
        RuntimeEnvironment.getApplication().preferencesEditor(AppConstant.DEVICE_ID_KEY to deviceId)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // MainActivity is built from the intent the splash screen started, not from a fresh
        // intent.
        return Robolectric.buildActivity(MainActivity::class.java, nextStarted()).setup().get().also { waitUntil { true } }
    }

    /**
     * Null when the nav controller has no current destination.
     */
    fun dest(main: MainActivity) = main.findNavController(R.id.nav_host_fragment).currentDestination?.id
    /** The screen on top: the last fragment with a view (Glide's headless fragment has none). */
    fun top(main: MainActivity) = main.supportFragmentManager.fragments.last { it.view != null }
    fun title(main: MainActivity) = main.findViewById<TextView>(R.id.toolbar_title).text.toString()
    fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    /** Taps the view with this id (a drawer radio, a bottom bar item, a button) and lets the app settle. */
    fun tap(main: MainActivity, id: Int) { main.findViewById<View>(id).performClick(); waitUntil { true } }

    /** The laid-out row at position of the list with this id in the top fragment, once it has at least count rows. */
    fun row(main: MainActivity, listId: Int, count: Int, position: Int): View {
        // rv is set inside the wait condition, so the list found on the final check is kept for
        // use afterwards.
        var rv: RecyclerView? = null
        waitUntil(cond = {
            rv = top(main).requireView().findViewById(listId)
            (rv?.adapter?.itemCount ?: 0) >= count
        })
        // The adapter can report enough rows before the one at position is laid out, so each round
        // advances the main looper by 20 ms until its view holder exists.
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            rv!!.findViewHolderForAdapterPosition(position) != null
        }
        return rv!!.findViewHolderForAdapterPosition(position)!!.itemView
    }
}

/** Deep links, main shell, home, and the deep-link parsing they rest on. */
@RunWith(RobolectricTestRunner::class)
class ShellHomeTest {
    private val server = TestServer.server
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Forced update is off for every test, with a null second argument.
     */
    @Before fun setUp() { server.reset(); server.setForceUpdate(false, null) }
    @After fun tearDown() { stopKoin() }

    @Test fun deepLinkIntoSplashOpensEventDetail() {
        val main = launchMain("dev-deeplink") {
            action = Intent.ACTION_VIEW; data = Uri.parse("vtc-ero://events?id=64a1f0c2e4b0a1b2c3d4e501")
        }
        // One second of main-looper time lets the splash hand the deep link on and navigation
        // reach the detail screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val detail = Shell.top(main)
        assertTrue(detail is EventDetailFragment)
        // The id from the link's query reaches the detail fragment as its EVENT_ID argument.
        assertEquals("64a1f0c2e4b0a1b2c3d4e501", detail.requireArguments().getString(AppConstant.EVENT_ID))
        waitUntil { "資訊日 Info Day 2026" in visibleText(detail.requireView()) }
    }

    @Test fun drawerBottomBarLevelAndApplyLink() {
        val s6 = Shell.launchAt(Shell.S6)
        Shell.tap(s6, R.id.nav_apply_online)
        assertEquals("https://apply.example.org/s6?lang=zh-hk", nextStarted()!!.dataString)

        val main = Shell.launchAt(Shell.S3)
        assertEquals("S3 中三學生", Shell.text(main, R.id.tvLevelValue))
        Shell.tap(main, R.id.nav_event)
        assertTrue(main.findViewById<RadioButton>(R.id.rbEvent).isChecked)
        // Waits for at least three event rows, then checks the first one.
        assertTrue("資訊日 Info Day 2026" in visibleText(Shell.row(main, R.id.rv_events, 3, 0)))
        Shell.tap(main, R.id.rbNotification)
        assertEquals(R.id.nav_notification, Shell.dest(main))
        Shell.tap(main, R.id.rbContact)
        assertEquals(R.id.nav_contact, Shell.dest(main))
        Shell.tap(main, R.id.nav_application)
        assertEquals(R.id.nav_application, Shell.dest(main))
        assertTrue(main.findViewById<RadioButton>(R.id.rbApplication).isChecked)
        Shell.tap(main, R.id.nav_event)
        assertEquals(R.id.nav_event to main.getString(R.string.menu_event), Shell.dest(main) to Shell.title(main))
        Shell.tap(main, R.id.rbStudentSharing)
        assertEquals(R.id.nav_student_sharing to main.getString(R.string.menu_student_sharing), Shell.dest(main) to Shell.title(main))
        Shell.tap(main, R.id.rbHome)
        assertEquals(R.id.nav_home to main.getString(R.string.menu_homepage), Shell.dest(main) to Shell.title(main))
        Shell.tap(main, R.id.nav_apply_online)
        // A non-S6 level gets the other apply-online link.
        assertEquals("https://apply.example.org/other?lang=zh-hk", nextStarted()!!.dataString)
        Shell.tap(main, R.id.rbFacilityTour)
        assertEquals(main.getString(R.string.facility_tour_link), nextStarted()!!.dataString)
        // callDrawer closes the open drawer, as the frames draw.
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opened without animation, so the drawer is fully open before callDrawer runs.
        drawer.openDrawer(GravityCompat.START, false)
        main.callDrawer()
        val frame = Bitmap.createBitmap(main.window.decorView.width, main.window.decorView.height, Bitmap.Config.ARGB_8888)
        // Each round advances the looper 20 ms and draws the whole window into frame; the loop
        // ends once the drawer reports closed.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); main.window.decorView.draw(Canvas(frame)); !drawer.isOpen }
    }

    @Test fun homeShowsBannersCardsAndBadge() {
        val main = launchMain("dev-home")
        val slides = main.findViewById<ViewPager2>(R.id.imageSlide)
        // Home must load three banners; the unread badge then reads 3.
        waitUntil { slides.adapter!!.itemCount == 3 }
        assertEquals("3", Shell.text(main, R.id.tvUnReadCount))
        // A slide that a new banner list moves opens its own banner.
        val home = main.shown<HomeFragment>()
        // ViewPager2's first child is its internal RecyclerView, which holds the slide view
        // holders.
        val pages = slides.getChildAt(0) as RecyclerView
        fun laidOut(n: Int, pos: Int) = waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            slides.adapter!!.itemCount == n && pages.findViewHolderForAdapterPosition(pos) != null
        }
        // With slide 1 showing, dropping the first banner moves that banner to position 0, and
        // tapping it must still open its own link.
        slides.setCurrentItem(1, false)
        laidOut(3, 1)
        home.imageSlideAdapter.submitList(home.images.drop(1))
        laidOut(2, 0)
        assertEquals("vtc-ero://application", click(pages.findViewHolderForAdapterPosition(0)!!.itemView)!!.dataString)
        // Card 3 opens an external link, while card 2 navigates inside the app to the contact
        // screen.
        Shell.row(main, R.id.gvCards, 4, 3).performClick()
        assertEquals("https://courses.example.org/", nextStarted()!!.dataString)
        Shell.row(main, R.id.gvCards, 4, 2).performClick()
        waitUntil { Shell.dest(main) == R.id.nav_contact }
        assertEquals(main.getString(R.string.menu_contact), Shell.title(main))
        // Home paused while its banners arrive, then resumed, runs one slide cycle: one slide per 5 s.
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        // Caps the nav host fragment's lifecycle at s; commitNow applies the cap before the next
        // line.
        fun maxState(s: Lifecycle.State) = main.supportFragmentManager.beginTransaction().setMaxLifecycle(host, s).commitNow()
        main.findViewById<RadioButton>(R.id.rbHome).performClick()
        host.childFragmentManager.executePendingTransactions()
        // Held at STARTED, the new home fragment loads its banners without being resumed.
        maxState(Lifecycle.State.STARTED)
        val again = main.shown<HomeFragment>()
        // The placeholder slide layout leaving VISIBLE marks the banners as arrived.
        waitUntil { again.requireView().findViewById<View>(R.id.tempImageSlideLayout).visibility != View.VISIBLE }
        maxState(Lifecycle.State.RESUMED)
        // After resuming, five seconds of looper time must move the indicator exactly one slide,
        // from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(1, main.findViewById<TabLayout>(R.id.image_indicator).selectedTabPosition)
    }

    /** Host case-insensitive, unknown host ignored, id optional. */
    @Test fun deepLinkParsing() {
        // The key is set to "" before each link, so a link that stores nothing reads back ""
        // rather than the previous result; only create() runs on the splash.
        fun stored(link: String): String? {
            app.preferencesEditor(AppConstant.DEEP_LINK_DATA to "")
            Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).create()
            return app.preferences { getString(AppConstant.DEEP_LINK_DATA, "") }
        }
        // An upper-case host still maps to Events, and the id query value becomes itemId.
        assertEquals("""{"destination":"Events","itemId":"42"}""", stored("vtc-ero://EVENTS?id=42"))
        assertEquals("""{"destination":"MediaInfos"}""", stored("vtc-ero://MediaInfos"))
        // An unknown host stores nothing, even with an id.
        assertEquals("", stored("vtc-ero://nowhere?id=42"))
    }
}
