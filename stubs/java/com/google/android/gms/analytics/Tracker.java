// Local stand-in for com.google.android.gms:play-services-analytics (Google Analytics v4,
// Tracker). The served artifact is an empty shell and the real one sends hits to Google's
// servers; this one merges its own parameters into each hit, as the real tracker does, and keeps
// the sent hits in memory, where tests can read them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private boolean exceptionReporting;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    /** Sets a parameter sent with every later hit; a null value removes it. */
    public synchronized void set(String key, String value) {
        if (key == null) {
            throw new NullPointerException("Key should be non-null");
        }
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    /** The screen name sent with every later hit ("&cd"). */
    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public synchronized void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public synchronized void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public synchronized void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    /** Sends a hit built by HitBuilders: the tracker's parameters, overridden by the hit's. */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> merged = new LinkedHashMap<>(params);
        if (hit != null) {
            merged.putAll(hit);
        }
        sentHits.add(Collections.unmodifiableMap(merged));
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<>(sentHits));
    }
}
