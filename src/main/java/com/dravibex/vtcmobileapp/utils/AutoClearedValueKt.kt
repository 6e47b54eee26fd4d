@file:JvmName("AutoClearedValueKt")

package com.dravibex.vtcmobileapp.utils

import androidx.fragment.app.Fragment

/**
 * Use as a delegated var in a fragment; the stored value lives only as long as that fragment's
 * view.
 */
fun <T : Any> Fragment.autoCleared(): AutoClearedValue<T> {
    return AutoClearedValue(this)
}
