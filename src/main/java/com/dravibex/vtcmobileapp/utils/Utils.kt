/*
 * Shared helpers for screens: opening the Facebook page, reading screen width, guarding clicks,
 * reformatting server dates, clipping sublists and sharing deep links. Only the click guard keeps
 * state, a single lastClickTime used by every view wired through either setSingleClick.
 */
package com.dravibex.vtcmobileapp.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.view.View
import java.text.SimpleDateFormat
import java.util.Locale

object Utils {
    /** The scheme that SplashActivity's deep-link filter receives. */
    const val DEEP_LINK_SCHEME = "vtc-ero"
    private const val SINGLE_CLICK_INTERVAL = 600L
    /**
     * One timestamp serves all guarded views, so a click on any view within 600 ms of an accepted
     * click elsewhere is dropped. Because it starts at 0, the first click gets through.
     */
    private var lastClickTime = 0L

    /** Opens the page in the Facebook app when it is installed, otherwise in the browser. */
    fun openFacebookApp(context: Context) {
        val installed = try {
            context.packageManager.getPackageInfo("com.facebook.katana", 0); true
        } catch (e: Exception) {
            false
        }
        val uri = if (installed) "fb://page/${AppConstant.FACEBOOK_ID}" else AppConstant.FACEBOOK_URL
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }

    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    /** Runs action on a click, ignoring clicks that follow the last one too closely. */
    fun setSingleClick(view: View, action: () -> Unit) {
        view.setOnClickListener {
            val now = System.currentTimeMillis()
            // Only accepted clicks move it: clicks at 1000, 1500 and 1700 ms run, skip (500 < 600)
            // and run (700 ≥ 600).
            if (now - lastClickTime >= SINGLE_CLICK_INTERVAL) {
                lastClickTime = now
                action()
            }
        }
    }

    /**
     * Without this name the extension compiles to the same JVM signature as setSingleClick(View,
     * action) and clashes.
     */
    @JvmName("setSingleClickOn")
    fun View.setSingleClick(action: () -> Unit) = setSingleClick(this, action)

    /** Server date (yyyy-MM-dd) to the shown form (yyyy.MM.dd); other text is returned as it is. */
    fun convertTime(time: String): String = try {
        val date = SimpleDateFormat(AppConstant.TIME_STAMP_SERVER, Locale.ROOT).parse(time)
        SimpleDateFormat(AppConstant.TIME_STAMP_CUSTOM, Locale.ROOT).format(date!!)
    } catch (e: Exception) {
        time
    }

    /** A copy of list[from, to) clipped to the list's bounds. */
    fun <T> safeSubList(list: List<T>, from: Int, to: Int): List<T> =
        ArrayList(list.subList(from.coerceIn(0, list.size), to.coerceIn(from.coerceIn(0, list.size), list.size)))

    /** Shares the item's deep link, which SplashActivity opens. */
    fun shareItemUrl(activity: Activity, title: String, destination: String, id: String) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, "$title\n$DEEP_LINK_SCHEME://$destination?id=$id")
        }
        activity.startActivity(Intent.createChooser(send, title))
    }
}
