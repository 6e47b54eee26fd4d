/*
 * Holds shared string keys and fixed values for the app: preference keys, keys for passing values
 * such as notification fields and item ids, date patterns, external links and a set of
 * study-interest values. Every entry is a read-only val on a singleton object, so each one is set
 * up once when its object is first used and is then read by name.
 */
package com.dravibex.vtcmobileapp.utils

object AppConstant {
    val DEVICE_ID_KEY =
        "device_id_key"

    val STUDY_LEVEL_ID = "pref_study_level"
    val PUSH_NOTI_TOKEN = "push_noti_token"
    val OPEN_APP_W_NOTI = "open_app_w_noti"
    val FROM_COLLECTION_PAGE = "from_collection_page"
    val STUDY_INTEREST_IDs = "pref_study_interest"

    /**
     * Groups the preference keys for saved collection ids with the flags that record whether each
     * collection's notice has been shown.
     */
    object pref_collection_ids {
        val COLLECTION_VIDEO_IDs = "collection_video"
        val COLLECTION_EVENT_IDs = "collection_event"
        val COLLECTION_NEWS_IDs = "collection_news"
        val COLLECTION_STUDENT_SHARE_IDs = "collection_student_share"
        val COLLECTION_MEDIA_IDs = "collection_news"

        val COLLECTION_VIDEO_NOTICE_SHOW = "is_show_collection_video_notice"
        val COLLECTION_EVENT_NOTICE_SHOW = "is_show_collection_event_notice"
        val COLLECTION_STUDENT_SHARE_NOTICE_SHOW = "is_show_collection_student_share_notice"
        val COLLECTION_MEDIA_NOTICE_SHOW = "is_show_collection_news_notice"
    }

    val EVENT_ID = "EVENT_ID"
    val STUDENT_SHARING_ID = "student_sharing_id"

    val NOTIFICATION_ITEM = "notification_item"
    val NOTIFICATION_ID = "notification_id"
    val NOTIFICATION_TITLE = "notification_title"
    val NOTIFICATION_TIME = "notification_time"
    val NOTIFICATION_CONTENT = "notification_content"
    val NOTIFICATION_DEEPLINK = "notification_deeplink"
    val NOTIFICATION_IDs = "notification_ids"

    val MEDIA_ID = "news_id"

    /**
     * Both are date patterns with the same year, month and day order. The server form separates
     * the parts with dashes, and the custom form uses dots in their place.
     */
    val TIME_STAMP_SERVER = "yyyy-MM-dd"
    val TIME_STAMP_CUSTOM = "yyyy.MM.dd"

    val FACEBOOK_URL = "https://www.facebook.com/examplepage"
    val FACEBOOK_ID = "YOUR_FACEBOOK_PAGE_ID"

    val NEWS_ITEM_LIMIT = 5

    /**
     * Fixed strings for each study-interest choice, compared or stored exactly as written.
     */
    object STUDY_INTEREST_VALUE {
        val HEALTH_AND_SCIENCE =  "HealthAndLifeSciences"
        val BUSINESS = "Business"
        val CHILDCARE = "ChildcareElderlyAndCommunityServices"
        val DESIGN = "Design"
        val ENGINEERING = "Engineering"
        val HOTEL = "Hotel"
        val INFORMATION_TECHNOLOGY = "InformationTechnology"
    }

    val DEEP_LINK_DATA = "deep_link_data"

    val S6_APPLY_KEY = "s6_apply_key"
    val S6_APPLY_LINK = "https://portal-one.example/"
    val OTHER_APPLY_KEY = "other_apply_key"
    val OTHER_APPLY_LINK = "https://portal-two.example/mobileform/"
}
