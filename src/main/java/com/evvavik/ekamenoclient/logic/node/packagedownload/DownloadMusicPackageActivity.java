package com.evvavik.ekamenoclient.logic.node.packagedownload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.ui.RegisterActivity;
import com.evvavik.ekamenoclient.ui.templates.AnalyticsActionBarActivity;

import java.io.File;

/**
 * The node's step before registration: gets the music folder that the music player plugin plays
 * from ready (each folder in it is a playlist of .mp3 files) and shows where it is. Continue goes
 * on to registration.
 */
public class DownloadMusicPackageActivity extends AnalyticsActionBarActivity {

    private String classTAG = DownloadMusicPackageActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_music_package);

        // The same preference and default the music player plugin reads.
        File musicFolder = new File(getSharedPreferences("EKAMENOPLUGINCONFIG", Context.MODE_PRIVATE)
                .getString("MUSICFOLDER", Environment.getExternalStorageDirectory().getAbsolutePath() + "/eKameno/Music/"));
        boolean ready = musicFolder.isDirectory() || musicFolder.mkdirs();
        if (!ready)
            SystemTools.log(classTAG, "Problem creating Music folder", SystemTools.LOG_CONTROLLED_ERROR);

        ((TextView) findViewById(R.id.music_package_text)).setText(
                getString(ready ? R.string.music_package_ready : R.string.music_package_failed, musicFolder.getAbsolutePath()));

        findViewById(R.id.music_package_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DownloadMusicPackageActivity.this, RegisterActivity.class));
                finish();
            }
        });
    }
}
