// Stand-in for the Facebook Android SDK 3.x (com.facebook.android), which no registry here serves.
package com.facebook.android;

/** An error reported by the Facebook service. */
public class FacebookError extends RuntimeException {
  /**
   * Only a message is taken here; the SDK's FacebookError can also carry an error type and code.
   */
  public FacebookError(String message) {
    super(message);
  }
}
