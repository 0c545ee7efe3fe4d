/*
 * Read-only person record with a numeric id, a legajo string, a login username and a display name.
 */
package com.sylatix.api.rest.model;

public class User {

	private long id;
	private String legajo;
	private String username;
	private String name;

	public long getId() {
		return id;
	}

	public String getLegajo() {
		return legajo;
	}

	public String getUsername() {
		return username;
	}

	public String getName() {
		return name;
	}
}
