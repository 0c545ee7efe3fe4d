/*
 * Read-only expense report with its id, description, target kind, entity id, owner, status and the
 * ids of its expenses; getExpenseIds returns the stored array itself.
 */
package com.sylatix.api.rest.model;

public class TicketReport {

	private long expenseReportId;
	private String description;
	private String applyTo;
	private long entityId;
	private String owner;
	/**
	 * The tests see DRAFT, PENDING and APPROVED here.
	 */
	private String status;
	private long[] expenseIds;

	public long getExpenseReportId() {
		return expenseReportId;
	}

	public String getDescription() {
		return description;
	}

	public String getApplyTo() {
		return applyTo;
	}

	public long getEntityId() {
		return entityId;
	}

	public String getOwner() {
		return owner;
	}

	public String getStatus() {
		return status;
	}

	public long[] getExpenseIds() {
		return expenseIds;
	}
}
