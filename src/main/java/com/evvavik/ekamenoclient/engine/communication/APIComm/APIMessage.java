/*
 * Wraps one string so it can be passed wherever an IAPIMessage is expected, and returns that same
 * string.
 */
package com.evvavik.ekamenoclient.engine.communication.APIComm;

public class APIMessage implements IAPIMessage {
	String msg;

	public APIMessage(String msg) {
		this.msg = msg;
	}

	@Override
	public String getMessage() {
		return msg;
	}

}
