package com.evvavik.ekamenoclient.ui.templates;

import android.support.v7.app.AppCompatActivity;

/**
 * Adds no members to android.support.v7.app.AppCompatActivity.
 */
public class AnalyticsActionBarActivity extends AppCompatActivity {
}
