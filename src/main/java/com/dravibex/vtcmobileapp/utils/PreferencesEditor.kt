/*
 * erase empties the preferences behind an editor. preferencesEditor stores each key and value in
 * the default file through the put method that matches the value's type, then returns the editor.
 */
package com.dravibex.vtcmobileapp.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import java.util.HashSet

/**
 * Clear SharedPreferences
 */
fun SharedPreferences.Editor.erase() {
    clear()
    // apply updates the in-memory values at once and writes the file in the background.
    apply()
}

/**
 * Write data to the default preferences file
 */
fun Context.preferencesEditor(vararg pairs: Pair<String, Any?>): SharedPreferences.Editor {
    // Writes to the default preferences file.
    val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
    // Each Pair splits into key and value, and the value's runtime type picks the put. So 3 goes
    // to putInt and 3L to putLong, and reading needs the matching getter.
    for ((key, value) in pairs) {
        when (value) {
            is String  -> {
                editor.remove(key); editor.apply()
            }
            is Set<*>  -> {
                // Throws IllegalArgumentException if any element of the set is not a String.
                require(value.all { it is String }) {
                    "Only Set<String> is supported"
                }
                editor.remove(key); editor.apply()
            }
        }
        // Only these types are stored. A null value reaches the else branch, where value!! throws
        // NullPointerException.
        @Suppress("UNCHECKED_CAST")
        when (value) {
            is Int     -> editor.putInt(key, value)
            is Long    -> editor.putLong(key, value)
            is String  -> editor.putString(key, value)
            is Float   -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Set<*>  -> editor.putStringSet(key, HashSet(value as Set<String>))
            else       -> throw IllegalArgumentException("Unsupported value type: ${value!!.javaClass}")
        }
    }
    // With no pairs nothing is applied, and the editor is still returned.
    if (pairs.isNotEmpty()) {
        editor.apply()
    }
    return editor
}
