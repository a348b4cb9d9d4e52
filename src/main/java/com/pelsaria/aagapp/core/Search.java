/*
 * Searches locally stored articles by keyword and shows the matches as a list, acting as the
 * search screen of a five-tab navigation. onCreate restores the last keyword from
 * ConstantData.searchData and runs doSearch at once, and onPause saves the keyword back, so it
 * survives leaving and reopening the screen. doSearch queries DataBaseHelper, writes a count or
 * no-match line into a placeholder layout, and binds the results through ArticleAdapter. Tapping a
 * row records a hit and then opens Login, ArticleDetail or ComponentDetail, passing each intent to
 * ConstantData.addIntentList. The tab methods reopen the target tab's last stored intent, or its
 * root screen if it has none, and then finish this activity.
 */
package com.pelsaria.aagapp.core;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.classes.ComponentFields;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.DownloadManager;
import com.pelsaria.aagapp.util.DownloadManagerCallback;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aonaface.ConstantData;
import com.pelsaria.aonaface.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class Search extends SuperActivity implements  View.OnClickListener,DownloadManagerCallback {
	ListView listView;
	private DownloadManager dm ;
	boolean showBack;
	private EditText searchbox;
	private DataBaseHelper dbHelper;
	private int catid;
	String label;
	private Handler handler = new Handler();	
	private ProgressDialog pd;
	
	
	private ArticleAdapter adapter;
	/**
	 * Static and public, so it outlives this activity and other classes can read it. Each doSearch
	 * replaces it, and the adapter is built on that same list object.
	 */
	public static ArrayList<Articles> articleList;
	private ArrayList<Articles> Articles;
	private ArrayList<ComponentFields> ComponentFields;
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		animateOut();
	}
	
    /** Called when the activity is first created. */

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);
		// Each new Search instance starts the search tab's intent history empty, so searchTab sees
		// size 0 until an intent is added.
		ConstantData.searchIntentList = null;
		ConstantData.searchIntentList =  new ArrayList<Intent>();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the activity was started without extras. The resulting
		// exception lands in the catch, which defaults showBack to true. If extras exist but lack
		// "showback", showBack keeps its default of false.
		try{
			if (bundle.containsKey("showback"))
				showBack = bundle.getBoolean("showback");
		}
		catch(Exception ee)
		{
			showBack = true;
		}
		
		listView = (ListView) findViewById(R.id.list);
		searchbox = (EditText) findViewById(R.id.searchkeyword);
		searchbox.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		    {
		       boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) 
		        {
		            doSearch(null);
		            handled = true;
		        }
		        return handled;
		    }
		});
		
		final LinearLayout backlink = (LinearLayout) this.findViewById(R.id.backlink);
		
		// When the current tab is search, the back link is hidden whatever the extra said.
		if (ConstantData.tab == ConstantData.tabType.search)
			showBack = false;
		
		if (!showBack)
			backlink.setVisibility(View.INVISIBLE);
		
		backlink.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The keyboard is hidden using the focused view's window token before the screen
				// closes. onBackPressed then runs animateOut a second time.
				ConstantData.clearIntent();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(Search.this.getCurrentFocus().getWindowToken(), 0);
				finish();
				animateOut();
				onBackPressed();
			}
		});
        
		dbHelper = new DataBaseHelper(this);
		dm = new DownloadManager(this) ;
		setTabButtonBG();
		// The saved keyword is restored and searched immediately, so the adapter already exists
		// when onResume first runs.
		searchbox.setText(ConstantData.searchData);
		doSearch(searchbox);
	}
	
	protected void onPause()
	{
		// The keyword is stored here so the next onCreate can restore it.
		ConstantData.searchData = searchbox.getText().toString();
		super.onPause();
	}
	
	/**
	 * Highlights the icon of the tab in ConstantData.tab. If no branch matches, no icon is
	 * highlighted.
	 */
	void setTabButtonBG()
	{
		if (ConstantData.tab == ConstantData.tabType.home)
			findViewById(R.id.home).setBackgroundResource(R.drawable.home_ico_on);
		else if (ConstantData.tab == ConstantData.tabType.search)
			findViewById(R.id.search).setBackgroundResource(R.drawable.search_ico_on);
		else if (ConstantData.tab == ConstantData.tabType.meeting)
			findViewById(R.id.meeting).setBackgroundResource(R.drawable.meeting_ico_on);
		else if (ConstantData.tab == ConstantData.tabType.schedule)
			findViewById(R.id.schedule).setBackgroundResource(R.drawable.my_schedule_ico_on);
		else if (ConstantData.tab == ConstantData.tabType.more)
			findViewById(R.id.more).setBackgroundResource(R.drawable.more_ico_on);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adapter is already set by the doSearch call in onCreate, so this never sets a null
		// adapter on first resume.
		listView.setAdapter(adapter);
	}

	/**
	 * The view argument is never read, so callers may pass null, as the keyboard action does, or
	 * any view, as onCreate does.
	 */
	public void doSearch(View view) {
		String keyword = String.valueOf(searchbox.getText());
		ConstantData.searchData = keyword;
		articleList = dbHelper.searchAllArticles(keyword);
		LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayoutBlank);
		
		// Both branches clear the placeholder first, so repeated searches never stack messages.
		// For example, 12 matches gives a single "12 results found" line.
		if (articleList.isEmpty())
		{
			if (layout.getChildCount()>0){
				layout.removeAllViews();
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				    LinearLayout.LayoutParams.WRAP_CONTENT);
			
			TextView rowTextView = new TextView(this);
			rowTextView.setText(ConstantData.SEARCH_NO_MATCH_FOUND);
			rowTextView.setTextColor(getResources().getColor(R.color.black));
			rowTextView.setTextSize(15.0f);
			layout.addView(rowTextView, params);
			
			// The separate no_result view is visible only while the result list is empty.
			findViewById(R.id.no_result).setVisibility(View.VISIBLE);
		}
		else
		{
			if (layout.getChildCount()>0){
				layout.removeAllViews();
			}
			findViewById(R.id.no_result).setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				    LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView rowTextView = new TextView(this);
			rowTextView.setText(articleList.size()+" results found");
			rowTextView.setTextColor(getResources().getColor(R.color.black));
			rowTextView.setTextSize(15.0f);
			layout.addView(rowTextView, params);
		}
		// The keyboard is hidden after every search, including the automatic one in onCreate.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchbox.getWindowToken(), 0);
		// A new adapter is built for each search instead of updating the old one.
		adapter = new ArticleAdapter(this, R.layout.list_row_new, articleList);
		listView.setAdapter(adapter);
	}
	
	/**
	 * If the home tab has stored no intents, Main starts with CLEAR_TOP. Otherwise the last intent
	 * recorded for home is reopened. Either way this activity finishes with the exit animation.
	 */
	public void homeTab(View view){
		ConstantData.tab = ConstantData.tabType.home;
		if (ConstantData.homeIntentList.size()==0)
		{
			Intent intent = new Intent(this, Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else
			startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size()-1));
		finish();
		animateOut();
	}
	
	public void searchTab(View view)
	{
		// Tapping search while already on the search tab, with no stored history, does nothing.
		// Unlike the other tabs, this method uses the enter animation.
		if ((ConstantData.tab == ConstantData.tabType.search) && (ConstantData.searchIntentList.size()==0))
			return;
		ConstantData.tab = ConstantData.tabType.search;
		
		if (ConstantData.searchIntentList.size() == 0)
		{
			Intent intent = new Intent(this, Search.class);
			intent.putExtra("showback", false);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else
		{
			startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size()-1));
		}
		finish();
		animateIn();
	}
	
	public void meetingTab(View view){
		ConstantData.tab = ConstantData.tabType.meeting;
		if (ConstantData.meetingIntentList.size()==0)
		{
			Intent intent = new Intent(this, CategoryList.class);
			// The meeting tab's root screen is CategoryList, which receives parent_id as a string
			// and is flagged as opened from the tab.
			intent.putExtra("parent_id", String.valueOf(49));
			intent.putExtra("meetingTab", true);
			intent.putExtra("showback", false);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else
			startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size()-1));
		finish();
		animateOut();
	}
	
	public void scheduleTab(View view){
		ConstantData.tab = ConstantData.tabType.schedule;
		
		if (ConstantData.scheduleIntentList.size() == 0)
		{
			Intent intent = new Intent(this, MyScheduleListing.class);
			intent.putExtra("showback", false);
			// The schedule tab's root screen receives catid as a string, along with showback
			// false.
			intent.putExtra("catid", String.valueOf(52));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else
			startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size()-1));
		
		finish();
		animateOut();
	}
	
	public void moreTab(View view){
		
		ConstantData.tab = ConstantData.tabType.more;
		
		if (ConstantData.moreIntentList.size()==0)
		{
			Intent intent = new Intent(this,More.class);
			intent.putExtra("showback", false);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else
			startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size()-1));
		finish();
		animateOut();
	}
	
	public void onClick(View arg0) 
	{
		
	}

	@Override
	public void dm_callback(String response, String serviceName) 
	{
		
	}
	@Override
	public void dm_error_callback(Exception e, String serviceName) 
	{
		
	}
	
	@SuppressLint("ResourceAsColor")
	private class ArticleAdapter extends ArrayAdapter<Articles> {

		private ArrayList<Articles> items;
		private Context ctx;
		
		public ArticleAdapter(Context context, int textViewResourceId, ArrayList<Articles> items) {
			super(context, textViewResourceId, items);
			ctx = context;
			this.items = items;
		}

		/**
		 * A recycled convertView is reused when available; otherwise a new row is inflated. The
		 * TextViews inside are null-checked before text is set.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_row_new, null);
			}
			final Articles item = items.get(position);
			
			
			if (item != null) {
				TextView lblDateFormat = (TextView) v.findViewById(R.id.lblDateFormat);
				String DateFormat = item.datetimeformat;
				if (lblDateFormat != null) {
					lblDateFormat.setText(DateFormat);
				}

				TextView lblTitle = (TextView) v.findViewById(R.id.lblTitle);
				String title = item.title;
				Log.e("title  :", "" + title);
				// Portrait keeps 30 characters and landscape 100, then appends "...", so a
				// 45-character portrait title shows as 33 characters.
				if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
				{
					if (title.length() > 30) {
						title = title.substring(0,30);
						title = title.concat("...");
					}
				}else
				{
					if (title.length() > 100) {
						title = title.substring(0,100);
						title = title.concat("...");
					}
				}
				if (lblTitle != null) {
					lblTitle.setText(title);
				}
				
				// The initializer block below runs when the row is bound, not when it is clicked.
				// So the category lookup happens for every bound row, and catid is parsed as an
				// int at bind time. The first category returned supplies the category widget
				// string.
				v.setOnClickListener(new View.OnClickListener() 
				{
					final String article_id;
					final String catid;
					ArrayList<Category> 	    categoryList;
					final Category          catitem;
					String widget;
					String artWidget;
					// Set during a click and never reset, so it keeps its value for later clicks
					// on the same listener.
					boolean isAuthWidget=false;
					{
						article_id = item.article_id;
						catid = item.catid;
						categoryList = dbHelper.selectCategory(Integer.parseInt(catid));
						catitem = categoryList.get(0);
						widget=catitem.widget;
						artWidget=item.widget;
					}
					public void onClick(View v) 
					{
						try{
							// The hit is recorded before navigating. The row background then
							// changes to whitebg as tap feedback.
							dbHelper.insertHitCounts(0,Integer.parseInt(article_id));
							v.setBackgroundColor(getResources().getColor(R.color.whitebg));
							
							int totalFields =  dbHelper.getComponentFieldCount(Integer.parseInt(article_id), Integer.parseInt(catid));
							
							// Articles with component fields go to ComponentDetail. All others go
							// to ArticleDetail, or to Login first when authentication is required.
							if (totalFields == 0)	// no component fields: article detail, possibly behind login
							{
								
								// Authentication is required only if some comma-separated entry
								// equals "3" exactly. So "1,3" requires it, while "13" does not.
								String []widgetAr=widget.split(",");
								for (int yy=0;yy<widgetAr.length;yy++)
								{
									if (widgetAr[yy].compareTo("3")==0)
									{
										isAuthWidget = true;
									}
								}
								
								// Matches any "0" in the string, so "10" counts too. Both branches
								// reach the same outcome: Login when auth is required and the
								// token has expired, otherwise ArticleDetail.
								if (artWidget.indexOf("0")>-1)
								{
									if (isAuthWidget)
									{
										// An expired token sends the user to Login with the same
										// extras ArticleDetail would get. The return stops the
										// detail screen from also opening.
										if (dbHelper.isTokenExpired())
										{
											Intent intent = new Intent(ctx, Login.class);
											intent.putExtra("article_id", article_id);
											intent.putExtra("catid", catid);
											intent.putExtra("catwidget", widget);
											
											ConstantData.addIntentList(intent);
											
											startActivity(intent);
											animateIn();
											return;
										}
									}
									
									Intent intent = new Intent(ctx, ArticleDetail.class);
									intent.putExtra("article_id", article_id);
									intent.putExtra("catid", catid);
									intent.putExtra("catwidget", widget);
									
									ConstantData.addIntentList(intent);
									
									startActivity(intent);
									animateIn();
								}
								else
								{
									if (isAuthWidget)
									{
										if (dbHelper.isTokenExpired())
										{
											Intent intent = new Intent(ctx, Login.class);
											intent.putExtra("article_id", article_id);
											intent.putExtra("catid", catid);
											intent.putExtra("catwidget", widget);
											
											ConstantData.addIntentList(intent);
											
											startActivity(intent);
											animateIn();
											return;
										}
										
										Intent intent = new Intent(ctx, ArticleDetail.class);
										intent.putExtra("article_id", article_id);
										intent.putExtra("catid", catid);
										intent.putExtra("catwidget", widget);
										
										ConstantData.addIntentList(intent);
										
										startActivity(intent);
										animateIn();
									}
									else
									{
										Intent intent = new Intent(ctx, ArticleDetail.class);
										intent.putExtra("article_id", article_id);
										intent.putExtra("catid", catid);
										intent.putExtra("catwidget", widget);
										
										ConstantData.addIntentList(intent);
										
										startActivity(intent);
										animateIn();
									}
								}
							}
							else	// open componentdetail
							{
								// ComponentDetail receives only the article and category ids,
								// without catwidget.
								Intent intent = new Intent(ctx, ComponentDetail.class);
								intent.putExtra("article_id", article_id);
								intent.putExtra("catid", catid);
								
								ConstantData.addIntentList(intent);
								
								startActivity(intent);
								animateIn();
							}
						}catch (Exception ex){}
					}
				});
			}	
			return v;
		}
	}
	/**
	 * overridePendingTransition takes effect only right after startActivity or finish. That is why
	 * every caller invokes it immediately after one of those.
	 */
	private void animateOut(){
		overridePendingTransition(R.anim.activity_end_push_up_in, R.anim.activity_end_push_up_out);
	}
	private void animateIn(){
		overridePendingTransition(R.anim.activity_start_push_up_in, R.anim.activity_start_push_up_out);
	}
	@Override
    public void onStart() {
        // Opens the analytics session here; onStop closes it, so each start is paired with one
        // stop.
        FlurryAgent.onStartSession(this,getString(R.string.flurry_id));
        super.onStart();
    }
	
	protected void onStop() {
		FlurryAgent.onEndSession(this); 
		super.onStop();
	}
}
