package com.evvavik.ekamenoclient.engine.model;

/**
 * One frame on the wire: the message type (or the device's DID for a login) and its ciphered
 * payload.
 */
public class eKamenoEncriptedMessage {
	public String type;
	public String data;

	public eKamenoEncriptedMessage(String type, String data) {
		this.type = type;
		this.data = data;
	}
}
