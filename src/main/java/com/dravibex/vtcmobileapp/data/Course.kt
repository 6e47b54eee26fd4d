/*
 * Pairs a course URL with its identifier, and as a data class compares by value.
 */
package com.dravibex.vtcmobileapp.data

data class Course(
    val url: String,
    val id:String
)
