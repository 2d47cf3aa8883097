// Stand-in for the KYC SDK, which no registry serves.
package com.khoslalabs.vikycapi;

public final class TimeUtil {

    private TimeUtil() {
    }

    /** The current time in milliseconds. */
    public static long getCurTimeMilisec() {
        return System.currentTimeMillis();
    }
}
