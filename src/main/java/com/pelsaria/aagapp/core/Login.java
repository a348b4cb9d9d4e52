/*
 * Activity that collects an email and password and signs the user in, online when a network is
 * active and offline otherwise. The online path posts the credentials from a worker thread and
 * hands the reply back to the UI thread through a Handler. The offline path compares against the
 * email and password digest saved by the last online login. Either success opens a category list,
 * an article detail or an article list, chosen from the launching intent's extras and the article
 * count. The current tab and each tab's list of intents live in ConstantData, which the back and
 * tab handlers read to reopen a screen.
 */
package com.pelsaria.aagapp.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.RestClient;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aagapp.util.XmlHelper;
import com.pelsaria.aonaface.ConstantData;
import com.pelsaria.aonaface.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class Login extends SuperActivity implements View.OnClickListener {
	
	/**
	 * Filled by isValidForm with trimmed text, then read by both login paths and by the worker
	 * thread in doLoginOnline.
	 */
	private String pwd;
	private String email;
	private EditText txtEmail;
	private EditText txtPwd;
	/**
	 * Only created on the online path, so it can still be null when doLoginOffline runs; that path
	 * checks before dismissing.
	 */
	private ProgressDialog pd; 
	/**
	 * Parsed by XmlHelper: index 0 is the token, and the next two entries are passed on to
	 * updateSetting.
	 */
	private String[] authResponse;
	private String label;
	public ArrayList<Category> categoryList;
	/**
	 * Stays 0 when the extra is missing or not a number; any value above 0 routes a successful
	 * login to CategoryList.
	 */
	int parent_id=0;
	/**
	 * Read once in onCreate; a count of exactly 1 sends the user straight to ArticleDetail.
	 */
	private int totalArticles;
	private DataBaseHelper dbHelper;
	int category_id;
	int article_id;
	/**
	 * Always set in onCreate, because Bundle.getBoolean returns false for a missing key, so
	 * unboxing it later has a value.
	 */
	Boolean articleDetail;
	private SharedPreferences settings;
	private String catwidget;
	/**
	 * A value of 1 suppresses the CategoryList route even when parent_id is above 0.
	 */
	int nosubcat;
	/**
	 * Created with the activity on the main thread, so runnables posted from the worker thread run
	 * on the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Starts the tab's previous screen before animateOut, so the exit transition applies to that
	 * switch.
	 */
	@Override
	public void onBackPressed() {
		ConstantData.removeTopListItems();
		openPreActivity();
		animateOut();
	}

	/**
	 * Runs ConstantData.removeTopListItems on every pause, not only when Back is pressed.
	 */
	protected void onPause() {
		ConstantData.removeTopListItems();
		super.onPause();
	}
	
	/**
	 * For the current tab, restarts the last stored intent of that tab, or a fresh root screen
	 * when the list is empty, then finishes. For example, with tab search and three stored
	 * intents, the intent at index 2 starts. If the tab matches none of the five values, nothing
	 * starts and the activity stays open.
	 */
	void openPreActivity() {
		if(ConstantData.tab == ConstantData.tabType.home)
		{ 
			if(ConstantData.homeIntentList.size() ==0) {
				Intent i = new Intent(Login.this, Main.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ConstantData.tab = ConstantData.tabType.home;
				startActivity(i);
			} else {
				ConstantData.tab = ConstantData.tabType.home;
				startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1));
			}
			finish();		
		}
		else if(ConstantData.tab== ConstantData.tabType.search)
		{
			if(ConstantData.searchIntentList.size() ==0) {
				Intent i = new Intent(Login.this,Search.class);
				ConstantData.tab = ConstantData.tabType.search;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				startActivity(i);
			} else {
				ConstantData.tab = ConstantData.tabType.search;
				startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1));
			}
			finish();
		}
		else if(ConstantData.tab == ConstantData.tabType.meeting)
		{
			if(ConstantData.meetingIntentList.size() ==0)
		{
			Intent i = new Intent(Login.this, CategoryList.class);
			// The meeting root screen gets a fixed parent_id plus a meetingTab flag.
			i.putExtra("parent_id", String.valueOf(49));
			i.putExtra("meetingTab", true);
			ConstantData.tab = ConstantData.tabType.meeting;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(i);
		}
			else
			{
				ConstantData.tab = ConstantData.tabType.meeting;
			 startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() - 1));
			}
			finish();
		}
		else if(ConstantData.tab == ConstantData.tabType.schedule)
		{
			if(ConstantData.scheduleIntentList.size() ==0) {
				Intent i = new Intent(Login.this, MyScheduleListing.class);
				i.putExtra("catid", String.valueOf(52));
				ConstantData.tab = ConstantData.tabType.schedule;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			else {
				ConstantData.tab = ConstantData.tabType.schedule;
				startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() - 1));
			}
			finish();
		}
		else if(ConstantData.tab== ConstantData.tabType.more)
		{
			if(ConstantData.moreIntentList.size() ==0) {
				Intent i = new Intent(Login.this,More.class); 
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
	 * The article_id and catid extras must be numeric strings, or parseInt throws and creation
	 * fails. The other extras are optional and keep their defaults when reading them fails.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);

		Bundle bundle = this.getIntent().getExtras();
		article_id = Integer.parseInt(bundle.getString("article_id"));
		category_id = Integer.parseInt(bundle.getString("catid"));

		try {
			parent_id = Integer.parseInt(bundle.getString("parent_id"));
		} 
		catch(Exception e) {}
		try { 
			articleDetail = bundle.getBoolean("articleDetail");
		}
		catch(Exception e) {}
		try { 
			nosubcat = Integer.parseInt(bundle.getString("nosubcat"));
		}
		catch(Exception e) {}
		catwidget = bundle.getString("catwidget");

		// Must come before setContentView, since Android rejects window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			setContentView(R.layout.login_landscape);
		} else {
			setContentView(R.layout.login);
		}

		// The same preferences file holds the last email and digest that doLoginOffline checks.
		settings = getSharedPreferences("aonafacePrefsFile", MODE_PRIVATE);
		dbHelper = new DataBaseHelper(this);
		label = "Login";
		totalArticles = dbHelper.getArticleCount(category_id);
		setNavigation();	
		setTabButtonBG();
	}

	/**
	 * Lights up the icon of the active tab; any exception, such as a missing view, is ignored.
	 */
	void setTabButtonBG()
	{
		try {
			if(ConstantData.tab == ConstantData.tabType.home)
			{
				findViewById(R.id.home).setBackgroundResource(R.drawable.home_ico_on); 
			}			
			else if(ConstantData.tab== ConstantData.tabType.search)
			{
				findViewById(R.id.search).setBackgroundResource(R.drawable.search_ico_on); 
			}
			else if(ConstantData.tab == ConstantData.tabType.meeting)
			{
				findViewById(R.id.meeting).setBackgroundResource(R.drawable.meeting_ico_on); 
			}
			else if(ConstantData.tab == ConstantData.tabType.schedule)
			{
				findViewById(R.id.schedule).setBackgroundResource(R.drawable.my_schedule_ico_on); 
			}
			else if(ConstantData.tab== ConstantData.tabType.more)
			{
				findViewById(R.id.more).setBackgroundResource(R.drawable.more_ico_on); 
			}
		} catch (Exception e) { }
	}

	/**
	 * setContentView inflates new views, so setNavigation must run again to rebind the listeners
	 * and the EditText fields. Text typed before the rotation is not copied into the new fields.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.login_landscape);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.login);
		}
		setNavigation();
	}

	/**
	 * Sets the heading, wires the back link and submit button, and caches the two input fields.
	 * Call it after every setContentView.
	 */
	private void setNavigation() {
		TextView tvHeading = (TextView) findViewById(R.id.heading);
		tvHeading.setText(label);

		LinearLayout backlink = (LinearLayout)findViewById(R.id.backlink);
		backlink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the keyboard before leaving, using the window token of the focused view.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 	
				finish();
				onBackPressed();
			}
		});

		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		txtEmail= (EditText) findViewById(R.id.txtEmail);
		txtPwd	= (EditText) findViewById(R.id.txtPwd);
	}

	/**
	 * Only the submit button is handled. The form must pass isValidForm first, and the progress
	 * dialog is shown only for the online path, where a callback dismisses it.
	 */
	@Override
	public void onClick(View v) {
		if(v.equals(findViewById(R.id.btnSubmit))) {
			if(isValidForm()) { 
				if(!isOnline(this)) {
					doLoginOffline();
				} else {
					pd = ProgressDialog.show(this,"Please Wait", "Authenticating...", true);
					doLoginOnline(); 
				}
			}
		}
	}

	/**
	 * The OK button only closes the dialog; the user stays on the login screen.
	 */
	public void showPopup(String title,String message)
	{
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			} });
		alert.show();
	}

	private void doLoginOffline() {
		Log.e("PrefEmail:" , settings.getString("email", "TEST"));
		// Only the pair of the last online login opens offline; its password is kept as a digest.
		String pwdDigest = digest(email, pwd);
		if(settings.getString("email", "").equals(email) && settings.getString("pwd", "").equals(pwdDigest)) {
			// Records the offline login in the database with fixed token values instead of a
			// server token.
			dbHelper.updateSetting(email, pwdDigest, "OFFLINE_TOKEN", "24", "2");
			// Routing example: parent_id 5 and nosubcat 0 give CategoryList; parent_id 0 with
			// totalArticles 1 gives ArticleDetail; otherwise ArticleList.
			if(parent_id >0 && nosubcat != 1) {
				// no progress dialog is shown when logging in offline
				if(pd != null) pd.dismiss();
				Intent i = new Intent(Login.this, CategoryList.class);
				i.putExtra("parent_id", String.valueOf(parent_id)); 
				ConstantData.removeTopListItems();
				ConstantData.addIntentList(i);
				startActivity(i);
				animateIn();
				finish();

			} else {
				if(pd != null) pd.dismiss();
				if(totalArticles == 1 || articleDetail) {
					System.out.println(article_id + " : " + category_id + " : " + catwidget);
					Intent i = new Intent(Login.this, ArticleDetail.class);
					i.putExtra("article_id", String.valueOf(article_id));
					i.putExtra("catid", String.valueOf(category_id));
					i.putExtra("catwidget", catwidget);
					ConstantData.removeTopListItems();
					ConstantData.addIntentList(i);
					startActivity(i);
					animateIn();
					finish();
				} else {
					// Unlike the online route, this ArticleList intent carries no catwidget extra.
					Intent i = new Intent(Login.this, ArticleList.class);
					i.putExtra("catid", String.valueOf(category_id));
					ConstantData.removeTopListItems();
					ConstantData.addIntentList(i);
					startActivity(i);
					animateIn();
					finish();
				}
			}
		} else {
			showPopup("Login Failed","Invalid username or password!");
		}
	}

	/**
	 * Network I/O runs on a new thread because Android forbids it on the main thread. Both the
	 * reply and any exception are posted back through handler, so the callbacks can touch dialogs
	 * and views. The task name is passed along so the callback picks its branch.
	 */
	private void doLoginOnline() {
		final String taskGetAuthenticationToken = "getAuthToken";

		new Thread() {
			public void run() {
				RestClient client = new RestClient("http://api.example/ws/webservice.php");
				client.AddParam("task",taskGetAuthenticationToken);
				client.AddParam("username",email);
				client.AddParam("password",pwd);
				
				try {
					// The credentials go in the request body, not in the address.
					client.Execute(RestClient.RequestMethod.POST);
					final String response = client.getResponse();
					handler.post(new Runnable() {
						public void run() {
							callback(response,taskGetAuthenticationToken);
						}
					});
				} catch (final Exception ex){
					handler.post(new Runnable() {
						public void run() {
							callback(ex);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Returns false when there is no active network: getActiveNetworkInfo then returns null, and
	 * the resulting exception is caught.
	 */
	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean status = false;
		try {
			status = cm.getActiveNetworkInfo().isConnected();
		} catch (Exception e) {}
		return status;
	}

	/**
	 * A reply containing an error element is handled first: the dialog closes and the server's
	 * message is shown. Otherwise the email and digest are saved before the token is checked, so
	 * they are stored for any reply without an error element.
	 */
	private void callback(String response, String serviceName) {
		if(response.contains("<error>")) {
			pd.dismiss();
			String errorMsg = XmlHelper.getErrorMessage(response);
			Log.e("ABA:"+serviceName, errorMsg);
			showPopup("Login Faied", errorMsg);
			return;
		}
		if(serviceName.equals("getAuthToken")) {
			authResponse = XmlHelper.getAuthResponse(response);
			if(pd.isShowing())
				pd.dismiss();

			String pwdDigest = digest(email, pwd);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("email", email);
			editor.putString("pwd", pwdDigest);
			editor.commit();
			
			// A non-empty token means success; the token and the next two entries are written
			// through updateSetting, then the same three-way routing as offline follows.
			if(authResponse[0] != "") {
				dbHelper.updateSetting(email, pwdDigest, authResponse[0], authResponse[1], authResponse[2]);

				if(parent_id > 0 && nosubcat != 1) {
					Intent i = new Intent(Login.this, CategoryList.class);
					i.putExtra("parent_id", String.valueOf(parent_id)); 
					ConstantData.addIntentList(i);
					ConstantData.removeTopListItems();
					startActivity(i);
					animateIn();
					finish();
				} else {
					if(totalArticles == 1 || articleDetail) { 
						Intent i = new Intent(Login.this, ArticleDetail.class);
						i.putExtra("article_id", String.valueOf(article_id)); 
						i.putExtra("catid", String.valueOf(category_id));
						i.putExtra("catwidget", catwidget);
						ConstantData.removeTopListItems();
						ConstantData.addIntentList(i);
						startActivity(i);
						animateIn();
						finish();
					} else {
						Intent i = new Intent(Login.this, ArticleList.class);
						i.putExtra("catid", String.valueOf(category_id));
						i.putExtra("catwidget", catwidget);
						ConstantData.removeTopListItems();
						ConstantData.addIntentList(i);
						startActivity(i);
						animateIn();
						finish();
					}
				} 
			} else {
				showPopup("Login Faied", "Invalid username or password!");
			}
		} 
	}

	/**
	 * Receives any exception from Execute or getResponse. The message may be null, which
	 * String.valueOf logs as "null".
	 */
	private void callback(Exception e) {
		Log.e("Login callback error response", String.valueOf(e.getMessage()));
		pd.dismiss();
		showPopup("Login Failed", "The server could not be reached. Please try again.");
	}

	/** The stored form of a password: a PBKDF2 digest salted with the user name. */
	private static String digest(String email, String pwd) {
		// The email bytes in UTF-8 are the salt, with 1000 iterations and a 256-bit key. The
		// 32-byte result encodes to 44 Base64 characters with one trailing '=', so the same email
		// and password always give the same string. Any failure is rethrown unchecked and ends the
		// calling login attempt.
		try {
			javax.crypto.spec.PBEKeySpec spec = new javax.crypto.spec.PBEKeySpec(pwd.toCharArray(), email.getBytes("UTF-8"), 1000, 256);
			byte[] key = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return android.util.Base64.encodeToString(key, android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private boolean isValidForm()
	{
		// check for empty
		txtEmail= (EditText) findViewById(R.id.txtEmail);
		txtPwd= (EditText) findViewById(R.id.txtPwd);

		email	= txtEmail.getText().toString().trim();
		pwd		= txtPwd.getText().toString().trim();

		if(!email.equals("") && !pwd.equals("")) {
			return true;
		}
		else {
			Toast.makeText(this, "Invalid username or password!", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	//Tab button clicks
	public void homeTab(View view)
	{ 
		// Tapping the tab that is already current, or one with no stored intents, opens a fresh
		// root screen; otherwise the tab's last intent resumes.
		if(ConstantData.homeIntentList.size() ==0 || ConstantData.tab == ConstantData.tabType.home) {
			Intent i = new Intent(Login.this, Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ConstantData.tab = ConstantData.tabType.home;
			startActivity(i); 
		} else {
			ConstantData.tab = ConstantData.tabType.home;
			startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1));
		}
		finish();
		animateIn();
	}
	public void searchTab(View view)
	{
		// Same rule as homeTab, for the search tab.
		if(ConstantData.searchIntentList.size() ==0 || ConstantData.tab == ConstantData.tabType.search) {
			Intent i = new Intent(Login.this,Search.class); 
			ConstantData.tab = ConstantData.tabType.search;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			startActivity(i); 
		} else {
			ConstantData.tab = ConstantData.tabType.search;
			startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1));
		}
		finish();
		animateIn();
	}
	public void meetingTab(View view)
	{
		// Same rule for the meeting tab, whose root gets the fixed parent_id and meetingTab
		// extras.
		if(ConstantData.meetingIntentList.size() ==0 || ConstantData.tab == ConstantData.tabType.meeting) {
			Intent i = new Intent(Login.this, CategoryList.class); 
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
		animateIn();
	}
	public void scheduleTab(View view)
	{
		// Same rule for the schedule tab, whose root gets a fixed catid.
		if(ConstantData.scheduleIntentList.size() ==0 || ConstantData.tab == ConstantData.tabType.schedule) {
			Intent i = new Intent(Login.this, MyScheduleListing.class);
			i.putExtra("catid", String.valueOf(52));
			ConstantData.tab = ConstantData.tabType.schedule;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i); 
		} else {
			ConstantData.tab = ConstantData.tabType.schedule;
			startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() - 1));
		}
		finish();
		animateIn();
	}

	public void moreTab(View view)
	{
		// Same rule for the more tab.
		if(ConstantData.moreIntentList.size() ==0 || ConstantData.tab == ConstantData.tabType.more) {
			Intent i = new Intent(Login.this,More.class); 
			ConstantData.tab = ConstantData.tabType.more;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i); 
		} else {
			ConstantData.tab = ConstantData.tabType.more;
			startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() - 1));
		}
		finish();
		animateIn();
	}

	@Override
	protected void onDestroy() {
		// Closes the database helper opened in onCreate.
		dbHelper.closeDB();
		super.onDestroy();
	}

	private void animateIn() {
		// Takes effect only when called right after startActivity or finish, as every caller here
		// does.
		overridePendingTransition (R.anim.activity_start_push_up_in,R.anim.activity_start_push_up_out);  
	}

	private void animateOut() {
		overridePendingTransition (R.anim.activity_end_push_up_in,R.anim.activity_end_push_up_out);  
	}
	
	@Override
	public void onStart(){
		// Starts an analytics session with the id from string resources; onStop ends it.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
}
