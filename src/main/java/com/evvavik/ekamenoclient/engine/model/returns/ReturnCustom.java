/*
 * Free-form id/value return payload serialized to JSON with Gson, e.g. {"id":"a","value":"b"}.
 */
package com.evvavik.ekamenoclient.engine.model.returns;

import com.google.gson.Gson;

public class ReturnCustom extends eKamenoActionReturnData {

	public String	id;
	public String	value;

	public ReturnCustom() {
		super();
	}

	@Override
	public String getDataInString() {
		return new Gson().toJson(this);
	}

}
