/*
 * Extends eKamenoEngine so that each of its five send operations also reports an analytics-style
 * event through MainApp. Each override calls the superclass first, then sends an event with
 * category "COMMAND", a label, a data string and the value 0, and returns the superclass result
 * unchanged. Because the event is sent after super returns, an exception from the send means no
 * event is reported.
 */
package com.evvavik.ekamenoclient.logic;

import android.content.Context;

import com.evvavik.ekamenoclient.MainApp;
import com.evvavik.ekamenoclient.engine.communication.AppComm.eKamenoActionsListener;
import com.evvavik.ekamenoclient.engine.eKamenoEngine;
import com.evvavik.ekamenoclient.engine.model.eKamenoActionData;
import com.evvavik.ekamenoclient.engine.model.returns.ReturnPluginData;
import com.evvavik.ekamenoclient.engine.system.SystemTools;

public class MyeKamenoEngine extends eKamenoEngine {

    public MyeKamenoEngine(Context ctx, eKamenoActionsListener eListener)
    {
        super(ctx,eListener);
    }

    @Override
    public String sendServerCommand(String fromnodeID, SystemTools.messageTypes messagetype, SystemTools.actionTypes actionType, SystemTools.criticity criticity, eKamenoActionData actionData)
    {
        String ret=super.sendServerCommand(fromnodeID, messagetype, actionType, criticity, actionData);
        // The label here is the message type's name, whereas sendAction, sendReturn and
        // sendCommandToDevice use the action type's name.
        MainApp.getInstance().sendEvent("COMMAND", messagetype.name(), actionData.returndata, 0L);
        return ret;
    }

    @Override
    public String sendAction(String toNodeID, SystemTools.actionTypes actionType, SystemTools.criticity criticity, eKamenoActionData actionData)
    {
        String ret=super.sendAction(toNodeID, actionType, criticity, actionData);
        MainApp.getInstance().sendEvent("COMMAND", actionType.name(), actionData.returndata, 0L);
        return ret;
    }

    @Override
    public String sendReturn(String toDevice, String toNode, SystemTools.actionTypes actionType, SystemTools.criticity criticity, eKamenoActionData actionData)
    {
        String ret=super.sendReturn(toDevice, toNode, actionType, criticity, actionData);
        MainApp.getInstance().sendEvent("COMMAND", actionType.name(), actionData.returndata, 0L);
        return ret;
    }

    @Override
    public String sendCommandToDevice(String fromNodeID, String toDeviceID, SystemTools.actionTypes actionType, SystemTools.criticity criticity, eKamenoActionData actionData)
    {
        String ret=super.sendCommandToDevice(fromNodeID, toDeviceID, actionType, criticity, actionData);
        MainApp.getInstance().sendEvent("COMMAND", actionType.name(), actionData.returndata, 0L);
        return ret;
    }

    @Override
    public String sendRunPlugin(String nodeID, String actionID, SystemTools.criticity criticity, ReturnPluginData returnPluginData)
    {
        String ret=super.sendRunPlugin(nodeID, actionID, criticity, returnPluginData);
        // The label is the fixed text "PLUGIN" and the data is the plugin command, so
        // returnPluginData must not be null.
        MainApp.getInstance().sendEvent("COMMAND", "PLUGIN", returnPluginData.command, 0L);
        return ret;
    }

}
