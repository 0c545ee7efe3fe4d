/*
 * Read-only entry of logged work: its id, a date kept as text, the activity id, hours as a double
 * and a description.
 */
package com.sylatix.api.rest.model;

public class Task {

	private long taskId;
	private String date;
	private long activityId;
	private double hours;
	private String description;

	public long getTaskId() {
		return taskId;
	}

	public String getDate() {
		return date;
	}

	public long getActivityId() {
		return activityId;
	}

	public double getHours() {
		return hours;
	}

	public String getDescription() {
		return description;
	}
}
