package com.evvavik.ekamenoclient.model;

import android.content.ServiceConnection;
import android.os.RemoteException;

import com.evvavik.nodeplugin.INodePluginV1;

public class eKamenoPlugin implements Comparable<eKamenoPlugin> {

	INodePluginV1 plugin;
	ServiceConnection conn;
	String pluginName;
	
	public eKamenoPlugin(ServiceConnection osc, INodePluginV1 np, String name) {
		conn=osc;
		plugin=np;
		pluginName=name;
	}
	
	public boolean isPlugin(String otherplugin){
		// Case-insensitive match; a null otherplugin throws NullPointerException.
		return otherplugin.equalsIgnoreCase(pluginName);
	}
	
	public INodePluginV1 getPlugin(){
		return this.plugin;
	}
	
	public ServiceConnection getService() {
		return conn;
	}

	@Override
	public int compareTo(eKamenoPlugin arg0) {
		int ret=0;
		try {
			// A RemoteException leaves ret at 0, so an unreachable plugin compares equal to the
			// other.
			ret= this.getPlugin().getPluginShowName().compareToIgnoreCase(arg0.getPlugin().getPluginShowName());
		} catch (RemoteException e) {
		}
		return ret;
	}
}
