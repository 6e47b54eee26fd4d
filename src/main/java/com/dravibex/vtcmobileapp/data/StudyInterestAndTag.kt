/*
 * Holds a study interest or tag with its color code. As a plain class, not a data class, it
 * compares by identity.
 */
package com.dravibex.vtcmobileapp.data

class StudyInterestAndTag(
    val value: String,
    val name: String,
    val createdAt: String,
    val id: String,
    val colorCode: String
)
