/*
 * Public-field model of a plugin command: a name, a command, three data strings, optional extras,
 * and the id of its plugin.
 */
package com.evvavik.ekamenoclient.engine.model.data;

public class eKamenoPluginCommand {
	public String	pluginID;
	public String	name;
	public String	command;
	public String	data1;
	public String	data2;
	public String	data3;
	public String	extras;

	/**
	 * extras stays null with this constructor; pluginID is only set through setPluginID or the
	 * field.
	 */
	public eKamenoPluginCommand(String name, String command, String data1, String data2, String data3) {
		this.name = name;
		this.command = command;
		this.data1 = data1;
		this.data2 = data2;
		this.data3 = data3;
	}

	public eKamenoPluginCommand(String name, String command, String data1, String data2, String data3, String extras) {
		this.name = name;
		this.command = command;
		this.data1 = data1;
		this.data2 = data2;
		this.data3 = data3;
		this.extras = extras;
	}
	
	/**
	 * Returns this so the id can be set in the same expression as construction, e.g. new
	 * eKamenoPluginCommand(...).setPluginID(id).
	 */
	public eKamenoPluginCommand setPluginID(String pluginID) {
		this.pluginID = pluginID;
		return this;
	}
}
