/*
 * Runs the adapter's cached-action check on a background thread; the task takes no input, returns
 * nothing, and its pre- and post-execute steps do nothing.
 */
package com.evvavik.ekamenoclient.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.evvavik.ekamenoclient.ui.MainPagerAdapter;

public class AsyncDumpActions extends AsyncTask<Void, Void, Void> {

	private final MainPagerAdapter 		mainAdapter;
	private static final String classTAG  	= "eKameno Dump Actions Task";

	
	public AsyncDumpActions(MainPagerAdapter mainAdapter) {
		this.mainAdapter = mainAdapter;
	}

	@Override
	protected void onPreExecute() {}

	@Override
	protected Void doInBackground(Void... nothing) {
		Log.d("EKAMENO", "---- LOAD DUMP ACTION LIST ----");
		
		// The call runs on the worker thread, not the UI thread, and the task reports nothing back
		// afterwards.
		mainAdapter.checkCacheActions();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
	}
}
