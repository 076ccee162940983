package com.evvavik.ekamenoclient;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Application that hands out one analytics tracker per TrackerName, created on first use.
 */
public class AnalyticsApp extends Application {

    // Placeholder, like the other service keys in the code (GcmWorker.SENDER_ID, eKTools.getIabToken).
    private static final String PROPERTY_ID = "YOUR_ANALYTICS_PROPERTY_ID";

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }
}
