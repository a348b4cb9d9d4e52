/*
 * Carries one category row as public strings and adds getters plus a favourite flag kept as text,
 * where "1" means selected. isFavoritesSelected and setFavoritesSelected read and write that flag,
 * and noOfCategoriesChecked counts the flagged rows in a list.
 */
package com.pelsaria.aagapp.classes;

import java.util.ArrayList;

/**
 * Holds one category row. Every field is the raw stored string.
 */
public class Category {
	public String category_id;
	public String parent_id;
	public String title;
	public String icon_path;
	public String sortorder;
	public String favorites_selected;
	public String last_modified_date;
	public String widget;

	public Category(String category_id, String parent_id, String title,
			String icon_path, String sortorder, String favorites_selected,
			String last_modified_date, String widget) {
		super();
		this.category_id = category_id;
		this.parent_id = parent_id;
		this.title = title;
		this.icon_path = icon_path;
		this.sortorder = sortorder;
		this.favorites_selected = favorites_selected;
		this.last_modified_date = last_modified_date;
		this.widget = widget;
	}

	public String getCategory_id() {
		return category_id;
	}

	public String getCategoryId() {
		return category_id;
	}

	public String getParentid() {
		return parent_id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return icon_path;
	}

	public String getWidget() {
		return widget;
	}

	public boolean isFavoritesSelected() {
		// Only the exact string "1" counts; null, "0" or any other text reads as not selected.
		return "1".equals(favorites_selected);
	}

	public void setFavoritesSelected(boolean selected) {
		favorites_selected = selected ? "1" : "0";
	}

	public static int noOfCategoriesChecked(ArrayList<Category> list) {
		// An empty list gives 0, and rows flagged "1", "0" and null give 1.
		int count = 0;
		for (Category c : list)
			if (c.isFavoritesSelected())
				count++;
		return count;
	}
}
