package com.pelsaria.aagapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;

import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.model.CalendarEvent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Adds an article either to the local briefcase (database) or to the device calendar, checking for
 * time conflicts first. The listener is told after each successful add.
 */
public class      CalendarHandler {

	/**
	 * Called on the thread that ran the dialog click, after the item was stored.
	 */
	public static interface CalendarListener {
		public void onAdded();
	}

	Activity activity;
	CalendarListener listener;

	public CalendarHandler(Activity activity, CalendarListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Show Option Chooser for Calendar - Schedule
	 * @param article
	 */
	public void showEventOptionChooser(final Articles article){
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle("Event Options");

		String[] types = {"Add to My Briefcase", "Add to My Calendar", "Cancel"};
		b.setItems(types, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The index follows the order of the types array, so the array and these cases
				// must be reordered together. Index 2 ("Cancel") falls to default and does
				// nothing.
				switch(which){
				case 0:
					setEventToSchedule(article);
					break ;
				case 1:
					setEventToCalender(article);
					break ;
				default:
					break ;
				}
			}
		});

		b.show();
	}

	/**
	 * Set the event to phone calendar..
	 * If conflicting, then display alert
	 * @param newArticle
	 */
	public void setEventToCalender(final Articles newArticle) {
		// Checked against every non-deleted, non-birthday event returned by readCalendarEvent.
		if (conflictWithCalendar(newArticle)) {
			AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
			builderSingle.setTitle("Conflict");
			builderSingle.setMessage("Event is conflicting with another event.");
			// Button "Cancel"
			builderSingle.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// Button "Add - Anyway"
			builderSingle.setPositiveButton("Add-Anyway",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							addCalenderEvent(newArticle);
							dialog.dismiss();
						}
					});
			builderSingle.show();
		} else {
			addCalenderEvent(newArticle);
		}
	}

	/**
	 * Set the event to briefcase.
	 * If conflicting, then display alert.
	 * @param newEvent
	 */
	public void setEventToSchedule(final Articles newEvent) {
		// Created before the branch so the "Add-Anyway" click, which runs later, can still use it.
		final DataBaseHelper dbHelper = new DataBaseHelper(activity);
		if (conflictWithSchedules(newEvent)){
			AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
			builderSingle.setTitle("Conflict");
			builderSingle.setMessage("Event is conflicting with another event.");
			// Button "Cancel"
			builderSingle.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			// Button "Add - Anyway"
			builderSingle.setPositiveButton("Add-Anyway",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// With conflict
							String s = dbHelper.insertSchedule(Integer.parseInt(newEvent.article_id), Integer.parseInt(newEvent.catid), newEvent.startdate);
							if (listener != null) listener.onAdded();
							displayAlert("My Briefcase", s);
						}
					});
			builderSingle.show();
		} else {
			// Without conflict.
			String s = dbHelper.insertSchedule(Integer.parseInt(newEvent.article_id), Integer.parseInt(newEvent.catid), newEvent.startdate);
			displayAlert("My Briefcase", s);
			if (listener != null) listener.onAdded();
		}
	}

	/**
	 * Every date in this class is parsed with this pattern in the device's default time zone, e.g.
	 * "2014-05-20 10:30:00". Article and schedule dates must match it.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Check the event is conflicting with Other schedule/Calendar event..
	 * @param newEvent
	 * @return True means the event is conflicting with calendar, else not conflicting.
	 */

	private boolean conflictWithCalendar(Articles newEvent) {

		ArrayList<CalendarEvent> eventList = readCalendarEvent();
		boolean conflicted = false;

		// An empty calendar gives no conflict.
		for (int i = 0; i < eventList.size(); i++) {

			CalendarEvent oldEvent = eventList.get(i);
			Date oldStartdate = new Date(oldEvent.getStartDate());
			Date oldEnddate = new Date(oldEvent.getEndDate());

			Date newStartdate = null, newEnddate = null;
			try {
				newStartdate = dateFormat.parse(newEvent.startdate);
				newEnddate = dateFormat.parse(newEvent.enddate);
			} catch (ParseException e) {
				e.printStackTrace();
				// Dates that can't be read can't be compared, so they count as no conflict.
				continue;
			}

			System.out.println(newStartdate + " : " + oldStartdate + " : " + oldEnddate + " : " + newEnddate);

			// A conflict is a new start or end lying strictly inside an old event, a new event
			// enclosing an old one, or any endpoint equal to an old endpoint. Example: new
			// 10:00–11:00 against old 10:30–12:00 conflicts because 11:00 falls inside; new
			// 12:00–13:00 conflicts because its start equals the old end.
			if ((newStartdate.after(oldStartdate) && newStartdate.before(oldEnddate)) ||
					(newEnddate.after(oldStartdate) && newEnddate.before(oldEnddate)) ||
					(newStartdate.before(oldStartdate) && newEnddate.after(oldEnddate)) ||
					// new equals to existing
					(newStartdate.compareTo(oldStartdate) == 0) ||
					(newStartdate.compareTo(oldEnddate) == 0) ||
					(newEnddate.compareTo(oldStartdate) == 0) ||
					(newEnddate.compareTo(oldEnddate) == 0)) {
				System.out.println("---Conflicting with -- " + oldEvent.getTitle());
				conflicted = true;
				break;
			}
		}
		return conflicted;
	}

	/**
	 * Check for any conflicting events with another schedule event
	 * @param newEvent
	 * @return True - Conflict, False-No conflict
	 */
	private boolean conflictWithSchedules(Articles newEvent) {
		ArrayList<Articles> eventList = readSchedule();
		boolean conflicted = false;
		// A null article is never reported as conflicting.
		if(newEvent != null){
			for(int i=0;i<eventList.size();i++) {
				Articles article = eventList.get(i);
				Date oldStartdate = null;
				Date oldEnddate = null;
				try {
					oldStartdate = dateFormat.parse(article.startdate);
					oldEnddate = dateFormat.parse(article.enddate);
				} catch (ParseException e) {
					e.printStackTrace();
					try {
						oldStartdate = dateFormat.parse(article.startdate);
						oldEnddate = dateFormat.parse(article.enddate);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
				}

				Date newStartdate = null;
				Date newEnddate = null;
				try {
					newStartdate = dateFormat.parse(newEvent.startdate);
					newEnddate = dateFormat.parse(newEvent.enddate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// A failed parse leaves a date null. The resulting exception is swallowed here, so
				// that entry counts as no conflict and the loop moves on.
				try{
					if ((newStartdate.after(oldStartdate) && newStartdate.before(oldEnddate))||
							(newEnddate.after(oldStartdate) && newEnddate.before(oldEnddate))||
							(newStartdate.before(oldStartdate) && newEnddate.after(oldEnddate))||
							(newStartdate.compareTo(oldStartdate)==0)||
							(newStartdate.compareTo(oldEnddate)==0)||
							(newEnddate.compareTo(oldStartdate)==0)||
							(newEnddate.compareTo(oldEnddate)==0)){
						System.out.println("---Conflicting with -- "+article.getTitle());
						conflicted = true;
						break;
					}
				}catch(Exception e){}
			}
		}
		return conflicted;
	}

	/**
	 * Add new event to the Phone calendar
	 * @param newEvent
	 */
	private void addCalenderEvent(Articles newEvent) {
		Date startdate = null;
		Date enddate = null;
		try {
			startdate = dateFormat.parse(newEvent.startdate);
			enddate = dateFormat.parse(newEvent.enddate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			// Strips the HTML markup so the calendar stores plain text.
			String desc=Html.fromHtml(newEvent.introtext).toString();
			Uri EVENTS_URI = Uri.parse(getCalendarUriBase(activity) + "events");
			ContentResolver cr = activity.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("calendar_id", 1);
			values.put("title", newEvent.getTitle());
			values.put("description", desc);
			// Timed event: dtstart and dtend are epoch milliseconds from the default-zone parse,
			// and eventTimezone below names that same zone.
			values.put("allDay", 0);
			values.put("dtstart", startdate.getTime()); // long (start date)
			values.put("dtend", enddate.getTime()); // long (end date)
			values.put("hasAlarm", 1); // 0 for false, 1 for true
			values.put("eventTimezone", TimeZone.getDefault().getID());
			// The listener and the success alert run only if the insert did not throw. Any
			// exception is printed and an error alert is shown.
			cr.insert(EVENTS_URI, values);
			if (listener != null) listener.onAdded();
			displayAlert("My Calendar", "Added To Calendar Successfully");
		} catch (Exception e) {
			e.printStackTrace();
			displayAlert("My Calendar", "Error, Please try again");
		}
	}

	/**
	 * Tries the older "calendar" authority first, then "com.android.calendar". Returns null when
	 * neither query yields a cursor.
	 */
	private String getCalendarUriBase(Activity act) {
		String calendarUriBase = null;
		Uri calendars = Uri.parse("content://calendar/calendars");
		Cursor managedCursor = null;
		try {
			managedCursor = act.managedQuery(calendars, null, null, null, null);
		} catch (Exception e) {
		}
		if (managedCursor != null) {
			calendarUriBase = "content://calendar/";
		} else {
			calendars = Uri.parse("content://com.android.calendar/calendars");
			try {
				managedCursor = act.managedQuery(calendars, null, null, null, null);
			} catch (Exception e) {
			}
			if (managedCursor != null) {
				calendarUriBase = "content://com.android.calendar/";
			}
		}
		return calendarUriBase;
	}

	/**
	 * Read all the events from phone calendar
	 * @return ArrayList<CalendarEvent>
	 */
	public ArrayList<CalendarEvent> readCalendarEvent() {
		ArrayList<CalendarEvent> event = new ArrayList<CalendarEvent>();
		// Always reads from the com.android.calendar authority, whatever getCalendarUriBase picks.
		Cursor cursor = activity.getContentResolver().query(
				Uri.parse("content://com.android.calendar/events"), null, null, null, null);
		cursor.moveToFirst();
		String[] CNames = new String[cursor.getCount()];
		event.clear();
		// Rows marked deleted "1" or titled with "Birthday" are skipped. A row whose columns can't
		// be read or parsed is dropped by the empty catch.
		for (int i = 0; i < CNames.length; i++) {
			try {
				if(!cursor.getString(cursor.getColumnIndex("deleted")).
						equalsIgnoreCase("1") &&
						!cursor.getString(cursor.getColumnIndex("title"))
						.contains("Birthday"))
					event.add(new CalendarEvent(cursor.getString(cursor.getColumnIndex("title")),
							cursor.getString(cursor.getColumnIndex("description")),
							Long.parseLong(cursor.getString(cursor.getColumnIndex("dtstart"))),
							Long.parseLong(cursor.getString(cursor.getColumnIndex("dtend")))));
			} catch (Exception e) {}
			CNames[i] = cursor.getString(1);
			// Advanced outside the try, so one bad row never stops the loop from reaching the
			// next.
			cursor.moveToNext();
		}
		cursor.close();
		return event;
	}

	/**
	 * Read the scheduled events from the Internal Database.
	 * This contains both My & M Schedule.
	 * @return ArrayList<Articles> - List of schedule events.
	 */
	public ArrayList<Articles> readSchedule(){
		DataBaseHelper dbHelper = new DataBaseHelper(activity);
		// The result lists My schedule entries first, then M schedule entries appended. The
		// database is closed before returning.
		ArrayList<Articles> myschedulelist = dbHelper.getMySchedule();
		ArrayList<Articles> mselected = dbHelper.getMSchedule();
		for(int i=0; i<mselected.size(); i++){
			myschedulelist.add(mselected.get(i));
		}
		dbHelper.closeDB();
		System.out.println(myschedulelist.size());
		return myschedulelist;
	}

	private void displayAlert(String title, String msg){
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(activity);
		myAlertDialog.setTitle(title);
		myAlertDialog.setMessage(msg);
		myAlertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {}
				});
		myAlertDialog.show();
	}
}
