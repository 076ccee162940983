/*
 * Reads the messenger's socket on a background thread, splits the incoming characters into
 * messages at the configured finish character and passes each one to the listener as an
 * APIMessage. It ends when cancelled, when the stream ends, or when a read fails. In the last two
 * cases it reports error 1301 and lets the messenger drop its reference, so a later checkSocket
 * can start another receiver.
 */
package com.evvavik.ekamenoclient.engine.communication;

import android.content.Context;
import android.os.AsyncTask;

import com.evvavik.ekamenoclient.engine.SystemConfig;
import com.evvavik.ekamenoclient.engine.communication.APIComm.APIListener;
import com.evvavik.ekamenoclient.engine.communication.APIComm.APIMessage;
import com.evvavik.ekamenoclient.engine.logic.SystemParser;
import com.evvavik.ekamenoclient.engine.system.SystemTools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public class AsyncReceiver extends AsyncTask<Context, Void, Boolean> {
	private String classTAG = "eKameno-AsyncReceiver";
	private volatile boolean running = true;
    private long timeout = 10000;
    private eKamenoMessenger messenger = null;
    private Context ctx = null;
    private String data = null;
    APIListener listener;

    public AsyncReceiver(eKamenoMessenger messenger, APIListener listener) {
        this.messenger = messenger;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Context... params) {
        SystemTools.log(classTAG, "Start Background Job", SystemTools.LOG_DEMO);
        ctx = params[0];

        // The body runs once in practice: the inner loop exits only at end of stream, which throws
        // below, or once running is false, which ends this loop too.
        while (this.running == true) {
            try {
                StringBuffer response = new StringBuffer();
                InputStream input = messenger.getSocket().getInputStream();
                InputStreamReader isr = new InputStreamReader(input);
                BufferedReader br = new BufferedReader(isr);
                int c = -1;
                // A read that waits longer than the socket timeout set in enableSocket throws and
                // goes to the catch below.
                while (running && (c=br.read())!= -1) {
                    // each message ends with the finish character
                    if (c == SystemConfig.getFinishCharacter()) {
                        // Example: the characters a, b, c followed by the finish character yield
                        // the message "abc", and continue keeps the finish character itself out of
                        // the buffer.
                        data = response.toString();
                        SystemTools.log(classTAG, "ASYNC DATA RECEIVED", SystemTools.LOG_DEMO);
                        try {
                            // Listener failures are only printed, so one bad message doesn't end
                            // the receiver, and finally empties the buffer either way.
                            listener.onMessageReceived(new APIMessage(response.toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            response = new StringBuffer();
                        }
                        continue;
                    }
                    response.append((char) c);
                }
                // If running was already false before the first read, c keeps its initial -1 and
                // this branch runs too.
                if (c == -1) {
                     messenger.msgClose();
                     throw new Exception("SESSION TIMEOUT");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                String msgTxt = SystemTools.getMethodName(Thread.currentThread().getStackTrace()) + ":: " + ex.getMessage();
                listener.onError(SystemParser.get_error_action(null, SystemTools.actionTypes.ERROR, 1301, msgTxt, UUID.randomUUID().toString()));
                SystemTools.log(classTAG, msgTxt, SystemTools.LOG_WARNING);
                // Only clears the messenger's reference (while it is still this receiver), so a
                // later checkSocket can start a fresh receiver.
                messenger.stopAsyncReceiver(this);
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onCancelled() {
        SystemTools.log(classTAG, "Cancel Background Job", SystemTools.LOG_DEMO);
        running = false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // AsyncTask runs this only when doInBackground returned without cancellation, with either
        // result. After a false result the reference was usually cleared in the catch above, so
        // this call finds no match.
        SystemTools.log(classTAG, "Error happened, Stop Background Job", SystemTools.LOG_DEMO);
        messenger.stopAsyncReceiver(this);
    }
}
