/*
 * Drives the expense calls of GlowApiService against the stub server that StubTest starts afresh
 * for each test, so nothing made in one test reaches the next. The tests cover an expense's
 * create, update and delete, a receipt image round trip, how reports gain and lose expenses and
 * change status, and approval by another user. Two helpers build a minimal Ticket and reduce a
 * list to its descriptions, so that content and order are compared together.
 */
package com.sylatix.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylatix.api.rest.model.Ticket;
import com.sylatix.api.rest.model.TicketReport;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ExpensesTest extends StubTest {

	@Test
	void expensesAreCreatedUpdatedAndDeleted() throws Exception {
		String ana = login("ana");
		assertEquals("OK", api.createExpense(ana, ticket("Taxi", 1200)));
		api.createExpense(ana, ticket("Lunch", 800));
		// The list comes back in creation order, so get(0) is the Taxi ticket.
		Ticket taxi = api.getExpenses(ana, null).get(0);
		taxi.setOriginalAmount(1500);
		taxi.setProvider("Radio Taxi");
		// The whole ticket read back is sent again, so the checks that follow confirm that amount
		// and provider changed while the description stayed.
		api.updateExpense(ana, taxi);
		Ticket updated = api.getExpenses(ana, null).get(0);
		assertEquals(1500, updated.getOriginalAmount());
		assertEquals("Radio Taxi", updated.getProvider());
		assertEquals("Taxi", updated.getDescription());

		api.deleteExpese(ana, taxi.getExpenseId());
		assertEquals(List.of("Lunch"), descriptions(api.getExpenses(ana, null)));
		// Expenses belong to their creator: bruno, logged in separately, sees none of ana's.
		assertTrue(api.getExpenses(login("bruno"), null).isEmpty());
	}

	@Test
	void receiptReadsBackTheBytesUploaded() throws Exception {
		String ana = login("ana");
		api.createExpense(ana, ticket("Hotel", 9000));
		long expenseId = api.getExpenses(ana, null).get(0).getExpenseId();
		byte[] receipt = { (byte) 0xFF, (byte) 0xD8, 0, 1, 2, '\r', '\n', '-', '-', (byte) 0xFF, (byte) 0xD9 };
		// uploadImage takes a File, so the bytes go through a temporary file first.
		Path file = Files.write(Files.createTempFile("receipt", ".jpg"), receipt);
		assertEquals("OK", api.uploadImage(ana, expenseId, file.toFile()));
		// try-with-resources closes the returned stream; the array check needs every byte back, in
		// the same order and length.
		try (InputStream image = api.getImage(ana, expenseId)) {
			assertArrayEquals(receipt, image.readAllBytes());
		}
	}

	@Test
	void reportHoldsItsExpensesIsUpdatedSentAndDeleted() throws Exception {
		String ana = login("ana");
		for (String description : List.of("Taxi", "Lunch", "Hotel")) {
			api.createExpense(ana, ticket(description, 100));
		}
		// The ids follow creation order, Taxi, Lunch and Hotel, which the description checks below
		// depend on.
		long[] ids = api.getExpenses(ana, null).stream().mapToLong(Ticket::getExpenseId).toArray();
		// The report starts with Taxi and Lunch, and a new report's status is DRAFT.
		api.createExpenseReport(ana, "Trip", "PROJECT", 10, "ana", new long[] { ids[0], ids[1] });
		TicketReport trip = api.getExpenseReports(ana).get(0);
		assertEquals("DRAFT", trip.getStatus());
		// Passing the report id instead of null lists only the expenses linked to that report.
		assertEquals(List.of("Taxi", "Lunch"), descriptions(api.getExpenses(ana, trip.getExpenseReportId())));

		// The new id set drops Taxi and adds Hotel, so the list that follows must hold exactly
		// Lunch and Hotel.
		api.updateExpenseReport(ana, trip.getExpenseReportId(), "Trip to Montevideo", "PROJECT", 12, new long[] { ids[1], ids[2] });
		assertEquals(List.of("Lunch", "Hotel"), descriptions(api.getExpenses(ana, trip.getExpenseReportId())));
		assertEquals("Trip to Montevideo", api.getExpenseReports(ana).get(0).getDescription());

		api.sendToApproveOrReject(ana, trip.getExpenseReportId());
		assertEquals("PENDING", api.getExpenseReports(ana).get(0).getStatus());

		// This report takes Taxi, which the update above unlinked, so deleting the report must
		// unlink Taxi again.
		api.createExpenseReport(ana, "Spare", "PROJECT", 10, "ana", new long[] { ids[0] });
		// Reports also come back in creation order, so index 1 is the spare one.
		long spare = api.getExpenseReports(ana).get(1).getExpenseReportId();
		assertEquals("OK", api.deleteExpeseReport(ana, spare));
		assertEquals(List.of("Trip to Montevideo"), api.getExpenseReports(ana).stream().map(TicketReport::getDescription).collect(Collectors.toList()));
		// Taxi, first in the list, reads 0 as its report id once the spare report is gone.
		assertEquals(0, api.getExpenses(ana, null).get(0).getExpenseReportId());
	}

	@Test
	void approverSeesSentReportsAndApprovesThem() throws Exception {
		String ana = login("ana");
		// Reports with no expenses are accepted; only the first one is sent, so Draft stays a
		// draft.
		api.createExpenseReport(ana, "Trip", "PROJECT", 10, "ana", new long[0]);
		api.createExpenseReport(ana, "Draft", "PROJECT", 10, "ana", new long[0]);
		long trip = api.getExpenseReports(ana).get(0).getExpenseReportId();
		api.sendToApproveOrReject(ana, trip);

		String carla = login("carla");
		// carla's list holds only the sent report, not the draft; bruno gets an empty list.
		List<Map<String, Object>> pending = api.getExpenseToApproveOrReject(carla);
		assertEquals(List.of("Trip"), pending.stream().map(report -> report.get("description")).collect(Collectors.toList()));
		assertTrue(api.getExpenseToApproveOrReject(login("bruno")).isEmpty());
		// After approval the report is no longer pending, so carla's list empties.
		assertEquals("OK", api.approveOrReject(carla, trip, "APPROVED", "Fine"));
		assertEquals("APPROVED", api.getExpenseReports(ana).get(0).getStatus());
		assertTrue(api.getExpenseToApproveOrReject(carla).isEmpty());
	}

	/**
	 * The fields other than description and amount are fixed, so tickets differ only in those two.
	 */
	private static Ticket ticket(String description, double amount) {
		Ticket ticket = new Ticket();
		ticket.setDescription(description);
		ticket.setOriginalAmount(amount);
		ticket.setExchangeRate(1);
		ticket.setContableCodeId(100);
		ticket.setDate("2026-12-01");
		ticket.setType("ARS");
		return ticket;
	}

	private static List<String> descriptions(List<Ticket> tickets) {
		return tickets.stream().map(Ticket::getDescription).collect(Collectors.toList());
	}
}
