/*
 * Loads the page XML through the adapter in the background while a "Loading Nodes" dialog is
 * shown. It then preloads layouts for the value the load returns and reports that value to the
 * controller. Only the first string parameter is used.
 */
package com.evvavik.ekamenoclient.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.evvavik.ekamenoclient.system.SystemTools;
import com.evvavik.ekamenoclient.ui.MainPagerAdapter;

public class AsyncLoadXML extends AsyncTask<String, Void, Integer> {

	private final MainPagerAdapter 		mainAdapter;
	private static final String classTAG  	= "eKameno Check Actions Task";
	private ProgressDialog				progress				= null;

	
	public AsyncLoadXML(MainPagerAdapter mainAdapter) {
		this.mainAdapter = mainAdapter;
		// The dialog is built from the adapter's context when the task is constructed, so that it
		// exists before onPreExecute shows it.
		progress = new ProgressDialog(mainAdapter.getContext());
	}

	@Override
	protected void onPreExecute() {
		progress.setMessage("Loading Nodes");
		progress.show();
	}

	@Override
	protected Integer doInBackground(String... XML) {
		Log.d("EKAMENO", "---- LOAD XML ----");
		
		// Load XML and generate main Actions grid
		Integer ret = mainAdapter.loadXMLForPage(XML[0]);
		// Preload custom action pages
		mainAdapter.preloadLayouts(ret);
		
		return ret;
	}

	@Override
	protected void onPostExecute(Integer result) {

		// A result of -1 is sent as a null message object. Any other value is sent as is, with
		// message code 6.
		if (result == -1) result = null;
		
		if (SystemTools.isController()) { SystemTools.sendControllerMessage(Message.obtain(null, 6, result)); }
		// The dialog is dismissed whether or not a controller is present.
		if (progress.isShowing()) progress.dismiss();
	}
}
