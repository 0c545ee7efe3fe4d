/*
 * Read-only holder of a client's name, nested inside a Project.
 */
package com.sylatix.api.rest.model;

public class Client {

	private String name;

	public String getName() {
		return name;
	}
}
