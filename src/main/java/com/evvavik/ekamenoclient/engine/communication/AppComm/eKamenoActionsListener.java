/*
 * Callback contract for code that consumes eKamenoAction objects delivered to the application.
 */
package com.evvavik.ekamenoclient.engine.communication.AppComm;

import com.evvavik.ekamenoclient.engine.model.eKamenoAction;

public interface eKamenoActionsListener {
	public void onActionReceived(eKamenoAction action);
}
