/*
 * Screen that shows and edits the actions of one custom action, whose id comes from the
 * "requestCode" intent extra. An id of -1 means none exists yet, so a name dialog creates one
 * before anything can be added. The add button opens a picker over all stored actions and writes
 * each choice straight to the database, so the done button only closes the screen. refreshList
 * swaps the list adapter for one with a fresh cursor, closing the old cursor, and runs from
 * onCreate, onResume, and after each change.
 */
package com.evvavik.ekamenoclient.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.datamodels.ActionListCursorAdapter;
import com.evvavik.ekamenoclient.system.SystemTools;

public class CustomActionDetail extends SherlockActivity {
	
	private static String classTAG = "CUSTOM_ACTION_DETAIL";
	private ListView listView;
	private Button addActionButton;
	private Button saveButton;
	private ActionListCursorAdapter customAdapter;
	/**
	 * Stays -1 until an existing id arrives in the intent or the name dialog creates a new custom
	 * action.
	 */
	private int customActionID = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actionslist);
		
		// getExtras() must return non-null here; a missing key yields -1 and so a new custom
		// action.
		customActionID = this.getIntent().getExtras().getInt("requestCode",-1);
		
		if (customActionID == -1)
			showDialogName();
		else
			setTitle(SystemTools.getDB().getCustomActionName(customActionID));


		this.listView = (ListView) findViewById(R.id.actionsList);
		this.addActionButton = (Button) findViewById(R.id.addAction);
		this.addActionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each click builds a new adapter over a new cursor from getAllActions(); that
				// cursor is closed in the dismiss listener below.
				CursorAdapter actionsCursorAdapter = new CursorAdapter(CustomActionDetail.this,SystemTools.getDB().getAllActions()) {
					
					@Override
					public View newView(Context context, Cursor cursor,ViewGroup viewGroup) {
						
						return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.selectactionlist_item, viewGroup, false);
					}

					@Override
					public void bindView(View view, Context context, Cursor cursor) {
						
						TextView textActionName = (TextView) view.findViewById(R.id.actionName);
						// Each column name is looked up and mapped back to its index, so the label
						// is column 4, then " / ", then column 2 of the cursor.
						textActionName.setText(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(4)))+" / "+cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2))));
						
					}
					
					// item id is the action's database id
					public long getItemId(int itemIndex) {
						// Moves the adapter's own cursor to the clicked position so the "_id"
						// column of that row is read.
						Cursor cursor = getCursor();
						cursor.moveToPosition(itemIndex);
						return cursor.getLong(cursor.getColumnIndex("_id"));
					};
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(CustomActionDetail.this);
				builder.setTitle("Select An Action");
				
				builder.setAdapter(actionsCursorAdapter, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int item) {								
						try {
							SystemTools.log(CustomActionDetail.this, classTAG, "ITEM "+item+" SELECTED", 1);
							// item is the list position; the stored id is taken from the adapter
							// and cast to int. Any exception is only printed, and the list is then
							// not refreshed.
							SystemTools.getDB().addActionToCustomAction(customActionID, (int) actionsCursorAdapter.getItemId(item));
							refreshList();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// Runs whether or not an item was picked, so the picker cursor is closed
						// each time the dialog goes away.
						actionsCursorAdapter.getCursor().close();
					}
				});
							
			}
			
			
		});

		this.saveButton = (Button) findViewById(R.id.doneCustomAction);
		this.saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Choices were already saved when picked, so finishing is all that remains.
				finish();
			}
			
			
		});
		
		refreshList();
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Only a positive button exists, and the dialog can't be dismissed any other way, so no action
	 * is added while customActionID is still -1.
	 */
	private void showDialogName(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("New Action need a name");
        dialog.setMessage("Type a name please");

        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        dialog.setView(input);
        dialog.setCancelable(false);

        dialog.setPositiveButton("Set Name", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                
                    SystemTools.log(CustomActionDetail.this, classTAG, "NAME: "+input.getText(), 1);
                    
                    // The returned long id is cast to int; a negative value is treated as failure.
                    customActionID = (int) SystemTools.getDB().newCustomAction(input.getText().toString());
                    
                    // On failure an error dialog is shown whose OK button closes the screen, since
                    // there is no custom action to edit.
                    if(customActionID<0)
                    {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            	@Override
								public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                            finish();
                                            break;

                                    default:
                                            break;
                                    }
                            }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(CustomActionDetail.this);
                            builder.setMessage(getString(R.string.uncontrollederror))
                                            .setPositiveButton("OK", dialogClickListener)
                                            .show();

                    }else{
                            // On success the typed name becomes the title, and the list is
                            // reloaded for the new id.
                            setTitle(input.getText());
                            refreshList();
                    }

            }
    });


        dialog.show();
			

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
	        break;
		default: break;
		}   
		
		// Every item, handled or not, is reported as consumed.
		return true;
	}
	
	@Override 
	public void onResume(){
		super.onResume();
		// onCreate also calls refreshList, so at first start two refreshes are queued; the second
		// one closes the first one's cursor.
		refreshList();
	}
	
	
	public void refreshList(){
	       
		// The rebuild is posted to run after the current callback returns rather than inside it.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				// Closing the old cursor before replacing the adapter keeps only one list cursor
				// open at a time.
				if (customAdapter != null) customAdapter.getCursor().close();
				customAdapter = new ActionListCursorAdapter(CustomActionDetail.this, SystemTools.getDB().getAllActionsFromCustomAction(customActionID));

		        listView.setAdapter(customAdapter);
				
			}
		});
       
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking starts here and is matched by activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
}
