/*
 * Read-only project record holding an id, a name, the owning Client, manager names and a state
 * string; getProjectManagers returns the stored list itself.
 */
package com.sylatix.api.rest.model;

import java.util.List;

public class Project {

	private long id;
	private String name;
	private Client client;
	private List<String> projectManagers;
	private String state;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Client getClient() {
		return client;
	}

	public List<String> getProjectManagers() {
		return projectManagers;
	}

	public String getState() {
		return state;
	}
}
