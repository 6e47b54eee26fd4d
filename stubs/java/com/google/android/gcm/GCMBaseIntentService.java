// Stand-in for the GCM client library (gcm.jar, com.google.android.gcm), which no registry here serves.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the intents GCM delivers, on the IntentService worker thread:
 * "com.google.android.c2dm.intent.REGISTRATION" with "registration_id" -> onRegistered, with
 * "unregistered" -> onUnregistered (old id), with "error" -> onRecoverableError for
 * SERVICE_NOT_AVAILABLE (no retry is scheduled) or onError otherwise;
 * "com.google.android.c2dm.intent.RECEIVE" -> onMessage(context, intent), the message data
 * being the intent's extras. The context passed is the application context.
 */
public abstract class GCMBaseIntentService extends IntentService {
  private final String[] senderIds;

  protected GCMBaseIntentService(String... senderIds) {
    super("GCMIntentService");
    this.senderIds = senderIds;
  }

  @Override
  public final void onHandleIntent(Intent intent) {
    if (intent == null) {
      return;
    }
    Context context = getApplicationContext();
    String action = intent.getAction();
    if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
      String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
      String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
      if (regId != null) {
        GCMRegistrar.setRegistrationId(context, regId);
        onRegistered(context, regId);
      } else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
        onUnregistered(context, GCMRegistrar.setRegistrationId(context, ""));
      } else if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
        onRecoverableError(context, error);
      } else if (error != null) {
        onError(context, error);
      }
    } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
      // Every RECEIVE intent comes to onMessage; the library instead sends one whose message_type
      // is deleted_messages to onDeletedMessages, which this class lacks.
      onMessage(context, intent);
    }
  }

  protected abstract void onRegistered(Context context, String registrationId);

  protected abstract void onUnregistered(Context context, String registrationId);

  protected abstract void onMessage(Context context, Intent intent);

  protected abstract void onError(Context context, String errorId);

  /** Returning true asks for a retry; none is made here. */
  protected boolean onRecoverableError(Context context, String errorId) {
    return true;
  }
}
