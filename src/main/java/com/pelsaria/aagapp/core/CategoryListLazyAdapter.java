/*
 * Binds category rows with an image, a title and, for some categories, a badge showing a count
 * from DataBaseHelper. The row count comes from the image array data, while each row's title and
 * widget come from categoryList at the same position, so the two must line up and categoryList
 * must be at least as long as data. notifyDataChanged replaces only categoryList; data stays fixed
 * for the adapter's life.
 */
package com.pelsaria.aagapp.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.customwidgets.BadgeView;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aonaface.R;

import java.util.ArrayList;
import java.util.Map;

public class CategoryListLazyAdapter extends BaseAdapter {
    private static LayoutInflater inflater = null;
    private Activity activity;
    private String[] data;
    private String resizeSpkIcons;
    private ArrayList<Category> categoryList;
    public ImageLoader imageLoader;
    Map<String, String> CatMap;

    public CategoryListLazyAdapter(Activity a, String[] d, ArrayList<Category> al,
            Map<String, String> CatMap, String resizeSpekaerIcons) {
        activity = a;
        data = d;
        this.CatMap = CatMap;
        resizeSpkIcons = resizeSpekaerIcons;
        this.categoryList = al;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    /**
     * Swaps the category list and redraws; the image array, and with it getCount, stays unchanged.
     */
    public void notifyDataChanged(ArrayList<Category> al) {
        this.categoryList = al;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return data.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        boolean isBadger = false;

        Category cat = categoryList.get(position);

        // widget holds comma-separated codes; for example "3,12" splits into "3" and "12", and the
        // "12" sets isBadger.
        String[] strWidgets = cat.widget.split(",");

        // widget "12" marks categories that show an unread badge
        for (int i = 0; i < strWidgets.length; i++) {
            if (strWidgets[i].equalsIgnoreCase("12")) {
                isBadger = true;
            }
        }

        // convertView is replaced by a fresh inflation, so rows are never recycled and each row
        // gets a new BadgeView attached to its image.
        vi = inflater.inflate(R.layout.list_row, null);
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.title = (TextView) vi.findViewById(R.id.lblTitle);// title

        viewHolder.image = (ImageView) vi.findViewById(R.id.catimg); // thumb image

        viewHolder.badge = new BadgeView(activity, viewHolder.image);
        viewHolder.badge.setBadgePosition(2);

        vi.setTag(viewHolder);

        if (isBadger) {
            // A helper is opened and closed for each badged row on every getView call, and
            // getBadgerCount is queried twice when the count is positive, once to test and once to
            // display. A count of zero or less hides the badge.
            DataBaseHelper dbHelper = new DataBaseHelper(activity);

            if (dbHelper.getBadgerCount(cat.category_id) > 0) {
                viewHolder.badge.setText(String.valueOf(dbHelper.getBadgerCount(cat.category_id)));
                viewHolder.badge.show();
            } else {
                viewHolder.badge.hide();
            }
            dbHelper.closeDB();
        }

        viewHolder.title.setText(cat.title);
        viewHolder.title.setTextSize(20);

        viewHolder.image.setTag(data[position]);

        // data holds either the marker "star", drawn from a bundled drawable, or a source string
        // passed to ImageLoader.
        if (data[position].equals("star")) {
            viewHolder.image.setImageResource(R.drawable.star_icon);
        } else {
            imageLoader
                    .DisplayImage(data[position], activity, viewHolder.image);
        }
        return vi;
    }

    public static class ViewHolder {
        public BadgeView badge;
        public ImageView image;
        public TextView title;
        public TextView desc;
        public TextView location;
        public TextView distance;
    }
}
