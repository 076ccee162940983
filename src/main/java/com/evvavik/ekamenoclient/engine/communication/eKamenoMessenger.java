/*
 * Keeps one TCP socket to the configured cloud server and one AsyncReceiver reading from it, and
 * sends actions over that socket. sendGenericCommand turns an action into JSON, optionally ciphers
 * it, wraps it with a header and hands it to sendAsyncData, which writes it on a new thread
 * followed by the finish character. checkSocket opens the socket and starts the receiver when
 * either is missing, and it runs before each send. msgClose and stopAsyncReceiver tear both down
 * and call each other. Failures reach callers through listener.onError with numeric codes, not as
 * exceptions from sendGenericCommand.
 */
package com.evvavik.ekamenoclient.engine.communication;

import android.content.Context;

import com.google.gson.Gson;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.SystemConfig;
import com.evvavik.ekamenoclient.engine.communication.APIComm.APIListener;
import com.evvavik.ekamenoclient.engine.logic.SystemParser;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.model.eKamenoEncriptedMessage;
import com.evvavik.ekamenoclient.engine.system.CipherWrapper;
import com.evvavik.ekamenoclient.engine.system.SystemTools;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.UUID;

public class eKamenoMessenger {
	private String classTAG = eKamenoMessenger.class.getSimpleName();
    private Context ctx = null;

    private Socket socket = null;
    private AsyncReceiver receiver = null;

    private APIListener listener;
    /**
     * Set only for the span of enableSocket; checkSocket reads it to choose between waiting and
     * connecting.
     */
    private boolean isEnablingComm = false;
    private Gson gson;

    public eKamenoMessenger(Context pContext, APIListener listener) throws Exception {
        this.ctx = pContext;
        this.listener = listener;
        gson = new Gson();
        // Connecting happens on a separate thread, so the constructor returns before the socket
        // exists, and an early send may open it itself through checkSocket.
        startCommunication();
    }

    public void startCommunication() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    checkSocket();
                    // checkSocket has usually started the receiver already, and startAsyncReceiver
                    // does nothing while one exists.
                    startAsyncReceiver();
                } catch (Exception e) {
                    e.printStackTrace();
                    String errormsg = SystemTools.getMethodName(Thread.currentThread().getStackTrace()) +  ": " + e.getMessage();
                    SystemTools.log(classTAG, errormsg, SystemTools.LOG_WARNING);
                }
            }
        }).start();
    }

    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public void setContext(Context pContext) {
        this.ctx = pContext;
    }

    public Context getContext() {
        return this.ctx;
    }

    /**
     * The main entry point to send a message.
     * Ciphers the message when enabled and sends it asynchronously.
     */
    public void sendGenericCommand(SystemTools.messageTypes msgType, eKamenoAction msgData) {
        SystemTools.log(classTAG, "FUNCTION :: SEND " + msgData.type + " :: ID: " + msgData.actionid, SystemTools.LOG_DEBUG);
        try {
            // Runs first so a send after msgClose reconnects before writing; sendAsyncData calls
            // checkSocket again, which does little once socket and receiver both exist.
            checkSocket();
            String sendmsg = gson.toJson(msgData);

            //wrap message
            if (SystemConfig.isCipher()) {
                sendmsg = CipherWrapper.cipher(sendmsg, msgType, ctx);
            }

            //send it to the server
            eKamenoEncriptedMessage sendData = new eKamenoEncriptedMessage((msgType.compareTo(SystemTools.messageTypes.LOGIN) == 0 ? SystemTools.getDID(ctx) : msgType.name()), sendmsg);
            sendAsyncData(sendData);
        } catch (UnknownHostException eUH) {
            eUH.printStackTrace();
            String errormsg = SystemTools.getMethodName(Thread.currentThread().getStackTrace()) +  ": " + eUH.getLocalizedMessage();
            SystemTools.log(classTAG, errormsg, SystemTools.LOG_WARNING);
            SystemTools.log(classTAG, ctx.getString(R.string.nonetworkerror), SystemTools.LOG_CRITICAL_ERROR);
            // Unknown-host failures are reported as 1311 and every other failure as 1312, both
            // with the no-network text.
            listener.onError(SystemParser.get_error_action(null, SystemTools.actionTypes.ERROR, 1311, ctx.getString(R.string.nonetworkerror), UUID.randomUUID().toString()));
        } catch (Exception e) {
            e.printStackTrace();
            String errormsg = SystemTools.getMethodName(Thread.currentThread().getStackTrace()) +  ": " + e.getLocalizedMessage();
            SystemTools.log(classTAG, errormsg, SystemTools.LOG_WARNING);
            listener.onError(SystemParser.get_error_action(null, SystemTools.actionTypes.ERROR, 1312, ctx.getString(R.string.nonetworkerror), UUID.randomUUID().toString()));
        }
    }

    /**
     * Start socket and receiver if not already working
     */
    private synchronized void checkSocket() throws Exception {
        try {
            if (this.socket == null) {
                // Callers take turns here, so one that comes while another connects waits for that
                // socket instead of opening a second one.
                if (isEnablingComm) {
                    Thread.sleep(SystemConfig.getTimeBetweenRetries());
                    checkSocket();
                } else {
                    enableSocket();
                }
            }
            // Also restarts the receiver when the socket exists but the last receiver has ended.
            // If enableSocket failed, socket is still null here, because enableSocket reports the error
            // and does not throw.
            if (!isAsyncWorking()) {
                // If socket is still null, the new receiver's first getInputStream call fails, so
                // it reports 1301 and clears its own reference.
                startAsyncReceiver();
            }
        } catch (Exception e) {
            e.printStackTrace();
            String errormsg = SystemTools.getMethodName(Thread.currentThread().getStackTrace()) +  ": UNNABLE TO CHECK SOCKET CAUSE:" + e.getMessage();
            SystemTools.log(classTAG, errormsg, SystemTools.LOG_WARNING);
            // Logged and rethrown, so sendGenericCommand reports it as 1311 or 1312.
            throw e;
        }
    }

    /**
     * Create a new socket connection
     */
    private void enableSocket() throws Exception {
        try {
            isEnablingComm = true;
            if (this.socket != null) {
                socket.close();
            }
            // Connects before returning. The read timeout makes a silent connection end the
            // receiver through its catch, and keep-alive turns on TCP probes for idle connections.
            this.socket = new Socket(SystemConfig.getCloudServer(), SystemConfig.getCloudPort());
            this.socket.setSoTimeout(SystemConfig.getAsyncSocketTimeout());
            this.socket.setKeepAlive(true);
        } catch (Exception e) {
            e.printStackTrace();
            String errormsg = SystemTools.getMethodName(Thread.currentThread().getStackTrace()) +  ": UNNABLE TO ENABLE SOCKET CAUSE:" + e.getMessage();
            SystemTools.log(classTAG, errormsg, SystemTools.LOG_CRITICAL_ERROR);
            // Reported, not thrown, so checkSocket carries on with socket still null.
            listener.onError(SystemParser.get_error_action(null, SystemTools.actionTypes.CRITICALERROR, 1312, ctx.getString(R.string.nonetworkerror), UUID.randomUUID().toString()));
        } finally {
            isEnablingComm = false;
        }
    }

    /**
     * Send data in a separate Thread
     */
    private void sendAsyncData(final eKamenoEncriptedMessage sendmsg) {
        SystemTools.log(classTAG, "FUNCTION :: SEND ASYNC DATA ::", SystemTools.LOG_DEBUG);
        try {
            checkSocket();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The socket field is read when this thread runs, so it sees whatever the
                        // field holds at that moment, not necessarily what checkSocket left.
                        sendData(sendmsg, socket);
                    } catch (UnknownHostException eUH) {
                        eUH.printStackTrace();
                        // Failures here are only logged and, unlike in sendGenericCommand, never
                        // reach the listener.
                        SystemTools.log(classTAG, ctx.getString(R.string.nonetworkerror), SystemTools.LOG_CRITICAL_ERROR);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String errormsg = SystemTools.getMethodName(Thread.currentThread().getStackTrace()) +  ": " + e.getMessage();
                        SystemTools.log(classTAG, errormsg, SystemTools.LOG_WARNING);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            String errormsg = SystemTools.getMethodName(Thread.currentThread().getStackTrace()) +  ": " + e.getMessage();
            SystemTools.log(classTAG, errormsg, SystemTools.LOG_WARNING);
        }
    }

    /**
     * Send the data to the server.
     *
     * @param sendmsg
     *            - Data to be send
     * @param socket
     *            - Socket to be used
     * @return - Boolean if data is send
     */
    private boolean sendData(eKamenoEncriptedMessage sendmsg, Socket socket) throws Exception {
        SystemTools.log(classTAG, "FUNCTION :: SEND DATA ::", SystemTools.LOG_DEBUG);
        boolean ret = true;
        try {

            //report an error if the receiver is not running
            if (!isAsyncWorking()) {
                SystemTools.log(classTAG, "NOT LOGGED YET - RESET COMMAND", SystemTools.LOG_WARNING);
                // The message is still written after this error is reported.
                listener.onError(SystemParser.get_error_action(null, SystemTools.actionTypes.CRITICALERROR, 1314, ctx.getString(R.string.nonetworkerror), UUID.randomUUID().toString()));
            }

            //build data string and send it.
            String data = gson.toJson(sendmsg);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // Framing is the JSON bytes in the platform default charset, then one byte holding the
            // low 8 bits of the finish character, which the receiver splits on.
            out.write(data.getBytes());
            out.writeByte(SystemConfig.getFinishCharacter());
            out.flush();

            // ret is never changed, so success always returns true and failure surfaces as an
            // exception.
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            String errormsg = SystemTools.getMethodName(Thread.currentThread().getStackTrace()) +  ": " + e.getMessage();
            SystemTools.log(classTAG, errormsg, SystemTools.LOG_WARNING);
            throw e;
        }
    }

    /**
     * Closes the connection
     */
    public void msgClose() throws IOException {
        SystemTools.log(classTAG, "FUNCTION :: MSGCLOSE (Close Socket) ::", SystemTools.LOG_DEBUG);

        // This and stopAsyncReceiver(false) call each other; the recursion ends because receiver is
        // cleared before msgClose is called again.
        if (isAsyncWorking())
            stopAsyncReceiver(false);

        if (socket != null) {
            socket.close();
            // Nulling the field lets the next checkSocket open a fresh connection.
            socket = null;
        }

    }

    public synchronized void startAsyncReceiver() {
        SystemTools.log(classTAG, "FUNCTION :: START ASYNC RECEIVER", SystemTools.LOG_DEBUG);
        SystemTools.log(classTAG, "Start Async Receiver", SystemTools.LOG_DEBUG);

        if (receiver == null) {
            // ctx goes in as the task's only parameter and becomes the receiver's context.
            receiver = new AsyncReceiver(this, listener);
            // Its own thread: the receiver blocks while the socket is open, and on the serial
            // executor it would hold back every other AsyncTask (another engine's receiver too).
            receiver.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, ctx);
        }
    }

    public void stopAsyncReceiver(boolean fromAR) {
        SystemTools.log(classTAG, "FUNCTION :: STOP ASYNC RECEIVER", SystemTools.LOG_DEBUG);
        SystemTools.log(classTAG, "Stop Async Receiver", SystemTools.LOG_DEBUG);
        try {
			if (receiver != null) {
                if (!fromAR) {
				    // cancel(true) interrupts the receiver's thread; its blocked read ends when
				    // msgClose closes the socket, so the receiver then reports 1301 through its
				    // catch.
				    receiver.cancel(true);
				    receiver = null;
                    msgClose();
                 }
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
        // With fromAR true only this line takes effect: the reference is dropped while the
        // receiver thread finishes by itself.
        receiver = null;
    }

    /**
     * Called by a receiver as it ends: drops the reference only while it is still that receiver's,
     * so a receiver started since then keeps its own.
     */
    synchronized void stopAsyncReceiver(AsyncReceiver from) {
        if (receiver == from)
            stopAsyncReceiver(true);
    }

    public boolean isAsyncWorking() {
        SystemTools.log(classTAG, "FUNCTION :: IS ASYNC WORKING :: " + (receiver != null ? "TRUE" : "FALSE"), SystemTools.LOG_DEBUG);
        // A receiver counts as working while the field is set, and stopAsyncReceiver clears it
        // before the receiver's thread has ended.
        return (receiver != null);
    }

    public boolean isSocketWorking() {
        SystemTools.log(classTAG, "FUNCTION :: IS SOCKET WORKING :: " + (socket != null ? (socket.isOutputShutdown() ? "FALSE" : "TRUE") : "FALSE"), SystemTools.LOG_DEBUG);
        // Only the output-shutdown flag is checked, so any non-null socket whose output was not
        // shut down with shutdownOutput counts as working.
        return (socket != null ? !socket.isOutputShutdown() : false);
    }

    public boolean isLoged() {
        // Logged in means a receiver exists and CipherWrapper reports AES ready.
        return isAsyncWorking() && CipherWrapper.isAESReady();
    }
}
