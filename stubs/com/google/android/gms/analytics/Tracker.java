/*
 * Stand-in for Google Play services' com.google.android.gms.analytics.Tracker (Play services'
 * analytics can't be had here): takes hits and records nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void send(Map<String, String> params) {
    }
}
