package com.pelsaria.aagapp.classes;

/**
 * One calendar of the device: its display name and provider id.
 */
public class MyCalendar {
	public String name;
	public String id;

	public MyCalendar(String name, String id) {
		this.name = name;
		this.id = id;
	}

}
