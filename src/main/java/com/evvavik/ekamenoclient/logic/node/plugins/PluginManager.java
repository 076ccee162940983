package com.evvavik.ekamenoclient.logic.node.plugins;

import android.os.RemoteException;

import com.evvavik.ekamenoclient.MainApp;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginStatus;
import com.evvavik.ekamenoclient.engine.model.eKamenoActionData;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.logic.node.NodeMain;
import com.evvavik.ekamenoclient.model.eKamenoPlugin;
import com.evvavik.ekamenoclient.model.eKamenoPluginAction;
import com.evvavik.nodeplugin.INodePluginV1;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The plugins bound on this node, and who asked for each plugin run (by actionID), so the plugin's
 * answers go back to that device.
 */
public class PluginManager {

	private String classTAG = PluginManager.class.getSimpleName();
	private NodeMain node;

	// Filled on the main thread (service connections) and read on the engine's thread.
	private List<eKamenoPlugin> plugins = new CopyOnWriteArrayList<eKamenoPlugin>();
	// A plugin answers several times under one actionID (received, result, pictures...), so the
	// entries are kept.
	private HashMap<String, eKamenoPluginAction> pluginActions = new HashMap<String, eKamenoPluginAction>();

	public PluginManager(NodeMain node) {
		this.node = node;
	}

	public void clear() {
		plugins.clear();
	}

	public void addPlugin(eKamenoPlugin plugin) {
		plugins.add(plugin);
	}

	public List<eKamenoPlugin> getPluginsList() {
		return plugins;
	}

	public eKamenoPlugin findPlugin(String name) {
		if (name != null) {
			for (eKamenoPlugin plugin : plugins) {
				if (plugin.isPlugin(name))
					return plugin;
			}
		}
		return null;
	}

	public void removePlugin(String name) {
		plugins.remove(findPlugin(name));
	}

	public synchronized void addPluginAction(String actionID, eKamenoPluginAction action) {
		pluginActions.put(actionID, action);
	}

	/**
	 * The plugin run made under actionID (who asked for it), or null when this node did not run
	 * one under it (e.g. "LOCAL").
	 */
	public synchronized eKamenoPluginAction manageResponse(String actionID) {
		return pluginActions.get(actionID);
	}

	/**
	 * Sends the status of action's plugin to the device that asked, under actionID.
	 */
	public void doPluginStatusReturn(String actionID, eKamenoPluginAction action) {
		if (action == null) {
			SystemTools.log(classTAG, "No device asked under " + actionID + ", status not sent", SystemTools.LOG_WARNING);
			return;
		}
		eKamenoPlugin plugin = findPlugin(action.plugin);
		if (plugin == null) {
			SystemTools.log(classTAG, "Plugin not found: " + action.plugin, SystemTools.LOG_WARNING);
			return;
		}
		try {
			INodePluginV1 p = plugin.getPlugin();
			eKamenoPluginStatus status = new eKamenoPluginStatus(p.getStatusFlag(), p.getStatusString(), p.getPluginCode(), SystemTools.getDID(node));
			MainApp.getInstance().getEngine(node).sendReturn(actionID, action.getDevicefrom(), SystemTools.actionTypes.RETURN, SystemTools.criticity.LOW,
					new eKamenoActionData(SystemTools.returnTypes.INTERNALINFO, SystemTools.getGson().toJson(status)));
		} catch (RemoteException e) {
			SystemTools.log(classTAG, e.getMessage(), SystemTools.LOG_CONTROLLED_ERROR);
		}
	}
}
