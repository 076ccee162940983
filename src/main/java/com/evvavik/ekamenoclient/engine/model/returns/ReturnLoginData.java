/*
 * Login result payload carrying a command key, a premium flag and the node list, serialized whole
 * to JSON by Gson, including nested nodes and their plugins.
 */
package com.evvavik.ekamenoclient.engine.model.returns;

import com.google.gson.Gson;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoNodes;

public class ReturnLoginData extends eKamenoActionReturnData {

	public String			commandkey;
	public boolean			premium;
	public eKamenoNodes	nodes;

	public ReturnLoginData(String commandkey, boolean premium, eKamenoNodes nodes) {
		super();
		this.commandkey = commandkey;
		this.premium = premium;
		this.nodes = nodes;
	}

	@Override
	public String getDataInString() {
		// A new Gson is made on each call; with Gson's default settings, null fields are left out
		// of the output.
		return new Gson().toJson(this);
	}

}
