/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent (com.flurry.android:analytics), which no
 * registry here serves. It is not the analytics service: it sends nothing anywhere and only keeps
 * the settings, key and session count that the app hands it. It has the six static calls that
 * MainActivity makes.
 */
package com.flurry.android;

import android.content.Context;

/**
 * setLogEnabled and setCaptureUncaughtExceptions only keep their flag, unlike the Flurry SDK,
 * which turns on its logging and reports uncaught exceptions.
 */
public final class FlurryAgent {

    private static boolean logEvents;
    private static boolean logEnabled;
    private static boolean captureUncaughtExceptions;
    private static String apiKey;
    private static int openSessions;

    private FlurryAgent() {
    }

    public static synchronized void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }

    public static synchronized void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static synchronized void init(Context context, String key) {
        apiKey = key;
    }

    public static synchronized void setCaptureUncaughtExceptions(boolean capture) {
        captureUncaughtExceptions = capture;
    }

    public static synchronized void onStartSession(Context context, String key) {
        if (key != null) {
            apiKey = key;
        }
        openSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }
}
