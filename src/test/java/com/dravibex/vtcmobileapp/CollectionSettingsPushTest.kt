/*
 * Robolectric tests that drive MainActivity, its collection and settings screens, the interest
 * screens and MyFirebaseService against the shared TestServer, then check what the server and the
 * stored preferences hold. Each test starts from a reset server and writes any preferences before
 * launching, so the screens read them on creation. Each test ends by stopping Koin and resetting
 * RxJava's global hooks, so the next launch can start Koin afresh. Several tests hold io work with
 * holdIo, leave the screen, then release it and require the RxJava error handler to have received
 * nothing.
 */
package com.dravibex.vtcmobileapp

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dravibex.vtcmobileapp.ListScreens.allFragments
import com.dravibex.vtcmobileapp.ListScreens.click
import com.dravibex.vtcmobileapp.ListScreens.openList
import com.dravibex.vtcmobileapp.ListScreens.rowText
import com.dravibex.vtcmobileapp.ListScreens.shown
import com.dravibex.vtcmobileapp.ListScreens.storedIds
import com.dravibex.vtcmobileapp.ListScreens.tapSwipe
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.data.MediaInfo
import com.dravibex.vtcmobileapp.data.TargetStudyInterest
import com.dravibex.vtcmobileapp.data.Video
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.ui.SplashActivity
import com.dravibex.vtcmobileapp.ui.StudyInterestActivity
import com.dravibex.vtcmobileapp.ui.StudyLevelActivity
import com.dravibex.vtcmobileapp.ui.collection.CollectionFragment
import com.dravibex.vtcmobileapp.ui.collection.EventCollectionFragment
import com.dravibex.vtcmobileapp.ui.collection.MediaCollectionFragment
import com.dravibex.vtcmobileapp.ui.collection.VideoCollectionFragment
import com.dravibex.vtcmobileapp.ui.media.MediaAdapter
import com.dravibex.vtcmobileapp.ui.media.MediaDetailFragment
import com.dravibex.vtcmobileapp.ui.notification.NotificationFragment
import com.dravibex.vtcmobileapp.ui.setting.SettingFragment
import com.dravibex.vtcmobileapp.ui.setting.StudyInterestFragment
import com.dravibex.vtcmobileapp.ui.video.VideoAdapter
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.preferencesEditor
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Collection, settings, push, and the favourite and interest-order rules. */
@RunWith(RobolectricTestRunner::class)
class CollectionSettingsPushTest {
    /**
     * One server serves the whole run and is reset in setUp, so no member or content survives from
     * an earlier test.
     */
    private val server = TestServer.server
    private val app get() = RuntimeEnvironment.getApplication()
    private val design = "609ba4f09efb0e47068aff34"
    private val business = "609ba4f09efb0e47068aff32"
    /**
     * Appends n to a fixed prefix: id(501) is "64a1f0c2e4b0a1b2c3d4e501", the form written into
     * the collection sets below.
     */
    private fun id(n: Int) = "64a1f0c2e4b0a1b2c3d4e$n"

    @Before fun setUp() { server.reset(); server.setForceUpdate(false, null) }
    /**
     * stopKoin lets the next test's launch start Koin again, and the reset drops any error handler
     * a test installed.
     */
    @After fun tearDown() { stopKoin(); RxJavaPlugins.reset() }

    @Test fun collectionTabsListFavouritesAndRemoveBySwipe() {
        // These are written before launch: three keys, one per tab, holding 2, 1 and 2 ids, which
        // the child counts awaited below must mirror.
        app.preferencesEditor("collection_event" to setOf(id(501), id(502)), "collection_news" to setOf(id(701)),
            "collection_video" to setOf(id(601), id(602)))
        val main = launchMain("dev-col")
        main.findViewById<RadioButton>(R.id.rbCollection).performClick()
        // The tab strip is a RecyclerView whose labels must read event, media, video in that
        // order; tapping the third moves the pager to page 2.
        val tabs = main.shown<CollectionFragment>().requireView().findViewById<RecyclerView>(R.id.recycle_tabs)
        waitUntil { tabs.childCount == 3 }
        assertEquals(listOf(R.string.menu_event, R.string.menu_media, R.string.menu_video).map(main::getString), visibleText(tabs))
        click(tabs.getChildAt(2))
        waitUntil { main.findViewById<ViewPager2>(R.id.pager).currentItem == 2 }

        fun rv(f: Fragment) = f.requireView().findViewById<RecyclerView>(R.id.rv_collection)
        // All three pages are looked up as shown fragments, and each list is the rv_collection
        // inside that fragment's own view.
        val (ev, md, vd) = listOf(main.shown<EventCollectionFragment>(), main.shown<MediaCollectionFragment>(), main.shown<VideoCollectionFragment>()).map(::rv)
        waitUntil { ev.childCount == 2 && md.childCount == 1 && vd.childCount == 2 }

        // One row is removed per list, as the counts below show: event row 0 (501) and video row 1
        // (602) go, leaving 502 and 601 stored, and media's only row (701) empties news.
        tapSwipe(ev, 0, 0, 1, 150f)
        tapSwipe(vd, 1, 0, 1, 150f)
        tapSwipe(md, 0, 0, 1, 150f)
        // Both the adapter counts and the laid-out child counts are checked, so a layout pass is
        // requested and allowed to run first.
        listOf(ev, md, vd).forEach { it.requestLayout() }
        waitUntil { true }
        assertEquals(listOf(1, 0, 1), listOf(ev, md, vd).map { it.adapter!!.itemCount })
        assertEquals(listOf(1, 0, 1), listOf(ev, md, vd).map { it.childCount })
        assertEquals("設計工作坊 Design Workshop", rowText(ev, 0)[0])
        assertEquals("走進工程實驗室 Inside the Engineering Lab", rowText(vd, 0)[0])
        // tv_empty is a sibling of the list, reached through the list's parent; it shows once the
        // media list has no rows.
        assertEquals(View.VISIBLE, (md.parent as View).findViewById<View>(R.id.tv_empty).visibility)
        assertEquals(setOf(id(502)), storedIds("collection_event"))
        assertEquals(setOf(id(601)), storedIds("collection_video"))
        assertEquals(emptySet<String>(), storedIds("collection_news"))

        // After a row is removed, a row that sat below it opens its own item.
        app.preferencesEditor("collection_news" to setOf(id(701), id(702), id(703)), "collection_video" to setOf(id(601), id(602), id(603)))
        // Switching to settings and back makes the collection screen read the new sets of three
        // ids each.
        main.findViewById<RadioButton>(R.id.rbSetting).performClick(); main.findViewById<RadioButton>(R.id.rbCollection).performClick()
        waitUntil { true }
        click(main.shown<CollectionFragment>().requireView().findViewById<RecyclerView>(R.id.recycle_tabs).getChildAt(2))
        val (md2, vd2) = listOf(main.shown<MediaCollectionFragment>(), main.shown<VideoCollectionFragment>()).map(::rv)
        waitUntil { md2.childCount == 3 && vd2.childCount == 3 }
        // Removing row 0 of each list shifts the rest up: position 1 now holds 603 and 703, so the
        // clicks must open those and not 602 or 702.
        tapSwipe(vd2, 0, 0, 1, 150f)
        tapSwipe(md2, 0, 0, 1, 150f)
        listOf(md2, vd2).forEach { it.requestLayout() }
        waitUntil { true }
        assertEquals("https://www.youtube.com/watch?v=aBcDeFgHi03", click(vd2.findViewHolderForAdapterPosition(1)!!.itemView)!!.dataString)
        click(md2.findViewHolderForAdapterPosition(1)!!.itemView)
        assertEquals(id(703), main.shown<MediaDetailFragment>().requireArguments().getString(AppConstant.MEDIA_ID))
        // Opened again and left before the pages' replies.
        val errors = ArrayList<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += it }
        // Work on io is held until triggerActions, so the replies arrive only after the home tab
        // has replaced the collection.
        val io = holdIo()
        Shell.tap(main, R.id.rbHome)
        Shell.tap(main, R.id.rbCollection)
        main.shown<VideoCollectionFragment>()
        // Reopening must leave exactly one event page with a live view anywhere in the fragment
        // tree.
        assertEquals(1, allFragments(main.supportFragmentManager).count { it is EventCollectionFragment && it.view != null })
        Shell.tap(main, R.id.rbHome)
        io.triggerActions(); waitUntil { true }
        // Any error RxJava could not deliver would land in errors, and the list must stay empty.
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test fun settingsShowLevelAndInterestsAndChangeInterestsReRegisters() {
        val main = launchMain("dev-set", listOf(design))
        main.findViewById<RadioButton>(R.id.rbSetting).performClick()
        val v = main.shown<SettingFragment>().requireView()
        // The settings page turns the stored level and interest ids into their display names.
        assertEquals("中六學生", v.findViewById<TextView>(R.id.bt_level_section_text).text.toString())
        assertEquals("設計", v.findViewById<TextView>(R.id.tvInterests).text.toString())
        assertEquals(StudyLevelActivity::class.java.name, click(v.findViewById(R.id.bt_changing_level))!!.component!!.className)

        val toInterest = click(v.findViewById(R.id.bt_changing_subject))!!
        assertEquals("609ba54d9efb0e47068aff4c", toInterest.getStringExtra(AppConstant.STUDY_LEVEL_ID))
        // This is built from the very intent that settings started, so it sees the same extras.
        val interest = Robolectric.buildActivity(StudyInterestActivity::class.java, toInterest).setup().get()
        interest.findViewById<View>(R.id.item_business).performClick()
        interest.findViewById<View>(R.id.submit).performClick()
        assertEquals(main.javaClass.name, nextStarted()!!.component!!.className)
        // Submitting returns to MainActivity and re-registers: the new choice is added after the
        // design interest already held, giving design then business on the server.
        assertEquals(listOf(design, business), server.member("dev-set")!!.getAsJsonArray("studyInterest").map { it.asString })

        // The interest screen in the main screen, with no interest ids stored yet.
        app.preferencesEditor(AppConstant.STUDY_INTEREST_IDs to "")
        // An empty stored value must add no entry, so the server ends with business alone.
        main.replaceFragment(StudyInterestFragment())
        val f = main.shown<StudyInterestFragment>().requireView()
        f.findViewById<View>(R.id.item_business).performClick()
        f.findViewById<View>(R.id.submit).performClick()
        assertEquals(main.javaClass.name, nextStarted()!!.component!!.className)
        assertEquals(listOf(business), server.member("dev-set")!!.getAsJsonArray("studyInterest").map { it.asString })
        // Left (its activity destroyed) before the registration's reply.
        val errors = ArrayList<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += it }
        val again = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        val io = holdIo()
        again.get().replaceFragment(StudyInterestFragment())
        click(again.get().shown<StudyInterestFragment>().requireView().findViewById(R.id.submit))
        // Destroying the activity before releasing io means the registration's reply arrives with
        // no activity left.
        again.destroy(); io.triggerActions(); waitUntil { true }
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test fun pushNotificationOpensSplashThenNotifications() {
        val service = Robolectric.buildService(MyFirebaseService::class.java).create().get()
        // The bundle uses FCM's own keys to carry a notification message whose body is Info Day.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("gcm.n.e", "1"); putString("gcm.n.body", "Info Day") }))
        // single fails unless exactly one notification was posted.
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Info Day", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, open.component!!.className)
        // The content intent's extras, passed to a fresh launch, must land on the notifications
        // screen.
        launchMain("dev-push") { putExtras(open) }.shown<NotificationFragment>()
    }

    @Test fun newTokenReRegistersMember() {
        registerMember("dev-tok", interests = listOf(design))
        // The stored level and interests differ from what the member was registered with, so the
        // assertions show which source the re-registration uses.
        app.preferencesEditor(AppConstant.DEVICE_ID_KEY to "dev-tok", AppConstant.STUDY_LEVEL_ID to "609ba54d9efb0e47068aff4d",
            AppConstant.STUDY_INTEREST_IDs to "[\"$business\"]")
        Global.deviceId = "" // a process the push service started on its own
        Robolectric.buildService(MyFirebaseService::class.java).create().get().onNewToken("tok-2")
        // Registration runs asynchronously, so the test waits for the server to hold the new
        // token; the member is found through the stored device id even with Global.deviceId blank.
        waitUntil { server.member("dev-tok")!!.get("deviceIdFCM").asString == "tok-2" }
        val m = server.member("dev-tok")!!
        assertEquals("609ba54d9efb0e47068aff4d", m.get("studyLevel").asString)
        assertEquals(business, m.getAsJsonArray("studyInterest").single().asString)
    }

    @Test fun favouriteTogglesOneIdInItsTypesSet() {
        app.preferencesEditor("collection_video" to setOf(id(601)))
        val main = launchMain("dev-fav")
        val ev = main.openList(R.id.rbEvent, R.id.rv_events, 3)
        // There are three event rows: favouriting rows 0 and 2 adds 501 and 503, and the same
        // gesture on row 0 again takes 501 out.
        tapSwipe(ev, 0, 1, 3, 120f); tapSwipe(ev, 2, 1, 3, 120f)
        assertEquals(setOf(id(501), id(503)), storedIds("collection_event"))
        tapSwipe(ev, 0, 1, 3, 120f)
        assertEquals(setOf(id(503)), storedIds("collection_event"))
        // Media favourites go to collection_news: favouriting row 1 adds 702 and leaves the event
        // and video sets as they were.
        tapSwipe(main.openList(R.id.rbMedia, R.id.rv_news, 3), 1, 0, 2, 150f)
        assertEquals(setOf(id(702)), storedIds("collection_news"))
        assertEquals(setOf(id(503)), storedIds("collection_event"))
        assertEquals(setOf(id(601)), storedIds("collection_video"))
    }

    @Test fun interestOrderPutsMatchesFirstAndKeepsOrder() {
        fun tags(vararg ids: String) = ids.map { TargetStudyInterest("v", it, "000000") }
        // Four tag lists are used: none (null), business, design, and both; null counts as no
        // match.
        val tagged = listOf(null, tags(business), tags(design), tags(design, business))
        val media = tagged.mapIndexed { i, t -> MediaInfo("m$i", "", "", "", null, t) }
        val mediaAdapter = MediaAdapter(arrayListOf(), null).apply { setStudyInterestSelectedIds(listOf(business)) }
        // Matches come first and each group keeps its input order: with business selected, m1 and
        // m3 lead, then m0 and m2; with no selection, m0 to m3 stay in order.
        assertEquals(listOf("m1", "m3", "m0", "m2"), mediaAdapter.submitList(media).map { it.id })
        mediaAdapter.setStudyInterestSelectedIds(emptyList())
        assertEquals(listOf("m0", "m1", "m2", "m3"), mediaAdapter.submitList(media).map { it.id })

        val videos = tagged.mapIndexed { i, t -> Video("", "", "", "", "v$i", null, t) }
        val videoAdapter = VideoAdapter(arrayListOf(), object : VideoAdapter.IVideoClickListener {
            override fun onClick(position: Int) {}
            override fun onShowEmpty(isEmpty: Boolean) {}
        }).apply { setStudyInterestSelectedIds(listOf(design)) }
        // Videos follow the same rule: with design selected, v2 and v3 lead, then v0 and v1.
        assertEquals(listOf("v2", "v3", "v0", "v1"), videoAdapter.submitList(videos).map { it.id })
    }
}
