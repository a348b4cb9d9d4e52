/*
 * A started service that runs a timed background sync while the app is in front. A Runnable on a
 * main-thread Handler starts the same chain as the activity: categories, articles, component data,
 * database writes on a worker thread, then the trash list and deletion, each step begun from
 * dm_callback. Timing comes from the "Sync_Settings" preferences, where sync_time is the interval
 * and server_sync_time is when the last category reply arrived. It reaches the activity only
 * through "updateBroadcastIntentFilter" broadcasts with a show extra; on false the activity
 * dismisses its dialog and stops this service.
 */
package com.pelsaria.aagapp.core;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.pelsaria.aagapp.classes.Artcat;
import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.classes.ComponentFields;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.DownloadManager;
import com.pelsaria.aagapp.util.DownloadManagerCallback;
import com.pelsaria.aagapp.util.XmlHelper;

import java.util.ArrayList;
import java.util.List;

public class SyncService extends Service implements DownloadManagerCallback {

	/**
	 * Created on the main thread, so timeRunnable and the Toasts it shows run there.
	 */
	private final Handler timeCountHandler = new Handler();
	/**
	 * One hour in ms (3,600,000) until scheduleTimer reads sync_time; LAST_SYNC_TIME is replaced
	 * there before it is used.
	 */
	private long SYNC_TIME = 60*60*1000;
	private long LAST_SYNC_TIME = 60*60*1000;
	
	private SharedPreferences sp;
	private DataBaseHelper dbHelper;
	private DownloadManager dm;
	private ArrayList<Category> Category;
	private ArrayList<Articles> Articles;
	private ArrayList<Artcat> artcat;
	private ArrayList<ComponentFields> ComponentFields;
	/**
	 * True from onCreate until onDestroy; the steps check it, so callbacks after destruction do
	 * nothing.
	 */
	private boolean isAppRunning;
	/**
	 * 1 when the database already has a category date, meaning an update run; onDestroy resets it.
	 */
	private static int flag = 0;
	private Handler handler = new Handler();
	private WindowManager window;
	final String spec = "http://api.example/ws/webservice.php?task=getArticleList";
	final String spec2 = "http://api.example/ws/webservice.php?task=getCategoryList";

	/**
	 * Runs a sync only when online, the app is in front and the service is running. After a run,
	 * the next one is posted by scheduleTimer when a category response arrives; a skipped or
	 * offline run posts itself again one interval later.
	 */
	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			
			if (isOnline(SyncService.this) == true) {
				if (!isApplicationSentToBackground() && isAppRunning) {
					System.out.println("-- in schedule 3");
					// The show broadcast goes out before any request, so the activity's dialog is
					// up during the run.
					initUpdateDialog();
					dm = new DownloadManager(SyncService.this);
					dbHelper = new DataBaseHelper(SyncService.this);
					String categoryLMD = "";


					if (dbHelper.checkDataBase() == true) {
						categoryLMD = dbHelper.getCategoryLMD();
						if (categoryLMD != null) {
							flag = 1;
						} else {
							categoryLMD = "";
						}
					} 


					window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					Display display = window.getDefaultDisplay();
					int screenWidth = display.getWidth();
					int screenHeight = display.getHeight();
					dm.getCategoryList(screenWidth, screenHeight, categoryLMD);
				} else {
					timeCountHandler.postDelayed(this, SYNC_TIME);
				}
			} else {
				android.widget.Toast.makeText(SyncService.this, "No Internet Connection", android.widget.Toast.LENGTH_SHORT).show();
				timeCountHandler.postDelayed(this, SYNC_TIME);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sync Now runs the update at once instead of waiting out the interval.
		if (intent != null && intent.getBooleanExtra("sync_now", false)) {
			// Removing first leaves only one queued run when a delayed one is pending.
			timeCountHandler.removeCallbacks(timeRunnable);
			timeCountHandler.post(timeRunnable);
		}
		return super.onStartCommand(intent, flags, startId);
	}
		
	private void scheduleTimer() {
		// Example: interval 3,600,000 and last sync 600,000 ms ago give a delay of 3,000,000; a
		// sync over an hour old gives 0, so the run happens at once. This adds a post without
		// removing earlier ones.
		SYNC_TIME = sp.getLong("sync_time", SYNC_TIME);
		LAST_SYNC_TIME = sp.getLong("server_sync_time", System.currentTimeMillis());
		
		long timeSinceLastSync = System.currentTimeMillis() - LAST_SYNC_TIME ;
		System.out.println("-- in schedule" + timeSinceLastSync + " SYNC_TIME " + SYNC_TIME);
		// run the next sync once the sync interval has passed since the last one
		timeCountHandler.postDelayed(timeRunnable, Math.max(0L, SYNC_TIME - timeSinceLastSync));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isAppRunning = true;
		// sp must be set before scheduleTimer, which reads it.
		sp = getSharedPreferences("Sync_Settings", MODE_PRIVATE);
		timeCountHandler.removeCallbacks(timeRunnable);
		scheduleTimer();
	}

	/**
	 * Same check as the activity's: true only when another package's activity is on top.
	 */
	public boolean isApplicationSentToBackground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName cn = tasks.get(0).topActivity;
            if (!cn.getPackageName().equals(this.getPackageName())) {
                Log.d("Result", "App is in bg - Doesn't need to sync");
                return true;
            }
        }
        return false;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The database is closed, and the update mark cleared for the next service.
		flag = 0;
		if(dbHelper != null){
			dbHelper.closeDB();
		}
		// With the pending run removed and isAppRunning false, no further run or step starts.
		timeCountHandler.removeCallbacks(timeRunnable);
		isAppRunning = false;
	}

	@Override
	public void dm_callback(String response, String serviceName) {

		// Unlike the activity, both conditions must hold for any step to go on.
		if (isAppRunning && !isApplicationSentToBackground()) {

			if (serviceName.equals("getCategoryList")) {

				Category = XmlHelper.getCategoryList(response);
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong("server_sync_time", System.currentTimeMillis());
				editor.commit();
				if (isAppRunning) {
					// server_sync_time was just written, so the next run is posted a full interval
					// from now.
					scheduleTimer();
				}
				if (flag > 0) {
					dbHelper.compileStatement("insert into categories(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget) values (?, ?, ?, ?, ?, ?, ?, ?)");
					dbHelper.insertUpdateCat(Category);
					// The constructor calls doInBackground directly on this thread and requests
					// the article list; execute is never called.
					new DownloadWebPageTask();
				} else {
					String articleFMD = "";
					String articleLMD = "";
					// The article dates are read before the new categories are inserted.
					if (dbHelper.checkDataBase() == true) {
						articleLMD = dbHelper.getArticleLMD(0);
						articleFMD = dbHelper.getArticleFMD(0);
					}
					dbHelper.compileStatement("insert into categories(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget) values (?, ?, ?, ?, ?, ?, ?, ?)");
					dbHelper.insertUpdateCat(Category);
					if (isAppRunning && !isApplicationSentToBackground()) {
						dm.getArticleList(articleLMD, articleFMD);
					}

				}
			} else if (serviceName.equals("getArticleList")) {

				Articles = XmlHelper.getArticleList(response);
				String comp = dbHelper.createComponentDataWSParamString(Articles);
				if (isAppRunning) {
					dm.getComponentData(comp);
				}

			} else if (serviceName.equals("getComponentData")) {
				// A reply holding "<error>" gives an empty field list, so the stored articles
				// still get written.
				if (response.contains("<error>")) {
					ComponentFields = new ArrayList<ComponentFields>();
				} else {
					ComponentFields = XmlHelper.getComponentData(response);
				}
				if (isAppRunning && !isApplicationSentToBackground()) {
					storeData();
				}
			} else if (serviceName.equals("getTrashList")) {
				trashedData = XmlHelper.getTrashData(response);
				if (isAppRunning && !isApplicationSentToBackground()) {
					deleteData();
				}

			}
		}
	}

	/**
	 * Written in dm_callback and read on the worker thread in deleteData.
	 */
	String[][] trashedData;

	private void deleteData() {
		new Thread() {
			public void run() {
				// Runs off the main thread; finalizeDelete is posted back through handler.
				dbHelper.deleteArticleCategory(trashedData);
				handler.post(new Runnable() {
					@Override
					public void run() {
						finalizeDelete();
					}
				});
			}
		}.start();
	}

	private void finalizeDelete() {
		// Only update runs say so. Every run sends the dismiss broadcast; on receiving it, the
		// activity closes its dialog and stops this service.
		if (flag > 0) {
			android.widget.Toast.makeText(this, "update complete", android.widget.Toast.LENGTH_SHORT).show();
		}
		dismissUpdatePD();
	}
	
	private void initUpdateDialog() {
		Intent i = new Intent("updateBroadcastIntentFilter");
		i.putExtra("show", true);
		// Only seen while an activity is resumed with its receiver registered.
		this.sendBroadcast(i);
	}

	private void dismissUpdatePD() {
		Intent i = new Intent("updateBroadcastIntentFilter");
		i.putExtra("show", false);
		// The activity stops this service on receipt, so onDestroy then closes the database and
		// resets flag.
		this.sendBroadcast(i);
		System.out.println("## dismissUpdate");
	}

	private void storeData() {
		new Thread() {
			public void run() {
				dbHelper.compileStatement("insert into articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat, readState) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				// Articles go first because insertUpdateArt returns the artcat rows written next.
				// The trash request then goes out from this worker thread.
				artcat = dbHelper.insertUpdateArt(Articles);
				dbHelper.compileStatement("insert into artcat(article_id, catid, sortorder, last_modified_date, widget, datetimeformat) values (?, ?, ?, ?, ?, ?)");
				dbHelper.insertUpdateArtCat(artcat);
				dbHelper.compileStatement("insert into fielddetail(field_id, article_id, category_id, fieldname, fieldtype, fieldoptions ) values (?, ?, ?, ?, ?, ?)");
				dbHelper.insertUpdateCom(ComponentFields);
				dm.getTrashList();
			}
		}.start();
	}

	@Override
	public void dm_error_callback(Exception e, String serviceName) {
		android.widget.Toast.makeText(this, "Error in service: " + serviceName + " Details: " + e.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
		// The run ends here: the dialog closes and the service stops, as after a finished run.
		dismissUpdatePD();
	}

	public boolean isOnline(Context con) {
		boolean b = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// With no active network the result is null, and the caught exception leaves b false.
			b = ni.isConnected();
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * Its result is always empty; the work is the article request made inside doInBackground.
	 */
	private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
		public DownloadWebPageTask() {
			doInBackground();
		}

		@Override
		protected String doInBackground(String... urls) {

			String response = "";
			String articleFMD = "";
			String articleLMD = "";
			if (dbHelper.checkDataBase() == true) {
				articleLMD = dbHelper.getArticleLMD(0);
				articleFMD = dbHelper.getArticleFMD(0);
			}
			dm.getArticleList(articleLMD, articleFMD);
			return response;

		}

		@Override
		protected void onPostExecute(String result) {

		}
	}
}
