/*
 * Dispatches each received broadcast on its intent action. A C2DM/GCM registration result is
 * logged, and when it carries an ID and no error, the ID is sent to the server through
 * eKamenoEngine and saved locally. A pushed message becomes a status-bar notification that opens
 * MainActivity. Connectivity-change extras are also read. Every call is bracketed by a start and a
 * finish log line.
 */
package com.evvavik.ekamenoclient.communication;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.evvavik.ekamenoclient.engine.eKamenoEngine;
import com.evvavik.ekamenoclient.system.SystemTools;
import com.evvavik.ekamenoclient.system.eKamenoTools;
import com.evvavik.ekamenoclient.system.eKamenoTools.criticity;
import com.evvavik.ekamenoclient.ui.MainActivity;

/**
 * VIEW OF THE COMMS MANAGEMENT BY BROADCASTING (MANAGE PUSH MESSAGES)
 * 
 */
public class BroadcasterMonitor extends BroadcastReceiver {

	/**
	 * Tag passed to SystemTools.log so that this receiver's entries can be told apart in the log.
	 */
	private String classTAG = "eKameno-BroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		SystemTools.log(context, classTAG, "------- ONRECEIVE BROADCAST (" + action + ") -------", Log.VERBOSE);

		// IF ACTION IS REGISTRATION
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			SystemTools.log(context, classTAG, "Received registration ID", Log.VERBOSE);
			String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");

			// An error extra takes precedence: the registration ID is then only logged at warning
			// level, and it is neither sent nor saved.
			if (error != null ) {
				SystemTools.log(context, classTAG, error + " - dmControl: registrationId = " + registrationId, Log.WARN);
			} else {
				SystemTools.log(context, classTAG, "dmControl: registrationId = " + registrationId + ", error = " + error, Log.VERBOSE);
				// If we have a registrationID then we send it to our server and save it
				if (registrationId != null) {
					eKamenoEngine.sendGCMIdToServer(registrationId);
					SystemTools.savePushID(context, registrationId);
				} 
			} // -> ENDIF: GCM ACTION NO ERROR
			
		// IF ACTION IS RECEIVE MESSAGE GCM
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			Log.d(classTAG, "-=-=-=-=-=-=-=-=-=-= GCM MESSAGE RECEIVED ("+intent.getStringExtra("payload")+") =-=-=-=-=-=-=-=-=-=-=-");
			NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification aNotification;
			String desc = intent.getStringExtra("desc");
			String crit = intent.getStringExtra("criticity");
			// MEDIUM is the priority used when the push has no criticity extra. A present extra
			// must match an enum constant name exactly, since valueOf is case-sensitive and throws
			// on anything else.
			criticity critic = criticity.MEDIUM;
			
			if (crit != null) critic = criticity.valueOf(crit);
			
			Intent resultIntent = new Intent(context, MainActivity.class);
			// Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one PendingIntent,
			// updated in place rather than created anew.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			aNotification = eKamenoTools.prepareNotification(context,0,critic,"eKameno have Messages for you",desc,pendingIntent,true);
			// The notification ID is always 0, so a new push replaces the previous notification
			// instead of adding another.
			mNM.notify(0, aNotification);
			
		
			
	    // CHECK CONNECTIVITY CHANGES	
		} else if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			NetworkInfo aNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		    if(!noConnectivity && aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){}
		}
		
		SystemTools.log(context, classTAG, "------- FINISH ONRECEIVE BROADCAST -------", 1);
	}

	
}
