package com.pelsaria.aonaface;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the device's part under Robolectric: starts the activities and services that the app
 * asks for, keeps the back stack, delivers results and runs the main looper. Intents for other
 * apps (mail, viewer, browser) are kept in {@link #outside}.
 */
public class Host {

	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	public final List<Intent> outside = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private ActivityController<? extends Activity> resumed;
	private int serviceStarts;

	/** Static state starts over, as in a new process of the app. */
	public Host() {
		try {
			for (String[] f : new String[][] { { "com.pelsaria.aagapp.core.Download", "flag" },
					{ "com.pelsaria.aagapp.core.SuperActivity", "flag" }, { "com.pelsaria.aagapp.core.SyncService", "flag" } }) {
				java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
				field.setAccessible(true);
				field.setInt(null, 0);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		com.pelsaria.aagapp.core.SuperActivity.isAppWentToBg = false;
		com.pelsaria.aagapp.core.SuperActivity.isWindowFocused = false;
		com.pelsaria.aagapp.core.SuperActivity.isBackPressed = false;
		com.pelsaria.aagapp.core.ShareActivity.InShare = false;
		new File(android.os.Environment.getExternalStorageDirectory(), "Download").mkdirs();
		calendar = Robolectric.setupContentProvider(stubdevice.CalendarProvider.class, "com.android.calendar");
	}

	/** The device's calendar. */
	public final stubdevice.CalendarProvider calendar;

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public Activity front() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Starts an activity as the launcher does and lets the app run until it settles. */
	public Activity launch(Class<? extends Activity> c) {
		start(new Intent(app(), c), -1);
		settle(20000);
		return front();
	}

	public void settle(long maxMillis) {
		settleUntil(() -> false, maxMillis);
	}

	/** Runs the app until the condition holds, or until nothing happens for a while. */
	public boolean settleUntil(BooleanSupplier done, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		int quiet = 0;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			if (step()) {
				quiet = 0;
				continue;
			}
			if (++quiet > 20)
				return false;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return done.getAsBoolean();
	}

	private boolean step() {
		Activity front = front();
		int requestCode = -1;
		if (front != null) {
			ShadowActivity.IntentForResult r = shadowOf(front).getNextStartedActivityForResult();
			if (r != null)
				requestCode = r.requestCode;
		}
		Intent next = shadowOf(app()).getNextStartedActivity();
		if (next != null) {
			start(next, requestCode);
			return true;
		}
		Intent service = shadowOf(app()).getNextStartedService();
		if (service != null) {
			try {
				Class<? extends Service> c = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(c, service).create().startCommand(0, ++serviceStarts);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			return true;
		}
		for (int i = stack.size() - 1; i >= 0; i--)
			if (stack.get(i).get().isFinishing()) {
				pop(i);
				return true;
			}
		return false;
	}

	private void start(Intent intent, int requestCode) {
		if (intent.getComponent() == null) {
			outside.add(intent);
			return;
		}
		Class<? extends Activity> c;
		try {
			c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		int flags = intent.getFlags(), from = stack.size();
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
			from = 0;
		else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
			for (int i = 0; i < stack.size(); i++)
				if (stack.get(i).get().getClass() == c) {
					from = i;
					break;
				}
		ActivityController<? extends Activity> previous = resumed;
		if (previous != null)
			previous.pause().windowFocusChanged(false);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
		controller.windowFocusChanged(true);
		if (previous != null)
			previous.stop();
		while (stack.size() > from) {
			ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
			requestCodes.remove(requestCodes.size() - 1);
			if (!gone.get().isDestroyed())
				gone.destroy();
		}
		stack.add(controller);
		requestCodes.add(requestCode);
		resumed = controller;
	}

	private void pop(int index) {
		ActivityController<? extends Activity> finished = stack.remove(index);
		int requestCode = requestCodes.remove(index);
		if (finished == resumed) {
			finished.windowFocusChanged(false);
			finished.pause();
			resumed = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (resumed != null) {
				if (requestCode >= 0)
					shadowOf(resumed.get()).receiveResult(finished.getIntent(), shadowOf(finished.get()).getResultCode(),
							shadowOf(finished.get()).getResultIntent());
				resumed.restart().resume().windowFocusChanged(true);
			}
			finished.stop();
		}
		if (!finished.get().isDestroyed())
			finished.destroy();
	}

	/** The user taps a view of the screen in front. */
	public void tap(int id) {
		front().findViewById(id).performClick();
		settle(5000);
	}

	/** The user taps the view of the screen in front that shows the given text. */
	public void tapText(String text) {
		View v = find(front().getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("No " + text + " in " + texts(front().getWindow().getDecorView()));
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
		settle(5000);
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The text of the last mail handed to the mail app. */
	public String mailText() {
		Intent send = outside.get(outside.size() - 1);
		if (Intent.ACTION_CHOOSER.equals(send.getAction()))
			send = send.getParcelableExtra(Intent.EXTRA_INTENT);
		return send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
	}

	/** The user taps the row of a list that shows the given text. */
	public void tapRow(int listId, String text) {
		tapRow((android.widget.ListView) front().findViewById(listId), text);
	}

	public void tapRow(android.widget.ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (texts(list.getAdapter().getView(i, null, list)).contains(text))
				list.setSelection(i);
		settle(500);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(text)) {
				if (row.hasOnClickListeners())
					row.performClick();
				else
					list.performItemClick(row, list.getFirstVisiblePosition() + i, list.getFirstVisiblePosition() + i);
				settle(5000);
				return;
			}
		}
		throw new AssertionError("No row " + text + " in " + texts(list));
	}

	/** The user types into an edit field of the screen in front. */
	public void type(int id, String text) {
		((TextView) front().findViewById(id)).setText(text);
		settle(1000);
	}

	/** Whether a screen of the class is still on the back stack. */
	public boolean inStack(Class<? extends Activity> c) {
		for (ActivityController<? extends Activity> controller : stack)
			if (controller.get().getClass() == c)
				return true;
		return false;
	}

	/** The user turns the device to the given orientation ("land" or "port"). */
	public void turn(String orientation) {
		RuntimeEnvironment.setQualifiers("+" + orientation);
		Activity before = resumed.get();
		resumed.configurationChange(app().getResources().getConfiguration());
		if (resumed.get() != before)
			resumed.visible().windowFocusChanged(true); // a screen made anew is shown as the old one was
		settle(2000);
	}

	/** The user leaves the app for the home screen. */
	public void background() {
		resumed.windowFocusChanged(false);
		resumed.pause().stop();
	}

	/** The user comes back to the app. */
	public void foreground() {
		resumed.restart().resume().windowFocusChanged(true);
		settle(5000);
	}

	/** Another app (the browser) hands the screen in front a new intent. */
	public void newIntent(Intent intent) {
		resumed.newIntent(intent);
		settle(5000);
	}

	/** The browser opens a page and answers with the address it redirects to. */
	public static String browse(String url) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		String location = c.getHeaderField("Location");
		c.disconnect();
		return location;
	}

	/** The device loses its network. */
	public void offline() {
		shadowOf((android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** The message of the last alert the app showed. */
	public static String dialogMessage() {
		return shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The user taps the widget icon with the given picture under an article. */
	public void tapIcon(int drawable) {
		android.view.ViewGroup icons = (android.view.ViewGroup) ((ViewGroup) front().findViewById(R.id.tbllayout)).getChildAt(0);
		for (int i = 0; i < icons.getChildCount(); i++)
			if (icons.getChildAt(i) instanceof android.widget.ImageView
					&& ((android.widget.ImageView) icons.getChildAt(i)).getDrawable() != null
					&& shadowOf(((android.widget.ImageView) icons.getChildAt(i)).getDrawable()).getCreatedFromResId() == drawable)
				icons.getChildAt(i).performClick();
		settle(2000);
	}

	/** The user taps the link with the given text in the page that ArticleDetail gave its WebView. */
	public void tapLink(String text) {
		android.webkit.WebView body = front().findViewById(R.id.tv_article_detail);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<a\\s[^>]*href=\"([^\"]*)\"[^>]*>" + java.util.regex.Pattern.quote(text) + "</a>")
				.matcher(shadowOf(body).getLastLoadDataWithBaseURL().data);
		if (!m.find()) throw new AssertionError("no link " + text);
		shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, m.group(1));
	}

	/** The titles of the stored articles of a category. */
	public List<String> articleTitles(int catid) {
		com.pelsaria.aagapp.util.DataBaseHelper db = new com.pelsaria.aagapp.util.DataBaseHelper(app());
		List<String> titles = new ArrayList<>();
		for (com.pelsaria.aagapp.classes.Articles a : db.getAllArticles(catid, 0))
			titles.add(a.title);
		db.closeDB();
		return titles;
	}

	/** The user presses the back key on the screen in front. */
	public void back() {
		for (int action : new int[] { android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP })
			front().dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
		settle(5000);
	}

	/** The texts the screen in front shows, in order. */
	public List<String> screen() {
		return texts(front().getWindow().getDecorView());
	}


	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Writes a picture of the screen in front. */
	public void picture(File file) throws Exception {
		View root = front().getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
