/*
 * Robolectric tests of how the splash step routes and of the onboarding flow, all against the
 * shared TestServer. Each test starts SplashActivity or the application and reads the Intent
 * launched next through nextStarted. The onboarding test then walks StudyLevelActivity and
 * StudyInterestActivity by clicking their views and reads back what the server stored. setUp
 * clears the server before each test, and tearDown stops the Koin context the application's start
 * left running.
 */
package com.dravibex.vtcmobileapp

import android.content.Intent
import android.widget.GridView
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.ui.SplashActivity
import com.dravibex.vtcmobileapp.ui.StudyInterestActivity
import com.dravibex.vtcmobileapp.ui.StudyLevelActivity
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.preferences
import com.dravibex.vtcmobileapp.utils.preferencesEditor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Start chain, onboarding, app init (push token from the Play services stand-in). */
@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val server = TestServer.server
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Both run before every test, so the update flag set by forcedUpdateOpensUpdateUrl never
     * carries into the next test.
     */
    @Before fun setUp() { server.reset(); server.setForceUpdate(false, null) }
    @After fun tearDown() { stopKoin() }

    @Test fun unregisteredDeviceGoesToStudyLevel() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(StudyLevelActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test fun registeredDeviceGoesToMain() {
        app.preferencesEditor(AppConstant.DEVICE_ID_KEY to "dev-1")
        // The id must be both stored locally and registered on the server for the splash step to
        // treat the device as known.
        registerMember("dev-1")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        // This is registerMember's default level, so a match shows the level came back from the
        // server into preferences.
        assertEquals("609ba54d9efb0e47068aff4c", app.preferences { getString(AppConstant.STUDY_LEVEL_ID, "") })
    }

    @Test fun forcedUpdateOpensUpdateUrl() {
        server.setForceUpdate(true, "3.0")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val next = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, next.action)
        assertTrue(next.dataString!!.startsWith("http"))
    }

    @Test fun onboardingRegistersWithPushTokenAndOpensMain() {
        app.preferencesEditor(AppConstant.DEVICE_ID_KEY to "dev-2")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // A lambda, so each call rereads preferences; the token is written some time after start,
        // which is why the next line waits for it.
        val token = { app.preferences { getString(AppConstant.PUSH_NOTI_TOKEN, "") }!! }
        waitUntil { token().isNotEmpty() }
        val toLevel = nextStarted()!!
        val level = Robolectric.buildActivity(StudyLevelActivity::class.java, toLevel).setup().get()
        val grid = level.findViewById<GridView>(R.id.gv_tags)
        // The wait covers both a null adapter and an empty one; getView(0, null, grid) then builds
        // the first level's view, and clicking it acts as a tap on that level.
        waitUntil { grid.adapter != null && grid.adapter.count > 0 }
        grid.adapter.getView(0, null, grid).performClick()
        val toInterest = nextStarted()!!
        assertEquals(StudyInterestActivity::class.java.name, toInterest.component!!.className)
        val interest = Robolectric.buildActivity(StudyInterestActivity::class.java, toInterest).setup().get()
        // One idle pass lets the interest screen finish queued start-up work before its views are
        // clicked.
        waitUntil { true }
        interest.findViewById<android.view.View>(R.id.item_design).performClick()
        interest.findViewById<android.view.View>(R.id.submit).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        // The stored member must hold exactly the one interest clicked and the same push token the
        // app saved locally.
        val stored = server.member("dev-2")!!
        assertEquals(1, stored.getAsJsonArray("studyInterest").size())
        assertEquals(token(), stored.get("deviceIdFCM").asString)
    }

    @Test fun appInitResolvesRepositoryAndKeepsStoredToken() {
        // This only returns if Koin, started by this test's application, can resolve Repository;
        // the is-check itself always holds.
        assertTrue(GlobalContext.get().get<Repository>() is Repository)
        app.preferencesEditor(AppConstant.PUSH_NOTI_TOKEN to "stored-token")
        // Koin is stopped first because starting it while running throws; the stored token must
        // survive that second onCreate.
        stopKoin()
        (app as VTCApplication).onCreate()
        assertEquals("stored-token", app.preferences { getString(AppConstant.PUSH_NOTI_TOKEN, "") })
    }
}
