// Stand-in for the device's Google Play services token service (package com.google.android.gms),
// which is part of the device and is not rebuilt here: it answers the app's push token requests.
package playservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import java.util.UUID;

/**
 * Takes the com.google.iid.TOKEN_REQUEST broadcasts that play-services-cloud-messaging's Rpc sends
 * on Android O and later, and answers each as the service does: a REGISTRATION intent sent on the
 * request's Messenger ("google.messenger"), whose registration_id is the request id ("kid",
 * "|ID|n|") followed by a token made for the requesting app instance ("appid").
 */
public final class TokenRequestReceiver extends BroadcastReceiver {
  public static final String ACTION_TOKEN_REQUEST = "com.google.iid.TOKEN_REQUEST";

  @Override
  public void onReceive(Context context, Intent request) {
    // The token is made locally and afresh for each request, whatever sender the app names; the
    // real service gets it from Google's servers.
    String token = request.getStringExtra("appid") + ":APA91-stand-in-"
        + UUID.randomUUID().toString().replace("-", "");
    Message reply = Message.obtain();
    reply.obj = new Intent("com.google.android.c2dm.intent.REGISTRATION")
        .putExtra("registration_id", request.getStringExtra("kid") + token);
    try {
      ((Messenger) request.getParcelableExtra("google.messenger")).send(reply);
    } catch (RemoteException e) {
      // The asking app is gone; nobody waits for the answer.
    }
  }
}
