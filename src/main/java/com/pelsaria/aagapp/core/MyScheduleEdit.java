/*
 * Shows the user's scheduled items as a list of ticked rows, where unticking a row removes that
 * item from the schedule database at once. onCreate loads two schedule lists from DataBaseHelper
 * into the static articleList. The private adapter builds one row per entry, and each row's
 * listener is bound to that row's index in articleList. Leaving by the save button or back calls
 * ConstantData.removeTopListItems and reopens the last screen of the current tab, and the tab
 * buttons switch tabs in the same way. The database helper is opened in onCreate and closed in
 * onDestroy.
 */
package com.pelsaria.aagapp.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aonaface.ConstantData;
import com.pelsaria.aonaface.ConstantData.tabType;
import com.pelsaria.aonaface.R;
import com.flurry.android.FlurryAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class MyScheduleEdit extends SuperActivity {
    /**
     * Date prefix for the row being built. getView assigns it in both branches on every call
     * before reading it, so no value carries over from one row to the next.
     */
    String newDateStr;
    private	DataBaseHelper dbHelper;
	public static String TAG = "MyScheduleEdit";
	/**
	 * Static and shared with the checkbox listeners, which index it by row position. The adapter
	 * copies it in the same order, so an adapter position and an index into this list name the
	 * same article.
	 */
	public static ArrayList<Articles> articleList = null;
	int uncategorisedCount = 0;
	ListAdapter adapter;
	ListView listview;
	private Button save_exit;
	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);
		setContentView(R.layout.categoryselectlayout);
		
		dbHelper = new DataBaseHelper(this);
		// Entries from getMSchedule come first and getMySchedule entries are appended after them,
		// so the rows on screen follow that order.
		articleList = dbHelper.getMSchedule();
		ArrayList <Articles> mschedulelist=dbHelper.getMySchedule();
		for(int i=0; i< mschedulelist.size(); i++)
		{
			articleList.add(mschedulelist.get(i));
		}
		
		save_exit=(Button)findViewById(R.id.save_exit);
		save_exit.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ConstantData.removeTopListItems();
				openPreActivity();
				finish();
				animateOut();
				
			}
		});
		setTitle("Un-Tick to remove from schedule");

		// The adapter copies articleList into its own list, so later changes to articleList do not
		// add or remove rows.
		adapter = new ListAdapter(articleList);
		listview = (ListView) findViewById(R.id.gridview);
		listview.setAdapter(adapter);
		setTabButtonBG();
	}

	/* Animation Out */
	private void animateOut() {
		overridePendingTransition(R.anim.activity_end_push_up_in,
				R.anim.activity_end_push_up_out);
	}

	/* Animation In */
	private void animateIn() {
		overridePendingTransition(R.anim.activity_start_push_up_in,
				R.anim.activity_start_push_up_out);
	}

	/**
	 * Highlights only the icon of the tab recorded in ConstantData.tab; the other icons keep their
	 * layout backgrounds.
	 */
	void setTabButtonBG() {
		if (ConstantData.tab == tabType.home) {
			findViewById(R.id.home).setBackgroundResource(R.drawable.home_ico_on);
		} else if (ConstantData.tab == tabType.search) {
			findViewById(R.id.search).setBackgroundResource(R.drawable.search_ico_on);
		} else if (ConstantData.tab == tabType.meeting) {
			findViewById(R.id.meeting).setBackgroundResource(R.drawable.meeting_ico_on);
		}else if (ConstantData.tab == tabType.schedule) {
			findViewById(R.id.schedule).setBackgroundResource(R.drawable.my_schedule_ico_on);
		}else if (ConstantData.tab == tabType.more) {
			findViewById(R.id.more).setBackgroundResource(R.drawable.more_ico_on);
		}
	}

	/**
	 * openPreActivity calls finish itself in each of its five tab branches, so this method does
	 * not call it again.
	 */
	@Override
	public void onBackPressed() {
		ConstantData.removeTopListItems();
		openPreActivity();
		animateOut();
	}

	private class ListAdapter extends BaseAdapter {
		private ArrayList<Articles> items = new ArrayList<Articles>();
		public ListAdapter(ArrayList<Articles> articleList) {
			items.addAll(articleList);
		}
		public int getCount() {
			return items.size();
		}
		public Object getItem(int position) {
			return items.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("SimpleDateFormat")
		public View getView(int position, View convertView, ViewGroup parent) {
			 
			 Articles art = items.get(position);
			 // A new row is inflated on every call and convertView is not reused, so no earlier
			 // listener or checked state is carried into a recycled row.
			 View myView = ((LayoutInflater) MyScheduleEdit.this
					 .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
	                      R.layout.category_list_row, null);
	          TextView categoryName = (TextView) myView
	                      .findViewById(R.id.categoryTextView);
	            
	          String dateStr=art.startdate;
				System.out.println(dateStr);
				
				
				// Exactly this text, ignoring case, marks an item with no date, and the row then
				// shows only the title.
				if(dateStr.equalsIgnoreCase("0000:00:00 00:00:00"))
				{
					newDateStr="";
				}
				else
				{
				SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				Date dateObj = null;
				try {
					dateObj = curFormater.parse(dateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Stored times are parsed as 24-hour values and shown as 12-hour values with an
				// AM/PM marker and a leading weekday, so 14:30:00 shows as 02:30 PM. The trailing
				// newline puts the title on its own line below the date.
				SimpleDateFormat postFormater = new SimpleDateFormat("EEE, MMM d, yyyy hh:mm aa"); 

                 // an unparsable date is shown as no date
                 newDateStr = dateObj == null ? "" : postFormater.format(dateObj)+'\n'; 
				}
				
				String rowTitle = newDateStr+art.title;
				
				categoryName.setText(rowTitle);
				
	        	CheckBox checkbox =( CheckBox) (myView.findViewById(R.id.selectCheckbox));
	        	// The box is checked before the listener is attached, so this initial tick never
	        	// reaches onCheckedChanged and never writes to the database.
	        	checkbox.setChecked(true);
	        	
	        	// INNER CLASS - APPLY LISTENER FOR CHECKBOX CLICK                  

	        	MyOnCheckedChangeListener myCheckedListener  = new MyOnCheckedChangeListener(rowTitle ,position);

	        	checkbox.setOnCheckedChangeListener(myCheckedListener);


                        
			 return myView;
			 
			 	
		}
		
	}
	
		
	
	/**
	 * Closes the helper opened in onCreate before the activity is torn down.
	 */
	protected void onDestroy() {
		adapter = null;
		dbHelper.closeDB();
		super.onDestroy();
	}

	/**
	 * Consumes the back key by setting result code 1 with an empty intent and finishing. Every
	 * other key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK: {
			Intent in = new Intent();
			setResult(1, in);
			finish();
			return true;
		}
		}

		return false;
	}

	/* On click on Home Button */
	public void homeTab(View view) {
		// Reopens the most recent saved home intent only when one exists and home is not already
		// the current tab. Otherwise it starts Main with CLEAR_TOP. In both cases this screen then
		// finishes.
		if(ConstantData.homeIntentList.size() != 0 && ConstantData.tab != tabType.home){
			ConstantData.tab = tabType.home;
			startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size()-1));
		}else{
			Intent i = new Intent(MyScheduleEdit.this ,Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ConstantData.tab = tabType.home;
			startActivity(i);
		}
		finish();
		animateIn();
	}

	/* On click on Search Button open Search Activity */
	public void searchTab(View view) {
		
		// Same pattern as homeTab, with Search as the fresh start for the search tab.
		if(ConstantData.searchIntentList.size() != 0 && ConstantData.tab != tabType.search){
			ConstantData.tab = tabType.search;
			startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size()-1));
		}else{
			Intent i = new Intent(MyScheduleEdit.this, Search.class);
			ConstantData.tab = tabType.search;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		
		finish();
		animateIn();
	}

	/* On Click on Meeting Button open Category List Activity */
	public void meetingTab(View view) {

		// Same pattern. A fresh CategoryList start carries parent_id "49" and the meetingTab flag.
		if(ConstantData.meetingIntentList.size() != 0 && ConstantData.tab != tabType.meeting){
			ConstantData.tab = tabType.meeting;
			startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size()-1));
		}else{
			Intent i = new Intent(MyScheduleEdit.this, CategoryList.class);
			i.putExtra("parent_id", String.valueOf(49));
			i.putExtra("meetingTab", true);
			ConstantData.tab = tabType.meeting;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
		animateIn();
	}

	/* On Click on Schedule Button, open MyScheduleListing Activity */
	public void scheduleTab(View view) {

		// Same pattern. A fresh MyScheduleListing start carries catid "52".
		if(ConstantData.scheduleIntentList.size() != 0 && ConstantData.tab != tabType.schedule){
			ConstantData.tab = tabType.schedule;
			startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size()-1));
		}else{
			Intent i = new Intent(MyScheduleEdit.this, MyScheduleListing.class);
			i.putExtra("catid", String.valueOf(52));
			ConstantData.tab = tabType.schedule;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
		animateIn();
	}

	/* On click on More Button Open More Activity */
	public void moreTab(View view) {

		// Same pattern, with More as the fresh start.
		if(ConstantData.moreIntentList.size() != 0 && ConstantData.tab != tabType.more){
			ConstantData.tab = tabType.more;
			startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size()-1));
		}else{
			Intent i = new Intent(MyScheduleEdit.this, More.class);
			ConstantData.tab = tabType.more;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
		animateIn();
	}
	
	/**
	 * Returns to the current tab. It reopens the last intent saved for ConstantData.tab, or starts
	 * a fresh root screen for that tab if none is saved, and then finishes. Unlike the tab
	 * buttons, it does not check whether the tab is already current. If the tab matches none of
	 * the five values, nothing starts and the activity is not finished here.
	 */
	void openPreActivity() {
		
		if (ConstantData.tab == tabType.home) {
			if(ConstantData.homeIntentList.size() == 0){
				Intent i = new Intent(this ,Main.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ConstantData.tab = tabType.home;
				startActivity(i);
			}else {
				ConstantData.tab = tabType.home;
				startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size()-1));
			}
			finish();
		} else if (ConstantData.tab == tabType.search) {
			if(ConstantData.searchIntentList.size() == 0){
				Intent i = new Intent(this, Search.class);
				ConstantData.tab = tabType.search;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}else {
				ConstantData.tab = tabType.search;
				startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size()-1));
			}
			finish();
		} else if (ConstantData.tab == tabType.meeting) {
			if(ConstantData.meetingIntentList.size() == 0){
				Intent i = new Intent(this, CategoryList.class);
				i.putExtra("parent_id", String.valueOf(49));
				i.putExtra("meetingTab", true);
				ConstantData.tab = tabType.meeting;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}else {
				ConstantData.tab = tabType.meeting;
				startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size()-1));
			}
			finish();
		} else if (ConstantData.tab == tabType.schedule) {
			if(ConstantData.scheduleIntentList.size() == 0){
				Intent i = new Intent(this, MyScheduleListing.class);
				i.putExtra("catid", String.valueOf(52));
				ConstantData.tab = tabType.schedule;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}else {
				ConstantData.tab = tabType.schedule;
				startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size()-1));
			}
			finish();
		} else if (ConstantData.tab == tabType.more) {
			if(ConstantData.moreIntentList.size() == 0){
				Intent i = new Intent(this, More.class);
				ConstantData.tab = tabType.more;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}else {
				ConstantData.tab = tabType.more;
				startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size()-1));
			}
			finish();
		}
	}
	 
	/**
	 * Bound to one row and holds that row's index into articleList.
	 */
	private class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		
		private int categoryIndex;
		private String titleChecked="";
		public MyOnCheckedChangeListener(String titleCheckedTemp,
				int categoryIndexTemp) {
			this.titleChecked=titleCheckedTemp;
			this.categoryIndex=categoryIndexTemp;
		}

		public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
			Articles art = articleList.get(categoryIndex);
        	System.out.println("@---onCheckedChanged : "+art.sortorder);
        	
				// Only unticking writes to the database. Ticking a row again writes nothing.
				if(!isChecked)
				{
					// An empty widget field selects updatemScheduleTable, keyed by sortorder and
					// catid. Any other value selects updateMySchedule, keyed by the article and
					// category ids.
					if (art.widget.equalsIgnoreCase("")) {
						System.out.println();
						dbHelper.updatemScheduleTable(art.sortorder, art.catid);
					}
					
					else {
						dbHelper.updateMySchedule(art.getArticle_id(),art.getCategory_id());
					}
				
				
				}
				articleList.set(categoryIndex, art);
		}
		

		
	}
	
	@Override
	public void onStart() {
		// Starts the analytics session before super.onStart. onStop ends it, so each visible
		// period of the screen is one session.
		FlurryAgent
				.onStartSession(this, getString(R.string.flurry_id));
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	
}
