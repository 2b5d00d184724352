/*
 * Stand-in for the operator's Eden backend, the server that com.orange.eden calls (base path
 * /eden/ExposeV1/<method>). The real backend cannot be had; this one binds 127.0.0.1 and answers
 * from the data it loads at start (eden-data.json beside this class on the test class path: one
 * or two test subscribers plus the shared content), and the actions change that held state.
 * The subscriber is chosen by the MSISDN header that the client sends in LOCAL mode or, without
 * it, by the sign-in cookie the client sends in auth mode 2: the line that the sign-in stand-in
 * (AuthenticationServer) signed in with it, as its userinfo page tells.
 *
 * Run alone: mvn -q test-compile, then
 *   java -cp target/test-classes:target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar \
 *        com.orange.eden.server.EdenStandInServer [port]
 */
package com.orange.eden.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.orange.authentication.server.AuthenticationServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class EdenStandInServer implements HttpHandler {

	/** Header naming the subscriber, as R.string.msisdn_header names it for the client. */
	private static final String MSISDN_HEADER = "X-MSISDN";
	private static final String API_PATH = "/eden/ExposeV1/";
	private static final String WEB_PATH = "/eden/web/";
	/** Subsections of get; favoriteNumbers is answered under the key "numbers". */
	private static final List<String> GET_SECTIONS = Arrays.asList(
			"account", "balance", "invoices", "favoriteNumbers", "options", "plan", "tabs", "catalogs");

	private final int mPort;
	private HttpServer mServer;
	private JsonObject mData;
	private final Map<String, JsonObject> mSubscribers = new LinkedHashMap<String, JsonObject>();
	/** Last change, in seconds, of each "msisdn/section"; unchanged ones date from the start. */
	private final Map<String, Long> mStamps = new HashMap<String, Long>();
	/** Messages of each "msisdn/devid/channel" already sent to that device, counted from the channel's first. */
	private final Map<String, Integer> mDelivered = new HashMap<String, Integer>();
	private long mStartStamp;
	private long mLastStamp;

	public EdenStandInServer(int port) {
		mPort = port;
	}

	public void start() throws IOException {
		InputStreamReader reader = new InputStreamReader(
				EdenStandInServer.class.getResourceAsStream("eden-data.json"), StandardCharsets.UTF_8);
		mData = new JsonParser().parse(reader).getAsJsonObject();
		reader.close();
		for (JsonElement subscriber : mData.getAsJsonArray("subscribers")) {
			JsonObject s = subscriber.getAsJsonObject();
			s.add("devices", new JsonObject());
			mSubscribers.put(s.get("msisdn").getAsString(), s);
		}
		mStartStamp = nextStamp();
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 0);
		mServer.createContext("/eden/", this);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Test setup: publishes a new message on a subscriber's push channel. */
	public synchronized void addMessage(String msisdn, String channel, String title, String message, String pubDate) {
		JsonObject msg = new JsonObject();
		msg.addProperty("title", title);
		msg.addProperty("message", message);
		msg.addProperty("pubDate", pubDate);
		msg.addProperty("linkToIcon", "");
		msg.addProperty("category", "info");
		msg.addProperty("contentUrl", "");
		for (JsonElement c : mSubscribers.get(msisdn).getAsJsonArray("channels")) {
			if (c.getAsJsonObject().get("type").getAsString().equals(channel)) {
				c.getAsJsonObject().getAsJsonArray("list").add(msg);
			}
		}
		changed(msisdn + "/channels");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		new EdenStandInServer(port).start();
		System.out.println("Eden stand-in listening on http://127.0.0.1:" + port + API_PATH);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, List<String>> params = parseQuery(exchange.getRequestURI().getRawQuery());
			if (path.startsWith(WEB_PATH) && mData.getAsJsonObject("pages").has(path.substring(WEB_PATH.length()))) {
				reply(exchange, 200, "text/html", mData.getAsJsonObject("pages").get(path.substring(WEB_PATH.length())).getAsString(), mStartStamp);
				return;
			}
			String method = path.startsWith(API_PATH) ? path.substring(API_PATH.length()) : "";
			if (method.equals("getSupportNumberContent")) {
				replyJson(exchange, mData.get("supportNumbers"), mStartStamp);
				return;
			} else if (method.equals("getaboutcontent")) {
				replyJson(exchange, mData.get("about"), mStartStamp);
				return;
			} else if (method.equals("SearchStores")) {
				replyJson(exchange, mData.get("stores"), mStartStamp);
				return;
			}
			String msisdn = exchange.getRequestHeaders().getFirst(MSISDN_HEADER);
			if (msisdn == null) {
				msisdn = signedInLine(exchange.getRequestHeaders().getFirst("Cookie"));
			}
			JsonObject subscriber = findSubscriber(msisdn);
			if (!Arrays.asList("get", "getNotifications", "TopUp", "airTimeTransfer", "manageFreeNumbers",
					"ManageContractOptions", "SubscribeNotification").contains(method)) {
				reply(exchange, 404, "text/plain", "Unknown method " + method, -1);
			} else if (subscriber == null) {
				reply(exchange, 403, "text/plain", "Unknown subscriber " + msisdn, -1);
			} else if (method.equals("get")) {
				get(exchange, subscriber, params);
			} else if (method.equals("getNotifications")) {
				getNotifications(exchange, subscriber, params);
			} else {
				String ack = act(method, subscriber, params);
				reply(exchange, 200, "text/plain", ack, -1);
			}
		} catch (Refusal refusal) {
			reply(exchange, 406, "text/plain", refusal.getMessage(), -1);
		} catch (RuntimeException e) {
			reply(exchange, 500, "text/plain", "Internal error: " + e, -1);
		} finally {
			exchange.close();
		}
	}

	/** The line the sign-in stand-in signed in with these cookies, from its userinfo page; null for none. */
	private static String signedInLine(String cookies) throws IOException {
		if (cookies == null) {
			return null;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(AuthenticationServer.URI + "userinfo/").openConnection();
		connection.setRequestProperty("Cookie", cookies);
		if (connection.getResponseCode() != 200) {
			return null;
		}
		InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
		String line = new JsonParser().parse(reader).getAsJsonObject().get("msisdn").getAsString();
		reader.close();
		return line;
	}

	private void get(HttpExchange exchange, JsonObject subscriber, Map<String, List<String>> params) throws IOException {
		List<String> sections = new ArrayList<String>();
		for (String value : param(params, "subsection")) {
			sections.addAll(Arrays.asList(value.split(",")));
		}
		if (sections.isEmpty()) {
			sections.addAll(GET_SECTIONS);
		}
		JsonObject reply = new JsonObject();
		long stamp = mStartStamp;
		String msisdn = subscriber.get("msisdn").getAsString();
		for (String section : sections) {
			if (section.equals("tabs")) {
				JsonArray elements = new JsonArray();
				for (JsonElement tab : mData.getAsJsonArray("tabs")) {
					JsonObject t = tab.getAsJsonObject();
					JsonObject element = new JsonObject();
					element.addProperty("name", t.get("name").getAsString());
					element.addProperty("byDefault", t.has("byDefault") && t.get("byDefault").getAsBoolean());
					if (t.has("page")) {
						element.addProperty("webviewUrl", encode("http://127.0.0.1:" + mPort + WEB_PATH + t.get("page").getAsString()));
					}
					elements.add(element);
				}
				JsonObject tabs = new JsonObject();
				tabs.add("elements", elements);
				reply.add("tabs", tabs);
			} else if (section.equals("catalogs")) {
				JsonArray catalogs = new JsonArray();
				for (JsonElement catalog : mData.getAsJsonArray("catalogs")) {
					JsonObject c = catalog.getAsJsonObject().deepCopy();
					c.addProperty("reference", encode(c.get("reference").getAsString()));
					catalogs.add(c);
				}
				reply.add("catalogs", catalogs);
			} else if (section.equals("balance")) {
				// The first entry is the main account, computed from the held credit
				JsonObject balance = subscriber.getAsJsonObject("balance").deepCopy();
				JsonObject main = balance.getAsJsonArray("list").get(0).getAsJsonObject();
				main.addProperty("remaining", amount(subscriber, subscriber.get("credit").getAsLong()));
				main.addProperty("nRemaining", subscriber.get("credit").getAsLong());
				reply.add("balance", balance);
			} else if (section.equals("favoriteNumbers")) {
				reply.add("numbers", subscriber.get("numbers").deepCopy());
			} else if (GET_SECTIONS.contains(section)) {
				reply.add(section, subscriber.get(section).deepCopy());
			} else {
				continue;
			}
			stamp = Math.max(stamp, stamp(msisdn + "/" + section.replace("favoriteNumbers", "numbers")));
		}
		replyJson(exchange, reply, stamp);
	}

	private void getNotifications(HttpExchange exchange, JsonObject subscriber, Map<String, List<String>> params) throws IOException {
		String devid = first(params, "devid");
		JsonObject device = subscriber.getAsJsonObject("devices").getAsJsonObject(devid);
		boolean known = device != null && device.get("token").getAsString().equals(first(params, "token"));
		String msisdn = subscriber.get("msisdn").getAsString();
		JsonArray push = new JsonArray();
		for (JsonElement channel : subscriber.getAsJsonArray("channels")) {
			JsonObject c = channel.getAsJsonObject().deepCopy();
			c.addProperty("subscribed", known && device.getAsJsonArray("channels").contains(c.get("type")));
			// A message reaches a device once: those already sent to it are left out
			Integer delivered = mDelivered.put(msisdn + "/" + devid + "/" + c.get("type").getAsString(), c.getAsJsonArray("list").size());
			for (int i = 0; delivered != null && i < delivered; i++) {
				c.getAsJsonArray("list").remove(0);
			}
			push.add(c);
		}
		JsonObject reply = new JsonObject();
		reply.add("push", push);
		replyJson(exchange, reply, Math.max(stamp(msisdn + "/notifications/" + devid), stamp(msisdn + "/channels")));
	}

	/**
	 * Carries out an action on the held state and returns the acknowledgement text.
	 */
	private String act(String method, JsonObject subscriber, Map<String, List<String>> params) throws Refusal {
		String msisdn = subscriber.get("msisdn").getAsString();
		if (method.equals("TopUp")) {
			JsonObject cards = mData.getAsJsonObject("scratchCards");
			String code = first(params, "code");
			if (!cards.has(code)) {
				throw new Refusal("The scratch code " + code + " is not valid or has already been used.");
			}
			JsonObject target = recipient(first(params, "msisdnTo"));
			long value = cards.remove(code).getAsLong();
			credit(target, value);
			return "Top-up done: " + amount(target, value) + " added to " + target.get("msisdn").getAsString() + ".";
		} else if (method.equals("airTimeTransfer")) {
			if (!subscriber.get("transferCode").getAsString().equals(first(params, "code"))) {
				throw new Refusal("Wrong secret code.");
			}
			long value;
			try {
				value = Long.parseLong(first(params, "amount").trim());
			} catch (NumberFormatException e) {
				value = 0;
			}
			if (value <= 0) {
				throw new Refusal("Invalid amount.");
			}
			JsonObject target = recipient(first(params, "target"));
			if (subscriber.get("credit").getAsLong() < value) {
				throw new Refusal("Your credit is too low to transfer " + amount(subscriber, value) + ".");
			}
			credit(subscriber, -value);
			credit(target, value);
			return "Transfer done: " + amount(subscriber, value) + " sent to " + target.get("msisdn").getAsString() + ".";
		} else if (method.equals("manageFreeNumbers")) {
			return manageFreeNumbers(subscriber, first(params, "actions"), first(params, "msisdnTo"), first(params, "type"));
		} else if (method.equals("ManageContractOptions")) {
			return manageOptions(subscriber, first(params, "operation"), first(params, "id"), first(params, "value"),
					first(params, "parameters.email"));
		} else {
			String order = first(params, "order");
			List<String> channels = new ArrayList<String>();
			for (String value : param(params, "channel")) {
				channels.addAll(Arrays.asList(value.split(",")));
			}
			JsonObject devices = subscriber.getAsJsonObject("devices");
			String devid = first(params, "devid");
			if (!devices.has(devid)) {
				JsonObject device = new JsonObject();
				device.addProperty("token", "");
				device.add("channels", new JsonArray());
				devices.add(devid, device);
			}
			JsonObject device = devices.getAsJsonObject(devid);
			for (String channel : channels) {
				if (!hasChannel(subscriber, channel)) {
					throw new Refusal("Unknown channel " + channel + ".");
				}
			}
			JsonArray subscribed = device.getAsJsonArray("channels");
			for (String channel : channels) {
				subscribed.remove(new JsonPrimitive(channel));
				if (order.equals("activate")) {
					subscribed.add(channel);
				} else if (!order.equals("desactivate")) {
					throw new Refusal("Unknown order " + order + ".");
				}
			}
			if (order.equals("activate")) {
				device.addProperty("token", first(params, "token"));
			}
			changed(msisdn + "/notifications/" + devid);
			return "Notifications " + (order.equals("activate") ? "activated" : "deactivated") + " for " + channels + ".";
		}
	}

	private String manageFreeNumbers(JsonObject subscriber, String action, String number, String type) throws Refusal {
		JsonArray groups = subscriber.getAsJsonArray("numbers");
		if (action.equals("Add")) {
			JsonObject group = null;
			for (JsonElement g : groups) {
				if (group == null || g.getAsJsonObject().get("type").getAsString().equals(type)) {
					group = g.getAsJsonObject();
				}
			}
			JsonArray list = group.getAsJsonArray("list");
			if (findNumber(list, number) >= 0) {
				throw new Refusal(number + " is already one of your favourite numbers.");
			}
			if (list.size() >= group.get("totalAvailable").getAsInt()) {
				throw new Refusal("Your favourite number list is full.");
			}
			list.add(number);
		} else if (action.equals("Remove")) {
			boolean removed = false;
			for (JsonElement g : groups) {
				JsonArray list = g.getAsJsonObject().getAsJsonArray("list");
				int index = findNumber(list, number);
				if (index >= 0) {
					list.remove(index);
					removed = true;
				}
			}
			if (!removed) {
				throw new Refusal(number + " is not one of your favourite numbers.");
			}
		} else {
			throw new Refusal("Unknown action " + action + ".");
		}
		changed(subscriber.get("msisdn").getAsString() + "/numbers");
		return "Favourite number " + number + (action.equals("Add") ? " added." : " removed.");
	}

	private String manageOptions(JsonObject subscriber, String operation, String id, String value, String email) throws Refusal {
		// The subscriber's options, then those served in the invoices section
		JsonArray options = new JsonArray();
		options.addAll(subscriber.getAsJsonArray("options"));
		options.addAll(subscriber.getAsJsonObject("invoices").getAsJsonArray("options"));
		for (JsonElement o : options) {
			JsonObject option = o.getAsJsonObject();
			String section = subscriber.getAsJsonArray("options").contains(o) ? "/options" : "/invoices";
			int type = option.get("complientType").getAsInt();
			String name = option.get("name").getAsString();
			// The app's value picker sends the option's id, with the chosen value's id as value
			if (operation.equals("Subscribe") && value != null && !value.isEmpty() && option.get("id").getAsString().equals(id)) {
				id = value;
			}
			if (option.get("id").getAsString().equals(id)) {
				if (operation.equals("Subscribe")) {
					if (type < 2 || !option.get("activable").getAsBoolean()) {
						throw new Refusal(name + " is already active.");
					}
					for (JsonElement f : option.getAsJsonArray("listFieldsToFill")) {
						if (f.getAsJsonObject().get("name").getAsString().equals("e-mail")) {
							if (email == null || email.isEmpty()) {
								throw new Refusal("An e-mail address is needed for " + name + ".");
							}
							JsonArray prefilled = new JsonArray();
							prefilled.add(email);
							f.getAsJsonObject().add("prefilledValues", prefilled);
						}
					}
				} else if (operation.equals("Unsubscribe")) {
					if (type >= 2 || !option.get("desactivable").getAsBoolean()) {
						throw new Refusal(name + " cannot be deactivated.");
					}
				} else {
					throw new Refusal("Unknown operation " + operation + ".");
				}
				// complientType 0/1 are subscribed, 2/3 the same options to add
				option.addProperty("complientType", operation.equals("Subscribe") ? type - 2 : type + 2);
				changed(subscriber.get("msisdn").getAsString() + section);
				return name + (operation.equals("Subscribe") ? " activated." : " deactivated.");
			}
			for (JsonElement v : option.getAsJsonArray("values")) {
				if (v.getAsJsonObject().get("id").getAsString().equals(id) && operation.equals("Subscribe")) {
					for (JsonElement other : option.getAsJsonArray("values")) {
						other.getAsJsonObject().addProperty("activated", other == v);
					}
					option.addProperty("value", v.getAsJsonObject().get("value").getAsString());
					changed(subscriber.get("msisdn").getAsString() + section);
					return name + " set to " + option.get("value").getAsString() + ".";
				}
			}
		}
		throw new Refusal("Unknown option " + id + ".");
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private static class Refusal extends Exception {
		Refusal(String message) {
			super(message);
		}
	}

	/** Numbers match on their last 9 digits, so 0612345678, +33612345678 and 33612345678 agree. */
	private static boolean sameNumber(String a, String b) {
		String da = a == null ? "" : a.replaceAll("[^0-9]", "");
		String db = b == null ? "" : b.replaceAll("[^0-9]", "");
		return da.length() >= 9 && db.length() >= 9 && da.substring(da.length() - 9).equals(db.substring(db.length() - 9));
	}

	private JsonObject findSubscriber(String msisdn) {
		for (JsonObject subscriber : mSubscribers.values()) {
			if (sameNumber(subscriber.get("msisdn").getAsString(), msisdn)) {
				return subscriber;
			}
		}
		return null;
	}

	private JsonObject recipient(String msisdn) throws Refusal {
		JsonObject target = findSubscriber(msisdn);
		if (target == null) {
			throw new Refusal("The number " + msisdn + " is not a customer number.");
		}
		return target;
	}

	private static int findNumber(JsonArray list, String number) {
		for (int i = 0; i < list.size(); i++) {
			if (sameNumber(list.get(i).getAsString(), number)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean hasChannel(JsonObject subscriber, String type) {
		for (JsonElement channel : subscriber.getAsJsonArray("channels")) {
			if (channel.getAsJsonObject().get("type").getAsString().equals(type)) {
				return true;
			}
		}
		return false;
	}

	private void credit(JsonObject subscriber, long value) {
		subscriber.addProperty("credit", subscriber.get("credit").getAsLong() + value);
		changed(subscriber.get("msisdn").getAsString() + "/balance");
	}

	private static String amount(JsonObject subscriber, long value) {
		return value + " " + subscriber.get("currency").getAsString();
	}

	/** Seconds, strictly increasing, so a change is never hidden by an earlier Last-Modified. */
	private long nextStamp() {
		mLastStamp = Math.max(System.currentTimeMillis() / 1000, mLastStamp + 1);
		return mLastStamp;
	}

	private void changed(String key) {
		mStamps.put(key, nextStamp());
	}

	private long stamp(String key) {
		Long stamp = mStamps.get(key);
		return stamp != null ? stamp : mStartStamp;
	}

	private static Map<String, List<String>> parseQuery(String rawQuery) throws UnsupportedEncodingException {
		Map<String, List<String>> params = new HashMap<String, List<String>>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				if (!params.containsKey(key)) {
					params.put(key, new ArrayList<String>());
				}
				params.get(key).add(value);
			}
		}
		return params;
	}

	private static List<String> param(Map<String, List<String>> params, String key) {
		return params.containsKey(key) ? params.get(key) : new ArrayList<String>();
	}

	private static String first(Map<String, List<String>> params, String key) {
		return params.containsKey(key) ? params.get(key).get(0) : "";
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String httpDate(long seconds) {
		return DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH)
				.format(ZonedDateTime.ofInstant(Instant.ofEpochSecond(seconds), ZoneOffset.UTC));
	}

	private void replyJson(HttpExchange exchange, JsonElement json, long stamp) throws IOException {
		String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
		if (since != null) {
			try {
				if (ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond() >= stamp) {
					exchange.getResponseHeaders().set("Last-Modified", httpDate(stamp));
					exchange.sendResponseHeaders(304, -1);
					return;
				}
			} catch (RuntimeException e) {
				// An unreadable date gets the full answer
			}
		}
		reply(exchange, 200, "application/json", json.toString(), stamp);
	}

	private static void reply(HttpExchange exchange, int status, String type, String body, long stamp) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(zipped);
			gzip.write(bytes);
			gzip.close();
			bytes = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		if (stamp > 0) {
			exchange.getResponseHeaders().set("Last-Modified", httpDate(stamp));
		}
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
