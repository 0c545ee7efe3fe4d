/*
 * Checks the read calls of GlowApiService against the values seeded in the stub server: a user's
 * own profile, assignments and stars, the approver and legajo lookups that come back as raw JSON
 * text, activities for one project, and reference lists. Answers depend on which token asks, so
 * two logins are compared.
 */
package com.sylatix.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sylatix.api.rest.model.Activity;
import com.sylatix.api.rest.model.Assignment;
import com.sylatix.api.rest.model.Star;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ReadCallsTest extends StubTest {

	@Test
	void eachGloberGetsOwnProfileAssignmentsAndStars() throws Exception {
		String ana = login("ana");
		String bruno = login("bruno");
		assertEquals("Ana Lopez", api.getGlober(ana).getName());
		assertEquals("1002", api.getGlober(bruno).getLegajo());
		// Assignments keep seed order rather than sorting by project: bruno's list has 12 before
		// 11.
		assertEquals(List.of("10:Developer"), roles(api.getAssignments(ana)));
		assertEquals(List.of("12:Tester", "11:Analyst"), roles(api.getAssignments(bruno)));
		// Received stars match on the recipient and assigned ones on the giver: ana got stars from
		// carla and bruno, and gave one to bruno.
		assertEquals(List.of("carla", "bruno"), api.getReceivedStar(ana).stream().map(Star::getFrom).collect(Collectors.toList()));
		assertEquals(List.of("bruno"), api.getAssignedStar(ana).stream().map(Star::getTo).collect(Collectors.toList()));
		assertEquals(List.of("Great demo"), api.getReceivedStar(bruno).stream().map(Star::getComment).collect(Collectors.toList()));
		assertEquals(List.of("ana"), api.getAssignedStar(bruno).stream().map(Star::getTo).collect(Collectors.toList()));
	}

	@Test
	void approverIsTheOneTheSeedNames() throws Exception {
		// getApprover returns JSON text, parsed here; the approver sits under an "approver" key.
		JsonObject answer = JsonParser.parseString(api.getApprover(login("ana"), "2", "2026-12-01", "2026-12-05")).getAsJsonObject();
		assertEquals("carla", answer.getAsJsonObject("approver").get("username").getAsString());
	}

	@Test
	void legajoFindsItsGloberAndNoOther() throws Exception {
		String token = login("ana");
		JsonObject found = JsonParser.parseString(api.getGloberByLegajo(token, "1003")).getAsJsonObject();
		assertEquals("Carla Ruiz", found.getAsJsonObject("glober").get("name").getAsString());
		// An unknown legajo yields an object without a "glober" key, not an exception.
		assertFalse(JsonParser.parseString(api.getGloberByLegajo(token, "9999")).getAsJsonObject().has("glober"));
	}

	@Test
	void activitiesAreThoseOfTheProjectAsked() throws Exception {
		List<Activity> activities = api.getActivities(login("ana"), 10);
		// Only project 10's activities come back, in seed order.
		assertEquals(List.of("Development", "Testing"), activities.stream().map(Activity::getName).collect(Collectors.toList()));
		assertEquals(10, activities.get(1).getProjectId());
	}

	@Test
	void referenceListsAreTheSeeds() throws Exception {
		String token = login("bruno");
		// Indexes follow seed order, so these checks pin the second location, the second code and
		// the first unit.
		assertEquals("Montevideo", api.getLocations(token).get(1).getName());
		assertEquals(101, api.getContableCodes(token).get(1).getId());
		assertEquals("Engineering", api.getOrganizationalUnits(token).get(0).getName());
	}

	/**
	 * Joins project id and role as "id:role", so one list comparison checks pairing and order.
	 */
	private static List<String> roles(List<Assignment> assignments) {
		return assignments.stream().map(a -> a.getProjectId() + ":" + a.getRole()).collect(Collectors.toList());
	}
}
