/*
 * Edits the music folder setting of the music player plugin. On creation it reads MUSICFOLDER from
 * the private EKAMENOPLUGINCONFIG preferences and shows it in the text field. If the key is
 * absent, it shows eKamenoMusic under external storage instead. The save button writes the field's
 * text back under the same key and reports the outcome with a toast.
 */
package com.evvavik.ekamenoclient.plugins.musicplayerplugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evvavik.ekamenoclient.R;

public class MusicPlayerConfigActivity extends Activity {

	static final String classTAG = "MusicPlayerConfigActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.node_musicplayer_config);

        Log.d(classTAG, "onCreate Activity");

        SharedPreferences sp = getApplicationContext().getSharedPreferences("EKAMENOPLUGINCONFIG", Context.MODE_PRIVATE);

        // The default ends in a slash, but saved text is stored exactly as typed, with no slash
        // added.
        String musicFolder = sp.getString("MUSICFOLDER", Environment.getExternalStorageDirectory().getAbsolutePath()+ "/eKameno/Music/");
        
        EditText  musicFolderInput = (EditText)findViewById(R.id.activityDemoText);
        musicFolderInput.setText(musicFolder);

        findViewById(R.id.saveButton).setOnClickListener(
        	new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// Same preference name and mode as in onCreate, so both read and write one
						// store.
						SharedPreferences sp = getApplicationContext().getSharedPreferences("EKAMENOPLUGINCONFIG", Context.MODE_PRIVATE);
				        
				        SharedPreferences.Editor editor = sp.edit();
				        // The field is looked up again at click time, so the value saved is
				        // whatever the field holds then.
				        editor.putString("MUSICFOLDER", ((EditText)findViewById(R.id.activityDemoText)).getText().toString());
				        editor.commit();

						Toast.makeText(getApplicationContext(), "OK", Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    };
 }
