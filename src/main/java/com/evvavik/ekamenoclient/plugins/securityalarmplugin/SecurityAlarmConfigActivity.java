/*
 * Edits one integer, the trigger sensitivity, kept under TRIGGERINT in the private
 * EKAMENOPLUGINCONFIG preferences. The field shows the stored value, or 6 if none is stored. The
 * save button parses the text, commits it and shows a toast with either OK or the error.
 */
package com.evvavik.ekamenoclient.plugins.securityalarmplugin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evvavik.ekamenoclient.R;

public class SecurityAlarmConfigActivity extends Activity {
	
	final static String classTAG = "TemplateConfigActivity";
	
	int defaultTriggerSensitivity = 6;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.node_securityalarm_config);

        Log.d(classTAG,"onCreate Activity");

        SharedPreferences sp = getApplicationContext().getSharedPreferences("EKAMENOPLUGINCONFIG", MODE_PRIVATE);
        Integer triggerSensitivity = sp.getInt("TRIGGERINT", defaultTriggerSensitivity);
        
        EditText triggerTextInput = (EditText) findViewById(R.id.triggerText);
        triggerTextInput.setText(triggerSensitivity.toString());
        
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		try{
        			SharedPreferences sp = getApplicationContext().getSharedPreferences("EKAMENOPLUGINCONFIG", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    EditText triggerTextInput = (EditText) findViewById(R.id.triggerText);
                    
                    // parseInt throws on empty or non-numeric text; the catch shows the error and
                    // nothing is saved.
                    editor.putInt("TRIGGERINT", Integer.parseInt(triggerTextInput.getText().toString()));
                    // commit writes synchronously before the OK toast.
                    editor.commit();
                    
                    Toast.makeText(getApplicationContext(), "OK", Toast.LENGTH_LONG).show();
                     
        		} catch (Exception e){
        			Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
        		}
			}
		});
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
