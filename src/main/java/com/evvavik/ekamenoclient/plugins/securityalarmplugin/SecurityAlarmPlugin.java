/*
 * Android service that runs security-alarm commands for a host that binds to it through the
 * INodePluginV1 interface. runPlugin sends each command to one of three places: local broadcasts
 * for the alarm screen, the SoundPool siren, or a newly started SecurityAlarmActivity. Results go
 * back to the host as broadcasts on the PLUGINRESPONSE2 action. State is reported through the
 * static bitmask statusFlag and the text statusString. eKamenoInitPlugin must run first, through a
 * service start or initiate(), because it creates the SoundPool that the siren needs.
 */
package com.evvavik.ekamenoclient.plugins.securityalarmplugin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginCommand;
import com.evvavik.ekamenoclient.engine.tools.eKamenoTools;
import com.evvavik.nodeplugin.INodePluginV1;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SecurityAlarmPlugin extends Service {

    private SoundPool soundPool;
    private int alarmSoundID;
    boolean alarmActive = false;
    /**
     * Stream ID returned by SoundPool.play, or -1 when no siren is playing; playSiren reads a
     * value of 0 or more as "playing" and stops the siren instead of starting it.
     */
    private int sirenStream = -1;
    private Timer sirenTimer = null;
    /**
     * Milliseconds per siren loop; multiplied by the loop count of 20 it sets the auto-stop delay.
     */
    private final long sirenDuration=1930;
    /**
     * Action ID of the latest LAUNCHALARM, kept in a field because the auto-stop timer fires after
     * runPlugin has returned and still needs it for its refresh broadcast.
     */
    private String sirenActionID;
    /**
     * statusString as it was before the siren started; stopSiren puts it back.
     */
    private String savedStatusString;

    // Status flag of the plugin to alway know the real state of the plugin
    // MANDATORY, only the private member shall affect it and it should be synchronized
    private static int statusFlag;
    // Human-readable status of the plugin
    private static String statusString;
    // End of status flag

    static final String PLUGIN_CODE="SECURITYALARMPLUGIN";

    /**
     * Action names for LocalBroadcastManager, so these intents are delivered only to receivers
     * registered inside this app's process.
     */
    static final String SENDNEXTIMAGE="com.evvavik.securityalarmplugin.SENDNEXTIMAGE";
    static final String GETPREVIEW="com.evvavik.securityalarmplugin.GETPREVIEW";
    static final String STOPSECURITYALARMPLUGIN="com.evvavik.securityalarmplugin.STOPSECURITYALARMPLUGIN";
    static final String LOG_TAG="SecurityAlarmPlugin";
    /**
     * Binder handed out by onBind; every host call comes through it.
     */
    private final INodePluginV1.Stub addBinder = new INodePluginV1.Stub() {
        public boolean run(String command, String data1, String data2, String data3, String actionID, int flagsInUse) throws RemoteException {
            // Acknowledges receipt before running the command, so the host gets a 200 "received"
            // reply even when runPlugin then refuses the command.
            sendReturn(200,"VOID","MEDIUM",command+" received",actionID);
            return runPlugin(command, data1, data2, data3, actionID, flagsInUse);
        }
        @Override
        public String getPluginShowName() throws RemoteException {
            return getString(R.string.SecurityAlarm_PluginShowName);
        }

        @Override
        public String getPluginCode() throws RemoteException {
            return PLUGIN_CODE;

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
        public boolean is_compatible() throws RemoteException {
            return true;
        }

        @Override
        public String getPluginDesc() throws RemoteException {
            return getString(R.string.SecurityAlarmPluginDesc);
        }

        @Override
        public String getPluginExcerpts() throws RemoteException {
            return getString(R.string.SecurityAlarmPluginExcerpts);
        }

        @Override
        public String getDefaults() throws RemoteException {

            // TRIGGERINT defaults to 6 when unset and is passed as the first argument of both
            // activation commands.
            SharedPreferences settings=getApplicationContext().getSharedPreferences("EKAMENOPLUGINCONFIG", MODE_PRIVATE);

            int triggerPercentage=settings.getInt("TRIGGERINT",6);
            List<eKamenoPluginCommand> ret=new ArrayList<eKamenoPluginCommand>();

            ret.add(new eKamenoPluginCommand(getString(R.string.QuickActivate),"QUICKACTIVESECURITYALARM",String.valueOf(triggerPercentage),"MEDIUM",null));
            ret.add(new eKamenoPluginCommand(getString(R.string.Activate),"ACTIVESECURITYALARM",String.valueOf(triggerPercentage),"MEDIUM",null));
            ret.add(new eKamenoPluginCommand(getString(R.string.SecurityPicture),"GETSECURITYIMAGE",null,null,null));
            ret.add(new eKamenoPluginCommand(getString(R.string.Stop),"STOPSECURITYALARM",null,null,null));
            // Only this entry carries a sixth argument, "CONFIRMATION".
            ret.add(new eKamenoPluginCommand(getString(R.string.LaunchAlarm),"LAUNCHALARM",null,null,null,"CONFIRMATION"));
            ret.add(new eKamenoPluginCommand(getString(R.string.SecurityPicture),"GETPREVIEW",null,null,null));
            return (new Gson()).toJson(ret);
        }

        @Override
        public void initiate() throws RemoteException {
            // Lets the host trigger the same setup as a service start.
            eKamenoInitPlugin();
        }

        @Override
        public String getResource() throws RemoteException {
            return null;
        }

        @Override
        public String getConfig() throws RemoteException {
            return null;
        }

        @Override
        public void setConfig(String config) throws RemoteException {

        }

        @Override
        public String getEventList() throws RemoteException {
            return null;
        }

        @Override
        public String getCustomOptions() throws RemoteException {
            return "";
        }

        // Returns true only for STOPSECURITYALARM, LAUNCHALARM and the two activation commands;
        // every other command returns false even when it was handled.
        public boolean runPlugin(String command, String data1,String data2, String data3, String actionID, int flagsInUse) throws RemoteException
        {
            boolean ret=false;

            //Necessary to check that there is a back or front camera
            if (!getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA)
                    && !getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FRONT)) {
                // Returns before setFlag(2), so a device without a camera never leaves the busy
                // bit set.
                sendReturn(200,"SHOWTEXT","LOW",getString(R.string.needCameraToWork),actionID);
                return false;
            }
            // Bit 2 marks a command in progress and is cleared just before the final return.
            setFlag(2);
            // Basic command
            if(command.equalsIgnoreCase("STOPSECURITYALARM"))
            {
                try
                {
                    // Receivers of this action do the actual stopping; here the service only
                    // clears alarmActive and bit 4.
                    Intent i=new Intent(STOPSECURITYALARMPLUGIN);
                    LocalBroadcastManager.getInstance(SecurityAlarmPlugin.this).sendBroadcast(i);
                    alarmActive=false;
                    statusString=getString(R.string.statusstop);
                    ret=true;
                    unsetFlag(4);
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                    sendReturn(200,"ERROR","MEDIUM",getString(R.string.ErrorUnknown),actionID);
                }

            }
            // Basic command
            else if(command.equalsIgnoreCase("GETSECURITYIMAGE"))
            {
                try
                {
                    // Until an alarm has been forwarded to the activity, the command is answered
                    // with the "Free" text instead of an image request.
                    if(!alarmActive)
                        sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.Free), actionID);
                    else
                    {

                        Intent i=new Intent(SENDNEXTIMAGE);

                        // All arguments are forwarded so the receiver can reply under the same
                        // action ID.
                        i.putExtra("ACTIONID",actionID);
                        i.putExtra("COMMAND",command);
                        i.putExtra("DATA1",data1);
                        i.putExtra("DATA2",data2);
                        i.putExtra("DATA3",data3);

                        //Broadcast it, to this app's alarm screen only
                        LocalBroadcastManager.getInstance(SecurityAlarmPlugin.this).sendBroadcast(i);
                    }
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                    sendReturn(200,"ERROR","LOW",getString(R.string.ErrorUnknown),actionID);
                }

            }
            else if(command.equalsIgnoreCase("GETPREVIEW"))
            {
                // The preview request carries no extras and leaves ret false.
                Intent i=new Intent(GETPREVIEW);
                LocalBroadcastManager.getInstance(SecurityAlarmPlugin.this).sendBroadcast(i);

            }
            else if(command.equalsIgnoreCase("LAUNCHALARM"))
            {
                ret=true;
                try
                {
                    // Stored before playSiren so the timer's refresh uses this command's ID.
                    sirenActionID=actionID;

                    // playSiren returns true only when it starts a new siren. It returns false
                    // when it stops a playing siren or when it only had to create the pool, and
                    // both of those cases report the stop text.
                    if(playSiren())
                    {
                        setFlag(64);
                        sendReturn(200,"SHOWTEXT","LOW",getString(R.string.LaunchAlarmTextOk),actionID);
                    }
                    else
                    {

                        unsetFlag(64);
                        sendReturn(200,"SHOWTEXT","LOW",getString(R.string.LaunchAlarmTextStop),actionID);
                    }
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                    sendReturn(200,"ERROR","LOW",getString(R.string.ErrorUnknown),actionID);
                }


            }

            // Commands requiring UI
            else if(eKamenoTools.isFlag(flagsInUse,16) || eKamenoTools.isFlag(flagsInUse,8))
            {
                sendReturn(200,"ERROR","LOW",getString(R.string.ErrorCameraHardwareSecurity),actionID);
            }
            else{
                // Any remaining command is forwarded to the activity, but only the two activation
                // commands set bit 4 and return true; alarmActive becomes true for every forwarded
                // command.
                if(command.equalsIgnoreCase("ACTIVESECURITYALARM") || command.equalsIgnoreCase("QUICKACTIVESECURITYALARM"))
                {
                    setFlag(4);
                    statusString=getString(R.string.statusactive);
                    ret=true;
                }
                sendActionToActivity(command, data1, data2, data3, actionID);
                alarmActive=true;
            }
            unsetFlag(2);
            return ret;
        }
    };

    private boolean playSiren()
    {
        boolean ret=false;
        // With no pool yet, this call only runs setup and returns false; a later LAUNCHALARM plays
        // the siren.
        if(soundPool==null)
        {
            eKamenoInitPlugin();
        }
        else
        {
            try
            {
                if(sirenStream>=0)
                {
                    ret=stopSiren();
                }
                else{
                    // Saved here so that stopSiren can restore the status that was shown before
                    // the siren.
                    savedStatusString=statusString;
                    statusString=getString(R.string.LaunchAlarmTextOk);
                    float normal_playback_rate =1.0f;
                    int loop20times=20;
                    int with_priority=1;
                    AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                    float volume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Siren always plays at full volume
                    volume= 1;
                    // Plays at SoundPool's maximum volume of 1 on both channels, priority 1, loop
                    // value 20 and normal rate.
                    sirenStream= soundPool.play(alarmSoundID, volume, volume, with_priority, loop20times, normal_playback_rate);
                    ret=true;
                    sirenTimer=new Timer();
                    // Auto-stop delay is 20 × 1930 = 38600 ms, unless a second LAUNCHALARM or
                    // onDestroy cancels the timer first.
                    sirenTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer's own thread; after stopping, it asks the host to
                            // read the status again.
                            stopSiren();
                            demandRefresh(sirenActionID);
                        }
                    },loop20times*sirenDuration);
                }

            }
            catch(Exception e)
            {
                e.printStackTrace();
                sendReturn(200,"ERROR","LOW",getString(R.string.LaunchAlarmTextFail),null);
            }

        }
        return ret;
    }

    /**
     * Always returns false, which is how the toggle path in playSiren reports "stopped". It also
     * cancels and drops any pending auto-stop timer.
     */
    private boolean stopSiren()
    {
        unsetFlag(64);
        statusString=savedStatusString;
        soundPool.stop(sirenStream);
        sirenStream=-1;
        if(sirenTimer!=null)
            sirenTimer.cancel();
        sirenTimer=null;

        return false;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        eKamenoInitPlugin();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        eKamenoInitPlugin();
        // The system will not recreate this service by itself after killing it.
        return START_NOT_STICKY;
    }
    private void eKamenoInitPlugin()
    {
        Log.d(LOG_TAG,"onStartCommand()");
        // Plain assignment: every other bit, such as 4 or 64, is cleared.
        statusFlag=1;
        if(soundPool==null)
        {
            // At most 4 simultaneous streams, on the music stream.
            soundPool=new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            alarmSoundID= soundPool.load(this,R.raw.alarm, 1);
            sirenStream=-1;
        }
        statusString=getString(R.string.statusready);
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG,"onDestroy()");
        if(soundPool!=null)
        {
            if(sirenStream>=0)
                stopSiren(); // also cancels its timer, which would stop it on a released pool
            // Sets the stop text after stopSiren has restored the saved status, so the host sees
            // "stopped" as the final status.
            statusString=getString(R.string.LaunchAlarmTextStop);
            soundPool.release();
            soundPool=null;
            super.onDestroy();
        }

    }

    @Override
    public IBinder onBind(Intent i) {
        Log.d(LOG_TAG,"onBind()");
        return addBinder;
    }



    //
    // Status flag modifcation functions
    // MANDATORY
    //
    public static synchronized void setFlag(int newFlag)
    {
        statusFlag|=newFlag;
    }
    /**
     * Clears only the given bits. Example: if statusFlag is 70 (64|4|2), unsetFlag(64) leaves 6.
     */
    public static synchronized void unsetFlag(int oldFlag)
    {
        statusFlag&=~oldFlag;
    }
    //
    // End of status flag modification functions
    //


    private void sendActionToActivity(String command,String data1,String data2,String data3,String actionID)
    {
        Intent dialogIntent = new Intent(this, SecurityAlarmActivity.class);
        // NEW_TASK is required when an activity is started from a non-activity context such as
        // this service.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        Log.d(LOG_TAG, String.valueOf(actionID));
        dialogIntent.putExtra("ACTIONID", actionID);
        dialogIntent.putExtra("COMMAND", command);
        dialogIntent.putExtra("DATA1", data1);
        dialogIntent.putExtra("DATA2", data2);
        dialogIntent.putExtra("DATA3", data3);

        // Bit 8 is set as soon as the activity is requested.
        setFlag(8);

        getApplication().startActivity(dialogIntent);
    }
    private void sendReturn(int errorCode,String type,String criticity, String data, String _actionID)
    {
        // Regular app-wide broadcast, unlike the local ones above; a null action ID is sent as an
        // empty string.
        Intent i=new Intent("com.evvavik.ekamenoserver.PLUGINRESPONSE2");
        Bundle extras=new Bundle();
        if(_actionID!=null)
            extras.putString("ACTIONID",_actionID);
        else
            extras.putString("ACTIONID","");
        extras.putInt("ERRORCODE", errorCode);
        extras.putString("TYPE",type);
        extras.putString("DATA",data);
        extras.putString("CRITICITY",criticity);
        i.putExtras(extras);
        sendBroadcast(i);
    }
    private void demandRefresh(String _actionID)
    {
        // Sends no error code and names this plugin in DATA, together with the REFRESHSTATUS
        // command, so the host can re-query its status.
        Intent i=new Intent("com.evvavik.ekamenoserver.PLUGINRESPONSE2");
        Bundle extras=new Bundle();
        extras.putString("ACTIONID",_actionID);
        extras.putString("TYPE", "LOCAL");
        extras.putString("COMMAND", "REFRESHSTATUS");
        extras.putString("DATA", PLUGIN_CODE);
        i.putExtras(extras);
        sendBroadcast(i);
    }
}
