/*
 * Read-only record of a star: who gave it, who got it, and its comment.
 */
package com.sylatix.api.rest.model;

public class Star {

	private String from;
	private String to;
	private String comment;

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getComment() {
		return comment;
	}
}
