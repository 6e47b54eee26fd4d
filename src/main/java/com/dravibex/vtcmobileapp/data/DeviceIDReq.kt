/*
 * Wraps one device id string in a data class that compares by value.
 */
package com.dravibex.vtcmobileapp.data

data class DeviceIDReq(
    val deviceId: String
)
