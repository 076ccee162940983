/*
 * Detail screen for one plugin of one node, shown as an activity built on ClientBaseActivity.
 * onCreate inflates loadLayout, sets the main layout to a fraction of the screen height, reads the
 * nodeID and pluginCode extras, finds the node through the app's dispatcher and the plugin by
 * code, then fills the header, the optional action list and the info popup. onResume refreshes the
 * status text and runs a pending COMMAND extra as an index into plugin.defaults.
 * launchCommandPlugin sends that command to the node through the engine, and replies that carry
 * status update the text.
 */
package com.evvavik.ekamenoclient.ui.client;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvavik.ekamenoclient.MainApp;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoNode;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoNodePlugin;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginStatus;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.model.eKamenoActionData;
import com.evvavik.ekamenoclient.engine.model.returns.ReturnPluginData;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.engine.tools.eKamenoTools;
import com.evvavik.ekamenoclient.logic.eKTools;
import com.evvavik.ekamenoclient.ui.client.adapters.ActionsAdapter;
import com.evvavik.ekamenoclient.ui.client.itemanimator.ReboundItemAnimator;

public class DetailPluginBaseDialog extends ClientBaseActivity{

    private String classTAG = DetailPluginBaseDialog.class.getSimpleName();
    /**
     * Both are read from the launch intent extras "nodeID" and "pluginCode" in onCreate.
     */
    protected String pluginCode, nodeID;
    protected eKamenoNode node;
    protected eKamenoNodePlugin plugin;
    private ActionsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    protected boolean fillRecyclerView=true;
    /**
     * Read only in onCreate, so a subclass must set it before super.onCreate; the layout must
     * contain the views looked up below.
     */
    protected int loadLayout=R.layout.dialog_plugin_default;
    private ImageView mPluginImage;
    private TextView mPluginName, mPluginStatus, mPluginExtraInfo;
    private View infoPluginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onCreate(savedInstanceState);

        setContentView(loadLayout);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;

        FrameLayout layout=(FrameLayout) findViewById(R.id.mainlayout);
        // The layout's height is set to the screen height divided by 1.2, truncated; for example,
        // 1920 px becomes 1600 px.
        layout.getLayoutParams().height= (int) (screenHeight /1.2);
        layout.requestLayout();

        nodeID = getIntent().getStringExtra("nodeID");
        pluginCode= getIntent().getStringExtra("pluginCode");

        mPluginImage=(ImageView) findViewById(R.id.pluginImage);
        mPluginName = (TextView) findViewById(R.id.pluginName);
        mPluginStatus = (TextView) findViewById(R.id.pluginStatus);
        mPluginExtraInfo = (TextView) findViewById(R.id.pluginExtraInfo);
        infoPluginButton=findViewById(R.id.pluginImage);

        mPluginImage.setImageResource(eKTools.getPluginResourceImage(pluginCode));

        // Uses the app singleton because bd is only assigned in onResume, which runs after
        // onCreate.
        node = MainApp.getInstance().getLogicDispatcher().getNodeByID(nodeID);
        plugin = null;
        // The loop doesn't stop early, so if several plugins share the code the last one wins;
        // plugin stays null when none matches.
        for (eKamenoNodePlugin item : node.plugins) {
            if (item.code.equalsIgnoreCase(pluginCode)) {
                plugin = item;
            }
        }
        if (plugin != null)
            mPluginName.setText(plugin.name);
        // These transition names match the shared element names that
        // MainClientActivity.animateActivity passes, so the icon and the name animate between
        // screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPluginImage.setTransitionName("pluginIcon");
            mPluginName.setTransitionName("pluginName");
        }

        // Read only here, so setFillRecyclerView has effect only before super.onCreate.
        if(fillRecyclerView) {
            // which layout manager to use for the RecyclerView, in this case it's
            // a LinearLayoutManager
            mRecyclerView = (RecyclerView) findViewById(R.id.actions_list);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.setItemAnimator(new ReboundItemAnimator());

            // specify an adapter

            mAdapter = new ActionsAdapter(plugin, R.layout.item_action_button, node.id);

            mRecyclerView.setAdapter(mAdapter);
        }
        // infoPluginButton is the plugin image view, so tapping the icon opens the description
        // popup.
        infoPluginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog alert = new Dialog(DetailPluginBaseDialog.this);
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

                alert.setContentView(R.layout.dialog_info_plugin);

                TextView msg = (TextView) alert.findViewById(R.id.pluginInfo);

                alert.findViewById(R.id.buttonclosedialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                });
                // The description is read when the icon is tapped, not when the screen is built.
                msg.setText(plugin.desc);
                alert.show();
            }
        });


    }

    /**
     * COMMAND holds a decimal index into plugin.defaults, set from DATA3 by ClientBaseActivity. A
     * non-numeric value throws NumberFormatException. It is removed once run, so it runs once.
     */
    private void executeBundleNow() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("COMMAND")){
                // getExtras returned a copy before the removal, so the value is still readable on
                // the next line while later resumes no longer see it.
                getIntent().removeExtra("COMMAND");
                launchCommandPlugin(Integer.parseInt(extras.getString("COMMAND")));
            }
        }
    }

    protected void setFillRecyclerView(boolean fill){
        fillRecyclerView=fill;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, so eks is set before executeBundleNow sends anything.
        updateStatusText(null);
        executeBundleNow();
    }

    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // finishAfterTransition plays the shared element transition in reverse before closing.
            finishAfterTransition();
        } else {
            finish();
        }
    }

    public void setExtraInfo(String info){
        mPluginExtraInfo.setText(info);
        mPluginExtraInfo.setVisibility(View.VISIBLE);
    }

    public void refreshStatus(){
        // Asks the node for this plugin's status; the reply comes back through onActionReceived as
        // GETPLUGINSTATUS.
        eks.sendCommandToDevice(node.id, SystemTools.actionTypes.GETPLUGINSTATUS, SystemTools.criticity.LOW, new eKamenoActionData(SystemTools.returnTypes.DATASTRING,plugin.code));
    }

    public void updateStatusText(final eKamenoPluginStatus newStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The colour depends on flag 4 of the plugin's current status; the status name is
                // shown only when it isn't empty, otherwise the old text stays.
                if(eKamenoTools.isFlag(plugin.getStatus().status, 4)){
                    mPluginStatus.setTextColor(getResources().getColor(R.color.plugin_working));
                }
                else
                    mPluginStatus.setTextColor(getResources().getColor(R.color.plugin_idle));
                if(plugin.getStatus().name!=null && !plugin.getStatus().name.isEmpty())
                    mPluginStatus.setText(plugin.getStatus().name);
            }
        });
    }

    protected String launchCommandPlugin(final int commandPosition){
        // Uses the data1 to data3 stored in the default command; an index outside plugin.defaults
        // throws IndexOutOfBoundsException.
        return launchCommandPlugin(commandPosition, new String[]{plugin.defaults.get(commandPosition).data1,plugin.defaults.get(commandPosition).data2,plugin.defaults.get(commandPosition).data3});
    }

    protected String launchCommandPlugin(final int commandPosition, final String[] dataArray){
        // The command and extras always come from the default at commandPosition; only the three
        // data values come from dataArray, which needs at least three entries.
        ReturnPluginData sendPlugin = new ReturnPluginData(plugin.code, plugin.defaults.get(commandPosition).command, dataArray[0], dataArray[1], dataArray[2],plugin.defaults.get(commandPosition).extras);
        // Sends to the nodeID from the intent and returns whatever sendRunPlugin returns.
        return eks.sendRunPlugin(nodeID, SystemTools.criticity.LOW, sendPlugin);
    }

    @Override
    public void onActionReceived(final eKamenoAction msg) {

        SystemTools.log(classTAG, "Message Received from Engine: "
                + msg.type + ": " + msg.actiondata.returndata, SystemTools.LOG_DEBUG);
        // The base handling runs first, so dialogs and notifications come before the status text
        // update.
        super.onActionReceived(msg);

        if(msg.actiondata.returntype.equalsIgnoreCase("INTERNALINFO") || msg.actiondata.returntype.equalsIgnoreCase(SystemTools.actionTypes.GETPLUGINSTATUS.name() )) {
            updateStatusText(SystemTools.getGson().fromJson(msg.actiondata.returndata,eKamenoPluginStatus.class));
        }
    }
}
