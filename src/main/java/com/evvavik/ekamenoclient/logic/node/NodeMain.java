package com.evvavik.ekamenoclient.logic.node;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.evvavik.ekamenoclient.MainApp;
import com.evvavik.ekamenoclient.engine.SystemConfig;
import com.evvavik.ekamenoclient.engine.communication.AppComm.eKamenoActionsListener;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoNode;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoNodePlugin;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginCommand;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginStatus;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.model.eKamenoActionData;
import com.evvavik.ekamenoclient.engine.model.returns.ReturnPluginData;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.engine.tools.eKamenoTools;
import com.evvavik.ekamenoclient.logic.MyeKamenoEngine;
import com.evvavik.ekamenoclient.logic.eKTools;
import com.evvavik.ekamenoclient.logic.node.plugins.LoadPluginsDelegate;
import com.evvavik.ekamenoclient.logic.node.plugins.PluginManager;
import com.evvavik.ekamenoclient.model.eKamenoPlugin;
import com.evvavik.ekamenoclient.model.eKamenoPluginAction;
import com.evvavik.ekamenoclient.ui.RegisterActivity;
import com.evvavik.nodeplugin.INodePluginV1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The node: logs in, binds the plugin services and answers what the clients send (node info,
 * plugin status, plugin runs, reset, delete). Started with COMMAND "TICK" (push) it sends a TICK;
 * with COMMAND "PLUGINRETURN" (PluginMonitor) it sends a plugin's answer to the device that asked.
 */
public class NodeMain extends Service implements eKamenoActionsListener {

	private String classTAG = NodeMain.class.getSimpleName();
	private static NodeMain instance;

	// Set to null (RegisterActivity, after a new register) to log in and load the plugins again.
	public PluginManager pm;
	private LoadPluginsDelegate plugins;
	private MyeKamenoEngine eks;

	public static NodeMain getInstance() {
		return instance;
	}

	public PluginManager getPluginManager(boolean renew) {
		if (renew || pm == null)
			pm = new PluginManager(this);
		return pm;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		eks = MainApp.getInstance().getEngine(this);
		String command = (intent == null) ? null : intent.getStringExtra("COMMAND");
		SystemTools.log(classTAG, "START COMMAND: " + command, SystemTools.LOG_DEBUG);

		if ("PLUGINRETURN".equalsIgnoreCase(command)) {
			sendPluginReturn(eKTools.prepareBundle(intent.getExtras()));
		} else if (pm == null) {
			// The login also brings what the server queued for this node.
			startNode();
		} else if ("TICK".equalsIgnoreCase(command)) {
			eks.sendAction(SystemTools.actionTypes.TICK, SystemTools.criticity.LOW, new eKamenoActionData(SystemTools.returnTypes.VOID, null));
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// instance is kept: the plugin connections may still call back through it.
		if (plugins != null)
			plugins.releaseOpServices();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Binds the plugins, then logs in once they are bound (or after the command timeout), so the
	 * actions queued for this node find them.
	 */
	private void startNode() {
		if (plugins == null)
			plugins = new LoadPluginsDelegate(this);
		plugins.reloadPlugins();

		if (!SystemTools.isRegistered(this)) {
			SystemTools.log(classTAG, "Node not registered, no login", SystemTools.LOG_WARNING);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int waited = 0; !plugins.isFinished() && waited < SystemConfig.getCommandTimeout(); waited += SystemConfig.getTimeBetweenRetries())
					eKamenoTools.waitTime(SystemConfig.getTimeBetweenRetries());
				eks.login(RegisterActivity.class, eKTools.getLoginDataAsString(NodeMain.this));
			}
		}).start();
	}

	/**
	 * Sends a plugin's answer (PluginMonitor's bundle) to the device that asked for the run.
	 */
	private void sendPluginReturn(Bundle b) {
		String actionID = b.getString("ACTIONID");
		eKamenoPluginAction asked = getPluginManager(false).manageResponse(actionID);
		if (asked == null) {
			SystemTools.log(classTAG, "Plugin answer with no device to send it to: " + actionID, SystemTools.LOG_INFO);
			return;
		}
		try {
			SystemTools.criticity criticity = b.containsKey("CRITICITY") ? SystemTools.criticity.valueOf(b.getString("CRITICITY")) : SystemTools.criticity.MEDIUM;
			eks.sendReturn(actionID, asked.getDevicefrom(), SystemTools.actionTypes.RETURN, criticity,
					new eKamenoActionData(b.getInt("ERRORCODE"), SystemTools.returnTypes.valueOf(b.getString("TYPE")), b.getString("DATA")));
		} catch (Exception e) {
			SystemTools.log(classTAG, "Bad plugin answer: " + e.getMessage(), SystemTools.LOG_CONTROLLED_ERROR);
		}
	}

	@Override
	public void onActionReceived(eKamenoAction action) {
		SystemTools.log(classTAG, "Action received: " + action.type + " - " + action.actionid, SystemTools.LOG_DEBUG);
		try {
			switch (SystemTools.actionTypes.valueOf(action.type)) {
				case GETNODEDEFAULTS:
					eks.sendReturn(action.actionid, action.devicefrom, SystemTools.actionTypes.RETURN, SystemTools.criticity.LOW,
							new eKamenoActionData(SystemTools.returnTypes.NODEINFO, SystemTools.getGson().toJson(getNodeInfo())));
					break;
				case GETPLUGINSTATUS:
					getPluginManager(false).doPluginStatusReturn(action.actionid, new eKamenoPluginAction(
							new ReturnPluginData(action.actiondata.returndata, action.type, null, null, null), action.deviceto, action.devicefrom));
					break;
				case PLUGIN:
					runPlugin(action);
					break;
				case RESETNODE:
					eKTools.reboot(this, true);
					break;
				case DELETENODE:
					SystemTools.setRegistered(this, false);
					stopSelf();
					break;
				default:
					// Answers to this node's own login and TICKs, and errors.
					SystemTools.log(classTAG, action.type + " " + action.actiondata.code + ": " + action.actiondata.returndata, SystemTools.LOG_INFO);
					break;
			}
		} catch (Exception e) {
			SystemTools.log(classTAG, "Error on " + action.type + ": " + e.getMessage(), SystemTools.LOG_CONTROLLED_ERROR);
		}
	}

	private eKamenoNode getNodeInfo() {
		String did = SystemTools.getDID(this);
		List<eKamenoPlugin> list = new ArrayList<eKamenoPlugin>(getPluginManager(false).getPluginsList());
		Collections.sort(list);
		List<eKamenoNodePlugin> nodePlugins = new ArrayList<eKamenoNodePlugin>();
		for (eKamenoPlugin plugin : list) {
			try {
				INodePluginV1 p = plugin.getPlugin();
				String code = p.getPluginCode();
				eKamenoPluginCommand[] defaults = SystemTools.getGson().fromJson(p.getDefaults(), eKamenoPluginCommand[].class);
				eKamenoNodePlugin nodePlugin = new eKamenoNodePlugin(p.getPluginShowName(), code,
						defaults == null ? new ArrayList<eKamenoPluginCommand>() : Arrays.asList(defaults), p.getPluginDesc(), p.getPluginExcerpts());
				nodePlugin.setStatus(new eKamenoPluginStatus(p.getStatusFlag(), p.getStatusString(), code, did));
				nodePlugins.add(nodePlugin);
			} catch (RemoteException e) {
				SystemTools.log(classTAG, e.getMessage(), SystemTools.LOG_CONTROLLED_ERROR);
			}
		}
		return new eKamenoNode(did, SystemTools.getDeviceName(this), nodePlugins);
	}

	private void runPlugin(eKamenoAction action) throws RemoteException {
		ReturnPluginData data = SystemTools.getGson().fromJson(action.actiondata.returndata, ReturnPluginData.class);
		PluginManager manager = getPluginManager(false);
		eKamenoPlugin plugin = manager.findPlugin(data.plugin);
		if (plugin == null) {
			SystemTools.log(classTAG, "Plugin not found: " + data.plugin, SystemTools.LOG_WARNING);
			return;
		}
		manager.addPluginAction(action.actionid, new eKamenoPluginAction(data, action.deviceto, action.devicefrom));
		INodePluginV1 p = plugin.getPlugin();
		p.run(data.command, data.data1, data.data2, data.data3, action.actionid, p.getStatusFlag());
	}
}
