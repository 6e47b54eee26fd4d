/*
 * Runs a block on the default SharedPreferences, given both as receiver and as argument, and
 * returns whatever the block returns.
 */
package com.dravibex.vtcmobileapp.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * Reads the default preferences file, the one preferencesEditor writes.
 */
inline fun <T> Context.preferences(block: SharedPreferences.(SharedPreferences) -> T): T {
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    return prefs.block(prefs)
}

/**
 * Both functions would compile to the same static Java signature, so this one gets a different
 * Java name.
 */
@JvmName("preferencesOf")
inline fun <T> preferences(context: Context, block: SharedPreferences.(SharedPreferences) -> T): T =
    context.preferences(block)

fun preferencesEditor(context: Context, vararg pairs: Pair<String, Any?>): SharedPreferences.Editor =
    context.preferencesEditor(*pairs)
