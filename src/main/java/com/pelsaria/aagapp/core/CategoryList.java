/*
 * Shows the child categories of one parent category from DataBaseHelper and routes each tap to a
 * deeper screen, with an inline search that swaps the list to combined category and article
 * results. onCreate reads the launch extras, loads categoryList and then calls setNavigation,
 * which builds the adapter from that list; the tap listeners later index the same list by row
 * position. Navigation state is shared through ConstantData: `tab` names the active bottom tab,
 * and each tab's intent list is treated as that tab's back stack. openPreActivity and the *Tab
 * methods relaunch the last intent of a list or start the tab's root screen. addSearchData writes
 * the current keyword and scope into that last intent, so the search is restored when the intent
 * starts this screen again. Taps on rows flagged with token "13" can open a dialog offering the
 * Login screen or an EasyLinkedIn sign-in, whose profile names are then matched against article
 * titles.
 */
package com.pelsaria.aagapp.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Time;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.classes.CategoryArticltesAdapter;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aonaface.ConstantData;
import com.pelsaria.aonaface.R;
import com.easylinkedin.EasyLinkedIn;
import com.flurry.android.FlurryAgent;
import com.interfaces.DownloadObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class CategoryList extends SuperActivity {

	private DataBaseHelper dbHelper;
	EditText searchbox;
	int parent_id;

	/**
	 * Search scope used by doSearch: 1 limits results to parent_id, 0 searches every category. The
	 * two toggle listeners keep it in step with whichever of `all` and `events` is checked.
	 */
	int search = 1;

	/**
	 * Rows shown by the category adapter; the click listeners fetch rows by list position, so this
	 * list must stay in the adapter's order whenever it is rebuilt.
	 */
	public ArrayList<Category> categoryList;

	private CategoryListLazyAdapter adapter;

	/**
	 * Category name for parent_id; setNavigation uses it as the heading and as every text of the
	 * `events` toggle.
	 */
	String label;

	private TextView cancel;

	ToggleButton events, all;
	ListView listView;
	LinearLayout layout;
	LinearLayout LinearLayoutSearch_category;
	/**
	 * Whether the back link is shown. It defaults to true when extras exist without "showback",
	 * and stays false if reading the extras throws.
	 */
	boolean showBack;
	boolean meetingTab = false;
	/**
	 * Copied from the "widget_id" extra; a missing extra leaves null here, so the equals test in
	 * the try blocks throws, the exception is swallowed, and no article rows are appended.
	 */
	String widget_id = "";

	@Override
	public void onBackPressed() {
		// ConstantData.removeTopListItems runs before openPreActivity, so the tab lists are
		// already updated when openPreActivity picks which intent to relaunch.
		ConstantData.removeTopListItems();
		openPreActivity();
		animateOut();
	}

	/**
	 * For the active tab: an empty intent list starts that tab's root screen, and a non-empty list
	 * relaunches its last intent with CLEAR_TOP and SINGLE_TOP. In every branch that matches a
	 * tab, this activity then finishes.
	 */
	void openPreActivity() {
		if (ConstantData.tab == ConstantData.tabType.home) {
			System.out.println(ConstantData.homeIntentList.size());
			if (ConstantData.homeIntentList.size() == 0) {
				Intent i = new Intent(this, Main.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ConstantData.tab = ConstantData.tabType.home;
				startActivity(i);
			} else if (ConstantData.homeIntentList.size() > 0) {
				ConstantData.tab = ConstantData.tabType.home;
				Intent intent = ConstantData.homeIntentList
						.get(ConstantData.homeIntentList.size() - 1);

				// setFlags replaces any flags the stored intent already had, so each relaunch
				// carries exactly these two flags.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();
		} else if (ConstantData.tab == ConstantData.tabType.search) {
			if (ConstantData.searchIntentList.size() == 0) {
				Intent i = new Intent(this, Search.class);
				ConstantData.tab = ConstantData.tabType.search;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(i);
			} else if (ConstantData.searchIntentList.size() > 0) {
				ConstantData.tab = ConstantData.tabType.search;
				Intent intent = ConstantData.searchIntentList
						.get(ConstantData.searchIntentList.size() - 1);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();

		} else if (ConstantData.tab == ConstantData.tabType.meeting) {
			if (ConstantData.meetingIntentList.size() == 0) {
				// This branch is only entered when tab is already meeting, so with an empty
				// meeting list control reaches homeTab(null), which switches to the home tab.
				if (ConstantData.tab != ConstantData.tabType.meeting) {
					Intent i = new Intent(this, CategoryList.class);
					i.putExtra("parent_id", String.valueOf(49));
					i.putExtra("meetingTab", true);

					ConstantData.tab = ConstantData.tabType.meeting;
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);

				} else {
					homeTab(null);
				}

			} else if (ConstantData.meetingIntentList.size() > 0) {
				ConstantData.tab = ConstantData.tabType.meeting;
				Intent intent = ConstantData.meetingIntentList
						.get(ConstantData.meetingIntentList.size() - 1);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();

		} else if (ConstantData.tab == ConstantData.tabType.schedule) {

			if (ConstantData.scheduleIntentList.size() == 0) {
				Intent i = new Intent(this, MyScheduleListing.class);
				// Same root intent that scheduleTab builds, minus the "showback" extra.
				i.putExtra("catid", String.valueOf(52));

				ConstantData.tab = ConstantData.tabType.schedule;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);

			} else if (ConstantData.scheduleIntentList.size() > 0) {
				ConstantData.tab = ConstantData.tabType.schedule;

				Intent intent = ConstantData.scheduleIntentList
						.get(ConstantData.scheduleIntentList.size() - 1);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();

		} else if (ConstantData.tab == ConstantData.tabType.more) {
			if (ConstantData.moreIntentList.size() == 0) {
				Intent i = new Intent(this, More.class);
				ConstantData.tab = ConstantData.tabType.more;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else if (ConstantData.moreIntentList.size() > 0) {
				ConstantData.tab = ConstantData.tabType.more;
				Intent intent = ConstantData.moreIntentList
						.get(ConstantData.moreIntentList.size() - 1);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();
		}
	}

	@Override
	protected void onResume() {
		// Rebuilds categoryList from the database on every return to this screen, so rows added or
		// removed elsewhere appear, then hands the new list to the adapter. The adapter is null
		// only if setNavigation has not yet run.
		super.onResume();
		if (adapter != null) {
			categoryList = dbHelper.selectAllCategory(parent_id);
			
			try{
				// Must match the block in onCreate, otherwise rows shown after a resume would
				// differ from those shown at first launch.
				if(widget_id.equals("11")){
					Category catitem;
					ArrayList<Articles> articles = dbHelper.getAllArticles(parent_id, 0);
					for(int i=0;i<articles.size();i++){
						Articles article = articles.get(i);
						catitem=new Category(article.catid, article.article_id, article.title, "star", article.sortorder, null,article.last_modified_date,article.widget);
						categoryList.add(catitem);
					}
				}
			}catch(Exception e){
				
			}
			
			
			adapter.notifyDataChanged(categoryList);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);
		Bundle bundle = getIntent().getExtras();
		// getExtras can return null; the exception is swallowed and showBack keeps its default of
		// false.
		try {
			if (bundle.containsKey("showback")) {
				showBack = bundle.getBoolean("showback");
			} else {
				showBack = true;
			}
		} catch (Exception e) {
		}
		try {
			// A missing or non-numeric "parent_id" extra falls back to 0; for example "49" parses
			// to 49, while null makes parseInt throw, so the value becomes 0.
			parent_id = Integer.parseInt(bundle.getString("parent_id"));

		} catch (Exception e) {
			parent_id = 0;
		}
		System.out.println("@----parent_id" + parent_id);
		// "meetingTab" wins when it is true; otherwise the value of "inMeetingTab" is used, and
		// false when neither extra is present.
		meetingTab = bundle.getBoolean("meetingTab") ? bundle
				.getBoolean("meetingTab") : bundle.getBoolean("inMeetingTab");
		dbHelper = new DataBaseHelper(this);

		// If In meeting Tab
		if (meetingTab) {
			// Entering the meeting tab resets its back stack so it holds only this launch intent,
			// which is what openPreActivity and meetingTab relaunch later.
			ConstantData.meetingIntentList = null;
			ConstantData.meetingIntentList = new ArrayList<Intent>();
			ConstantData.meetingIntentList.add(getIntent());
		}

		// The platform requires requestWindowFeature before setContentView. Both orientations
		// inflate the same layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			setContentView(R.layout.list);
		else {
			setContentView(R.layout.list);
		}
		layout = (LinearLayout) findViewById(R.id.LinearLayoutBlank);
		layout.setVisibility(View.GONE);
		LinearLayoutSearch_category = (LinearLayout) findViewById(R.id.LinearLayoutSearch_category);
		LinearLayoutSearch_category.setVisibility(View.GONE);
		searchbox = (EditText) findViewById(R.id.searchkeyword);
		cancel = (TextView) findViewById(R.id.cancel);
		events = (ToggleButton) findViewById(R.id.events);
		// Checked before any listener is attached, so this matches the default search = 1 without
		// starting a search.
		events.setChecked(true);
		all = (ToggleButton) findViewById(R.id.all);
		events.setTextColor(Color.WHITE);
		all.setTextColor(Color.BLACK);
		listView = (ListView) findViewById(R.id.list);
		searchbox.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch(null);
					return true;
				}
				return false;
			}
		});
		// Checking `all` flips `events`, whose own listener sets search the same way, swaps the
		// text colours and flips `all` back to its current state, which fires no second change.
		// Trace, tapping `all` on: search=0, events turns off, its listener sets search=0 and
		// colours, then doSearch runs once with scope 0. Tapping `events` reaches doSearch through
		// this listener in the same way.
		all.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					search = 0;
					events.setChecked(!isChecked);
				} else {
					search = 1;
					events.setChecked(!isChecked);
				}
				doSearch(null);
			}
		});
		events.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					search = 1;
					all.setChecked(!isChecked);
					events.setTextColor(Color.WHITE);
					all.setTextColor(Color.BLACK);
				} else {
					search = 0;
					all.setChecked(!isChecked);
					events.setTextColor(Color.BLACK);
					all.setTextColor(Color.WHITE);
				}

			}
		});

		// Any touch reveals the scope toggles; returning false lets the EditText still take focus
		// and place the cursor.
		searchbox.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LinearLayoutSearch_category.setVisibility(View.VISIBLE);
				return false;
			}
		});

		// Restores the category adapter and clears the search. getCurrentFocus can be null, and
		// the resulting exception is swallowed. addSearchData("", 1) blanks the keyword saved in
		// the tab's top intent, so a relaunch does not run the search again. A category click
		// listener is then installed because doSearch replaced it with the search-result listener.
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.setAdapter(adapter);
				searchbox.setText("");
				layout.setVisibility(View.GONE);
				findViewById(R.id.no_result).setVisibility(View.GONE);
				LinearLayoutSearch_category.setVisibility(View.GONE);
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				} catch (Exception e) {
				}

				addSearchData("", 1);

				listView.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The click position indexes categoryList, which matches the rows only
						// because the category adapter was just reattached above.
						Category item = categoryList.get(position);
						String catid = item.category_id;
						String widget = item.widget;
						boolean isAuthWidget = false;
						// The widget string is split on commas and tested by exact token. For
						// "1,3" isAuthWidget becomes true; for "13" it stays false, and the
						// separate check below matches "13" instead.
						String[] widgetParts = widget.split(",");
						for (int yy = 0; yy < widgetParts.length; yy++) {
							if (widgetParts[yy].compareTo("3") == 0) {
								isAuthWidget = true;
							}
						}
						int subcat = dbHelper.getSubCategoryCount(Integer
								.parseInt(catid));

						// Unlike onlistclicked, this listener checks for subcategories before
						// looking at token "13", so both leaf and parent categories with that
						// token go to the dialog or to ArticleList.
						if (subcat > 0) {
							String[] w=widget.split(",");
							boolean showLoginDialog=false;
							for(int i=0;i<w.length;i++){
								if(w[i].equalsIgnoreCase("13")){
									showLoginDialog=true;
								}
							}
							if(showLoginDialog ){
								// The dialog opens only when both expiry checks report true; if
								// either session is still valid, the hit is recorded and
								// ArticleList opens directly.
								if(dbHelper.isLinkedLoginExpired(CategoryList.this) && dbHelper.isTokenExpired()){
									openLoginDialog("0", String.valueOf(catid), String.valueOf(catid), "1", widget);
									return;
								}
								else{
									dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
									Intent i = new Intent(CategoryList.this,ArticleList.class);
									i.putExtra("catid", String.valueOf(catid));
									i.putExtra("catwidget", widget);
									i.putExtra("catwidget", widget);
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
									return;
								}
							}
							if (isAuthWidget) {
								Log.e("errorInside","insidewidget:"+widget);
								if (dbHelper.isTokenExpired()) {
									Intent i = new Intent(
											CategoryList.this,
											Login.class);
									i.putExtra("article_id", String.valueOf(0));
									i.putExtra("catid",
											String.valueOf(catid));
									i.putExtra("parent_id",
											String.valueOf(catid));
									i.putExtra("catwidget",
											String.valueOf(widget));
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
								} else {
									Intent i = new Intent(
											CategoryList.this,
											CategoryList.class);
									i.putExtra("parent_id",
											String.valueOf(catid));
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
								}
							} else if ("star".equalsIgnoreCase(item.icon_path)) {
								Intent i = new Intent(CategoryList.this,
										ArticleDetail.class);
								i.putExtra("article_id", item.parent_id);
								i.putExtra("catid", catid);
								i.putExtra("catwidget", widget);

								ConstantData.addIntentList(i);
								startActivity(i);
								animateIn();
							} else {
								Intent i = new Intent(CategoryList.this,
										CategoryList.class);
								i.putExtra("parent_id", catid);
								ConstantData.addIntentList(i);
								startActivity(i);
								animateIn();
							}

							return;
						}

						// Without subcategories, the number of articles decides the target:
						// exactly one opens that article directly, while zero or several open a
						// list screen.
						int totalArticles = dbHelper
								.getArticleCount(Integer.parseInt(catid));
						if (totalArticles == 1) {
							String articleId;

							// Concatenation turns the id into a String extra; it is parsed back
							// with Integer.parseInt for the field count query.
							articleId = ""
									+ dbHelper.getArticleId(Integer
											.parseInt(catid));
							String[] w=widget.split(",");
							boolean showLoginDialog=false;
							for(int i=0;i<w.length;i++){
								if(w[i].equalsIgnoreCase("13")){
									showLoginDialog=true;
								}
							}
							if(showLoginDialog){
								if(dbHelper.isLinkedLoginExpired(CategoryList.this) && dbHelper.isTokenExpired()){
									openLoginDialog("0", String.valueOf(catid), String.valueOf(catid), "1", widget);
									return;
								}
								else{
									dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
									Intent i = new Intent(CategoryList.this,ArticleList.class);
									i.putExtra("catid", String.valueOf(catid));
									i.putExtra("catwidget", widget);
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
									return;
								}
							}
							// A non-zero field count sends the article to ComponentDetail instead
							// of ArticleDetail, and that path does not check the "3" token.
							int totalFields = dbHelper.getComponentFieldCount(
									Integer.parseInt(articleId),
									Integer.parseInt(catid));

							if (totalFields == 0) {
								if (isAuthWidget) {
									if (dbHelper.isTokenExpired()) {
										Intent i = new Intent(CategoryList.this, Login.class);
										i.putExtra("article_id", articleId);
										i.putExtra("catid", catid);
										i.putExtra("catwidget", widget);
										ConstantData.addIntentList(i);
										startActivity(i);
										animateIn();
									} else {
										Intent i = new Intent(CategoryList.this,
												ArticleDetail.class);
										i.putExtra("article_id", articleId);
										i.putExtra("catid", catid);
										i.putExtra("catwidget", widget);
										ConstantData.addIntentList(i);
										startActivity(i);
										animateIn();
									}
								} else {
									Intent i = new Intent(CategoryList.this,
											ArticleDetail.class);
									i.putExtra("article_id", articleId);
									i.putExtra("catid", catid);
									i.putExtra("catwidget", widget);
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
								}
							} else {
								Intent i = new Intent(CategoryList.this,
										ComponentDetail.class);
								i.putExtra("article_id", articleId);
								i.putExtra("catid", catid);
								ConstantData.addIntentList(i);
								startActivity(i);
								animateIn();
							}

							return;
						} else {
							{
								String[] w=widget.split(",");
								boolean showLoginDialog=false;
								for(int i=0;i<w.length;i++){
									if(w[i].equalsIgnoreCase("13")){
										showLoginDialog=true;
									}
								}
								if(showLoginDialog){
									Log.e("errorIN if", "widget:"+widget);
									if(dbHelper.isLinkedLoginExpired(CategoryList.this) && dbHelper.isTokenExpired()){
										openLoginDialog("0", String.valueOf(catid), String.valueOf(catid), "1", widget);
										return;
									}
									else{
										dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
										Intent i = new Intent(CategoryList.this,ArticleList.class);
										i.putExtra("catid", String.valueOf(catid));
										i.putExtra("catwidget", widget);
										i.putExtra("catwidget", widget);
										ConstantData.addIntentList(i);
										startActivity(i);
										animateIn();
										return;
									}
								}else{
									Log.e("errorIN if", "widget:"+widget);
									if(isAuthWidget){
										if(dbHelper.isTokenExpired()){
											Intent i = new Intent(CategoryList.this, Login.class);
											i.putExtra("article_id", String.valueOf(0));
											i.putExtra("catid", catid);
											i.putExtra("parent_id", catid);
											i.putExtra("nosubcat", String.valueOf(1));
											i.putExtra("catwidget", widget);
											ConstantData.addIntentList(i);
											startActivity(i);
											animateIn();
										}
										else{
											dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
											Intent i = new Intent(CategoryList.this, ArticleList.class);
											i.putExtra("catid", catid);
											ConstantData.addIntentList(i);
											startActivity(i);
											animateIn();
										}
									}
									else{
										dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
										// Category 52, the same id scheduleTab passes, opens
										// MyScheduleListing instead of ArticleList; the hit count
										// is recorded either way.
										if (Integer.parseInt(catid) == 52) {
											Intent i = new Intent(CategoryList.this,
													MyScheduleListing.class);
											i.putExtra("catid", catid);
											ConstantData.addIntentList(i);
											startActivity(i);
											animateIn();

										} else {
											Intent i = new Intent(CategoryList.this, ArticleList.class);
											i.putExtra("catid", catid);
											ConstantData.addIntentList(i);
											startActivity(i);
											animateIn();
										}
									}
								}
							}
						}

					}
				});
			}
		});

		try {
			label = dbHelper.getCategoryName(parent_id, "check");
		} catch (Exception e) {
		}
		try{
			widget_id = bundle.getString("widget_id");
		}catch(Exception e){
			widget_id = "";
		}
		// Must be loaded before setNavigation, which sizes the adapter's image array from this
		// list.
		categoryList = dbHelper.selectAllCategory(parent_id);
		
		// Widget 11 appends the category's articles as starred entries
		try{
			if(widget_id.equals("11")){
				Category catitem;
				ArrayList<Articles> articles = dbHelper.getAllArticles(parent_id, 0);
				for(int i=0;i<articles.size();i++){
					Articles article = articles.get(i);
					catitem=new Category(article.catid, article.article_id, article.title, "star", article.sortorder, null,article.last_modified_date,article.widget);
					categoryList.add(catitem);
				}
			}
		}catch(Exception e){
			
		}
		
		setNavigation(this);
		setTabButtonBG();
		// Restores a search that addSearchData stored in this intent. "selectedTab" "0" checks
		// `all`, any other number checks `events`. If "selectedTab" is missing, parseInt throws,
		// the message is printed, and the box keeps the text without running the search.
		try {
			String searchKeyword = bundle.getString("search");
			if (searchKeyword != null && !searchKeyword.equalsIgnoreCase("")) {

				searchbox.setText(searchKeyword);
				LinearLayoutSearch_category.setVisibility(View.VISIBLE);

				int selectedTab = Integer.parseInt(bundle
						.getString("selectedTab"));
				if (selectedTab == 0) {
					all.setChecked(true);
					doSearch(null);
				} else {
					events.setChecked(true);
					doSearch(null);
				}
			}

		} catch (Exception e) {
			System.out.println("Exception in getting search key");
		}
	}

	void setTabButtonBG() {
		// Only the icon of the active tab is switched to its highlighted drawable; the others keep
		// their layout backgrounds.
		if (ConstantData.tab == ConstantData.tabType.home) {
			findViewById(R.id.home).setBackgroundResource(R.drawable.home_ico_on);
		} else if (ConstantData.tab == ConstantData.tabType.search) {
			findViewById(R.id.search).setBackgroundResource(R.drawable.search_ico_on);
		} else if (ConstantData.tab == ConstantData.tabType.meeting) {
			findViewById(R.id.meeting).setBackgroundResource(R.drawable.meeting_ico_on);
		} else if (ConstantData.tab == ConstantData.tabType.schedule) {
			findViewById(R.id.schedule).setBackgroundResource(R.drawable.my_schedule_ico_on);
		} else if (ConstantData.tab == ConstantData.tabType.more) {
			findViewById(R.id.more).setBackgroundResource(R.drawable.more_ico_on);
		}
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-inflates the layout, then runs setNavigation so the heading and back link, both
		// looked up by id there, come from the new view tree.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			setContentView(R.layout.list);

		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.list);
		}

		setNavigation(this);
	}

	@SuppressWarnings("static-access")
	private void setNavigation(Context context) {
		TextView tvHeading = (TextView) findViewById(R.id.heading);
		try {
			// Exceptions while applying the label are swallowed, so a missing heading view does
			// not stop the rest of the setup.
			tvHeading.setText(label);
			events.setText(label);
			events.setTextOn(label);
			events.setTextOff(label);
		} catch (Exception e) {

		}
		final LinearLayout backlink = (LinearLayout) findViewById(R.id.backlink);
		// INVISIBLE keeps the link's space in the header, and its click handler is still attached
		// below.
		if (!showBack) {
			backlink.setVisibility(View.INVISIBLE);
		}
		backlink.setOnClickListener(new OnClickListener() {
			public void onClick(android.view.View v) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
				}
				onBackPressed();
			};
		});

		// The preferences file name changes per parent and per day: "adSplash_" + parent_id + "_"
		// + day + "_" + month + "_" + year, where Time.month counts from 0. showSplash therefore
		// gets a fresh file on each new day for each category.
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		SharedPreferences sp = getSharedPreferences(
				"adSplash_" + parent_id + "_" + today.monthDay + "_"
						+ today.month + "_" + today.year, Activity.MODE_PRIVATE);
		Display dp = getWindowManager().getDefaultDisplay();
		int width = dp.getWidth();
		int height = dp.getHeight();
		dbHelper.showSplash(parent_id, 0, width, height, CategoryList.this,
				CategoryList.this, sp);

		// imgArray is parallel to categoryList, so a row with a null icon_path leaves a null slot
		// at its index. The map is keyed by category_id, and a repeated id keeps the last icon.
		String[] imgArray = new String[categoryList.size()];
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < imgArray.length; i++) {
			Category c = categoryList.get(i);

			if (c.icon_path != null) {
				imgArray[i] = c.icon_path;
				map.put(c.category_id, c.icon_path);
			}
		}
		String resizeSpeakerIcons = "No";
		// Only parent 50 passes "Yes" as the adapter's last argument; every other parent passes
		// "No".
		if (parent_id == 50)
			resizeSpeakerIcons = "Yes";
		adapter = new CategoryListLazyAdapter(CategoryList.this, imgArray,
				categoryList, map, resizeSpeakerIcons);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(onlistclicked);
		
	}

	public void addSearchData(String keyword, int search) {

		// Stores the keyword and scope as String extras on the last intent of the active tab's
		// list; a null or empty list makes this a no-op. When that intent later starts this
		// screen, onCreate reads "search" and "selectedTab" and runs the search again.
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

	public void homeTab(View view) {

		// A stored home intent is reused only when switching from another tab. Pressing home while
		// already on home, or with an empty list, starts Main with CLEAR_TOP.
		if (ConstantData.homeIntentList.size() != 0 && ConstantData.tab != ConstantData.tabType.home) {
			ConstantData.tab = ConstantData.tabType.home;
			startActivity(ConstantData.homeIntentList
					.get(ConstantData.homeIntentList.size() - 1));
		} else {
			Intent i = new Intent(this, Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ConstantData.tab = ConstantData.tabType.home;
			startActivity(i);
		}
		finish();
		animateOut();
	}

	public void searchTab(View view) {

		if (ConstantData.searchIntentList.size() != 0
				&& ConstantData.tab != ConstantData.tabType.search) {

			ConstantData.tab = ConstantData.tabType.search;
			startActivity(ConstantData.searchIntentList
					.get(ConstantData.searchIntentList.size() - 1));
		} else {
			Intent i = new Intent(this, Search.class);
			i.putExtra("showback", false);
			ConstantData.tab = ConstantData.tabType.search;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
		animateIn();
	}

	public void meetingTab(View view) {

		// Already in the meeting tab with an empty list, the tap is ignored. Already in it with
		// entries, the else branch builds a fresh root, whose onCreate resets the meeting list.
		if (ConstantData.tab == ConstantData.tabType.meeting
				&& ConstantData.meetingIntentList.size() == 0) {
			return;
		}
		if (ConstantData.meetingIntentList.size() != 0
				&& ConstantData.tab != ConstantData.tabType.meeting) {

			ConstantData.tab = ConstantData.tabType.meeting;
			startActivity(ConstantData.meetingIntentList
					.get(ConstantData.meetingIntentList.size() - 1));
		} else {

			Intent i = new Intent(this, CategoryList.class);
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

	public void scheduleTab(View view) {
		if (ConstantData.scheduleIntentList.size() != 0
				&& ConstantData.tab != ConstantData.tabType.schedule) {
			ConstantData.tab = ConstantData.tabType.schedule;
			startActivity(ConstantData.scheduleIntentList
					.get(ConstantData.scheduleIntentList.size() - 1));
		} else {
			Intent i = new Intent(this, MyScheduleListing.class);
			i.putExtra("catid", String.valueOf(52));
			i.putExtra("showback", false);
			ConstantData.tab = ConstantData.tabType.schedule;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
		animateIn();
	}

	public void moreTab(View view) {

		if (ConstantData.moreIntentList.size() != 0 && ConstantData.tab != ConstantData.tabType.more) {
			ConstantData.tab = ConstantData.tabType.more;
			startActivity(ConstantData.moreIntentList
					.get(ConstantData.moreIntentList.size() - 1));
		} else {
			Intent i = new Intent(this, More.class);
			i.putExtra("showback", false);
			ConstantData.tab = ConstantData.tabType.more;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
		animateIn();
	}

	@Override
	protected void onDestroy() {
		// Closes the helper opened in onCreate; the listeners and adapters built here use the same
		// instance.
		dbHelper.closeDB();
		super.onDestroy();

	}

	private void animateIn() {
		// overridePendingTransition applies to the transition just started, so it is called right
		// after startActivity or finish.
		overridePendingTransition(R.anim.activity_start_push_up_in,
				R.anim.activity_start_push_up_out);
	}

	private void animateOut() {
		overridePendingTransition(R.anim.activity_end_push_up_in,
				R.anim.activity_end_push_up_out);
	}

	public void doSearch(View view) {

		// String.valueOf is applied to the Editable, giving the current text, which can be empty.
		String keyword = String.valueOf(searchbox.getText());
		if (keyword.equalsIgnoreCase("")) {
			addSearchData("", search);
		} else {
			addSearchData(keyword, search);
		}
		ArrayList<Category> resultCategoryList = new ArrayList<Category>();
		ArrayList<Articles> articalList = new ArrayList<Articles>();
		// Scope 0 queries categories from root 0 and articles everywhere; scope 1 limits both to
		// parent_id and also passes the rows currently shown. Any other value leaves both lists
		// empty, which shows "No match found".
		if (search == 0) {
			resultCategoryList = dbHelper.getAllCategories(keyword, 0);
			articalList = dbHelper.getAllArticles(keyword, 0, resultCategoryList);
		} else if (search == 1) {
			resultCategoryList = dbHelper.getAllCategories(keyword, parent_id);
			articalList = dbHelper.getAllArticlesbyCategory(keyword, parent_id,
					resultCategoryList, categoryList);
		}

		if (resultCategoryList.isEmpty() && articalList.isEmpty()) {

			// Old header rows are removed first, so repeated searches do not stack result counts.
			if (layout.getChildCount() > 0) {
				layout.removeAllViews();
			}
			layout.setVisibility(View.VISIBLE);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			TextView rowTextView = new TextView(this);
			rowTextView.setText(" No match found");
			rowTextView.setTextColor(getResources().getColor(R.color.black));
			rowTextView.setTextSize(15);
			findViewById(R.id.no_result).setVisibility(View.VISIBLE);
			layout.addView(rowTextView, layoutParams);
		} else {
			if (layout.getChildCount() > 0) {
				layout.removeAllViews();
			}
			layout.setVisibility(View.VISIBLE);
			findViewById(R.id.no_result).setVisibility(View.GONE);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			TextView rowTextView = new TextView(this);
			// The two sizes are added as ints before the text is appended, so 2 categories and 3
			// articles give "5 results found".
			rowTextView.setText(resultCategoryList.size()
					+ articalList.size() + " results found");
			rowTextView.setTextColor(getResources().getColor(R.color.black));
			rowTextView.setTextSize(15);
			layout.addView(rowTextView, layoutParams);
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchbox.getWindowToken(), 0);

		ArrayList<String> values = new ArrayList<String>();
		ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		int i;
		// Categories fill positions 0 to n-1 and articles follow. The click listener tells them
		// apart only by the exact "type" strings "category" and "Artical".
		for (i = 0; i < resultCategoryList.size(); i++) {
			values.add(resultCategoryList.get(i).getTitle());
			HashMap<String, String> hMap = new HashMap<String, String>();
			hMap.put("type", "category");
			hMap.put("title", resultCategoryList.get(i).getTitle());
			hMap.put("img", resultCategoryList.get(i).getImg());
			hMap.put("category_id", resultCategoryList.get(i).getCategoryId());
			hMap.put("widget", resultCategoryList.get(i).getWidget());
			listData.add(hMap);
		}
		for (i = 0; i < articalList.size(); i++) {
			values.add(articalList.get(i).getTitle());
			HashMap<String, String> hMap = new HashMap<String, String>();
			hMap.put("type", "Artical");
			hMap.put("title", articalList.get(i).getTitle());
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
			@SuppressLint("InlinedApi")
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if (listData.get(position).get("type").equals("Artical")) {
					Intent i = new Intent(CategoryList.this, ArticleDetail.class);
					String aid = listData.get(position).get("article_id");

					i.putExtra("article_id", aid);
					// Only the first id of a ";"-separated catid is used; for example "12;30"
					// opens category 12.
					String catid = listData.get(position).get("catid").split(";")[0];

					i.putExtra("catid", catid);
					String widget = listData.get(position).get("widget");

					i.putExtra("catwidget", widget);

					ConstantData.addIntentList(i);
					startActivity(i);
					animateIn();
				} else {
					if (listData.get(position).get("type").equals("category")) {
						// Search results never open a nested CategoryList. Token "13" is checked
						// before the article count, so such a category always reaches the dialog
						// or ArticleList.
						final int totalArticles = dbHelper
								.getArticleCount(Integer.parseInt(listData.get(
										position).get("category_id")));

						final String[] w=listData.get(position).get("widget").split(",");
						boolean showLoginDialog=false;
						for(int i=0;i<w.length;i++){
							if(w[i].equalsIgnoreCase("13")){
								showLoginDialog=true;
							}
						}
						if(showLoginDialog){
							if(dbHelper.isLinkedLoginExpired(CategoryList.this) && dbHelper.isTokenExpired()){
								openLoginDialog("0", String.valueOf(listData.get(position).get("category_id")), String.valueOf(listData.get(position).get("category_id")), "1", listData.get(position).get("widget"));
								return;
							}
							else{
								dbHelper.insertHitCounts(Integer.parseInt(listData.get(position).get("category_id")), 0);
								Intent i = new Intent(CategoryList.this,ArticleList.class);
								i.putExtra("catid", listData.get(position).get("category_id"));
								i.putExtra("catwidget", listData.get(position).get("widget"));
								ConstantData.addIntentList(i);
								startActivity(i);
								animateIn();
								return;
							}
						}

						if (totalArticles == 1) {
							String articleId;

							articleId = ""
									+ dbHelper.getArticleId(Integer
											.parseInt(listData.get(position).get(
													"category_id")));

							int totalFields = dbHelper.getComponentFieldCount(
									Integer.parseInt(articleId),
									Integer.parseInt(listData.get(position).get(
											"category_id")));

							String widget = listData.get(position).get("widget");
							boolean isAuthWidget = false;
							String[] widgetParts = widget.split(",");
							for (int yy = 0; yy < widgetParts.length; yy++) {
								if (widgetParts[yy].compareTo("3") == 0) {
									isAuthWidget = true;
								}
							}
							if (totalFields == 0) {

								if (isAuthWidget) {

									if (dbHelper.isTokenExpired()) {
										Intent i = new Intent(
												CategoryList.this,
												Login.class);
										i.putExtra("article_id", articleId);
										i.putExtra("catid",
												String.valueOf(listData.get(position).get("category_id")));
										ConstantData.addIntentList(i);
										startActivity(i);
										animateIn();
									} else {
										Intent i = new Intent(
												CategoryList.this,
												ArticleDetail.class);
										i.putExtra("article_id", articleId);
										i.putExtra("catid", String.valueOf(listData.get(position).get("category_id")));
										i.putExtra("catwidget", widget);
										ConstantData.addIntentList(i);
										startActivity(i);
										animateIn();
									}
								} else {
									Intent i = new Intent(CategoryList.this,
											ArticleDetail.class);
									i.putExtra("article_id", articleId);
									i.putExtra(
											"catid",
											String.valueOf(listData.get(position).get(
													"category_id")));
									i.putExtra("catwidget", widget);
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
								}
							} else {
								// The one article has form fields, so its form opens.
								Intent i = new Intent(CategoryList.this,
										ComponentDetail.class);
								i.putExtra("article_id", articleId);
								i.putExtra("catid",
										String.valueOf(listData.get(position).get(
												"category_id")));
								ConstantData.addIntentList(i);
								startActivity(i);
								animateIn();
							}
						}
						else {
							String catid = listData.get(position).get("category_id");

							String widget = listData.get(position).get("widget");
							boolean isAuthWidget = false;
							for (String part : widget.split(",")) {
								if (part.compareTo("3") == 0) {
									isAuthWidget = true;
								}
							}
							if (isAuthWidget) {
								if (dbHelper.isTokenExpired()) {
									Intent i = new Intent(
											CategoryList.this,Login.class);
									i.putExtra("article_id", String.valueOf(0));
									i.putExtra("catid",String.valueOf(listData.get(position).get("category_id")));
									i.putExtra("parent_id",String.valueOf(listData.get(position).get("category_id")));
									i.putExtra("nosubcat", String.valueOf(1));
									i.putExtra("catwidget",widget);
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
								} else {
									dbHelper.insertHitCounts(Integer.parseInt(listData.get(position).get("category_id")), 0);
									Intent i = new Intent(CategoryList.this,ArticleList.class);
									i.putExtra("catid",String.valueOf(listData.get(position).get("category_id")));
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
								}
							} else {

								dbHelper.insertHitCounts(
										Integer.parseInt(catid), 0);
								if (Integer.parseInt(catid) == 52) {
									Intent i = new Intent(CategoryList.this,
											MyScheduleListing.class);
									i.putExtra("catid", String.valueOf(catid));
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
								} else {
									Intent i = new Intent(CategoryList.this,
											ArticleList.class);
									i.putExtra("catid", String.valueOf(catid));
									ConstantData.addIntentList(i);

									startActivity(i);
									animateIn();
								}
							}

						}
					}
				}
			}
		});
	}

	/**
	 * Renders Articles rows from list_row_new with date text and a shortened title, and attaches
	 * per-row click routing similar to the category taps.
	 */
	@SuppressLint("ResourceAsColor")
	private class ArticleAdapter extends ArrayAdapter<Articles> {

		private Context ctx;

		private ArrayList<Articles> items;

		public ArticleAdapter(Context context, int textViewResourceId,
				ArrayList<Articles> items) {
			super(context, textViewResourceId, items);
			this.ctx = context;
			this.items = items;

		}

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
				if (lblDateFormat != null) {
					lblDateFormat.setText(DateFormat);
				}

				TextView lblTitle = (TextView) v.findViewById(R.id.lblTitle);
				String title = item.title;
				Log.e("title  :", "" + title);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// Portrait keeps 30 characters and landscape 100, each followed by "..."; a
					// 45-character portrait title becomes 33 characters.
					if (title.length() > 30)
						title = title.substring(0, 30)
								+ "...";
				} else {
					if (title.length() > 100)
						title = title.substring(0, 100)
								+ "...";
				}

				if (lblTitle != null) {
					lblTitle.setText(title);
				}

				// The listener's field initialisers run when getView creates it, so selectCategory
				// runs on every getView call. get(0) needs at least one category for the article's
				// catid.
				v.setOnClickListener(new OnClickListener() {

					final String article_id = item.article_id;
					final String catid = item.catid;
					ArrayList<Category> categoryList = dbHelper.selectCategory(Integer.parseInt(catid));
					final Category catitem = categoryList.get(0);
					String widget = catitem.widget;
					String artWidget = item.widget;
					boolean isAuthWidget = false;

					public void onClick(View v) {
						// The hit is recorded as an article, with category 0, whereas category
						// taps pass (catid, 0).
						dbHelper.insertHitCounts(0, Integer.parseInt(article_id));
						v.setBackgroundColor(getResources().getColor(R.color.whitebg));
						int totalFields = dbHelper.getComponentFieldCount(
								Integer.parseInt(article_id),
								Integer.parseInt(catid));
						if (totalFields == 0) {
							String[] widgetParts = widget.split(",");
							for (int yy = 0; yy < widgetParts.length; yy++) {
								if (widgetParts[yy].compareTo("3") == 0) {
									isAuthWidget = true;
								}
							}
							// indexOf matches the character anywhere, so "10" or "0,2" also take
							// this branch.
							if (artWidget.indexOf("0") > -1) {
								if (isAuthWidget) {
									if (dbHelper.isTokenExpired()) {
										Intent i = new Intent(ctx, Login.class);
										i.putExtra("article_id", article_id);
										i.putExtra("catid", catid);
										i.putExtra("catwidget", widget);

										ConstantData.addIntentList(i);
										startActivity(i);
										animateIn();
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
										Intent i = new Intent(ctx,
												Login.class);
										i.putExtra("article_id", article_id);
										i.putExtra("catid", catid);
										i.putExtra("catwidget", widget);
										ConstantData.addIntentList(i);
										startActivity(i);
										animateIn();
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

		/**
		 * Puts the category adapter back on the shared listView, the same restore that the cancel
		 * button performs.
		 */
		public void finishSearch() {
			listView.setAdapter(adapter);
		}

	}

	@Override
	public void onStart() {

		// Each session started here is ended in onStop, pairing them over the visible lifetime of
		// the activity.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));

		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	public void openLoginDialog(final String article_id,final String catid,final String parent_id,final String nosubcat,final String widget) {
		// Receives the EasyLinkedIn profile download: it shows progress while loading, then parses
		// firstName and lastName from the JSON and passes them to matchFnameLname. A JSON error is
		// only printed, so nothing else happens on screen.
		final DownloadObserver getUserInfoDownloadObserver = new DownloadObserver() {
			// One progress dialog per openLoginDialog call, shared by the observer's start,
			// complete and failure callbacks.
			final ProgressDialog progress = new ProgressDialog(CategoryList.this);

			public void onDownloadingStart() {
				progress.setMessage("Getting Details ");
				progress.show();
			}

			public void onDownloadingComplete(Object data) {
				progress.dismiss();
				dbHelper.saveUpdatedFromLinkedIn(CategoryList.this,false);
				try {
					JSONObject jObj = new JSONObject(data.toString());
					String fname=jObj.getString("firstName");
					String lname=jObj.getString("lastName");
					matchFnameLname(fname, lname, catid,data.toString(),widget);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDownloadFailure(Object errorData) {
				progress.dismiss();
				Toast.makeText(CategoryList.this, "Error is in getting information please try again", Toast.LENGTH_LONG).show();
			}
		};
		
		final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
		dialog.setCanceledOnTouchOutside(true);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_login_dialog);

		Button login = (Button) dialog.findViewById(R.id.btn_login);
		Button login_LinkedIn = (Button) dialog.findViewById(R.id.btn_login_linkedIn);
		Button cancel = (Button) dialog.findViewById(R.id.btn_login_cancel);

		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The plain login button sends an expired token to Login with "nosubcat" 1; a
				// valid token opens ArticleList after recording the hit.
				if (dbHelper.isTokenExpired()) {
					Intent i = new Intent(CategoryList.this,Login.class);
					i.putExtra("article_id", String.valueOf(0));
					i.putExtra("catid",catid);
					i.putExtra("parent_id",catid);
					i.putExtra("nosubcat",String.valueOf(1));
					i.putExtra("catwidget",widget);
					ConstantData.addIntentList(i);
					startActivity(i);
					animateIn();
				} else {
					dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
					Intent i = new Intent(CategoryList.this, ArticleList.class);
					i.putExtra("catid", catid);
					ConstantData.addIntentList(i);
					startActivity(i);
					animateIn();
				}
			}
		});
		login_LinkedIn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// authorize runs asynchronously; the dialog is cancelled right after it starts,
				// and success then requests the listed profile fields through the observer.
				final EasyLinkedIn easyLinkedIn =EasyLinkedIn.getInstance(CategoryList.this,ConstantData.LINKEDIN_APIKEY,ConstantData.LINKEDIN_SECRETKEY,"http://www.app-vendor.example/", "" , "");
				easyLinkedIn.authorize(CategoryList.this,new com.easylinkedin.interfaces.Callback() {

					@Override
					public void onSucess(Object data) {
						
						String fields="summary,id,first-name,last-name,headline,picture-url,email-address,location,positions,industry";
						easyLinkedIn.getUserInfo(CategoryList.this, getUserInfoDownloadObserver, fields);
					}

					@Override
					public void onFailure() {
						Toast.makeText(CategoryList.this, "Failed to Login", Toast.LENGTH_LONG).show();
					}
				});
				dialog.cancel();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	
	}
	
	
	/**
	 * Default tap handler for category rows. Categories with subcategories open a nested
	 * CategoryList, Login for token "3" with an expired token, or ArticleDetail for starred rows.
	 * Leaf categories with exactly one article open ArticleDetail, Login or ComponentDetail. Other
	 * leaf categories open ArticleList, Login or MyScheduleListing. Token "13" overrides the leaf
	 * routes with the dialog or ArticleList.
	 */
	OnItemClickListener onlistclicked=new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Category item = categoryList.get(position);
			String catid = item.category_id;
			String widget = item.widget;
			boolean isAuthWidget = false;
			String[] widgetParts = widget.split(",");
			
			for (int yy = 0; yy < widgetParts.length; yy++) {
				if (widgetParts[yy].compareTo("3") == 0) {
					isAuthWidget = true;
				}
			}

			// A count of 0 or below counts as a leaf, even for starred article rows.
			if (dbHelper.getSubCategoryCount(Integer.parseInt(catid)) <= 0) {
				int totalArticles = dbHelper.getArticleCount(Integer.parseInt(catid));
				System.out.println("@----else");
				if (totalArticles == 1) {
					String articleId = ""+ dbHelper.getArticleId(Integer.parseInt(catid));
					String[] w=widget.split(",");
					boolean showLoginDialog=false;
					for(int i=0;i<w.length;i++){
						if(w[i].equalsIgnoreCase("13")){
							showLoginDialog=true;
						}
					}
					// Even with exactly one article, token "13" opens the ArticleList rather than
					// the article itself.
					if(showLoginDialog){
						Log.e("errorIN if", "widget:"+widget);
						if(dbHelper.isLinkedLoginExpired(CategoryList.this) && dbHelper.isTokenExpired()){
							openLoginDialog("0", String.valueOf(catid), String.valueOf(catid), "1", widget);
							return;
						}
						else{
							dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
							Intent i = new Intent(CategoryList.this, ArticleList.class);
							i.putExtra("catid", String.valueOf(catid));
							i.putExtra("catwidget", widget);
							i.putExtra("catwidget", widget);
							ConstantData.addIntentList(i);
							startActivity(i);
							animateIn();
							return;
						}
					}
					int totalFields = dbHelper.getComponentFieldCount(Integer.parseInt(articleId),Integer.parseInt(catid));
					if (totalFields == 0) {
						if (isAuthWidget) {

							if (dbHelper.isTokenExpired()) {
								Intent i = new Intent(CategoryList.this,Login.class);
								i.putExtra("article_id", articleId);
								i.putExtra("catid", catid);
								i.putExtra("catwidget", widget);
								ConstantData.addIntentList(i);
								startActivity(i);
								animateIn();
							} else {
								Intent i = new Intent(CategoryList.this,ArticleDetail.class);
								i.putExtra("article_id", articleId);
								i.putExtra("catid", catid);
								i.putExtra("catwidget", widget);
								ConstantData.addIntentList(i);
								startActivity(i);
								animateIn();
							}
						} else {

							Intent i = new Intent(CategoryList.this,ArticleDetail.class);
							i.putExtra("article_id", articleId);
							i.putExtra("catid", catid);
							i.putExtra("catwidget", widget);
							ConstantData.addIntentList(i);
							startActivity(i);
							animateIn();
						}
					} else {
						Intent i = new Intent(CategoryList.this,ComponentDetail.class);
						i.putExtra("article_id", articleId);
						i.putExtra("catid", catid);
						ConstantData.addIntentList(i);
						startActivity(i);
						animateIn();
					}
				} else {
					Log.e("errorIN", "widget:" + widget);
					String[] w = widget.split(",");
					boolean showLoginDialog = false;
					for (int i = 0; i < w.length; i++) {
						if (w[i].equalsIgnoreCase("13")) {
							showLoginDialog = true;
						}
					}
					if (showLoginDialog) {
						Log.e("errorIN if","widget:" + widget);
						if (dbHelper.isLinkedLoginExpired(CategoryList.this)&& dbHelper.isTokenExpired()) {
							openLoginDialog("0", String.valueOf(catid),String.valueOf(catid), "1", widget);
							return;
						} else {

							dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
							Intent i = new Intent(CategoryList.this,ArticleList.class);
							i.putExtra("catid", String.valueOf(catid));
							i.putExtra("catwidget", widget);
							ConstantData.addIntentList(i);
							startActivity(i);
							animateIn();
						}
					} else {

						if (isAuthWidget) {
							if (dbHelper.isTokenExpired()) {
								Intent i = new Intent(CategoryList.this,Login.class);
								i.putExtra("article_id", String.valueOf(0));
								i.putExtra("catid", catid);
								i.putExtra("parent_id", catid);
								i.putExtra("nosubcat", String.valueOf(1));
								i.putExtra("catwidget", widget);
								ConstantData.addIntentList(i);
								startActivity(i);
								animateIn();
							} else {
								dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
								Intent i = new Intent(CategoryList.this, ArticleList.class);
								i.putExtra("catid", catid);
								ConstantData.addIntentList(i);
								startActivity(i);
								animateIn();
							}
						} else {

							dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
							if (Integer.parseInt(catid) == 52) {
								Intent i = new Intent(CategoryList.this,MyScheduleListing.class);
								i.putExtra("catid", catid);
								ConstantData.addIntentList(i);
								startActivity(i);
								animateIn();

							} else {
								Intent i = new Intent(CategoryList.this, ArticleList.class);
								i.putExtra("catid", catid);
								ConstantData.addIntentList(i);
								startActivity(i);
								animateIn();
							}
						}
					}
				}
			}
			
			else{
				System.out.println("@----if");
				if (isAuthWidget) {
					if (dbHelper.isTokenExpired()) {
						Intent i = new Intent(CategoryList.this,Login.class);
						i.putExtra("article_id", String.valueOf(0));
						i.putExtra("catid", catid);
						i.putExtra("parent_id", catid);
						i.putExtra("catwidget", widget);
						ConstantData.addIntentList(i);
						startActivity(i);
						animateIn();
					} else {
						Intent i = new Intent(CategoryList.this,CategoryList.class);
						i.putExtra("parent_id", catid);						
						ConstantData.addIntentList(i);
						startActivity(i);
						animateIn();
					}
				} else if ("star".equalsIgnoreCase(item.icon_path)) {
					Intent i = new Intent(CategoryList.this,ArticleDetail.class);
					i.putExtra("article_id", item.parent_id);
					i.putExtra("catid", catid);
					i.putExtra("catwidget", widget);

					ConstantData.addIntentList(i);
					startActivity(i);
					animateIn();
				} else {
					Intent i = new Intent(CategoryList.this,CategoryList.class);
					i.putExtra("parent_id", catid);
					ConstantData.addIntentList(i);
					startActivity(i);
					animateIn();
				}
			}
		}
	};
	
	@SuppressLint("DefaultLocale")
	private static boolean containsName(String title, String name) {
		String t = title.toLowerCase();
		String n = name.trim().toLowerCase();
		if (n.length() == 0) {
			return false;
		}
		int from = 0;
		int idx;
		while ((idx = t.indexOf(n, from)) >= 0) {
			int end = idx + n.length();
			boolean startOk = idx == 0 || !Character.isLetterOrDigit(t.charAt(idx - 1));
			boolean endOk = end == t.length() || !Character.isLetterOrDigit(t.charAt(end));
			if (startOk && endOk) {
				return true;
			}
			// Resuming one character past the last hit lets a later whole-word occurrence match
			// after a partial one.
			from = idx + 1;
		}
		return false;
	}

	@SuppressLint("DefaultLocale")
	public void matchFnameLname(String fname,String lname,String catId,String data,String widget){
		// The first article title containing both names as whole words wins, in any order: "Lee,
		// Ann" matches first "Ann", last "Lee". A match saves the profile data with that article's
		// ids and opens ArticleList for catId; no match shows a non-cancelable "Not an Attendee"
		// alert.
		ArrayList<Articles> nameList = dbHelper.getAllArticles(Integer.parseInt(catId) , 0);
		boolean mathched=false;
		String matchedCatId="",matchedArtId="";
		   for(int i=0;i<nameList.size();i++){
			   if(containsName(nameList.get(i).title, fname) && containsName(nameList.get(i).title, lname))
			   {
				   mathched=true;
				   matchedCatId=nameList.get(i).catid;
				   matchedArtId=nameList.get(i).article_id;
				   break;
			   }
		   }
		   if(mathched){
			   dbHelper.saveLinkedInLogin(data,this,matchedCatId,matchedArtId);
			   dbHelper.insertHitCounts(Integer.parseInt(catId), 0);
			   Intent i = new Intent(this,ArticleList.class);
			   i.putExtra("catid", catId);
			   i.putExtra("catwidget", widget);
			   ConstantData.addIntentList(i);
			   startActivity(i);
			   animateIn();
		   }
		   else{
			   AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			   
			   alertDialogBuilder
					.setMessage("Not an Attendee ! ")
					.setCancelable(false)
					.setNegativeButton("Okay",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
		   }
	}

}
