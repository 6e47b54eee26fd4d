/*
 * Device record holding a study level, an interest list, a registration flag and deviceIdFCM.
 */
package com.dravibex.vtcmobileapp.data

data class DeviceRes(
    val studyLevel : String,
    val studyInterest : List<String>,
    val registered : Boolean,
    val deviceIdFCM : String
)
