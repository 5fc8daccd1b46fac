// Stand-in for Flurry's FlurryAgent (the analytics service is not served here): the calls
// com/nortanix/PlanetAnalytics.java makes; each logs what it got (tag "FlurryAgent").
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    /**
     * Only logs here; the real FlurryAgent starts an analytics session that reports to Flurry's
     * service.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "onStartSession " + context.getClass().getName() + " " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession " + context.getClass().getName());
    }

    public static void logEvent(String eventId, boolean timed) {
        Log.i(TAG, "logEvent " + eventId + " timed=" + timed);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.i(TAG, "logEvent " + eventId + " " + parameters + " timed=" + timed);
    }

    public static void endTimedEvent(String eventId) {
        Log.i(TAG, "endTimedEvent " + eventId);
    }

    public static void setContinueSessionMillis(long millis) {
        Log.i(TAG, "setContinueSessionMillis " + millis);
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.i(TAG, "onError " + errorId + " " + message + " " + errorClass);
    }

    public static void onPageView() {
        Log.i(TAG, "onPageView");
    }
}
