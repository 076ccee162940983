/*
 * Callback contract for API traffic: one method for received messages, one for a failure described
 * as an action.
 */
package com.evvavik.ekamenoclient.engine.communication.APIComm;

import com.evvavik.ekamenoclient.engine.model.eKamenoAction;

public interface APIListener {
	public void onMessageReceived(APIMessage message);

	public void onError(eKamenoAction action);
}
