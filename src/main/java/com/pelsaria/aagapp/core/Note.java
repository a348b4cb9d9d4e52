/*
 * Edits one note tied to an article, found by the title passed in the launching intent. onCreate
 * reads article_id, catid and title from the extras, loads any stored note with that title and
 * fills the text box through setNavigation. Saving updates the stored note when the title matches
 * the loaded one and inserts a new note otherwise, then closes the screen. Cancel and back close
 * the screen without saving.
 */
package com.pelsaria.aagapp.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aonaface.R;
import com.flurry.android.FlurryAgent;

public class Note extends BaseActivity {
	/**
	 * This is the Class used to Save User Notes
	 */
	private	DataBaseHelper dbHelper;
	private int article_id;
	private int catid;
	private String title;
	String contentString,content="";
	String noteData=null;
	String noteTitle="";
	String[] arryNoteData=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);
		Bundle bundle =getIntent().getExtras();
		// The ids arrive as strings and are parsed to int. An absent key gives 0, while a present
		// value that is not numeric throws NumberFormatException.
		article_id = bundle.containsKey("article_id")?Integer.parseInt(bundle.getString("article_id")):0;
		catid = bundle.containsKey("catid")?Integer.parseInt(bundle.getString("catid")):0;
		title=bundle.getString("title");
		dbHelper=new DataBaseHelper(this);
		// When a note exists, index 0 is read as its title and index 1 as its text. Otherwise
		// noteTitle and content both stay empty.
		arryNoteData=dbHelper.getNotesbyTitle(title);
		if(arryNoteData!=null){
			noteData=arryNoteData[1];
			noteTitle=arryNoteData[0];
			content=noteData;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both branches load the same layout. note_landscape is used only when the orientation
		// changes while the screen is open.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.note);  // landscape
		} else {
			setContentView(R.layout.note);
		}
		setNavigation(content);
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	   // The typed text is read before the layout is replaced, because setContentView discards the
	   // old EditText. The text is then put back, trimmed, into the new one.
	   EditText txtContent=(EditText)findViewById(R.id.content);
	   String contentString=txtContent.getText().toString().trim();
	   super.onConfigurationChanged(newConfig);
	   if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        setContentView(R.layout.note_landscape);
	    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	        setContentView(R.layout.note);
	    }
	   setNavigation(contentString);
	}

	/**
	 * Must run after every setContentView, since the text box, the cancel button and the heading
	 * all belong to the newly set layout.
	 */
	private void setNavigation(String content)

	{

		EditText txtContent=(EditText)findViewById(R.id.content);

		txtContent.setText(content);

		Button backlink=(Button)findViewById(R.id.cancelnote);

		backlink.setOnClickListener(new View.OnClickListener() 

		{    

			public void onClick(View view) 

			{    

				
				try
				{
				 // Any exception while hiding the keyboard is ignored, so finish still runs.
				 getWindow().setSoftInputMode(
				    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
				catch(Exception e)
				{
					
				}
				finish();
				
				animateOut();

			} 
		});	



		TextView tvHeading;

		tvHeading=(TextView)findViewById(R.id.heading);
		tvHeading.setText("Write Note");	



	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		animateOut();
	}
	
	private static boolean isAirplaneModeOn(Context context) {

	    return (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0);

	  }

	
	
	protected void onPause() {
		
		hideKeyboard();
		super.onPause();
	}
	
	
	
	
	public void doSave(View v){
		
		hideKeyboard();
		doSaveToDb();
	}
	
	public void doCancel(View v){
		
		hideKeyboard();
		finish();
		animateOut();
	}
	
	public void hideKeyboard() {
	
	    try {
	        // getCurrentFocus returns null when no view has focus. The exception that follows is
	        // caught and its stack trace printed.
	        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	    	}
	        
	        catch (Exception e) {
	            e.printStackTrace();
	           
	    }
	}
	private void doSaveToDb(){
		EditText txtContent = (EditText)findViewById(R.id.content);
		String Content=txtContent.getText().toString().trim();
		// The match ignores case. With no stored note, noteTitle is empty, so a non-empty title
		// leads to saveNote. Both calls stamp the note with the current time in milliseconds.
		if (title.equalsIgnoreCase(noteTitle)){
			dbHelper.updateNote(Content,
				title,
				System.currentTimeMillis(),
				article_id,
				catid);
		}
		else{
			dbHelper.saveNote(Content,
					title,
					System.currentTimeMillis(),
					article_id,
					catid);
		}
		finish();animateOut();
	}
	
	protected void onDestroy() {
		
		dbHelper.closeDB();
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
		 super.onStart();
	}
 
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	
}
