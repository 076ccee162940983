package com.evvavik.ekamenoclient.engine.model.returns;

import com.google.gson.Gson;

/**
 * A plugin command: which plugin, which command and its data; extras stays null with the
 * five-argument constructor.
 */
public class ReturnPluginData extends eKamenoActionReturnData {

	public String	plugin;
	public String	command;
	public String	data1;
	public String	data2;
	public String	data3;
	public String	extras;

	public ReturnPluginData(String plugin, String command, String data1, String data2, String data3) {
		super();
		this.plugin = plugin;
		this.command = command;
		this.data1 = data1;
		this.data2 = data2;
		this.data3 = data3;
	}

	public ReturnPluginData(String plugin, String command, String data1, String data2, String data3, String extras) {
		this(plugin, command, data1, data2, data3);
		this.extras = extras;
	}

	@Override
	public String getDataInString() {
		return new Gson().toJson(this);
	}

}
