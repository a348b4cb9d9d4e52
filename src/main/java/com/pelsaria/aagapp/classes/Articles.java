/*
 * Carries one article's data as public string fields, plus a matched flag and a read-state flag.
 * The three constructors fill the same eleven string fields and differ only in whether they also
 * set matched, or matched and readState; a flag not passed stays false, Java's default for a
 * boolean field. Getters return the fields as stored, with no parsing, so dates, sort order and
 * widget stay raw strings.
 */
package com.pelsaria.aagapp.classes;

public class Articles {
	public String article_id;
	public String catid;
	public String title;
	public String introtext;
	public String fulltext;
	public String sortorder;
	public String last_modified_date;
	public String widget;
	public String startdate;
	public String enddate;
	
	public String datetimeformat;
	/**
	 * Set by the twelve- and thirteen-argument constructors or by setMatched, and read by
	 * getMatched; as a public field it can also be written directly.
	 */
	public boolean matched;
	

	public boolean getReadState() {
		return readState;
	}

	/**
	 * Only the thirteen-argument constructor sets this, and no setter exists, so other instances
	 * keep false unless the public field is assigned.
	 */
	public boolean readState;
	
	
	public boolean getMatched() {
		return matched;
	}

	public void setMatched(boolean matched) {
		this.matched = matched;
	}

	public Articles(String article_id, String catid, String title,
			String introtext, String fulltext, String sortorder,
			String last_modified_date,String widget,String startdate, String enddate,String datetimeformat) {
		super();
		this.article_id = article_id;
		this.catid = catid;
		this.title = title;
		this.introtext = introtext;
		this.fulltext = fulltext;
		this.sortorder = sortorder;
		this.last_modified_date = last_modified_date;
		this.widget = widget;
		this.startdate = startdate;
		this.enddate = enddate;
		this.datetimeformat=datetimeformat;
	}
	
	public Articles(String article_id, String catid, String title,
			String introtext, String fulltext, String sortorder,
			String last_modified_date,String widget,String startdate, String enddate,String datetimeformat, boolean matched) {
		super();
		this.article_id = article_id;
		this.catid = catid;
		this.title = title;
		this.introtext = introtext;
		this.fulltext = fulltext;
		this.sortorder = sortorder;
		this.last_modified_date = last_modified_date;
		this.widget = widget;
		this.startdate = startdate;
		this.enddate = enddate;
		this.datetimeformat=datetimeformat;
		this.matched = matched;
	}
	
	
	public Articles(String article_id, String catid, String title,
			String introtext, String fulltext, String sortorder,
			String last_modified_date,String widget,String startdate, String enddate,String datetimeformat, boolean matched, boolean readState) {
		super();
		this.article_id = article_id;
		this.catid = catid;
		this.title = title;
		this.introtext = introtext;
		this.fulltext = fulltext;
		this.sortorder = sortorder;
		this.last_modified_date = last_modified_date;
		this.widget = widget;
		this.startdate = startdate;
		this.enddate = enddate;
		this.datetimeformat=datetimeformat;
		this.matched = matched;
		this.readState = readState;
	}
	

	
	
	
	public String getArticle_id() {
		return article_id;
	}


	/**
	 * Returns catid under a different name.
	 */
	public String getCategory_id() {
		return catid;
	}

	public String getTitle() {
		return title;
	}
	
	/**
	 * Returns the widget string as stored, without splitting it.
	 */
	public String getCatWidget() {
		return widget;
	}

}
