/*
 * Handles one incoming push message on the service's worker thread and ends by releasing the wake
 * lock taken by GcmBroadcastReceiver. Only regular messages are processed: a MAXIMUMRESET
 * description triggers an immediate reboot, and then the device role decides the rest. A node only
 * wakes NodeMain with a TICK command, while other roles get a notification that opens
 * SplashActivity. For a CRITICAL message with a hash and an image URL, the payload is downloaded,
 * AES-decrypted with the hash as key, parsed into an eKamenoAction and used to rebuild that same
 * notification.
 */
package com.evvavik.ekamenoclient.logic.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.engine.tools.Security;
import com.evvavik.ekamenoclient.logic.eKTools;
import com.evvavik.ekamenoclient.logic.node.NodeMain;
import com.evvavik.ekamenoclient.ui.SplashActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * When the service is finished, it calls {@code completeWakefulIntent()} to
 * release the wake lock held for it by {@code GcmBroadcastReceiver}.
 */
public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 4310;
    NotificationCompat.Builder builder;
 
    public GcmIntentService() {
        super("GcmIntentService");
    }
 
    
	public String classTAG="GCMService";
	private NotificationManager mNotificationManager;
    
	
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
                /*
                 * Filter messages based on message type; send errors, deleted
                 * messages and unknown message types are ignored.
                 */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                
            	android.util.Log.d(classTAG, "-=-=-=-=-=-=-=-=-=-= GCM MESSAGE RECEIVED (" + intent.getStringExtra("payload") + ") =-=-=-=-=-=-=-=-=-=-=-" );
            	
            	String desc= intent.getStringExtra("desc");
            	// The reboot request does not return, so a message with this description still
            	// goes on to the role handling below.
            	if (desc != null && desc.equalsIgnoreCase("MAXIMUMRESET")) {
            		//Nos encontramos ante el caso del reset máximo programado, por lo tanto debemos realizar un reboot de inmediato
            		eKTools.reboot(this, true);
            	}
	        		
            	String rol =  SystemTools.getRol(this);
            	// With no stored role, nothing is started or shown, and only the final logging and
            	// wake lock release run.
            	if (rol != null) {
            		if (rol.equalsIgnoreCase(SystemTools.roles.NODE.name())) {
            			
            			Intent nodemain = new Intent(this, NodeMain.class);
            			nodemain.putExtra("COMMAND", "TICK");
            			startService(nodemain);			
	        			
	        		} else {
	        			String crit = intent.getStringExtra("criticity");
	        			// Criticity defaults to LOW when the message carries none.
	        			SystemTools.criticity critic = SystemTools.criticity.LOW;
	        			if (crit != null)
	        				critic = SystemTools.criticity.valueOf(crit);
	        		
			        	Intent openIntent = new Intent (this, SplashActivity.class);
			            // FLAG_UPDATE_CURRENT reuses a matching pending intent with request code 0
			            // and updates its extras instead of creating another.
			            PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);	
		            
		            	// A random id from 0 to 9999 usually keeps successive messages from
		            	// replacing each other's notification. The same id is reused below so that
		            	// the decrypted version replaces this notification.
		            	int notifcode = new Random().nextInt(10000);
		            	
		            	NotificationCompat.Builder builder = eKTools.prepareNotification(getBaseContext(), critic, getString(R.string.gcmmessagereceived), desc, pendingIntent, true);
		            	NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getBaseContext());
						
						// This early return must release the wake lock itself, because the release
						// at the end of the method is skipped.
						if (builder == null) {
							GcmBroadcastReceiver.completeWakefulIntent(intent);
							return;
						}
						
						notificationManager.notify(notifcode, builder.build());
			            
						//Miramos si notificación urgente, cargamos la info de encriptado
						if (critic.equals(SystemTools.criticity.CRITICAL)) {
							String hash = intent.getStringExtra("hash");
							String data_url = intent.getStringExtra("image_url");
							
							// Both values are needed: the hash is the key source and the URL
							// points to the encrypted payload. Without either one, the plain
							// notification stays as shown.
							if (hash != null && data_url != null)
								try {
							        try {
							        	
							        	SystemTools.log(classTAG, "HASH received", SystemTools.LOG_DEMO);
							        	SystemTools.log(classTAG, "URL: " + data_url, SystemTools.LOG_DEMO);

							        	Security cipher = new Security();
							        	
							            URL url = new URL(data_url);
							            URLConnection connection;

							            connection = url.openConnection();

							            connection.connect();
							            
							            byte[] b = eKTools.readBytes(new BufferedInputStream(url.openStream()));
							            
							            // The key must be loaded from the hash before AESdecrypt
							            // is called on the downloaded bytes.
							            cipher.AESLoadKey(hash);
							            SystemTools.log(classTAG, "BYTES SIZE: " + b.length, SystemTools.LOG_INFO);
							            SystemTools.log(classTAG, "DATA:", SystemTools.LOG_INFO);
							            SystemTools.log(classTAG, new String(b, "UTF-8"), SystemTools.LOG_INFO);
							            SystemTools.log(classTAG, "---------------------------------------------------", SystemTools.LOG_INFO);
							            
							            String data = cipher.AESdecrypt(b);

							    		// The decrypted text is read as JSON for an eKamenoAction
							    		// using the shared Gson instance.
							    		eKamenoAction action = SystemTools.getGson().fromJson(data, eKamenoAction.class);							            
							    		
							    		//Find the view action
							    		
							    		Notification n = eKTools.updateNotificationBuilderWithAction(getBaseContext(), notifcode, action, builder).build();

								    	// Posting with the same notifcode replaces the
								    	// notification shown above instead of adding a second one.
								    	notificationManager.notify(notifcode, n);			    	
							        } catch (MalformedURLException ex) {
							            ex.printStackTrace();
	
							        } catch (IOException ex) {
							            ex.printStackTrace();
							        }
							        
								} catch (Exception e) {
									e.printStackTrace();
								}
	
						}
	        		}
            	}
	    		SystemTools.log(classTAG, "------- FINISH ONRECEIVE BROADCAST -------", SystemTools.LOG_DEBUG);
                android.util.Log.i(classTAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
        
        
    }

}
