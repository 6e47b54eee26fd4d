/*
 * Holds one student sharing entry. Gson fills imageUrl from the JSON key imgUrl, and only imageUrl
 * and createdAt may be null.
 */
package com.dravibex.vtcmobileapp.data

import com.google.gson.annotations.SerializedName

data class StudentSharing(
    val id: String,
    val title: String,
    val date: String,
    val profile: String,
    val quote: String,
    val name: String,
    val url: String,

    @SerializedName("imgUrl")
    val imageUrl: String?,

    val createdAt: String?
)
