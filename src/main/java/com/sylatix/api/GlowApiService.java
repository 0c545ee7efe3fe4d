/*
 * A client for a JSON-over-HTTP service and a command-line entry point that exports project data
 * to CSV. setHost stores one shared base address and derives the login URL from it, so it must run
 * before any request. login posts credentials and returns a session token. Every other public call
 * takes that token. Each call opens its own DefaultHttpClient, appends the path and query to the
 * base address, and either parses the JSON reply with Gson or, for writes, returns the response's
 * reason phrase. Most calls catch every exception, print it and return null. getTasks,
 * getExpenseReports, getExpenseToApproveOrReject and the public login let exceptions escape
 * instead.
 */
package com.sylatix.api;

import com.sylatix.api.rest.model.Activity;
import com.sylatix.api.rest.model.Assignment;
import com.sylatix.api.rest.model.ContableCode;
import com.sylatix.api.rest.model.Location;
import com.sylatix.api.rest.model.OrganizationalUnit;
import com.sylatix.api.rest.model.Project;
import com.sylatix.api.rest.model.Star;
import com.sylatix.api.rest.model.Task;
import com.sylatix.api.rest.model.Ticket;
import com.sylatix.api.rest.model.TicketReport;
import com.sylatix.api.rest.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class GlowApiService {

	/**
	 * Full login URL, computed by setHost; it stays null until setHost has run.
	 */
	private static String LOGIN;
	private static String HOST_PORT;
	private static final String DEV = "http://esb.dev.corp.example:8080";

	public static void setHost(String host) {
		HOST_PORT = host;
		LOGIN = HOST_PORT + "/system/login";
	}

	/**
	 * Expects exactly three arguments in the order host, username, password; with fewer, the array
	 * access throws. Every exception from the export propagates out of main.
	 */
	public static void main(String[] args) throws Exception{
		
		String host = args[0];
		String username = args[1];
		String password = args[2];
		GlowApiService.processCSV(host, username, password);
	}

	/**
	 * The order matters: setHost must precede login, whose URL it derives, and the token from
	 * login authorises the project query that follows. The loop needs a non-null project list and
	 * a non-null client on each project.
	 */
	private static void processCSV(String host, String username,
			String password) throws Exception {
		GlowApiService glowApi = new GlowApiService();
		GlowApiService.setHost(host);
		String token = glowApi.login(username, password);
		List<Project> projects = glowApi.getProjects(token, "PM_INFO");
		// A relative path, so the CSV lands in the working directory and replaces any earlier
		// projects.csv.
		File file = new File("projects.csv");
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
			String row = "Name, Project Managers, State \n";
			// getBytes uses the platform's default charset, so non-ASCII names are encoded however
			// the running JVM is configured.
			fileOutputStream.write(row.getBytes());
			for (Project project : projects) {
				// Name and managers are wrapped in double quotes so commas inside them stay in one
				// column; state is written bare. Example: client "C", project "P", state ACTIVE
				// gives "C - P","<managers>",ACTIVE. The managers column is whatever toString of
				// getProjectManagers produces.
				row = "\"" + project.getClient().getName() + " - "+ project.getName() + "\",\""
						+ project.getProjectManagers() + "\"," + project.getState() + "\n";
				fileOutputStream.write(row.getBytes());
			}
		
		} finally {
			// The finally block closes the stream even when a write fails part way through,
			// leaving a partial file.
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		}
	}

	/**
	 * Convenience overload with no extra query parameters. The unchecked warning arises because
	 * Gson's generic result is assigned to Map<String, Object>.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getMap(DefaultHttpClient httpClient,
			String token, Gson gson, String path, Type type)
			throws IOException, ClientProtocolException {
		return getMap(httpClient, token, gson, path, null, type);
	}

	/**
	 * Gson builds values of the types named in the supplied Type, such as Map<String,
	 * List<Location>>, so callers can cast map values straight to those types. A reply that is not
	 * a JSON object makes fromJson throw.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getMap(DefaultHttpClient httpClient,
			String token, Gson gson, String path, String extraParams, Type type)
			throws IOException, ClientProtocolException {
		String json = get(httpClient, token, path, extraParams);
		return gson.fromJson(json, type);
	}

	/**
	 * Returns a new client with default settings on every call. The body throws none of the
	 * declared checked exceptions, but callers still have to handle them. The caller owns the
	 * client and shuts down its connection manager when finished.
	 */
	private DefaultHttpClient getHttpClient() throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException,
			UnrecoverableKeyException {
		return new DefaultHttpClient();
	}

	/**
	 * Same as the four-argument get, with no parameters after the token.
	 */
	private String get(DefaultHttpClient httpClient, String token, String path)
			throws IOException, ClientProtocolException {
		return get(httpClient, token, path, null);
	}

	/**
	 * Builds HOST_PORT/path?token=T followed by extraParams, which must begin with "&". Nothing is
	 * URL-encoded. Example: path "project" with "&state=ANY&scope=PM_INFO" requests
	 * "/project?token=T&state=ANY&scope=PM_INFO". The HTTP status is not checked, so an error body
	 * is returned like any other. readLine drops line breaks, which leaves JSON content unchanged
	 * apart from newlines inside string values.
	 */
	private String get(DefaultHttpClient httpClient, String token, String path,
			String extraParams) throws IOException, ClientProtocolException {
		HttpGet getRequest = new HttpGet(HOST_PORT + "/" + path + "?token="
				+ token + (extraParams != null ? extraParams : ""));
		getRequest.addHeader("accept", "application/json");
		HttpResponse response = httpClient.execute(getRequest);
		BufferedReader br = new BufferedReader(new InputStreamReader(response
				.getEntity().getContent()));
		StringBuilder result = new StringBuilder();
		String output;
		while ((output = br.readLine()) != null) {
			result.append(output);
		}
		return result.toString();
	}

	/**
	 * Sends {"username":...,"password":...} as a UTF-8 JSON body to LOGIN and returns the reply
	 * body joined into one line.
	 */
	private String login(DefaultHttpClient httpClient, String username,
			String password) throws UnsupportedEncodingException, IOException,
			ClientProtocolException {
		HttpPost postRequest = new HttpPost(LOGIN);
		JsonObject credentials = new JsonObject();
		credentials.addProperty("username", username);
		credentials.addProperty("password", password);
		StringEntity input = new StringEntity(credentials.toString(), "UTF-8");
		input.setContentType("application/json");
		postRequest.setEntity(input);
		HttpResponse response = httpClient.execute(postRequest);
		BufferedReader br = new BufferedReader(new InputStreamReader(response
				.getEntity().getContent()));
		StringBuilder result = new StringBuilder();
		String output;
		while ((output = br.readLine()) != null) {
			result.append(output);
		}
		return result.toString();
	}

	/**
	 * Reads the reply as a map of strings to strings and returns its "session_token" entry. That
	 * is null when the key is absent, for example after a rejected login that still gets a JSON
	 * object back. A reply that cannot be parsed this way throws to the caller.
	 */
	@SuppressWarnings("unchecked")
	public String login(String username, String password) throws Exception {
		DefaultHttpClient httpClient = getHttpClient();
		String loginJson = login(httpClient, username, password);
		Gson gson = new Gson();
		Map<String, String> map = gson.fromJson(loginJson,
				new TypeToken<Map<String, String>>() {
				}.getType());
		httpClient.getConnectionManager().shutdown();
		return map.get("session_token");
	}

	/**
	 * GET /glober, with the result under the key "glober". A blank or null token returns null
	 * without a request. Because failures also return null, a null result cannot tell a bad token
	 * from a network or parse error.
	 */
	@SuppressWarnings("unchecked")
	public User getGlober(String token) {
		if (token == null || token.trim().length() == 0) {
			return null;
		}
		try {
			DefaultHttpClient httpClient = getHttpClient();
			Gson gson = new Gson();
			Map<String, Object> map = getMap(httpClient, token, gson,
					"glober", new TypeToken<Map<String, User>>() {
					}.getType());
			httpClient.getConnectionManager().shutdown();
			return ((User) map.get("glober"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GET /location, reading the list under "locations". A blank token and a failed call both
	 * yield null.
	 */
	@SuppressWarnings("unchecked")
	public List<Location> getLocations(String token) {
		if (token == null || token.trim().length() == 0) {
			return null;
		}
		try {
			DefaultHttpClient httpClient = getHttpClient();
			Gson gson = new Gson();
			Map<String, Object> map = getMap(httpClient, token, gson,
					"location", new TypeToken<Map<String, List<Location>>>() {
					}.getType());
			httpClient.getConnectionManager().shutdown();
			return ((List<Location>) map.get("locations"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Asks for projects in every state; scope is appended unencoded, so it must be URL-safe as
	 * given. Example: scope "PM_INFO" adds "&state=ANY&scope=PM_INFO". The list is read from
	 * "projects".
	 */
	@SuppressWarnings("unchecked")
	public List<Project> getProjects(String token, 	String scope) {
		if (token == null || token.trim().length() == 0) {
			return null;
		}
		try {
			DefaultHttpClient httpClient = getHttpClient();
			Gson gson = new Gson();
			Map<String, Object> map = getMap(httpClient, token, gson,
					"project", "&state=ANY&scope="+scope,
					new TypeToken<Map<String, List<Project>>>() {
					}.getType());
			httpClient.getConnectionManager().shutdown();
			return ((List<Project>) map.get("projects"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GET /glober/task with startdate and enddate passed through unchanged, so their format is
	 * whatever the service accepts. Unlike most getters, this one lets network and parse errors
	 * reach the caller.
	 */
	@SuppressWarnings("unchecked")
	public List<Task> getTasks(String token, String dateFrom, String dateTo)
			throws Exception {
		if (token == null || token.trim().length() == 0) {
			return null;
		}
		DefaultHttpClient httpClient = getHttpClient();
		Gson gson = new Gson();
		Map<String, Object> map = getMap(httpClient, token, gson,
				"glober/task", "&startdate=" + dateFrom + "&enddate=" + dateTo,
				new TypeToken<Map<String, List<Task>>>() {
				}.getType());
		httpClient.getConnectionManager().shutdown();
		return ((List<Task>) map.get("tasks"));
	}

	/**
	 * GET /glober/activities filtered by projectId, reading "activities"; errors become null.
	 */
	@SuppressWarnings("unchecked")
	public List<Activity> getActivities(String token, long projectId) {
		if (token == null || token.trim().length() == 0) {
			return null;
		}
		try {
			DefaultHttpClient httpClient = getHttpClient();
			Gson gson = new Gson();
			Map<String, Object> map = getMap(httpClient, token, gson,
					"glober/activities", "&projectId=" + projectId,
					new TypeToken<Map<String, List<Activity>>>() {
					}.getType());
			httpClient.getConnectionManager().shutdown();
			return ((List<Activity>) map.get("activities"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GET /glober/assignments with no filter, reading "assignments".
	 */
	@SuppressWarnings("unchecked")
	public List<Assignment> getAssignments(String token) {
		if (token == null || token.trim().length() == 0) {
			return null;
		}
		try {
			DefaultHttpClient httpClient = getHttpClient();
			Gson gson = new Gson();
			Map<String, Object> map = getMap(httpClient, token, gson,
					"glober/assignments",
					new TypeToken<Map<String, List<Assignment>>>() {
					}.getType());
			httpClient.getConnectionManager().shutdown();
			return ((List<Assignment>) map.get("assignments"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GET /expense/report. The list sits under the key "expenses", not under a key matching the
	 * path. Errors propagate to the caller.
	 */
	@SuppressWarnings("unchecked")
	public List<TicketReport> getExpenseReports(String token) throws Exception {
		if (token == null || token.trim().length() == 0) {
			return null;
		}
		DefaultHttpClient httpClient = getHttpClient();
		Gson gson = new Gson();
		Map<String, Object> map = getMap(httpClient, token, gson,
				"expense/report",
				new TypeToken<Map<String, List<TicketReport>>>() {
				}.getType());
		httpClient.getConnectionManager().shutdown();
		return ((List<TicketReport>) map.get("expenses"));
	}

	/**
	 * A null expenseReportId leaves out the filter entirely, so the list holds expenses that are
	 * not limited to one report. A value such as 12 adds "&expenseReportId=12". The list is read
	 * from "expenses".
	 */
	@SuppressWarnings("unchecked")
	public List<Ticket> getExpenses(String token, Long expenseReportId) {
		if (token == null || token.trim().length() == 0) {
			return null;
		}
		try {
			DefaultHttpClient httpClient = getHttpClient();
			Gson gson = new Gson();
			String extraParams = expenseReportId != null ? "&expenseReportId="
					+ expenseReportId : "";
			Map<String, Object> map = getMap(httpClient, token, gson,
					"expense", extraParams,
					new TypeToken<Map<String, List<Ticket>>>() {
					}.getType());
			httpClient.getConnectionManager().shutdown();
			return ((List<Ticket>) map.get("expenses"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the raw response body of /expense/image, so the caller must read and close the
	 * stream. The client is not shut down here, because closing its connections would end the
	 * stream before it is read. The token is not checked, and a null id is sent as
	 * "expenseId=null".
	 */
	public InputStream getImage(String token, Long ticketDetailId) {
		try {
			DefaultHttpClient httpClient = getHttpClient();
			return getInputStream(httpClient, token,
					"expense/image", "&expenseId=" + ticketDetailId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same URL rules as get, but no accept header is sent and the body is returned unread as a
	 * stream.
	 */
	private InputStream getInputStream(DefaultHttpClient httpClient,
			String token, String path, String extraParams) throws IOException,
			ClientProtocolException {
		HttpGet getRequest = new HttpGet(HOST_PORT + "/" + path + "?token="
				+ token + (extraParams != null ? extraParams : ""));
		HttpResponse response = httpClient.execute(getRequest);
		return response.getEntity().getContent();
	}

	/**
	 * Each entry is an untyped map, so Gson turns JSON numbers into Double and nested objects into
	 * maps. Callers must convert ids and amounts themselves. Errors propagate.
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getExpenseToApproveOrReject(String token)
			throws Exception {
		if (token == null || token.trim().length() == 0) {
			return null;
		}
		DefaultHttpClient httpClient = getHttpClient();
		Gson gson = new Gson();
		Map<String, Object> map = getMap(httpClient, token, gson,
				"expense/report/admin",
				new TypeToken<Map<String, List<Map<String, Object>>>>() {
				}.getType());
		httpClient.getConnectionManager().shutdown();
		return ((List<Map<String, Object>>) map.get("expenses"));
	}

	/**
	 * Serialises the whole Ticket through Gson's field reflection and posts it to /expense. The
	 * return value is only the reason phrase, such as "OK" or "Bad Request", whatever the outcome.
	 * Callers must compare it to tell success from failure, and null means an exception occurred
	 * before a reply arrived.
	 */
	public String createExpense(String token, Ticket ticket) {
		try {
			DefaultHttpClient httpClient = getHttpClient();
			HttpPost postRequest = new HttpPost(HOST_PORT + "/expense?token="
					+ token);
			Gson gson = new Gson();
			String json = gson.toJson(ticket);
			StringEntity input = new StringEntity(json, "UTF-8");
			input.setContentType("application/json");
			postRequest.setEntity(input);
			HttpResponse response = httpClient.execute(postRequest);
			httpClient.getConnectionManager().shutdown();
			return response.getStatusLine().getReasonPhrase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public List<ContableCode> getContableCodes(String token) {
		if (token == null || token.trim().length() == 0) {
			return null;
		}
		try {
			DefaultHttpClient httpClient = getHttpClient();
			Gson gson = new Gson();
			Map<String, Object> map = getMap(httpClient, token, gson,
					"contableCode",
					new TypeToken<Map<String, List<ContableCode>>>() {
					}.getType());
			httpClient.getConnectionManager().shutdown();
			return ((List<ContableCode>) map.get("contableCodes"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public List<OrganizationalUnit> getOrganizationalUnits(String token) {
		if (token == null || token.trim().length() == 0) {
			return null;
		}
		try {
			DefaultHttpClient httpClient = getHttpClient();
			Gson gson = new Gson();
			Map<String, Object> map = getMap(httpClient, token, gson,
					"organizationalUnit",
					new TypeToken<Map<String, List<OrganizationalUnit>>>() {
					}.getType());
			httpClient.getConnectionManager().shutdown();
			return ((List<OrganizationalUnit>) map.get("organizationalUnits"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The entity argument is sent under the key "applyTo", and ids becomes a JSON array: {3, 5}
	 * gives "expenseIds":[3,5]. Gson leaves null values out of the map by default, so a null
	 * description or owner drops that key instead of sending null.
	 */
	public String createExpenseReport(String token, String description,
			String entity, long entityId, String owner, long[] ids) {
		try {
			DefaultHttpClient httpClient = getHttpClient();
			HttpPost postRequest = new HttpPost(HOST_PORT
					+ "/expense/report?token=" + token);
			Gson gson = new Gson();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("description", description);
			map.put("applyTo", entity);
			map.put("entityId", entityId);
			map.put("owner", owner);
			map.put("expenseIds", ids);
			String json = gson.toJson(map);
			StringEntity input = new StringEntity(json, "UTF-8");
			input.setContentType("application/json");
			postRequest.setEntity(input);
			HttpResponse response = httpClient.execute(postRequest);
			httpClient.getConnectionManager().shutdown();
			return response.getStatusLine().getReasonPhrase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Wraps a single decision in a one-element array, giving
	 * {"expenses":[{"expenseId":7,"status":...,"comment":...}]}. The comments parameter goes out
	 * under the singular key "comment". Key order in the JSON follows HashMap iteration and is not
	 * fixed.
	 */
	public String approveOrReject(String token, long expenseId, String status,
			String comments) {
		try {
			DefaultHttpClient httpClient = getHttpClient();
			HttpPost postRequest = new HttpPost(HOST_PORT
					+ "/expense/report/admin?token=" + token);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("expenseId", expenseId);
			map.put("status", status);
			map.put("comment", comments);
			Object[] params = { map };
			Map<String, Object> superMap = new HashMap<String, Object>();
			superMap.put("expenses", params);
			Gson gson = new Gson();
			String json = gson.toJson(superMap);
			StringEntity input = new StringEntity(json, "UTF-8");
			input.setContentType("application/json");
			postRequest.setEntity(input);
			HttpResponse response = httpClient.execute(postRequest);
			httpClient.getConnectionManager().shutdown();
			return response.getStatusLine().getReasonPhrase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Uses a GET to /expense/report/send to hand a report on for approval. A null id is
	 * concatenated as the text "null".
	 */
	public String sendToApproveOrReject(String token, Long expenseReportId) {
		try {
			DefaultHttpClient httpClient = getHttpClient();
			String path = HOST_PORT + "/expense/report/send?token=" + token
					+ "&expenseReportId=" + expenseReportId;
			HttpGet getRequest = new HttpGet(path);
			HttpResponse response = httpClient.execute(getRequest);
			httpClient.getConnectionManager().shutdown();
			return response.getStatusLine().getReasonPhrase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends the file as the multipart part named "file", always labelled image/jpeg whatever its
	 * real format. expenseId goes into the query string, not the body.
	 */
	public String uploadImage(String token, Long expenseId, File file) {
		try {
			DefaultHttpClient httpClient = getHttpClient();
			String url = HOST_PORT + "/expense/image?token=" + token
					+ "&expenseId=" + expenseId;
			HttpPost postRequest = new HttpPost(url);
			MultipartEntity mpEntity = new MultipartEntity();
			ContentBody cbFile = new FileBody(file, "image/jpeg");
			mpEntity.addPart("file", cbFile);
			postRequest.setEntity(mpEntity);
			HttpResponse response = httpClient.execute(postRequest);
			httpClient.getConnectionManager().shutdown();
			return response.getStatusLine().getReasonPhrase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * PUT to the same /expense/report path that createExpenseReport POSTs to. The body carries
	 * expenseReportId and drops owner, so the report's owner is not sent.
	 */
	public String updateExpenseReport(String token, long expenseReportId,
			String description, String entity, long entityId, long[] ids) {
		try {
			DefaultHttpClient httpClient = getHttpClient();
			HttpPut putRequest = new HttpPut(HOST_PORT
					+ "/expense/report?token=" + token);
			Gson gson = new Gson();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("expenseReportId", expenseReportId);
			map.put("description", description);
			map.put("applyTo", entity);
			map.put("entityId", entityId);
			map.put("expenseIds", ids);
			String json = gson.toJson(map);
			StringEntity input = new StringEntity(json, "UTF-8");
			input.setContentType("application/json");
			putRequest.setEntity(input);
			HttpResponse response = httpClient.execute(putRequest);
			httpClient.getConnectionManager().shutdown();
			return response.getStatusLine().getReasonPhrase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * DELETE /expense with the id in the query string; a null id is sent as "null".
	 */
	public String deleteExpese(String token, Long expenseId) {
		try {
			DefaultHttpClient httpClient = getHttpClient();
			HttpDelete deleteRequest = new HttpDelete(HOST_PORT + "/expense?token="
					+ token + "&expenseId=" + expenseId);
			HttpResponse response = httpClient.execute(deleteRequest);
			httpClient.getConnectionManager().shutdown();
			return response.getStatusLine().getReasonPhrase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * DELETE /expense/report identified by expenseReportId in the query string.
	 */
	public String deleteExpeseReport(String token, Long expenseReportId) {
		try {
			DefaultHttpClient httpClient = getHttpClient();
			HttpDelete deleteRequest = new HttpDelete(HOST_PORT
					+ "/expense/report?token=" + token + "&expenseReportId="
					+ expenseReportId);
			HttpResponse response = httpClient.execute(deleteRequest);
			httpClient.getConnectionManager().shutdown();
			return response.getStatusLine().getReasonPhrase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The service takes a batch shape, so the single params map is wrapped as {"tasks":[params]}.
	 * Its keys and values are passed through unchanged, and Gson serialises each value by its
	 * runtime type.
	 */
	public String createTask(String token, Map<String, Object> params) {
		try {
			List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
			tasks.add(params);
			Map<String, Object> taskMap = new HashMap<String, Object>();
			taskMap.put("tasks", tasks);
			DefaultHttpClient httpClient = getHttpClient();
			HttpPost postRequest = new HttpPost(HOST_PORT
					+ "/glober/task?token=" + token);
			Gson gson = new Gson();
			String json = gson.toJson(taskMap);
			StringEntity input = new StringEntity(json, "UTF-8");
			input.setContentType("application/json");
			postRequest.setEntity(input);
			HttpResponse response = httpClient.execute(postRequest);
			httpClient.getConnectionManager().shutdown();
			return response.getStatusLine().getReasonPhrase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * DELETE /glober/task with taskId in the query string.
	 */
	public String deleteTask(String token, Long taskId) {
		try {
			DefaultHttpClient httpClient = getHttpClient();
			HttpDelete deleteRequest = new HttpDelete(HOST_PORT
					+ "/glober/task?token=" + token + "&taskId=" + taskId);
			HttpResponse response = httpClient.execute(deleteRequest);
			httpClient.getConnectionManager().shutdown();
			return response.getStatusLine().getReasonPhrase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same {"tasks":[params]} body as createTask, sent with PUT instead of POST.
	 */
	public String updateTask(String token, Map<String, Object> params) {
		try {
			List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
			tasks.add(params);
			Map<String, Object> taskMap = new HashMap<String, Object>();
			taskMap.put("tasks", tasks);
			DefaultHttpClient httpClient = getHttpClient();
			HttpPut putRequest = new HttpPut(HOST_PORT + "/glober/task?token="
					+ token);
			Gson gson = new Gson();
			String json = gson.toJson(taskMap);
			StringEntity input = new StringEntity(json, "UTF-8");
			input.setContentType("application/json");
			putRequest.setEntity(input);
			HttpResponse response = httpClient.execute(putRequest);
			httpClient.getConnectionManager().shutdown();
			return response.getStatusLine().getReasonPhrase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies nine fields of the Ticket into a map instead of serialising the whole object, so
	 * other Ticket fields are not sent. Fields whose getters return null are omitted by Gson's
	 * default null handling. The request goes to "/expense/" with a trailing slash.
	 */
	public String updateExpense(String token, Ticket ticket) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("expenseId", ticket.getExpenseId());
			params.put("contableCodeId", ticket.getContableCodeId());
			params.put("description", ticket.getDescription());
			params.put("invoiceNumber", ticket.getInvoiceNumber());
			params.put("provider", ticket.getProvider());
			params.put("date", ticket.getDate());
			params.put("originalAmount", ticket.getOriginalAmount());
			params.put("exchangeRate", ticket.getExchangeRate());
			params.put("type", ticket.getType());
			DefaultHttpClient httpClient = getHttpClient();
			HttpPut putRequest = new HttpPut(HOST_PORT + "/expense/?token="
					+ token);
			Gson gson = new Gson();
			String json = gson.toJson(params);
			StringEntity input = new StringEntity(json, "UTF-8");
			input.setContentType("application/json");
			putRequest.setEntity(input);
			HttpResponse response = httpClient.execute(putRequest);
			httpClient.getConnectionManager().shutdown();
			return response.getStatusLine().getReasonPhrase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Stars received by the token's user, through getStars with "received".
	 */
	public List<Star> getReceivedStar(String token) {
		return getStars("received", token);
	}

	/**
	 * Stars assigned by the token's user, through getStars with "assigned".
	 */
	public List<Star> getAssignedStar(String token) {
		return getStars("assigned", token);
	}
	/**
	 * method serves as both the path segment and the response key: "received" requests GET
	 * /stellar/received and reads the list under "received". Any other value works only if the
	 * service answers with a key of the same name.
	 */
	@SuppressWarnings("unchecked")
	public List<Star> getStars(String method, String token) {
		if (token == null || token.trim().length() == 0) {
			return null;
		}
		try {
			DefaultHttpClient httpClient = getHttpClient();
			Gson gson = new Gson();
			Map<String, Object> map = getMap(httpClient, token, gson,
					"stellar/"+method,
					new TypeToken<Map<String, List<Star>>>() {
					}.getType());
			httpClient.getConnectionManager().shutdown();
			return ((List<Star>) map.get(method));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the reply body unparsed, leaving the JSON to the caller. legajo is appended to the
	 * path without encoding.
	 */
	public String getGloberByLegajo(String token,String legajo) {
		if (token == null || token.trim().length() == 0) {
			return null;
		}
		try {
			DefaultHttpClient httpClient = getHttpClient();
			String json = get(httpClient, token, "glober/legajo/"+legajo);
			httpClient.getConnectionManager().shutdown();
			return json;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	
	/**
	 * Returns the raw JSON from /license/approver. globerId and both dates are concatenated
	 * unencoded, so null arguments are sent as the text "null".
	 */
	public String getApprover(String token, String globerId, String dateFrom,
			String dateTo) {
		if (token == null || token.trim().length() == 0) {
			return null;
		}
		try {
			DefaultHttpClient httpClient = getHttpClient();
			String json = get(httpClient, token, "license/approver","&globerId="+globerId+"&dateFrom="+dateFrom+"&dateTo="+dateTo);
			httpClient.getConnectionManager().shutdown();
			return json;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
