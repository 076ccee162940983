/*
 * Public-field record of a plugin's numeric status and name, optionally tied to a plugin id and a
 * node id.
 */
package com.evvavik.ekamenoclient.engine.model.data;

public class eKamenoPluginStatus {
	public int		status;
	public String	name;
	public String pluginID;
	public String nodeID;

	/**
	 * pluginID and nodeID stay null with this constructor.
	 */
	public eKamenoPluginStatus(int status, String name) {
		this.status = status;
		this.name = name;
	}

	public eKamenoPluginStatus(int status, String name, String pluginID, String nodeID) {
		this.status = status;
		this.name = name;
		this.pluginID = pluginID;
		this.nodeID = nodeID;
	}
}
