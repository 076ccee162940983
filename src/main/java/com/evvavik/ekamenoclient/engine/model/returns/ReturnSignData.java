/*
 * Sign result payload with a code, a uid and a pkey, turned into JSON by Gson when getDataInString
 * is called.
 */
package com.evvavik.ekamenoclient.engine.model.returns;

import com.google.gson.Gson;

public class ReturnSignData extends eKamenoActionReturnData {

	public int		code;
	public String	uid;
	public String	pkey;

	public ReturnSignData(int code, String uid, String pkey) {
		super();
		this.code = code;
		this.uid = uid;
		this.pkey = pkey;
	}

	@Override
	public String getDataInString() {
		return new Gson().toJson(this);
	}

}
