/*
 * Holds one video entry with its YouTube link. Gson fills playListName from the key playlistName,
 * and createdAt and targetStudyInterest may be null.
 */
package com.dravibex.vtcmobileapp.data

import com.google.gson.annotations.SerializedName

data class Video(
    val title: String,
    val imageUrl: String,
    val youtubeUrl: String,

    @SerializedName("playlistName")
    val playListName: String,

    val id: String,
    val createdAt: String?,
    val targetStudyInterest: List<TargetStudyInterest>?
)
