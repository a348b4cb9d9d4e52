package com.pelsaria.aagapp.core;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aonaface.R;
import com.flurry.android.FlurryAgent;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterManagerActivity extends BaseActivity {

	@Override
    public void onBackPressed() {
            super.onBackPressed();
            animateOut();
    }
	
	// Twitter's procedure for OAuth 
	private final String TWT_TOKEN = "YOUR_TWITTER_ACCESS_TOKEN";
	/**
	 * TWT_TOKEN and TWT_TOKEN_SEC serve as the preference keys for the saved access token and
	 * secret. TWT_KEY and TWT_KEY_SEC are passed as the consumer key and secret.
	 */
	private final String TWT_TOKEN_SEC = "YOUR_TWITTER_ACCESS_TOKEN_SECRET";
	private final String TWT_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private final String TWT_KEY_SEC = "YOUR_TWITTER_CONSUMER_SECRET";

	private SharedPreferences settings;
	private Twitter twitter;
	/**
	 * Set by the background thread in tweetSetup and read by authoriseNewUser, so the exchange
	 * works only in the activity instance that fetched it.
	 */
	private RequestToken reqToken;
	private EditText txtComment;
	/**
	 * Created on the UI thread in onCreate, so runnables posted from worker threads run there and
	 * may touch views.
	 */
	private Handler handler;
	/**
	 * Created in doSubmit before posting starts; both posting callbacks dismiss it.
	 */
	private ProgressDialog pd;
	private String title;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);
		// basic init and get current Twitter configuration 
		Log.d("------------------------->", "in ArticleDetail's OncreateTwitterManagerActivity");
		handler = new Handler();
		// The launching intent must carry extras; title and content fill the comment screen.
		Bundle b = getIntent().getExtras();
		title = b.getString ("title");
		content = b.getString ("content");
		twitter = new TwitterFactory().getInstance();
		// set consumer keys and get a list of settings
		twitter.setOAuthConsumer(TWT_KEY, TWT_KEY_SEC);

		settings = getSharedPreferences("aonafacePrefsFile", MODE_PRIVATE);

		// A value stored under TWT_TOKEN's key means authorisation is done; otherwise the OAuth
		// flow starts.
		if (settings.contains(TWT_TOKEN)) {
			// login
			loginAuthorisedUser();
		} 
		else {
			// first (re)login attempt
			tweetSetup();
		}
	}

	private void loginAuthorisedUser() {
		// set Access Token and Secret
		String token = settings.getString(TWT_TOKEN, null);
		String secret = settings.getString(TWT_TOKEN_SEC, null);
		// Token and secret are read back as saveAccessToken stored them.
		AccessToken at = new AccessToken(token, secret);
		twitter.setOAuthAccessToken(at);

		// init output screen 
		setContentView(R.layout.share_comment);
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		
		txtComment = (EditText) findViewById(R.id.txt_comment);
		txtComment.setText(content);
		Toast.makeText(TwitterManagerActivity.this, "Welcome back",
				Toast.LENGTH_SHORT).show();
	}
	
	public void doSubmit (View v) {
		pd = ProgressDialog.show(TwitterManagerActivity.this, "", "Loading...");
		// The text is read on the UI thread and handed to the worker as a final string.
		tweetMsg(String.valueOf(txtComment.getText()));
	}
	
	/**
	 * Posts on a new thread and reports success or failure back through handler to twt_callback or
	 * twt_callback_error, both of which close the dialog.
	 */
	private void tweetMsg(final String msg) {
		// make sure we put this heavy code in another thread. 
		new Thread() {
			public void run() {
				try {
					// post the text from the screen as a tweet
					twitter.updateStatus(msg);
										
					// if successfully posted
					handler.post(new Runnable() {
						public void run() {
							twt_callback();
						}
					});
				} catch (TwitterException t) {
					t.printStackTrace();
					Log.e("FACERECON", "TwitterException: " + t.getMessage());
					final TwitterException ex = t;
					handler.post(new Runnable() {
						public void run() {
							twt_callback_error(ex);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("FACERECON", "Exception: " + e.getMessage());
					final Exception ex = e;
					handler.post(new Runnable() {
						public void run() {
							twt_callback_error(ex);
						}
					});
				}
			}
		}.start();
	}

	public void doCancel (View v) {
		finish ();
	}
	private void twt_callback() {
		if (pd.isShowing()) {
			pd.dismiss ();
		}
		showPopupAndCloseActivity("FACERECON", "Twitter Status Updated");
	}


	private void twt_callback_error(Exception e) {
		if (pd.isShowing()) {
			pd.dismiss ();
		}
		showPopup("FACERECON", "An error occurred! Error: " + e.getMessage());
	}

	private void tweetSetup() {
		// Must match the prefix checked in dealWithTwitterResponse.
		final String callbackURL = "twitterapp://connect";
		new Thread() {
			public void run() {
				try {
					// This sets reqToken, which authoriseNewUser needs later. On failure the error is
					// shown and no login page appears.
					reqToken = twitter.getOAuthRequestToken(callbackURL);
					final String authUrl = reqToken.getAuthorizationURL();
					handler.post(new Runnable() {
							public void run() {
								twt_callback(authUrl);
							}
						});
				} catch (final TwitterException e) {
					Log.e("FACERECON", String.valueOf(e.getMessage()));
					e.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							showPopup("FACERECON", "An error occurred! Error: " + e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Replaces the screen with Twitter's authorisation page. When that page redirects to the
	 * callback URL, the result comes back through onNewIntent.
	 */
	private void twt_callback(String authUrl) {
		WebView webview = new WebView(TwitterManagerActivity.this);
		webview.requestFocus(View.FOCUS_DOWN);
		webview.loadUrl(authUrl);
		setContentView(webview);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("FACERECON", "New Intent Arrived");
		dealWithTwitterResponse(intent);
	}

	// Twitter website sends us back to hit this
	// method.
	private void dealWithTwitterResponse(Intent intent) {
		Uri uri = intent.getData();
		// Any other URI, or none, is ignored. Without an oauth_verifier parameter the activity
		// closes.
		if (uri != null && uri.toString().startsWith("twitterapp://connect")) {
			String oauthVerifier = uri.getQueryParameter("oauth_verifier");
			Log.i("FACERECON", "oauth_verifier: " + oauthVerifier);
			if (oauthVerifier != null) {
				authoriseNewUser(oauthVerifier);
			} else {
				finish();
			}
		}
	}

	private void authoriseNewUser(final String oauthVerifier) {
		// The token exchange goes over the network, so it runs off the UI thread, as in tweetSetup.
		new Thread() {
			public void run() {
				try {
					// Uses reqToken from tweetSetup. The exchange and token saving run off the UI
					// thread, and the comment screen is built back on it.
					AccessToken at = twitter.getOAuthAccessToken(reqToken, oauthVerifier);
					twitter.setOAuthAccessToken(at);
					// Saved so that the next launch takes the loginAuthorisedUser path.
					saveAccessToken(at);
					handler.post(new Runnable() {
						public void run() {
							setContentView(R.layout.share_comment);
							txtComment = (EditText) findViewById(R.id.txt_comment);
							txtComment.setText(content);
						}
					});
				} catch (TwitterException e) {
					Log.e("FACERECON", String.valueOf(e.getMessage()));
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(TwitterManagerActivity.this,
									"Twitter auth error x01, try again later",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	
	// save authorized person data so we do not have to authorize anymore.
	private void saveAccessToken(AccessToken at) {
		String token = at.getToken();
		String secret = at.getTokenSecret();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(TWT_TOKEN, token);
		editor.putString(TWT_TOKEN_SEC, secret);
		// commit writes synchronously on the worker thread that calls this.
		editor.commit();
	}

	@Override
	public void onStart() {
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
}
