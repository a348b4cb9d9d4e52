/*
 * Lets the user mark categories as favorites with checkboxes, saving each change through
 * DataBaseHelper and keeping the screen title at the number selected. onCreate loads categories
 * into the static categoryList and gives ListAdapter a copy of that list. Both lists hold the same
 * Category objects in the same order, so a row's checked-change listener finds its category in
 * categoryList by row position. A cap of 11 selections is enforced when a box is checked.
 */
package com.pelsaria.aagapp.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aonaface.ConstantData;
import com.pelsaria.aonaface.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class CategorySelectActivity extends SuperActivity {
    ListAdapter adapter;
    ListView listview;
    /**
     * Static, so it is kept between instances; onCreate replaces it with a fresh load each time,
     * and the checkbox listeners read it by index.
     */
    public static ArrayList<Category> categoryList;
    private DataBaseHelper dbHelper;
    public static String TAG = "CategorySelectActivity";
    int uncategorisedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.checkAndSetOrientation(CategorySelectActivity.this);
        setContentView(R.layout.categoryselectlayout);
        // The layout is MyScheduleEdit's; this screen handles neither its tab bar nor Save/Exit.
        findViewById(R.id.tabbar).setVisibility(View.GONE);
        findViewById(R.id.save_exit).setVisibility(View.GONE);
        dbHelper = new DataBaseHelper(this);
        categoryList = dbHelper.selectAllCategory(1);
        // Category.noOfCategoriesChecked gives the count of selected categories; the same title is
        // rebuilt after every checkbox change.
        setTitle(Category.noOfCategoriesChecked(categoryList) + " Preferences Selected ");
        adapter = new ListAdapter(categoryList);
        listview = (ListView) findViewById(R.id.gridview);
        listview.setAdapter(adapter);
    }

    public void onBackPressed() {
        // Hides the soft keyboard before the default back handling finishes the screen, then pops
        // the tab's intent list.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onBackPressed();
        ConstantData.removeTopListItems();
    }

    @Override
    protected void onDestroy() {
        adapter = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean consumed = false;
        switch (keyCode) {
            // The back key is consumed here: the screen finishes with result code 1 and an empty
            // intent, and pops the tab's list as onBackPressed does. All other keys return false.
            case KeyEvent.KEYCODE_BACK:
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                Intent in = new Intent();
                setResult(1, in);
                finish();
                ConstantData.removeTopListItems();
                consumed = true;
                break;

        }
        return consumed;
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

    private class ListAdapter extends BaseAdapter {
        /**
         * addAll copies the references, not the Category objects, so flag changes made through
         * categoryList show up here too.
         */
        private ArrayList<Category> items = new ArrayList<Category>();

        public ListAdapter(ArrayList<Category> itemsTemp) {
            items.addAll(itemsTemp);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View myView;
            Category cat = items.get(position);
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            myView = vi.inflate(R.layout.category_list_row, null);
            TextView categoryName = (TextView) myView.findViewById(R.id.categoryTextView);
            categoryName.setText(cat.title);
            // The initial state is set before the listener is attached, so binding a row does not
            // fire a database write.
            CheckBox checkbox = (CheckBox) myView.findViewById(R.id.selectCheckbox);
            if (cat.isFavoritesSelected()) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }

            MyOnCheckedChangeListener myCheckedListener = new MyOnCheckedChangeListener(
                    cat.title, position);
            checkbox.setOnCheckedChangeListener(myCheckedListener);
            return myView;
        }

    }

    /**
     * Each row gets its own listener holding its position; titleChecked is stored, but only
     * categoryIndex is read.
     */
    private class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private String titleChecked = "";
        private int categoryIndex;

        public MyOnCheckedChangeListener(String titleCheckedTemp, int categoryIndexTemp) {
            titleChecked = titleCheckedTemp;
            categoryIndex = categoryIndexTemp;
        }

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Category cat = categoryList.get(categoryIndex);
            // Counted before this change is applied, so it excludes the box being checked: with 11
            // already selected, a twelfth check sees 11 and is refused.
            int alreadyChecked = Category.noOfCategoriesChecked(categoryList);
            if (isChecked) {
                if (alreadyChecked >= 11) {
                    new AlertDialog.Builder(CategorySelectActivity.this)
                            .setTitle("Warning")
                            .setMessage(
                                    "You are attempting to select more than 11 items, please unselect an item before adding more.")
                            .setNeutralButton("Ok", null).create().show();
                    // Unchecking here fires this listener again with isChecked false, which writes
                    // false for this category, matching its unselected state.
                    buttonView.setChecked(false);
                } else {
                    dbHelper.updateCategoryForFavorites(cat.getCategory_id(), true);
                    cat.setFavoritesSelected(true);
                }
            } else {
                dbHelper.updateCategoryForFavorites(cat.getCategory_id(), false);
                cat.setFavoritesSelected(false);
            }

            // cat is the object already at this index, so its flag is already updated; the title
            // is then refreshed with the new count.
            categoryList.set(categoryIndex, cat);
            setTitle(Category.noOfCategoriesChecked(categoryList) + " Preferences Selected ");
        }
    }
}
