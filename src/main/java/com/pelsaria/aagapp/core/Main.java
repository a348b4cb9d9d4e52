/*
 * Shows the local database's categories for parent id 1 as a list. A tapped category opens a
 * category list, article list, article detail, component detail, login screen or login dialog,
 * chosen from its comma-separated widget codes and the database's counts. When a network
 * connection is reported, onCreate also registers the device for GCM push messages and listens for
 * a display-message broadcast whose text it toasts. Each started screen's intent goes onto static
 * stacks in ConstantData, and the tab buttons reopen the top of those stacks. The LinkedIn login
 * path continues only when the profile's first and last name both appear in one article title of
 * the category.
 */
package com.pelsaria.aagapp.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.gcm.AlertDialogManager;
import com.pelsaria.aagapp.gcm.ConnectionDetector;
import com.pelsaria.aagapp.gcm.ServerUtilities;
import com.pelsaria.aagapp.gcm.WakeLocker;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aonaface.ConstantData;
import com.pelsaria.aonaface.R;
import com.easylinkedin.EasyLinkedIn;
import com.easylinkedin.interfaces.Callback;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.interfaces.DownloadObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen of the application, listing the top-level categories.
 */

public class Main extends SuperActivity {
	
	//////////// GCM
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Holds the background server registration while it runs; onPostExecute clears it, and
	 * onDestroy cancels it if it is still set.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	String label;
	/**
	 * Static so the anonymous registration task reads the values assigned in onCreate just before
	 * it is built.
	 */
	public static String name;
	public static String email;


	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session that onStop closes with onEndSession, so every start is
		// paired with a stop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}

	TextView lblMessage;
	/**
	 * Passed to startActivityForResult when favorites are opened from the options menu.
	 */
	int requestCode = 1;
	/**
	 * Selects which categories are listed and is also checked against 50 in setNavigation; with
	 * the value 1 set here that check gives "No".
	 */
	int parent_id = 1;
	/**
	 * Reset and recomputed on every tap before it is read, so no value carries over from an
	 * earlier tap.
	 */
	boolean isAuthWidget = false;

	
	private ListView listview;
	private DataBaseHelper dbHelper;
	/**
	 * List positions map one to one onto this list, because the adapter is built from it in the
	 * same order.
	 */
	public ArrayList<Category> categoryList;

	private CategoryListLazyAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The active tab must be set before setTabButtonBG reads it at the end of onCreate.
		ConstantData.tab = ConstantData.tabType.home;
		
		Utils.checkAndSetOrientation(this);
		
		//////////// GCM
		cd = new ConnectionDetector(getApplicationContext());
        // Each creation starts an empty home stack, and homeTab tests its size to decide whether
        // to restart this screen.
        ConstantData.homeIntentList = new ArrayList<Intent>();


		// Check if Internet present
		if (!cd.isConnectingToInternet()) {
			// With no connection only this toast is shown; the GCM registration branch below is
			// skipped and no receiver is registered.
			Toast toast = Toast.makeText(getApplicationContext(),
					"No network connection detected!",
					Toast.LENGTH_LONG);
			toast.show();
		}
		
		if (cd.isConnectingToInternet()) {
			// call for Registeration when network is available
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

				// Make sure the device has the proper dependencies.
				GCMRegistrar.checkDevice(this);

				// Make sure the manifest was properly set
				GCMRegistrar.checkManifest(this);
				// The receiver is registered only on this branch, which is why onDestroy
				// unregisters it inside a try: unregistering a receiver that was never registered
				// throws IllegalArgumentException.
				registerReceiver(mHandleMessageReceiver, new IntentFilter(
						"com.pelsaria.aonaface.DISPLAY_MESSAGE"));

				// These statics are read later by the background server registration task.
				name = "Test User";
				email = "test.user@mail.example";

				// Get GCM registration id
				String regId = GCMRegistrar.getRegistrationId(this);

				// Check if regid already presents
				if (regId.equals("")) {
					// Registration is not present, register now with GCM
					GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		
				} else {
					// Device is already registered on GCM
					if (!GCMRegistrar.isRegisteredOnServer(this)) {
						// Try to register again, but not in the UI thread.

						final Context context = this;
						// Registration with the app server runs off the UI thread because it
						// performs network I/O; its outcome is not inspected here.
						mRegisterTask = new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								// Register on our server
								ServerUtilities.register(context, name, email,
										regId);
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								mRegisterTask = null;
							}

						};
						// The three nulls fill the Void varargs parameter.
						mRegisterTask.execute(null, null, null);
					}
				}
			}
			}
		
		/////////////

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A landscape start is locked to portrait; both branches load the same layout.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.list_main);
		} else {
			setContentView(R.layout.list_main);
		}
		
		listview = (ListView) findViewById(R.id.list);
		
		dbHelper = new DataBaseHelper(this);
		
		// Any exception from the lookup is swallowed and leaves label unchanged.
		try {
			label = dbHelper
					.getCategoryName(parent_id, "check");
		} catch (Exception e1) {}
		
		// Must run before setNavigation, which sizes its icon array from this list and builds the
		// adapter on it.
		categoryList = dbHelper.selectAllCategory(parent_id);

		// Logged at error level only for visibility; it does not signal a failure.
		Log.e("total cats",""+categoryList.size());
		
		setNavigation();
		setTabButtonBG();
	}
	/**
	 * Exactly one branch can match, so only the active tab's button gets its highlighted drawable
	 * and the others keep the layout's background.
	 */
	void setTabButtonBG()
	{
		if(ConstantData.tab==ConstantData.tabType.home)
		{
			findViewById(R.id.home).setBackgroundResource(R.drawable.home_ico_on);
		}
		else if(ConstantData.tab==ConstantData.tabType.search)
		{
			findViewById(R.id.search).setBackgroundResource(R.drawable.search_ico_on);
		}
		else if(ConstantData.tab==ConstantData.tabType.meeting)
		{
			findViewById(R.id.meeting).setBackgroundResource(R.drawable.meeting_ico_on);
		}
		else if(ConstantData.tab==ConstantData.tabType.schedule)
		{
			findViewById(R.id.schedule).setBackgroundResource(R.drawable.my_schedule_ico_on);
		}
		else if(ConstantData.tab==ConstantData.tabType.more)
		{
			findViewById(R.id.more).setBackgroundResource(R.drawable.more_ico_on);
		}
	}
	/**
	 * Keeps the screen in portrait and rebuilds the adapter for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setNavigation();
	}

	/**
	 * Routing is checked in a fixed order: widget 13 first, then any subcategories, then a single
	 * article, and otherwise an article list. For widget "3,13", hasLogin wins even if
	 * subcategories exist, and isAuthWidget is set but not read on that path.
	 */
	OnItemClickListener onlistclicked = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			System.out.println("@----pos" + position);

			final Category item = categoryList.get(position);
			
			final String catid = item.category_id;
			
			final String widget = item.widget;
			
			// widget 3 marks a category that needs authentication
			isAuthWidget = false;
			// Splitting on commas gives one element when there is no comma, and compareTo==0 needs
			// an exact match, so "13" does not count as "3".
			String wid[] = widget.split(",");
			for(int yy=0;yy<wid.length;yy++)
			{
				System.out.println("@----"+wid[yy]);
				if(wid[yy].compareTo("3")==0)
					isAuthWidget = true;
			}
			
			// Computed before the login check; Integer.parseInt throws NumberFormatException if
			// the category id is not numeric.
			int totalSubCategories = dbHelper.getSubCategoryCount(Integer
					.parseInt(catid));
			String w[] = widget.split(",");
			boolean hasLogin = false;
			
			for (int i = 0; i < w.length; i++) {
				// The codes are digits, so ignoring case changes nothing compared with equals.
				if (w[i].equalsIgnoreCase("13"))
					hasLogin = true;
			}
			
			// widget 13 requires a login before the category is opened
			if (hasLogin) {
				Log.e("errorIN if", "widget:" + widget);
				// The login dialog opens only when both the LinkedIn login and the token have
				// expired; if either is still valid, the article list opens directly.
				if (dbHelper.isLinkedLoginExpired(Main.this)) {
					// neither the LinkedIn login nor the token is valid: ask for login
					if (dbHelper.isTokenExpired()) {
						openLoginDialog("0", String.valueOf(catid),
								String.valueOf(catid), "1", widget);
					}
					else {

						// Records a hit for the category before its article list is shown.
						dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
						Intent i = new Intent(Main.this, ArticleList.class);
						i.putExtra("catid", String.valueOf(catid));
						i.putExtra("catwidget", widget);
						// These intents go through ConstantData.addIntentList, while the other
						// branches push straight onto homeIntentList.
						ConstantData.addIntentList(i);
						startActivity(i);
						animateIn();
				
					}

				} // user is logged in to LinkedIn: open the article list
				else {
					
					dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
					Intent i = new Intent(Main.this, ArticleList.class);
					i.putExtra("catid", String.valueOf(catid));
					i.putExtra("catwidget", widget);
					ConstantData.addIntentList(i);
					startActivity(i);
					animateIn();
				}

			}
			//open category list if subcategories are there
			
			else if (totalSubCategories > 0) {
				// CategoryList reads the parent under "parent_id" and the widget string under
				// "widget_id", unlike the "catid" and "catwidget" keys used for articles.
				Intent i = new Intent(Main.this, CategoryList.class);
				i.putExtra("parent_id", catid);
				i.putExtra("widget_id", widget);
				System.out.println("@----opening CategoryList"+widget);
				ConstantData.homeIntentList.add(i);
				startActivity(i);
				animateIn();
			} 
			//if there is only single article in container that is selected then opens its article detail page
			else if (dbHelper.getArticleCount(Integer.parseInt(catid)) == 1) {
			
				
    			// The id is turned into a string for the extras and parsed back to an int for the
    			// field count.
    			String articleId = ""+dbHelper.getArticleId(Integer.parseInt(catid));
				int totalFields = dbHelper.getComponentFieldCount(
						Integer.parseInt(articleId), Integer.parseInt(catid));
				// An article with no component fields opens ArticleDetail. The Login screen is
				// used instead only when widget 3 is present and the token has expired, and it
				// carries the same article_id so it can continue to that article.
				if (totalFields == 0) {// no component
				 		if( isAuthWidget == true)
				 		{
				 			if(dbHelper.isTokenExpired())
				 			{
				 				System.out.println("opening login");
				 				Intent i = new Intent(Main.this,Login.class);
				 				i.putExtra("article_id", articleId );
				 				i.putExtra("catid", String.valueOf(catid));
				 				i.putExtra("catwidget", widget);
				 				ConstantData.homeIntentList.add(i);
				 				startActivity(i);
								animateIn();
				 			}
				 			else
				 			{
				 				Intent i = new Intent(Main.this,ArticleDetail.class);
								i.putExtra("article_id", articleId );
								i.putExtra("catid", String.valueOf(catid));
								i.putExtra("catwidget", widget);
								ConstantData.homeIntentList.add(i);
								startActivity(i);
								animateIn();
								
				 			}
				 		}
				 		else
				 		{
				 			Intent i = new Intent(Main.this,ArticleDetail.class);
							i.putExtra("article_id", articleId );
							i.putExtra("catid", String.valueOf(catid));
							i.putExtra("catwidget", widget);
							ConstantData.homeIntentList.add(i);
							startActivity(i);
							animateIn();
				 		}
				 		
				} else {
					// Any component fields send the user to ComponentDetail, which is given no
					// widget extra.
					Intent i = new Intent(Main.this, ComponentDetail.class);
					i.putExtra("article_id", articleId);
					i.putExtra("catid", String.valueOf(catid));
					ConstantData.homeIntentList.add(i);
					startActivity(i);
					animateIn();
				}

			} else// ArticleList
			{
				// The hit is recorded for both the schedule screen and the ordinary article list.
				dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
				if(Integer.parseInt(catid)==52)//my schedule
				{
					Intent i = new Intent(Main.this, MyScheduleListing.class);
					i.putExtra("catid", String.valueOf(catid));
					ConstantData.homeIntentList.add(i);
					startActivity(i);
					animateIn();
				}
				else
				{
					Intent i = new Intent(Main.this, ArticleList.class);
					i.putExtra("catid", String.valueOf(catid));
					ConstantData.homeIntentList.add(i);
					startActivity(i);
					animateIn();
				}
			}
		}

	};

	/**
	 * Builds an icon array parallel to categoryList plus a map from category id to icon path. A
	 * category with a null icon_path leaves a null slot and no map entry, and a repeated category
	 * id keeps its last path. For three categories where only the second lacks an icon: icons =
	 * [a, null, c], and the map has two entries.
	 */
	private void setNavigation() {

		String icons[] = new String[categoryList.size()];

		Map<String, String> urlList = new HashMap<String, String>();

		for (int j = 0; j < icons.length; j++) {

			Category b = categoryList.get(j);

			if (b.icon_path != null) {
				icons[j] = b.icon_path;
				urlList.put(b.category_id, b.icon_path);
			}

		}
		// category 50 uses resized icons
		String isExhibit="No";
		
		if(parent_id==50)
			isExhibit = "Yes";

		adapter = new CategoryListLazyAdapter(Main.this, icons, categoryList, urlList, isExhibit);
		listview.setAdapter(adapter);
		// The click listener indexes categoryList by position, so the adapter has to show
		// categories in the list's order.
		listview.setOnItemClickListener(onlistclicked);
	}

	
	/**
	 * The context menu offers reset, about and email notes; anything else goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		
		switch (item.getItemId()) {
		
		case R.id.menu_resetdb:
			resetDb();
			return true;
		case R.id.menu_about:
			doOpenAbout();
			return true;
		
		case R.id.menu_emailnotes:
			emailNotes();
			return true;
		
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Same actions as the context menu, plus favorites.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_about:
			doOpenAbout();
			return true;
	
		case R.id.menu_resetdb:
			resetDb();
			return true;
		case R.id.menu_emailnotes:
			emailNotes();
			return true;
		case R.id.menu_favorites:
			doOpenFav();
			return true;
		
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	
	/**
	 * Asks for confirmation first, because Continue drops the whole database. It then starts
	 * Download and finishes this activity so that the home screen is rebuilt from new content.
	 */
	private void resetDb() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle("Confirm Reset Database");
		alertDialog.setMessage("Tap on 'Continue' to delete all contents and reload this app with new content.\nNote: your app will restart automatically.");

		alertDialog.setIcon(R.drawable.delete);

		alertDialog.setPositiveButton("Continue",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The database is dropped before Download starts, so the download begins
						// from an empty store.
						dbHelper.dropDb();

						Intent i = new Intent(Main.this, Download.class);
						ConstantData.homeIntentList.add(i);
						startActivity(i);

						finish();
						animateOut();

					}
				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog.show();

	}

	/**
	 * Sends all notes as an HTML string converted to styled text. If no activity can handle the
	 * chooser, the ActivityNotFoundException is caught and a toast is shown instead.
	 */
	public void emailNotes() {
		String htmlStr = dbHelper.loadAllNotes();

		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/html");
		i.putExtra(Intent.EXTRA_SUBJECT, "EVENTAPP - All Notes");
		i.putExtra(android.content.Intent.EXTRA_TEXT,
				Html.fromHtml(htmlStr));
		try {
			startActivity(Intent.createChooser(i, "Send mail..."));
			animateIn();
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(Main.this, "There are no email clients installed.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Favorites are started for a result using requestCode, and the intent is also pushed onto the
	 * home stack.
	 */
	private void doOpenFav() {
		Intent i = new Intent(Main.this, CategorySelectActivity.class);
		ConstantData.homeIntentList.add(i);
		startActivityForResult(i, requestCode);
		animateIn();
	}

	private void doOpenShare() {
		Intent i = new Intent(Main.this, ShareActivity.class);
		
		i.putExtra("title", "Share This App");
		i.putExtra("content", "Check out this great app from EVENTAPP : http://link.example/event-android");
		startActivity(i);
		animateIn();
	}
	/**
	 * A cancelable dialog built from the about layout, with its credits text and logo set in code.
	 */
	private void doOpenAbout() {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.about);
		dialog.setTitle("This App was developed by");
		dialog.setCancelable(true);
		
		TextView txtCredits = (TextView) dialog.findViewById(R.id.TextView01);
		txtCredits.setText("\nSample Apps Group, LLC\nSample City, State\n\nwww.company.example\n555-0100\nv7.0");
		ImageView imgLogo = (ImageView) dialog.findViewById(R.id.ImageView01);
		imgLogo.setImageResource(R.drawable.aag);
		
		dialog.show();
	}

	/**
	 * Does nothing when home is already active and its stack is empty. Otherwise it reopens the
	 * last stacked home intent, or a fresh Main with CLEAR_TOP, and finishes this instance. For
	 * example, with one CategoryList intent stacked, that CategoryList is started again and Main
	 * closes.
	 */
	public void homeTab(View v) {

		if(ConstantData.tab!=ConstantData.tabType.home||ConstantData.homeIntentList.size()!=0)
		{

			ConstantData.tab = ConstantData.tabType.home;
			if (ConstantData.homeIntentList.size() == 0) {
				Intent i = new Intent(this, Main.class);
				i.putExtra("showback", false);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else
				startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1));
	
			finish();
			animateOut();
		}
	
	}

	/**
	 * Unlike homeTab this does not finish Main. It reopens the last search intent, or a new Search
	 * screen when that stack is empty.
	 */
	public void searchTab(View v)
	{
		ConstantData.tab = ConstantData.tabType.search;
		if(ConstantData.searchIntentList.size()==0)
		{
			Intent i = new Intent(this , Search.class);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else
			startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size()-1));
		
		animateIn();
	
	}
	
	/**
	 * With an empty meeting stack, it opens CategoryList for parent 49 with the meetingTab flag
	 * set; otherwise it reopens the last meeting intent.
	 */
	public void meetingTab(View v) {

		
		ConstantData.tab = ConstantData.tabType.meeting;
		if (ConstantData.meetingIntentList.size() == 0) {
			Intent i = new Intent(this, CategoryList.class);
			i.putExtra("parent_id", String.valueOf(49));
			i.putExtra("meetingTab", true);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else
			startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() - 1));
		
		animateIn();
	}
	
	/**
	 * With an empty schedule stack, it opens MyScheduleListing for category 52; otherwise it
	 * reopens the last schedule intent.
	 */
	public void scheduleTab(View v)
	{
		ConstantData.tab = ConstantData.tabType.schedule;
		if(ConstantData.scheduleIntentList.size()==0)
		{
			Intent i = new Intent(this , MyScheduleListing.class);
			i.putExtra("catid", String.valueOf(52));
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else
			startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size()-1));
		
		animateIn();
		
	}

	/**
	 * Reopens the last stacked More intent, or starts More fresh with CLEAR_TOP.
	 */
	public void moreTab(View v)
	{
		ConstantData.tab = ConstantData.tabType.more;
		if(ConstantData.moreIntentList.size()==0)
		{
			Intent i = new Intent(this , More.class);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else
			startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size()-1));
		
		animateIn();
	
	}
	
	/**
	 * Closes the database, cancels any registration still running, then unregisters the receiver
	 * and GCM inside a try so that a receiver never registered does not crash teardown.
	 */
	@Override
	protected void onDestroy() {

		dbHelper.closeDB();

		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		System.out.println("-- in on Des");
		super.onDestroy();
	}

	
	/**
	 * Slide-up transition used whenever a screen is pushed.
	 */
	private void animateIn()
	{
		
		overridePendingTransition(R.anim.activity_start_push_up_in, R.anim.activity_start_push_up_out);
	}
	
	/**
	 * Reverse transition used when this activity finishes and hands over to another.
	 */
	private void animateOut()
	{
		overridePendingTransition(R.anim.activity_end_push_up_in, R.anim.activity_end_push_up_out);
	}

	/**
	 * Reads the "message" extra and holds a wake lock only for as long as the toast call takes.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());
			Toast.makeText(getApplicationContext(),
					"New Message: " + newMessage, Toast.LENGTH_LONG).show();
			// Releasing wake lock
			WakeLocker.release();
		}
	};
	
	
	
	/**
	 * Ends the analytics session started in onStart before the superclass stops.
	 */
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
		
	}

	/**
	 * Shows a dialog with three buttons. Plain login opens the Login screen if the token has
	 * expired, or the article list if not. The LinkedIn button authorizes, fetches the profile and
	 * hands it to the observer below, which matches the name against the category's articles.
	 * Cancel just closes the dialog.
	 */
	public void openLoginDialog(final String article_id, final String catid, final String parent_id, final String nosubcat, final String widget) {
		
final DownloadObserver getUserInfoDownloadObserver = new DownloadObserver() {

	// One progress dialog per observer, shown when the download starts and dismissed on both
	// completion and failure.
	ProgressDialog progress = new ProgressDialog(Main.this);
	@Override
	public void onDownloadingStart() {
		progress.setMessage("Getting Details ");
		progress.show();
	}
	
	@Override
	public void onDownloadingComplete(Object result) {
		
		progress.dismiss();
		
		// Saved before parsing, so it runs even if the profile JSON turns out to be malformed.
		dbHelper.saveUpdatedFromLinkedIn(Main.this, false);
		
		try {
			// The profile must contain firstName and lastName; a JSONException is only printed,
			// and nothing opens.
			JSONObject jObj = new JSONObject(result.toString());
			String fname = jObj.getString("firstName");
			String lname = jObj.getString("lastName");
			matchFnameLname(fname, lname,catid,result.toString(),widget);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDownloadFailure(Object result) {
		progress.dismiss();
		Toast.makeText(Main.this, "Error is in getting information please try again",
				Toast.LENGTH_LONG).show();
	}
};

		final Dialog dialog;

		dialog = new Dialog(Main.this, R.style.DialogSlideAnim);

		dialog.setCanceledOnTouchOutside(true);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.layout_login_dialog);
		final Button login = (Button) dialog.findViewById(R.id.btn_login);
		final Button login_LinkedIn = (Button) dialog.findViewById(R.id.btn_login_linkedIn);
		Button cancel = (Button) dialog.findViewById(R.id.btn_login_cancel);
		
				login.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
							
						// token expired: open the login screen
						if (dbHelper.isTokenExpired()) {
								Intent i = new Intent(Main.this, Login.class);
								i.putExtra("article_id", String.valueOf(0));
								i.putExtra("catid", catid);
								// The category id is reused as the parent id, and nosubcat is
								// fixed to 1.
								i.putExtra("parent_id", catid);
								i.putExtra("nosubcat", String.valueOf(1));
								i.putExtra("catwidget", widget);
								ConstantData.addIntentList(i);
								startActivity(i);
								animateIn();
						// token still valid: open the article list
						} else {
							
							dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
							Intent i = new Intent(Main.this, ArticleList.class);
							i.putExtra("catid", String.valueOf(catid));
							ConstantData.addIntentList(i);
							startActivity(i);
							animateIn();
					
						}
						
					}
				});

				login_LinkedIn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Redirect URI and the trailing empty strings are passed as they stand to
						// the library's singleton factory.
						final EasyLinkedIn easyLinkedIn = EasyLinkedIn.getInstance(Main.this,ConstantData.LINKEDIN_APIKEY,
														ConstantData.LINKEDIN_SECRETKEY,
														"http://www.redirect.example/",
														"", "");
								easyLinkedIn.authorize(Main.this, new Callback() {

									@Override
									public void onSucess(Object result) {
									
										String fields = "summary,id,first-name,last-name,headline,picture-url,email-address,location,positions,industry";
										easyLinkedIn.getUserInfo(Main.this,  getUserInfoDownloadObserver,fields);

									}

									@Override
									public void onFailure() {
										Toast.makeText(Main.this, "Failed to Login",
												Toast.LENGTH_LONG).show();
									}
								});
								
								// The dialog closes as soon as authorization starts; the callbacks
								// use the activity as context, not the dialog.
								dialog.cancel();
					}
				});
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.cancel();
				}
			});
				dialog.show();
			}
	
	/**
	 * Looks for the first article in the category whose lowercased title contains both the first
	 * and last name. The match is substring-based: for "Ana" and "Lee", both "Ana Lee - Keynote"
	 * and "Anabel Leeds" match. The loop breaks at the first hit.
	 */
	@SuppressLint("DefaultLocale")
	public void matchFnameLname(String fname, String lname, String catId,String data,String widget) {

		ArrayList<Articles> nameList = dbHelper.getAllArticles(Integer.parseInt(catId), 0);
		boolean mathched = false;
		String matchedCatId = "";
		String matchedArtId = "";
		
		for (int i = 0; i < nameList.size(); i++) {

			if (nameList.get(i).title.toLowerCase().contains(fname.toLowerCase())
					&& nameList.get(i).title.toLowerCase().contains(lname.toLowerCase())) {

				mathched = true;
				
				matchedCatId = nameList.get(i).catid;
				matchedArtId = nameList.get(i).article_id;
				
				break;
			}

		}
		if (mathched) {
			
			// Stores the raw profile JSON with the matched article's ids, but the hit count and
			// the opened list use the requested category.
			dbHelper.saveLinkedInLogin(data, this,matchedCatId, matchedArtId);
			dbHelper.insertHitCounts(Integer.parseInt(catId), 0);
			Intent i = new Intent(Main.this, ArticleList.class);
			i.putExtra("catid", String.valueOf(catId));
			i.putExtra("catwidget", widget);
			ConstantData.addIntentList(i);
			startActivity(i);
			animateIn();
			
		} else {
			// With no matching title, a non-cancelable alert is shown, with one button that only
			// closes it.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Main.this);
 
			// set dialog message
			alertDialogBuilder
				.setMessage("Not an Attendee ! ")
				.setCancelable(false)
				.setNegativeButton("Okay",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// just close the dialog box and do nothing
						dialog.cancel();
					}
				});
				
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				 
				// show it
				alertDialog.show();
		}
		
	}
	
}
