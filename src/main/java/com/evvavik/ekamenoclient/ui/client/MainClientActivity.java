/*
 * Main screen of the client: a toolbar, a drawer and a pager with one tab per node. onResume runs
 * after the base class has set bd and eks, builds the pager adapter once from the dispatcher's
 * nodes, starts a timer thread that later asks the adapter to check for failed nodes, sends a TICK
 * action and checks folders. Back, or an EXIT extra at creation, stops the engine and kills the
 * process. animateActivity opens a plugin screen with a shared element transition.
 */
package com.evvavik.ekamenoclient.ui.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.evvavik.ekamenoclient.MainApp;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.SystemConfig;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoNodePlugin;
import com.evvavik.ekamenoclient.engine.model.eKamenoActionData;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.engine.tools.eKamenoTools;
import com.evvavik.ekamenoclient.logic.eKTools;
import com.evvavik.ekamenoclient.ui.DelegateDrawerFiller;
import com.evvavik.ekamenoclient.ui.client.adapters.MainPagerAdapter;
import com.evvavik.ekamenoclient.ui.client.widgets.SlidingTabLayout;

public class MainClientActivity extends ClientBaseActivity {

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private FloatingActionsMenu mFabButton;
    private DelegateDrawerFiller drawerFiller;
    private String classTAG = MainClientActivity.class.getSimpleName();
    /**
     * Three colours for the tab indicator, passed in this order.
     */
    int[] colors={R.color.amber_900,R.color.blue_a700,R.color.green_a700};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_client);

        // EXIT is set by the critical dialog in ClientBaseActivity and ends the app through
        // onBackPressed.
        if(getIntent().getBooleanExtra("EXIT", false)){
            onBackPressed();
        }

        mViewPager=(ViewPager)findViewById(R.id.mainpager);

        mSlidingTabLayout=(SlidingTabLayout)findViewById(R.id.sliding_tabs);

        mFabButton=(FloatingActionsMenu) findViewById(R.id.main_fab_button);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerFiller = new DelegateDrawerFiller().createNewDrawer(this, toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Must follow super.onResume because the adapter is built from bd's nodes.
        initializeUI();

        //RUN THE THREAD BASED COMMAND TIMEOUT
        new Thread(new Runnable() {
            public void run() {

                // The wait runs on its own thread so the UI thread isn't blocked; the check is
                // then posted back to it.
                eKamenoTools.waitTime(SystemConfig.getCommandTimeout());
                //run the check on the main thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        // initializeUI has already set the adapter earlier in this resume.
                        mMainPagerAdapter.checkForFailNodes();
                    }
                });
            }
        }).start();

        // Sends a TICK action with no data on every resume.
        eks.sendAction(SystemTools.actionTypes.TICK, SystemTools.criticity.LOW, new eKamenoActionData(SystemTools.returnTypes.VOID,null));

        //check folders
        eKTools.checkFolders(this);


    }

    private void initializeUI(){
        // fill the pager and the sliding tab layout with the nodes
        if(mMainPagerAdapter==null) {
            setMainPagerAdapter(new MainPagerAdapter(getSupportFragmentManager(), bd.getNodes(), mFabButton));

            mViewPager.setAdapter(mMainPagerAdapter);

            mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(colors[0]), getResources().getColor(colors[1]), getResources().getColor(colors[2]));

            mSlidingTabLayout.setViewPager(mViewPager);
            mSlidingTabLayout.setOnPageChangeListener(mMainPagerAdapter);
        }
    }

    public void animateActivity(eKamenoNodePlugin pluginInfo, String nodeID, View pluginIcon, View pluginName, View pluginCard){
        Intent i= eKTools.getIntentFromPlugin(this, pluginInfo.code, nodeID);
        ActivityOptionsCompat transitionActivityOptions=ActivityOptionsCompat
                .makeSceneTransitionAnimation(this, Pair.create(pluginIcon, "pluginIcon"), Pair.create(pluginName, "pluginName"), Pair.create(pluginCard, "pluginCard"));
        startActivity(i, transitionActivityOptions.toBundle());

    }

    @Override
    public void onBackPressed() {
        // The engine is stopped before the process is killed, so it has been stopped before the
        // app ends.
        MainApp.getInstance().stopEngine();
        android.os.Process.killProcess(android.os.Process.myPid());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also stops the engine when the activity is destroyed without going through back.
        MainApp.getInstance().stopEngine();
    }

}
