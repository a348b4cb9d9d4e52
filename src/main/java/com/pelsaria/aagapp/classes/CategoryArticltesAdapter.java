/*
 * Adapts a list of string maps to list rows, each showing the map's "title" text and an image
 * loaded from its "img" value through ImageLoader.
 */
package com.pelsaria.aagapp.classes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsaria.aagapp.core.ImageLoader;
import com.pelsaria.aonaface.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryArticltesAdapter extends BaseAdapter {
	private Activity activity;
	ArrayList<HashMap<String, String>> listData;
	/**
	 * Static, so each new adapter replaces the inflater shared by all instances with one taken
	 * from its own activity.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public CategoryArticltesAdapter(Activity a,
			ArrayList<HashMap<String, String>> listData) {
		activity = a;
		this.listData = listData;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return listData.size();
	}

	/**
	 * Returns the position itself rather than the row's map, as getItemId does.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh row on every call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Since convertView goes unused, the tagged ViewHolder is never read back; it only groups
		// the two views found here.
		View vi = inflater.inflate(R.layout.list_row, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.title = (TextView) vi.findViewById(R.id.lblTitle);
		viewHolder.image = (ImageView) vi.findViewById(R.id.catimg);
		vi.setTag(viewHolder);

		// A map lacking "title" or "img" yields null from HashMap.get, which is then passed on as
		// is.
		viewHolder.title.setText(listData.get(position).get("title"));
		viewHolder.title.setTextSize(20);
		imageLoader
				.DisplayImage(listData.get(position).get("img"), activity, viewHolder.image);
		return vi;
	}

	public static class ViewHolder {
		public ImageView image;
		public TextView title;
	}
}
