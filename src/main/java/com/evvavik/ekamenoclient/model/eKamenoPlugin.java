/*
 * Holds a bound plugin's remote interface, its service connection and a lookup name. isPlugin
 * matches that name without regard to case, while sorting uses the show name fetched from the
 * remote plugin.
 */
package com.evvavik.ekamenoclient.model;

import android.content.ServiceConnection;
import android.os.RemoteException;

import com.evvavik.nodeplugin.INodePluginV1;

public class eKamenoPlugin implements Comparable<eKamenoPlugin> {

	INodePluginV1 plugin;
	ServiceConnection conn;
	String pluginName;
	
	public eKamenoPlugin(ServiceConnection connection, INodePluginV1 nodePlugin, String name) {
		conn=connection;
		plugin=nodePlugin;
		pluginName=name;
	}
	
	public boolean isPlugin(String otherplugin){
		return otherplugin.equalsIgnoreCase(pluginName);
	}
	
	public INodePluginV1 getPlugin(){
		return this.plugin;
	}
	
	public ServiceConnection getConnection() {
		return conn;
	}

	@Override
	public int compareTo(eKamenoPlugin other) {
		int ret=0;
		try {
			// A RemoteException from either plugin leaves ret at 0, so that pair compares as
			// equal.
			ret= this.getPlugin().getPluginShowName().compareToIgnoreCase(other.getPlugin().getPluginShowName());
		} catch (RemoteException e) {
		}
		return ret;
	}
}
