// Stand-in for the Facebook Android SDK 3.x (com.facebook.android), which no registry here serves.
package com.facebook.android;

/** An error of the dialog itself (such as a page that failed to load). */
public class DialogError extends Throwable {
  private final int errorCode;
  private final String failingUrl;

  public DialogError(String message, int errorCode, String failingUrl) {
    super(message);
    this.errorCode = errorCode;
    this.failingUrl = failingUrl;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getFailingUrl() {
    return failingUrl;
  }
}
