// Stand-in for the Facebook Android SDK 3.x (com.facebook.android), which no registry here serves.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A sign-in with no network. authorize() and dialog() complete their listener at once, on the
 * calling thread: authorize() with a made token valid for 60 days (Bundle access_token,
 * expires_in), dialog() with a made post_id. request() answers small JSON strings: "me" gives
 * the user, a POST to a ".../feed" path records the post (static getPosts) and gives its id.
 * Without a valid session request() gives an OAuthException error object. The session lives in
 * this object's fields.
 */
public class Facebook {
  public static final int FORCE_DIALOG_AUTH = -1;
  private static final long EXPIRES_IN_SECONDS = 60L * 24 * 60 * 60;

  private static final List<Bundle> posts = new ArrayList<>();
  private final String appId;
  private String accessToken;
  private long accessExpires;

  public Facebook(String appId) {
    if (appId == null) {
      throw new IllegalArgumentException("You must specify your application ID when instantiating a Facebook object.");
    }
    this.appId = appId;
  }

  public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
    // This stub ignores permissions and activityCode, so FORCE_DIALOG_AUTH changes nothing; the
    // SDK uses a negative code to skip single sign-on and show its login dialog.
    setAccessToken("stand-in-token-" + UUID.randomUUID().toString().replace("-", ""));
    setAccessExpires(System.currentTimeMillis() + EXPIRES_IN_SECONDS * 1000);
    Bundle values = new Bundle();
    values.putString("access_token", accessToken);
    values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
    listener.onComplete(values);
  }

  /** Single sign-on is never started, so there is no result to hand on. */
  public void authorizeCallback(int requestCode, int resultCode, Intent data) {
  }

  public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
    Bundle values = new Bundle();
    // This stub ignores action, so every dialog is recorded as a wall post; the SDK opens the
    // named dialog in a web view and reports what the user did there.
    values.putString("post_id", addPost(parameters));
    listener.onComplete(values);
  }

  public String request(String graphPath) throws MalformedURLException, IOException {
    return request(graphPath, new Bundle(), "GET");
  }

  public String request(String graphPath, Bundle parameters, String httpMethod)
      throws MalformedURLException, IOException {
    if (!isSessionValid()) {
      return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used.\"}}";
    }
    if ("POST".equals(httpMethod) && graphPath.endsWith("feed")) {
      return "{\"id\":\"" + addPost(parameters) + "\"}";
    }
    if ("me".equals(graphPath)) {
      return "{\"id\":\"100000000000001\",\"name\":\"Stand-in User\"}";
    }
    return "{}";
  }

  /** Clears the session; gives "true" as the real logout did. */
  public String logout(Context context) throws MalformedURLException, IOException {
    setAccessToken(null);
    setAccessExpires(0);
    return "true";
  }

  public boolean isSessionValid() {
    return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
  }

  public String getAccessToken() {
    return accessToken;
  }

  public long getAccessExpires() {
    return accessExpires;
  }

  public void setAccessToken(String token) {
    accessToken = token;
  }

  public void setAccessExpires(long time) {
    accessExpires = time;
  }

  public String getAppId() {
    return appId;
  }

  /** The wall posts made through any Facebook object, in order (copies of their parameters). */
  public static List<Bundle> getPosts() {
    synchronized (posts) {
      return new ArrayList<>(posts);
    }
  }

  private static String addPost(Bundle parameters) {
    synchronized (posts) {
      posts.add(parameters == null ? new Bundle() : new Bundle(parameters));
      return "100000000000001_" + posts.size();
    }
  }

  public interface DialogListener {
    void onComplete(Bundle values);

    void onFacebookError(FacebookError e);

    void onError(DialogError e);

    void onCancel();
  }
}
