/*
 * Stands in for the Glow server, which can't be had here: a small working replacement of the
 * calls that GlowApiService makes, with its data kept in memory and seeded from a JSON file.
 * Start it with a port (0 takes a free one) and the seed file.
 */
package glow;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GlowServer {

	private final JsonObject seed;
	private final Map<String, JsonObject> sessions = new HashMap<>();
	private final Map<String, Map<Long, JsonObject>> tasks = new HashMap<>();
	private final Map<String, Map<Long, JsonObject>> expenses = new HashMap<>();
	private final Map<Long, JsonObject> reports = new LinkedHashMap<>();
	private final Map<Long, byte[]> images = new HashMap<>();
	private long lastId = 1000;
	private final HttpServer server;

	public GlowServer(int port, Path seedFile) throws IOException {
		seed = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		GlowServer glow = new GlowServer(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("Glow stub server on http://localhost:" + glow.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Object answer;
		int status = 200;
		try {
			answer = answer(exchange);
		} catch (Refused refused) {
			status = refused.status;
			answer = new JsonObject();
		} catch (Exception e) {
			status = 400;
			answer = new JsonObject();
		}
		byte[] bytes = answer instanceof byte[] ? (byte[]) answer
				: answer == null ? new byte[0] : answer.toString().getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				answer instanceof byte[] ? "image/jpeg" : "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** The JSON answer, the bytes of an image, or null for a write call. */
	private synchronized Object answer(HttpExchange exchange) throws Exception {
		String call = exchange.getRequestMethod() + " "
				+ exchange.getRequestURI().getPath().replaceAll("(.)/$", "$1");
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (call.equals("POST /system/login")) {
			JsonObject pair = json(body);
			String username = pair.get("username").getAsString();
			JsonElement password = seed.getAsJsonObject("passwords").get(username);
			if (password == null || !password.equals(pair.get("password"))) {
				throw new Refused(401);
			}
			String token = UUID.randomUUID().toString();
			sessions.put(token, glober("username", username));
			return answer("session_token", new JsonPrimitive(token));
		}
		JsonObject glober = sessions.get(query.get("token"));
		if (glober == null) {
			throw new Refused(401);
		}
		String username = glober.get("username").getAsString();
		if (call.startsWith("GET /glober/legajo/")) {
			return answer("glober", user(glober("legajo", call.substring("GET /glober/legajo/".length()))));
		}
		switch (call) {
		case "GET /glober":
			return answer("glober", user(glober));
		case "GET /license/approver":
			JsonElement approverId = glober("id", query.get("globerId")).get("approverId");
			return answer("approver", user(glober("id", approverId == null ? null : approverId.getAsString())));
		case "GET /location":
			return answer("locations", seed.get("locations"));
		case "GET /contableCode":
			return answer("contableCodes", seed.get("contableCodes"));
		case "GET /organizationalUnit":
			return answer("organizationalUnits", seed.get("organizationalUnits"));
		case "GET /project":
			return answer("projects", seed.get("projects"));
		case "GET /glober/activities":
			return answer("activities", where(seed.getAsJsonArray("activities"), "projectId", query.get("projectId")));
		case "GET /glober/assignments":
			return answer("assignments", seed.getAsJsonObject("assignments").get(username));
		case "GET /stellar/received":
			return answer("received", where(seed.getAsJsonArray("stars"), "to", username));
		case "GET /stellar/assigned":
			return answer("assigned", where(seed.getAsJsonArray("stars"), "from", username));
		case "GET /glober/task":
			JsonArray dated = new JsonArray();
			for (JsonObject task : own(tasks, username).values()) {
				String date = task.get("date").getAsString();
				if (date.compareTo(query.get("startdate")) >= 0 && date.compareTo(query.get("enddate")) <= 0) {
					dated.add(task);
				}
			}
			return answer("tasks", dated);
		case "POST /glober/task":
			for (JsonElement task : json(body).getAsJsonArray("tasks")) {
				store(own(tasks, username), "taskId", task.getAsJsonObject());
			}
			return null;
		case "PUT /glober/task":
			for (JsonElement task : json(body).getAsJsonArray("tasks")) {
				update(own(tasks, username), task.getAsJsonObject().get("taskId").getAsLong(), task.getAsJsonObject());
			}
			return null;
		case "DELETE /glober/task":
			remove(own(tasks, username), Long.parseLong(query.get("taskId")));
			return null;
		case "GET /expense":
			return answer("expenses", where(own(expenses, username).values(), "expenseReportId", query.get("expenseReportId")));
		case "POST /expense":
			store(own(expenses, username), "expenseId", json(body));
			return null;
		case "PUT /expense": {
			JsonObject fields = json(body);
			update(own(expenses, username), fields.get("expenseId").getAsLong(), fields);
			return null;
		}
		case "DELETE /expense":
			remove(own(expenses, username), Long.parseLong(query.get("expenseId")));
			return null;
		case "POST /expense/image":
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			Map<String, List<FileItem>> parts = new FileUpload(new DiskFileItemFactory()).parseParameterMap(new RequestContext() {
				public String getCharacterEncoding() {
					return null;
				}

				public String getContentType() {
					return contentType;
				}

				public int getContentLength() {
					return body.length;
				}

				public InputStream getInputStream() {
					return new ByteArrayInputStream(body);
				}
			});
			images.put(Long.parseLong(query.get("expenseId")), parts.get("file").get(0).get());
			return null;
		case "GET /expense/image":
			byte[] image = images.get(Long.parseLong(query.get("expenseId")));
			if (image == null) {
				throw new Refused(404);
			}
			return image;
		case "GET /expense/report":
			return answer("expenses", where(reports.values(), "owner", username));
		case "POST /expense/report": {
			JsonObject report = json(body);
			report.addProperty("status", "DRAFT");
			link(username, store(reports, "expenseReportId", report), report.getAsJsonArray("expenseIds"));
			return null;
		}
		case "PUT /expense/report": {
			JsonObject fields = json(body);
			long id = fields.get("expenseReportId").getAsLong();
			link(username, id, update(reports, id, fields).getAsJsonArray("expenseIds"));
			return null;
		}
		case "DELETE /expense/report": {
			long id = Long.parseLong(query.get("expenseReportId"));
			remove(reports, id);
			link(username, id, new JsonArray());
			return null;
		}
		case "GET /expense/report/send":
			find(reports, Long.parseLong(query.get("expenseReportId"))).addProperty("status", "PENDING");
			return null;
		case "GET /expense/report/admin":
			JsonArray pending = new JsonArray();
			for (JsonElement approvee : where(seed.getAsJsonArray("globers"), "approverId", glober.get("id").getAsString())) {
				String owner = approvee.getAsJsonObject().get("username").getAsString();
				pending.addAll(where(where(reports.values(), "owner", owner), "status", "PENDING"));
			}
			return answer("expenses", pending);
		case "POST /expense/report/admin":
			for (JsonElement decision : json(body).getAsJsonArray("expenses")) {
				JsonObject report = find(reports, decision.getAsJsonObject().get("expenseId").getAsLong());
				report.add("status", decision.getAsJsonObject().get("status"));
				report.add("comment", decision.getAsJsonObject().get("comment"));
			}
			return null;
		default:
			throw new Refused(404);
		}
	}

	private JsonObject glober(String field, String value) {
		for (JsonElement glober : seed.getAsJsonArray("globers")) {
			if (glober.getAsJsonObject().get(field).getAsString().equals(value)) {
				return glober.getAsJsonObject();
			}
		}
		throw new Refused(404);
	}

	private static Map<Long, JsonObject> own(Map<String, Map<Long, JsonObject>> store, String username) {
		return store.computeIfAbsent(username, name -> new LinkedHashMap<>());
	}

	/** Keeps the item under a new id, set on it as idField. */
	private long store(Map<Long, JsonObject> items, String idField, JsonObject item) {
		long id = ++lastId;
		item.addProperty(idField, id);
		items.put(id, item);
		return id;
	}

	/** Sets the fields given on the item with that id. */
	private static JsonObject update(Map<Long, JsonObject> items, long id, JsonObject fields) {
		JsonObject item = find(items, id);
		fields.entrySet().forEach(field -> item.add(field.getKey(), field.getValue()));
		return item;
	}

	private static JsonObject find(Map<Long, JsonObject> items, long id) {
		JsonObject item = items.get(id);
		if (item == null) {
			throw new Refused(404);
		}
		return item;
	}

	private static void remove(Map<Long, JsonObject> items, long id) {
		if (items.remove(id) == null) {
			throw new Refused(404);
		}
	}

	/** Links the glober's expenses listed to the report, and unlinks the others it held. */
	private void link(String username, long reportId, JsonArray expenseIds) {
		for (JsonObject expense : own(expenses, username).values()) {
			if (expenseIds.contains(expense.get("expenseId"))) {
				expense.addProperty("expenseReportId", reportId);
			} else if (expense.get("expenseReportId").getAsLong() == reportId) {
				expense.addProperty("expenseReportId", 0);
			}
		}
	}

	/** The items whose field has that value; all of them for a null value. */
	private static JsonArray where(Iterable<? extends JsonElement> items, String field, String value) {
		JsonArray found = new JsonArray();
		for (JsonElement item : items) {
			JsonElement itemValue = item.getAsJsonObject().get(field);
			if (value == null || itemValue != null && itemValue.getAsString().equals(value)) {
				found.add(item);
			}
		}
		return found;
	}

	/** A glober as the client reads it: the seed's approverId left out. */
	private static JsonObject user(JsonObject glober) {
		JsonObject user = glober.deepCopy();
		user.remove("approverId");
		return user;
	}

	private static JsonObject json(byte[] body) {
		return JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
	}

	private static JsonObject answer(String key, JsonElement value) {
		JsonObject answer = new JsonObject();
		answer.add(key, value);
		return answer;
	}

	private static class Refused extends RuntimeException {

		private final int status;

		Refused(int status) {
			this.status = status;
		}
	}
}
