package com.evvavik.ekamenoclient.ui.client.plugins;

import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginStatus;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.engine.tools.eKamenoTools;
import com.evvavik.ekamenoclient.logic.client.BrownDispatcherClient;
import com.evvavik.ekamenoclient.ui.client.DetailPluginBaseDialog;

/**
 * Detail dialog for the music player plugin: its commands as buttons (the playlists come back as
 * options), and the name of the track playing. The plugin sets status flag 4 while it plays and
 * flag 128 when the track has changed; the name is its plain text INTERNALINFO answer to
 * CURRENTTRACKNAME.
 */
public class MusicDetailPluginDialog extends DetailPluginBaseDialog {

    private String classTAG = MusicDetailPluginDialog.class.getSimpleName();

    @Override
    public void onResume() {
        super.onResume();
        if (plugin != null && plugin.getStatus() != null && eKamenoTools.isFlag(plugin.getStatus().status, 4))
            askTrackName();
    }

    /**
     * Sends the plugin's CURRENTTRACKNAME command, if the plugin has one.
     */
    private void askTrackName() {
        for (int i = 0; i < plugin.defaults.size(); i++) {
            if ("CURRENTTRACKNAME".equalsIgnoreCase(plugin.defaults.get(i).command)) {
                launchCommandPlugin(i);
                return;
            }
        }
    }

    @Override
    public void updateStatusText(final eKamenoPluginStatus newStatus) {
        super.updateStatusText(newStatus);
        if (newStatus != null && plugin.code.equalsIgnoreCase(newStatus.pluginID) && eKamenoTools.isFlag(newStatus.status, 128))
            askTrackName();
    }

    @Override
    public void onActionReceived(final eKamenoAction msg) {
        if (msg.actiondata.returntype.equalsIgnoreCase(SystemTools.returnTypes.INTERNALINFO.name())
                && BrownDispatcherClient.getPluginStatus(msg) == null) {
            SystemTools.log(classTAG, "TRACK NAME: " + msg.actiondata.returndata, SystemTools.LOG_DEMO);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msg.actiondata.returndata != null)
                        setExtraInfo(msg.actiondata.returndata);
                }
            });
        } else {
            super.onActionReceived(msg);
        }
    }
}
