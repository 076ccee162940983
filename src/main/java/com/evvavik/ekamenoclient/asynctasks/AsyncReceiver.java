/*
 * Reads XML messages from a connected socket on a background thread and passes each complete one
 * to the engine's parse method. Characters are gathered until the buffer ends with the closing
 * root tag from SystemTools, compared ignoring case. At that point the text is parsed and the
 * buffer starts over. End of stream or any exception is logged, stops the receiver through the
 * messenger and returns false. Cancelling clears the running flag.
 */
package com.evvavik.ekamenoclient.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evvavik.ekamenoclient.communication.eKamenoMessenger;
import com.evvavik.ekamenoclient.engine.eKamenoEngine;
import com.evvavik.ekamenoclient.system.SystemTools;
import com.evvavik.ekamenoclient.system.SystemXMLParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;

public class AsyncReceiver extends AsyncTask<Context, Void, Boolean> {

	private String      					classTAG  	= "eKameno-AsyncReceiver";
	/**
	 * The flag is volatile because onCancelled clears it on the UI thread while the loop reads it
	 * here. It is checked only before each outer pass, so clearing it does not interrupt a read
	 * that is blocking.
	 */
	private volatile boolean 				running 	= true;
	@SuppressWarnings("unused")
	private long 		 					timeout 	= 10000;
	private eKamenoEngine					eks			= null;
	private eKamenoMessenger				msg			= null;
	private Context							ctx			= null;
	private Socket  						s 			= null;
	private String							xml			= null;

	public AsyncReceiver(Socket ps, eKamenoEngine peks, eKamenoMessenger pmsg) {
		super();
		
		eks = peks;
		s	= ps;
		msg 	= pmsg;
	}

	@Override
	protected Boolean doInBackground(Context... params) {
		SystemTools.log(ctx,classTAG,"Start Background Job",0);
		ctx = params[0];

		while (running) {
			
			// default XML message for catched errors
			xml = SystemXMLParser.get_error_return("UNKNOW", 302, classTAG + SystemTools.getMethodName(Thread.currentThread().getStackTrace()) + "Unknown Problem");
	
			try {
										
				StringBuffer    response = new StringBuffer();
				InputStream is = s.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader bri = new BufferedReader(isr);
				int ch;
				// The length of "</" + tag + ">". For example, a 7-character tag gives 10.
				int roottagSize = SystemTools.getXmlRootTag().length() + 3;

				// Read char by char until the closing root tag completes a message
				while ((ch = bri.read()) != -1) {
			    	response.append((char) ch);

					// The buffer must be longer than the closing tag alone. With a 10-character
					// closing tag, the end of the buffer is first compared once it holds 11
					// characters.
					if (response.length() > roottagSize) {
						if (response.substring(response.length() - roottagSize).equalsIgnoreCase("</"+SystemTools.getXmlRootTag()+">")) {
							xml = response.toString();
							SystemTools.log(ctx,classTAG,"ASYNC DATA RECEIVED: "+xml,0);
							
							eks.parse(xml);
							
							// A new buffer starts the next message, so any characters after the
							// closing tag belong to it.
							response = new StringBuffer();
					    }
				    }
			    }
				
				// End of stream closes the messenger, and the exception thrown here is handled by
				// the catch below like any other failure.
				if (ch == -1) {
					msg.msgClose();
					throw new Exception("SESSION TIMEOUT");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				String msgTxt = SystemTools.getMethodName(Thread.currentThread().getStackTrace()) + ":: "+ ex.getMessage();
				SystemTools.log(ctx, classTAG, msgTxt, 0);
				msg.stopAsyncReceiver(true);
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onCancelled() {
		SystemTools.log(ctx,classTAG,"Cancel Background Job",0);
		this.running = false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// onPostExecute runs only when the background step returns normally, not after a cancel,
		// and it stops the receiver again.
		SystemTools.log(ctx,classTAG,"Error happened, Stop Background Job",0);
		msg.stopAsyncReceiver(true);
	}
}
