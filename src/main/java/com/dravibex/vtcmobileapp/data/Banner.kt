/*
 * Immutable banner record holding an image URL, a destination URL and an identifier.
 */
package com.dravibex.vtcmobileapp.data

class Banner(val imageUrl: String, val destinationUrl: String, val id: String)
