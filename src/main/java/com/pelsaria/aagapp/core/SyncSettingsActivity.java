/*
 * Lets the user choose how often background sync runs and start a sync at once, and keeps the
 * app's tab navigation working from this screen. Each option method ticks one checkmark and stores
 * a label under "sync_set" with an interval under "sync_time" in the "Sync_Settings" preferences.
 * onCreate replays the stored label through the same methods. Navigation reads and writes the
 * shared ConstantData.tab and the per-tab intent lists, reopening either the last saved screen for
 * a tab or that tab's root screen. While resumed, a receiver shows or clears a progress dialog on
 * update broadcasts and stops SyncService when the work ends.
 */
package com.pelsaria.aagapp.core;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aonaface.ConstantData;
import com.pelsaria.aonaface.R;
import com.flurry.android.FlurryAgent;

public class SyncSettingsActivity extends BaseActivity {

	@Override
	public void onBackPressed() {
		// removeTopListItems runs before openPreActivity reads the last entry of the current tab's
		// list, so the order of these two calls decides which saved screen is reopened.
		ConstantData.removeTopListItems();
		openPreActivity();
		animateOut();
	}
	
	/**
	 * Returns to the current tab. If that tab's saved list is empty, it starts the tab's root
	 * screen with FLAG_ACTIVITY_CLEAR_TOP; otherwise it restarts the last saved intent. In both
	 * cases it then finishes this activity. When ConstantData.tab matches none of the five tabs,
	 * nothing is started and this activity is not finished here.
	 */
	void openPreActivity(){
		if (ConstantData.tab == ConstantData.tabType.home) {
			if (ConstantData.homeIntentList.size() == 0) {
				Intent i = new Intent(SyncSettingsActivity.this, Main.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ConstantData.tab = ConstantData.tabType.home;
				startActivity(i);		 		
			} else {
				ConstantData.tab = ConstantData.tabType.home;
				startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1));
			}
			finish();
		} 
		else if (ConstantData.tab == ConstantData.tabType.search) {
			if (ConstantData.searchIntentList.size() == 0) {
				Intent i = new Intent(SyncSettingsActivity.this, Search.class);
				ConstantData.tab = ConstantData.tabType.search;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				ConstantData.tab = ConstantData.tabType.search;
				startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1));
			}
			finish();
		} 
		else if (ConstantData.tab == ConstantData.tabType.meeting) {
			if (ConstantData.meetingIntentList.size() == 0) {
				Intent i = new Intent(SyncSettingsActivity.this, CategoryList.class);
				// The meeting root is CategoryList opened with parent_id "49" and the meetingTab
				// flag. meetingTab below builds the same intent, so the two must change together.
				i.putExtra("parent_id", String.valueOf(49));
				i.putExtra("meetingTab", true);
				ConstantData.tab = ConstantData.tabType.meeting;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				ConstantData.tab = ConstantData.tabType.meeting;
				startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() - 1));
			}
			finish();
		} 
		else if (ConstantData.tab == ConstantData.tabType.schedule) {
			if (ConstantData.scheduleIntentList.size() == 0) {
				Intent i = new Intent(SyncSettingsActivity.this, MyScheduleListing.class);
				// The schedule root gets catid "52", the same value scheduleTab uses.
				i.putExtra("catid", String.valueOf(52));
				ConstantData.tab = ConstantData.tabType.schedule;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				ConstantData.tab = ConstantData.tabType.schedule;
				startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() - 1));
			}
			finish();
		} 
		else if (ConstantData.tab == ConstantData.tabType.more) {
			if (ConstantData.moreIntentList.size() == 0) {
				Intent i = new Intent(SyncSettingsActivity.this, More.class);
				ConstantData.tab = ConstantData.tabType.more;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				ConstantData.tab = ConstantData.tabType.more;
				startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() - 1));
			}
			finish();
		} 
	}
    /**
     * Handle to the "Sync_Settings" preferences, set in onCreate. Every option method reads and
     * writes it, so none of them may run before that.
     */
    private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sync_settings);
		// Opened before the option methods are replayed below, because they read it.
		sp = getSharedPreferences("Sync_Settings", MODE_PRIVATE);
		LinearLayout backlink = (LinearLayout) findViewById(R.id.backlink);
		backlink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The back link goes through the same path as the back key: drop history, reopen
				// the previous screen, animate out.
				onBackPressed();
			}
		});
		Button moreBut = (Button) findViewById(R.id.more);
		// The More icon is lit unconditionally. setTabButtonBG below also lights the icon of
		// whichever tab is current.
		moreBut.setBackgroundResource(R.drawable.more_ico_on);
		
		// Replays the stored choice to tick its option. On first launch nothing is stored, the
		// default "hourly" matches, and onHourlyClick writes nothing, so "sync_time" stays absent
		// until the user picks an option. Any value other than hourly, daily or fiveMinute,
		// "oneMinute" included, falls through to the one-minute option.
		String syncSelection = sp.getString("sync_set", "hourly");
		if(syncSelection.equalsIgnoreCase("hourly"))
			onHourlyClick(null);
		else if(syncSelection.equalsIgnoreCase("daily"))
			onDailyClick(null);
		else if(syncSelection.equalsIgnoreCase("fiveMinute"))
			onFiveMinuteClick(null);
		else
			onOneMinuteClick(null);
		
		setTabButtonBG();
		
	}
	
	void setTabButtonBG() {
		if (ConstantData.tab == ConstantData.tabType.home) {
			findViewById(R.id.home).setBackgroundResource(R.drawable.home_ico_on);
		} 
		else if (ConstantData.tab == ConstantData.tabType.search) {
			findViewById(R.id.search).setBackgroundResource(R.drawable.search_ico_on);
		} 
		else if (ConstantData.tab == ConstantData.tabType.meeting) {
			findViewById(R.id.meeting).setBackgroundResource(R.drawable.meeting_ico_on);
		} 
		else if (ConstantData.tab == ConstantData.tabType.schedule) {
			findViewById(R.id.schedule).setBackgroundResource(R.drawable.my_schedule_ico_on);
		} 
		else if (ConstantData.tab == ConstantData.tabType.more) {
			findViewById(R.id.more).setBackgroundResource(R.drawable.more_ico_on);
		}
	}
	
	/**
	 * All tab buttons follow one rule. When the tab's list is empty, or it is already the current
	 * tab, the tab's root screen starts with FLAG_ACTIVITY_CLEAR_TOP; otherwise the last saved
	 * intent for that tab is restarted. Either way ConstantData.tab is set to the chosen tab, and
	 * this activity then finishes and animates out.
	 */
	public void homeTab(View v)		{
		
		// Pressing the current tab again always goes to its root, ignoring that tab's saved
		// history.
		if (ConstantData.homeIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.home) {
			Intent i = new Intent(SyncSettingsActivity.this, Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ConstantData.tab = ConstantData.tabType.home;
			startActivity(i);
		} 
		else {
			ConstantData.tab = ConstantData.tabType.home;
			startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1));
		}
		finish();
		animateOut();
	}
	public void searchTab(View v)		{

		if (ConstantData.searchIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.search) {
			Intent i = new Intent(SyncSettingsActivity.this, Search.class);
			ConstantData.tab = ConstantData.tabType.search;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} 
		else {
			ConstantData.tab = ConstantData.tabType.search;
			startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1));
		}
		finish();
		animateOut();
	}
	public void meetingTab(View v)		{
		if (ConstantData.meetingIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.meeting) {
			Intent i = new Intent(SyncSettingsActivity.this, CategoryList.class);
			i.putExtra("parent_id", String.valueOf(49));
			i.putExtra("meetingTab", true);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ConstantData.tab = ConstantData.tabType.meeting;
			startActivity(i);
		} 
		else {
			ConstantData.tab = ConstantData.tabType.meeting;
			startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() - 1));
		}
		finish();
		animateOut();
	}
	
	public void scheduleTab(View v)		{
		if (ConstantData.scheduleIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.schedule) {
			Intent i = new Intent(SyncSettingsActivity.this, MyScheduleListing.class);
			i.putExtra("catid", String.valueOf(52));
			ConstantData.tab = ConstantData.tabType.schedule;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else 	{
			ConstantData.tab = ConstantData.tabType.schedule;
			startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() - 1));
		}
		finish();
		animateOut();
	}
	
	public void moreTab(View v)		{
		if (ConstantData.moreIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.more) {
			Intent i = new Intent(SyncSettingsActivity.this, More.class);
			ConstantData.tab = ConstantData.tabType.more;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else {
			ConstantData.tab = ConstantData.tabType.more;
			startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() - 1));
		}
		finish();
		animateOut();
	}	
	
	
	
	/**
	 * Stopping first ends any running SyncService before the new start request, which asks it to
	 * run the update at once. Offline, only a toast is shown.
	 */
	public void syncNow(View v) {
		if (isOnline(SyncSettingsActivity.this)) {		 
			Intent intent = new Intent(this, SyncService.class);
			stopService(intent);
			startService(intent.putExtra("sync_now", true));
		}
		else
			Toast.makeText(SyncSettingsActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();	 
	}

	/**
	 * Each option method shows only its own checkmark. It writes the label and interval only when
	 * the stored label differs, so repeated taps do not rewrite preferences. Here "sync_time" is
	 * 60000, one minute in milliseconds.
	 */
	public void onOneMinuteClick(View v)	{
		findViewById(R.id.one_minute_img).setVisibility(View.VISIBLE);
		findViewById(R.id.five_minute_img).setVisibility(View.GONE);
		findViewById(R.id.daily_img).setVisibility(View.GONE);
		findViewById(R.id.hourly_img).setVisibility(View.GONE);
		if(!sp.getString("sync_set", "hourly").equalsIgnoreCase("oneMinute"))
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("sync_set", "oneMinute");
			editor.putLong("sync_time", 60000);
			// commit writes synchronously, so the new values are stored by the time this returns.
			editor.commit();
		}
	}
	
	public void onFiveMinuteClick(View v) {
		findViewById(R.id.one_minute_img).setVisibility(View.GONE);
		findViewById(R.id.five_minute_img).setVisibility(View.VISIBLE);
		findViewById(R.id.daily_img).setVisibility(View.GONE);
		findViewById(R.id.hourly_img).setVisibility(View.GONE);
		if(!sp.getString("sync_set", "hourly").equalsIgnoreCase("fiveMinute"))
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("sync_set", "fiveMinute");
			// 300000 = 5 × 60000, five minutes.
			editor.putLong("sync_time", 300000);
			editor.commit();
		}

	}

	public void onDailyClick(View v)	{
		findViewById(R.id.one_minute_img).setVisibility(View.GONE);
		findViewById(R.id.five_minute_img).setVisibility(View.GONE);
		findViewById(R.id.daily_img).setVisibility(View.VISIBLE);
		findViewById(R.id.hourly_img).setVisibility(View.GONE);
		if(!sp.getString("sync_set", "hourly").equalsIgnoreCase("daily"))
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("sync_set", "daily");
			// 86400000 = 24 × 60 × 60 × 1000, one day.
			editor.putLong("sync_time", 86400000);
			editor.commit();
		}
	}

	public void onHourlyClick(View v)	{
		findViewById(R.id.one_minute_img).setVisibility(View.GONE);
		findViewById(R.id.five_minute_img).setVisibility(View.GONE);
		findViewById(R.id.daily_img).setVisibility(View.GONE);
		findViewById(R.id.hourly_img).setVisibility(View.VISIBLE);
		if(!sp.getString("sync_set", "hourly").equalsIgnoreCase("hourly"))
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("sync_set", "hourly");
			// 3600000 = 60 × 60000, one hour.
			editor.putLong("sync_time", 3600000);
			editor.commit();
		}
	}
	
	
	
	
	@Override
	public void onStart() {
		// The Flurry session opens in onStart, using the flurry_id string resource, and closes in
		// onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The receiver is registered only between onResume and onPause, so update broadcasts sent
		// while this screen is not in front are not handled here.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * One receiver instance lives with the activity, so its dialog is created once and reused
	 * across broadcasts.
	 */
	DownReceiver receiver = new DownReceiver();
	/**
	 * Matches broadcasts whose action is "updateBroadcastIntentFilter".
	 */
	IntentFilter intentFilter = new IntentFilter("updateBroadcastIntentFilter");

	public class DownReceiver extends BroadcastReceiver {
		ProgressDialog mprogress;
		@Override
		public void onReceive(Context context, Intent intent) {
			// The dialog is built lazily, with the delivering context, on the first broadcast.
			if (mprogress == null)
				mprogress = new ProgressDialog(context);
			// Each broadcast must carry extras. A "show" value of true puts up a non-cancelable
			// dialog; false or absent closes the dialog and stops SyncService.
			if (intent.getExtras().getBoolean("show")) {
				mprogress.setMessage("Please wait ...");
				mprogress.setCancelable(false);
				mprogress.show();

			} else {
				mprogress.dismiss();
				System.out.println("--------receiver called");
				Intent i = new Intent(SyncSettingsActivity.this, SyncService.class);
				context.stopService(i);
			}
		}
	}
}
