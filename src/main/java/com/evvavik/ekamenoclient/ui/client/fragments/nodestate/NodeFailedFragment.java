/*
 * Shows a page for a node whose data could not be loaded, from which the user can ask the node
 * again, reset it or delete it. Each refresh, by swipe or from the floating menu, sends a
 * GETNODEDEFAULTS command to the device through the app's engine and starts a background timer. If
 * the spinner is still running when the timer ends, it is stopped and a cannot-connect dialog
 * appears. Deleting sends DELETENODE, then asks the user to restart, which finishes the activity
 * and schedules the splash screen to open again. The node set by newInstance feeds the title,
 * every command and the delete dialog.
 */
package com.evvavik.ekamenoclient.ui.client.fragments.nodestate;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.evvavik.ekamenoclient.MainApp;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.SystemConfig;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoNode;
import com.evvavik.ekamenoclient.engine.model.eKamenoActionData;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.engine.tools.eKamenoTools;
import com.evvavik.ekamenoclient.ui.SplashActivity;
import com.evvavik.ekamenoclient.ui.client.fragments.BaseClientFragment;

public class NodeFailedFragment extends BaseClientFragment {

    /**
     * Set only through newInstance; its id addresses every command sent from this page and its
     * name fills the title and the delete dialog.
     */
    private eKamenoNode node;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Creates the page for the given node; the empty constructor alone leaves node unset, and the
     * title and every action read it.
     */
    public static NodeFailedFragment newInstance(eKamenoNode node) {
        NodeFailedFragment fragment = new NodeFailedFragment();
        fragment.node = node;
        return fragment;
    }

    public NodeFailedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_node_loadingfail, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.accent));
        // A swipe turns the spinner on by itself, so the listener only starts the timeout and
        // sends the request; the timeout later finds the spinner running unless something has
        // stopped it.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setTimeoutForRefresh();
                MainApp.getInstance().getEngine().sendCommandToDevice(node.id, SystemTools.actionTypes.GETNODEDEFAULTS,
                        SystemTools.criticity.LOW, new eKamenoActionData(SystemTools.returnTypes.VOID, null));
            }
        });


        return rootView;
    }

    @Override
    public String getTitle() {
        return node.name;
    }

    /**
     * Ignores every update, so on this page a started spinner is stopped only by the timeout in
     * setTimeoutForRefresh, which then shows the cannot-connect dialog.
     */
    @Override
    public void loadData(String type, Object data) {

    }

    /**
     * Shows the activity's floating-button area with a 200 ms fade-in when it is hidden, then
     * swaps its contents for a newly built menu. The activity check guards createFabButton, which
     * inflates through the activity.
     */
    @Override
    public void trasnformFabButton() {
        if(mFabButtonLayout.getVisibility() == View.GONE){
            mFabButtonLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).duration(200).playOn(mFabButtonLayout);
        }
        if(getActivity() != null){
            ((ViewGroup)mFabButtonLayout).removeAllViews();
            ((ViewGroup)mFabButtonLayout).addView(createFabButton());
        }
    }

    /**
     * Inflates the failed-node menu and wires its three actions: reset, refresh and delete. Reset
     * sends RESETNODE with the node id as data; reset and refresh collapse the menu after sending,
     * while delete hands over to the confirmation dialog.
     */
    private FloatingActionsMenu createFabButton(){
        FloatingActionsMenu mFabButton = (FloatingActionsMenu) getActivity().getLayoutInflater().inflate(R.layout.part_fab_node_fail,null);


        mFabButton.findViewById(R.id.action_reboot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApp.getInstance().getEngine().sendCommandToDevice(node.id, SystemTools.actionTypes.RESETNODE, SystemTools.criticity.LOW,
                        new eKamenoActionData(SystemTools.returnTypes.DATASTRING, node.id));
                mFabButton.collapse();
            }
        });
        mFabButton.findViewById(R.id.action_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button press does not start the spinner the way a swipe does, so it is set
                // here; otherwise the timeout would find it stopped and show nothing.
                mSwipeRefreshLayout.setRefreshing(true);
                setTimeoutForRefresh();
                MainApp.getInstance().getEngine().sendCommandToDevice(node.id, SystemTools.actionTypes.GETNODEDEFAULTS,
                        SystemTools.criticity.LOW, new eKamenoActionData(SystemTools.returnTypes.VOID, null));
                mFabButton.collapse();
            }
        });
        mFabButton.findViewById(R.id.action_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteThisNode();
            }
        });

        return mFabButton;
    }

    /**
     * Waits on a new thread for the configured command timeout, then on the UI thread treats a
     * still-running spinner as no reply: it stops the spinner and shows the cannot-connect dialog,
     * whose button only closes it. Every refresh starts its own thread and its own wait.
     */
    private void setTimeoutForRefresh(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                eKamenoTools.waitTime(SystemConfig.getCommandTimeout());

                // Skipped once the fragment is detached, since there is then no activity to post
                // to or to build the dialog on; checked again on the UI thread, as the page may be
                // replaced in between (the main screen's failed-node check).
                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isAdded() && mSwipeRefreshLayout.isRefreshing()){
                                mSwipeRefreshLayout.setRefreshing(false);
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(R.string.cannotconnecttonode)
                                        .setPositiveButton(getString(R.string.cannotconnectok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        })
                                        .show();
                            }
                        }
                    });
                }


            }
        }).start();

    }

    /**
     * Asks for confirmation before deleting, titled with the node's name. On Yes it sends
     * DELETENODE with the node id as data and at once shows the restart dialog, without waiting
     * for any reply; No only closes the dialog.
     */
    private void deleteThisNode(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        MainApp.getInstance().getEngine().sendCommandToDevice(node.id, SystemTools.actionTypes.DELETENODE, SystemTools.criticity.LOW,
                                new eKamenoActionData(SystemTools.returnTypes.DATASTRING, node.id));
                        reboot(getString(R.string.reboottxt));
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;

                }
            }

        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.delete) + " " + node.name);
        builder.setMessage(getString(R.string.suredeletenode)).setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();

    }

    /**
     * Shows the given text with a single OK button. OK schedules SplashActivity to open 2000 ms
     * later through AlarmManager and finishes the current activity, so the app comes back at its
     * splash screen. FLAG_CANCEL_CURRENT replaces a pending intent left under the same request
     * code by an earlier restart.
     */
    private void reboot(String text){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent mStartActivity = new Intent(getActivity(), SplashActivity.class);
                        int mPendingIntentId = 12342456;
                        PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
                        // RTC counts in wall-clock time and, unlike RTC_WAKEUP, does not wake a
                        // sleeping device, so the splash screen may open later than the 2000 ms.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, mPendingIntent);
                        getActivity().finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;

                }
            }

        };

        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(text).setPositiveButton(getString(R.string.ok), dialogClickListener).show();
    }

}
