/*
 * Stand-in for the Flurry analytics SDK, which is not served here: it writes each event to the
 * log instead of sending it. Only the members the game calls.
 */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void logEvent(String name) {
        Log.i(TAG, name);
    }

    public static void logEvent(String name, Map<String, String> params) {
        Log.i(TAG, name + " " + params);
    }

    public static void logEvent(String name, Map<String, String> params, boolean timed) {
        Log.i(TAG, name + " " + params + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String name) {
        Log.i(TAG, "end " + name);
    }
}
