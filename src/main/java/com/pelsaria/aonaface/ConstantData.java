/*
 * Holds process-wide static values and one Intent list per tab, used as that tab's stack of
 * screens. tab chooses the list that addIntentList, removeTopListItems and clearIntent act on, so
 * tab must be set before they are called. The other tabs' lists stay untouched.
 */
package com.pelsaria.aonaface;

import android.content.Intent;

import java.util.ArrayList;

/**
 * App-wide values and the saved screen stack of each tab.
 */
public class ConstantData {

	public enum tabType {
		home, search, meeting, schedule, more
	}

	public static tabType tab = tabType.home;

	/**
	 * Each list holds its tab's screens oldest first, and the last entry is the top.
	 */
	public static ArrayList<Intent> homeIntentList = new ArrayList<Intent>();
	public static ArrayList<Intent> searchIntentList = new ArrayList<Intent>();
	public static ArrayList<Intent> meetingIntentList = new ArrayList<Intent>();
	public static ArrayList<Intent> scheduleIntentList = new ArrayList<Intent>();
	public static ArrayList<Intent> moreIntentList = new ArrayList<Intent>();

	public static String searchData = "";
	public static String updatingSystem = "Updating system, please wait...";
	public static String SEARCH_NO_MATCH_FOUND = " No match found";
	public static String SCHEDULE_EMPTY_MSG = "Your schedule is empty.";

	/** The database file; Download points it at the file that DataBaseHelper opens. */
	public static String DATABASE_PATH = "/data/data/com.pelsaria.aonaface/databases/aonafacedbnew.db";

	public static Object TRACKING_ID = "UA-00000000-1";
	public static String LINKEDIN_APIKEY = "YOUR_LINKEDIN_API_KEY";
	public static String LINKEDIN_SECRETKEY = "YOUR_LINKEDIN_SECRET_KEY";

	/**
	 * The default branch makes home map to homeIntentList.
	 */
	private static ArrayList<Intent> currentList() {
		switch (tab) {
		case search:
			return searchIntentList;
		case meeting:
			return meetingIntentList;
		case schedule:
			return scheduleIntentList;
		case more:
			return moreIntentList;
		default:
			return homeIntentList;
		}
	}

	public static void addIntentList(Intent i) {
		currentList().add(i);
	}

	public static void removeTopListItems() {
		ArrayList<Intent> list = currentList();
		// Popping an empty stack does nothing.
		if (list.size() > 0)
			list.remove(list.size() - 1);
	}

	public static void clearIntent() {
		// Clears only the current tab's stack.
		currentList().clear();
	}
}
