package com.evvavik.ekamenoclient.engine.model.returns;

import com.google.gson.Gson;

public class ReturnCustom extends eKamenoActionReturnData {

	public String	id;
	public String	value;

	public ReturnCustom() {
		super();
	}

	/**
	 * Serializes this object with Gson, as JSON with id and value.
	 */
	@Override
	public String getDataInString() {
		Gson gson = new Gson();
		String sdata = gson.toJson(this);
		return sdata;
	}

}
