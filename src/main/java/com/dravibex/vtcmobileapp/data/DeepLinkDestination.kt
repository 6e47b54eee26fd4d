/*
 * The fixed set of destinations that a DeepLinkDataModel can carry.
 */
package com.dravibex.vtcmobileapp.data

enum class DeepLinkDestination{
    Application,
    Home,
    ContactUs,
    Events,
    MediaInfos,
    Videos,
    Notification
}
