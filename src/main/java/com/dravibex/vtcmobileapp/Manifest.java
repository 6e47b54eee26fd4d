package com.dravibex.vtcmobileapp;

/**
 * Permission names follow the "<package>.permission.C2D_MESSAGE" form that GCM expects, so they
 * change with the package name.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission that allows to send and receive push messages
         */
        public static final String C2D_MESSAGE = "com.dravibex.vtcmobileapp.permission.C2D_MESSAGE";
    }
}
