/*
 * Lets the user pick a role on first run. Each of the two buttons stores a role through
 * SystemTools.setRol (PLL for the client button, NODE for the node button), opens RegisterActivity
 * and finishes this screen. It also reports the activity's start and stop to Google Analytics.
 */
package com.evvavik.ekamenoclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evvavik.ekamenoclient.AnalyticsApp;
import com.evvavik.ekamenoclient.MainApp;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.ui.templates.AnalyticsActionBarActivity;

public class ActivityRol extends AnalyticsActionBarActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tutorial_fragment_final);

    }

    @Override
    protected void onResume() {
        super.onResume();

        /*---AppSetUp---*/
        final Button client = (Button) findViewById(R.id.client_button);
        // The listeners are attached in onResume, so they are set again on every resume, and each
        // call replaces the previous listener.
        client.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1. Set SystemTools Rol
                SystemTools.setRol(ActivityRol.this, SystemTools.roles.PLL);
                // 2. Change to RegisterActivity
                startActivity(new Intent(ActivityRol.this, RegisterActivity.class));
                // Finishing removes the chooser from the back stack, so pressing back in
                // RegisterActivity does not return here.
                finish();
            }
        });


        final Button node = (Button) findViewById(R.id.node_button);
        node.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1. Set SystemTools Rol
                SystemTools.setRol(ActivityRol.this, SystemTools.roles.NODE);
                // 2. Change to RegisterActivity
                startActivity(new Intent(ActivityRol.this, RegisterActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onStart() {

        super.onStart();

        /*---Analytics---*/
        // Get tracker.
        ((MainApp) getApplication()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER);

        // Paired with reportActivityStop in onStop, so Analytics sees each visible period of the
        // activity.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        /*---Analytics---*/
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }

}
