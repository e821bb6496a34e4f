// Stand-in for Google Analytics' Tracker, because the SDK is not to be had from the package
// registry: it keeps the screen name and the hits it is sent, and logs each hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Stores a copy of the hit with the current screen name as "&cd". */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&cd", screenName);
        hits.add(hit);
        Log.d("Tracker", "hit: " + hit);
    }
}
