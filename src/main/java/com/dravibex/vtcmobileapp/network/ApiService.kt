/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, so a Retrofit instance can
 * generate an implementation in which each method builds one request from its annotations. Every
 * method returns an RxJava 3 Observable of BaseResponse wrapping the payload type shown, and the
 * request is made when the Observable is subscribed, not when the method is called. Most calls
 * identify the device through a deviceId query parameter, and the clip calls also post an
 * ObjectsByIdRequest body.
 */
package com.dravibex.vtcmobileapp.network

import com.dravibex.vtcmobileapp.data.Application
import com.dravibex.vtcmobileapp.data.BaseResponse
import com.dravibex.vtcmobileapp.data.Contact
import com.dravibex.vtcmobileapp.data.DeviceRes
import com.dravibex.vtcmobileapp.data.Event
import com.dravibex.vtcmobileapp.data.HomeData
import com.dravibex.vtcmobileapp.data.MediaInfo
import com.dravibex.vtcmobileapp.data.MemberRegister
import com.dravibex.vtcmobileapp.data.Notification
import com.dravibex.vtcmobileapp.data.ObjectsByIdRequest
import com.dravibex.vtcmobileapp.data.StudentSharing
import com.dravibex.vtcmobileapp.data.StudyInterestAndTag
import com.dravibex.vtcmobileapp.data.VersionInfo
import com.dravibex.vtcmobileapp.data.Video

import io.reactivex.rxjava3.core.Observable

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    @GET("contact")
    fun getContact(): Observable<BaseResponse<Contact>>

    @POST("members/verifymember")
    fun checkDevice(@Query("deviceId") deviceId: String): Observable<BaseResponse<DeviceRes>>

    @GET("applications")
    fun getApplication(@Query("deviceId") deviceId: String): Observable<BaseResponse<Application>>

    @GET("events")
    fun getEvents(@Query("deviceId") deviceId: String): Observable<BaseResponse<List<Event>>>

    /**
     * The id is put into the path, so getEvent("42") requests events/42. Retrofit URL-encodes the
     * value, so a slash inside it does not add a path segment.
     */
    @GET("events/{id}")
    fun getEvent(@Path("id") id: String): Observable<BaseResponse<Event>>

    @GET("getHome")
    fun getHome(@Query("deviceId") deviceId: String): Observable<BaseResponse<HomeData>>

    @GET("studyinterests")
    fun getStudyInterests(): Observable<BaseResponse<List<StudyInterestAndTag>>>

    @GET("studylevels")
    fun getStudyTags(): Observable<BaseResponse<List<StudyInterestAndTag>>>

    /**
     * The Retrofit instance's converter serialises the MemberRegister object into the request
     * body. The payload type Any leaves the response data untyped for callers.
     */
    @POST("members")
    fun registerMember(@Body member: MemberRegister): Observable<BaseResponse<Any>>

    @GET("videos")
    fun getVideos(@Query("deviceId") deviceId: String): Observable<BaseResponse<List<Video>>>

    @GET("verifyversion")
    fun verifyVersion(): Observable<BaseResponse<VersionInfo>>

    /**
     * Every clips call follows this pattern: the ObjectsByIdRequest goes in the body, deviceId
     * goes in the query, and the result is a list of the matching type.
     */
    @POST("videos/clips")
    fun getVideosById(@Body objectsByIdRequest: ObjectsByIdRequest, @Query("deviceId") deviceId: String): Observable<BaseResponse<List<Video>>>

    @POST("events/clips")
    fun getEventsById(@Body objectsByIdRequest: ObjectsByIdRequest, @Query("deviceId") deviceId: String): Observable<BaseResponse<List<Event>>>

    /**
     * This returns ArrayList rather than List, as getNotifications does, so callers of these two
     * get a mutable list type.
     */
    @GET("gradsharings")
    fun getStudentSharing(@Query("deviceId") deviceId: String): Observable<BaseResponse<ArrayList<StudentSharing>>>

    @POST("gradsharings/clips")
    fun getStudentSharingById(@Body objectsByIdRequest: ObjectsByIdRequest, @Query("deviceId") deviceId: String): Observable<BaseResponse<List<StudentSharing>>>

    @POST("mediainfos/clips")
    fun getMediaInfoById(@Body objectsByIdRequest: ObjectsByIdRequest, @Query("deviceId") deviceId: String): Observable<BaseResponse<List<MediaInfo>>>

    @GET("mediainfos")
    fun getMediaInfo(@Query("deviceId") deviceId: String): Observable<BaseResponse<List<MediaInfo>>>

    @GET("notifications")
    fun getNotifications(@Query("deviceId") deviceId: String): Observable<BaseResponse<ArrayList<Notification>>>

    /**
     * Uses PUT with both a path value and a query value: markReadNotification("7", "d1") sends
     * notifications/7?deviceId=d1 and returns a single Notification in BaseResponse.
     */
    @PUT("notifications/{notificationId}")
    fun markReadNotification(@Path("notificationId") notificationId: String,@Query("deviceId") deviceId: String): Observable<BaseResponse<Notification>>

}
