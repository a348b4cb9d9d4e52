/*
 * Shows one article's HTML body in a WebView inside a tabbed screen, with a bottom row of action
 * icons (poll, survey, note, schedule, share) chosen from comma-separated widget tokens. onCreate
 * reads the article_id, catid and catwidget extras, loads the article through DataBaseHelper and
 * turns both the category's and the article's tokens into flags. setNavigation then builds the
 * header, the icon row and the WebView client, and setWebViewText renders the body. Link clicks
 * are routed by URL pattern to other articles, mail, PDF downloads, calendar dialogs or a schedule
 * import. Back navigation and the tab buttons share the static tab value and per-tab intent lists
 * in ConstantData, and CalendarHandler calls onAdded so the body is rendered again after a
 * schedule change.
 */
package com.pelsaria.aagapp.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.MyCalendar;
import com.pelsaria.aagapp.util.CalendarHandler;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.FileDownloader;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aagapp.util.XmlHelper;
import com.pelsaria.aonaface.ConstantData;
import com.pelsaria.aonaface.R;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The annotation silences the lint warning for the setJavaScriptEnabled(true) call made on the
 * article WebView in setNavigation.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ArticleDetail extends SuperActivity implements CalendarHandler.CalendarListener {
	/**
	 * First row returned by the database for this screen, or null when the query returned nothing;
	 * share, calendar and analytics code read it.
	 */
	private Articles article;
	/**
	 * Parsed from the "article_id" extra; 0 when the extra is missing or is not a number.
	 */
	private int article_id; 
	/**
	 * Category widget tokens from the caller, e.g. "1,8,6_15"; the mschedule value selects a
	 * different load path in onCreate.
	 */
	String catwidget = "";
	private int catid;
	private ArrayList<Articles> articleData;
	WebView wv_article ; 
	/**
	 * widget holds the article's own tokens (empty until an article row is found); label is the
	 * heading text.
	 */
	String widget = "", label; 
	private Context ctx;
	private DataBaseHelper dbHelper;
	/**
	 * The plain flags come from catwidget and the isArticle flags from the article's widget
	 * string; setNavigation combines the two sets to decide which icons appear.
	 */
	boolean isScheduleWidget = false, isPollWidget = false, isSurveyWidget = false, isArticleNoteWidget = false,isArticleScheduleWidget = false,
			isArticlePollWidget = false, isArticleSurveyWidget = false,isNoteWidget = false, isShareWidget = false, isArticleShareWidget = false;
	/**
	 * survey_id and poll_id take the number after the underscore in "6_n" and "5_n" tokens;
	 * article tokens are parsed after category tokens, so an article id replaces a category id.
	 */
	private int survey_id = 0, poll_id = 0, survey_idArticle = 0, poll_idArticle = 0;
	/**
	 * Reused as scratch arrays by both token loops in onCreate.
	 */
	private String[] widgetParts, psParts; 
	private CalendarHandler calendarEvent; 
	/**
	 * Every PDF or uploads href found by the last setWebViewText pass; it is the batch used by
	 * "Save all pdfs on this screen".
	 */
	private ArrayList<String> pdfList = new ArrayList<String>();
	/**
	 * Schedules read back from CalendarHandler, compared by article_id to decide which calendar
	 * links get underlined.
	 */
	private ArrayList<Articles> addedSchedules = new ArrayList<Articles>();
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	/**
	 * Filled by getCalendars with ids only (names are empty strings); stays null when the query
	 * fails or returns no rows.
	 */
	private MyCalendar[] m_calendars;
    /**
     * Calendar id used by addEvent; stays "0" unless eventOptionChooser finds at least one
     * calendar.
     */
    private String m_selectedCalendarId = "0";

	/**
	 * The shared lists are trimmed first, so openPreActivity sees them as removeTopListItems left
	 * them and starts whatever entry is then last for the current tab.
	 */
	@Override
	public void onBackPressed() { 
		ConstantData.removeTopListItems();
		openPreActivity();
		animateOut();
	}
	
	/**
	 * For the current tab, an empty intent list starts that tab's root screen, otherwise the last
	 * saved intent is started again; finish then removes this screen. If the tab value matches
	 * none of the five cases, nothing is started and the activity stays open.
	 */
	void openPreActivity() {
		if(ConstantData.tab == ConstantData.tabType.home){ 
			if (ConstantData.homeIntentList.size() == 0) {
			Intent i = new Intent(this, Main.class);
			// CLEAR_TOP makes an existing Main instance come forward with the activities above it
			// removed, instead of stacking a new one.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			ConstantData.tab = ConstantData.tabType.home;
			startActivity(i);
			} else if (ConstantData.homeIntentList.size() > 0) {
				ConstantData.tab = ConstantData.tabType.home;
				Intent intent = ConstantData.homeIntentList
						.get(ConstantData.homeIntentList.size() - 1);
				// setFlags replaces whatever flags the saved intent carried, so reusing it brings
				// back the existing instance rather than adding a copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} 
			finish();
		} else if(ConstantData.tab == ConstantData.tabType.search){ 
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
		} else if(ConstantData.tab == ConstantData.tabType.meeting){ 
			if (ConstantData.meetingIntentList.size() == 0) { 
				// An empty meeting stack goes back to the meeting tab's root.
				if(ConstantData.tab == ConstantData.tabType.meeting){
				Intent i = new Intent(this, CategoryList.class); 
				// These extras are the same ones meetingTab sends, so both routes open the same
				// root list.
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
				System.out.println(" launching from stack ");
				startActivity(intent);
			} 
			finish();
		} else if(ConstantData.tab == ConstantData.tabType.schedule){ 
			System.out.println("@tab schedule");
			if (ConstantData.scheduleIntentList.size() == 0) {
			Intent i = new Intent(this, MyScheduleListing.class); 
			// Same catid extra that scheduleTab sends for the schedule root.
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
		} else if(ConstantData.tab == ConstantData.tabType.more){ 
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

	/**
	 * Extras and database reads run before setContentView, because setNavigation, called at the
	 * end, reads label, widget and every flag set here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		System.out.println("@----Article Detail");
		Utils.checkAndSetOrientation(this);
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker((String) ConstantData.TRACKING_ID); 
		// Calendars are read up front so m_calendars is ready before eventOptionChooser can be
		// reached.
		getCalendars();
		ctx = this; 
		Bundle bundle = getIntent().getExtras(); 
		// A missing extra, a null bundle or a non-numeric string all land in the catch and leave
		// the id at 0.
		try{
		System.out.println(bundle.getString("article_id"));
		article_id = Integer.parseInt(bundle.getString("article_id"));
		}catch (Exception e) {
			article_id = 0;
		}
		try{
			System.out.println(bundle.getString("catid"));
		catid = Integer.parseInt(bundle.getString("catid"));
		}catch (Exception e) {
			catid = 0;
		}

		catwidget = bundle.getString("catwidget"); 
		System.out.println("---"+catwidget);
		dbHelper = new DataBaseHelper(this);
		System.out.println(article_id+" : " + catid+" : "+catwidget);
		dbHelper.updateBadgerState(String.valueOf(article_id));
		// This activity is both context and listener, so CalendarHandler reports added schedules
		// through onAdded.
		calendarEvent = new CalendarHandler(this,this); 
 		if(catwidget.equalsIgnoreCase("mschedule")){
			// In the mschedule path only the label and article come from the first row. widget
			// stays "" and no widget tokens are parsed. With no rows, article stays null, and
			// onStart and setWebViewText then leave the page empty.
			articleData = dbHelper.getMSchedule("1", String.valueOf(catid));
 			System.out.println("---in mschedule- "+articleData.size());
			if (articleData.size() > 0) {
				label = articleData.get(0).title;
				article = articleData.get(0);
			}
		} else {
			// The first row of getAllArticles is the article shown; the heading comes from a
			// separate name lookup and can be set even when no row is found.
			articleData = dbHelper.getAllArticles(catid,article_id); 
			label  = dbHelper.getArticleName(article_id, catid);
			System.out.println(label + " size is " + articleData.size());
			System.out.println(catid + " : " + article_id );
			if (articleData.size() > 0) {
				article = articleData.get(0);
				widget = article.widget;
			}
		
		// Tokens must equal "1", "4" or "8" exactly, so " 4" with a space matches nothing. A token
		// with an underscore is split, and a first part of 5 or 6 takes the second part as an id;
		// e.g. "1,8,6_15" sets the schedule, share and survey flags with survey_id 15.
		// Integer.parseInt throws if that second part is not a number.
		if (catwidget != null) {
			widgetParts = catwidget.split(",");

			for (int yy = 0; yy < widgetParts.length; yy++) { 
				if (widgetParts[yy].compareTo("1") == 0) {
					isScheduleWidget = true;
				}
				if (widgetParts[yy].compareTo("4") == 0) {
					isNoteWidget = true;
				}
				if (widgetParts[yy].compareTo("8") == 0) {
					isShareWidget = true;
				}
				if (widgetParts[yy].indexOf("_") > -1) {
					psParts = widgetParts[yy].split("_");
					if (psParts[0].equalsIgnoreCase("6")) {
						isSurveyWidget = true;
 						survey_id = Integer.parseInt(psParts[1]);
					}
					if (psParts[0].equalsIgnoreCase("5")) {
						isPollWidget = true;
 						poll_id = Integer.parseInt(psParts[1]);
					}
				}
			}
		}
		// Same token grammar for the article's own string. With catwidget "5_3" and widget "5_9",
		// poll_id ends as 9. An empty widget splits into one empty token, which matches nothing.
		widgetParts = widget.split(",");

		for (int yy = 0; yy < widgetParts.length; yy++) { 
			if (widgetParts[yy].compareTo("1") == 0) {
				isArticleScheduleWidget = true;
			}
			if (widgetParts[yy].compareTo("4") == 0) {
				isArticleNoteWidget = true;
			}
			if (widgetParts[yy].compareTo("8") == 0) {
				isArticleShareWidget = true;
			}
			if (widgetParts[yy].indexOf("_") > -1) {
				psParts = widgetParts[yy].split("_");
				if (psParts[0].equalsIgnoreCase("6")) {
					isArticleSurveyWidget = true;
 					survey_id = Integer.parseInt(psParts[1]);
				}
				if (psParts[0].equalsIgnoreCase("5")) {
					isArticlePollWidget = true;
 					poll_id = Integer.parseInt(psParts[1]);
				}
			}
		} 
		}
		// requestWindowFeature must run before setContentView; Android throws if a feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Both branches inflate the same layout id; an orientation-specific variant can only come
		// from resource qualifiers.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.article_detail);
		} else {
			setContentView(R.layout.article_detail); 
		}
		// Runs after setContentView because it looks up views in the inflated layout.
		setNavigation();
		setTabButtonBG();
	}
	/**
	 * Only the icon for ConstantData.tab gets its "on" drawable; the others keep the layout's
	 * default backgrounds.
	 */
	void setTabButtonBG(){
		if(ConstantData.tab == ConstantData.tabType.home){ 
		   findViewById(R.id.home).setBackgroundResource(R.drawable.home_ico_on);
			}else if(ConstantData.tab == ConstantData.tabType.search){ 
				findViewById(R.id.search).setBackgroundResource(R.drawable.search_ico_on);
				}else if(ConstantData.tab == ConstantData.tabType.meeting){
					findViewById(R.id.meeting).setBackgroundResource(R.drawable.meeting_ico_on);
					}else if(ConstantData.tab == ConstantData.tabType.schedule){
						findViewById(R.id.schedule).setBackgroundResource(R.drawable.my_schedule_ico_on);
						}else if(ConstantData.tab == ConstantData.tabType.more){
							findViewById(R.id.more).setBackgroundResource(R.drawable.more_ico_on);
							}
	}
	public void onStart() {
		 super.onStart();
		 // The article's title is the analytics view name.
		 if (article != null) mGaTracker.sendView(article.title);
		 // Started here and ended in onStop, so each visible period of the screen is one Flurry
		 // session.
		 FlurryAgent.onStartSession(this,getString(R.string.flurry_id));
	}

	/**
	 * Builds the header and back link, runs the splash check, adds one icon per enabled widget,
	 * installs the link router on the WebView and loads the body last.
	 */
	private void setNavigation() {
		TextView tvHeading = (TextView) findViewById(R.id.heading);
		tvHeading.setText(label);
		LinearLayout backlink = (LinearLayout) findViewById(R.id.backlink);
		backlink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ArticleDetail.this.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				// finish comes before onBackPressed, which then trims the shared lists and starts
				// the previous screen.
				finish();
				animateOut();
				onBackPressed();
			}
		}); 
		// The preference file name holds the catid, day of month, zero-based month and year, e.g.
		// catid 12 on day 5 of month index 2 gives "adSplash_12_5_2_" plus the year, so each
		// category gets a new file each day; showSplash receives it.
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow(); 
		SharedPreferences sp = getSharedPreferences("adSplash" + "_"
				+ catid + "_" + today.monthDay + "_" + today.month + "_"
				+ today.year, MODE_PRIVATE); 
		// Screen size in pixels, passed to showSplash.
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth(); 
		int height = display.getHeight();
		dbHelper.showSplash(catid, article_id,width, height, this, this, sp); 
		// The row is built in code: a weighted ImageView spacer, a 50-pixel TextView gap, then
		// icons in the fixed order poll, survey, note, schedule, share.
		TableLayout tbllyt = (TableLayout) findViewById(R.id.tbllayout);
        TableRow row = new TableRow(this);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setBackgroundResource(R.color.bottomgrey);
        tbllyt.addView(row);
        ImageView homeLinks = new ImageView(this); 
        ViewGroup.LayoutParams paramsHome = new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, 1f);
        // 48 is in pixels, not dp, and replaces the FILL_PARENT height given to the params.
        paramsHome.height=48;
        homeLinks.setLayoutParams(paramsHome);
 
        row.addView(homeLinks);
         TextView tv = new TextView(this);
         tv.setWidth(50);
         row.addView(tv);
        // && binds tighter than ||, so this reads as (widget != "" && isArticlePollWidget) ||
        // isPollWidget: the category flag alone shows the icon. The survey, note, schedule and
        // share checks below follow the same shape.
        if(widget != "" && isArticlePollWidget || isPollWidget){
         ImageView addPoll = new ImageView(this);
         addPoll.setImageResource(R.drawable.poll);
         ViewGroup.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                 ViewGroup.LayoutParams.WRAP_CONTENT, 1f);  
         addPoll.setLayoutParams(params); 
         addPoll.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) { 
					// The poll opens ComponentDetail with poll_id as its article id and this
					// article as parent; the intent is added to ConstantData's list so back
					// navigation can return to it.
					Intent i = new Intent(ctx, ComponentDetail.class);
					i.putExtra("article_id",
							String.valueOf(poll_id));
					i.putExtra("parent_article_id",
							String.valueOf(article_id));
					i.putExtra("catid", "29");
					ConstantData.addIntentList(i);
					startActivity(i);
					animateIn();
				}
			});  
         row.addView(addPoll);
        } 
        if(widget != "" && isArticleSurveyWidget || isSurveyWidget){
         ImageView addSurvey = new ImageView(this);
         addSurvey.setImageResource(R.drawable.survey);
         ViewGroup.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                 ViewGroup.LayoutParams.WRAP_CONTENT, 1f);  
         addSurvey.setLayoutParams(params); 
         addSurvey.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) { 
					// Same pattern as the poll icon, with survey_id and its own catid.
					Intent i = new Intent(ctx, ComponentDetail.class);
					i.putExtra("article_id",
							String.valueOf(survey_id));
					i.putExtra("parent_article_id",
							String.valueOf(article_id));
					i.putExtra("catid", String.valueOf(30));
					ConstantData.addIntentList(i);
					startActivity(i);
					animateIn();
				}
			});  
         row.addView(addSurvey);
         
        } 
        if(widget != "" && isArticleNoteWidget || isNoteWidget){
         ImageView addNote = new ImageView(this);
         addNote.setImageResource(R.drawable.note);
         ViewGroup.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                 ViewGroup.LayoutParams.WRAP_CONTENT, 1f);  
         addNote.setLayoutParams(params); 
         addNote.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) { 
					// The note screen gets the article id, category and heading; unlike poll and
					// survey, its intent is not added to ConstantData's list and no animation
					// runs.
					Intent i = new Intent(ctx, Note.class);
					i.putExtra("article_id",
							String.valueOf(article_id));
					i.putExtra("catid", String.valueOf(catid));
					i.putExtra("title", String.valueOf(label));
					startActivity(i);
				}
			});  
         row.addView(addNote);
         
        }  
        if(widget != "" && isArticleScheduleWidget || isScheduleWidget){
         ImageView addSchdle = new ImageView(this);
         addSchdle.setImageResource(R.drawable.add_schedule);
         ViewGroup.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                 ViewGroup.LayoutParams.WRAP_CONTENT, 1f);  
         addSchdle.setLayoutParams(params); 
         addSchdle.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {  
					// Passes the article loaded in onCreate, so its title and dates are what get
					// scheduled.
					calendarEvent.showEventOptionChooser(article);
				}
			});  
         row.addView(addSchdle);
        }
        if(widget != "" && isArticleShareWidget || isShareWidget){
        	ImageView addShare = new ImageView(this);
            addShare.setImageResource(R.drawable.share_icon);
            ViewGroup.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);  
            addShare.setLayoutParams(params); 
            addShare.setOnClickListener(new View.OnClickListener() { 
   				@Override
   				public void onClick(View v) {  
   				 // The saved note for this article is appended under a "Notes" heading. Opening
   				 // and closing anchor tags are replaced so link markup is not carried into the
   				 // shared text; "content" is stripped of all tags by removeTags, while
   				 // "emailContent" keeps the HTML.
   				 String noteData = dbHelper.loadNote(article_id,catid); 

   				Intent i = new Intent(ctx, ShareActivity.class);
   				i.putExtra("heading", "Share This Article");
   				i.putExtra("title", article.title + " - ");
   				String	contentStr = article.introtext.replace("<a ", "<span");
   				contentStr = contentStr.replace("</a>", "</span>");
   				contentStr = contentStr + "<br><br><b>Notes</b><br>" + noteData + "<br>";
   				i.putExtra("content", removeTags(contentStr)); 
   				i.putExtra("emailContent", contentStr); 
   				startActivity(i);
   				}
   			});  
            row.addView(addShare);
        }
        wv_article = (WebView) findViewById(R.id.tv_article_detail); 
        // Every branch returns true, so the WebView never follows a link on its own; the code
        // chooses what happens. The first matching test wins, so an uploads link starting with the
        // first prefix opens in an external viewer and never reaches the PDF download branch.
        wv_article.setWebViewClient(new WebViewClient() {  
    		@Override
    			public boolean shouldOverrideUrlLoading(WebView view,
    					String url) { 
    			System.out.println("url of link clicked is "+url);

    				try { 
    					// Links under this upload prefix open in an external app with ACTION_VIEW
    					// and are also added to the intent list.
    					if(url.startsWith("http://www.links.example/aba/2011/uploads")){
    						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    						ConstantData.addIntentList(intent);
    						startActivity(intent);
    						animateIn();
    						System.out.println("-- 1 "+url);
    				} else if (url.startsWith("mailto:")) {
    			            // The address after "mailto:" is sent as EXTRA_EMAIL with type
    			            // message/rfc822, which mail apps accept.
    			            String s = url.replaceFirst("mailto:", "").trim(); 
    				            Intent i = new Intent(Intent.ACTION_SEND);
    				            i.setType("message/rfc822").putExtra(Intent.EXTRA_EMAIL,
    				                new String[] {s});
    				            ctx.startActivity(i);
    				            animateIn();
    			            	System.out.println("-- 2 "+s);
    			        } else if(url.contains("m_article") ) {
    			        	// setWebViewText turned m_article_ markers into absolute links;
    			        	// stripping that prefix leaves the id, e.g. a link ending
    			        	// "m_article_123" gives "123". The target's category and widgets are
    			        	// then looked up, and a "3" token in the category widgets means login
    			        	// is required.
    			        	String artId = url.replace("http://links.example/m_article_","");
    			        	String ccatid = String.valueOf(dbHelper.getCategoryIdForAtoALinking(Integer.parseInt(artId)));
    			        	String widget = dbHelper.getCatWidgetAtoALinking(Integer.parseInt(ccatid));
    			        	String artWidget = dbHelper.getArtWidgetAtoALinking(Integer.parseInt(artId));
    			        	boolean isAuthWidget = false;
    			        	String[] widgetParts; 
    			        	widgetParts = widget.split(",");
    			        	for (int yy = 0; yy < widgetParts.length; yy++) { 
    			        		if (widgetParts[yy].compareTo("3") == 0) {
    			        			isAuthWidget = true;
    			        		}
    			        	}
    			        	// Whether or not the article widget string contains "0", the same rule
    			        	// applies: with the auth token and an expired login, Login opens with
    			        	// the article extras so it can continue to the article; otherwise a
    			        	// new ArticleDetail opens directly.
    			        	if(artWidget.indexOf("0")>-1){
    			        		if(isAuthWidget){
    			        			if(dbHelper.isTokenExpired()){ 
    			        				Intent i = new Intent(ctx, Login.class); 
    			        				i.putExtra("article_id", artId);
    			        				i.putExtra("catid", ccatid);
    			        				i.putExtra("catwidget", widget); 
    			        				ConstantData.addIntentList(i);
    			        				startActivity(i);
    			        				animateIn();
    			        			}else{ 
    			        				Intent i = new Intent(ctx, ArticleDetail.class); 
    			        				i.putExtra("article_id", artId);
    			        				i.putExtra("catid", ccatid);
    			        				i.putExtra("catwidget", widget); 
    			        				ConstantData.addIntentList(i);
    			        				startActivity(i);
    			        				animateIn();
    			        			}  
    			        		} else{ 
			        				Intent i = new Intent(ctx, ArticleDetail.class); 
			        				i.putExtra("article_id", artId);
			        				i.putExtra("catid", ccatid);
			        				i.putExtra("catwidget", widget); 
			        				ConstantData.addIntentList(i);
			        				startActivity(i);
			        				animateIn();
    			        		} 
    			        	} else{
    			        		if(isAuthWidget){
    			        			if(dbHelper.isTokenExpired()){ 
    			        				Intent i = new Intent(ctx, Login.class); 
    			        				i.putExtra("article_id", artId);
    			        				i.putExtra("catid", ccatid);
    			        				i.putExtra("catwidget", widget); 
    			        				ConstantData.addIntentList(i);
    			        				startActivity(i);
    			        				animateIn();
    			        			}else{ 
    			        				Intent i = new Intent(ctx, ArticleDetail.class); 
    			        				i.putExtra("article_id", artId);
    			        				i.putExtra("catid", ccatid);
    			        				i.putExtra("catwidget", widget); 
    			        				ConstantData.addIntentList(i);
    			        				startActivity(i);
    			        				animateIn();
    			        			}  
    			        		} else{ 
			        				Intent i = new Intent(ctx, ArticleDetail.class); 
			        				i.putExtra("article_id", artId);
			        				i.putExtra("catid", ccatid);
			        				i.putExtra("catwidget", widget); 
			        				ConstantData.addIntentList(i);
			        				startActivity(i);
			        				animateIn();
    			        		} 
    			        	} 
    			        	System.out.println("-- 3 "+url);
    			        	return true;
    			        }else if(url.indexOf("m_image_cat") > 0){  
    			        	System.out.println("-- 4 "+url);
  
    	    			}else if((url.indexOf(".pdf") > 0) || (url.indexOf("/uploads/") > 0)) {
    	    				System.out.println("-- pdf "+url);

    	    				String[] pdffile_name = url.split("/");
    	    				File extStore = Environment
    	    						.getExternalStorageDirectory();
    	    				File myFile = new File(extStore.getAbsolutePath()
    	    						+ "/Download/"
    	    						+ pdffile_name[pdffile_name.length - 1]);
    	    				if (myFile.exists()) {
    	    					System.out.println("--exists"); 
    	    					Uri path = Uri.fromFile(myFile); 
    	    					Intent pdfIntent = new Intent(
    	    							Intent.ACTION_VIEW);
    	    					pdfIntent.setDataAndType(path, "application/pdf");
    	    					pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    					try {
    	    						startActivity(pdfIntent);
    	    						// Set after the viewer starts, as DownloadFile.onPostExecute
    	    						// also does.
    	    						ShareActivity.InShare = true;
    	    					} catch (ActivityNotFoundException e) {
    	    						Toast.makeText(ArticleDetail.this,
    	    								"File does not exist",
    	    								Toast.LENGTH_LONG).show();
    	    					}
    	    				} else { 
    	    					showPdfOptionsAlert(url,pdffile_name[pdffile_name.length - 1]);
    	    				} 
    	    			}else if (url.contains("m_calendar_item_") ) {
						// The link is percent-decoded first so the "|" separators
						// parsemCalendarData splits on are literal characters.
						String u = URLDecoder.decode(url);
						Articles mevent = parsemCalendarData(u);
   						calendarEvent.showEventOptionChooser(mevent);
    			        } else { 
    			        	System.out.println("-- 6 " + url.replace("http://", "").replace("/",""));
    			        	String mUrl = url;
    			        	if(url.contains("m_my_schedule_")){
    			        		mUrl = url.replace("http://", "").replace("/","");
    			        		final String schedule_id = mUrl.split("m_my_schedule_")[1];
  							AlertDialog.Builder builder = new AlertDialog.Builder(ArticleDetail.this);
   							builder.setMessage("Do you want to import your full schedule to the mobile app ?")
   							       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
   							           public void onClick(DialogInterface dialog, int id) {  
   							        		new GetMyScheduleData().execute(schedule_id);
   							           }
   							       })
   							       .setNegativeButton("No", new DialogInterface.OnClickListener() {
   							           public void onClick(DialogInterface dialog, int id) {
   							           }
   							       });
   							builder.create();
   							builder.show();	        			        		
    			        	} 
    				          	System.out.println("-- 6 mUrl "+mUrl);
    				    	view.loadUrl(mUrl);
    			      } 
    				} catch (Exception e) {
    					
    					// Any failure in a branch, such as a non-numeric article id, is printed
    					// and the click still counts as handled by the return below.
    					e.printStackTrace();
    					
    				}

    				return true;
    			}
    		});  
         // JavaScript and built-in pinch zoom controls are enabled for the article page.
         wv_article.getSettings().setJavaScriptEnabled(true); 
         wv_article.getSettings().setBuiltInZoomControls(true); 
         setWebViewText(); 
	}
	/**
	 * Renders the body again: refreshes the saved schedules, rewrites custom link markers into
	 * absolute http links that the click router recognizes, collects PDF hrefs, underlines lines
	 * before scheduled calendar links, then wraps the result in a styled page.
	 */
	public void setWebViewText() {
		addedSchedules.clear(); 
		addedSchedules = calendarEvent.readSchedule();
 		String html = article == null ? "" : article.introtext; 

		// The markers contain no regex metacharacters, so replaceAll acts as a plain replace. The
		// host prefix added for m_calendar_item_ and m_article_ is the same one the click router
		// and parsemCalendarData strip off again.
		html = html.replaceAll("m_my_schedule_", "http://m_my_schedule_");
		html = html.replaceAll("m_calendar_item_", "http://links.example/m_calendar_item_");
		html = html.replace("m_article_", "http://links.example/m_article_");
		System.out.println("----decoded1 "+html);
		// Matches an opening anchor whose href is in single or double quotes: group 1 captures the
		// quote, \1 requires the same quote to close it, and group 2 is the URL, e.g. <a class="x"
		// href='a.pdf'> gives "a.pdf".
		String regex = "<a\\s+[^>]*href=(['\"])(.*?)\\1[^>]*>";
		Pattern p = Pattern.compile(regex); 
		Matcher m = p.matcher(html);
		pdfList.clear();
		while (m.find()) {
		    String s = m.group(2);
			// indexOf > 0 means the marker must appear after the first character of the href.
			if((s.indexOf(".pdf") > 0) || (s.indexOf("/uploads/") > 0)){ 
				pdfList.add(s);
			} else if(s.contains("m_calendar_item_")){
				Articles article = parsemCalendarData(s);
 				System.out.println(addedSchedules.size() + "heeee "+s);
				// A link whose article can't be found has nothing to underline.
				for(int i=0; article != null && i<addedSchedules.size(); i++){

					if(addedSchedules.get(i).article_id.equals(article.article_id)){
						// underline the line preceding an already scheduled calendar link
						String[] s1 = html.split("<br />");
						for(int j=0; j<s1.length; j++){
							if(s1[j].contains(s)){
							String newString = ""; 
							String oldString;
							try{
							oldString = s1[j-1];
							newString = oldString.replace(s1[j-1], "<u>" + s1[j-1] + "</u>");
							}catch (Exception e) {
								newString = "";
								oldString = "";
							}
							// String.replace changes every occurrence of that previous line's text
							// anywhere in the page, not only the one before the link.
							html =  html.replace(oldString, newString);							
 							} 
						} 
					} 
				} 
		    
			}
		}
		// Each % in the body becomes the entity &#37; before loading, so it renders as a literal
		// percent sign.
		html = "<html><head><style> a:link { color: #005e86;} a:visited { color: #ffffff;} a:hover { color: #005e86; background-color: #E4FF7C; text-decoration: none; } a:active {  color: #0000ff; }</style></head><body bgcolor=white><font color=black>" + html.replace("%", "&#37;") + "</font></body></html>";
        wv_article.setBackgroundColor(Color.TRANSPARENT); 
		// "..//" serves as both base URL and history URL; relative hrefs in the body resolve
		// against it.
		wv_article.loadDataWithBaseURL("..//", html, "text/html", "utf-8", "..//"); 
	}
	
	/**
	 * Choice 0 saves the article to the Briefcase through setSchedule with its start date, and the
	 * result message is shown; choice 1 adds an event to the device calendar. Any other index only
	 * dismisses the dialog.
	 */
	public void eventOptionChooser(String title, final String[] types) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(title);

		b.setItems(types, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					// save to my Briefcase 
					String schMsg = dbHelper.setSchedule(article_id, catid, article.startdate);
					displayAlert("My Briefcase", schMsg);
					break;
				case 1:
					// save to Calendar 
					if(m_calendars != null && m_calendars.length > 0) {
						// The first calendar found by getCalendars is used; with none, the id
						// stays "0".
						m_selectedCalendarId = m_calendars[0].id;
					}
					// strToDate returns 0 for a date it cannot parse, so such an event starts or
					// ends at epoch 0.
					addEvent(article.title, strToDate(article.startdate), strToDate(article.enddate));
					break;
				}
			}
		});
		b.show();
	}
	private void displayAlert(String title, String msg) {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setTitle(title);
		myAlertDialog.setMessage(msg);

		myAlertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		myAlertDialog.show();
	}
	
	@SuppressLint("SimpleDateFormat")
	private long strToDate(String s1) { 
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long time = 0;  
		
		try {  
			Date date = format.parse(s1);
			time = date.getTime();  
		} catch (ParseException e) {
			e.printStackTrace();
		}  

		return time; 
	}
	/**
	 * Queries only the _id column of the calendar provider, whose content URI authority depends on
	 * the SDK level. One MyCalendar is created per row, with an empty name. A null cursor or a
	 * provider error is caught, and m_calendars then stays null.
	 */
	private void getCalendars() {
		String[] l_projection = new String[] { "_id" };
		Uri l_calendars = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			l_calendars = Uri.parse("content://com.android.calendar/calendars");
		} else {
			l_calendars = Uri.parse("content://calendar/calendars");
		} 
		
		Cursor l_managedCursor = managedQuery(l_calendars, l_projection, null,
				null, null);
		try{
		if (l_managedCursor.moveToFirst()) {
			String l_calName;
			String l_calId;
			
			int l_cnt = 0;
			m_calendars = new MyCalendar[l_managedCursor.getCount()];

			int l_idCol = l_managedCursor.getColumnIndex(l_projection[0]);

			do {
				l_calName = ""; 
				l_calId = l_managedCursor.getString(l_idCol);
				m_calendars[l_cnt] = new MyCalendar(l_calName, l_calId);
				l_cnt++;
			} while (l_managedCursor.moveToNext());
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	/**
	 * Inserts a timed (not all-day) event with an alarm into the selected calendar, using the
	 * device's default time zone id. A non-null returned Uri means the row was inserted; the alert
	 * reports the outcome.
	 */
	private void addEvent(String title, long strtTime, long endTime) {
		ContentValues l_event = new ContentValues(); 
		l_event.put("calendar_id", m_selectedCalendarId);
		l_event.put("title", title);
		l_event.put("description", "");
		l_event.put("eventLocation", "@home");
		l_event.put("dtstart", strtTime); 
		l_event.put("dtend", endTime); 
		l_event.put("allDay", 0); 
		l_event.put("eventStatus", 1); 
		l_event.put("hasAlarm", 1); 
		l_event.put("eventTimezone", TimeZone.getDefault().getID());
		
		Uri l_eventUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			l_eventUri = Uri.parse("content://com.android.calendar/events");
		} else {
			l_eventUri = Uri.parse("content://calendar/events");
		}
		Uri l_added = null;
		try {
			l_added = getContentResolver().insert(l_eventUri, l_event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("++++++test", String.valueOf(l_added));
		displayAlert("My Calendar", l_added != null ? "Added To Calendar Successfully" : "Error, Please try again");
	}
	/**
	 * The reluctant .+? removes each tag on its own, so "<b>Hi</b> there" becomes "Hi there"
	 * instead of matching from the first "<" to the last ">".
	 */
	private static final Pattern REMOVE_TAGS = Pattern.compile("<.+?>");

	  /**
	   * Null and empty input are returned as given.
	   */
	  public static String removeTags(String string) {
	    if (string == null || string.length() == 0) {
	      return string;
	    } 
	    Matcher m = REMOVE_TAGS.matcher(string);
	    return m.replaceAll("");
	  }


	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_article_detail, menu);
		return true;
	}
  
	/**
	 * Only the About item is handled here; every other id goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.menu_about:
			doOpenAbout();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	private void doOpenShare() {
		// Each tag becomes a space, so "<p>A</p><p>B</p>" gives " A  B ".
		String urlToShare = this.article.introtext.replaceAll("\\<.*?>"," ");
		Intent i = new Intent(this, ShareActivity.class);
		i.putExtra("title", "Share This Article");
		i.putExtra("content", urlToShare);
		startActivity(i);
		animateIn();
	}
	
	private void doCancelShare(View v) {
		finish();
		animateOut();
	}
	/**
	 * Fills the about layout's text and image views and shows it as a cancelable dialog.
	 */
	private void doOpenAbout() {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.about);
		dialog.setTitle("This App was developed by");
		dialog.setCancelable(true);
		
		TextView text = (TextView) dialog.findViewById(R.id.TextView01);
		String aagNew ="\nExample Apps Company, LLC\nSpringfield, " +
				"Example State\n\nwww.apps.example\n555-0100\nv7.0";
		text.setText(aagNew);
		ImageView image = (ImageView) dialog.findViewById(R.id.ImageView01);
		image.setImageResource(R.drawable.aag);
		dialog.show();
	}
	/**
	 * Starts the home root when the home list is empty or home is already the current tab;
	 * otherwise it resumes the last saved home intent with whatever flags it carries. The other
	 * four tab methods follow the same pattern for their own lists.
	 */
	public void homeTab(View v) {
		if (ConstantData.homeIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.home) {
			Intent i = new Intent(this, Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			ConstantData.tab = ConstantData.tabType.home;
			startActivity(i);
		} else {
			ConstantData.tab = ConstantData.tabType.home;
			startActivity(ConstantData.homeIntentList
					.get(ConstantData.homeIntentList.size() - 1));
		}
		finish();
		animateIn();
	}

	/**
	 * Search root is Search, started with CLEAR_TOP.
	 */
	public void searchTab(View v) {
		if (ConstantData.searchIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.search) {
			Intent i = new Intent(this, Search.class); 
			ConstantData.tab = ConstantData.tabType.search; 
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			ConstantData.tab = ConstantData.tabType.search;
			startActivity(ConstantData.searchIntentList
					.get(ConstantData.searchIntentList.size() - 1));
		}
		finish();
		animateIn();
	}

	/**
	 * The meeting root is CategoryList with the same extras openPreActivity uses.
	 */
	public void meetingTab(View v) {
		if (ConstantData.meetingIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.meeting) {
			Intent i = new Intent(this, CategoryList.class); 
			i.putExtra("parent_id", String.valueOf(49));
			i.putExtra("meetingTab", true);
			ConstantData.tab = ConstantData.tabType.meeting;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			ConstantData.tab = ConstantData.tabType.meeting;
			startActivity(ConstantData.meetingIntentList
					.get(ConstantData.meetingIntentList.size() - 1));
		}
		finish();
		animateIn();
	}

	/**
	 * The schedule root is MyScheduleListing with the same catid extra openPreActivity uses.
	 */
	public void scheduleTab(View v) {
		if (ConstantData.scheduleIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.schedule) {
			Intent i = new Intent(this, MyScheduleListing.class); 
			i.putExtra("catid", String.valueOf(52));
			ConstantData.tab = ConstantData.tabType.schedule;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			ConstantData.tab = ConstantData.tabType.schedule;
			startActivity(ConstantData.scheduleIntentList
					.get(ConstantData.scheduleIntentList.size() - 1));
		}
		finish();
		animateIn();
	}

	/**
	 * The More root is More, started with CLEAR_TOP.
	 */
	public void moreTab(View v) {
		if (ConstantData.moreIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.more) {
			Intent i = new Intent(this, More.class); 
			ConstantData.tab = ConstantData.tabType.more;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			ConstantData.tab = ConstantData.tabType.more;
			startActivity(ConstantData.moreIntentList
					.get(ConstantData.moreIntentList.size() - 1));
		}
		finish();
		animateIn();
	}
	/**
	 * The splash check runs again with the display size after the change, using the same per-day
	 * preference file name as setNavigation; it is skipped while dbHelper is unset.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
 		System.out.println("--- in config change");

		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow(); 
		SharedPreferences sp = getSharedPreferences("adSplash" + "_"
				+ catid + "_" + today.monthDay + "_" + today.month + "_"
				+ today.year, MODE_PRIVATE); 
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth(); 
		int height = display.getHeight();
		if(dbHelper != null){
		dbHelper.showSplash(catid, article_id,width, height, this, this, sp);
		}
	} 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper opened in onCreate.
		dbHelper.closeDB();
	}
	
	/**
	 * overridePendingTransition only applies when called right after startActivity or finish,
	 * which is where these helpers are called.
	 */
	private void animateOut() {
		overridePendingTransition (R.anim.activity_end_push_up_in,  R.anim.activity_end_push_up_out);
	}
	private void animateIn() {
		overridePendingTransition (R.anim.activity_start_push_up_in,  R.anim.activity_start_push_up_out);
	}
	protected void onStop() { 
	   // Ends the Flurry session opened in onStart.
	   FlurryAgent.onEndSession(this); 
		super.onStop();
	}
	

	/**
	 * Choice 0 downloads just the clicked URL; choice 1 downloads every href collected in pdfList.
	 * In both cases the clicked file's name is the one opened after the downloads finish.
	 */
	private void showPdfOptionsAlert(final String url, final String filename) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setTitle("Do you want to save pdf file for offline viewing?");
		String[] options = new String[2];
		
		options[0] = "Save this pdf only";
		options[1] = "Save all pdfs on this screen";

		builderSingle.setNegativeButton("Dismiss",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}); 

		
		builderSingle.setItems(options, new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		if(which == 0){ 
			Toast mytoast = Toast.makeText(getApplicationContext(), "File download started, pdf will open as download complete", Toast.LENGTH_LONG);
			mytoast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			mytoast.show();
			new DownloadFile(filename).execute(url);

		}else if(which == 1){
					Toast mytoast = Toast.makeText(getApplicationContext(), "File download started, pdf will open as download complete", Toast.LENGTH_LONG);
					mytoast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					mytoast.show();
					// The list is copied into an array so it can be passed as the task's varargs.
					String[] urls = new String[pdfList.size()];
					for(int i=0; i<pdfList.size(); i++){
						urls[i] = pdfList.get(i);
					}
					new DownloadFile(filename).execute(urls);
		}else { 
				dialog.dismiss();
			}
		}
	});
		builderSingle.show();
	}
	/**
	 * Shows a blocking progress dialog, downloads each URL in turn into the external Download
	 * folder under its last path segment, then opens the file named at construction in a PDF
	 * viewer.
	 */
	private class DownloadFile extends AsyncTask<String, Void, Void> {
		ProgressDialog progress;
		/**
		 * The storage root is captured when the task is created and used for both the download
		 * paths and the opened file.
		 */
		File extStore = Environment.getExternalStorageDirectory();
		String filenameToOpen;
		public DownloadFile(String filenameToOpen) {
			this.filenameToOpen = filenameToOpen;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(ArticleDetail.this);
			progress.setMessage("Please wait ...");
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Void doInBackground(String... strings) {
			for(int i=0; i<strings.length; i++){
			String fileUrl = strings[i];
			System.out.println("---------" + fileUrl);
			String[] pdffile_name = fileUrl.split("/");
			String fileName = pdffile_name[pdffile_name.length - 1]; 
			File pdfFile = new File(extStore.getAbsolutePath() + "/Download/" , fileName);
			try {
				// createNewFile returns false when the file already exists; an IOException is
				// printed and the download is still attempted.
				pdfFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			FileDownloader.downloadFile(fileUrl, pdfFile);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progress != null) {
				progress.dismiss();
			}
			
			// Built the same way as the download path, so filenameToOpen must equal the last
			// segment of one of the downloaded URLs for the opened file to be one just fetched.
			File pdfFile = new File(extStore.getAbsolutePath() + "/Download/" + filenameToOpen);
			Uri path = Uri.fromFile(pdfFile); 
			Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
			pdfIntent.setDataAndType(path, "application/pdf");
			pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(pdfIntent);
				ShareActivity.InShare = true;
			} catch (ActivityNotFoundException e) {
				Toast.makeText(ArticleDetail.this,
						"No Application available to view PDF",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Fetches a schedule list for the id from the web service and hands the XML to XmlHelper;
	 * imported decides whether success or failure is reported.
	 */
	public class GetMyScheduleData extends AsyncTask<String, Void, Void> {
		/**
		 * The dialog is created when the task object is built, so the task must be constructed on
		 * the UI thread while the activity exists.
		 */
		ProgressDialog progress = new ProgressDialog(ArticleDetail.this);
		boolean imported;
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
			AlertDialog.Builder builder = new AlertDialog.Builder(ArticleDetail.this);
			builder.setMessage(imported ? "Schedule import successful" : "Schedule import failed")
			       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           }
			       });
			builder.create();
			builder.show();
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {

			String res = null; 
			// The schedule id is sent as the ent_id query parameter in a POST with no body.
			String getMyScheduleUrl = "http://webservice.example/ws/webservice.php?task=getScheduleList&ent_id="+params[0];	
			try {
				System.out.println("url >> "+params[0]);
				HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(getMyScheduleUrl);
                 
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity mEntity = response.getEntity();
                res = EntityUtils.toString(mEntity);

			} catch (Exception e) {
				Log.e("Exception in GetMyScheduleData ", e.toString());
			}
			// The XML is handed to XmlHelper only when a response body arrived. Network errors
			// leave res null, and a reply that can't be read throws; either way the import is
			// reported as failed.
			if (res != null) {
				System.out.println("get schedule list >>>> "+res);
				try {
					XmlHelper.getScheduleList(params[0],res,ArticleDetail.this);
					imported = true;
				} catch (Exception e) {
					Log.e("Exception in GetMyScheduleData ", e.toString());
				}
 			}
			return null;
		}

	}  
	/**
	 * After removing the host prefix and every "/", the link splits on "|" and needs at least
	 * three parts: part 1 is a date and times, and part 2 is "catid_articleid", e.g. "12_345".
	 * With part 1 "D_10-00-AM_11-30-AM", where D is in MM-dd-yyyy form, the start is D +
	 * "-10-00-AM" and the end is D + "-11-30-AM". It returns null on fewer parts, no matching row
	 * or any parse error.
	 */
	private Articles parsemCalendarData(String link){
		Articles article = null;
 		try {
			System.out.println("url >> "+link);
 			String s = link.replace("http://links.example/", "").replace("/","");
			System.out.println("new url >> "+s);
			String[] data = s.split("\\|");
 			if(data.length > 2){ 
	  			String[] dateTime = data[1].split("_"); 
	 			int mCatId = Integer.parseInt(data[2].split("_")[0]);
				int mArtId = Integer.parseInt(data[2].split("_")[1]);  
	 			// hh is a 1-12 hour and aaa the AM/PM marker, matching times such as "10-00-AM".
	 			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy-hh-mm-aaa");
				SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  				String startDate = dateTime[0] + "-" + dateTime[1];
  				String endDate = null;
				if(dateTime.length > 2){
					endDate = dateTime[0] + "-" + dateTime[2];
				}  
	 			ArrayList<Articles> articles = dbHelper.getAllArticles(mCatId, mArtId);
	 			System.out.println(mCatId + " : " + mArtId + " : "+articles.size());
	 			if (articles.size() > 0) {
	 				article = articles.get(0); 
	 				System.out.println(startDate + " : " + endDate); 
	 				Date startTime = dateFormat.parse(startDate);
	 				// The database row's dates are overwritten with the link's times in the
	 				// yyyy-MM-dd HH:mm:ss form that strToDate expects; with no end time, the end
	 				// equals the start.
	 				article.startdate = dateFormat2.format(startTime);
	 				if(endDate != null){
	 				Date endTime = dateFormat.parse(endDate);
	 				article.enddate = dateFormat2.format(endTime);
	 				} else {
	 					article.enddate = dateFormat2.format(startTime);
	 				}
				}
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
 		return article;
	}

	/**
	 * Called by CalendarHandler after a schedule is added, so the body is rendered again and the
	 * new entry's line is underlined.
	 */
	@Override
	public void onAdded() {
		setWebViewText();
		
	}
}
