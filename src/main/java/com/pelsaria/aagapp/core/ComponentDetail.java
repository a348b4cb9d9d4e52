/*
 * Shows one article's form, with text and radio fields loaded from the local database and
 * prefilled with any stored answers, then saves the answers locally and, when a network is
 * connected, sends them as XML to a web service. onCreate reads the ids from the intent and loads
 * the article, fields and responses through DataBaseHelper; setNavigation then builds one input
 * view per field. doSave stores the answers, and doSync serializes them with writeXml and sends
 * them in SyncPollSurveyTask, whose callback stores them again as synced. Back and tab navigation
 * share static state in ConstantData: the current tab and one intent list per tab, whose last
 * entry is reopened.
 */
package com.pelsaria.aagapp.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.ComponentFields;
import com.pelsaria.aagapp.classes.FieldResponse;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.RestClient;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aonaface.ConstantData;
import com.pelsaria.aonaface.R;
import com.flurry.android.FlurryAgent;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class ComponentDetail extends BaseActivity {
	
	private int article_id;
	private Articles article;
	private ComponentFields fields;
	/**
	 * Current stored response; setNavigation moves it to the row at the same index as the field
	 * being built.
	 */
	private FieldResponse response;
	private ArrayList<Articles> articleData;
	private ArrayList<ComponentFields> fieldsData;
	private ArrayList<FieldResponse> responseData;
	private int parent_article_id;
	private int catid;
	/**
	 * Synced flag of the first stored response row; when it is 1, setNavigation relabels the
	 * submit button.
	 */
	int response_synced = 0;
	/**
	 * Set by doSync before the task is started, because the background task reads this field
	 * rather than taking the XML as a parameter.
	 */
	private String xmlData;
	/**
	 * Shown by doSync while the request runs and dismissed in callback_syncPollSurveryTask.
	 */
	private ProgressDialog pd;
	private String label;
	private DataBaseHelper dbHelper;

	@Override
	public void onBackPressed() {
		// Runs before openPreActivity, so the tab's intent list is read as it stands after this
		// call.
		ConstantData.removeTopListItems();
		openPreActivity();
		animateOut();
	}

	/**
	 * Chooses the screen by ConstantData.tab. If that tab's intent list is empty, it starts the
	 * tab's root screen with CLEAR_TOP; otherwise it restarts the last intent in the list. This
	 * activity finishes in every matched branch. If tab matches none of the five values, nothing
	 * starts and the activity stays open.
	 */
	void openPreActivity() {
		Intent i;
		if (ConstantData.tab == ConstantData.tabType.home) {

			if (ConstantData.homeIntentList.size() == 0) {
				i = new Intent(ComponentDetail.this, Main.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ConstantData.tab = ConstantData.tabType.home;
				startActivity(i);
			} else {
				ConstantData.tab = ConstantData.tabType.home;
				startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1));
			}
			finish();
		}

		else if (ConstantData.tab == ConstantData.tabType.search) {
			if (ConstantData.searchIntentList.size() == 0) {
				i = new Intent(ComponentDetail.this, Search.class);
				ConstantData.tab = ConstantData.tabType.search;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				ConstantData.tab = ConstantData.tabType.search;
				startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1));
			}
			finish();
		} else if (ConstantData.tab == ConstantData.tabType.meeting) {
			if (ConstantData.meetingIntentList.size() == 0) {
				i = new Intent(ComponentDetail.this, CategoryList.class);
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

		} else if (ConstantData.tab == ConstantData.tabType.schedule) {
			if (ConstantData.scheduleIntentList.size() == 0) {
				i = new Intent(ComponentDetail.this, MyScheduleListing.class);
				i.putExtra("catid", String.valueOf(52));
				ConstantData.tab = ConstantData.tabType.schedule;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				ConstantData.tab = ConstantData.tabType.schedule;
				startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() - 1));
			}
			finish();

		} else if (ConstantData.tab == ConstantData.tabType.more) {
			if (ConstantData.moreIntentList.size() == 0) {
				i = new Intent(ComponentDetail.this, More.class);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);

		Bundle bundle = getIntent().getExtras();
		// Ids arrive as string extras; only ArticleDetail sends parent_article_id, which otherwise
		// reads as 0. Another missing or non-numeric id makes parseInt throw.
		article_id = Integer.parseInt(bundle.getString("article_id"));
		// parent_article_id falls back to "0" when the extra is absent, so it becomes part of the
		// database keys and the XML element name as 0.
		parent_article_id = Integer.parseInt(bundle.getString("parent_article_id", "0"));
		catid = Integer.parseInt(bundle.getString("catid"));
		dbHelper = new DataBaseHelper(this);
		// articleData.get(0) below needs at least one row for this category and article; an empty
		// list makes onCreate throw.
		articleData = dbHelper.getAllArticles(catid, article_id);
		fieldsData = dbHelper.getAllFields(article_id, catid);
		responseData = dbHelper.getAllFieldsResponse(article_id, catid, parent_article_id);
		if (!responseData.isEmpty()) {
			response = responseData.get(0);
			// The stored flag is a string, "0" or "1" as written by doSaveToDb, so it is parsed
			// here.
			response_synced = Integer.parseInt(response.response_synced);
		}
		label = dbHelper.getArticleName(article_id, catid);
		article = articleData.get(0);
		// hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must run before setContentView, because Android rejects
		// window features once content is set.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.field_detail_landscape);
		} else {
			setContentView(R.layout.field_detail);
		}
		setNavigation();
		setTabButtonBG();

	}

	void setTabButtonBG() {
		// highlight the active tab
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
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Replacing the content view discards the built field views, so setNavigation rebuilds
	    // them from the responses loaded in onCreate.
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        setContentView(R.layout.field_detail_landscape);
	    } 
	    else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
	        setContentView(R.layout.field_detail);
	    }
		setNavigation();
		setTabButtonBG();
	}

	private void setNavigation() {
		// Answers already sent once are offered for resending under a different button label.
		if (response_synced == 1) {
			Button submitbutton = (Button) findViewById(R.id.btn_saveReview);
			submitbutton.setText("Submit Again");
		}

		LinearLayout backlink = (LinearLayout) findViewById(R.id.backlink);
		backlink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the soft keyboard before leaving, so it does not stay open over the next
				// screen.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				onBackPressed();
			}
		});

		TextView tvHeading = (TextView) findViewById(R.id.heading);
		tvHeading.setText(label);
		
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(label);
		String description = article.introtext;
	
		// An introtext of exactly "?" is shown as empty text.
		if (description.compareTo("?") == 0) {
			description = "";
		}
		TextView tvDescription =  (TextView)findViewById(R.id.description);
		// Html.fromHtml renders the stored HTML markup instead of showing the tags.
		tvDescription.setText(Html.fromHtml(description));
		
		LinearLayout ll =   (LinearLayout)findViewById(R.id.field_container);
		// build a label and an input view for each form field
		for(int i=0;i<fieldsData.size();i++){
			ComponentFields item = fieldsData.get(i);
			int rds = responseData.size();
			// Responses are paired with fields by list position, not by field_id. Fields past the
			// end of responseData get no prefilled value.
			if(!responseData.isEmpty() && rds>i){
				response = responseData.get(i);
			}
			// The numeric field_id becomes the view id, which is how doSync and doSaveToDb find
			// each input again inside field_container.
			int fieldId = Integer.parseInt(item.field_id);
			TextView tv = new TextView(this);
			tv.setText(item.fieldname);
			tv.setTextSize(20);
			tv.setTextColor(getResources().getColor(R.color.black));
			ll.addView(tv);
			// Any type that starts with "text" after trimming gets an EditText. A type that is
			// neither text nor radio gets only its label.
			if(item.fieldtype.trim().startsWith("text")){
				EditText et = new EditText(this);
				et.setId(fieldId);
				if(!responseData.isEmpty() && rds>i) {et.setText(response.response_value);}
				ll.addView(et);
			}else if(item.fieldtype.trim().equalsIgnoreCase("radio")){
				RadioGroup rg = new RadioGroup(this);
				rg.setId(fieldId);
				String options = item.fieldoptions;
				// Options are split on commas with no trimming, so spaces around an option stay
				// part of its text and its match.
				String[] optionArr = options.split(",");
				for(int j=0;j<optionArr.length;j++){
					RadioButton rb = new RadioButton(this);
					// option index is encoded in the button id
					rb.setId((fieldId*1000)+j);
					rb.setText(optionArr[j]);
					rb.setTextColor(getResources().getColor(R.color.black));
					// Preselects the option whose text equals the stored value, ignoring case.
					if(!responseData.isEmpty() && rds>i && response.response_value.compareToIgnoreCase(optionArr[j])==0) {rb.setChecked(true);}
					rg.addView(rb);
				}
				ll.addView(rg);
			}
		}
	}

	private static boolean isAirplaneModeOn(Context context) {

		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * When offline, answers are stored with the synced flag 0 and the screen closes. When online,
	 * they are stored with flag 0 and sent; the flag becomes 1 once the server accepts them.
	 */
	public void doSave(View v) {
		// Offline, the answers are stored as unsynced and the screen closes at once.
		if (!isOnline(this)) {
			doSaveToDb(0);
			Toast.makeText(this, "Response Saved", Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			// Answers are stored as unsynced before sending, so a failed send still leaves them in
			// the database.
			doSaveToDb(0);
			doSync();
		}
	}

	// check for Internet
	@Override
	public boolean isOnline(Context context) {
		boolean isConnected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// getActiveNetworkInfo returns null when there is no active network. The resulting
			// exception is swallowed, and the method returns false.
			if (connectivityManager.getActiveNetworkInfo().isConnected())
				isConnected = true;
		} catch (Exception e) {
		}
		return isConnected;
	}
	/**
	 * Method for generating XML Code
	 * 
	 * @param frList
	 * @return
	 */
	private String writeXml(List<FieldResponse> frList) {
		// Builds a document shaped as articles, article_<catid>_<article_id>_<parent>, answers,
		// and then one answer per entry. For example, catid 3, article 10 and parent 0 give the
		// element article_3_10_0. Any serializer failure is rethrown unchecked.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "articles");
			serializer.startTag("", "article_" + catid + "_" + article_id +"_"+ parent_article_id);


			serializer.startTag("", "answers");
			for (int i = 0; i < frList.size(); i++) {
				FieldResponse fr = frList.get(i);
				serializer.startTag("", "answer");

				serializer.startTag("", "field_id");
				{serializer.text(fr.field_id);}
				serializer.endTag("", "field_id");
				
				serializer.startTag("", "response_id");
				// response_id is the 1-based position in frList, not an id from the database.
				serializer.text(String.valueOf(i+1));
				serializer.endTag("", "response_id");
				
				// The exact, case-sensitive "radio" check works because doSync sets field_type to
				// lowercase "radio". An entry of another type gets only field_id and response_id.
				if (fr.field_type.equals("radio")) {
					serializer.startTag("", "score_value");
						serializer.text(fr.response_value);
					serializer.endTag("", "score_value");
				} else if(fr.field_type.startsWith("text")) {
					serializer.startTag("", "score_comment");
						serializer.text(fr.response_value);
					serializer.endTag("", "score_comment");
				}
				
				serializer.endTag("", "answer");
			}
			serializer.endTag("", "answers");
			serializer.endTag("", "article_" + catid + "_" + article_id + "_"+ parent_article_id);
			serializer.endTag("", "articles");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads the answers straight from the views, not from the database, then sends them. It runs
	 * just after doSaveToDb(0) has stored the same values.
	 */
	private void doSync() {
		LinearLayout ll =   (LinearLayout)findViewById(R.id.field_container);
		ArrayList<FieldResponse> frList = new ArrayList<>();
		for(int i=0;i<fieldsData.size();i++){
			ComponentFields item = fieldsData.get(i);
			FieldResponse fr = new FieldResponse();
			int fieldId = Integer.parseInt(item.field_id);
			fr.field_id = item.field_id;
			fr.article_id = item.article_id;
			fr.category_id = item.category_id;
			fr.parent_article_id = String.valueOf(parent_article_id);
			// field_type is set to a fixed "text" or "radio" so that the checks in writeXml match
			// whatever case or spacing the stored type had.
			if(item.fieldtype.trim().startsWith("text")){
				EditText txt = (EditText) ll.findViewById(fieldId);
				fr.response_value = String.valueOf(txt.getText());
				fr.field_type = "text";
			}else if(item.fieldtype.trim().equalsIgnoreCase("radio")){
				RadioGroup rg = (RadioGroup) ll.findViewById(fieldId);
				int id;
				String options = item.fieldoptions;
				String[] optionArr = options.split(",");
				// Returns -1 when no option is checked, which gives a negative index below and an
				// empty answer.
				id = rg.getCheckedRadioButtonId();
				// Decodes the index that setNavigation encoded as fieldId*1000+j. For example,
				// field 7 with the third option checked gives id 7002, and 7002-7000 is index 2.
				id = id - (fieldId*1000);
				if(id>=0){
				fr.response_value = optionArr[id];
				}else{
				fr.response_value="";	
				}
				fr.field_type = "radio";
			}
			frList.add(fr);
		}

		xmlData = writeXml(frList);
		// The dialog is shown on the UI thread before the task starts. The callback dismisses it
		// when the request ends.
		pd = ProgressDialog.show(this, "", "Sending Response...");
		new SyncPollSurveyTask().execute(ComponentDetail.this);
	}
	private void doSaveToDb(int response_sync) {
		// Deletes all stored rows for this article, category and parent first, so that each save
		// replaces the previous answers instead of adding to them.
		dbHelper.deletePollSurveyResponse(article_id,catid,parent_article_id);
		LinearLayout ll =   (LinearLayout)findViewById(R.id.field_container);
		FieldResponse fr = new FieldResponse();
		for(int i=0;i<fieldsData.size();i++){
			ComponentFields item = fieldsData.get(i);
			int fieldId = Integer.parseInt(item.field_id);
			fr.field_id = item.field_id;
			fr.article_id = item.article_id;
			fr.category_id = item.category_id;
			fr.parent_article_id = String.valueOf(parent_article_id);
			
			// 0 marks answers that have not been accepted by the server yet, and 1 marks answers
			// that have; the flag is read back in onCreate.
			fr.response_synced = String.valueOf(response_sync);
			if(item.fieldtype.trim().startsWith("text")){
				EditText txt = (EditText) ll.findViewById(fieldId);
				fr.response_value = String.valueOf(txt.getText());
			}else if(item.fieldtype.trim().equalsIgnoreCase("radio")){
				RadioGroup rg = (RadioGroup) ll.findViewById(fieldId);
				int id;
				String options = item.fieldoptions;
				String[] optionArr = options.split(",");
				id = rg.getCheckedRadioButtonId();
				// Uses the same fieldId*1000+j decoding as doSync. An unchecked group gives a
				// negative id and is stored as an empty string.
				id = id - (fieldId*1000);
				if(id>=0){
				fr.response_value = optionArr[id];
				}else{
				fr.response_value="";	
				}
			}
			// One insert per field, carrying that field's ids and answer.
			dbHelper.insertFieldResponse(fr);
		}
	}
	/**
	 * Sends xmlData off the UI thread. Its result and any error are handed to
	 * callback_syncPollSurveryTask on the UI thread.
	 */
	private class SyncPollSurveyTask extends AsyncTask<Context, Void, Void> {
		private String errorMsg;
		private String response;

		@Override
		protected Void doInBackground(Context... params) {
			String url = "http://www.service.example/ws/webservice.php";

			RestClient client = new RestClient(url);

			// The form is sent as the task and data query parameters of a GET request.
			client.AddParam("task", "syncFormResponse");
			client.AddParam("data", xmlData);
			try {
				client.Execute(RestClient.RequestMethod.GET);
				response = client.getResponse();
			} catch (Exception e) {
				// On failure only the message is kept, and response stays null. The callback
				// checks errorMsg first.
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, so the callback may touch the dialog, toasts
			// and views.
			callback_syncPollSurveryTask(response, errorMsg);
		}
	}

	public void callback_syncPollSurveryTask(String response, String errorMsg) {
		// The dialog is dismissed on both success and failure paths before any result is shown.
		if (pd.isShowing()) {
			pd.dismiss();
		}
		if (errorMsg == null) {
			// Only a reply that reads "Success" after trimming, in any case, counts as accepted.
			if (response.trim().equalsIgnoreCase("Success")) {
				// Stores the answers again, now with the synced flag 1, by deleting the stored
				// rows and inserting new ones from the current views.
				doSaveToDb(1);
				Toast.makeText(ComponentDetail.this, "Successfully Sent", Toast.LENGTH_SHORT).show();
				this.finish();
			} else {
				// On a rejected or failed send the screen stays open. The answers remain stored
				// with flag 0, and the user can press submit again.
				showPopup("Form submission response", "Error: " + response + " Form not submitted.");
			}
		} else {
			showPopup("Form submission response", "Exception: " + errorMsg + " Form not submitted.");
		}
	}

	/**
	 * Method for taking user to Home Screen
	 * 
	 * @param view
	 */
	public void homeTab(View view) {
		Intent i;
		// Unlike openPreActivity, pressing the tab that is already active also goes to the tab's
		// root screen rather than to its last saved intent.
		if (ConstantData.homeIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.home) {
			i = new Intent(ComponentDetail.this, Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ConstantData.tab = ConstantData.tabType.home;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			ConstantData.tab = ConstantData.tabType.home;
			startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1));
		}
		finish();

	}

	/**
	 * Method for taking user to Search Screen
	 * 
	 * @param view
	 */
	public void searchTab(View view) {
		Intent i;
		if (ConstantData.searchIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.search) {
			i = new Intent(ComponentDetail.this, Search.class);
			ConstantData.tab = ConstantData.tabType.search;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			ConstantData.tab = ConstantData.tabType.search;
			startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1));
		}
		finish();

	}

	/**
	 * Method for taking user to Meeting Screen
	 * 
	 * @param view
	 */
	public void meetingTab(View view) {
		Intent i;
		if (ConstantData.meetingIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.meeting) {
			i = new Intent(ComponentDetail.this, CategoryList.class);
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

	}

	/**
	 * Method for taking user to Schedule Screen
	 * 
	 * @param view
	 */
	public void scheduleTab(View view) {
		Intent i;
		if (ConstantData.scheduleIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.schedule) {
			i = new Intent(ComponentDetail.this, MyScheduleListing.class);
			i.putExtra("catid", String.valueOf(52));
			ConstantData.tab = ConstantData.tabType.schedule;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			ConstantData.tab = ConstantData.tabType.schedule;
			startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() - 1));
		}
		finish();

	}

	/**
	 * Method for taking user to More Screen
	 * 
	 * @param view
	 */
	public void moreTab(View view) {
		Intent i;
		if (ConstantData.moreIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.more) {
			i = new Intent(ComponentDetail.this, More.class);
			ConstantData.tab = ConstantData.tabType.more;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			ConstantData.tab = ConstantData.tabType.more;
			startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() - 1));
		}
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database helper opened in onCreate.
		dbHelper.closeDB();
	    super.onDestroy();
	}
	
	@Override
	public void onStart() {
		// The Flurry session opened here is closed in onStop, bracketing the time the screen is
		// visible.
		FlurryAgent.onStartSession(ComponentDetail.this, getString(R.string.flurry_id));
		super.onStart(); 
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(ComponentDetail.this);
	    super.onStop();
	}
}
