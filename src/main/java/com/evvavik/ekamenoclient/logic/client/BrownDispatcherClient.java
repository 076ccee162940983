package com.evvavik.ekamenoclient.logic.client;

import android.content.Context;

import com.evvavik.ekamenoclient.engine.model.data.eKamenoNode;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoNodePlugin;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginStatus;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.logic.BrownDispatcher;
import com.evvavik.ekamenoclient.logic.eKTools;
import com.evvavik.ekamenoclient.model.InternalCommand;

/**
 * Dispatcher of the client role. It keeps the node list up to date with what the nodes answer
 * (a node with its plugins, a plugin's status) and turns those answers, and the errors that need a
 * dialog, into the commands the client screens show. Everything else is mapped by the base class.
 */
public class BrownDispatcherClient extends BrownDispatcher {

    private String classTAG = BrownDispatcherClient.class.getSimpleName();

    public BrownDispatcherClient() {
        super();
    }

    /**
     * NODEINFO returns give REFRESHPAGER with the node's position in the node list (-1 when it is
     * not there). Plugin status returns update the plugin in the node list and then go on to the
     * base mapping. Code 206 (node reset) gives DIALOG and code 411 (session expired) gives
     * CRITICALDIALOG, both with the action itself, its text made readable by eKTools.trasnformAction;
     * a 411 that answers the followed action (the login or the register) stays an error, so those
     * screens can send the user to registration.
     */
    @Override
    public InternalCommand getProcessAction(eKamenoAction action, Context ctx) {
        if (action.type.equalsIgnoreCase(SystemTools.actionTypes.RETURN.name())
                && action.actiondata.returntype.equalsIgnoreCase(SystemTools.returnTypes.NODEINFO.name())) {
            return new InternalCommand(InternalCommand.internalCommandTypes.REFRESHPAGER, updateNode(action));
        }

        eKamenoPluginStatus status = getPluginStatus(action);
        if (status != null) {
            updatePluginStatus(status, action.devicefrom);
        }

        if (action.actiondata.code == 206) {
            return new InternalCommand(InternalCommand.internalCommandTypes.DIALOG, eKTools.trasnformAction(action, ctx));
        }
        if (action.actiondata.code == 411 && !(action.actionid != null && isFollowedActionID(action.actionid))) {
            return new InternalCommand(InternalCommand.internalCommandTypes.CRITICALDIALOG, eKTools.trasnformAction(action, ctx));
        }

        return super.getProcessAction(action, ctx);
    }

    /**
     * The status a node sends for one of its plugins (its answer to GETPLUGINSTATUS, or a
     * REFRESHSTATUS the plugin asked for): a RETURN whose returntype is INTERNALINFO or
     * GETPLUGINSTATUS and whose data is the JSON of an eKamenoPluginStatus naming its plugin.
     * Returns null for anything else, such as an INTERNALINFO that carries plain text.
     */
    public static eKamenoPluginStatus getPluginStatus(eKamenoAction action) {
        if (!action.type.equalsIgnoreCase(SystemTools.actionTypes.RETURN.name())
                || !(action.actiondata.returntype.equalsIgnoreCase(SystemTools.returnTypes.INTERNALINFO.name())
                || action.actiondata.returntype.equalsIgnoreCase(SystemTools.actionTypes.GETPLUGINSTATUS.name()))) {
            return null;
        }
        eKamenoPluginStatus status;
        try {
            status = SystemTools.getGson().fromJson(action.actiondata.returndata, eKamenoPluginStatus.class);
        } catch (Exception e) {
            return null;
        }
        return (status != null && status.pluginID != null) ? status : null;
    }

    /**
     * Puts the node of a NODEINFO return in place of the node with the same id (the sender when
     * the node names no id) and returns its position, or -1. A node sent without a name keeps the
     * one it had.
     */
    private int updateNode(eKamenoAction action) {
        int position = -1;
        try {
            eKamenoNode node = SystemTools.getGson().fromJson(action.actiondata.returndata, eKamenoNode.class);
            if (node.id == null) {
                node.id = action.devicefrom;
            }
            if (nodesInSystem != null && nodesInSystem.nodes != null) {
                position = nodesInSystem.nodes.indexOf(node);
                if (position != -1) {
                    if (node.name == null) {
                        node.name = nodesInSystem.nodes.get(position).name;
                    }
                    nodesInSystem.nodes.set(position, node);
                }
            }
        } catch (Exception e) {
            SystemTools.log(classTAG, "Wrong node info: " + e.getMessage(), SystemTools.LOG_CONTROLLED_ERROR);
        }
        return position;
    }

    /**
     * Sets the status on the plugin with that code, on the node it names (the sender when it names
     * none). Screens read it back with eKamenoNodePlugin.getStatus().
     */
    private void updatePluginStatus(eKamenoPluginStatus status, String devicefrom) {
        String nodeID = (status.nodeID != null) ? status.nodeID : devicefrom;
        if (nodeID == null || nodesInSystem == null || nodesInSystem.nodes == null) {
            return;
        }
        eKamenoNode node = getNodeByID(nodeID);
        if (node == null || node.plugins == null) {
            return;
        }
        for (eKamenoNodePlugin plugin : node.plugins) {
            if (plugin.code != null && plugin.code.equalsIgnoreCase(status.pluginID)) {
                plugin.setStatus(status);
            }
        }
    }
}
