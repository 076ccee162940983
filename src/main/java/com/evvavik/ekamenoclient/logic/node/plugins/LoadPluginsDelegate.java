/*
 * Discovers services answering the plugin pick action, binds each one under the first category of
 * its matched filter, and tracks which connections have yielded a working plugin. A connection
 * that comes up compatible is initiated, wrapped in an eKamenoPlugin and added to NodeMain's
 * plugin manager, and a disconnect removes it again. reloadPlugins releases all earlier bindings
 * and clears that manager before binding afresh, and isFinished lets callers poll for completion.
 */
package com.evvavik.ekamenoclient.logic.node.plugins;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.logic.node.NodeMain;
import com.evvavik.ekamenoclient.model.eKamenoPlugin;
import com.evvavik.nodeplugin.INodePluginV1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadPluginsDelegate {

	private String classTAG; 
	private Context pctx;
	
	protected HashMap<String,OpServiceConnection> pluginMap;

	public LoadPluginsDelegate(Context pctx) {
		this.classTAG = "eKameno-PluginDelegate";
		this.pctx = pctx;
	}

	
	
	public void reloadPlugins() {
		
        PackageManager packageManager = pctx.getPackageManager();
        List<ResolveInfo> list =  null;
        Intent baseIntent = new Intent("com.evvavik.nodeplugin.PICK_ACTIONPLUGIN2");
        baseIntent.setFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);

        // GET_RESOLVED_FILTER is required so each ResolveInfo carries the matched filter whose
        // category is read in the loop below.
        list = packageManager.queryIntentServices(baseIntent,
                PackageManager.GET_RESOLVED_FILTER);

		releaseOpServices();
		
		pluginMap = new HashMap<String,OpServiceConnection>();
        for (int i = 0; i < list.size(); i++) {
 
            String packageName;
            packageName = list.get(i).resolvePackageName;
            if (packageName == null) {
            	packageName = list.get(i).serviceInfo.packageName;
            }
            
        	// Services whose filter declares no category are skipped, because that category is
        	// both the binding target and the map key.
        	if (list.get(i).filter.countCategories()>0)
        		bindOpService(packageName, list.get(i).filter.getCategory(0));
        }
	}

	/**
	 * Indica si ya han acabado los intentos de conexion con los servicios
	 */
	public boolean isFinished() {

		// Stays false until a reload has built the map. An empty map gives true, and any
		// connection without a plugin (not yet connected, incompatible, failed or disconnected)
		// makes the result false.
		boolean ret = false;
		
		if (pluginMap != null) {
			ret = true;
			for (Map.Entry<String, OpServiceConnection> entry: pluginMap.entrySet()) {
				if (ret && entry.getValue().getIsBinded())
					ret = true;
				else
					ret = false;
			}
		}
		return ret;
	}
	
	private void bindOpService(String packageName, String category) {
			Intent i = new Intent("com.evvavik.nodeplugin.PICK_ACTIONPLUGIN2");
			i.setPackage(packageName);
			i.addCategory(category);
			
			// Stored before binding so that unbinding can find it later. A second service with the
			// same first category replaces the earlier entry.
			pluginMap.put(category, new OpServiceConnection());
	    	pctx.bindService(i, pluginMap.get(category), Context.BIND_AUTO_CREATE);
	}
	
	public void releaseOpServices() {
		PluginManager pm = NodeMain.getInstance().getPluginManager(false);
		// Every connection bound, also those whose plugin was not compatible and never reached pm.
		if (pluginMap != null) {
			for (OpServiceConnection conn : pluginMap.values()) {
				pctx.unbindService(conn);
			}
			pluginMap.clear();
		}
		pm.clear();
	}
	
	@Override
	protected void finalize() {
		releaseOpServices();
	}
	
	class OpServiceConnection implements ServiceConnection {

		eKamenoPlugin ekp = null;
	
		public boolean getIsBinded() {return (ekp!=null);}
		
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			SystemTools.log(classTAG, "onServiceConnected", SystemTools.LOG_DEMO);

			// Create the action plugin interface
			INodePluginV1 plugin = INodePluginV1.Stub.asInterface(boundService);
			// Reset first so that a failed or incompatible connect leaves this connection reported
			// as not bound.
			ekp = null;
			try {
				if (plugin.is_compatible()) {
					plugin.initiate();
					
		        	ekp = new eKamenoPlugin(this,plugin, plugin.getPluginCode());
					NodeMain.getInstance().getPluginManager(false).addPlugin(ekp);
				}
			} catch (RemoteException e) {
				//Mostramos error
				SystemTools.log(classTAG, e.getMessage(), SystemTools.LOG_CONTROLLED_ERROR);
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			PluginManager pm = NodeMain.getInstance().getPluginManager(false);
			// The plugin name is the class name after its last dot, so com.a.b.FooPlugin gives
			// FooPlugin. With no dot, lastIndexOf gives -1, the start becomes 0 and the whole name
			// is used.
			String pluginName = className.getClassName().substring(className.getClassName().lastIndexOf(".")+1);
			SystemTools.log(classTAG, "onServiceDisconnected - " + pluginName, SystemTools.LOG_DEMO);
			eKamenoPlugin plugin = pm.findPlugin(pluginName);
			if (plugin != null)
				pm.removePlugin(pluginName);
			ekp = null;
		}
	};	
}
