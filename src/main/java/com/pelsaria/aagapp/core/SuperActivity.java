/*
 * An abstract base activity that tracks whether the app has left the screen, using static flags
 * that onStop, onWindowFocusChanged and onBackPressed update. When the app comes back after the
 * stored sync interval has passed, it starts SyncService. SyncApp runs a sync chain in the
 * activity itself, and dm_callback starts each step when the previous reply arrives: categories,
 * then articles, then component data, then database writes on a worker thread, then the trash list
 * and deletion. While the activity is resumed, DownReceiver shows or hides a dialog on the
 * service's broadcasts and stops the service on the hide message.
 */
package com.pelsaria.aagapp.core;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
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

public abstract class SuperActivity extends FragmentActivity implements DownloadManagerCallback {

	/**
	 * The tag is BaseActivity's class name, so log lines from every subclass share it.
	 */
	protected static final String TAG = BaseActivity.class.getName();
	/**
	 * Static so that the stop of one activity and the start of the next see the same value; it is
	 * set in applicationdidenterbackground and cleared in applicationWillEnterForeground.
	 */
	public static boolean isAppWentToBg = false;
	/**
	 * Last focus value; a stop while this is true does not count as going to the background.
	 */
	public static boolean isWindowFocused = false;
	public static boolean isMenuOpened = false;
	public static boolean isBackPressed = false;
	public static boolean have_to_update = false;
	/**
	 * Becomes 1 once the database holds a category last-modified date, which marks an update run
	 * rather than a first load; nothing in this class sets it back to 0.
	 */
	private static int flag = 0;
	public static boolean InShare = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void onStart() {
		Log.d(TAG, "onStart isAppWentToBg " + isAppWentToBg);
		applicationWillEnterForeground();
		super.onStart();
	}

	/**
	 * timeRemaining is really the time elapsed since the last server sync. For example, with the
	 * default interval of 3,600,000 and a last sync 3,900,000 ms ago, 3,900,000 >= 3,600,000 and
	 * the service starts. When server_sync_time is absent it defaults to now, so the elapsed time
	 * is about 0 and nothing starts.
	 */
	private void applicationWillEnterForeground() {
		if( isAppWentToBg ) {
			isAppRunning = true;
			SharedPreferences sp = getSharedPreferences("Sync_Settings", MODE_PRIVATE);
    		isAppWentToBg = false;
    		long LAST_SYNC_TIME = sp.getLong("server_sync_time", System.currentTimeMillis());
    		long SYNC_TIME = sp.getLong("sync_time", 3600000);
    		long timeRemaining = System.currentTimeMillis() - LAST_SYNC_TIME;
    		System.out.println("-- in favourite" + timeRemaining + " SYNC_TIME " + SYNC_TIME);
    		if( timeRemaining >= SYNC_TIME ) {
    			Intent intent = new Intent(SuperActivity.this, SyncService.class);
				startService(intent);
    		}
		}
	}

	protected void onPause() {
		super.onPause();
		// Paired with the register in onResume, so only the resumed activity handles the service's
		// dialog broadcasts.
		unregisterReceiver(receiver);
	}

	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, intentFilter);
	}

	private DataBaseHelper dbHelper;
	private DownloadManager dm;
	private ArrayList<Category> Category;
	private ArrayList<Articles> Articles;
	private ArrayList<Artcat> artcat;
	private ArrayList<ComponentFields> ComponentFields;
	// A new screen is in front until it goes to the background.
	private boolean isAppRunning = true;

	private WindowManager window;
	private ProgressDialog mprogress;
	final String spec = "http://api.example/ws/webservice.php?task=getArticleList";
	final String spec2 = "http://api.example/ws/webservice.php?task=getCategoryList";
	String[][] trashedData;
	/**
	 * Created with the activity on the main thread, so finalizeDelete posted through it runs where
	 * the dialog and Toast may be touched.
	 */
	private Handler handler = new Handler();

	/**
	 * Shows a dialog that the user can't cancel. The chain must end in finalizeDelete or
	 * dm_error_callback to close it.
	 */
	public void SyncApp() {

		mprogress = new ProgressDialog(this);
		mprogress.setMessage("Please wait ...");
		mprogress.setCancelable(false);
		mprogress.show();
		dm = new DownloadManager(this);
		dbHelper = new DataBaseHelper(this);
		String categoryLMD = "";

		if (dbHelper.checkDataBase() == true) {
			categoryLMD = dbHelper.getCategoryLMD();
			Log.e("FACERECON", categoryLMD + " test ");

			// An empty categoryLMD is passed when there is no database or no stored date. A flag
			// of 1 from an earlier run stays as it is.
			if (categoryLMD != null) {
				flag = 1;

			} else {
				categoryLMD = "";

			}
		}

		window = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		dm.getCategoryList(width, height, categoryLMD);
	}

	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop ");
		applicationdidenterbackground();
	}

	public void applicationdidenterbackground() {
		// While ShareActivity.InShare is set, one stop is ignored and the mark is used up;
		// otherwise a stop with an unfocused window marks the app as in the background.
		if( !ShareActivity.InShare ) {
			if( !isWindowFocused ) {
				System.out.println("--------application");
				isAppWentToBg = true;
				isAppRunning = false;
			}
		}
		else {
			ShareActivity.InShare = false;
		}
	}
	public void onBackPressed() {
		isBackPressed = true;
		Log.d(TAG, "onBackPressed " + isBackPressed + getLocalClassName());
		super.onBackPressed();
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        isWindowFocused = hasFocus;
        // After back, the next focus loss forces isWindowFocused to true. Trace: back sets
        // isBackPressed, hasFocus false clears it and sets focused, and the following onStop then
        // marks nothing.
        if( isBackPressed && !hasFocus ) {
        	isBackPressed = false;
        	isWindowFocused = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

	@Override
	public void dm_callback(String response, String serviceName) {

		// The steps go on when isAppRunning is true or when this package's activity is on top;
		// either one is enough.
		if (isAppRunning || !isApplicationSentToBackground()) {


			if (serviceName.equals("getCategoryList")) {

				Category = XmlHelper.getCategoryList(response);
				System.out.println("--------" + Category.size());
				SharedPreferences sp = getSharedPreferences("Sync_Settings", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// The sync time is stored when the category reply arrives, before anything is
				// written.
				editor.putLong("server_sync_time", System.currentTimeMillis());
				editor.commit();

				if (flag > 0) {
					// Each insertUpdate call comes after a compileStatement for its own table;
					// keep them paired in this order.
					dbHelper.compileStatement("insert into categories(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget) values (?, ?, ?, ?, ?, ?, ?, ?)");
					dbHelper.insertUpdateCat(Category);
					// The constructor calls doInBackground directly on the current thread, and
					// execute is never called, so this requests the article list at once.
					new DownloadWebPageTask();
					System.out.println("ggggg--------" + flag);
				}

				else {
					String articleFMD = "";
					String articleLMD = "";

					if (dbHelper.checkDataBase() == true) {
						// The article dates are read before the new categories are inserted.
						articleLMD = dbHelper.getArticleLMD(0);
						articleFMD = dbHelper.getArticleFMD(0);
					}
					dbHelper.compileStatement("insert into categories(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget) values (?, ?, ?, ?, ?, ?, ?, ?)");
					dbHelper.insertUpdateCat(Category);
					System.out.println("ggggg2222--------" + flag);
					if (isAppRunning && !isApplicationSentToBackground()) {
						dm.getArticleList(articleLMD, articleFMD);
					}

				}
			} else if (serviceName.equals("getArticleList")) {

				Articles = XmlHelper.getArticleList(response);
				String comp = dbHelper.createComponentDataWSParamString(Articles);
				System.out.println("calling getComponentData");
				if (isAppRunning) {
					dm.getComponentData(comp);
				}

			} else if (serviceName.equals("getComponentData")) {
				try {
					if (response.contains("<error>")) {
						ComponentFields = new ArrayList<ComponentFields>();
					} else {
						// A reply holding "<error>" gives an empty list. storeData runs here
						// without the foreground check used by the other steps.
						ComponentFields = XmlHelper.getComponentData(response);
					}
				} catch (Exception e) {
					// A reply that can't be read counts as no component fields, as an error does.
					ComponentFields = new ArrayList<ComponentFields>();
				}
				storeData();

			} else if (serviceName.equals("getTrashList")) {
				trashedData = XmlHelper.getTrashData(response);
				if (isAppRunning && !isApplicationSentToBackground()) {
					deleteData();
				}

			}
		}
	}

	/**
	 * Deletion runs off the main thread, and finalizeDelete is posted back through handler.
	 */
	private void deleteData() {
		new Thread() {
			public void run() {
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
		if (mprogress != null) {
			mprogress.dismiss();
		}
		// Only update runs close the database and report completion.
		if (flag > 0) {
			dbHelper.closeDB();
			android.widget.Toast.makeText(this, "update complete",
					android.widget.Toast.LENGTH_SHORT).show();
		}
	}

	private void storeData() {
		new Thread() {
			public void run() {
				dbHelper.compileStatement("insert into articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat, readState) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				// Articles go first because insertUpdateArt returns the artcat rows written next.
				// The trash list is then requested from this worker thread.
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
		// The chain stops here, so the dialog that SyncApp showed is closed.
		if (mprogress != null) {
			mprogress.dismiss();
		}
		android.widget.Toast.makeText(this,
				"Error in service: " + serviceName + " Details: " + e.getMessage(),
				android.widget.Toast.LENGTH_SHORT).show();
	}

    public class DownReceiver extends BroadcastReceiver {
    	/**
    	 * This is the receiver's own dialog, separate from the activity's mprogress. It is created
    	 * from ctx on the first broadcast and reused after that.
    	 */
    	ProgressDialog mprogress;
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (mprogress == null) {
				mprogress = new ProgressDialog(ctx);
			}
			// Broadcasts from SyncService always carry the show extra; false dismisses the dialog
			// and stops the service.
			boolean show = intent.getExtras().getBoolean("show");
			if (show) {
				mprogress.setMessage("Please wait ...");
				mprogress.setCancelable(false);
				mprogress.show();
			}
			else {
				mprogress.dismiss();
				System.out.println("--------receiver called");
				Intent i = new Intent(SuperActivity.this, SyncService.class);
				ctx.stopService(i);
			}
		}
    }

    /**
     * The action matches the one that SyncService's initUpdateDialog and dismissUpdatePD send.
     */
    IntentFilter intentFilter = new IntentFilter("updateBroadcastIntentFilter");
    DownReceiver receiver = new DownReceiver();


    public boolean isOnline(Context con) {
    	boolean b = false;
    	ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
    	try {
    		// With no active network the result is null, and the caught exception leaves b false.
    		NetworkInfo ni = cm.getActiveNetworkInfo();
    		b = ni.isConnected();
    	}
    	catch(Exception e) {
    	}
    	return b;
    }
    
    /**
     * Looks at the top activity of the most recent task: true only when it belongs to another
     * package, and false for an empty list.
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
    
    private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
		public DownloadWebPageTask(){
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
