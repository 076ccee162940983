/*
 * Read-only view of an API message that exposes only its text.
 */
package com.evvavik.ekamenoclient.engine.communication.APIComm;

public interface IAPIMessage {

	public String getMessage();

}
