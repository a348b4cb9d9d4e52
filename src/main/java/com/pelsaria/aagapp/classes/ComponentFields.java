/*
 * Holds one field definition as six public strings, tying a field id, name, type and options to an
 * article and a category; the constructor only copies its arguments.
 */
package com.pelsaria.aagapp.classes;

public class ComponentFields {
	public String field_id;

	public ComponentFields(String field_id, String article_id,
			String category_id, String fieldname, String fieldtype,
			String fieldoptions) {
		super();
		this.field_id = field_id;
		this.article_id = article_id;
		this.category_id = category_id;
		this.fieldname = fieldname;
		this.fieldtype = fieldtype;
		this.fieldoptions = fieldoptions;
	}

	public String article_id;
	public String category_id;
	public String fieldname;
	public String fieldtype;
	public String fieldoptions;

}
