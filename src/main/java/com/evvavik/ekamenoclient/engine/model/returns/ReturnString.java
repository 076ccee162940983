/*
 * Plain string payload returned as is, without JSON encoding, so eKamenoActionData stores the raw
 * text.
 */
package com.evvavik.ekamenoclient.engine.model.returns;

public class ReturnString extends eKamenoActionReturnData {

	public String	data;

	public ReturnString(String data) {
		super();
		this.data = data;
	}

	@Override
	public String getDataInString() {
		return data;
	}

}
