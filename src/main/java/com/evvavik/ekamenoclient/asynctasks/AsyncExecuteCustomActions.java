/*
 * Fetches the stored action rows for one ID and sends each of them to the engine service, then
 * unbinds and may close the calling activity. The constructor starts and binds the service. When
 * the binder arrives, the connection callback sets up SystemTools and executes this same task,
 * passing the close flag as its only parameter. The background step reads the rows either from a
 * custom action or by action ID, logs in if needed and calls sendRunPlugin once per row.
 * Afterwards the engine is stopped only if no MainActivity task was running when the task was
 * built.
 */
package com.evvavik.ekamenoclient.asynctasks;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.evvavik.ekamenoclient.engine.eKamenoDB;
import com.evvavik.ekamenoclient.engine.eKamenoEngine;
import com.evvavik.ekamenoclient.system.SystemTools;
import com.evvavik.ekamenoclient.ui.MainActivity;

import java.util.List;

public class AsyncExecuteCustomActions extends AsyncTask<Boolean, Void, Boolean> {

	private final Activity	activity;
	private eKamenoEngine	eks						= null;
	private int				actionID	= -1;
	private String			launcherType			= "";
	private boolean			runningInstance			= false;
	private boolean    	closeActivity 	= true;
	private boolean    	isCustomAction 	= true;
	private static final String classTAG  	= "eKameno Execute CA Task";

	
	// Once the engine is bound, the task starts itself
	private ServiceConnection serviceConnection 	= new ServiceConnection() {
													public void onServiceConnected(ComponentName className, IBinder binder) {
														eks = ((eKamenoEngine.LocalBinder) binder).getService();
														
														SystemTools.init(activity, eks, null);
														
														if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {											
															// The task executes itself from here. Callers must
															// not also call execute, since an AsyncTask can run
															// only once. From Honeycomb on it is sent to the
															// thread pool so it runs in parallel with other
															// tasks.
															executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Boolean[]{closeActivity});
														} else {
															execute(new Boolean[]{closeActivity});
														}
													}
													public void onServiceDisconnected(ComponentName className) {
														eks = null;
													}
												};
	public AsyncExecuteCustomActions(Activity activity, int actionID, String launcherType, boolean isCustomAction) {
		this.activity = activity;
		this.launcherType = launcherType;
		
		// "Command" and "Custom" keep the activity open. Every other launcher type closes it after
		// the actions are sent, and that includes null, since the equals checks are done on the
		// literals.
		if ( !"Command".equals(launcherType) && !"Custom".equals(launcherType) ) {
			this.closeActivity = true;
		} else {
			this.closeActivity = false;
		}

		this.actionID = actionID;
		this.isCustomAction = isCustomAction;
		
		// Starting the service as well as binding it keeps it alive after unbinding, until
		// onPostExecute stops it.
		activity.startService(new Intent(activity, eKamenoEngine.class));
		activity.bindService(new Intent(activity, eKamenoEngine.class), serviceConnection, Context.BIND_AUTO_CREATE
		);
		// Checked once, right after the bind request. A false value later makes onPostExecute
		// force-stop the engine.
		runningInstance = isRunning(activity);
	}

	@Override
	protected void onPreExecute() {}

	@Override
	protected Boolean doInBackground(Boolean... closeActivity) {
		
		// -1 is the field's default and means no action was given, which leads to the toast below.
		if (actionID != -1) {
			Cursor action_cursor = null;
			try {
				eKamenoDB db = SystemTools.getDB();
		
				// Falls back to a new database helper when SystemTools holds none.
				if (db == null) db = new eKamenoDB(activity, eks);
				if (isCustomAction) {
					action_cursor = db.getAllActionsFromCustomAction(actionID);
				} else {
					action_cursor = db.getActionsFromID(actionID);
				}
				// Login happens after the cursor is fetched and before any action is sent.
				if (!eks.isLoged()) {
					Log.d(classTAG,"LOGIN EKAMENO");
					eks.login(false);
				}
				
				while (action_cursor.moveToNext()) {
					Log.d(classTAG,"ASYNC EXECUTE("+action_cursor.getString(action_cursor.getColumnIndex(action_cursor
							.getColumnName(0)))+"): "+action_cursor.getString(action_cursor.getColumnIndex(action_cursor
									.getColumnName(5)))+" / "+action_cursor.getString(action_cursor
											.getColumnIndex(action_cursor.getColumnName(1)))+" / "+action_cursor.getString(action_cursor
													.getColumnIndex(action_cursor.getColumnName(3))));
					// Columns are read by position: 5, 1 and 3 as logged above, then 6, 7 and 8,
					// followed by the launcher type. Looking up the index of column i's own name
					// gives i when the column names are unique.
					eks.sendRunPlugin(
							action_cursor.getString(action_cursor.getColumnIndex(action_cursor.getColumnName(5))),
							action_cursor.getString(action_cursor.getColumnIndex(action_cursor.getColumnName(1))),
							action_cursor.getString(action_cursor.getColumnIndex(action_cursor.getColumnName(3))),
							action_cursor.getString(action_cursor.getColumnIndex(action_cursor.getColumnName(6))),
							action_cursor.getString(action_cursor.getColumnIndex(action_cursor.getColumnName(7))),
							action_cursor.getString(action_cursor.getColumnIndex(action_cursor.getColumnName(8))),
							launcherType);
				}	

			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed on every path, including after a RemoteException.
				if (action_cursor != null) action_cursor.close();
			}
		} else {
			// A toast must be shown on the UI thread, so it is posted with runOnUiThread from this
			// worker thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity,"NO CUSTOM ACTION RECEIVED", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		// Returns the single flag passed in by the connection callback, which is the closeActivity
		// field.
		return closeActivity[0];
	}

	@Override
	protected void onPostExecute(Boolean close) {
		try {
			if (eks != null) {
				// If MainActivity was running, the engine is left alive for it. The task unbinds
				// from the service in both cases.
				if (runningInstance == false) {
					eks.forceStop();
					eks.stopSelf();
				}
				if (serviceConnection != null) activity.unbindService(serviceConnection);
			}
			// Closing the activity also calls SystemTools.finish().
			if (close) {
				activity.finish();
				SystemTools.finish(); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true if the class name of any running task's base activity equals MainActivity's,
	 * ignoring case. An empty task list gives false.
	 */
	public boolean isRunning(Context ctx) {
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (MainActivity.class.getName().equalsIgnoreCase(task.baseActivity.getClassName()))
				return true;
		}

		return false;
	}
}
