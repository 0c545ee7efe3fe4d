/*
 * Read-only record of an activity: its id, its name and the id of its project.
 */
package com.sylatix.api.rest.model;

public class Activity {

	private long id;
	private String name;
	private long projectId;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getProjectId() {
		return projectId;
	}
}
