/*
 * One dated entry of text content, as held in an Application's applicationFlows list.
 */
package com.dravibex.vtcmobileapp.data

data class ApplicationContent(
    val date: String,
    val content: String
)
