// Stand-in for the Facebook SDK 4.x, which no registry here serves.
package com.facebook;

import java.util.HashSet;
import java.util.Set;

/** Records the settings the app makes; nothing is logged or sent. */
public final class FacebookSdk {
  private static boolean debugEnabled;
  private static boolean autoLogAppEventsEnabled;
  private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();

  private FacebookSdk() {
  }

  public static void setIsDebugEnabled(boolean enabled) {
    debugEnabled = enabled;
  }

  public static boolean isDebugEnabled() {
    return debugEnabled;
  }

  public static void setAutoLogAppEventsEnabled(boolean enabled) {
    autoLogAppEventsEnabled = enabled;
  }

  public static boolean getAutoLogAppEventsEnabled() {
    return autoLogAppEventsEnabled;
  }

  public static void addLoggingBehavior(LoggingBehavior behavior) {
    loggingBehaviors.add(behavior);
  }

  public static Set<LoggingBehavior> getLoggingBehaviors() {
    // This stub gives the live set, which callers can change; the SDK gives an unmodifiable copy.
    return loggingBehaviors;
  }
}
