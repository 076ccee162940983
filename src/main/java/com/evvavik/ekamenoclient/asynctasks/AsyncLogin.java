/*
 * Calls login(true) on the given engine off the UI thread and then signals the controller when one
 * is present. The string parameters are ignored.
 */
package com.evvavik.ekamenoclient.asynctasks;

import android.os.AsyncTask;
import android.os.Message;
import android.os.RemoteException;

import com.evvavik.ekamenoclient.engine.eKamenoEngine;
import com.evvavik.ekamenoclient.system.SystemTools;

public class AsyncLogin extends AsyncTask<String, Void, Boolean> {

	private eKamenoEngine engine    					= null;
	private static final String classTAG  				= "eKameno Login Task";

	public AsyncLogin(eKamenoEngine engine) {
		this.engine = engine;
		
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// A RemoteException is printed and the result is false.
		try {
			// The engine is set once in the constructor and is used here without a null check.
			engine.login(true);
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Message 9 is sent only when the login went out.
		if (result && SystemTools.isController()) { SystemTools.sendControllerMessage(Message.obtain(null, 9)); }
	}
}
