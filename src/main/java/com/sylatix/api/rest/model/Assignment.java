/*
 * Read-only pairing of a project id with the role held there.
 */
package com.sylatix.api.rest.model;

public class Assignment {

	private long projectId;
	private String role;

	public long getProjectId() {
		return projectId;
	}

	public String getRole() {
		return role;
	}
}
