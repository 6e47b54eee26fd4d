package com.dravibex.vtcmobileapp;

import android.content.Context;

/**
 * Constants shared by the activities; GA is the tracker account passed to startNewSession.
 */
public final class CommonUtilites {
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    static final String GA = "UA-XXXXXXXX-X";
    static final int debug_mode = 0;

    /** The own server's root: the system property "vtc.serverRoot" overrides R.string.serverRoot. */
    static String serverRoot(Context context) {
        return System.getProperty("vtc.serverRoot", context.getString(R.string.serverRoot));
    }
}
