/*
 * Groups the event, banner, course and card lists with an unread count.
 */
package com.dravibex.vtcmobileapp.data

class HomeData(val events: List<Event>, val carousellBanners: List<Banner>, val courses: List<Course>, val cards: List<HomeCard>, val unreadCount: Int)
