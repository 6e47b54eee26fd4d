/*
 * Holds the app's version info: a ForceUpdate value plus two optional apply links that Gson maps
 * from the keys s6applyLink and otherApplyLink.
 */
package com.dravibex.vtcmobileapp.data

import com.google.gson.annotations.SerializedName

data class VersionInfo(
    val forceUpdate: ForceUpdate,

    @SerializedName("s6applyLink")
    val s6ApplyLink: String?,

    @SerializedName("otherApplyLink")
    val otherApplyLink: String?
)
