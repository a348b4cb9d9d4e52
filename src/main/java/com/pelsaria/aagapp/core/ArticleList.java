/*
 * Shows the articles of one category from the local database, with in-place search over categories
 * and articles, and a bottom tab bar. Navigation is kept in per-tab Intent lists on ConstantData.
 * Back and tab buttons reopen the last Intent of a list, and addSearchData writes the current
 * search into that Intent so onCreate can restore it. The Check For Updates button starts a chain
 * driven by dm_callback: article list, category list, component data, storeData on a worker
 * thread, trash list, deleteData, then callback_dbUpdated relaunches this activity. When the
 * widget extra contains "13" and no LinkedIn update is saved yet, onCreate offers to upload a
 * profile through UpdateFromLinkedIn, which then starts the same chain.
 */
package com.pelsaria.aagapp.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelsaria.aagapp.classes.Artcat;
import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.classes.CategoryArticltesAdapter;
import com.pelsaria.aagapp.classes.ComponentFields;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.DownloadManager;
import com.pelsaria.aagapp.util.DownloadManagerCallback;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aagapp.util.XmlHelper;
import com.pelsaria.aonaface.ConstantData;
import com.pelsaria.aonaface.R;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("ResourceAsColor")
public class ArticleList extends SuperActivity implements
		View.OnClickListener, DownloadManagerCallback {
	/**
	 * Static and reassigned in onCreate and onResume, so it always holds the rows of the most
	 * recently loaded instance. doSearch passes it to getAllArticlesbyArticle when the search
	 * scope is 1.
	 */
	public static ArrayList<Articles> articleList;
	private DataBaseHelper dbHelper;
	private DownloadManager dm;
	/**
	 * Articles, Category and ComponentFields hold the parsed result of each download step between
	 * callbacks. storeData reads all three, so it may run only after the getComponentData step has
	 * filled the last one.
	 */
	private ArrayList<Articles> Articles;
	private ArrayList<Category> Category;
	private ArrayList<ComponentFields> ComponentFields;
	private ArrayList<Artcat> artcat;
	private ArticleAdapter adapter;
	/**
	 * Created by the update button or by UpdateFromLinkedIn before any download starts.
	 * dm_callback, callback_dbUpdated and dm_error_callback call setMessage or dismiss on it and
	 * expect it to be set.
	 */
	private ProgressDialog pd;
	/**
	 * Built during field initialisation, which runs on the main thread, so Runnables posted from
	 * the worker thread in deleteData run on the UI thread.
	 */
	private Handler handler = new Handler();
	private TextView cancel;
	ToggleButton events, all;
	ListView listView;
	EditText searchbox;
	/**
	 * Search scope: 1 limits results to parent_id and the loaded articleList, 0 searches from
	 * category 0 without that limit. The two toggle listeners keep it in step with the buttons.
	 */
	int search = 1;
	/**
	 * Same value as catid. It is used as the search root when the scope is 1.
	 */
	int parent_id;
	LinearLayout layout;
	String label;

	private int catid;
	String widget;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	boolean ishelp;
	LinearLayout LinearLayoutSearch_category;
	/**
	 * Read from the "showback" extra and defaults to true. setNavigation hides the back link when
	 * it is false.
	 */
	boolean showBack;

	@Override
	public void onBackPressed() {
		// Pops this screen's entry from the current tab's list before openPreActivity reads the
		// last remaining entry.
		ConstantData.removeTopListItems();
		openPreActivity();
		animateOut();
	}

	/**
	 * For the current tab, reopens the last Intent of that tab's list with SINGLE_TOP|CLEAR_TOP,
	 * or starts the tab's root screen when the list is empty. It always finishes this activity.
	 * Example: on the home tab with two stored Intents, the one at index 1 is started.
	 */
	void openPreActivity() {

		if (ConstantData.tab == ConstantData.tabType.home) {
			if (ConstantData.homeIntentList.size() == 0) {
				Intent i = new Intent(ArticleList.this, Main.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				ConstantData.tab = ConstantData.tabType.home;
				startActivity(i);
			} else if (ConstantData.homeIntentList.size() > 0) {
				ConstantData.tab = ConstantData.tabType.home;
				Intent intent = ConstantData.homeIntentList
						.get(ConstantData.homeIntentList.size() - 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
		} else if (ConstantData.tab == ConstantData.tabType.search) {
			if (ConstantData.searchIntentList.size() == 0) {
				Intent i = new Intent(ArticleList.this, Search.class);
				ConstantData.tab = ConstantData.tabType.search;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else if (ConstantData.searchIntentList.size() > 0) {
				ConstantData.tab = ConstantData.tabType.search;
				Intent intent = ConstantData.searchIntentList
						.get(ConstantData.searchIntentList.size() - 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
		} else if (ConstantData.tab == ConstantData.tabType.meeting) {
			if (ConstantData.meetingIntentList.size() == 0) {
				Intent i = new Intent(ArticleList.this, CategoryList.class);
				i.putExtra("parent_id", String.valueOf(49));
				i.putExtra("meetingTab", true);
				ConstantData.tab = ConstantData.tabType.meeting;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else if (ConstantData.meetingIntentList.size() > 0) {
				ConstantData.tab = ConstantData.tabType.meeting;
				Intent intent = ConstantData.meetingIntentList
						.get(ConstantData.meetingIntentList.size() - 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
		} else if (ConstantData.tab == ConstantData.tabType.schedule) {
			if (ConstantData.scheduleIntentList.size() == 0) {
				Intent i = new Intent(ArticleList.this, MyScheduleListing.class);
				i.putExtra("catid", String.valueOf(52));
				ConstantData.tab = ConstantData.tabType.schedule;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else if (ConstantData.scheduleIntentList.size() > 0) {
				ConstantData.tab = ConstantData.tabType.schedule;
				Intent intent = ConstantData.scheduleIntentList
						.get(ConstantData.scheduleIntentList.size() - 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
		} else if (ConstantData.tab == ConstantData.tabType.more) {
			if (ConstantData.moreIntentList.size() == 0) {
				Intent i = new Intent(this, More.class);
				ConstantData.tab = ConstantData.tabType.more;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			// Uses REORDER_TO_FRONT instead of SINGLE_TOP|CLEAR_TOP, so an existing instance of
			// the stored screen is moved forward rather than the stack above it being cleared.
			if (ConstantData.moreIntentList.size() > 0) {
				ConstantData.tab = ConstantData.tabType.more;
				Intent intent = ConstantData.moreIntentList
						.get(ConstantData.moreIntentList.size() - 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker((String) ConstantData.TRACKING_ID);
		// All extras below are read from this bundle without a null check, so the activity must be
		// started with at least one extra.
		Bundle bundle = getIntent().getExtras();
		System.out.println("hihhi" + bundle.getString("catid"));
		// A missing or non-numeric "catid" makes parseInt throw, and catid falls back to 0.
		try {
			catid = Integer.parseInt(bundle.getString("catid"));
		} catch (Exception e) {
			catid = 0;
		}
		try {
			// The back link is shown unless the caller passed "showback" explicitly.
			if (bundle.containsKey("showback"))
				showBack = bundle.getBoolean("showback");
			else
				showBack = true;
		} catch (Exception e) {
		}
		try {
			ishelp = bundle.getBoolean("ishelp");
		} catch (Exception e) {
			ishelp = false;
		}
		// The search root starts at the category being shown.
		parent_id = catid;
		// Has to come before setContentView, or the window feature request is refused.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			setContentView(R.layout.list);
		else {
			setContentView(R.layout.list);
		}
		// Hidden until a search produces a result or "no match" header.
		layout = (LinearLayout) findViewById(R.id.LinearLayoutBlank);
		layout.setVisibility(View.GONE);
		LinearLayoutSearch_category = (LinearLayout) findViewById(R.id.LinearLayoutSearch_category);
		LinearLayoutSearch_category.setVisibility(View.GONE);
		searchbox = (EditText) findViewById(R.id.searchkeyword);
		cancel = (TextView) findViewById(R.id.cancel);
		events = (ToggleButton) findViewById(R.id.events);
		// Starts checked to match the initial scope of 1.
		events.setChecked(true);
		all = (ToggleButton) findViewById(R.id.all);
		listView = (ListView) findViewById(R.id.list);

		searchbox.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action runs a search. Other editor actions fall
				// through unhandled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch(null);
					handled = true;
				}
				return handled;
			}
		});

		events.setTextColor(Color.WHITE);
		all.setTextColor(Color.BLACK);
		// The two toggles act as a radio pair. Checking "all" sets scope 0 and unchecks events,
		// whose listener then swaps the text colours. Only this listener calls doSearch, so a tap
		// on either toggle ends in exactly one search from here: tapping events unchecks all,
		// which runs this listener.
		all.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					search = 0;
					events.setChecked(false);

				} else {
					search = 1;
					events.setChecked(true);

				}

				doSearch(null);
			}
		});

		// Keeps scope and colours in step. It calls setChecked on "all" only to mirror the state,
		// and that call triggers a search through all's listener when the state actually changes.
		events.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					search = 1;
					all.setChecked(false);
					events.setTextColor(Color.WHITE);
					all.setTextColor(Color.BLACK);
				} else {
					search = 0;
					all.setChecked(true);
					events.setTextColor(Color.BLACK);
					all.setTextColor(Color.WHITE);
				}
			}

		});

		// Touching the box reveals the scope toggles. Returning false lets the EditText still take
		// focus and open the keyboard.
		searchbox.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LinearLayoutSearch_category.setVisibility(View.VISIBLE);
				return false;
			}
		});

		// In help mode the whole search bar is removed.
		if (ishelp) {
			findViewById(R.id.LinearLayoutSearch_main).setVisibility(View.GONE);
		}

		dbHelper = new DataBaseHelper(this);
		dm = new DownloadManager(this);
		// Rows for this category; the same call with the same arguments refreshes them in
		// onResume.
		articleList = dbHelper.getAllArticles(catid, 0);
		// label becomes the events toggle text here and the heading in setNavigation, so it must
		// be set before setNavigation runs.
		label = dbHelper.getCategoryName(catid, "check");
		events.setText(label);
		// isBadger is true when the category's comma-separated widget list has an entry equal to
		// "12". For example, "5,12" gives true and "5,120" gives false. The adapter then shows a
		// read marker per row.
		boolean isBadger=false;
		ArrayList<Category> categoryList = dbHelper.selectCategory(catid);
		if(categoryList.size()>0)
		{
			String[] widgets = categoryList.get(0).widget.split(",");
			for (int i = 0; i < widgets.length; i++) {
				if(widgets[i].equalsIgnoreCase("12"))
					isBadger=true;
			}
		}
		adapter = new ArticleAdapter(this, R.layout.list_row_new, articleList,isBadger);
		setNavigation(this);

		setTabButtonBG();

		// Cancel restores the category adapter, clears the headers and the keyboard, and records
		// an empty search with scope 1 in the tab's stored Intent so a reopened screen starts
		// unfiltered.
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("in cancel");
				listView.setAdapter(adapter);
				searchbox.setText("");
				layout.setVisibility(View.GONE);
				findViewById(R.id.no_result).setVisibility(View.GONE);
				LinearLayoutSearch_category.setVisibility(View.GONE);
				try {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					// getCurrentFocus can return null when nothing has focus. The resulting
					// exception is swallowed, so cancel still completes.
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {

				}
				addSearchData("", 1);
			}
		});

		listView.setAdapter(adapter);

		// Restores a search saved by addSearchData or callback_dbUpdated. A missing or non-numeric
		// "selectedTab" throws inside parseInt and the restore is skipped with only a log line.
		try {
			String searchKeyword = bundle.getString("search");
			if ((searchKeyword != null)
					&& (searchKeyword.equalsIgnoreCase("") == false)) {
				searchbox.setText(searchKeyword);
				LinearLayoutSearch_category.setVisibility(View.VISIBLE);
				int selectedTab = Integer.parseInt(bundle
						.getString("selectedTab"));
				this.search = selectedTab;
				if (selectedTab == 0) {
					System.out.println("if");
					// Checking "all" fires its listener, which already sets scope 0 and runs
					// doSearch before the explicit call below.
					all.setChecked(true);
					this.doSearch(null);
				} else {
					System.out.println("else");
					// events is already checked from the setup above, so this setChecked fires no
					// listener and the explicit doSearch does the work.
					events.setChecked(true);
					this.doSearch(null);
				}
			}
		} catch (Exception e) {
			System.out.println("Exception in getting search key");
		}

		try {
			// A missing extra leaves widget as "", which splits to a single empty entry and so
			// never matches "13".
			widget = bundle.getString("catwidget");
			if (widget == null) {
				widget = "";
			}
		} catch (Exception e) {
			widget = "";
		}
		String[] w = widget.split(",");
		boolean showLoginDialog = false;
		for (int i = 0; i < w.length; i++) {
			if (w[i].equalsIgnoreCase("13"))
				showLoginDialog = true;
		}
		System.out.println("@--widget " + widget + " : "
				+ dbHelper.haveUpdatedFromLinkedIn(this));
		// The profile prompt appears only until a LinkedIn update flag has been saved, and only
		// for categories whose widget list contains "13". A missing required JSON key, or an empty
		// positions array, throws and is caught, so no dialog is shown.
		if (!dbHelper.haveUpdatedFromLinkedIn(this) && showLoginDialog)
			try {
				String data = dbHelper.getLinkedInLoginData(this);
				JSONObject jObj = new JSONObject(data);
				String fname = jObj.getString("firstName");
				String lname = jObj.getString("lastName");

				// pictureUrl and summary are optional and default to an empty string. The other
				// keys read here are required.
				String pictureUrl = "";
				if (jObj.has("pictureUrl")) {
					pictureUrl = jObj.getString("pictureUrl");
				}
				String id = jObj.getString("id");
				String email = jObj.getString("emailAddress");
				String summary = "";
				if (jObj.has("summary")) {
					summary = jObj.getString("summary");
				}
				String industry = jObj.getString("industry");

				// getString returns a nested object as its JSON text, which is parsed again here.
				// This works whether "location" is stored as an object or as a JSON string.
				JSONObject locationJson = new JSONObject(
						jObj.getString("location"));
				String locationName = locationJson.getString("name");

				JSONObject profileObj = new JSONObject(
						jObj.getString("positions"));
				// Only the first entry of positions.values supplies the title and company; a
				// company without "name" gives an empty orgName.
				JSONArray jArray = new JSONArray(profileObj.getString("values"));
				JSONObject jobjOrganiZation = (JSONObject) jArray.get(0);
				JSONObject jobjOrg = new JSONObject(
						jobjOrganiZation.getString("company"));

				String title = jobjOrganiZation.getString("title");

				String martId = dbHelper.getLinkedInLoginmatchedArtId(this);
				String mcatId = dbHelper.getLinkedInLoginmatchedCatId(this);
				String orgName = "";
				if (jobjOrg.has("name"))
					orgName = jobjOrg.getString("name");

				// Every value goes through escapeXml, so characters such as < and & inside a field
				// cannot close or break the surrounding elements.
				String profile = "<profile><lastName>"
						+ escapeXml(lname)
						+ "</lastName><id>"
						+ escapeXml(id)
						+ "</id><article_id>"
						+ escapeXml(martId)
						+ "</article_id>"
						+ "<firstName>"
						+ escapeXml(fname)
						+ "</firstName><summary>"
						+ escapeXml(summary)
						+ "</summary><email>"
						+ escapeXml(email)
						+ "</email><location>"
						+ escapeXml(locationName)
						+ "</location><catid>"
						+ escapeXml(mcatId)
						+ "</catid><pictureUrl>"
						+ escapeXml(pictureUrl)
						+ "</pictureUrl><company>"
						+ escapeXml(orgName)
						+ "</company><title>"
						+ escapeXml(title)
						+ "</title><industry>"
						+ escapeXml(industry)
						+ "</industry></profile>";
				showUpdateAlert(profile);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * htmlEncode replaces <, >, &, ' and " with entities. For example, "R&D <x>" becomes "R&amp;D
	 * &lt;x&gt;". A null input is passed through as null.
	 */
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Lights the icon of the current tab only; the other tab icons keep the layout's default
	 * background.
	 */
	void setTabButtonBG() {
		if (ConstantData.tab == ConstantData.tabType.home)
			findViewById(R.id.home).setBackgroundResource(R.drawable.home_ico_on);
		else if (ConstantData.tab == ConstantData.tabType.search)
			findViewById(R.id.search).setBackgroundResource(
					R.drawable.search_ico_on);
		else if (ConstantData.tab == ConstantData.tabType.meeting)
			findViewById(R.id.meeting).setBackgroundResource(
					R.drawable.meeting_ico_on);
		else if (ConstantData.tab == ConstantData.tabType.schedule)
			findViewById(R.id.schedule).setBackgroundResource(
					R.drawable.my_schedule_ico_on);
		else if (ConstantData.tab == ConstantData.tabType.more)
			findViewById(R.id.more).setBackgroundResource(R.drawable.more_ico_on);
	}

	/**
	 * Saves the keyword and scope into the tab's stored Intent, queries categories and articles
	 * for the scope, shows a count header, and replaces the list adapter with a mixed list whose
	 * row clicks open articles or categories.
	 */
	public void doSearch(View view) {
		System.out.println("@----doSearch called");
		String keyword = String.valueOf(searchbox.getText());
		if (keyword.equalsIgnoreCase("")) {
			addSearchData("", search);
		} else {
			addSearchData(keyword, search);
		}
		ArrayList<Category> categoryList = new ArrayList<Category>();
		ArrayList<Articles> articalList = new ArrayList<Articles>();

		// Scope 0 queries from category 0 and takes articles within the matched categories. Scope
		// 1 queries below parent_id and narrows the loaded articleList. Any other scope leaves
		// both lists empty and shows "No match found".
		if (search == 0) {
			categoryList = dbHelper.getAllCategories(keyword, 0);
			System.out.println("categoryList" + categoryList.size());

			articalList = dbHelper.getAllArticles(keyword, 0, categoryList);
		} else if (search == 1) {
			categoryList = dbHelper.getAllCategories(keyword, parent_id);
			System.out.println("categoryList2 " + categoryList.size());

			articalList = dbHelper.getAllArticlesbyArticle(keyword, parent_id,
					categoryList, articleList);
		}

		// removeAllViews stops headers from earlier searches piling up. The count adds both lists;
		// for example, 2 categories and 3 articles give "5 results found".
		if (categoryList.isEmpty() && articalList.isEmpty()) {
			if (layout.getChildCount() > 0)
				layout.removeAllViews();

			layout.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView rowTextView = new TextView(this);
			rowTextView.setText(" No match found");
			rowTextView.setTextColor(getResources().getColor(R.color.black));
			rowTextView.setTextSize(15);
			findViewById(R.id.no_result).setVisibility(View.VISIBLE);
			layout.addView(rowTextView, param);

		} else {
			if (layout.getChildCount() > 0)
				layout.removeAllViews();

			layout.setVisibility(View.VISIBLE);
			findViewById(R.id.no_result).setVisibility(View.GONE);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView rowTextView = new TextView(this);
			rowTextView.setText((categoryList.size() + articalList.size())
					+ " results found");
			rowTextView.setTextColor(getResources().getColor(R.color.black));
			rowTextView.setTextSize(15);
			layout.addView(rowTextView, param);
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchbox.getWindowToken(), 0);

		ArrayList<String> values = new ArrayList<String>();
		// Categories are added first and articles after them, and the click handler indexes this
		// list by row position, so the adapter built from it must keep the same order. The "type"
		// key chooses the click path.
		final ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();

		int i;
		for (i = 0; i < categoryList.size(); i++) {
			values.add(categoryList.get(i).getTitle());
			HashMap<String, String> hMap = new HashMap<String, String>();
			hMap.put("type", "category");
			hMap.put("title", categoryList.get(i).getTitle());
			hMap.put("img", categoryList.get(i).getImg());
			hMap.put("category_id", categoryList.get(i).getCategoryId());
			hMap.put("widget", categoryList.get(i).getWidget());
			listData.add(hMap);
		}

		for (i = 0; i < articalList.size(); i++) {
			values.add(articalList.get(i).getTitle());
			HashMap<String, String> hMap = new HashMap<String, String>();
			hMap.put("type", "Artical");
			hMap.put("title", articalList.get(i).getTitle());
			// Article rows carry no image; their "catid" may hold several ids separated by ";".
			hMap.put("img", "");
			hMap.put("article_id", articalList.get(i).getArticle_id());
			hMap.put("catid", articalList.get(i).getCategory_id());
			hMap.put("widget", articalList.get(i).getCatWidget());
			listData.add(hMap);

		}

		CategoryArticltesAdapter CAAdapter = new CategoryArticltesAdapter(this,
				listData);
		listView.setAdapter(CAAdapter);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				if (listData.get(arg2).get("type").equals("Artical")) {
					Intent i = new Intent(ArticleList.this, ArticleDetail.class);
					String aid = listData.get(arg2).get("article_id");
					i.putExtra("article_id", aid);

					// an article may belong to several categories; open it in the first one
					String catid = listData.get(arg2).get("catid").split(";")[0];
					i.putExtra("catid", catid);

					String widget = listData.get(arg2).get("widget");
					i.putExtra("catwidget", widget);

					ConstantData.addIntentList(i);
					startActivity(i);
					animateIn();

				} else if (listData.get(arg2).get("type").equals("category")) {

					// A category with exactly one article is opened straight at that article when
					// the article has no component fields. A category with component fields, or
					// with any other article count, opens CategoryList instead.
					if (dbHelper.getArticleCount(Integer.parseInt(listData.get(
							arg2).get("category_id"))) == 1) {
						boolean isAuthWidget = false;
						String articleId = ""
								+ dbHelper
										.getArticleId(Integer
												.parseInt(listData
														.get(arg2).get(
																"category_id")));
						int totalFields = dbHelper.getComponentFieldCount(
								Integer.parseInt(articleId),
								Integer.parseInt(listData.get(arg2).get(
										"category_id")));
						String widget = listData.get(arg2).get("widget");

						String[] widgetParts;
						// The widget entry must equal "3" exactly. For example, "1,3" sets the
						// flag and "13" does not, which routes the user to Login when the stored
						// token has expired.
						widgetParts = widget.split(",");
						for (int yy = 0; yy < widgetParts.length; yy++) {
							// 3 for auth
							if (widgetParts[yy].compareTo("3") == 0) {
								isAuthWidget = true;
							}
						}
						if (totalFields == 0) {

							if (isAuthWidget) {
								if (dbHelper.isTokenExpired()) {
									Intent i = new Intent(ArticleList.this,
											Login.class);
									i.putExtra("article_id", articleId);
									i.putExtra("catid", String
											.valueOf(listData.get(arg2).get(
													"category_id")));
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
								} else {
									Intent i = new Intent(ArticleList.this,
											ArticleDetail.class);
									i.putExtra("article_id", articleId);
									i.putExtra("catid", String.valueOf(listData
											.get(arg2).get("category_id")));

									i.putExtra("catwidget", widget);

									ConstantData.addIntentList(i);

									startActivity(i);
									animateIn();
								}
							} else {
								Intent i = new Intent(ArticleList.this,
										ArticleDetail.class);
								i.putExtra("article_id", articleId);
								i.putExtra(
										"catid",
										String.valueOf(listData.get(arg2).get(
												"category_id")));

								i.putExtra("catwidget", widget);

								ConstantData.addIntentList(i);

								startActivity(i);
								animateIn();
							}

						} else {
							Intent i = new Intent(ArticleList.this,
									CategoryList.class);
							i.putExtra("parent_id",
									String.valueOf(listData.get(arg2).get(
											"category_id")));
							// NEW_TASK|CLEAR_TASK clears the existing task, so going back from
							// CategoryList depends on the Intent added to ConstantData here rather
							// than on the activity stack.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							ConstantData.addIntentList(i);
							startActivity(i);
							animateIn();
						}
					} else {
						Intent i = new Intent(ArticleList.this,
								CategoryList.class);
						i.putExtra("parent_id", String.valueOf(listData.get(
								arg2).get("category_id")));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						ConstantData.addIntentList(i);
						startActivity(i);
						animateIn();
					}
				}
			}
		});

	}

	/**
	 * Writes the keyword and the scope as a string into the last Intent of the current tab's list,
	 * so that reopening that Intent makes onCreate rerun the search. Nothing happens when the list
	 * is null or empty.
	 */
	public void addSearchData(String keyword, int search) {
		if (ConstantData.tab == ConstantData.tabType.home) {
			if (ConstantData.homeIntentList != null
					&& ConstantData.homeIntentList.size() > 0) {
				Intent intent = ConstantData.homeIntentList
						.get(ConstantData.homeIntentList.size() - 1);
				intent.putExtra("search", keyword);
				intent.putExtra("selectedTab", String.valueOf(search));
			}
		} else if (ConstantData.tab == ConstantData.tabType.search) {
			if (ConstantData.searchIntentList != null
					&& ConstantData.searchIntentList.size() > 0) {
				Intent intent = ConstantData.searchIntentList
						.get(ConstantData.searchIntentList.size() - 1);
				intent.putExtra("search", keyword);
				intent.putExtra("selectedTab", String.valueOf(search));
			}
		} else if (ConstantData.tab == ConstantData.tabType.meeting) {
			if (ConstantData.meetingIntentList != null
					&& ConstantData.meetingIntentList.size() > 0) {
				Intent intent = ConstantData.meetingIntentList
						.get(ConstantData.meetingIntentList.size() - 1);
				intent.putExtra("search", keyword);
				intent.putExtra("selectedTab", String.valueOf(search));
			}
		} else if (ConstantData.tab == ConstantData.tabType.schedule) {
			if (ConstantData.scheduleIntentList != null
					&& ConstantData.scheduleIntentList.size() > 0) {
				Intent intent = ConstantData.scheduleIntentList
						.get(ConstantData.scheduleIntentList.size() - 1);
				intent.putExtra("search", keyword);
				intent.putExtra("selectedTab", String.valueOf(search));
			}
		} else if (ConstantData.tab == ConstantData.tabType.more) {
			if (ConstantData.moreIntentList != null
					&& ConstantData.moreIntentList.size() > 0) {
				Intent intent = ConstantData.moreIntentList
						.get(ConstantData.moreIntentList.size() - 1);
				intent.putExtra("search", keyword);
				intent.putExtra("selectedTab", String.valueOf(search));
			}
		}
	}

	/**
	 * Reloads the rows each time the activity returns to the front, so changes made on other
	 * screens, such as the read state used by the marker, show up. The new list replaces the
	 * adapter's items.
	 */
	@Override
	protected void onResume() {
		System.out.println("$$ ---- onresume");
		if (adapter != null) {
			articleList = dbHelper.getAllArticles(catid, 0);
			System.out.println("$$ ---- refreshed");
			adapter.notifyDataChanged(articleList);
		}

		super.onResume();
	}

	/**
	 * Both orientations inflate the same layout. setContentView creates new views, so
	 * setNavigation runs again to fill the heading, back link and update button on them.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.list);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.list);
		}
		setNavigation(this);
	}

	/**
	 * Sets up the header: title and back link, the per-day splash, and a Check For Updates button
	 * added to LinearLayout02.
	 */
	@SuppressLint("ResourceAsColor")
	private void setNavigation(final Context ctx) {
		TextView tvHeading = (TextView) findViewById(R.id.heading);
		tvHeading.setText(label);
		LinearLayout backlink = (LinearLayout) findViewById(R.id.backlink);
		if (!showBack)
			backlink.setVisibility(View.INVISIBLE);
		backlink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
				}
				// finish is called before onBackPressed, so the back link pops the tab list and
				// opens the previous screen in the same way as the system back key.
				finish();
				onBackPressed();
				return;
			}
		});
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		// The preferences file name is "adSplash_" plus catid, day of month, zero-based month and
		// year. For example, catid 7 on day 3 of the first month gives "adSplash_7_3_0_" followed
		// by the year, so showSplash gets a separate store for each category and day.
		final SharedPreferences sp = getSharedPreferences("adSplash_" + catid
				+ "_" + today.monthDay + "_" + today.month + "_" + today.year,
				MODE_PRIVATE);
		final Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		dbHelper.showSplash(catid, 0, width, height, this, this, sp);
		LinearLayout llButton = (LinearLayout) findViewById(R.id.LinearLayout02);

		Button btn = new Button(this);
		btn.setText("Check For Updates");
		btn.setBackgroundResource(R.color.checkforupdatesbtn);
		btn.setTextColor(Color.WHITE);
		btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		btn.setOnClickListener(new OnClickListener() {
			// Shows a blocking progress dialog, then asks for articles changed since the stored
			// dates. With no database file both dates stay empty. The reply arrives in dm_callback
			// as "getArticleList".
			public void onClick(View v) {
				// Progress dialog
				pd = ProgressDialog.show(ctx, "Please Wait",
						"Connecting to remote webserver.", true);
				pd.setMessage("Getting Updated Articles...");

				String articleFMD = "";
				String articleLMD = "";

				if (DataBaseHelper.checkDataBase()) {
					articleLMD = dbHelper.getArticleLMD(catid);
					articleFMD = dbHelper.getArticleFMD(catid);
				}
				dm.getArticleList(articleLMD, articleFMD);
			}
		});
		llButton.addView(btn);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDestroy() {
		dbHelper.closeDB();
		super.onDestroy();
	}

	/**
	 * Runs the update chain one step per reply: getArticleList leads to getCategoryList, then
	 * getComponentData, then storeData, whose worker requests getTrashList, then deleteData. Each
	 * step keeps its parsed result in a field for storeData.
	 */
	@Override
	public void dm_callback(String response, String serviceName) {
		System.out.println("@----dm_callback " + serviceName + response);
		// Any exception in the error check, including a null response, restarts this activity for
		// the same catid and finishes this one. Processing below still runs afterwards.
		try {
			if (response.contains("<error>")) {
				XmlHelper.getErrorMessage(response);
			}
		} catch (Exception e) {
			Intent i = new Intent(ArticleList.this, ArticleList.class);
			i.putExtra("catid", String.valueOf(catid));
			startActivity(i);
			finish();
			animateOut();
		}
		// Retrieve data from response
		if (serviceName.equals("getArticleList")) {
			Articles = XmlHelper.getArticleList(response);
			String categoryLMD = "";
			if (DataBaseHelper.checkDataBase()) {
				categoryLMD = dbHelper.getCategoryLMD();
				if (categoryLMD == null) {
					categoryLMD = "";
				}
			}
			// The screen size is sent with the category request.
			WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = window.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			dm.getCategoryList(width, height, categoryLMD);
		} else if (serviceName.equals("getCategoryList")) {
			Category = XmlHelper.getCategoryList(response);
			// The parameter string is built from the articles of the first step, so this step must
			// follow getArticleList.
			String paramStr = dbHelper.createComponentDataWSParamString(Articles);
			System.out.println("@----paramstr : " + paramStr);
			pd.setMessage("Getting Updated Articles...");
			dm.getComponentData(paramStr);
		} else if (serviceName.equals("getComponentData")) {
			ComponentFields = XmlHelper.getComponentData(response);
			pd.setMessage(ConstantData.updatingSystem);
			storeData();
		} else if (serviceName.equals("getTrashList")) {
			// The trashed ids are parsed here and removed from the database by deleteData.
			trashedData = XmlHelper.getTrashData(response);
			deleteData();
		}
	}

	/**
	 * The deletion runs on a worker thread. The result is posted through handler so that
	 * callback_dbUpdated can touch the dialog and start an activity on the UI thread.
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
						callback_dbUpdated();
					}
				});
			}
		}.start();

	}

	/**
	 * On a worker thread, compileStatement is called with each table's insert before the matching
	 * insertUpdate call. Articles must be stored before artcat, because the artcat rows are
	 * returned by insertUpdateArt. The trash request at the end continues the chain in
	 * dm_callback.
	 */
	private void storeData() {
		new Thread() {
			@Override
			public void run() {
				dbHelper.compileStatement("insert into categories(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget) values (?, ?, ?, ?, ?, ?, ?, ?)");
				dbHelper.insertUpdateCat(Category);

				dbHelper.compileStatement("insert into articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat, readState) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				System.out.println("@----storeData : " + Articles.size());
				artcat = dbHelper.insertUpdateArt(Articles);

				dbHelper.compileStatement("insert into artcat(article_id, catid, sortorder, last_modified_date, widget, datetimeformat) values (?, ?, ?, ?, ?, ?)");
				dbHelper.insertUpdateArtCat(artcat);
				dbHelper.compileStatement("insert into fielddetail(field_id, article_id, category_id, fieldname, fieldtype, fieldoptions ) values (?, ?, ?, ?, ?, ?)");
				dbHelper.insertUpdateCom(ComponentFields);
				dm.getTrashList();
			}
		}.start();
	}

	/**
	 * Ends the chain by relaunching this activity for the same category with CLEAR_TOP. The
	 * current keyword and scope are passed along; an empty keyword sends "search" as "" so
	 * onCreate skips the restore.
	 */
	private void callback_dbUpdated() {

		pd.dismiss();
		Intent i = new Intent(ArticleList.this, ArticleList.class);
		i.putExtra("catid", String.valueOf(catid));
		String keyword = String.valueOf(searchbox.getText());
		if (keyword.equalsIgnoreCase("")) {
			i.putExtra("search", "");
		} else {
			i.putExtra("search", keyword);
			i.putExtra("selectedTab", String.valueOf(search));

		}
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		animateIn();
		finish();
	}

	/**
	 * Ends any step of the chain: the progress dialog is closed and a short toast shows the
	 * service name and the exception message.
	 */
	@Override
	public void dm_error_callback(final Exception e, final String serviceName) {
		pd.dismiss();
		Toast.makeText(ArticleList.this,
				"Error in service: " + serviceName + " Details: " + e.getMessage(),
				Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("ResourceAsColor")
	private class ArticleAdapter extends ArrayAdapter<Articles> {
		private ArrayList<Articles> items;
		private Context ctx;
		private boolean badgerWidget;

		public ArticleAdapter(final Context context,
				final int textViewResourceId, final ArrayList<Articles> items,boolean badgerWidget) {
			super(context, textViewResourceId, items);
			this.ctx = context;
			this.items = items;
			this.badgerWidget=badgerWidget;
		}

		/**
		 * Swaps in a new list before refreshing. getCount and getView read items, so the refreshed
		 * rows come from this list.
		 */
		public void notifyDataChanged(ArrayList<Articles> al) {
			this.items = al;
			notifyDataSetChanged();
		}

		// The rows come from items, which notifyDataChanged replaces, not from the list given to
		// the constructor.
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Reuses convertView when given and inflates list_row_new otherwise. Each bind also sets a
		 * new click listener on the row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_row_new, null);
			}
			final Articles item = items.get(position);
			if (item != null) {
				TextView lblDateFormat = (TextView) v
						.findViewById(R.id.lblDateFormat);
				String DateFormat = item.datetimeformat;
				// A datetimeformat of "?" leaves the date label as it is.
				if (lblDateFormat != null && DateFormat.equalsIgnoreCase("?") == false) {
					lblDateFormat.setText(DateFormat);
				}
				TextView lblTitle = (TextView) v.findViewById(R.id.lblTitle);
				ImageView catimg = (ImageView) v.findViewById(R.id.catimg);
				// With the marker enabled, INVISIBLE keeps the marker's space for unread rows so
				// titles stay aligned. Without it, GONE removes the space.
				if (badgerWidget) {
					catimg.setImageResource(R.drawable.red);
					if(item.readState)
						catimg.setVisibility(View.VISIBLE);
					else
						catimg.setVisibility(View.INVISIBLE);
				} else {
					catimg.setVisibility(View.GONE);
				}
				if (lblTitle != null) {
					// replaceAll treats the platform line separator as a pattern, so a title with
					// "\n" line breaks is shown on one line with spaces.
					lblTitle.setText(item.title.replaceAll(
							System.getProperty("line.separator"), " "));
				}
				// The listener's fields are set when it is created during getView, so the category
				// lookup runs on every bind, not on every click. isAuthWidget is a listener field
				// and stays true once set.
				v.setOnClickListener(new OnClickListener() {
					final String article_id = item.article_id;
					final String catid = item.catid;
					ArrayList<Category> categoryList = dbHelper
							.selectCategory(Integer.parseInt(catid));
					final Category catitem = categoryList.get(0);
					String widget = catitem.widget;
					String artWidget = item.widget;
					boolean isAuthWidget = false;

					// Records a hit, then opens ComponentDetail when the article has component
					// fields. Otherwise it opens Login when either widget list contains "3" and
					// the token has expired, or ArticleDetail in all other cases.
					@Override
					public void onClick(View v) {
						dbHelper.insertHitCounts(0, Integer.parseInt(article_id));
						int totalFields = dbHelper.getComponentFieldCount(
								Integer.parseInt(article_id),
								Integer.parseInt(catid));
						if (totalFields == 0) {
							Log.e("widget", "" + artWidget);

							String[] widgetParts;
							widgetParts = widget.split(",");
							for (int yy = 0; yy < widgetParts.length; yy++) {
								// 3 for auth
								if (widgetParts[yy].compareTo("3") == 0) {
									isAuthWidget = true;
								}
							}

							widgetParts = artWidget.split(",");

							for (int yy = 0; yy < widgetParts.length; yy++) {
								// 3 for auth
								if (widgetParts[yy].compareTo("3") == 0) {
									isAuthWidget = true;
								}
							}

							// Both outcomes of this check lead to the same choice between Login
							// and ArticleDetail.
							if (artWidget.indexOf("0") > -1) {
								if (isAuthWidget) {
									if (dbHelper.isTokenExpired()) {
										Intent i = new Intent(ctx, Login.class);
										i.putExtra("article_id", article_id);
										i.putExtra("catid", catid);
										i.putExtra("articleDetail", true);
										i.putExtra("catwidget", widget);

										ConstantData.addIntentList(i);

										startActivity(i);
										animateIn();
									} else {
										final Intent i = new Intent(ctx,
												ArticleDetail.class);
										i.putExtra("article_id", article_id);
										i.putExtra("catid", catid);

										i.putExtra("catwidget", widget);

										ConstantData.addIntentList(i);
										startActivity(i);
										animateIn();
									}
								} else {
									Intent i = new Intent(ctx,
											ArticleDetail.class);
									i.putExtra("article_id", article_id);
									i.putExtra("catid", catid);

									i.putExtra("catwidget", widget);

									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
								}
							} else {
								if (isAuthWidget) {

									if (dbHelper.isTokenExpired()) {
										Intent i = new Intent(ctx, Login.class);
										i.putExtra("article_id", article_id);
										i.putExtra("catid", catid);
										i.putExtra("articleDetail", true);
										i.putExtra("catwidget", widget);

										ConstantData.addIntentList(i);

										startActivity(i);
										animateIn();
									} else {
										final Intent i = new Intent(ctx,
												ArticleDetail.class);
										i.putExtra("article_id", article_id);
										i.putExtra("catid", catid);

										i.putExtra("catwidget", widget);

										ConstantData.addIntentList(i);
										startActivity(i);
										animateIn();
									}

								} else {

									Intent i = new Intent(ctx,
											ArticleDetail.class);
									i.putExtra("article_id", article_id);
									i.putExtra("catid", catid);

									i.putExtra("catwidget", widget);

									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
								}

							}
						} else {
							Intent i = new Intent(ctx, ComponentDetail.class);
							i.putExtra("article_id", article_id);
							i.putExtra("catid", catid);
							ConstantData.addIntentList(i);
							startActivity(i);
							animateIn();
						}
					}
				});
			}
			return v;
		}
	}

	/**
	 * Switching from another tab reopens that tab's last stored Intent. If the list is empty, or
	 * home is already the current tab, Main is started fresh with CLEAR_TOP. Either way this
	 * activity finishes.
	 */
	public void homeTab(View view) {
		if (ConstantData.homeIntentList.size() != 0
				&& ConstantData.tab != ConstantData.tabType.home) {
			ConstantData.tab = ConstantData.tabType.home;
			startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList
					.size() - 1));
		} else {
			Intent i = new Intent(ArticleList.this, Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ConstantData.tab = ConstantData.tabType.home;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
		animateIn();
	}

	/**
	 * Same pattern as homeTab. A fresh Search screen gets showback false, so it opens without a
	 * back link.
	 */
	public void searchTab(View view) {
		if (ConstantData.searchIntentList.size() != 0
				&& ConstantData.tab != ConstantData.tabType.search) {
			ConstantData.tab = ConstantData.tabType.search;
			startActivity(ConstantData.searchIntentList
					.get(ConstantData.searchIntentList.size() - 1));
		} else {
			Intent i = new Intent(ArticleList.this, Search.class);
			i.putExtra("showback", false);
			ConstantData.tab = ConstantData.tabType.search;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
		animateIn();
	}

	/**
	 * Same pattern as homeTab. A fresh meeting root opens CategoryList for parent 49 with
	 * meetingTab set and no back link.
	 */
	public void meetingTab(View view) {
		if (ConstantData.meetingIntentList.size() != 0
				&& ConstantData.tab != ConstantData.tabType.meeting) {
			ConstantData.tab = ConstantData.tabType.meeting;
			startActivity(ConstantData.meetingIntentList
					.get(ConstantData.meetingIntentList.size() - 1));
		} else {
			Intent i = new Intent(ArticleList.this, CategoryList.class);
			i.putExtra("parent_id", String.valueOf(49));
			i.putExtra("meetingTab", true);
			i.putExtra("showback", false);
			ConstantData.tab = ConstantData.tabType.meeting;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
		animateIn();
	}

	/**
	 * Same pattern as homeTab. A fresh schedule root opens MyScheduleListing for catid 52 without
	 * a back link.
	 */
	public void scheduleTab(View view) {
		if (ConstantData.scheduleIntentList.size() != 0
				&& ConstantData.tab != ConstantData.tabType.schedule) {
			ConstantData.tab = ConstantData.tabType.schedule;
			startActivity(ConstantData.scheduleIntentList
					.get(ConstantData.scheduleIntentList.size() - 1));
		} else {
			Intent i = new Intent(ArticleList.this, MyScheduleListing.class);
			i.putExtra("catid", String.valueOf(52));
			i.putExtra("showback", false);
			ConstantData.tab = ConstantData.tabType.schedule;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
		animateIn();
	}

	/**
	 * Same pattern as homeTab. A fresh More screen opens without a back link.
	 */
	public void moreTab(View view) {
		if (ConstantData.moreIntentList.size() != 0
				&& ConstantData.tab != ConstantData.tabType.more) {
			ConstantData.tab = ConstantData.tabType.more;
			startActivity(ConstantData.moreIntentList
					.get(ConstantData.moreIntentList.size() - 1));
		} else {
			Intent i = new Intent(this, More.class);
			ConstantData.tab = ConstantData.tabType.more;
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
		animateIn();
	}

	/**
	 * Forward transition; callers call it right after startActivity or finish.
	 */
	private void animateIn() {
		overridePendingTransition(R.anim.activity_start_push_up_in,
				R.anim.activity_start_push_up_out);
	}

	private void animateOut() {
		overridePendingTransition(R.anim.activity_end_push_up_in,
				R.anim.activity_end_push_up_out);
	}

	/**
	 * Sends two page views to the tracker and opens a Flurry session. onStop ends that session, so
	 * the two calls stay paired.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mGaTracker.sendView("/Article Detail");
		mGaTracker.sendView("List - " + label);
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	/**
	 * The dialog cannot be dismissed without a choice. "Yes" uploads the profile in the
	 * background. "No" saves the flag as true, so onCreate's check stops showing the prompt.
	 */
	public void showUpdateAlert(final String profile) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);
		alertDialogBuilder.setTitle("Update Profile");
		String message = "Update the "+getResources().getString(com.easylinkedin.R.string.app_name)+" APP with your Linkedin profile";
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						new UpdateFromLinkedIn().execute(profile);
						dialog.cancel();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dbHelper.saveUpdatedFromLinkedIn(ArticleList.this, true);
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Uploads the profile while a blocking dialog is shown, then saves whether it succeeded. A
	 * failure leaves the flag false, so the prompt returns next time. Both outcomes then start the
	 * article update chain: after "Okay" on success, and at once on failure.
	 */
	public class UpdateFromLinkedIn extends AsyncTask<String, Void, Void> {
		ProgressDialog progress = new ProgressDialog(ArticleList.this);
		boolean success;

		@Override
		protected void onPreExecute() {
			progress.setMessage("Please wait ...");
			progress.setCancelable(false);
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.dismiss();
			dbHelper.saveUpdatedFromLinkedIn(ArticleList.this, success);
			if (success) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						ArticleList.this);
				alertDialogBuilder
						.setMessage("Your profile has been updated")
						.setCancelable(false)
						.setNegativeButton("Okay",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Progress dialog
										pd = ProgressDialog.show(
												ArticleList.this,
												"Please Wait",
												"Connecting to remote webserver.",
												true);
										pd.setMessage("Getting Updated Articles...");

										String articleFMD = "";
										String articleLMD = "";

										if (DataBaseHelper.checkDataBase()) {
											articleLMD = dbHelper.getArticleLMD(catid);
											articleFMD = dbHelper.getArticleFMD(catid);
										}
										dm.getArticleList(articleLMD,
												articleFMD);

										dialog.cancel();
									}
								});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				// Progress dialog
				pd = ProgressDialog.show(
						ArticleList.this,
						"Please Wait", "Connecting to remote webserver.",
						true);
				pd.setMessage("Getting Updated Articles...");

				String articleFMD = "";
				String articleLMD = "";

				if (DataBaseHelper.checkDataBase()) {
					articleLMD = dbHelper.getArticleLMD(catid);
					articleFMD = dbHelper.getArticleFMD(catid);
				}
				dm.getArticleList(articleLMD, articleFMD);
			}
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {
			String result = null;
			try {

				// getBytes uses the platform default charset. Base64.DEFAULT breaks lines, so URL
				// encoding is needed to keep "+", "/", "=" and the line breaks intact in a form
				// body. For example, "a" gives "YQ==\n", which is sent as "YQ%3D%3D%0A".
				byte[] data = params[0].getBytes();
				String base64 = Base64.encodeToString(data, Base64.DEFAULT);
				System.out.println(params[0]);
				result = URLEncoder.encode(base64, "UTF-8");
				String url="http://sync.example/ws/webservice.php?task=syncProfile";
				System.out.println("result url >> "+url);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				// The profile goes in the request body, not in the address.
				StringEntity body = new StringEntity("data="+result);
				body.setContentType("application/x-www-form-urlencoded");
				httppost.setEntity(body);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				String res = EntityUtils.toString(entity);
				// success is true only for a trimmed body equal to "success" in any case. An
				// exception anywhere above leaves it false.
				success = res.trim().equalsIgnoreCase("success");
				System.out.println("@response : " + res);
			} catch (Exception e) {
				Log.e("Exception ", e.toString());
			}

			return null;
		}
	}
}
