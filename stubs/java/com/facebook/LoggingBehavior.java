// Stand-in for the Facebook SDK 4.x, which no registry here serves.
package com.facebook;

/** Kinds of SDK logging. Only the one the app turns on. */
public enum LoggingBehavior {
  APP_EVENTS
}
