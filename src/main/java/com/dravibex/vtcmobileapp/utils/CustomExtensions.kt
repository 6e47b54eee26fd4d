/*
 * Adds a pressed-state touch effect for any view, and a test for whether two collections share an
 * element.
 */
package com.dravibex.vtcmobileapp.utils

import android.view.MotionEvent
import android.view.View
import java.util.HashSet

/**
 * Replaces any existing touch listener. Returning true consumes every event, so the click fires
 * only via performClick after the 120 ms release animation ends.
 */
fun View.effectOnClick() {
    setOnTouchListener { v: View, event: MotionEvent? ->
        when (event?.action) {
            // Consumed like every other event, with no change to the view.
            null -> {
            }
            MotionEvent.ACTION_DOWN -> {
                v.alpha = 0.5f
                v.scaleX = 0.95f
                v.scaleY = 0.95f
            }
            MotionEvent.ACTION_UP -> {
                v.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(120).withEndAction {
                    performClick()
                }.start()
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled touch restores the look at once and never clicks.
                v.alpha = 1f
                v.scaleX = 1f
                v.scaleY = 1f
            }
        }
        true
    }
}

fun <T> Collection<T>.containsAny(other: Collection<T>): Boolean {
    // Reuses the receiver when it is already a Set, otherwise copies it for hashed lookups. An
    // empty other gives false.
    val set = this as? Set<T> ?: HashSet(this)
    // For example, listOf(1, 2).containsAny(listOf(3, 2)) copies [1, 2] into a set and returns
    // true on reaching 2.
    return other.any { set.contains(it) }
}
