/*
 * Starts the platform speech recognizer as soon as the activity is created, then matches the
 * recognizer's candidate phrases against the local database. Custom actions are checked first and
 * plain actions second; the first phrase that matches is launched through
 * AsyncExecuteCustomActions. If no phrase matches, the activity shows a toast and finishes. Start
 * and stop are reported to Google Analytics, and destroying the activity stops the engine service
 * and ends the process.
 */
package com.evvavik.ekamenoclient.communication;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.asynctasks.AsyncExecuteCustomActions;
import com.evvavik.ekamenoclient.engine.eKamenoDB;
import com.evvavik.ekamenoclient.engine.eKamenoEngine;
import com.evvavik.ekamenoclient.system.SystemTools;

import java.util.ArrayList;

public class VoiceCommandActivity extends Activity {

	private static final String classTAG = "VoiceCommandActivity";
	/**
	 * Request code that lets onActivityResult recognise the reply coming from the recognizer it
	 * started.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 3439;
	/**
	 * Opened in onCreate before recognition is started, so it is ready when results reach
	 * launcheKamenoCommand.
	 */
	private eKamenoDB db = null;
	
	/** Called when the activity is first created. */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Portrait is requested here and again in onConfigurationChanged.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.voicecommandlayout);
		
		db = new eKamenoDB(this);
		
        startVoiceRecognitionActivity();
    }

	// SET THE ORIENTATION OF THE ACTIVITY TO PORTRAIT
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }	
	
	/**
     * Fire an intent to start the speech recognition activity.
     */
    private void startVoiceRecognitionActivity()
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.listenprompt));
        // The candidate phrases come back in onActivityResult, tagged with this request code.
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }
    
    /*
     * Method to search matches on data base with speeches
     */
    private void launcheKamenoCommand(ArrayList<String> speechMatchesIn) {
    	Cursor cur = null;
    	
    	int customActionID = 0, actionID = 0;
    	boolean foundCommand = false;
    	String textToMatch=null;
    	
		// Candidates are tried in the order the recognizer returned them, and the loop stops at
		// the first hit. At most one command is launched per utterance: with ["lights on", "light
		// son"], a match on "lights on" means "light son" is never queried.
		for (int i=0;i<speechMatchesIn.size() && !foundCommand;i++) {
	    	
			textToMatch = speechMatchesIn.get(i);
	    	cur = db.isCustomAction(textToMatch);
			// A custom action wins over a plain action with the same text, because the action
			// table is queried only when the custom query gives no rows. The empty custom cursor
			// is closed before the variable is reused.
			if (cur == null || cur.getCount() <= 0) {
				if (cur != null) cur.close();
				cur = db.isAction(textToMatch);
				if (cur == null || cur.getCount() <= 0) Log.d(classTAG, "NOT ACTION FOUND: " + textToMatch);
				else {
					// The ID is read from the first column of the matched row. The last
					// constructor argument is false here and true in the custom branch, which
					// tells the task which kind of ID it receives.
					actionID = cur.getInt(cur.getColumnIndex(cur.getColumnName(0)));
					Toast.makeText(VoiceCommandActivity.this, "LAUNCH ACTION: " + textToMatch, Toast.LENGTH_LONG).show();
					Log.d(classTAG, "LAUNCH ACTION: " + textToMatch + " AS " + actionID);
					foundCommand = true;
					new AsyncExecuteCustomActions(VoiceCommandActivity.this, actionID, "Voice",false);
				}
			} else {
				customActionID = cur.getInt(cur.getColumnIndex(cur.getColumnName(0)));
				Toast.makeText(VoiceCommandActivity.this, "LAUNCH CUSTOM ACTION: " + textToMatch, Toast.LENGTH_LONG).show();
				Log.d(classTAG, "LAUNCH CUSTOM ACTION: " + textToMatch + " AS " + customActionID);
				foundCommand = true;
				new AsyncExecuteCustomActions(VoiceCommandActivity.this, customActionID, "Voice",true);
			}
			// Closes whichever cursor is current: the custom-action one, or the action one after
			// the fallback.
			if (cur != null) cur.close();
			
		}
		
		// IF NOT FOUND FINISH THE ACTIVITY
		if (!foundCommand) {
			// textToMatch still holds the last candidate tried, so the toast names only that
			// phrase. The activity finishes only when nothing matched.
			Toast.makeText(VoiceCommandActivity.this, "NOT ACTION FOUND: " + textToMatch, Toast.LENGTH_LONG).show();
			finish();
		}
		
	}
    
    
   /**
    * Handle the results from the recognition activity.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
       // Other request codes, or a recognition that did not return RESULT_OK, go to the superclass
       // and launch no command.
       if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK)
       {
           // Log the strings the recognizer thought it could have heard
           ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
           for (int i=0;i<matches.size();i++) Log.d(classTAG, "MATCH WITH: " + matches.get(i));
           // FOUND MATCHES -> SEARCH AND LAUNCH COMMAND
           if (!matches.isEmpty()) launcheKamenoCommand(matches);
           
       }
       else super.onActivityResult(requestCode, resultCode, data);
   }
    
	
    @Override
	public void onDestroy() 
	{
		// Stops the engine service and calls SystemTools.finish, then kills this app's own
		// process, so all in-memory state ends together with this activity.
		stopService(new Intent(this, eKamenoEngine.class));
		
		SystemTools.finish();
		
		//  Kill the process an all his objects and memory data
		android.os.Process.killProcess(android.os.Process.myPid());
		
		super.onDestroy();
	}
    
  @Override
  public void onStart() {
    super.onStart();
        
    // Tracking with Google analytics
    EasyTracker.getInstance(this).activityStart(this);
  }
  
  @Override 
  public void onStop() {
    super.onStop();
        
    // Tracking with Google analytics
    EasyTracker.getInstance(this).activityStop(this);
  } 

}
