// Stand-in for the GCM client library (gcm.jar, com.google.android.gcm), which no registry here serves.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import java.util.UUID;

/**
 * Registers with no server: register() makes a registration id (or reuses the stored one), stores
 * it and starts the app's GCMIntentService (package name + ".GCMIntentService") with the
 * REGISTRATION intent that the GCM service would have delivered; unregister() starts the service
 * with an "unregistered" REGISTRATION intent. GCMBaseIntentService dispatches both to
 * onRegistered / onUnregistered.
 */
public final class GCMRegistrar {
  static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
  static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
  static final String EXTRA_REGISTRATION_ID = "registration_id";
  static final String EXTRA_UNREGISTERED = "unregistered";
  static final String EXTRA_ERROR = "error";
  static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
  private static final String PREFERENCES = "com.google.android.gcm";
  private static final String PROPERTY_REG_ID = "regId";

  private GCMRegistrar() {
  }

  /** The real one throws without Google services; every device qualifies here. */
  public static void checkDevice(Context context) {
  }

  /** The real one checks the manifest's GCM entries; nothing is checked here. */
  public static void checkManifest(Context context) {
  }

  public static void register(Context context, String... senderIds) {
    // Sender ids go unused and no server is asked; a stored id is reused, while the library always
    // sends a fresh request to GCM.
    String regId = getRegistrationId(context);
    if (regId.length() == 0) {
      regId = "APA91-stand-in-" + UUID.randomUUID().toString().replace("-", "");
    }
    setRegistrationId(context, regId);
    context.startService(serviceIntent(context, ACTION_REGISTRATION)
        .putExtra(EXTRA_REGISTRATION_ID, regId));
  }

  /** The stored id is cleared when the service handles the intent, and given to onUnregistered. */
  public static void unregister(Context context) {
    context.startService(serviceIntent(context, ACTION_REGISTRATION)
        .putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
  }

  /** The stored registration id, or "" when not registered. */
  public static String getRegistrationId(Context context) {
    // The stored id is kept across app versions; the library drops it when the app's version code
    // has changed since it was saved.
    return prefs(context).getString(PROPERTY_REG_ID, "");
  }

  /** Stores the id and gives the previous one. */
  static String setRegistrationId(Context context, String regId) {
    String old = getRegistrationId(context);
    prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    return old;
  }

  private static Intent serviceIntent(Context context, String action) {
    return new Intent(action).setClassName(context.getPackageName(),
        context.getPackageName() + ".GCMIntentService");
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
  }
}
