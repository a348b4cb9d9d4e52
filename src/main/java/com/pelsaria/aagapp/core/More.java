/*
 * Acts as the root screen of the More tab, launching note management, sync settings, help
 * articles, sharing, an about dialog, a database reset and an email of all notes, alongside the
 * five-tab navigation. Each creation replaces ConstantData.moreIntentList with an empty list, and
 * screens opened here through addIntentList build it back up for later tab switches. The tab
 * buttons set ConstantData.tab first, then start either that tab's last stored intent or its root
 * screen with showback false, and finish. The showback extra decides whether the back link is
 * visible.
 */
package com.pelsaria.aagapp.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aonaface.ConstantData;
import com.pelsaria.aonaface.ConstantData.tabType;
import com.pelsaria.aonaface.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class More extends SuperActivity {

	private DataBaseHelper dbHelper;
	/**
	 * The field starts false. It is set from the showback extra, or to true when the key is
	 * absent. When there are no extras, bundle.containsKey throws NullPointerException, which is
	 * caught, so showBack stays false and the back link is hidden.
	 */
	boolean showBack;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		animateOut();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);
		// A new empty list each time makes this screen the More tab's root and drops any earlier
		// More-tab entries.
		ConstantData.moreIntentList = null;
		ConstantData.moreIntentList = new ArrayList<Intent>();
		dbHelper = new DataBaseHelper(this);

		LinearLayout backlink = (LinearLayout) findViewById(R.id.backlink);
		backlink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				More.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				// ConstantData.clearIntent runs before finish and before the superclass back
				// handling.
				ConstantData.clearIntent();
				finish();
				onBackPressed();

			}
		});

		Bundle bundle = getIntent().getExtras();
		try {
			if (bundle.containsKey("showback"))
				showBack = bundle.getBoolean("showback");
			else
				showBack = true;
		} catch (Exception e) {
		}

		// INVISIBLE hides the link but keeps its space in the layout.
		if (!showBack) {
			backlink.setVisibility(View.INVISIBLE);
		}

		setTabButtonBG();
	}

	void setTabButtonBG() {
		if (ConstantData.tab == tabType.home) {
			findViewById(R.id.home).setBackgroundResource(R.drawable.home_ico_on);
		} else if (ConstantData.tab == tabType.search) {
			findViewById(R.id.search).setBackgroundResource(R.drawable.search_ico_on);
		} else if (ConstantData.tab == tabType.meeting) {
			findViewById(R.id.meeting).setBackgroundResource(R.drawable.meeting_ico_on);
		} else if (ConstantData.tab == tabType.schedule) {
			findViewById(R.id.schedule).setBackgroundResource(R.drawable.my_schedule_ico_on);
		} else if (ConstantData.tab == tabType.more) {
			findViewById(R.id.more).setBackgroundResource(R.drawable.more_ico_on);
		}
	}

	public void homeTab(View view) {
		// The tab is set before the choice is made. A root screen started here gets showback
		// false, so it hides its own back link.
		ConstantData.tab = tabType.home;
		if(ConstantData.homeIntentList .size() == 0){
			Intent i = new Intent(More.this, Main.class);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else
			startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size()-1));
		finish();
		animateOut();
	}

	public void searchTab(View view) {
		ConstantData.tab = tabType.search;
		if(ConstantData.searchIntentList .size() == 0){
			Intent i = new Intent(More.this, Search.class);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else
			startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size()-1));
		finish();
		animateIn();
	}

	public void meetingTab(View view) {
		ConstantData.tab = tabType.meeting;
		if(ConstantData.meetingIntentList.size() == 0){
			Intent i = new Intent(More.this, CategoryList.class);
			i.putExtra("parent_id", String.valueOf(49));
			i.putExtra("meetingTab", true);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}	
		else
			startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size()-1));
		finish();
		animateIn();
	}

	public void scheduleTab(View view) {
		ConstantData.tab = tabType.schedule;
		if(ConstantData.scheduleIntentList .size() == 0){
			Intent i = new Intent(More.this, MyScheduleListing.class);
			i.putExtra("catid", String.valueOf(52));
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else
			startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size()-1));
		finish();
		animateIn();
	}

	/**
	 * Returns at once when already on the More tab with an empty list, since this screen is
	 * already that tab's root. Coming from another tab with an empty list, a new More is started
	 * with CLEAR_TOP. With stored entries, the last one is started.
	 */
	public void moreTab(View view) {
		if(ConstantData.tab == tabType.more && ConstantData.moreIntentList.size()== 0)
			return;
		ConstantData.tab = tabType.more;
		if(ConstantData.moreIntentList .size() == 0){
			Intent i = new Intent(More.this, More.class);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else
			startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size()-1));
		
		finish();
		animateIn();
	}

	public void syncDb(View view) {
		Intent i = new Intent(More.this, SyncSettingsActivity.class);
		ConstantData.addIntentList(i);
		startActivity(i);
		animateIn();
	}

	@Override
	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// getActiveNetworkInfo returns null when no network is active; the resulting exception
			// is caught and reported as offline.
			return cm.getActiveNetworkInfo().isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The confirmation dialog appears only when online. Continue drops the database through
	 * dbHelper.dropDb, starts Download and finishes this screen; Cancel changes nothing. When
	 * offline, only a toast is shown.
	 */
	public void resetDb(View view) {

		// Check For Internet
		
		if (isOnline(this)) {
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Confirm Reset Database");
			alertDialog.setMessage("Tap on 'Continue' to delete all contents and reload this app with new content.\nNote: your app will restart automatically.");
			alertDialog.setIcon(R.drawable.delete);
			alertDialog.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							// Drop the database and restart from the splash screen
							dbHelper.dropDb();
							Intent i = new Intent(More.this,Download.class);
							startActivity(i);
							finish();
							animateOut();
						}
					});
			
			alertDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.cancel();
						}
			});
			alertDialog.show();
			
		} else {
			Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
		}

	}

	public void emailNotes(View view) {

		// Works as in ManageNotes: HTML notes are converted with Html.fromHtml, and a missing mail
		// app is reported with a toast instead of a crash.
		String content = dbHelper.loadAllNotes();
		Intent i = new Intent(Intent.ACTION_SEND);

		i.setType("text/html");

		i.putExtra(Intent.EXTRA_SUBJECT, "CONFAPP - All Notes");
		i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));

		try {
			
			startActivity(Intent.createChooser(i, "Send mail..."));
			animateIn();
			
		} catch (ActivityNotFoundException ex) {
			
			Toast.makeText(this, "There are no email clients installed.",
					Toast.LENGTH_SHORT).show();
			
		}

	}

	public void manageNotes(View view) {

		Intent i = new Intent(More.this, ManageNotes.class);
		// Recorded so that the back key in ManageNotes can remove this entry and tab switches can
		// return to it.
		ConstantData.addIntentList(i);
		startActivity(i);
		animateIn();

	}

	public void doOpenShare(View view) {
		
		// ShareActivity gets an empty title and emailContent, plus a fixed heading and content
		// text. It is not added to any intent list.
		Intent i = new Intent(More.this, ShareActivity.class);
		
		i.putExtra("title", "");
		i.putExtra("emailContent", "");
		i.putExtra("heading", "Share This App");
		i.putExtra("content","Check out this great app from CONFAPP : http://share.example/app-android");
		
		startActivity(i);
		animateIn();
		
	}

	private void doCancelShare(View view) {	
		
		finish();
		animateOut();		
	}

	public void openHelp(View view) {
		
		System.out.println("@----"+ ConstantData.tab);
		
		// catid is sent as a String. Setting ishelp true and recording the intent lets tab
		// navigation return to the help list.
		Intent i = new Intent(More.this, ArticleList.class);
		i.putExtra("ishelp", true);
		i.putExtra("catid", String.valueOf(10));
		i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		ConstantData.addIntentList(i);
		startActivity(i);
		animateIn();
		
	}

	/**
	 * Shows a cancellable dialog from the about layout that can be closed with back or by touching
	 * outside it. Its TextView01 and ImageView01 are filled here before show.
	 */
	public void doOpenAbout(View view) {
		
		String title = "This App was developed by";
		String body = "\nSample Apps Company, LLC\nSpringfield\n\nwww.company.example\n555-0100\nv7.0";
		
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.about);
		dialog.setTitle(title);
		
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		
		TextView text = (TextView) dialog.findViewById(R.id.TextView01);
		text.setText(body); 
		
		ImageView img = (ImageView) dialog.findViewById(R.id.ImageView01);
		img.setImageResource(R.drawable.aag);
		
		dialog.show();
		
	}

	@Override
	protected void onDestroy() {
		// Pairs with the helper created in onCreate; closing it here ends its use by this screen.
		dbHelper.closeDB();
		super.onDestroy();
	}

	private void animateOut() {
		overridePendingTransition(R.anim.activity_end_push_up_in, R.anim.activity_end_push_up_out);
	}

	private void animateIn() {
		overridePendingTransition(R.anim.activity_start_push_up_in,R.anim.activity_start_push_up_out);
	}

	@Override
	public void onStart() {
		// Matched by onEndSession in onStop, so each visible period of this screen is one Flurry
		// session.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

}
