/*
 * Runs one task through create, listing by date range, partial update and delete against a fresh
 * stub, and checks that tasks stay private to the user who made them.
 */
package com.sylatix.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylatix.api.rest.model.Task;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TasksTest extends StubTest {

	@Test
	void tasksAreCreatedListedByDatesUpdatedAndDeleted() throws Exception {
		String ana = login("ana");
		// createTask takes a plain map of fields; the second task falls outside the first date
		// range.
		assertEquals("OK", api.createTask(ana, Map.of("date", "2026-12-01", "activityId", 501, "hours", 8, "description", "Login page")));
		api.createTask(ana, Map.of("date", "2026-12-10", "activityId", 502, "hours", 4, "description", "Regression"));

		List<Task> first = api.getTasks(ana, "2026-12-01", "2026-12-09");
		assertEquals(1, first.size());
		Task task = first.get(0);
		assertEquals("2026-12-01", task.getDate());
		assertEquals(501, task.getActivityId());
		assertEquals(8, task.getHours());
		assertEquals("Login page", task.getDescription());
		// The end date is inclusive: Regression, dated 2026-12-10, is found when that is the end
		// date.
		assertEquals("Regression", api.getTasks(ana, "2026-12-02", "2026-12-10").get(0).getDescription());

		api.updateTask(ana, Map.of("taskId", task.getTaskId(), "hours", 6));
		// The update sent only taskId and hours; a one-day range, where start equals end, still
		// finds the task and shows 6 hours.
		assertEquals(6, api.getTasks(ana, "2026-12-01", "2026-12-01").get(0).getHours());

		api.deleteTask(ana, task.getTaskId());
		// After the delete, one task remains across the whole year.
		assertEquals(1, api.getTasks(ana, "2026-01-01", "2026-12-31").size());
		assertTrue(api.getTasks(login("bruno"), "2026-01-01", "2026-12-31").isEmpty());
	}
}
