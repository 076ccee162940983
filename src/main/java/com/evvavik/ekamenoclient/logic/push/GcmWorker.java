/*
 * Makes sure this install has a push registration id and that the backend has received it.
 * GCMProcess tags the attempt with a fresh random action id and checks for Google Play services.
 * It then either reuses the id stored for the current app version or registers on a background
 * task, which sends the new id and then stores it. A reused id is only sent when SystemTools does
 * not report one as already sent. The backend is reached through the engine's sendAction as a
 * PUSHID action carrying the id.
 */
package com.evvavik.ekamenoclient.logic.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evvavik.ekamenoclient.engine.model.eKamenoActionData;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.logic.MyeKamenoEngine;
import com.evvavik.ekamenoclient.ui.SplashActivity;

import java.io.IOException;
import java.util.UUID;

public class GcmWorker {
	Context ctx;
	GoogleCloudMessaging gcm;
	String regid;
	
    String SENDER_ID;
    
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    String pushMessageActionID;
    private String classTag;
    
    MyeKamenoEngine eks;
    
	/**
	 * Works the same as the Context constructor. When ctx is an Activity, checkPlayServices can
	 * show a dialog or finish that activity instead of only logging.
	 */
	public GcmWorker(Activity activity, MyeKamenoEngine eks) {
		super();
		classTag = "GCMWorker";
		SENDER_ID = "YOUR_GCM_SENDER_ID";
		
		this.pushMessageActionID = "NONE";
		this.ctx = activity;
		this.eks = eks;
	}

	public GcmWorker(Context ctx, MyeKamenoEngine eks) {
		super();
		classTag = "GCMWorker";
		SENDER_ID = "YOUR_GCM_SENDER_ID";
		
		this.pushMessageActionID = "NONE";
		this.ctx = ctx;
		this.eks = eks;
	}
	
	public String GCMProcess() {
		// A new id is generated on every call and returned. Background registration reads the
		// field only when it sends, so the id of a newer call wins.
		pushMessageActionID = UUID.randomUUID().toString();
	
		if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(ctx);
            regid = getRegistrationId(ctx);

            // Registration runs asynchronously, so this method returns before a new id exists or
            // has been sent.
            if (regid.isEmpty()) {
                registerInBackground();
            } else {
            	
            	if (!SystemTools.isPushID(ctx)) {
	                sendPushIdToBackend(regid);
            	}
            }
        } else {
            Log.i(classTag, "No valid Google Play Services APK found.");
        }
		
		return pushMessageActionID;
	}
	
	private boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        // Only an Activity can host the resolution dialog, so other contexts just log and
	        // report failure.
	        if (ctx instanceof Activity) {
	        	 if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	             	GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity)ctx,
	                   PLAY_SERVICES_RESOLUTION_REQUEST).show();
	             } else {
	                 Log.i(classTag, "This device is not supported.");
	                 ((Activity)ctx).finish();
	             }
	        } else
	        	SystemTools.log(classTag, "Cannot use Push Notifications, not Google Play Services found", SystemTools.LOG_CONTROLLED_ERROR);
	        return false;
	    }
	    return true;
	}
	
	private String getRegistrationId(Context context) {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    if (registrationId.isEmpty()) {
	        Log.i(classTag, "Registration not found.");
	        return "";
	    }
	    // Check if app was updated; if so, the registration ID is discarded.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        Log.i(classTag, "App version changed.");
	        return "";
	    }
	    return registrationId;
	}
	
	private SharedPreferences getGCMPreferences(Context context) {
	    return ctx.getSharedPreferences(SplashActivity.class.getSimpleName(),
	            Context.MODE_PRIVATE);
	}

	/**
	 * Failing to find this app's own package is treated as impossible and turned into an unchecked
	 * exception.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}

	
	private void registerInBackground() {
	    AsyncTask<Void, Void, String> gcmRegister = new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	            String msg = "";
	            try {
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(ctx);
	                }
	                regid = gcm.register(SENDER_ID);
	                msg = "Device registered, registration ID=" + regid;

	                // The id is sent before it is stored. If register throws IOException, nothing
	                // is stored, so the next GCMProcess call tries again.
	                sendRegistrationIdToBackend(regid);

	                // Persist the regID - no need to register again.
	                storeRegistrationId(ctx, regid);
	            } catch (IOException ex) {
	                msg = "Error : " + ex.getMessage();
	            }
	            return msg;
	        }

			private void sendRegistrationIdToBackend(String regId) {
				sendPushIdToBackend(regId);
			}

	        private void storeRegistrationId(Context context, String regId) {
	            final SharedPreferences prefs = getGCMPreferences(context);
	            int appVersion = getAppVersion(context);
	            Log.i(classTag, "Saving regId on app version " + appVersion);
	            SharedPreferences.Editor editor = prefs.edit();
	            editor.putString(PROPERTY_REG_ID, regId);
	            editor.putInt(PROPERTY_APP_VERSION, appVersion);
	            editor.commit();
	        }
	        
	        @Override
	        protected void onPostExecute(String msg) {
	            Log.d(classTag, msg);
	        }
	    };

	    // On HONEYCOMB and later, plain execute runs tasks one at a time on a shared serial
	    // executor. The thread pool lets registration run alongside other tasks.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	      gcmRegister.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	    else
	      gcmRegister.execute(new Void[0]);
	}

	private void sendPushIdToBackend(String regId) {
		// The action id is read from the field at send time, and the criticity is always LOW.
		eks.sendAction(pushMessageActionID, SystemTools.actionTypes.PUSHID, SystemTools.criticity.LOW, new eKamenoActionData(SystemTools.returnTypes.DATASTRING,regId));
	}

}
