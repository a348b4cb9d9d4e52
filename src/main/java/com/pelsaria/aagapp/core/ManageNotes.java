/*
 * Shows the note tools (add, view, delete all, email) inside a five-tab bottom bar. Navigation
 * state is shared through ConstantData: a current tab value and one intent list per tab, whose
 * last entry is the screen to return to for that tab. The back and tab buttons either start that
 * last intent or build the tab's root screen with CLEAR_TOP, then finish this activity and play
 * the closing transition. A DataBaseHelper is opened in onCreate for the note actions and closed
 * in onDestroy, and a Flurry session is opened in onStart and closed in onStop.
 */
package com.pelsaria.aagapp.core;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aonaface.ConstantData;
import com.pelsaria.aonaface.ConstantData.tabType;
import com.pelsaria.aonaface.R;
import com.flurry.android.FlurryAgent;

public class ManageNotes extends SuperActivity{
	/**
	 * Created in onCreate and closed in onDestroy, so the note actions only work between those two
	 * calls.
	 */
	private DataBaseHelper dbHelper;
	@Override
	public void onBackPressed() {
		// ConstantData.removeTopListItems runs before openPreActivity reads the list sizes, so the
		// entry chosen is the last one left after that call.
		ConstantData.removeTopListItems();
		
		openPreActivity();
		animateOut();
	}
	
	/**
	 * If the current tab's intent list is empty, the tab's root screen is built with CLEAR_TOP.
	 * Otherwise the list's last intent is started. Either way this activity finishes. For example,
	 * on the schedule tab with two stored intents, the intent at index 1 is started. If
	 * ConstantData.tab matches none of the five values, nothing starts and this activity stays
	 * open.
	 */
	void openPreActivity() {
		if (ConstantData.tab == tabType.home) {
			//home tab
			if (ConstantData.homeIntentList.size() == 0) {
				Intent i = new Intent(this, Main.class);
				// Launch the home intent		
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ConstantData.tab = tabType.home;
				startActivity(i);											
			} else { 
				// Directly launch last entry of the activity stack
				ConstantData.tab = tabType.home;
				startActivity(ConstantData.homeIntentList.
						get(ConstantData.homeIntentList.size()-1));
			}
			this.finish();
		} else if (ConstantData.tab == tabType.search) {
			//search tab
			if ( ConstantData.searchIntentList.size() == 0) {
				Intent i = new Intent(this, Search.class);
				ConstantData.tab = tabType.search;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				// Directly launch last entry of the activity stack
				ConstantData.tab = tabType.search;
				startActivity(ConstantData.searchIntentList.
						get(ConstantData.searchIntentList.size()-1));
			}
			this.finish();
		} else if (ConstantData.tab == tabType.meeting) {
			//meeting tab
			if (ConstantData.meetingIntentList.size() == 0) {
				Intent i = new Intent(this, CategoryList.class);
				// parent_id is sent as a String built with String.valueOf, not as an int extra.
				i.putExtra("parent_id", String.valueOf(49));
				i.putExtra("meetingTab", true);
				ConstantData.tab = tabType.meeting;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				// Directly launch last entry of the activity stack
				ConstantData.tab = tabType.meeting;
				startActivity(ConstantData.meetingIntentList.
						get(ConstantData.meetingIntentList.size()-1));
			}
			this.finish();
		} else if (ConstantData.tab == tabType.schedule) {
			//schedule tab
			if (ConstantData.scheduleIntentList.size() == 0) {
				Intent i = new Intent(this, MyScheduleListing.class);
				i.putExtra("catid", String.valueOf(52));				
				ConstantData.tab = tabType.schedule;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else { 
				// Directly launch last entry of the activity stack
				ConstantData.tab = tabType.schedule;
				startActivity(ConstantData.scheduleIntentList.
						get(ConstantData.scheduleIntentList.size()-1));
			}
			this.finish();
		} else if (ConstantData.tab == tabType.more) {
			//more tab
			if ( ConstantData.moreIntentList.size() == 0) {
				Intent i = new Intent(this, More.class);
				ConstantData.tab = tabType.more;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				// Directly launch last entry of the activity stack
				ConstantData.tab = tabType.more;
				startActivity(ConstantData.moreIntentList.
						get(ConstantData.moreIntentList.size()-1));
			}
			this.finish();
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.checkAndSetOrientation(this);

        // requestWindowFeature has to run before setContentView; Android throws if a window
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.manage_notes);
        
        dbHelper=new DataBaseHelper(this);
        
		LinearLayout backlink = (LinearLayout) findViewById(R.id.backlink);
		backlink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Keeps the soft keyboard hidden so it does not stay open over the screen shown
				// next.
				ManageNotes.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);							
	    		finish();
	    		// onBackPressed runs the same list removal and tab relaunch as the hardware back
	    		// key.
	    		onBackPressed();
				
			}
		});
        // The More icon is lit every time; setTabButtonBG then also lights the icon for
        // ConstantData.tab.
        findViewById(R.id.more).setBackgroundResource(R.drawable.more_ico_on);
        setTabButtonBG();
	}
	
	/**
	 * At most one icon is changed, the one matching ConstantData.tab; the other icons keep their
	 * layout backgrounds.
	 */
	void setTabButtonBG() {
		if (ConstantData.tab == tabType.home){
			findViewById(R.id.home).setBackgroundResource(R.drawable.home_ico_on);
		}
		else if (ConstantData.tab == tabType.search){
			findViewById(R.id.search).setBackgroundResource(R.drawable.search_ico_on);
		}
		else if (ConstantData.tab == tabType.meeting){
			findViewById(R.id.meeting).setBackgroundResource(R.drawable.meeting_ico_on);
		}
		else if (ConstantData.tab == tabType.schedule){
			findViewById(R.id.schedule).setBackgroundResource(R.drawable.my_schedule_ico_on);
		}
		else if (ConstantData.tab == tabType.more){
			findViewById(R.id.more).setBackgroundResource(R.drawable.more_ico_on);
		}

	}
    
    /**
     * AddaNote is not added to the tab's intent list, unlike ViewMyNote, so a tab relaunch never
     * returns to it.
     */
    public void addNote(View view) {
    	Intent i = new Intent(ManageNotes.this, AddaNote.class);
    	startActivity(i);
    	animateIn();
    }
    
    public void viewMyNote(View view) {
    	Intent i=new Intent(ManageNotes.this, ViewMyNote.class);
    	// Recording the intent lets back and tab switching restore ViewMyNote as the tab's last
    	// screen.
    	ConstantData.addIntentList(i);
    	startActivity(i);
    	animateIn();
    }
    
    public void deleteAllNote(View view) {
    	displayAlert(this,"Alert","Do you want to delete all notes?");
    }
    
		/**
		 * Only the OK button deletes anything, calling this activity's dbHelper.deleteAllNote;
		 * Cancel just dismisses the dialog.
		 */
		public void displayAlert(Context ctx, String title, String msg){
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(ctx);
			myAlertDialog.setTitle(title);
			myAlertDialog.setMessage(msg);
			myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					
					dbHelper.deleteAllNote();
					arg0.dismiss();
				}
			});
			myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
			myAlertDialog.show();
		}
    
    public void emailNotes(View view) {
        // loadAllNotes returns HTML, which Html.fromHtml turns into styled text for EXTRA_TEXT. If
        // no app can handle the chooser, ActivityNotFoundException is caught, a toast is shown and
        // no transition plays.
        String content=dbHelper.loadAllNotes();
        Intent i = new Intent(Intent.ACTION_SEND);  
        i.setType("text/html");
        i.putExtra(Intent.EXTRA_SUBJECT, "CONFAPP - All Notes");
        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
        try {
        	startActivity(Intent.createChooser(i, "Send mail..."));
        	animateIn();
        } catch (ActivityNotFoundException ex) {
        	Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
    
	/**
	 * The stored last intent is reused only when switching from a different tab. Tapping the tab
	 * that is already current, or one with an empty list, starts the root screen with CLEAR_TOP.
	 * For example, if the tab is already home and three intents are stored, tab != home fails, so
	 * Main is started fresh.
	 */
	public void homeTab(View view){
		if(ConstantData.homeIntentList.size() != 0 && ConstantData.tab != tabType.home){
			ConstantData.tab = tabType.home;			
			startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size()-1));
		}
		else{
			Intent i = new Intent(ManageNotes.this, Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ConstantData.tab = tabType.home;
			startActivity(i);			
		}
		finish();
		animateOut();
	}

	/**
	 * Uses the same rule as homeTab: the last stored intent applies only when coming from another
	 * tab.
	 */
	public void searchTab(View view){
		if(ConstantData.searchIntentList.size() != 0 &&  ConstantData.tab != tabType.search){
			ConstantData.tab = tabType.search;
			startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size()-1));
		}
		else{
		Intent i = new Intent(ManageNotes.this, Search.class);
		ConstantData.tab = tabType.search;
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		}
		finish();
		animateOut();		
	}
	
	public void meetingTab(View view){
		if(ConstantData.meetingIntentList.size() != 0 &&  ConstantData.tab != tabType.meeting){
			ConstantData.tab = tabType.meeting;
			startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size()-1));
		}
		else{
			Intent i = new Intent(ManageNotes.this, CategoryList.class);
			i.putExtra("parent_id", String.valueOf(49));
			i.putExtra("meetingTab", true);
			ConstantData.tab = tabType.meeting;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
        animateOut();
	}
	
	public void scheduleTab(View view){
		if(ConstantData.scheduleIntentList.size() != 0 &&  ConstantData.tab != tabType.schedule){
			
			ConstantData.tab = tabType.schedule;
			startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size()-1));
		}
		else{
			Intent i = new Intent(ManageNotes.this, MyScheduleListing.class);
			i.putExtra("catid", String.valueOf(52));
			ConstantData.tab = tabType.schedule;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
        animateOut();

	}

	public void moreTab(View view){
		if(ConstantData.moreIntentList.size() != 0 &&  ConstantData.tab != tabType.more){
			ConstantData.tab = tabType.more;
			startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size()-1));
		}
		else{
			Intent i = new Intent(ManageNotes.this, More.class);
			ConstantData.tab = tabType.more;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
        animateOut();
	}



    @Override
    protected void onDestroy() {
    	// The database is closed before super.onDestroy so the helper is released while the
    	// activity is still valid.
    	dbHelper.closeDB();
    	super.onDestroy();
    }
    
	/**
	 * overridePendingTransition only takes effect when called right after startActivity or finish,
	 * which is how every caller uses it.
	 */
	private void animateOut(){
		overridePendingTransition(R.anim.activity_end_push_up_in, R.anim.activity_end_push_up_out);
	}
    
	private void animateIn(){
		overridePendingTransition(R.anim.activity_start_push_up_in, R.anim.activity_start_push_up_out);
	}
	@Override
	public void onStart() {
		// The session opened here is ended in onStop, so each visible period of the screen counts
		// as one Flurry session.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

}
