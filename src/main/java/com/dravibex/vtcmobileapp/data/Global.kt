/*
 * The companion keeps mutable tag and interest lists and a device id that any code can read or
 * change without an instance.
 */
package com.dravibex.vtcmobileapp.data

class Global {
    companion object {
        var tags: ArrayList<StudyInterestAndTag> = arrayListOf()
        var interests: ArrayList<StudyInterestAndTag> = arrayListOf()
        var deviceId:String = ""
    }
}
