package com.dravibex.vtcmobileapp

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** One stand-in server for the whole run; the app's base URL setting points at it. */
object TestServer {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("vtc.baseUrl", it.baseUrl()) }
    }
}

/** Runs the main looper until cond holds, as the host does while background work finishes. */
fun waitUntil(timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** The text of every shown TextView under view, in layout order. */
fun visibleText(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleText(view.getChildAt(it)) }
    else -> emptyList()
}

fun visibleText(activity: Activity) = visibleText(activity.window.decorView)
