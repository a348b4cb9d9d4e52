/*
 * Carries one article-to-category link as six public strings set once by the constructor. No field
 * is parsed or checked, so sortorder and the date stay in whatever text form they arrived in.
 */
package com.pelsaria.aagapp.classes;

/**
 * Holds one article-to-category link row, as raw strings.
 */
public class Artcat {
	public String article_id;
	public String catid;
	public String sortorder;
	public String last_modified_date;
	public String widget;
	public String datetimeformat;

	public Artcat(String article_id, String catid, String sortorder,
			String last_modified_date, String widget, String datetimeformat) {
		super();
		this.article_id = article_id;
		this.catid = catid;
		this.sortorder = sortorder;
		this.last_modified_date = last_modified_date;
		this.widget = widget;
		this.datetimeformat = datetimeformat;
	}
}
