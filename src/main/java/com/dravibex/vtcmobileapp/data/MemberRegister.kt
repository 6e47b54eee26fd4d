/*
 * Data class carrying device, study and app-version details plus a push opt-in flag, compared
 * field by field.
 */
package com.dravibex.vtcmobileapp.data

import java.util.ArrayList

data class MemberRegister(val deviceId:String, val platform:String, val studyLevel:String,
                          val studyInterest:ArrayList<String>, val versionNo:String,
                          val buildNo:String, val deviceIdFCM :String, val isReceivePush :Boolean)
