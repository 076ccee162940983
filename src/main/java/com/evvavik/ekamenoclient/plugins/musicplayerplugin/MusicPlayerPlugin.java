/*
 * Runs a music player as an Android service that a host process drives through the INodePluginV1
 * binder. Text commands arrive in runPlugin, which changes a queue of files, a MediaPlayer and the
 * static status flags and string, then reports back through broadcast intents. Playlists are
 * subfolders of a music folder, and each holds the .mp3 files that make up its queue. In
 * sequential mode each finished track is dropped from the head of the queue, and the next head
 * then starts. Media-button broadcasts reach the running instance through the static singleton
 * that onCreate sets.
 */
package com.evvavik.ekamenoclient.plugins.musicplayerplugin;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginCommand;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginOptions;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.engine.tools.Security;
import com.evvavik.nodeplugin.INodePluginV1;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicPlayerPlugin extends Service implements MediaPlayer.OnCompletionListener {
    static final String LOG_TAG = "MusicPlayerPlugin";

    static final String PLUGIN_CODE = "MUSICPLAYERPLUGIN";
    static final String ERRORCODE = "MUSICPLAYER_ERROR";
    /**
     * Set in onCreate so that the static RemoteControlReceiver can reach the live service; it
     * stays null until the service has been created.
     */
    private static MusicPlayerPlugin singleton;
    /**
     * Bit set reported to the host: 1 after init, 2 while runPlugin is dispatching, 4 while a play
     * command is in effect, 64 while random mode is on, 128 when a new track started and its name
     * has not been queried yet.
     */
    private static int statusFlag;
    private static String statusString;
    /**
     * Default music folder; getPlayLists replaces it with the "MUSICFOLDER" preference, so
     * PLAYLIST resolves against the default until a playlist listing has run.
     */
    String fileBasePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/eKameno/Music/";
    private MediaPlayer mediaPlayer;
    /**
     * Play queue. In sequential mode index 0 is always the current track, and nextTrack removes it
     * when it ends.
     */
    private List<File> tracks = new ArrayList<File>();
    /**
     * Index into tracks of the loaded track; release resets it to -1.
     */
    private int currentTrackIndex = -1;
    /**
     * True only between pause() and the next play() or release(); lets play() resume the existing
     * player instead of rebuilding it.
     */
    private boolean paused = false;
    private boolean random = false;
    private AudioManager audio;  /*esto es para el volumen*/

    private RemoteControlReceiver remoteControlReceiver;  /*esto es para los comandos*/
    private ComponentName mRemoteControlResponder;

    /*recording*/
    private int[] output_formats = {MediaRecorder.OutputFormat.MPEG_4,
            MediaRecorder.OutputFormat.THREE_GPP};
    /**
     * Indexed by the numeric data2 of PLAYRECORD: 0 gives ".mp4" and 1 gives ".3gp".
     */
    private String[] file_exts = {AUDIO_RECORDER_FILE_EXT_MP4,
            AUDIO_RECORDER_FILE_EXT_3GP};
    private int currentFormat = 1;

    private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
    private static final String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp4";

    /**
     * Action ID of the last play request, reused when nextTrack asks the host to refresh so the
     * refresh is tied to that request.
     */
    private String playMusicActionID;

    // ------------------------------------------------------------  Overrided Methods
    @Override
    public void onCreate() {
        audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Publishes this instance for getInstance(), which the media-button receiver depends on.
        singleton = this;
    }

    public static MusicPlayerPlugin getInstance() {
        return singleton;
    }

    @Override
    public void onLowMemory() {
        // Ends the service under memory pressure; onDestroy then releases the player.
        this.stopSelf();
    }

    /**
     * Called by MediaPlayer at the end of a track: the old player is freed first so that
     * nextTrack's play() builds a fresh one.
     */
    public void onCompletion(MediaPlayer _mediaPlayer) {
        release();
        nextTrack();
    }

    /**
     * Frees the player and clears the index and paused state; it does nothing when no player
     * exists, so calling it twice is harmless.
     */
    private void release() {
        if (this.mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            // With no player, no track is current; play() will pick a new index.
            this.currentTrackIndex = -1;
            paused = false;
        }
    }

    // ------------------------------------------------------------  Particular Methods
    public void displayPlaylists() {

        Uri tempPlaylistURI;
        Cursor playListCursor;
        int i;
        String playListName;

        String[] proj = {"*"};
        tempPlaylistURI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        // Reads all columns of every MediaStore playlist, only to log their names; the playlists
        // offered to the user come from folders instead.
        playListCursor = this.getContentResolver().query(tempPlaylistURI, proj, null, null, null);

        if (playListCursor == null) {
            System.out.println("Not having any Playlist on phone --------------");
        } else {
            System.gc();
            Log.d("MUSICPLAYER", ">>>>>>>  CREATING AND DISPLAYING LIST OF ALL CREATED PLAYLIST  <<<<<<");
            for (i = 0; i < playListCursor.getCount(); i++) {
                playListCursor.moveToPosition(i);
                playListName = playListCursor.getString(playListCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                Log.d("MUSICPLAYER", "> " + i + "  : " + playListName);
            }
            if (playListCursor != null)
                playListCursor.close();
        }
    }

    /**
     * Lists each immediate subfolder of the music folder as a PLAYLIST command whose data1 is the
     * folder name, to be shown as selectable options.
     */
    public eKamenoPluginOptions getPlayLists() {
        List<eKamenoPluginCommand> lists = new ArrayList<eKamenoPluginCommand>();
        try {
            SharedPreferences sp = getApplicationContext().getSharedPreferences("EKAMENOPLUGINCONFIG", Context.MODE_PRIVATE);
            // Refreshes the folder from preferences each time, so later PLAYLIST and PLAYRECORD
            // calls use the same base path.
            fileBasePath = sp.getString("MUSICFOLDER", fileBasePath);
            File base = new File(fileBasePath);
            File[] dirs = base.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });
            // listFiles returns null when the base is not a readable directory; the loop then
            // throws, and the catch below reports it while an empty option list is still returned.
            for (File dir : dirs)
                lists.add(new eKamenoPluginCommand(dir.getName(), "PLAYLIST", dir.getName(), null, null).setPluginID(PLUGIN_CODE));
        } catch (Exception e1) {
            // Uses the actionID field, which runPlugin sets before calling this method.
            this.sendReturn(345, "SHOWTEXT", "LOW", e1.getMessage(), actionID);
        }
        return new eKamenoPluginOptions(lists);
    }

    /**
     * Replaces the queue with the .mp3 files that sit directly in the folder, in listFiles order,
     * and starts the first of them.
     */
    public void playFolder(final File folder) {

        File[] songs = folder.listFiles(new FileFilter() {
            public boolean accept(File file) {
                return (file.isFile() && file.getName().endsWith(".mp3"));
            }
        });
        // Stopping before the queue changes keeps play() from resuming a paused player on the old
        // queue.
        stop();
        tracks.clear();
        for (File song : songs)
            tracks.add(song);
        play();
    }

    /**
     * Guards PLAYLIST names: both paths are resolved canonically, so a data1 of "../x" under base
     * "/sdcard/eKameno/Music" becomes "/sdcard/eKameno/x", which does not match.
     */
    private boolean isInsideMusicFolder(File file) {
        try {
            String base = new File(fileBasePath).getCanonicalPath();
            String path = file.getCanonicalPath();
            // The trailing separator stops a sibling such as ".../MusicOld" from passing the
            // prefix check for ".../Music".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Plays one file as a queue of one, so when it ends nextTrack empties the queue and marks the
     * player finished.
     */
    public void playRecord(File record) {
        stop();
        tracks.clear();
        tracks.add(record);
        play();
    }

    /**
     * Returns false only for an empty queue. A paused player resumes; otherwise a new player is
     * built for index 0, or for a random index in random mode.
     */
    public boolean play() {
        boolean result = false;
        if (tracks.size() != 0) {
            // Si esta pausado y ya hay creada una anterior se le da al play
            if (mediaPlayer != null && paused) {
                mediaPlayer.start();
                paused = false;
                result = true;
            } else {
                // sino se para si habia creada una anterior
                if (mediaPlayer != null)
                    release();
                // y se crea una nueva
                if (random)
                    currentTrackIndex = new Random().nextInt(tracks.size());
                else
                    currentTrackIndex = 0;
                // Example: with 3 tracks in random mode nextInt(3) gives 0, 1 or 2; in sequential
                // mode this is always the head of the queue.
                File track = tracks.get(currentTrackIndex);
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(this, Uri.fromFile(track));
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    // The listener is attached after start, so track completion routes back into
                    // onCompletion and then nextTrack.
                    mediaPlayer.setOnCompletionListener(this);
                } catch (IOException ioe) {
                    // A file that fails to load is only logged; the method still returns true.
                    Log.e(LOG_TAG, getString(R.string.ErrorPlay) + " " + track, ioe);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Advances the queue and returns whether any tracks remain. Trace: queue [a,b] drops a and
     * plays b; queue [b] drops b, is then empty, and the status becomes finished.
     */
    private boolean nextTrack() {
        // Marks that a new track began, and asks the host to reread the status right away.
        setFlag(128);
        demandRefresh(playMusicActionID);
        if (!tracks.isEmpty()) {
           // Random mode keeps every track, so the queue never shrinks; the next pick comes from
           // play()'s random index.
           if (!random)
                tracks.remove(0);
            release();
            play();
        }
        // Checked again after the removal, because the head removal above can empty the queue.
        if (tracks.isEmpty()) {
            unsetFlag(4);
            statusString = getString(R.string.statusfinished);
            tracks.clear();
            release();
        }

        return !tracks.isEmpty();
    }

    public void stop() {
        release();
    }

    /**
     * False for an empty queue even if a player object still exists.
     */
    public boolean isPlaying() {
        return (!tracks.isEmpty() && mediaPlayer != null && mediaPlayer.isPlaying());
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    /**
     * Returns null for an empty queue; otherwise the file name at currentTrackIndex.
     */
    public String getCurrentTrackName() {
        return (tracks.isEmpty() ? null : tracks.get(currentTrackIndex).getName());
    }

    /**
     * Seeking is applied only while playing; on a paused or missing player it is ignored.
     */
    public void seek(int timeInMillis) {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.seekTo(timeInMillis);
    }

    // ------------------------------------------------------------  Android Overrided Methods
    @Override
    public void onStart(Intent intent, int startId) {
        // onStart and onStartCommand both reset status, whichever path the platform uses to start
        // the service.
        super.onStart(intent, startId);
        eKamenoInitPlugin();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        this.eKamenoInitPlugin();
        // Not sticky: if the system kills the service it is not recreated until it is started
        // again.
        return Service.START_NOT_STICKY;
    }

    /**
     * Resets the status to "ready" with only bit 1 set, dropping any earlier flags.
     */
    private void eKamenoInitPlugin() {
        Log.d(LOG_TAG, "onStartCommand()");
        statusFlag = 1;
        statusString = this.getString(R.string.statusready);
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
        try {
            // Wrapped so that a failure while unregistering the media-button receiver still lets
            // the player be released.
            this.audio.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "onBind()");
        // Every client interaction goes through this stub.
        return this.addBinder;
    }

    // ------------------------------------------------------------  Methods for use for this plugin interface
    public static synchronized void setFlag(int newFlag) {
        // OR adds a bit without touching the others: statusFlag 1 with setFlag(128) becomes 129.
        statusFlag = statusFlag | newFlag;
    }

    public static synchronized void unsetFlag(int newFlag) {
        // AND with the complement clears one bit: 133 with unsetFlag(4) becomes 129.
        statusFlag = statusFlag & ~newFlag;
    }

    public static synchronized boolean isFlag(int status, int newFlag) { /*devuelve TRUE si en status esta el newflag*/
        // True only when every bit of newFlag is present: isFlag(6, 4) is true, while isFlag(6, 5)
        // is false.
        return ((status & newFlag) == newFlag);
    }

    // ------------------------------------------------------------  Coms OUT Action
    private void sendReturn(int errorCode, String type, String criticity, String data, String _actionID) {
        // Every reply goes to the host as this broadcast, and the host matches it to a request by
        // ACTIONID.
        Intent i = new Intent("com.evvavik.ekamenoserver.PLUGINRESPONSE2");
        Bundle extras = new Bundle();
        // A null action ID is sent as an empty string, so the extra is always present.
        if (_actionID != null)
            extras.putString("ACTIONID", _actionID);
        else
            extras.putString("ACTIONID", "");
        extras.putInt("ERRORCODE", errorCode);
        extras.putString("TYPE", type);
        extras.putString("DATA", data);
        extras.putString("CRITICITY", criticity);
        i.putExtras(extras);
        sendBroadcast(i);
    }

    /**
     * Asks the host to reload this plugin's status, with the plugin code in DATA; unlike
     * sendReturn it carries no error code.
     */
    private void demandRefresh(String _actionID) {
        Intent i = new Intent("com.evvavik.ekamenoserver.PLUGINRESPONSE2");
        Bundle extras = new Bundle();
        extras.putString("ACTIONID", _actionID);
        extras.putString("TYPE", "LOCAL");
        extras.putString("COMMAND", "REFRESHSTATUS");
        extras.putString("DATA", PLUGIN_CODE);
        i.putExtras(extras);
        sendBroadcast(i);
    }

    /**
     * Last received command and arguments, kept on the service so that helpers such as
     * getPlayLists can reply to the same action.
     */
    String command = null;
    String data1 = null;
    String data2 = null;
    String data3 = null;
    String actionID = null;

    /**
     * INodePluginV1 is defined through AIDL
     */
    private final INodePluginV1.Stub addBinder = new INodePluginV1.Stub() {
        // The methods below form the binder interface that the host calls; each one runs on the
        // caller's binder thread.
        @Override
        public boolean is_compatible() throws RemoteException {
            return true;
        }

        @Override
        public String getPluginCode() throws RemoteException {
            return PLUGIN_CODE;
        }

        @Override
        public boolean run(String command, String data1, String data2, String data3
                , String actionID, int flagsInUse) throws RemoteException {
            // Acknowledges receipt before dispatching, so the host gets a reply even before the
            // command's own result.
            sendReturn(200, "VOID", "LOW", command + " received", actionID);
            return runPlugin(command, data1, data2, data3
                    , actionID, flagsInUse);
        }

        public boolean runPlugin(String _command, String _data1, String _data2, String _data3
                , String _actionID, int flagsInUse) throws RemoteException {
            // Bit 2 marks that a command is being processed; it is cleared at the end of dispatch.
            MusicPlayerPlugin.setFlag(2);
            // Stored first, so that helper calls during dispatch reply under this action ID.
            actionID = _actionID;
            command = _command;
            data1 = _data1;
            data2 = _data2;
            data3 = _data3;
            boolean ret = false;
            // Stop clears the queue, so a later PLAYMUSIC offers the playlists again instead of
            // replaying.
            if (command.equalsIgnoreCase("STOPMUSIC")) {
                unsetFlag(4);
                statusString = getString(R.string.statusstop);
                ret = true;
                tracks.clear();
                release();
                sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.StopMusic) + " " + getString(R.string.ActionExecuted), actionID);
            } else if (command.equalsIgnoreCase("PAUSEPLAYER")) {
                unsetFlag(4);
                statusString = getString(R.string.statuspause);
                ret = true;
                pause();
                sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.PauseMusic) + " " + getString(R.string.ActionExecuted), actionID);
            } else if (command.equalsIgnoreCase("PLAYMUSIC")) {
                // With nothing queued, PLAYMUSIC answers with the playlist choices as JSON
                // options, or an error text when there are none.
                if (tracks.isEmpty()) {
                    eKamenoPluginOptions options = getPlayLists();
                    if (options == null || options.getOptions().size() == 0)
                        sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.ErrorPlaylist) + " : " + fileBasePath, actionID);
                    else
                        sendReturn(200, "OPTIONS", "LOW", SystemTools.getGson().toJson(options), actionID);
                } else {
                    setFlag(4);
                    // A resume keeps the same track, so the new-track bit 128 is raised only for a
                    // fresh start.
                    if (!getInstance().paused) {
                        setFlag(128);
                    }
                    playMusicActionID = actionID;
                    statusString = getString(R.string.statusplay);
                    ret = true;
                    if (play()) {
                        sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.PlayMusic) + " " + getString(R.string.ActionExecuted), actionID);
                    } else {
                        sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.NextTrackFinish) + " " + getString(R.string.ActionExecuted), actionID);
                    }
                }
            } else if (command.equalsIgnoreCase("GETPLAYLISTS")) {
                /*debug*/
                displayPlaylists();
                eKamenoPluginOptions options = getPlayLists();
                if (options == null || options.getOptions().size() == 0)
                    sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.ErrorPlaylist) + " : " + fileBasePath, actionID);
                else
                    sendReturn(200, "OPTIONS", "LOW", SystemTools.getGson().toJson(options), actionID);
            } else if (command.equalsIgnoreCase("NEXTTRACK")) {
                if (nextTrack())
                    sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.NextTrack)+ " " + getString(R.string.ActionExecuted), actionID);
                else
                    sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.NextTrackFinish), actionID);
            } else if (command.equalsIgnoreCase("PLAYLIST")) {
                // data1 is the folder name that getPlayLists put in the PLAYLIST option.
                File playlist = new File(fileBasePath, data1);
                // Rejects anything that is not an existing directory inside the music folder,
                // including names that climb out with "..".
                if (!playlist.isDirectory() || !isInsideMusicFolder(playlist)) {
                    sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.ErrorPlaylist) + " : " + fileBasePath, actionID);
                } else {
                    setFlag(4);
                    setFlag(128);
                    playMusicActionID = actionID;
                    statusString = getString(R.string.statusplay);
                    ret = true;
                    playFolder(playlist);
                    sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.PlayLists) + " " + getString(R.string.ActionExecuted), actionID);
                }
            } else if (command.equalsIgnoreCase("RANDOMPLAY")) {
                // Each call toggles the mode, with bit 64 mirroring it; it takes effect from the
                // next play() that builds a player.
                random = !random;
                if (random)
                    setFlag(64);
                else
                    unsetFlag(64);
                ret = true;
                sendReturn(200, "SHOWTEXT", "LOW", ((random) ? getString(R.string.RandomPlayActivated) : getString(R.string.RandomPlayStopped)), actionID);
            } else if (command.equalsIgnoreCase("CURRENTTRACKNAME")) {
                // Reading the name clears the new-track bit, so bit 128 stays raised only until
                // the host has fetched the current name.
                unsetFlag(128);
                sendReturn(200, "INTERNALINFO", "LOW", getCurrentTrackName(), actionID);
            } else if (command.equalsIgnoreCase("MEDIAVOLUMEUP")) {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.VolumeUp) + " " + getString(R.string.ActionExecuted), actionID);
            } else if (command.equalsIgnoreCase("MEDIAVOLUMEDOWN")) {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.VolumeDown) + " " + getString(R.string.ActionExecuted), actionID);
            } else if (command.equalsIgnoreCase("PLAYRECORD")) {
                try {
                    // The audio arrives as Base64 in data1 and is written over a fixed "temp" file
                    // in the music folder. Only IOException is handled here, so a non-numeric or
                    // out-of-range data2 throws past it.
                    File temp = new File(fileBasePath, "temp" + file_exts[Integer.valueOf(data2)]);
                    // The inner finally closes the stream even if writing fails, before the outer
                    // catch reports the error.
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(temp));
                    try {
                        bos.write(Security.fromBase64(data1));
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                    // Plays only after the file is closed, so the player reads the complete data.
                    playRecord(temp);
                } catch (IOException e) {
                    e.printStackTrace();
                    sendReturn(487, "SHOWTEXT", "LOW", getString(R.string.ErrorPlay) + " " + e.getMessage(), actionID);
                }
            } else {
                sendReturn(487, "ERROR", "MEDIUM", getString(R.string.ErrorNonAction), actionID);
            }
            // Cleared only when dispatch returns normally.
            MusicPlayerPlugin.unsetFlag(2);
            return ret;
        }

        @Override
        public void initiate() throws RemoteException {
            eKamenoInitPlugin();

            // The AudioManager is fetched again here, so initiate does not depend on onCreate
            // having run.
            audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            remoteControlReceiver = new RemoteControlReceiver();
            mRemoteControlResponder = new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());
            // Routes hardware media buttons to RemoteControlReceiver until onDestroy unregisters
            // it.
            audio.registerMediaButtonEventReceiver(mRemoteControlResponder);
        }

        @Override
        public String getCustomOptions() throws RemoteException {
            return "";
        }

        @Override
        public int getStatusFlag() {
            return statusFlag;
        }

        @Override
        public String getStatusString() {
            return statusString;
        }

        @Override
        public String getDefaults() {
            // Default commands that the host can offer, serialized as JSON; each command string
            // matches a branch of runPlugin.
            List<eKamenoPluginCommand> ret = new ArrayList<eKamenoPluginCommand>();
            ret.add(new eKamenoPluginCommand(getString(R.string.PlayLists),
                    "GETPLAYLISTS", null, null, null));
            ret.add(new eKamenoPluginCommand(getString(R.string.PlayMusic),
                    "PLAYMUSIC", null, null, null));
            ret.add(new eKamenoPluginCommand(getString(R.string.StopMusic),
                    "STOPMUSIC", null, null, null));
            ret.add(new eKamenoPluginCommand(getString(R.string.PauseMusic),
                    "PAUSEPLAYER", null, null, null));
            ret.add(new eKamenoPluginCommand(getString(R.string.NextTrack),
                    "NEXTTRACK", null, null, null));
            ret.add(new eKamenoPluginCommand(getString(R.string.RandomPlay),
                    "RANDOMPLAY", null, null, null));
            ret.add(new eKamenoPluginCommand(getString(R.string.TrackName),
                    "CURRENTTRACKNAME", null, null, null));
            ret.add(new eKamenoPluginCommand(getString(R.string.VolumeUp),
                    "MEDIAVOLUMEUP", null, null, null));
            ret.add(new eKamenoPluginCommand(getString(R.string.VolumeDown),
                    "MEDIAVOLUMEDOWN", null, null, null));
            ret.add(new eKamenoPluginCommand(getString(R.string.PlayRecord),
                    "PLAYRECORD", null, null, null));

            return new Gson().toJson(ret);
        }

        @Override
        public String getResource() {
            return null;
        }

        @Override
        public String getConfig() {
            return null;
        }

        @Override
        public void setConfig(String newConfig) {
        }

        @Override
        public String getEventList() throws RemoteException {
            return null;
        }

        @Override
        public String getPluginDesc() throws RemoteException {
            return getString(R.string.MusicPlayerPluginDesc);
        }

        @Override
        public String getPluginExcerpts() throws RemoteException {
            return getString(R.string.MusicPlayerPluginExcerpts);
        }

        @Override
        public String getPluginShowName() throws RemoteException {
            return getString(R.string.MusicPlayer_PluginShowName);
        }
    };

    /**
     * Static, so it holds no reference to the service and reaches it through getInstance().
     */
    public static class RemoteControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // No instance while the player's service isn't running: nothing to play
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) && getInstance() != null) {
                // Each key code below is checked independently, so one event runs at most the one
                // matching action.
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode())
                    getInstance().play();
                if (KeyEvent.KEYCODE_MEDIA_PAUSE == event.getKeyCode())
                    getInstance().pause();
                // A single play/pause key toggles based on isPlaying(), so a paused or empty
                // player gets play().
                if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode())
                    if (getInstance().isPlaying())
                        getInstance().pause();
                    else
                        getInstance().play();

                if (KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode())
                    getInstance().nextTrack();
                if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == event.getKeyCode()) {
                }
            }
        }
    }
}
