/*
 * Registers the device by calling the engine's forceRegister with the mail, password and device
 * name given to the constructor. A progress dialog titled with the activity's register strings is
 * shown until the background step ends. The string parameters passed to execute are not used.
 */
package com.evvavik.ekamenoclient.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.actionbarsherlock.app.SherlockActivity;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.eKamenoEngine;

public class AsyncRegister extends AsyncTask<String, Void, Boolean> {

	private eKamenoEngine engine    					= null;
	private static final String classTAG  				= "eKameno Login Task";
	private ProgressDialog				progress			= null;
	private SherlockActivity	activity				= null;
	private String 						userMail			= null;
	private String 						userPass			= null; 
	private String 						deviceName			= null;

	public AsyncRegister(SherlockActivity ctx, eKamenoEngine engine, String userMail, String userPass, String deviceName) {
		this.engine 		= engine;
		this.userMail		= userMail;
		this.userPass		= userPass;
		this.deviceName		= deviceName;
		this.activity		= ctx;
		// The dialog is built from the activity when the task is constructed, so that onPreExecute
		// can set its texts and show it.
		progress 			= new ProgressDialog(this.activity);
	}

	@Override
	protected void onPreExecute() {
		progress.setTitle(activity.getString(R.string.registerTitle));
		progress.setMessage(activity.getString(R.string.registerMessage));
		progress.show();	
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			engine.forceRegister(userMail, userPass, deviceName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// The result is true even after a RemoteException is caught. onPostExecute ignores it
		// anyway and only dismisses the dialog.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (progress.isShowing()) progress.dismiss();
	}
}
