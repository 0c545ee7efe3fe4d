/*
 * Mutable expense entry with a getter and a setter for every field, so a caller can build one from
 * scratch, or read one back, change some fields and send it again. Dates and type are plain
 * strings and amounts are doubles; nothing here checks or converts them.
 */
package com.sylatix.api.rest.model;

public class Ticket {

	private long expenseId;
	/**
	 * Zero means the expense is in no report; after its report is deleted, ExpensesTest expects
	 * this to read 0.
	 */
	private long expenseReportId;
	private long contableCodeId;
	private String description;
	private String invoiceNumber;
	private String provider;
	/**
	 * Kept as text, such as "2026-12-01" in the tests; no format is enforced here.
	 */
	private String date;
	/**
	 * Amount and exchange rate are stored apart; nothing in this class combines them.
	 */
	private double originalAmount;
	private double exchangeRate;
	private String type;

	public long getExpenseId() {
		return expenseId;
	}

	public void setExpenseId(long expenseId) {
		this.expenseId = expenseId;
	}

	public long getExpenseReportId() {
		return expenseReportId;
	}

	public void setExpenseReportId(long expenseReportId) {
		this.expenseReportId = expenseReportId;
	}

	public long getContableCodeId() {
		return contableCodeId;
	}

	public void setContableCodeId(long contableCodeId) {
		this.contableCodeId = contableCodeId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public double getOriginalAmount() {
		return originalAmount;
	}

	public void setOriginalAmount(double originalAmount) {
		this.originalAmount = originalAmount;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
