/*
 * Shows the user's schedule as one list read from the local database: personal entries come first,
 * then every meeting entry. Meetings that overlap any personal entry are drawn on a yellow row. A
 * keyword search reruns both queries and writes the keyword into the newest saved intent of the
 * current tab, so reopening that intent repeats the search in onCreate. Back, tab and row taps all
 * navigate through shared static state in ConstantData: the current tab and one saved intent list
 * per tab. Download callbacks chain an article fetch, a component fetch and a background database
 * write, then post back to the main thread to open the article list.
 */
package com.pelsaria.aagapp.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.classes.ComponentFields;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.DownloadManager;
import com.pelsaria.aagapp.util.DownloadManagerCallback;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aagapp.util.XmlHelper;
import com.pelsaria.aonaface.ConstantData;
import com.pelsaria.aonaface.R;
import com.flurry.android.FlurryAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint({ "ResourceAsColor", "SimpleDateFormat" })
public class MyScheduleListing extends SuperActivity implements View.OnClickListener, DownloadManagerCallback {

	// Parsed results of the two download steps, kept between dm_callback calls and read by
	// storeData on its worker thread.
	private ArrayList<Articles> Articles;
	private ArrayList<ComponentFields> ComponentFields;

	private ArticleAdapter adapter;

	// Static list that backs the adapter; getHighLightedConflictingSchedules and doSearch both
	// replace it.
	public static ArrayList<Articles> articleList;
	ListView listView;
	LinearLayout layout;
	private ProgressDialog pd;
	private int catid;
	private DownloadManager dm;
	private DataBaseHelper dbHelper;
	// Created when the activity is constructed on the main thread, so runnables posted from the
	// storeData worker run where views and dialogs may be touched.
	private Handler handler = new Handler();
	private String label;

	private LinearLayout LinearLayoutSearch_category;
	private LinearLayout LinearLayoutSearch;
	private EditText searchbox;
	boolean showBack;

	private InputMethodManager imm;

	private TextView cancel;

	// Passed to addSearchData as the selectedTab value saved with a search keyword.
	int search = 1;

	String newDateStr;

	// Calls removeTopListItems before openPreActivity reads the per-tab intent lists, then plays
	// the closing animation.
	@Override
	public void onBackPressed() {

		System.out.println("@---onbackpressed");
		ConstantData.removeTopListItems();
		openPreActivity();
		animateOut();

	}

	// Returns to the previous screen of the current tab. If that tab has saved intents, the newest
	// one is restarted with CLEAR_TOP and SINGLE_TOP so an existing instance is brought forward
	// instead of a new one being stacked; otherwise the tab's root screen opens. Each branch that
	// matches a tab finishes this activity; if the tab matches none of the five values, nothing
	// happens.
	void openPreActivity() {
		if (ConstantData.tab == ConstantData.tabType.home) {
			System.out.println("@tab home " + ConstantData.homeIntentList.size());
			// With no saved home intent, this ends in homeTab, which opens Main because the home
			// list is empty.
			if (ConstantData.homeIntentList.size() == 0) {
				System.out.println("@tab meeting if1 ");
				if (ConstantData.tab != ConstantData.tabType.home) {
					System.out.println("@tab meeting if2 ");
					Intent i = new Intent(this, CategoryList.class);
					i.putExtra("parent_id", String.valueOf(49));
					i.putExtra("meetingTab", true);
					ConstantData.tab = ConstantData.tabType.meeting;
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else
					homeTab(null);
			} else if (ConstantData.homeIntentList.size() > 0) {
				ConstantData.tab = ConstantData.tabType.home;
				Intent intent = ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();
		} else if (ConstantData.tab == ConstantData.tabType.search) {
			System.out.println("@tab search");
			if (ConstantData.searchIntentList.size() == 0) {
				Intent i = new Intent(this, Search.class);
				ConstantData.tab = ConstantData.tabType.search;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else if (ConstantData.searchIntentList.size() > 0) {
				ConstantData.tab = ConstantData.tabType.search;
				Intent intent = ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();
		} else if (ConstantData.tab == ConstantData.tabType.meeting) {
			System.out.println("@tab meeting");
			if (ConstantData.meetingIntentList.size() == 0) {
				System.out.println("@tab meeting if1 ");
				if (ConstantData.tab != ConstantData.tabType.meeting) {
					System.out.println("@tab meeting if2 ");
					Intent i = new Intent(this, CategoryList.class);
					i.putExtra("parent_id", String.valueOf(49));
					i.putExtra("meetingTab", true);
					ConstantData.tab = ConstantData.tabType.meeting;
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else
					homeTab(null);
			} else if (ConstantData.meetingIntentList.size() > 0) {
				System.out.println("@tab meeting else ");
				ConstantData.tab = ConstantData.tabType.meeting;
				Intent intent = ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() - 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();
		} else if (ConstantData.tab == ConstantData.tabType.schedule) {
			System.out.println("@tab schedule");
			// With no saved schedule intent and the tab already set to schedule, homeTab runs, so
			// back from the schedule root leads to the home tab.
			if (ConstantData.scheduleIntentList.size() == 0) {
				System.out.println("@tab meeting if1 ");
				if (ConstantData.tab != ConstantData.tabType.schedule) {
					System.out.println("@tab meeting if2 ");
					Intent i = new Intent(this, CategoryList.class);
					i.putExtra("parent_id", String.valueOf(52));
					i.putExtra("meetingTab", true);
					ConstantData.tab = ConstantData.tabType.meeting;
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else
					homeTab(null);
			} else if (ConstantData.scheduleIntentList.size() > 0) {
				ConstantData.tab = ConstantData.tabType.schedule;
				Intent intent = ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() - 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();
		} else if (ConstantData.tab == ConstantData.tabType.more) {
			System.out.println("@tab more");
			if (ConstantData.moreIntentList.size() == 0) {
				Intent i = new Intent(this, More.class);
				ConstantData.tab = ConstantData.tabType.more;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else if (ConstantData.moreIntentList.size() > 0) {
				ConstantData.tab = ConstantData.tabType.more;
				Intent intent = ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() - 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.checkAndSetOrientation(this);

		// Each entry to this screen starts the schedule tab's saved intent list over, empty.
		ConstantData.scheduleIntentList = null;
		ConstantData.scheduleIntentList = new ArrayList<Intent>();

		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry "catid" as a decimal string, as scheduleTab does with
		// "52"; missing extras or a non-numeric value throws here.
		catid = Integer.parseInt(bundle.getString("catid"));
		try {
			// The back link shows by default unless the caller passes showback; it is forced off
			// below when the schedule tab is active.
			if (bundle.containsKey("showback"))
				showBack = bundle.getBoolean("showback");
			else
				showBack = true;
		} catch (Exception e) {

		}

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.list);
			layout = ((LinearLayout) this.findViewById(R.id.LinearLayoutBlank));
			findViewById(R.id.LinearLayoutSearch_main).setVisibility(View.VISIBLE);

		} else {
			setContentView(R.layout.list);
			layout = ((LinearLayout) this.findViewById(R.id.LinearLayoutBlank));
			findViewById(R.id.LinearLayoutSearch_main).setVisibility(View.VISIBLE);
		}

		listView = (ListView) findViewById(R.id.list);
		searchbox = (EditText) findViewById(R.id.searchkeyword);
		LinearLayoutSearch_category = (LinearLayout) findViewById(R.id.LinearLayoutSearch_category);
		LinearLayoutSearch_category.setVisibility(View.GONE);
		cancel = (TextView) findViewById(R.id.cancel);
		LinearLayoutSearch = (LinearLayout) findViewById(R.id.LinearLayoutSearch);

		// Cancel clears the search: it empties the box, blanks the keyword saved in the tab's
		// intent, hides the keyboard and rebuilds the full highlighted list.
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.no_result).setVisibility(View.GONE);
				listView.setAdapter(adapter);
				searchbox.setText("");
				layout.setVisibility(View.GONE);
				addSearchData("", search);
				try {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					// getCurrentFocus can be null when nothing has focus; the catch swallows that
					// so the rest of the reset still runs.
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {

				}
				articleList.clear();
				articleList = getHighLightedConflictingSchedules();
				adapter = new ArticleAdapter(MyScheduleListing.this, R.layout.list_row_new, articleList);
				listView.setAdapter(adapter);
			}
		});

		dbHelper = new DataBaseHelper(this);
		dm = new DownloadManager(this);

		// Needs dbHelper from the line above; the list also stays in the static field for the
		// cancel handler and getView.
		articleList = getHighLightedConflictingSchedules();

		label = "My Schedule";
		if (articleList.size() > 0) {
			adapter = new ArticleAdapter(MyScheduleListing.this, R.layout.list_row_new, articleList);
		} else {
			// Empty schedule: a message is added to the banner and the search bar is hidden, so no
			// adapter is made.
			LinearLayout ll = (LinearLayout) findViewById(R.id.llBannerT);
			int paddingPx = 10;
			ll.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(paddingPx, paddingPx, paddingPx, paddingPx);

			TextView rowTextView = new TextView(this);
			rowTextView.setText(ConstantData.SCHEDULE_EMPTY_MSG);
			rowTextView.setTextColor(getResources().getColor(R.color.black));
			rowTextView.setTextSize(15);
			ll.addView(rowTextView, params);

			findViewById(R.id.LinearLayoutSearch_main).setVisibility(View.GONE);

		}

		// showBack and label must both be final before setNavigation, which reads them to set the
		// heading and hide the back link.
		if (ConstantData.tab == ConstantData.tabType.schedule) {
			showBack = false;
		}

		setNavigation(this);

		setTabButtonBG();

		try {
			// Restores a saved search. When the screen is reopened from a tab intent that
			// addSearchData filled, the keyword goes back in the box and the search reruns. If
			// selectedTab is missing, parsing throws and the catch skips the search, leaving the
			// keyword shown but the list unfiltered.
			String key = bundle.getString("search");

			if (key != null && !key.equalsIgnoreCase("")) {
				searchbox.setText(key);
				int selectedTab = Integer.parseInt(bundle.getString("selectedTab"));

				if (selectedTab == 0) {
					doSearch(null);
				} else {
					doSearch(null);
				}
			}

			System.out.println("have search key " + key);
		} catch (Exception e) {
			System.out.println("Exception in getting search key");
		}

	}

	// Appends every meeting schedule entry to the personal schedule, flagging those
	// whose time range contains the start or end of a personal entry.
	ArrayList<Articles> getHighLightedConflictingSchedules() {

		// Personal entries become the start of the result, and meeting entries are appended after
		// them in query order.
		articleList = dbHelper.getMySchedule();
		// A second copy of the personal entries is read so the inner loop compares only against
		// them. Looping over articleList would also see the meeting entries appended as the outer
		// loop goes.
		ArrayList<Articles> myschedulelist = dbHelper.getMySchedule();

		ArrayList<Articles> mschedulelist = dbHelper.getMSchedule();

		// Start and end strings must match year-month-day hour:minute:second with a 24-hour clock;
		// any other form fails to parse and leaves that date null.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		for (int i = 0; i < mschedulelist.size(); i++) {
			boolean match = false;
			String startSchedule = mschedulelist.get(i).startdate;
			String endSchedule = mschedulelist.get(i).enddate;
			Date startdate = null;
			Date enddate = null;

			try {
				startdate = formatter.parse(startSchedule);
				enddate = formatter.parse(endSchedule);

			} catch (ParseException e) {
				e.printStackTrace();
			}

			for (int j = 0; j < myschedulelist.size(); j++) {

				String startMSchedule = myschedulelist.get(j).startdate;
				String endMSchedule = myschedulelist.get(j).enddate;
				Date startdateMSchedule = null;
				Date enddateMSchedule = null;
				try {
					startdateMSchedule = formatter.parse(startMSchedule);
					enddateMSchedule = formatter.parse(endMSchedule);

				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {

					// The two overlap when each starts before the other ends. Take a meeting from
					// 10:00 to 11:00. Personal entries from 10:30 to 12:00, from exactly 10:00 to
					// 11:00 and from 09:00 to 12:00 are flagged; one from 11:00 to 12:00 is not.
					// If either side failed to parse, a null date throws here and the catch treats
					// that pair as no conflict.
					if (startdateMSchedule.before(enddate) && enddateMSchedule.after(startdate)) {
						match = true;
						// One overlapping personal entry is enough to flag the meeting, so the
						// rest are not checked.
						break;
					}
				} catch (Exception e) {
				}
			}

			// Each meeting entry is added exactly once; only the flag differs. The flag is written
			// on the same object that joins the list, so getView sees it. Personal entries are not
			// flagged here.
			if (match) {
				Articles article = mschedulelist.get(i);
				article.setMatched(true);
				articleList.add(article);

				System.out.println("@----matched : " + articleList.size());
			} else {
				Articles article = mschedulelist.get(i);
				article.setMatched(false);
				articleList.add(article);
			}

		}

		return articleList;
	}

	// Shows the "on" icon only for the active tab; other icons keep their layout background.
	void setTabButtonBG() {
		if (ConstantData.tab == ConstantData.tabType.home) {
			this.findViewById(R.id.home).setBackgroundResource(R.drawable.home_ico_on);
		} else if (ConstantData.tab == ConstantData.tabType.search) {
			this.findViewById(R.id.search).setBackgroundResource(R.drawable.search_ico_on);
		} else if (ConstantData.tab == ConstantData.tabType.meeting) {
			this.findViewById(R.id.meeting).setBackgroundResource(R.drawable.meeting_ico_on);
		} else if (ConstantData.tab == ConstantData.tabType.schedule) {
			this.findViewById(R.id.schedule).setBackgroundResource(R.drawable.my_schedule_ico_on);
		} else if (ConstantData.tab == ConstantData.tabType.more) {
			this.findViewById(R.id.more).setBackgroundResource(R.drawable.more_ico_on);
		}
	}

	// Runs the keyword against personal and meeting entries, listing personal matches first; for
	// example, 2 personal and 3 meeting matches give "5 results found". Unlike the full list, no
	// overlap check is run, so row colours follow whatever matched value the loaded entries carry.
	public void doSearch(View view) {

		TextView rowTextView = new TextView(this);

		System.out.println("do search");

		articleList.clear();
		String keyword = searchbox.getText().toString();

		articleList = dbHelper.getMyScheduleByKeword(searchbox.getText().toString());

		ArrayList<Articles> mschedulelist = dbHelper.getMScheduleByKeyword(searchbox.getText().toString());
		for (int i = 0; i < mschedulelist.size(); i++) {
			articleList.add(mschedulelist.get(i));
		}

		// Both branches save the keyword into the tab's newest intent. An empty box saves an empty
		// keyword, which onCreate treats as no search.
		if (keyword.equalsIgnoreCase("")) {
			addSearchData("", search);
		} else {
			addSearchData(keyword, search);
		}

		LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayoutBlank);
		if (articleList.size() > 0) {
			findViewById(R.id.no_result).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			rowTextView.setText(articleList.size() + " results found");
			rowTextView.setTextColor(getResources().getColor(R.color.black));
			rowTextView.setTextSize(15);
			// The banner is cleared before each result line so repeated searches do not stack
			// messages.
			ll.removeAllViews();
			ll.addView(rowTextView, params);
			adapter = new ArticleAdapter(MyScheduleListing.this, R.layout.list_row_new, articleList);

			listView.setAdapter(adapter);

		} else {
			// No matches: the list is hidden but keeps its space, and the no-result view and
			// message show instead.
			findViewById(R.id.no_result).setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.removeAllViews();
			rowTextView.setText(ConstantData.SEARCH_NO_MATCH_FOUND);
			rowTextView.setTextColor(getResources().getColor(R.color.black));
			rowTextView.setTextSize(15);
			findViewById(R.id.no_result).setVisibility(View.VISIBLE);
			ll.addView(rowTextView, params);
		}

		onResume();

		imm.hideSoftInputFromWindow(searchbox.getWindowToken(), 0);

	}

	// Writes the keyword and selected tab into the newest saved intent of the current tab, so
	// restarting that intent from back or a tab button reopens the screen with the same search.
	// When that tab's list is empty or null, nothing is stored.
	public void addSearchData(String key, int selected) {
		if (ConstantData.tab == ConstantData.tabType.home) {
			if (ConstantData.homeIntentList != null && ConstantData.homeIntentList.size() > 0) {
				Intent intent = ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1);
				intent.putExtra("search", key);
				intent.putExtra("selectedTab", String.valueOf(selected));
			}
		} else if (ConstantData.tab == ConstantData.tabType.search) {
			if (ConstantData.searchIntentList != null && ConstantData.searchIntentList.size() > 0) {
				Intent intent = ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1);
				intent.putExtra("search", key);
				intent.putExtra("selectedTab", String.valueOf(selected));
			}
		} else if (ConstantData.tab == ConstantData.tabType.meeting) {
			if (ConstantData.meetingIntentList != null && ConstantData.meetingIntentList.size() > 0) {
				Intent intent = ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() - 1);
				intent.putExtra("search", key);
				intent.putExtra("selectedTab", String.valueOf(selected));
			}
		} else if (ConstantData.tab == ConstantData.tabType.schedule) {
			if (ConstantData.scheduleIntentList != null && ConstantData.scheduleIntentList.size() > 0) {
				Intent intent = ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() - 1);
				intent.putExtra("search", key);
				intent.putExtra("selectedTab", String.valueOf(selected));
			}
		} else if (ConstantData.tab == ConstantData.tabType.more) {
			if (ConstantData.moreIntentList != null && ConstantData.moreIntentList.size() > 0) {
				Intent intent = ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() - 1);
				intent.putExtra("search", key);
				intent.putExtra("selectedTab", String.valueOf(selected));
			}
		}
	}

	// Rebinds the adapter each time the screen returns to the foreground, so a list replaced while
	// away is shown.
	@Override
	protected void onResume() {
		super.onResume();
		listView.setAdapter(adapter);
	}

	// Adapter over the highlighted or searched entries. It keeps its own reference to the list
	// passed in, so a new adapter is needed whenever articleList is replaced.
	private class ArticleAdapter extends ArrayAdapter<Articles> {

		private ArrayList<Articles> items;
		private Context ctx;

		public ArticleAdapter(Context context, int textViewResourceId, ArrayList<Articles> items) {
			super(context, textViewResourceId, items);
			this.ctx = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Reuses a recycled row when one is given, so both background colours are set explicitly;
		 * setting only yellow would leave recycled rows yellow for unflagged entries.
		 */
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_row_new, null);
			}
			final Articles item = items.get(position);

			if (item != null) {

				if (item.getMatched()) {
					System.out.println("@----bg " + items.get(position).matched);
					v.setBackgroundColor(Color.YELLOW);

				} else {
					v.setBackgroundColor(Color.WHITE);
				}

				TextView lblDateFormat = (TextView) v.findViewById(R.id.lblDateFormat);

				String DateFormat = item.datetimeformat;
				if (lblDateFormat != null) {
					lblDateFormat.setText(DateFormat);
				}

				TextView lblTitle = (TextView) v.findViewById(R.id.lblTitle);

				System.out.println(item.article_id + "---" + item.catid + "---" + item.title + "----" + item.startdate);
				String title = item.title;
				// Long titles are cut to fit the orientation: in portrait a 45-character title
				// becomes its first 30 characters plus "...", 33 in all; landscape allows 100
				// characters.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (title.length() > 30)
						title = title.substring(0, 30) + "...";
				} else {
					if (title.length() > 100)
						title = title.substring(0, 100) + "...";
				}
				if (lblTitle != null) {
					lblTitle.setText(title);
				}

				// Built inside getView for each row, so the category lookup below runs when the
				// row is drawn, not when it is tapped, and a non-numeric catid throws while
				// drawing.
				v.setOnClickListener(new View.OnClickListener() {

					final String article_id = item.article_id;
					final String catid = item.catid;
					ArrayList<Category> categoryList = dbHelper.selectCategory(Integer.parseInt(catid));
					// Widget codes resolve in order: the default here, then the entry's own widget
					// if set, then the category's widget if the category exists and the entry's
					// widget is non-empty.
					String widget = "mschedule";

					@Override
					public void onClick(View v) {

						if (item.widget != null)
							widget = item.widget;

						if (categoryList.size() > 0 && item.widget != null && !item.widget.equalsIgnoreCase("")) {
							Category catitem = categoryList.get(0);
							widget = catitem.widget;
						}

						// Records the hit and recolours the tapped row before choosing where to
						// go.
						dbHelper.insertHitCounts(0, Integer.parseInt(article_id));
						v.setBackgroundColor(getResources().getColor(R.color.back));

						// Entries with no component fields open as an article; any field count
						// above zero opens the component screen instead.
						int totalFields = dbHelper.getComponentFieldCount(Integer.parseInt(article_id), Integer.parseInt(catid));

						if (totalFields == 0) {
							boolean isAuthWidget = false;

							// Widget codes are a comma list; a code of exactly "3" marks the entry
							// as needing a login, so "1,3" does but "13" does not.
							String[] strwidgets = widget.split(",");

							for (int yy = 0; yy < strwidgets.length; yy++) {
								if (strwidgets[yy].compareTo("3") == 0)
									isAuthWidget = true;
							}

							if (isAuthWidget) {
								// With an expired token the login screen opens first, carrying the
								// article ids and articleDetail true; otherwise the article opens
								// directly.
								if (dbHelper.isTokenExpired()) {
									Intent i = new Intent(ctx, Login.class);
									i.putExtra("article_id", article_id);
									i.putExtra("catid", catid);
									i.putExtra("catwidget", widget);
									i.putExtra("articleDetail", true);
									// Each target intent is saved to the current tab's list before
									// starting it, so back navigation can return to it later.
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
								} else {
									System.out.println("opening article list 1 " + ConstantData.tab);
									Intent i = new Intent(ctx, ArticleDetail.class);
									i.putExtra("article_id", article_id);
									i.putExtra("catid", catid);
									i.putExtra("catwidget", widget);
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
								}
							} else {
								System.out.println("opening article list 2 " + ConstantData.tab);
								System.out.println(article_id + " : " + catid + " : " + widget);
								Intent i = new Intent(ctx, ArticleDetail.class);
								i.putExtra("article_id", article_id);
								i.putExtra("catid", catid);
								i.putExtra("catwidget", widget);
								ConstantData.addIntentList(i);
								startActivity(i);
								animateIn();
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

	// Sets the heading from label and wires the back link and an Edit Schedule button; it must run
	// after onCreate has set showBack and label.
	private void setNavigation(Context context) {
		TextView tvHeading = (TextView) findViewById(R.id.heading);
		tvHeading.setText(label);

		LinearLayout backlink = (LinearLayout) findViewById(R.id.backlink);
		// Without a back link the search bar is also hidden, so the schedule tab root shows
		// neither.
		if (!showBack) {
			backlink.setVisibility(View.INVISIBLE);
			findViewById(R.id.LinearLayoutSearch_main).setVisibility(View.GONE);
		}
		backlink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				MyScheduleListing.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				try {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {

				}
				onBackPressed();
			}
		});

		Log.e("scheduleListig", "In setnavigation");
		// The button is created in code and appended on each call, so this method should run once
		// per activity.
		LinearLayout llButton = (LinearLayout) findViewById(R.id.LinearLayout02);
		Button btn = new Button(this);
		btn.setText("Edit Schedule");
		btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyScheduleListing.this, MyScheduleEdit.class);
				ConstantData.addIntentList(i);
				// Request code 20 ties the edit screen's return to the reload in onActivityResult.
				startActivityForResult(i, 20);
				animateIn();

			}
		});
		llButton.addView(btn);

	}

	// On return from the edit screen, whatever the result code, the screen restarts from its own
	// intent so the list is read again from the database.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 20) {

			ConstantData.addIntentList(getIntent());
			startActivity(getIntent());
			finish();
			animateOut();
		}
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	protected void onDestroy() {
		dbHelper.closeDB();
		super.onDestroy();
	}

	// Handles download responses in a fixed chain: an article list response triggers the component
	// data request, and that response triggers storeData. A response containing an error element
	// shows its message and stops the chain.
	@Override
	public void dm_callback(String data, String service) {

		try {

			if (data.contains("<error>")) {
				pd.dismiss();
				String errorMsg = XmlHelper.getErrorMessage(data);
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
				return;
			}

		} catch (Exception e) {
			Intent i = new Intent(this, ArticleList.class);
			i.putExtra("catid", catid);
			ConstantData.addIntentList(i);
			startActivity(i);
			finish();
			animateOut();
		}

		if (service.equals("getArticleList")) {
			Articles = XmlHelper.getArticleList(data);
			// The component request is built from the articles just parsed, so Articles is set
			// before storeData can read it.
			String paramStr = dbHelper.createComponentDataWSParamString(Articles);
			pd.setMessage("Getting Updated Articles...");
			dm.getComponentData(paramStr);
		} else if (service.equals("getComponentData")) {
			ComponentFields = XmlHelper.getComponentData(data);
			pd.setMessage(ConstantData.updatingSystem);
			storeData();
		}
	}

	// Writes articles and then component fields on a worker thread so the main thread is not
	// blocked. It then posts callback_dbUpdated through handler to the main thread.
	private void storeData() {
		Thread thread = new Thread() {

			@Override
			public void run() {
				// Compiled before insertUpdateArt; the fielddetail statement is compiled only
				// after the article inserts are done.
				dbHelper.compileStatement("insert into articles" + "(article_id, catid, title, introtext, fulltext, "
						+ "sortorder, last_modified_date, widget, startdate, enddate, " + "datetimeformat, readState) values " + "(?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, " + "?, ?)");
				dbHelper.insertUpdateArt(Articles);

				dbHelper.compileStatement("insert into fielddetail" + "(field_id, article_id, category_id, fieldname, fieldtype, "
						+ "fieldoptions ) values " + "(?, ?, ?, ?, ?, " + "?)");
				dbHelper.insertUpdateCom(ComponentFields);
				handler.post(new Runnable() {

					@Override
					public void run() {
						callback_dbUpdated();
					}
				});
			}

		};
		thread.start();
	}

	// Runs on the main thread after the database write and replaces this screen with the article
	// list for catid.
	private void callback_dbUpdated() {
		pd.dismiss();
		Intent i = new Intent(this, ArticleList.class);
		i.putExtra("catid", catid);
		ConstantData.addIntentList(i);
		startActivity(i);
		finish();
		animateOut();
	}

	@Override
	public void dm_error_callback(Exception e, String serviceName) {
		pd.dismiss();
		Toast.makeText(this, "Error in service: " + serviceName + " Details: " + e.getMessage(), Toast.LENGTH_SHORT).show();
	}

	// Switches to the home tab, reopening its newest saved intent or Main when none is saved.
	public void homeTab(View view) {
		ConstantData.tab = ConstantData.tabType.home;
		if (ConstantData.homeIntentList.size() == 0) {
			Intent i = new Intent(this, Main.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1));
		}
		finish();
		animateOut();
	}

	// Switches to the search tab; a fresh Search screen hides its back link, while a saved intent
	// is reopened as saved.
	public void searchTab(View view) {
		ConstantData.tab = ConstantData.tabType.search;
		if (ConstantData.searchIntentList.size() == 0) {
			Intent i = new Intent(this, Search.class);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else
			startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1));
		finish();
		animateIn();
	}

	public void meetingTab(View view) {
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
		finish();
		animateIn();
	}

	// Does nothing when the schedule tab is active with no saved intent. A saved intent is
	// reopened only when coming from another tab; every other case opens a fresh schedule screen
	// with catid 52 and no back link.
	public void scheduleTab(View view) {
		if (!(ConstantData.tab == ConstantData.tabType.schedule) || !(ConstantData.scheduleIntentList.size() == 0)) {
			if (!(ConstantData.scheduleIntentList.size() == 0) && !(ConstantData.tab == ConstantData.tabType.schedule)) {

				ConstantData.tab = ConstantData.tabType.schedule;
				startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() - 1));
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
	}

	public void moreTab(View view) {
		ConstantData.tab = ConstantData.tabType.more;
		if (ConstantData.moreIntentList.size() == 0) {
			Intent i = new Intent(this, More.class);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() - 1));
		}
		finish();
		animateIn();
	}

	// Must follow startActivity or finish so the transition applies to that change.
	private void animateIn() {
		overridePendingTransition(R.anim.activity_start_push_up_in, R.anim.activity_start_push_up_out);
	}

	private void animateOut() {

		overridePendingTransition(R.anim.activity_end_push_up_in, R.anim.activity_end_push_up_out);
	}

	// Opens the analytics session on start; onStop closes it, keeping the two paired for each
	// visible period.
	@Override
	public void onStart() {
		FlurryAgent.onStartSession(this, this.getString(R.string.flurry_id));

		super.onStart();

	}

	@Override
	protected void onStop() {

		FlurryAgent.onEndSession(MyScheduleListing.this);

		super.onStop();
	}

}
