/*
 * Runs as a bound Android service that offers device commands to a client through the
 * INodePluginV1 binder returned by onBind. A client calls run with a command code. run broadcasts
 * an acknowledgement, then runPlugin sets the busy bit, carries out the command (root reboot,
 * Bluetooth toggle or a USB audio switch through a shell) and clears the bit again. Results reach
 * the client only as broadcasts built by sendReturn. Status lives in static fields, so every
 * instance of the service shares one flag and one text, and start commands and initiate reset them
 * to ready.
 */
package com.evvavik.ekamenoclient.plugins.systemplugin;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginCommand;
import com.evvavik.nodeplugin.INodePluginV1;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SystemPlugin extends Service {

    static final String LOG_TAG = "SystemPlugin";
    /**
     * Reuses the response action from SystemTools, so the client's receivers and this broadcaster
     * agree on one action string.
     */
    static final String PLUGINRESPONSE = com.evvavik.ekamenoclient.engine.system.SystemTools.PLUGINRESPONSE;
    static final String PLUGIN_CODE = "SYSTEMPLUGIN";

    /**
     * Stays null on devices without the Bluetooth feature, and runPlugin then answers
     * SWITCHBLUETOOTH with ErrorNotBluetooth.
     */
    BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Flipped on each CHANGEMEDIADEVICE call and false at start, so the first call writes -1 and
     * the second writes 30.
     */
    private boolean isUSB = false;

    @Override
    public void onCreate() {
        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)){
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

    }

    @Override
    public void onStart(Intent i, int startId) {
        super.onStart(i, startId);
        // onStart is the older start callback. Both start paths reset the status through the same
        // helper.
        eKamenoInitPlugin();
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        super.onStartCommand(i, flags, startId);
        eKamenoInitPlugin();
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // a new start intent arrives.
        return START_NOT_STICKY;
    }

    private void eKamenoInitPlugin() {
        Log.d(LOG_TAG, "onStartCommand()");
        // A plain assignment rather than setFlag, so it wipes every bit, including a BUSY bit that
        // is still set, and leaves exactly STATUS_READY.
        statusFlag = STATUS_READY;
        statusString = getString(R.string.statusready);
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent i) {
        Log.d(LOG_TAG, "onBind()");
        // Every bind gets the same stub instance, which is created together with the service
        // object.
        return addBinder;
    }

    /*-----------------------------------------------*/
    /*------------eKameno plugin code----------------*/
    /*-----------------------------------------------*/
    private final INodePluginV1.Stub addBinder = new INodePluginV1.Stub() {

        @Override
        public boolean is_compatible() throws RemoteException {
            return true;
        }

        @Override
        public String getPluginCode() throws RemoteException {
            return PLUGIN_CODE;
        }

        @Override
        public String getPluginShowName() throws RemoteException {
            return getString(R.string.System_PluginShowName);
        }

        @Override
        public String getPluginExcerpts() throws RemoteException {
            return getString(R.string.SystemPluginExcerpts);
        }

        @Override
        public String getPluginDesc() throws RemoteException {
            return getString(R.string.SystemPluginDesc);
        }

        @Override
        public void initiate() throws RemoteException {
            // Lets a bound client reset the status to ready without sending a start intent.
            eKamenoInitPlugin();
        }

        // The "received" acknowledgement is broadcast before the command runs, so a client gets
        // this one first, then the result (CHANGEMEDIADEVICE sends none).
        @Override
        public boolean run(String command, String parm1, String parm2, String parm3,
                           String actionID, int flagsInUse) throws RemoteException {

            sendReturn(200,"VOID", "MEDIUM",command+" received", actionID);
            return runPlugin(command, parm1, parm2, parm3, actionID, flagsInUse);

        }

        // The code is matched case-insensitively, so "rebootsystem" also selects the reboot
        // branch. ret is never reassigned, so the method returns false, and each outcome is
        // reported only through sendReturn broadcasts.
        public boolean runPlugin(String code, String parm1, String parm2, String parm3,
                                 String actionID, int flagsInUse) throws RemoteException {

            boolean ret = false;
            // ORs BUSY on top of the existing bits: READY 0x1 becomes 0x3, and unsetFlag at the
            // end brings it back to 0x1. Each command branch catches its own failures so that the
            // final unsetFlag can be reached.
            setFlag(STATUS_BUSY);

            if (code.equalsIgnoreCase("REBOOTSYSTEM")) {
                try {
                    try {
                        // exec throws when the su binary cannot be started, which sends the 487
                        // reply. On success the "executed" text is broadcast before waitFor,
                        // because a working reboot may end the process before waitFor returns.
                        Process proc = Runtime.getRuntime().exec(new String[]{"su", "-c", "reboot"});
                        sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.Reboot) + " " + getString(R.string.Executed), actionID);
                        proc.waitFor();
                        proc.destroy(); // ended: this closes its streams

                    } catch (Exception ex) {
                        sendReturn(487, "SHOWTEXT", "LOW", "Reboot only work in rooted Systems", actionID);
                    }

                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else if (code.equalsIgnoreCase("SWITCHBLUETOOTH")) {
                try {
                    if (mBluetoothAdapter != null) {
                        // Any state other than ON or OFF, such as turning on or turning off, falls
                        // through to the BluetoothWorking reply.
                        if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                            mBluetoothAdapter.disable();
                            sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.BluetoothOff), actionID);
                        } else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                            try {
                                // If enable throws SecurityException, the system enable dialog is
                                // shown instead. FLAG_ACTIVITY_NEW_TASK is required to start an
                                // activity from a Service context. BluetoothOn is broadcast in
                                // both cases.
                                mBluetoothAdapter.enable();
                            } catch (SecurityException se) {
                                se.printStackTrace();
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(enableBtIntent);
                            }
                            sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.BluetoothOn), actionID);
                        } else {
                            sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.BluetoothWorking), actionID);
                        }
                    } else {
                        sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.ErrorNotBluetooth), actionID);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else if (code.equalsIgnoreCase("SCREENSHOT")) {
                try {
                    sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.Reboot) + " " + getString(R.string.Executed), actionID);

                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else if(code.equalsIgnoreCase("CHANGEMEDIADEVICE")) {
                try {
                    String cmd;
                    // The command is chosen before isUSB is flipped. Trace: isUSB false writes -1
                    // and becomes true, and the next call writes 30 and becomes false.
                    if(isUSB)
                        cmd = "echo 30 > /sys/class/switch/usb_audio_playback/state";
                    else
                        cmd = "echo -1 > /sys/class/switch/usb_audio_playback/state";
                    isUSB = !isUSB;
                    // Runs through sh -c because the > redirection is interpreted by the shell,
                    // and Runtime.exec does not parse it.
                    Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", cmd});
                    // Waits for the process to exit first, so streamToString reads whatever output
                    // is buffered by then.
                    int ret_process = process.waitFor();
                    Log.d(null, "RETURN: " + ret_process);
                    InputStream stdout = process.getInputStream();
                    InputStream stderr = process.getErrorStream();
                    Log.i(null, streamToString(stdout));
                    Log.e(null, streamToString(stderr));
                    stdout.close();
                    stderr.close();

                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any unrecognised code, including an empty one, gets the UndefinedError text,
                // still with code 200.
                sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.UndefinedError), actionID);
            }

            unsetFlag(STATUS_BUSY);
            return ret;
        }

        @Override
        public String getResource() throws RemoteException {
            return null;
        }

        @Override
        public String getDefaults() throws RemoteException {

            // Serialises two command entries to a JSON array. runPlugin also accepts SCREENSHOT
            // and CHANGEMEDIADEVICE, which are not listed here.
            List <eKamenoPluginCommand> ret = new ArrayList<>();

            ret.add(new eKamenoPluginCommand(getString(R.string.Reboot), "REBOOTSYSTEM", null, null, null));

            ret.add(new eKamenoPluginCommand(getString(R.string.SwitchBluetooth), "SWITCHBLUETOOTH", null, null, null));

            return new Gson().toJson(ret);
        }

        @Override
        public String getCustomOptions() throws RemoteException {
            return "";
        }

        @Override
        public int getStatusFlag() throws RemoteException {
            return statusFlag;
        }

        @Override
        public String getStatusString() throws RemoteException {
            return statusString;
        }

        @Override
        public String getConfig() throws RemoteException {
            return null;
        }

        @Override
        public void setConfig(String str) throws RemoteException {
        }

        @Override
        public String getEventList() throws RemoteException {
            return null;
        }
    };



    /*CONSTANTS*/
    private final static int STATUS_READY = 0X00000001;
    private final static int STATUS_BUSY = 0X00000002;

    /**
     * Static, so the binder's getStatusFlag and getStatusString read the same values whichever
     * service instance wrote them.
     */
    private static int statusFlag;
    private static String statusString;

    public static synchronized void setFlag(int newFlag) {
        // OR adds the given bits and leaves all others as they are.
        statusFlag = (statusFlag | newFlag);
    }

    public static synchronized void unsetFlag(int newFlag) {
        // ANDs with the complement, so only the given bits are cleared: 0x3 & ~0x2 = 0x1.
        statusFlag = (statusFlag & (~newFlag));
    }

    public static synchronized boolean isFlag(int status, int newFlag) {
        // Tests the status passed in, not statusFlag. It is true only when every bit of newFlag is
        // set, e.g. isFlag(0x3, 0x2) is true and isFlag(0x1, 0x2) is false.
        return ((status & newFlag) == newFlag);
    }

    private void sendReturn(int ErrorCode, String Type, String Criticity, String Data, String _actionID) {
        Intent i = new Intent(PLUGINRESPONSE);
        Bundle extras = new Bundle();

        // A null id becomes an empty string, so receivers always find an ACTIONID extra.
        if (_actionID != null) extras.putString("ACTIONID", _actionID);
        else extras.putString("ACTIONID", "");

        extras.putInt("ERRORCODE", ErrorCode);
        extras.putString("TYPE", Type);
        extras.putString("DATA", Data);
        extras.putString("CRITICITY", Criticity);
        i.putExtras(extras);

        sendBroadcast(i);
    }

    /**
     * Reads one byte at a time, each cast to a char, while available() still counts bytes,
     * and stops at end of stream.
     */
    private String streamToString(InputStream stream) {
        StringBuilder response = new StringBuilder();
        try {
            while (stream.available() > 0) {
                int nextByte = stream.read();
                if (nextByte < 0) {
                    break;
                }
                response.append((char) nextByte);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response.toString();
    }
    /*----------------------------------------------------------------------*/
    /* API USB Fixes*/
    private static final String USB_AUDIO_PLAYBACK_SWITCH_STATE_FILE = "/sys/class/switch/usb_audio_playback/state";
    private static final String USB_AUDIO_CAPTURE_SWITCH_STATE_FILE = "/sys/class/switch/usb_audio_capture/state";

    /**
     * Positive card numbers are scaled by ten: "2" writes "20", "0" writes "0", "-1" stays "-1".
     * parseInt throws on a null or non-numeric card, and that call is outside the try blocks.
     */
    public static void doUsbAudioDevicesRouting(boolean playback, String usb_card){
        int sc = Integer.parseInt(usb_card);

        if(sc > 0)sc *= 10;

        String s1 = Integer.toString(sc);

        // The same value s1 is written in both branches. playback only selects whether it goes to
        // the playback or the capture switch file.
        if(playback){
            try {
                // FileWriter opens the sysfs file for writing, and FileNotFoundException is raised
                // when the path is missing or cannot be opened. The finally block closes the
                // writer even when the write fails.
                FileWriter fw = new FileWriter(USB_AUDIO_PLAYBACK_SWITCH_STATE_FILE);
                try {
                    fw.write(s1);
                } finally {
                    fw.close();
                }
            } catch (FileNotFoundException f) {
                f.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                FileWriter fw = new FileWriter(USB_AUDIO_CAPTURE_SWITCH_STATE_FILE);
                try {
                    fw.write(s1);
                } finally {
                    fw.close();
                }
            } catch (FileNotFoundException f) {
                f.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class SndElement
    {
        public String idx = "";
        public String cardName = "";
        public boolean hasCapture = false;
        public boolean hasPlayback = false;
        public int devType;

        public SndElement()
        {

        }
    }


}
