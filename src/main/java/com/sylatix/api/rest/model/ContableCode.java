/*
 * Read-only id and name pair for one contable code.
 */
package com.sylatix.api.rest.model;

public class ContableCode {

	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
