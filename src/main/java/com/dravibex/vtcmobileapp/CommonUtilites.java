package com.dravibex.vtcmobileapp;

/**
 * Constants shared by the activities; GA is the tracker account passed to startNewSession.
 */
public final class CommonUtilites {
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    static final String GA = "UA-XXXXXXXX-X";
    static final int debug_mode = 0;
}
