/*
 * Value holder for one media item, whose image and interest list may be null.
 */
package com.dravibex.vtcmobileapp.data

data class MediaInfo(val id:String,val title: String, val date: String, val url: String, val imageUrl: String?, val targetStudyInterest: List<TargetStudyInterest>?) {
}
