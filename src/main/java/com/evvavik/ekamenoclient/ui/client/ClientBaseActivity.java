/*
 * Shared base screen that turns engine actions into UI work for this client's activities. Each
 * resume takes the dispatcher and engine from the app, creates a BrownDispatcherClient only when
 * the app has no dispatcher yet, and stores a push action ID from GcmWorker on it.
 * onActionReceived asks the dispatcher to turn each action into an InternalCommand and switches on
 * its type: pager refreshes, image notifications, dialogs, snackbars and option lists, with other
 * types handed back to the dispatcher. The launch extras saved in onCreate are acted on by
 * executeBundleNow after a refresh of the node that they name. Because bd and eks are only set in
 * onResume, actions can only be handled after the first resume.
 */
package com.evvavik.ekamenoclient.ui.client;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Base64;
import android.widget.ArrayAdapter;

import com.evvavik.ekamenoclient.MainApp;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.communication.AppComm.eKamenoActionsListener;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginCommand;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginOptions;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.model.returns.ReturnPluginData;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.logic.BrownDispatcher;
import com.evvavik.ekamenoclient.logic.MyeKamenoEngine;
import com.evvavik.ekamenoclient.logic.client.BrownDispatcherClient;
import com.evvavik.ekamenoclient.logic.eKTools;
import com.evvavik.ekamenoclient.logic.push.GcmWorker;
import com.evvavik.ekamenoclient.model.InternalCommand;
import com.evvavik.ekamenoclient.ui.client.adapters.MainPagerAdapter;
import com.evvavik.ekamenoclient.ui.templates.AnalyticsActionBarActivity;
import com.nispok.snackbar.Snackbar;

import java.util.Random;

public class ClientBaseActivity extends AnalyticsActionBarActivity implements eKamenoActionsListener {

    private String classTAG = ClientBaseActivity.class.getSimpleName();
    protected BrownDispatcher bd;
    protected MyeKamenoEngine eks;
    /**
     * Extras of the launch intent, kept for executeBundleNow; null when the activity was started
     * without extras.
     */
    private Bundle extras;
    /**
     * Supplied by a subclass through setMainPagerAdapter; while it is null, REFRESHPAGER skips
     * filling tabs but still checks the launch extras.
     */
    protected MainPagerAdapter mMainPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The dispatcher lives in the app singleton, so every activity shares it and its node
        // list.
        bd = MainApp.getInstance().getLogicDispatcher();
        // This activity is passed to the engine and implements its actions listener interface.
        eks = MainApp.getInstance().getEngine(this);
        if (bd == null) {
            // The value that setLogicDispatcher returns is kept, so bd points at the dispatcher
            // the app now holds.
            bd = MainApp.getInstance().setLogicDispatcher(new BrownDispatcherClient());
        }
        // Runs on every resume, so the push action ID is set again each time the screen returns.
        bd.setPushActionID(new GcmWorker(this,eks).GCMProcess());
    }

    public void setMainPagerAdapter(MainPagerAdapter mMainPagerAdapter) {
        this.mMainPagerAdapter=mMainPagerAdapter;
    }

    /**
     * Acts only when COMMAND equals "PLUGIN" ignoring case and DATA2 equals nodeID. DATA2 is
     * expected whenever COMMAND is PLUGIN. DATA1 selects the plugin screen, and DATA3 is an
     * optional command passed on. COMMAND is removed once the plugin screen is started, so later
     * refreshes of the node don't start it again.
     */
    protected void executeBundleNow(String nodeID, int nodePosition) {
        // Checks for null before equalsIgnoreCase so that launches without a COMMAND extra do
        // nothing.
        if (extras != null && extras.getString("COMMAND") != null) {
            if (extras.getString("COMMAND").equalsIgnoreCase("PLUGIN")) {
                String data3=extras.getString("DATA3");
                String data2= extras.getString("DATA2");
                String data1= extras.getString("DATA1");
                // -1 is the default when NOTIFID is absent and means there is no notification to
                // cancel.
                int notifid=extras.getInt("NOTIFID",-1);
                SystemTools.log(classTAG, "NOTIFICTION ID: "+notifid,SystemTools.LOG_DEMO);
                if (data2
                        .equalsIgnoreCase(nodeID)) {
                    if(notifid!=-1) {
                        NotificationManagerCompat nMgr = NotificationManagerCompat.from(getBaseContext());
                        nMgr.cancel(notifid);
                    }
                    // Builds the plugin screen intent from the DATA1 plugin code and this node's
                    // ID.
                    Intent i = eKTools.getIntentFromPlugin(this, data1, nodeID);
                    if(data3!=null && !data3.isEmpty())
                        i.putExtra("COMMAND",data3);
                    startActivity(i);
                    extras.remove("COMMAND");

                }
            }
        }
    }

    @Override
    public void onActionReceived(final eKamenoAction msg) {
        SystemTools.log(classTAG, "Message Received from Engine: "
                + msg.type + ": " + msg.actionid, SystemTools.LOG_DEBUG);
        // The type of cmd.getData depends on the case: an int position for REFRESHPAGER, Base64
        // text for IMAGE, plain text for ERROR and SHOWTEXT, an eKamenoAction for DIALOG, and JSON
        // for OPTIONS.
        final InternalCommand cmd = bd.getProcessAction(msg, this);

        switch (cmd.getCommandType()) {

            case REFRESHPAGER:
                // The data is cast to int and unboxed; -1 means there is no node to refresh.
                final int position=(int) cmd.getData();
                // Filling the tab is posted to the UI thread, but executeBundleNow below runs at
                // once on the calling thread, so the plugin screen may start before the tab is
                // filled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mMainPagerAdapter!=null && position!=-1) {
                            mMainPagerAdapter.fillNodeTab(bd.getNodes().nodes.get(position));
                        }
                    }
                });
                // position indexes bd.getNodes().nodes; for example, 2 passes the third node's id
                // for comparison with DATA2.
                if (position != -1) {
                    executeBundleNow(bd.getNodes().nodes.get(position).id, position);
                }
                break;
            case IMAGE:
                // ULTRALOW actions make no notification; the criticity name is compared ignoring
                // case.
                if(!msg.criticity.equalsIgnoreCase(SystemTools.criticity.ULTRALOW.name())) {
                    // The notification ID comes from the actionid hash, so a later action with the
                    // same actionid replaces the earlier notification.
                    int notifcode = msg.actionid.hashCode();
                    // The command data is Base64 text, decoded here into picture bytes; a random
                    // number from 0 to 9999 is also passed to the pending intent helper.
                    final PendingIntent p = eKTools.pendingPictureFromBytes(Base64.decode((String) cmd.getData(), Base64.DEFAULT), new Random().nextInt(10000), msg.actionid, this);
                    // Enum valueOf needs the exact constant name, while the check above ignores
                    // case.
                    NotificationCompat.Builder builder = eKTools.prepareNotification(this, SystemTools.criticity.valueOf(msg.criticity), "eKameno "+msg.type, "RETURN: " + msg.criticity +", type: " + msg.type + ", code: " + notifcode, p, false);
                    // A null builder means prepareNotification chose not to notify, so nothing is
                    // posted.
                    if (builder != null) {
                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(notifcode, builder.build());
                    }
                }
                break;
            case CRITICALERROR:
            // Both types show the action's own returndata, not cmd's data, in a dialog with only
            // an OK button.
            case CRITICALDIALOG:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogInterface.OnClickListener criticalDialogClickListener =
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            // OK reboots through eKTools, then brings
                                            // MainClientActivity to the top with EXIT=true; its
                                            // onCreate then calls onBackPressed, which stops the
                                            // engine and kills the process.
                                            case DialogInterface.BUTTON_POSITIVE:
                                                eKTools.reboot(ClientBaseActivity.this,false);
                                                Intent intent = new Intent(ClientBaseActivity.this,MainClientActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("EXIT",true);
                                                startActivity(intent);
                                                finish();
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                //No button clicked
                                                break;
                                        }
                                    }
                                };

                        AlertDialog.Builder criticalDialogBuilder = new AlertDialog.Builder(
                                ClientBaseActivity.this);
                        criticalDialogBuilder.setMessage(msg.actiondata.returndata)
                                .setPositiveButton(getString(R.string.ok), criticalDialogClickListener)
                                .show();
                    }
                });

                break;
            case ERROR:
            case SHOWTEXT:
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The command data must be a String here, or the cast throws.
                        Snackbar.with(getApplicationContext()).text((String) cmd.getData()).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).show(ClientBaseActivity.this);
                    }
                });
                break;
            case DIALOG:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The DIALOG data is an eKamenoAction whose returndata is shown without
                        // buttons.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ClientBaseActivity.this);
                        // set message
                        dialogBuilder.setMessage(((eKamenoAction)cmd.getData()).actiondata.returndata).show();
                    }
                });
                break;
            case OPTIONS:
                // The JSON is parsed with the shared Gson; names are added in getOptions order, so
                // a clicked index maps back to the same option.
                final eKamenoPluginOptions options = SystemTools.getGson().fromJson((String) cmd.getData(), eKamenoPluginOptions.class);
                ArrayAdapter<String> optionNames = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);
                // Chosen options are sent back to the device that sent this action.
                final String optionNodeID = msg.devicefrom;
                for (eKamenoPluginCommand item : options.getOptions())
                    optionNames.add(item.name);
                runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ClientBaseActivity.this);
                        builder.setTitle("Select Option");
                        builder.setAdapter(optionNames, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                try {
                                    final eKamenoPluginCommand op = options.getOptions().get(item);
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Snackbar.with(getApplicationContext()).text(op.command + ": " + op.data1 + "(" + op.pluginID + ")").duration(Snackbar.SnackbarDuration.LENGTH_SHORT).show(ClientBaseActivity.this);
                                        }
                                    });
                                    // Copies the chosen option's plugin ID, command and three data
                                    // fields into a run request sent at LOW criticity.
                                    ReturnPluginData plugin = new ReturnPluginData(op.pluginID, op.command, op.data1, op.data2, op.data3);

                                    eks.sendRunPlugin(optionNodeID, SystemTools.criticity.LOW, plugin);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }).show();
                    }
                });

                break;
            default:
                // Every other command type is left to the dispatcher together with this activity.
                bd.launchDefaultProcess(this, cmd);
                break;
        }
    }

}
