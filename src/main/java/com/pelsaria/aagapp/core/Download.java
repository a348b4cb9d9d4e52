/*
 * Runs a startup activity that decides whether to refresh local content from a web service or go
 * straight to the Main screen. When online and the database is missing or the sync interval has
 * passed, it chains asynchronous requests through dm_callback: category list, article list,
 * component data, then trash list. Each response is parsed and written to the database, partly on
 * worker threads. The static flag marks an update run against an existing database: Main opens
 * right after categories are stored, and the rest of the chain finishes in the background. Sync
 * interval and last sync time are kept in the "Sync_Settings" preferences.
 */
package com.pelsaria.aagapp.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.pelsaria.aagapp.classes.Artcat;
import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.classes.ComponentFields;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.DownloadManager;
import com.pelsaria.aagapp.util.DownloadManagerCallback;
import com.pelsaria.aagapp.util.MyProgressDialog;
import com.pelsaria.aagapp.util.RestClient;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aagapp.util.XmlHelper;
import com.pelsaria.aonaface.ConstantData;
import com.pelsaria.aonaface.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as the DownloadManager callback target, so every web response arrives in dm_callback or
 * dm_error_callback.
 */
public class Download extends Activity implements View.OnClickListener, DownloadManagerCallback {
	private DownloadManager dm;
	private ArrayList<Category> Category;
	private ArrayList<Articles> Articles;
	private ArrayList<ComponentFields> ComponentFields;
	private ArrayList<Artcat> artcat;

	private DataBaseHelper dbHelper;
	/**
	 * Static, so its value lasts for the whole process across activity instances; 1 means
	 * categories already had a last-modified date.
	 */
	private static int flag = 0;
	private MyProgressDialog pd;
	final String spec = "http://www.service-host.example/aona2_ws/webservice.php?task=getArticleList";
	final String spec2 = "http://www.service-host.example/aona2_ws/webservice.php?task=getCategoryList";
	private SharedPreferences sp;
	/**
	 * Default interval of 3,600,000 ms (one hour), used until a "sync_time" preference exists.
	 */
	private long SYNC_TIME = 3600000;
	private long LAST_SYNC_TIME = 3600000;
	/**
	 * Captured once when the activity is built, so the time logged before the article request is
	 * creation time, not callback time.
	 */
	Calendar c = Calendar.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Utils.checkAndSetOrientation(this);
		// The database path goes into shared ConstantData before the database checks below.
		ConstantData.DATABASE_PATH = getDatabasePath(DataBaseHelper.DataBase_NAME).getPath();
		Configuration config = getResources().getConfiguration();

		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		String appWidgetLocation = "no";

		if (appWidgetLocation.equalsIgnoreCase("yes")) {
			setContentView(R.layout.main);

		} else {
			setContentView(R.layout.splash);
		}

		int width;
		int height;

		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth(); // deprecated
		height = display.getHeight(); // deprecated

		String lastModifiedDt_cat = "";
		Log.e("widht", "old widht:" + width);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Diagonal from physical size: 1080 px at 400 xdpi gives 2.7 in, 1920 px at 400 ydpi gives
		// 4.8 in, so sqrt(7.29 + 23.04) ≈ 5.51 in.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		Log.d("debug", "Screen inches : " + screenInches);

		// After a schema upgrade the old database is dropped only when online, so it can be
		// downloaded again; clearing the flag limits this to once per process.
		if (isOnline(this) && DataBaseHelper.isDbUpgraded) {
			DataBaseHelper.isDbUpgraded = false;
			dbHelper = new DataBaseHelper(this);

			dbHelper.dropDb();

		}

		sp = this.getSharedPreferences("Sync_Settings", MODE_PRIVATE);

		// Downloads when online and either no database exists or the sync interval has elapsed;
		// any other case opens Main with the stored data.
		if (isOnline(this) && (!DataBaseHelper.checkDataBase() || !syncTimeNotElapsed())) {
			dbHelper = new DataBaseHelper(this);

			if (appWidgetLocation.equalsIgnoreCase("yes")) {
				setSplash(width, height);

			}

			MyProgressDialog.show(this, "Please Wait", "Connecting to remote webserver.");
			this.dm = new DownloadManager(this);

			if (DataBaseHelper.checkDataBase()) {
				lastModifiedDt_cat = dbHelper.getCategoryLMD();
				// A null date is sent as an empty string, so the request asks for all categories;
				// a real date marks this as an update run.
				if (lastModifiedDt_cat == null) {
					lastModifiedDt_cat = "";
				} else
					flag = 1;

			}
			this.dm.getCategoryList(width, height, lastModifiedDt_cat);
		} else {

			// Same reset as callback_dbUpdated: clears every tab's intent history and selects the
			// home tab before Main starts.
			ConstantData.homeIntentList.clear();
			ConstantData.searchIntentList.clear();
			ConstantData.meetingIntentList.clear();
			ConstantData.scheduleIntentList.clear();
			ConstantData.moreIntentList.clear();
			ConstantData.tab = ConstantData.tabType.home;
			Intent i = new Intent(this, Main.class);

			startActivity(i);
			finish();
		}
	}

	/**
	 * Returns true while less than the interval has passed since the last sync. With no stored
	 * sync time, the fallback is now, so elapsed time is about 0 and no sync happens. With
	 * sync_time 86,400,000 and a last sync 90,000,000 ms ago, it returns false.
	 */
	private boolean syncTimeNotElapsed() {
		SYNC_TIME = sp.getLong("sync_time", SYNC_TIME);
		LAST_SYNC_TIME = sp.getLong("server_sync_time", System.currentTimeMillis());
		Log.e("sync_time details", SYNC_TIME + " | " + LAST_SYNC_TIME);
		long syncElapsedTime = System.currentTimeMillis() - LAST_SYNC_TIME;
		if (syncElapsedTime < SYNC_TIME) {
			return true;
		} else {
			return false;
		}

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		String appWidgetLocation = "no";

		if (appWidgetLocation.equalsIgnoreCase("yes")) {

			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		} else
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	private void setSplash(int width, int height) {

		RestClient client = new RestClient("http://www.service-host.example/aona2_ws/webservice.php");
		client.AddParam("task", "getSplashImage");
		String url = "";
		try {
			client.Execute(RestClient.RequestMethod.GET);
			url = client.getResponse();
		} catch (Exception e) {
			Log.e("Error", "Splash URL Not valid");
		}

		WebView wv = (WebView) findViewById(R.id.splashscreen);

		String summary = "<html><body body style=\"background:#008b88;margin-top:0px;margin-bottom:0px;margin-left:0px;margin-right:0px\"><img src='" + url + "' width='100%' height='100%' style='position:fixed' ></body></html>";
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.loadDataWithBaseURL("..//", summary, "text/html", "utf-8", "..//");
	}

	/**
	 * Dispatches on serviceName, and each branch starts the next request, so responses are handled
	 * strictly in chain order.
	 */
	public void dm_callback(String response, String serviceName) {
		String currentDateandTime = "";
		String lastModifiedDt = "";
		String firstModifiedDt = "";
		if (serviceName.equals("getCategoryList")) {

			Category = XmlHelper.getCategoryList(response);

			// Update run: categories are upserted, the sync time is stamped, the article request
			// is started, and Main opens at once.
			if (flag > 0) {
				dbHelper.compileStatement("insert into categories(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget) values (?, ?, ?, ?, ?, ?, ?, ?)");
				dbHelper.insertUpdateCat(Category);
				// Download articles

				SharedPreferences.Editor editor = sp.edit();
				editor.putLong("server_sync_time", System.currentTimeMillis());
				editor.commit();
				// The constructor calls doInBackground directly, which sends the article request;
				// execute is never called.
				new DownloadWebPageTask();
				callback_dbUpdated();
			} else {
				// First full load: the sync interval is set to daily (24 × 60 × 60 × 1000 =
				// 86,400,000 ms) before the article request.
				currentDateandTime = "";
				lastModifiedDt = "";
				firstModifiedDt = "";
				if (DataBaseHelper.checkDataBase()) {
					lastModifiedDt = dbHelper.getArticleLMD(0);
					firstModifiedDt = dbHelper.getArticleFMD(0);
					
				}
				currentDateandTime = "" + c.getTime();
				Log.e("FACERECON", "before get article list : " + currentDateandTime);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("sync_set", "daily");
				editor.putLong("sync_time", 24 * 60 * 60 * 1000);
				editor.putLong("server_sync_time", System.currentTimeMillis());
				editor.commit();
				dbHelper.compileStatement("insert into categories(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget) values (?, ?, ?, ?, ?, ?, ?, ?)");
				dbHelper.insertUpdateCat(Category);
				dm.getArticleList(lastModifiedDt, firstModifiedDt);

			}

		} else if (serviceName.equals("getArticleList")) {

			Articles = XmlHelper.getArticleList(response);
			// The parsed articles are turned into the POST body for the component data request.
			String postdata = dbHelper.createComponentDataWSParamString(Articles);

			dm.getComponentData(postdata);

		} else if (serviceName.equals("getComponentData")) {

			try {
				// An "<error>" response means no fields, so an empty list is stored instead of
				// parsing. A parse exception is swallowed and leaves the previous list in place.
				if (response.contains("<error>")) {
					// No component fields for this article.
					ComponentFields = new ArrayList<ComponentFields>();
				} else
					ComponentFields = XmlHelper.getComponentData(response);
			} catch (Exception e) {

			}
			storeData();

		} else if (serviceName.equals("getTrashList")) {
			// Held in a field so the worker thread started by deleteData can read it.
			trashedData = XmlHelper.getTrashData(response);
			deleteData();

		}

	}

	String trashedData[][];

	/**
	 * Deletes trashed rows off the main thread, then hands back to the main thread through handler
	 * for the UI step.
	 */
	private void deleteData() {
		new Thread() {
			@Override
			public void run() {

				if (trashedData != null) {
					dbHelper.deleteArticleCategory(trashedData);

				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						// UI update on the main thread
						finalizeDelete();
					}
				});
			}

		}.start();

	}

	/**
	 * In an update run, Main was already opened, so this step only closes the database and shows a
	 * toast; otherwise it opens Main now.
	 */
	private void finalizeDelete() {
		if (flag > 0) {

			dbHelper.closeDB();
			Toast.makeText(Download.this, "update complete", Toast.LENGTH_SHORT).show();
		} else {
			callback_dbUpdated();
		}

	}

	/**
	 * Writes articles, their category links returned by insertUpdateArt, and component fields, in
	 * that order, each after compileStatement for the same table. It then asks for the trash list
	 * from this worker thread.
	 */
	private void storeData() {
		new Thread() {
			@Override
			public void run() {

				dbHelper.compileStatement("insert into articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat, readState) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				artcat = dbHelper.insertUpdateArt(Articles);

				dbHelper.compileStatement("insert into artcat(article_id, catid, sortorder, last_modified_date, widget, datetimeformat) values (?, ?, ?, ?, ?, ?)");
				dbHelper.insertUpdateArtCat(artcat);
				dbHelper.compileStatement("insert into fielddetail(field_id, article_id, category_id, fieldname, fieldtype, fieldoptions ) values (?, ?, ?, ?, ?, ?)");
				if (ComponentFields != null) {
					dbHelper.insertUpdateCom(ComponentFields);
				}

				dm.getTrashList();

			}
		}.start();

	}

	public void dm_error_callback(Exception e, String serviceName) {
		Toast.makeText(this, "Error in service: " + serviceName + " Details: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		// As when offline, Main opens with the stored data, unless an update run opened it already.
		if (!isFinishing()) {
			callback_dbUpdated();
		}
	}

	private static boolean isAirplaneModeOn(Context context) {

		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;

	}

	/**
	 * Any exception, including a null active network when none is connected, counts as offline.
	 */
	public boolean isOnline(Context context) {
		boolean isOnline = false;
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			if (cm.getActiveNetworkInfo().isConnected()) {
				isOnline = true;
			}
		} catch (Exception e) {
			isOnline = false;
		}

		return isOnline;
	}

	/**
	 * Clears every tab's intent history, selects home, starts Main and finishes this activity, so
	 * back does not return here.
	 */
	private void callback_dbUpdated() {

		ConstantData.homeIntentList.clear();
		ConstantData.searchIntentList.clear();
		ConstantData.meetingIntentList.clear();
		ConstantData.scheduleIntentList.clear();
		ConstantData.moreIntentList.clear();
		ConstantData.tab = ConstantData.tabType.home;

		Intent i = new Intent(this, Main.class);

		startActivity(i);
		finish();
	}

	/**
	 * Starts a category download again, sending the stored last-modified date when the database
	 * exists; flag is not changed here.
	 */
	public void onClick(View view) {

		int width;
		int height;

		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth(); // deprecated
		height = display.getHeight(); // deprecated

		String lastModifiedDt_cat = "";

		MyProgressDialog.show(this, "Please Wait", "Connecting to remote webserver.");

		if (DataBaseHelper.checkDataBase()) {
			lastModifiedDt_cat = dbHelper.getCategoryLMD();

		}

		dm = new DownloadManager(this);
		dm.getCategoryList(width, height, lastModifiedDt_cat);

	}

	@Override
	protected void onDestroy() {

		// In an update run the database stays open, because the background chain still uses it
		// after this activity finishes; finalizeDelete closes it instead.
		if (flag <= 0) {
			if (dbHelper != null) {
				dbHelper.closeDB();
			}
		}
		super.onDestroy();
	}

	/**
	 * Used only through its constructor; onPostExecute does nothing and the returned string is
	 * always empty.
	 */
	private class DownloadWebPageTask extends AsyncTask<String, Void, String> {

		public DownloadWebPageTask() {
			this.doInBackground();
		}

		@Override
		protected String doInBackground(String... urls) {
			String response = "";
			String lastModifiedDt = "";
			String firstModifiedDt = "";

			if (DataBaseHelper.checkDataBase()) {
				lastModifiedDt = dbHelper.getArticleLMD(0);
				firstModifiedDt = dbHelper.getArticleFMD(0);
			}
			dm.getArticleList(lastModifiedDt, firstModifiedDt);

			return response;

		}

		@Override
		protected void onPostExecute(String result) {

		}
	}

	/**
	 * Created when the activity is built, so it posts to that thread's looper; finalizeDelete runs
	 * there.
	 */
	private Handler handler = new Handler();

}
