/*
 * Payload of an action: a numeric code, the return type stored as its enum name, and the return
 * data as a string.
 */
package com.evvavik.ekamenoclient.engine.model;

import com.evvavik.ekamenoclient.engine.model.returns.eKamenoActionReturnData;
import com.evvavik.ekamenoclient.engine.system.SystemTools;

public class eKamenoActionData {
	public int		code;
	public String	returntype;
	public String	returndata;

	public eKamenoActionData(int code, SystemTools.returnTypes returntype, eKamenoActionReturnData returndata) {
		this.code = code;
		this.returntype = returntype.name();
		// The payload is turned into a string at once: a ReturnString gives its text unchanged,
		// the Gson-based types give JSON.
		this.returndata = returndata.getDataInString();
	}

	public eKamenoActionData(int code, SystemTools.returnTypes returntype, String returndata) {
		this.code = code;
		this.returntype = returntype.name();
		this.returndata = returndata;
	}

	public eKamenoActionData(SystemTools.returnTypes returntype, String returndata) {
		// Defaults the code to 200.
		this(200, returntype, returndata);
	}

}
