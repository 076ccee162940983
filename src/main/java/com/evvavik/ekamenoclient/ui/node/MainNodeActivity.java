/*
 * Main screen for the node role: on creation it starts the NodeMain service, builds the navigation
 * drawer and loads a web page whose query carries the OS, a premium flag and the device language.
 * On every resume it either sends an unregistered user to RegisterActivity and closes itself, or
 * wires the reboot and logout actions of the floating action menu.
 */
package com.evvavik.ekamenoclient.ui.node;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.evvavik.ekamenoclient.MainApp;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.logic.MyeKamenoEngine;
import com.evvavik.ekamenoclient.logic.eKTools;
import com.evvavik.ekamenoclient.logic.node.NodeMain;
import com.evvavik.ekamenoclient.ui.ActivityRol;
import com.evvavik.ekamenoclient.ui.DelegateDrawerFiller;
import com.evvavik.ekamenoclient.ui.RegisterActivity;
import com.evvavik.ekamenoclient.ui.templates.AnalyticsActionBarActivity;

import java.util.Locale;

public class MainNodeActivity extends AnalyticsActionBarActivity {


    private DelegateDrawerFiller drawerFiller;
    private MyeKamenoEngine eks;
    /*** MANAGE TAG ****/
    private String classTAG = MainNodeActivity.class.getSimpleName();



    FloatingActionsMenu mFabButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        eks = MainApp.getInstance().getEngine();
        setContentView(R.layout.activity_main_node);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mFabButton = (FloatingActionsMenu) findViewById(R.id.main_fab_button);

        // The node service is started before the UI finishes building, so it runs regardless of
        // what the web page shows.
        startService(new Intent(this, NodeMain.class));
        drawerFiller = new DelegateDrawerFiller().createNewDrawer(this, toolbar);
        WebView mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setBackgroundColor(Color.argb(128, 0, 0, 0));
        // The p parameter is 1 for premium users and 0 otherwise; l is the default locale's
        // language code, such as "en".
        mWebView.loadUrl("http://dev.nodeapp.example/dynamic/node.php?os=Android&p=" + (SystemTools.isPremium() ? "1" : "0") + "&l=" + Locale.getDefault().getLanguage());
        mWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is checked on each resume, not just at creation, so logging out elsewhere
        // sends the user to register on return.
        if (!SystemTools.isRegistered(MainNodeActivity.this)) {
            startActivity(new Intent(MainNodeActivity.this, RegisterActivity.class));
            finish();
        } else{
            // Listeners are attached again on each resume; a new listener replaces the previous
            // one on the same button.
            createFabButton();
        }
    }


    private FloatingActionsMenu createFabButton(){
        FloatingActionButton actionB = (FloatingActionButton) mFabButton.findViewById(R.id.action_reboot);
        actionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFabButton.collapse();
                // The menu is collapsed before rebooting so it is not left open.
                eKTools.reboot(MainNodeActivity.this, true);
            }

        });

        actionB = (FloatingActionButton) mFabButton.findViewById(R.id.action_logout);
        actionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFabButton.collapse();
                // The registration flag is cleared before opening role selection, and finish
                // removes this screen so back does not return to it.
                SystemTools.setRegistered(MainNodeActivity.this, false);
                startActivity(new Intent(MainNodeActivity.this, ActivityRol.class));
                finish();
            }

        });

        return mFabButton;

    }


}
