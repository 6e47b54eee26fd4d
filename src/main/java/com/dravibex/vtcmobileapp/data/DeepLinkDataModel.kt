/*
 * Pairs a deep-link destination with an item id that may be null.
 */
package com.dravibex.vtcmobileapp.data

data class DeepLinkDataModel(val destination: DeepLinkDestination, val itemId: String?)
