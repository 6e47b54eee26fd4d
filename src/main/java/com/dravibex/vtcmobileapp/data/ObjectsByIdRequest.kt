/*
 * Wraps a list of ids into one request body for looking up objects by id.
 */
package com.dravibex.vtcmobileapp.data

data class ObjectsByIdRequest (
    val ids: List<String>
)
