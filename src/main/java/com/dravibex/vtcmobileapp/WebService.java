/*
 * Turns a WebserviceType into one asynchronous HTTP request and hands the response to the caller's
 * handler. initWS serves JSON handlers. It builds own-server endpoints from the configured server
 * root, and YouTube and course-data URLs from system properties with built-in defaults. initWSXML
 * serves a plain response handler and handles only getCourseDetail. Each call creates its own
 * AsyncHttpClient, so nothing is shared between requests; types with no case, such as updatePush
 * in both methods, fall to default and send nothing.
 */
package com.dravibex.vtcmobileapp;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.entity.StringEntity;

public final class WebService {
	/**
	 * getCourseDetail is the only value both methods handle.
	 */
	public enum WebserviceType {
		checkContentUpdate, checkIconUpdate, getBanner, getPush, getYoutubePlaylist, getYoutubeVideo, updatePush, getAskVWA, askVWA, getLastUpdateTime, getInterestCourse, getCourseDetail, getOtherCourse, getRemarks, getMockPage
	}

	public static void initWSXML(Context context, WebserviceType Type,
			StringEntity postEntity, AsyncHttpResponseHandler theHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		switch (Type) {

		case getCourseDetail:
			// Fetches the course XML from the vtc.courseData system property, or from the default
			// URL when it is unset; postEntity is not used.
			client.get(
					context,
					System.getProperty("vtc.courseData", "http://www.college.example/admission/data/course_tc.xml"),
					theHandler);
			break;

		default:
			break;
		}
	}

	public static void initWS(Context context, WebserviceType Type,
			StringEntity postEntity, JsonHttpResponseHandler theHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		// Own-server paths sit under the serverRoot setting (CommonUtilites.serverRoot). GET cases ignore postEntity.
		String url = CommonUtilites.serverRoot(context);
		switch (Type) {
		// POST cases send postEntity as the request body, labelled application/json.
		case checkContentUpdate:
			client.post(context,
					url + "/index.php/ws/checkcontentupdate", postEntity,
					"application/json", theHandler);
			break;
		case checkIconUpdate:
			client.post(context, url
					+ "/index.php/ws/checkiconupdate", postEntity,
					"application/json", theHandler);
			break;
		case getBanner:
			client.get(context,
					url + "/index.php/ws/getBanner", theHandler);
			break;
		case getPush:
			client.get(context,
					url + "/index.php/ws/getpushmessage", theHandler);
			break;
		case getYoutubePlaylist:
			// Requests only the first page of up to 50 playlists, since no page token is passed.
			client.get(
					context,
					System.getProperty("vtc.youtubeApi", "https://www.googleapis.com/youtube/v3") + "/playlists?part=snippet&channelId=YOUR_YOUTUBE_CHANNEL_ID&maxResults=50&key=YOUR_YOUTUBE_API_KEY",
					theHandler);
			break;
		case getYoutubeVideo:
			String id = null;
			try {
				// For this type postEntity carries the playlist id as plain body text rather than
				// JSON. It is read back and inserted into the query unencoded, so an id of PL123
				// yields ...playlistId=PL123&maxResults=50...
				id = convertStreamToString(postEntity.getContent());
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			client.get(
					context,
					System.getProperty("vtc.youtubeApi", "https://www.googleapis.com/youtube/v3") + "/playlistItems?part=snippet&playlistId="
							+ id
							+ "&maxResults=50&key=YOUR_YOUTUBE_API_KEY",
					theHandler);
			break;

		case getAskVWA:
			client.post(context,
					url + "/index.php/ws/getAskVWA", postEntity,
					"application/json", theHandler);
			break;
		case askVWA:
			client.post(context,
					url + "/index.php/ws/askVWA", postEntity,
					"application/json", theHandler);
			break;
		case getLastUpdateTime:
			client.get(context,
					url + "/index.php/ws/getLastUpdateTime", theHandler);
			break;
		case getInterestCourse:
			client.post(context,
					url + "/index.php/ws/getCourse", postEntity,
					"application/json", theHandler);
			break;
		// Same URL as initWSXML's getCourseDetail, but here the response goes to a JSON handler.
		case getCourseDetail:
			client.get(
					context,
					System.getProperty("vtc.courseData", "http://www.college.example/admission/data/course_tc.xml"),
					theHandler);
			break;
		case getOtherCourse:
			client.get(
					context,
					url + "/index.php/ws/getOtherCourse",
					theHandler);
			break;
		case getRemarks:
			client.get(
					context,
					url + "/index.php/ws/getRemarks",
					theHandler);
			break;
		case getMockPage:
			client.get(
					context,
					url + "/index.php/ws/getMockChoicePage",
					theHandler);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the whole stream with the platform default charset and closes it after the last line.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			// readLine strips line breaks, so lines are joined without them: "ab\ncd" becomes
			// "abcd".
			sb.append(line);
		}
		is.close();
		return sb.toString();
	}
}
