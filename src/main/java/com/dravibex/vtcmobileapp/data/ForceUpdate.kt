/*
 * Holds an enable flag together with an Android update URL and a version string.
 */
package com.dravibex.vtcmobileapp.data

data class ForceUpdate(
    val enable : Boolean,
    val androidUpdateUrl : String,
    val versionAndroid : String
)
