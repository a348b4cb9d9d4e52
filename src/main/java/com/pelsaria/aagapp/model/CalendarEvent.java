package com.pelsaria.aagapp.model;

/**
 * One event for the device calendar or the briefcase: title, description and times in ms.
 */
public class CalendarEvent {
	private String title;
	private String description;
	private long startDate;
	private long endDate;

	public CalendarEvent(String title, String description, long startDate, long endDate) {
		this.title = title;
		this.description = description;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getTitle() {
		return title;
	}

	public long getStartDate() {
		return startDate;
	}

	public long getEndDate() {
		return endDate;
	}
}
