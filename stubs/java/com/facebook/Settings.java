// Stand-in for the Facebook Android SDK 3.x (com.facebook.Settings), which no registry here serves.
package com.facebook;

import android.content.Context;
import java.util.HashSet;
import java.util.Set;

/** Records the app ids whose install was published; nothing is sent. */
public final class Settings {
  private static final Set<String> publishedInstalls = new HashSet<>();

  private Settings() {
  }

  public static synchronized boolean publishInstall(Context context, String applicationId) {
    publishedInstalls.add(applicationId);
    return true;
  }

  public static synchronized boolean isInstallPublished(String applicationId) {
    return publishedInstalls.contains(applicationId);
  }
}
