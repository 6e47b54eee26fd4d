/*
 * Groups an apply URL and a section title with a list of dated content entries.
 */
package com.dravibex.vtcmobileapp.data

data class Application(
    val applyUrl: String,
    val sectionTitle: String,
    val applicationFlows: ArrayList<ApplicationContent>
)
