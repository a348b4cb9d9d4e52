package com.pelsaria.aagapp.classes;

/**
 * Holds one stored note.
 */
public class NoteData {
	public int articleId;
	public int catid;
	public String content;
	public String title;
	public long update_time;
}
