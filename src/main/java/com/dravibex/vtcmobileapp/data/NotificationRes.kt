/*
 * Holds one notification's message, title and id as a single immutable value that compares by its
 * fields.
 */
package com.dravibex.vtcmobileapp.data

data class NotificationRes(
    val message: String,
    val title: String,
    val id: String
)
