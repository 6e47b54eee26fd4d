/*
 * Shared helpers for the Robolectric tests and StartApp. TestServer starts one StubServer and
 * points the app's vtc.* address properties at it. The other helpers run the main looper, take
 * started Intents and gather screen text. waitUntil is the base the others wait with: it idles the
 * main looper between checks, so nextStarted and launchMain return only after queued work has run.
 * launchMain and legacyMenu first register or store a device, then open the start activity and
 * build the one it asked for.
 */
package com.dravibex.vtcmobileapp

import android.app.Activity
import android.content.Intent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.android.controller.ActivityController
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.ui.SplashActivity
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.preferencesEditor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import stubserver.StubServer

/** One stand-in server for the whole run; the app's address settings point at it. */
object TestServer {
    val server: StubServer by lazy {
        // The vtc.* properties exist only after the first access of server, so anything reading
        // them must come after that access.
        StubServer.start(0).also {
            System.setProperty("vtc.baseUrl", it.baseUrl())
            System.setProperty("vtc.serverRoot", it.origin())
            System.setProperty("vtc.youtubeApi", it.origin() + "/youtube/v3")
            System.setProperty("vtc.courseData", it.origin() + "/coursedata/admission/data/course_tc.xml")
        }
    }
}

/** Runs the main looper until cond holds, as the host does while background work finishes. */
fun waitUntil(timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // The idle comes before each check, so even a cond that holds at once runs queued
        // main-looper work first; waitUntil { true } is one idle pass.
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        // Checked after cond, so a cond met on the last try still passes; past the deadline
        // Kotlin's check throws IllegalStateException "timed out".
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** Holds the app's io work until the returned scheduler's triggerActions, as a slow network does (RxJavaPlugins.reset() ends it). */
fun holdIo(): TestScheduler = TestScheduler().also { s -> RxJavaPlugins.setIoSchedulerHandler { s } }

/** The text of every shown TextView under view, in layout order. */
fun visibleText(view: View): List<String> = when {
    // isShown is false for a hidden view and for any view under a hidden parent, so a hidden
    // container hides its whole subtree.
    !view.isShown -> emptyList()
    // Buttons and EditTexts are TextViews too, so their text is listed; blank text leaves no
    // entry.
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleText(view.getChildAt(it)) }
    else -> emptyList()
}

fun visibleText(activity: Activity) = visibleText(activity.window.decorView)

/** The next activity the app started, waiting for it as the host would. */
fun nextStarted(): Intent? {
    var next: Intent? = null
    // Robolectric's nextStartedActivity removes the Intent from its queue, so a second call waits
    // for the next start. A call that returns never gives null; with no start it times out
    // instead.
    waitUntil { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
    return next
}

/** Registers deviceId on the stand-in server, as onboarding does. */
fun registerMember(deviceId: String, level: String = "609ba54d9efb0e47068aff4c", interests: List<String> = emptyList()) {
    // For example, interests ["a", "b"] give "a","b" here, so the body's array reads ["a","b"].
    val ids = interests.joinToString(",") { "\"$it\"" }
    val body = """{"deviceId":"$deviceId","platform":"Android","studyLevel":"$level","studyInterest":[$ids],"versionNo":"1","buildNo":"222","deviceIdFCM":"","isReceivePush":true}"""
    val c = java.net.URL(TestServer.server.baseUrl() + "members").openConnection() as java.net.HttpURLConnection
    c.requestMethod = "POST"; c.doOutput = true
    c.setRequestProperty("Content-Type", "application/json")
    c.outputStream.use { it.write(body.toByteArray()) }
    // Any status but 200 fails with IllegalStateException.
    check(c.responseCode == 200)
}

/** A registered device started at SplashActivity, settled on ui.MainActivity. */
fun launchMain(deviceId: String = "dev-main", interests: List<String> = emptyList(), extra: Intent.() -> Unit = {}): MainActivity {
    registerMember(deviceId, interests = interests)
    RuntimeEnvironment.getApplication().preferencesEditor(AppConstant.DEVICE_ID_KEY to deviceId)
    // extra edits the Intent SplashActivity starts with, so a test can add extras for the start.
    Robolectric.buildActivity(SplashActivity::class.java, Intent().apply(extra)).setup()
    // The Intent the splash step started is handed on, so MainActivity sees its extras; which
    // activity it names is not checked here.
    val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted()).setup().get()
    waitUntil { true }
    return main
}

/** view and every view under it. */
fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

/** Starts the activity the app asked for with intent i, checking it is an A. */
inline fun <reified A : Activity> open(i: Intent): A {
    // Fails with an assertion before anything is built when the app asked for a different
    // activity.
    assertEquals(A::class.java.name, i.component!!.className)
    return Robolectric.buildActivity(A::class.java, i).setup().get()
}

/** The Java start with this audience tag (and GUID) stored, settled on MenuActivity. */
fun legacyMenu(tag: Int, guid: String? = null): ActivityController<MenuActivity> {
    val app = RuntimeEnvironment.getApplication()
    // Each value is stored in the "vtcMobileApp" preferences as a JSONObject under the same key as
    // its entry, Tag or GUID.
    JSONSharedPreferences.saveJSONObject(app, "vtcMobileApp", "Tag", JSONObject().put("Tag", tag))
    guid?.let { JSONSharedPreferences.saveJSONObject(app, "vtcMobileApp", "GUID", JSONObject().put("GUID", it)) }
    // The full name is needed because the imported MainActivity is ui.MainActivity.
    Robolectric.buildActivity(com.dravibex.vtcmobileapp.MainActivity::class.java).setup()
    val toMenu = nextStarted()!!
    assertEquals(MenuActivity::class.java.name, toMenu.component!!.className)
    // The controller is returned rather than the activity, so callers can still drive later
    // lifecycle steps.
    return Robolectric.buildActivity(MenuActivity::class.java, toMenu).setup()
}
