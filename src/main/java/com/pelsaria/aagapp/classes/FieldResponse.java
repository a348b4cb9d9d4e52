package com.pelsaria.aagapp.classes;

/**
 * Holds one answer to a poll or survey field, as raw strings.
 */
public class FieldResponse {
	public String field_id;
	public String article_id;
	public String category_id;
	public String parent_article_id;
	public String response_value;
	public String response_synced;
	public String field_type;
}
