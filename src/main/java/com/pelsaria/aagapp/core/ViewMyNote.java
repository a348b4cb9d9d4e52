/*
 * Shows the user's saved notes in a list, lets them open a note or delete it, and handles moving
 * back or to another bottom tab. On creation, notes load from DataBaseHelper on a background
 * thread, then a UI-thread step builds NoteAdapter over the same listNoteData that item clicks and
 * the delete dialog later index. An Edit/Done toggle sets isEditable, which NoteAdapter reads to
 * show or hide each row's delete icon. Back and tab navigation read and set the shared
 * ConstantData.tab value and reuse the last intent stored for a tab when one exists.
 */
package com.pelsaria.aagapp.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsaria.aagapp.classes.NoteData;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aonaface.ConstantData;
import com.pelsaria.aonaface.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class ViewMyNote extends SuperActivity{

	/**
	 * Assigned on the background loader thread before the UI step is posted. NoteAdapter, row
	 * clicks and the delete dialog all read it by row position after that.
	 */
	private ArrayList<NoteData> listNoteData;
	/**
	 * Stays null until the loader's UI step creates it.
	 */
	private NoteAdapter adapterNote;
	private DataBaseHelper dbHelper;
	/**
	 * Toggled by the Edit/Done label. Each getView call reads it to set the delete icon's
	 * visibility.
	 */
	private boolean isEditable = false;
	
	@Override
	public void onBackPressed() {
		// ConstantData.removeTopListItems runs before openPreActivity picks which screen to
		// reopen.
		ConstantData.removeTopListItems();
		openPreActivity();
		animateOut();
	}
	
	/**
	 * For the current ConstantData.tab, restarts the last intent stored for that tab. If that
	 * tab's list is empty, it starts the tab's root screen with FLAG_ACTIVITY_CLEAR_TOP instead.
	 * Either branch then finishes this activity. For example, with tab set to search and two
	 * stored search intents, the second one is started.
	 */
	void openPreActivity(){
		if(ConstantData.tab == ConstantData.tabType.home){
			if (ConstantData.homeIntentList.size() == 0){
				Intent i = new Intent(this, Main.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ConstantData.tab = ConstantData.tabType.home;
				this.startActivity(i);
			}else{
				ConstantData.tab = ConstantData.tabType.home;
				this.startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size()-1));
			}
			finish();
		}else if(ConstantData.tab == ConstantData.tabType.search){
			if (ConstantData.searchIntentList.size() == 0){
				Intent i = new Intent(this, Search.class);
				ConstantData.tab = ConstantData.tabType.search;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(i);
			}else{
				ConstantData.tab = ConstantData.tabType.search;
				this.startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size()-1));
			}
			finish();
		}else if(ConstantData.tab == ConstantData.tabType.meeting){
			if (ConstantData.meetingIntentList.size() == 0){
				Intent i = new Intent(this, CategoryList.class);
				// The CategoryList root gets a fixed parent_id plus a meetingTab flag. meetingTab
				// passes the same extras.
				i.putExtra("parent_id", String.valueOf(49));
				i.putExtra("meetingTab", true);
				ConstantData.tab = ConstantData.tabType.meeting;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(i);
			}else{
				ConstantData.tab = ConstantData.tabType.meeting;
				this.startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size()-1));
			}
			finish();
		}else if(ConstantData.tab == ConstantData.tabType.schedule){
			if (ConstantData.scheduleIntentList.size() == 0){
				Intent i = new Intent(this, MyScheduleListing.class);
				i.putExtra("catid", String.valueOf(52));
				ConstantData.tab = ConstantData.tabType.schedule;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(i);
			}else{
				ConstantData.tab = ConstantData.tabType.schedule;
				this.startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size()-1));
			}
			finish();
		}
			else if(ConstantData.tab == ConstantData.tabType.more){
			if (ConstantData.moreIntentList.size() == 0){
				Intent i = new Intent(this, More.class);
				ConstantData.tab = ConstantData.tabType.more;
				// Passes showback false to the More root. moreTab starts More without this extra.
				i.putExtra("showback", false);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(i);
			}else{
				ConstantData.tab = ConstantData.tabType.more;
				this.startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size()-1));
			}
			finish();
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utils.checkAndSetOrientation(this);
		
		// Must come before setContentView, since Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_my_note);
		// Kept open for the activity's lifetime. The loader thread and the delete dialog use it,
		// and onDestroy closes it.
		dbHelper = new DataBaseHelper(this);
		setNavigation();
		setTabButtonBG();
	}

	void setTabButtonBG() {
		if(ConstantData.tab == ConstantData.tabType.home)
			findViewById(R.id.home).setBackgroundResource(R.drawable.home_ico_on);
		else if(ConstantData.tab == ConstantData.tabType.search)
			findViewById(R.id.search).setBackgroundResource(R.drawable.search_ico_on);
		else if(ConstantData.tab == ConstantData.tabType.meeting)
			findViewById(R.id.meeting).setBackgroundResource(R.drawable.meeting_ico_on);
		else if(ConstantData.tab == ConstantData.tabType.schedule)
			findViewById(R.id.schedule).setBackgroundResource(R.drawable.my_schedule_ico_on);
		else if(ConstantData.tab == ConstantData.tabType.more)
			findViewById(R.id.more).setBackgroundResource(R.drawable.more_ico_on);
	}
	

	private void setNavigation(){
		
		// The on-screen back link goes through the same path as the hardware back key.
		LinearLayout backlink = (LinearLayout)findViewById(R.id.backlink);
		backlink.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				ViewMyNote.this.onBackPressed();
			}
		});
		
		final TextView doneOrEdit = (TextView) findViewById(R.id.done_or_edit);
		doneOrEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(doneOrEdit.getText().toString().equalsIgnoreCase("Edit")) {
					doneOrEdit.setText("Done");
					isEditable = true;
				} else {
					doneOrEdit.setText("Edit");
					isEditable = false;
				}
				
				// This rebinds every row, so delete icons appear or hide at once. adapterNote
				// exists only after the background load has posted its UI step; rows bound later
				// read isEditable themselves.
				if (adapterNote != null) adapterNote.notifyDataSetChanged();
			}
		});
		
		
		Button btn = (Button)findViewById(R.id.more);
		btn.setBackgroundResource(R.drawable.more_ico_on);
		
		// Only starts the load. The list stays without an adapter until the posted UI step runs.
		loadAllNotesfromDB();
		
		final ListView lvNote = (ListView) findViewById(R.id.listView);
		lvNote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// pos indexes listNoteData directly. This works because the adapter maps row positions
			// one-to-one onto that list.
			public void onItemClick(AdapterView<?> parent, View  v, int pos, long id) {
				
				Intent i = new Intent(getBaseContext(), Note.class);
				// Note receives the title with the note's article and category, so saving keeps
				// them. Deletion is keyed by title, so titles act as the note's identifier.
				i.putExtra("article_id", String.valueOf(listNoteData.get(pos).articleId));
				i.putExtra("catid", String.valueOf(listNoteData.get(pos).catid));
				i.putExtra("title", listNoteData.get(pos).title);
				startActivity(i);

			}
		});
	}
	
	private void loadAllNotesfromDB() {
		new Thread(new Runnable() {
			public void run() {
				// The database read runs off the UI thread. Views are touched only inside the
				// runOnUiThread block below.
				listNoteData = dbHelper.loadNotes();
				
				runOnUiThread(new Runnable() {
					public void run() {
						// An empty result shows the no-notes text, but the adapter is still set,
						// with a count of zero.
						if(listNoteData.size() == 0) {
							try {
								findViewById(R.id.noNotesText).setVisibility(View.VISIBLE);
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
						try{
							ListView lvNote = (ListView) findViewById(R.id.listView);
							adapterNote = new NoteAdapter();
							lvNote.setAdapter(adapterNote);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Unlike openPreActivity, the tab buttons also start the tab's root screen when that tab is
	 * already current. For example, with tab set to home and three stored home intents, this
	 * starts a fresh Main with CLEAR_TOP and does not reopen the third stored intent.
	 */
	public void homeTab(View view){
		if(ConstantData.homeIntentList.size() == 0 || (ConstantData.tab == ConstantData.tabType.home)){
			Intent i = new Intent(this, Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ConstantData.tab = ConstantData.tabType.home;
			this.startActivity(i);
		}else{
			ConstantData.tab = ConstantData.tabType.home;
			this.startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size()-1));
		}
		finish();
		animateOut();
	}
	
	public void searchTab(View view){
		if(ConstantData.searchIntentList.size() == 0 || (ConstantData.tab == ConstantData.tabType.search)){
			Intent i = new Intent(this, Search.class);
			ConstantData.tab = ConstantData.tabType.search;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(i);
		}else{
			ConstantData.tab = ConstantData.tabType.search;
			this.startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size()-1));
		}
		finish();
		animateOut();
	}
	
	public void meetingTab(View view){
		if(ConstantData.meetingIntentList.size() == 0 || (ConstantData.tab == ConstantData.tabType.meeting)){
			Intent i = new Intent(this, CategoryList.class);
			i.putExtra("parent_id", String.valueOf(49));
			i.putExtra("meetingTab", true);
			ConstantData.tab = ConstantData.tabType.meeting;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(i);
		}else{
			ConstantData.tab = ConstantData.tabType.meeting;
			this.startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size()-1));
		}
		finish();
		animateOut();
	}
	
	public void scheduleTab(View view){
		if(ConstantData.scheduleIntentList.size() == 0 || (ConstantData.tab == ConstantData.tabType.schedule)){
			Intent i = new Intent(this, MyScheduleListing.class);
			i.putExtra("catid", String.valueOf(52));
			ConstantData.tab = ConstantData.tabType.schedule;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(i);
		}else{
			ConstantData.tab = ConstantData.tabType.schedule;
			this.startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size()-1));
		}
		finish();
		animateOut();
	}
	
	public void moreTab(View view){
		if(ConstantData.moreIntentList.size() == 0 || (ConstantData.tab == ConstantData.tabType.more)){
			Intent i = new Intent(this, More.class);
			ConstantData.tab = ConstantData.tabType.more;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(i);
		}else{
			ConstantData.tab = ConstantData.tabType.more;
			this.startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size()-1));
		}
		finish();
		animateOut();
	}
	
	@Override
	protected void onDestroy() {
		// Closes the helper before the base class tears down. After this, no delete through
		// dbHelper can run.
		dbHelper.closeDB();
		super.onDestroy();
	}
	
	/**
	 * Applies the exit animation pair to the transition started just before it.
	 */
	private void animateOut() {
		overridePendingTransition(R.anim.activity_end_push_up_in, R.anim.activity_end_push_up_out);
	}
	
	private class NoteAdapter extends BaseAdapter {
		public int getCount() {
			return listNoteData.size();
		}

		/**
		 * getItem and getItemId both return the position itself, not a NoteData. Code in this
		 * class reads notes from listNoteData by position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds one row from listNoteData at this position. It uses CategoryListLazyAdapter's
		 * ViewHolder only to hold the title and image views.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			NoteData item = listNoteData.get(position);
			
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vi = inflater.inflate(R.layout.list_row, null);
			
			CategoryListLazyAdapter.ViewHolder holder = new CategoryListLazyAdapter.ViewHolder();
			holder.title = (TextView)vi.findViewById(R.id.lblTitle); // title
			holder.image = (ImageView)vi.findViewById(R.id.catimg); // thumb image
			vi.setTag(holder);
			
			// Every call inflates a fresh row instead of reusing convertView.
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The image's tag holds the row position set below, so the click knows which
					// note to confirm for deletion.
					doDeleteNote((Integer)v.getTag());
				}
			});
			holder.title.setText(item.title);
			holder.title.setTextSize(20);
			holder.image.setImageResource(R.drawable.delete_note);
			// Refreshed on every bind. After a deletion and rebind, later rows carry their new,
			// shifted positions.
			holder.image.setTag(position);
			if(isEditable) {
				holder.image.setVisibility(View.VISIBLE);
			} else {
				// GONE rather than INVISIBLE, so the icon takes no space and cannot be tapped
				// while not editing.
				holder.image.setVisibility(View.GONE);
			}
			
			return vi;
		}
	};

	private void doDeleteNote(final int pos) {
		displayAlert(this, "Alert", "Do you want to delete?", pos);
	}
	
	/**
	 * Asks for confirmation before deleting the note at pos. Cancel only closes the dialog.
	 */
	public void displayAlert(Context ctx, String title, String msg, final int pos) {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(ctx);
		myAlertDialog.setTitle(title);
		myAlertDialog.setMessage(msg);
		myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The title is read before remove(pos) because the database delete is keyed by
				// title. For example, with notes A, B and C, confirming row 1 deletes B by its
				// title, the list becomes A and C, and the rebind gives C position 1.
				dbHelper.deleteNote(listNoteData.get(pos).title);
				listNoteData.remove(pos);
				// Rebinds the rows so positions and delete tags match the shortened list.
				adapterNote.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		myAlertDialog.show();
	}
	/* FLURRY CODE START*/
	
	/*Overrided events to control Flurry Session */
	
	@Override
	public void onStart() {
		// Starts the Flurry session with the ID from the flurry_id string resource. onStop ends
		// it, so each visible period is paired.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// Ends the session before the base onStop runs, matching the start in onStart.
		FlurryAgent.onEndSession(this);
	  	super.onStop();
	}
	
	/*FLURRY CODE END */
}
