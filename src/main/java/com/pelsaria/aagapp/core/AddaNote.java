/*
 * Lets the user write a note with a title and body, stores it through DataBaseHelper, then returns
 * through the app's tab navigation. Navigation state lives in ConstantData: tab names the active
 * tab, and each tab keeps its own list of intents, the last of which is the screen to return to.
 * System back and the tab buttons either restart that last intent or, when the list is empty,
 * start the tab's root screen, and then finish this activity. The database helper is opened in
 * onCreate and closed in onDestroy.
 */
package com.pelsaria.aagapp.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aonaface.ConstantData;
import com.pelsaria.aonaface.ConstantData.tabType;
import com.pelsaria.aonaface.R;
import com.flurry.android.FlurryAgent;

public class AddaNote extends SuperActivity {
    private DataBaseHelper dbHelper;

    @Override
    public void onBackPressed() {
        // The top list entry is removed before openPreActivity reads the tab's list, so the intent
        // it restarts is whichever entry removeTopListItems leaves last.
        ConstantData.removeTopListItems();
        openPreActivity();
        animateOut();
    }

    /**
     * Routes to the screen under the current tab: if that tab's intent list is empty its root
     * screen starts with FLAG_ACTIVITY_CLEAR_TOP, otherwise the list's last intent starts again.
     * Example: with tab search and two saved intents, the one at index 1 is restarted. The meeting
     * root gets parent_id "49" and meetingTab true, and the schedule root gets catid "52", both as
     * strings. If tab matches none of the five values, nothing starts and finish is not called.
     */
    void openPreActivity() {
        if (ConstantData.tab == tabType.home) {
            if (ConstantData.homeIntentList.size() == 0) {
                Intent i = new Intent(this, Main.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ConstantData.tab = tabType.home;
                startActivity(i);
            } else {
                ConstantData.tab = tabType.home;
                startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList
                        .size() - 1));
            }
            finish();
        } else if (ConstantData.tab == tabType.search) {
            if (ConstantData.searchIntentList.size() == 0) {
                Intent i = new Intent(this, Search.class);
                ConstantData.tab = tabType.search;
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else {
                ConstantData.tab = tabType.search;
                startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList
                        .size() - 1));
            }
            finish();
        } else if (ConstantData.tab == tabType.meeting) {
            if (ConstantData.meetingIntentList.size() == 0) {
                Intent i = new Intent(this, CategoryList.class);
                i.putExtra("parent_id", String.valueOf(49));
                i.putExtra("meetingTab", true);
                ConstantData.tab = tabType.meeting;
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else {
                ConstantData.tab = tabType.meeting;
                startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList
                        .size() - 1));
            }
            finish();
        } else if (ConstantData.tab == tabType.schedule) {
            if (ConstantData.scheduleIntentList.size() == 0) {
                Intent i = new Intent(this, MyScheduleListing.class);
                i.putExtra("catid", String.valueOf(52));
                ConstantData.tab = tabType.schedule;
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else {
                ConstantData.tab = tabType.schedule;
                startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList
                        .size() - 1));
            }
            finish();
        } else if (ConstantData.tab == tabType.more) {
            if (ConstantData.moreIntentList.size() == 0) {
                Intent i = new Intent(this, More.class);
                ConstantData.tab = tabType.more;
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else {
                ConstantData.tab = tabType.more;
                startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList
                        .size() - 1));
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.checkAndSetOrientation(AddaNote.this);
        // requestWindowFeature must run before setContentView, or Android throws once content has
        // been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_a_note);
        dbHelper = new DataBaseHelper(this);
        // Needs the layout in place, since it looks up the tab buttons by id to highlight the
        // current tab.
        setTabButtonBG();

        LinearLayout back = (LinearLayout) findViewById(R.id.backlink);
        // The on-screen back link hides the soft keyboard and pops the tab list but, unlike system
        // back, does not call openPreActivity, so it only finishes and reveals whatever activity
        // lies below.
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                finish();
                animateOut();
                ConstantData.removeTopListItems();
            }
        });

        TextView textDone = (TextView) findViewById(R.id.done);
        // Done saves the note under its title and closes the screen; an empty title only shows an
        // error on the title field and keeps the screen open.
        textDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String noteTitle = ((EditText) findViewById(R.id.editText_title)).getText()
                        .toString();
                String note = ((EditText) findViewById(R.id.editText_note)).getText().toString();

                if (TextUtils.isEmpty(noteTitle)) {
                    ((EditText) findViewById(R.id.editText_title))
                            .setError("Title is mandatory.");
                } else {
                    if (TextUtils.isEmpty(noteTitle)) {
                        note = "";
                    }

                    // The title acts as the key: a non-null lookup means a note with this title
                    // exists, and it is overwritten with the new body and the current time in
                    // milliseconds; otherwise a new note is inserted. Both calls pass 0 for the
                    // last two arguments.
                    String[] resultFromDb = dbHelper.getNotesbyTitle(noteTitle);
                    System.out.println("-- here " + resultFromDb);
                    if (resultFromDb != null) {
                        dbHelper.updateNote(note, noteTitle, System.currentTimeMillis(), 0, 0);
                    } else {
                        dbHelper.saveNote(note, noteTitle, System.currentTimeMillis(), 0, 0);
                    }
                    finish();
                    animateOut();
                }
            }
        });

        Button more = (Button) findViewById(R.id.more);
        // Runs after setTabButtonBG and sets the More button to its on image whatever the current
        // tab, so on another tab two buttons show as on.
        more.setBackgroundResource(R.drawable.more_ico_on);
    }

    void setTabButtonBG() {
        if (ConstantData.tab == tabType.home) {
            findViewById(R.id.home).setBackgroundResource(R.drawable.home_ico_on);
        } else if (ConstantData.tab == tabType.search) {
            findViewById(R.id.search).setBackgroundResource(R.drawable.search_ico_on);
        } else if (ConstantData.tab == tabType.meeting) {
            findViewById(R.id.meeting).setBackgroundResource(R.drawable.meeting_ico_on);
        } else if (ConstantData.tab == tabType.schedule) {
            findViewById(R.id.schedule).setBackgroundResource(R.drawable.my_schedule_ico_on);
        } else if (ConstantData.tab == tabType.more) {
            findViewById(R.id.more).setBackgroundResource(R.drawable.more_ico_on);
        }
    }

    /**
     * Unlike openPreActivity, tapping the tab that is already active goes to its root screen even
     * when its list holds intents; for example, on the home tab with saved home intents, Main is
     * started with CLEAR_TOP. Tapping a different tab restores that tab's last intent if it has
     * one. The other four tab handlers follow the same rule with their own root screens and
     * extras.
     */
    public void homeTab(View v) {
        if (ConstantData.homeIntentList.size() == 0 || ConstantData.tab == tabType.home) {
            Intent i = new Intent(this, Main.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ConstantData.tab = tabType.home;
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            ConstantData.tab = tabType.home;
            startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1));
        }
        finish();
        animateOut();
    }

    public void searchTab(View v) {
        if (ConstantData.searchIntentList.size() == 0 || ConstantData.tab == tabType.search) {
            Intent i = new Intent(this, Search.class);
            ConstantData.tab = tabType.search;
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            ConstantData.tab = tabType.search;
            startActivity(ConstantData.searchIntentList
                    .get(ConstantData.searchIntentList.size() - 1));
        }

        finish();
        animateOut();
    }

    public void meetingTab(View v) {
        if ((ConstantData.meetingIntentList.size() == 0) || (ConstantData.tab == tabType.meeting)) {
            Intent i = new Intent(this, CategoryList.class);
            i.putExtra("parent_id", String.valueOf(49));
            i.putExtra("meetingTab", true);
            ConstantData.tab = tabType.meeting;
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            ConstantData.tab = tabType.meeting;
            startActivity(ConstantData.meetingIntentList
                    .get(ConstantData.meetingIntentList.size() - 1));
        }

        finish();
        animateOut();
    }

    public void scheduleTab(View v) {
        if ((ConstantData.scheduleIntentList.size() == 0)
                || (ConstantData.tab == tabType.schedule)) {
            Intent i = new Intent(this, MyScheduleListing.class);
            i.putExtra("catid", String.valueOf(52));
            ConstantData.tab = tabType.schedule;
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            ConstantData.tab = tabType.schedule;
            startActivity(ConstantData.scheduleIntentList
                    .get(ConstantData.scheduleIntentList.size() - 1));
        }

        finish();
        animateOut();
    }

    public void moreTab(View v) {
        if ((ConstantData.moreIntentList.size() == 0) || (ConstantData.tab == tabType.more)) {
            Intent i = new Intent(this, More.class);
            ConstantData.tab = tabType.more;
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            ConstantData.tab = tabType.more;
            startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() - 1));
        }

        finish();
        animateOut();
    }

    @Override
    protected void onDestroy() {
        // Closes the helper before the superclass teardown, matching the single open in onCreate
        // for this instance.
        dbHelper.closeDB();
        super.onDestroy();
    }

    private void animateOut() {
        // Sets the exit animation for the transition just started or finished, so each caller
        // invokes it right after finish or startActivity.
        overridePendingTransition(R.anim.activity_end_push_up_in, R.anim.activity_end_push_up_out);
    }

    public void onStart() {
        // Starts the analytics session with the key from resources before the superclass onStart;
        // onStop ends it, so each visible period forms one session.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
        super.onStart();
    }

    protected void onStop() {
        FlurryAgent.onEndSession(AddaNote.this);
        super.onStop();

    }

}
