/*
 * Wraps an ApiService and implements the same interface by passing each call, unchanged, to the
 * wrapped instance, so code written against ApiService can take either one. No method here
 * transforms arguments, subscribes, adds a scheduler or handles errors. The Observable returned is
 * the one apiService produced, so threading and error handling stay with the subscriber. Because
 * every endpoint is an override, adding or changing a method in ApiService fails to compile until
 * the matching forwarder is written here.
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

/**
 * apiService is a public val, so callers can also reach the wrapped service directly and bypass
 * this class.
 */
class Repository(val apiService: ApiService) : ApiService {
    override fun getApplication(deviceId: String): Observable<BaseResponse<Application>> =
        apiService.getApplication(deviceId)

    override fun getContact(): Observable<BaseResponse<Contact>> =
        apiService.getContact()

    override fun getEvents(deviceId: String): Observable<BaseResponse<List<Event>>> =
        apiService.getEvents(deviceId)

    /**
     * The id passes straight through: getEvent("42") returns whatever apiService.getEvent("42")
     * returns, which the interface maps to events/42.
     */
    override fun getEvent(id: String): Observable<BaseResponse<Event>> =
        apiService.getEvent(id)

    override fun getHome(deviceId: String): Observable<BaseResponse<HomeData>> =
        apiService.getHome(deviceId)

    override fun getStudyInterests(): Observable<BaseResponse<List<StudyInterestAndTag>>> =
        apiService.getStudyInterests()

    override fun getStudyTags(): Observable<BaseResponse<List<StudyInterestAndTag>>> =
        apiService.getStudyTags()

    /**
     * The member object is handed on as it is. Any serialisation into a request body happens in
     * the wrapped service, not here.
     */
    override fun registerMember(member: MemberRegister): Observable<BaseResponse<Any>> =
        apiService.registerMember(member)

    override fun getVideos(deviceId: String): Observable<BaseResponse<List<Video>>> =
        apiService.getVideos(deviceId)

    override fun verifyVersion(): Observable<BaseResponse<VersionInfo>> =
        apiService.verifyVersion()

    override fun checkDevice(deviceId: String): Observable<BaseResponse<DeviceRes>> =
        apiService.checkDevice(deviceId)

    /**
     * Arguments keep the interface order, body first and deviceId second. Swapping them here would
     * not compile, because the types differ.
     */
    override fun getVideosById(
        objectsByIdRequest: ObjectsByIdRequest,
        deviceId: String
    ): Observable<BaseResponse<List<Video>>> =
        apiService.getVideosById(objectsByIdRequest, deviceId)

    override fun getEventsById(
        objectsByIdRequest: ObjectsByIdRequest,
        deviceId: String
    ): Observable<BaseResponse<List<Event>>> =
        apiService.getEventsById(objectsByIdRequest, deviceId)

    override fun getStudentSharingById(
        objectsByIdRequest: ObjectsByIdRequest,
        deviceId: String
    ): Observable<BaseResponse<List<StudentSharing>>> =
        apiService.getStudentSharingById(objectsByIdRequest, deviceId)

    override fun getStudentSharing(deviceId: String): Observable<BaseResponse<ArrayList<StudentSharing>>> =
        apiService.getStudentSharing(deviceId)

    override fun getMediaInfoById(
        objectsByIdRequest: ObjectsByIdRequest,
        deviceId: String
    ): Observable<BaseResponse<List<MediaInfo>>> =
        apiService.getMediaInfoById(objectsByIdRequest, deviceId)

    override fun getMediaInfo(deviceId: String): Observable<BaseResponse<List<MediaInfo>>> =
        apiService.getMediaInfo(deviceId)

    override fun getNotifications(deviceId: String): Observable<BaseResponse<ArrayList<Notification>>> =
        apiService.getNotifications(deviceId)

    /**
     * Both parameters are Strings, so the compiler cannot catch them being swapped. notificationId
     * must stay first so it lands in the path, and deviceId second so it goes in the query.
     */
    override fun markReadNotification(
        notificationId: String,
        deviceId: String
    ): Observable<BaseResponse<Notification>> =
        apiService.markReadNotification(notificationId, deviceId)
}
