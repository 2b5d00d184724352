// Stand-in for the operator's sign-in servers (USSO userinfo, OTP, sign-up): see the class comment.
package com.orange.authentication.server;

import com.orange.authentication.tools.ByteTools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Stand-in for the operator's sign-in servers used by the authentication library, on
 * 127.0.0.1:18082 (the library reaches it when the "com.orange.authentication.uri" system
 * property is {@link #URI}):
 * <ul>
 * <li>USSO userinfo page (GET /userinfo/): checks a login and password, a known wassup cookie, or
 * answers for the mobile line it is told the device uses (implicit sign-in); sets the wassup
 * cookie and answers the account's identity as JSON;</li>
 * <li>OTP service (POST /otp/bin/otp.cgi/ and /otp/bin/otp.cgi/Verify/): checks the request
 * signature; sends no SMS: the code it holds for a number is the valid one;</li>
 * <li>sign-up service (POST /signup/bin/rest2.cgi, captcha rounds under /signup/bin/captcha/,
 * POST /signup/bin/rest2.cgi/verify): captcha rounds of coloured squares whose answer it knows;
 * the verified account can then sign in.</li>
 * </ul>
 * All data is held in memory.
 */
public final class AuthenticationServer {

	public static final int PORT = 18082;
	public static final String URI = "http://127.0.0.1:" + PORT + "/";

	private static final String[] COLOUR_NAMES = { "red", "green", "blue", "yellow", "black", "white", "orange", "purple", "grey" };
	private static final Color[] COLOURS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.BLACK, Color.WHITE, Color.ORANGE, new Color(128, 0, 128), Color.GRAY };
	private static final int CAPTCHA_HINTS = 3;

	/** An account the servers know. */
	private static final class Account {
		String uid;
		int type;
		String email;
		String msisdn;
		String password;
		String firstName;
		String lastName;
	}

	/** A code held for a number. */
	private static final class Otp {
		String code;
		long expires;
	}

	/** A sign-up waiting for its captcha. */
	private static final class Signup {
		Account account;
		String service;
		List<Integer> answer;
		String token;
	}

	private final SecureRandom mRandom = new SecureRandom();
	private final List<Account> mAccounts = new ArrayList<Account>();
	private final Map<String, Account> mSessions = new HashMap<String, Account>();
	private final Map<String, String> mSharedKeys = new HashMap<String, String>();
	private final Map<String, Otp> mCodes = new HashMap<String, Otp>();
	private final Map<String, Signup> mSignups = new HashMap<String, Signup>();
	private String mLine;
	private List<Integer> mLastAnswer;
	private int mNextUid = 1000;
	private HttpServer mServer;

	public synchronized void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					dispatch(exchange);
				} catch (RuntimeException e) {
					reply(exchange, 500, "text/plain", e.toString());
				}
			}
		});
		mServer.start();
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	/**
	 * @param type 0 sign-up only, 1 internet, 2 mobile, 3 merged
	 */
	public synchronized void addAccount(String email, String msisdn, String password, String firstName, String lastName, int type) {
		Account account = new Account();
		account.uid = Integer.toString(mNextUid++);
		account.type = type;
		account.email = email;
		account.msisdn = msisdn;
		account.password = password;
		account.firstName = firstName;
		account.lastName = lastName;
		mAccounts.add(account);
	}

	/** The mobile line (MSISDN) the device signs in with implicitly; null for none. */
	public synchronized void setLine(String msisdn) {
		mLine = msisdn;
	}

	public synchronized void setSharedKey(String service, String sharedKey) {
		mSharedKeys.put(service, sharedKey);
	}

	/** Holds a code for a number, valid for the given time (negative: already expired). */
	public synchronized void setOtpCode(String msisdn, String code, long validityMillis) {
		Otp otp = new Otp();
		otp.code = code;
		otp.expires = System.currentTimeMillis() + validityMillis;
		mCodes.put(msisdn, otp);
	}

	/** Forgets every wassup cookie given so far, as when the sessions expire. */
	public synchronized void endSessions() {
		mSessions.clear();
	}

	/** The answer of the last captcha round sent: image values, in the hints' order. */
	public synchronized List<Integer> getCaptchaAnswer() {
		return mLastAnswer;
	}

	public synchronized boolean hasAccount(String email) {
		return findByEmail(email) != null;
	}

	private synchronized void dispatch(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(parse(readBody(exchange)));
		}

		if (path.equals("/userinfo/")) {
			userinfo(exchange, params);
		} else if (path.equals("/otp/bin/otp.cgi/")) {
			otp(exchange, params, false);
		} else if (path.equals("/otp/bin/otp.cgi/Verify/")) {
			otp(exchange, params, true);
		} else if (path.equals("/signup/bin/rest2.cgi")) {
			signup(exchange, params);
		} else if (path.startsWith("/signup/bin/captcha/")) {
			captcha(exchange, params, path.substring("/signup/bin/captcha/".length()));
		} else if (path.equals("/signup/bin/rest2.cgi/verify")) {
			verify(exchange, params);
		} else {
			reply(exchange, 404, "text/plain", "Not found: " + path);
		}
	}

	// USSO userinfo

	private void userinfo(HttpExchange exchange, Map<String, String> params) throws IOException {
		Account account;
		String login = params.containsKey("wt-email") ? params.get("wt-email") : params.get("wt-msisdn");
		String cookie = getCookie(exchange, "wassup");
		if (login != null) {
			account = params.containsKey("wt-email") ? findByEmail(login) : findByMsisdn(login);
			if (account == null || !account.password.equals(params.get("wt-pwd"))) {
				reply(exchange, 401, "text/plain", "ERR_INVALID_CREDENTIALS");
				return;
			}
		} else if (cookie != null) {
			account = mSessions.get(cookie);
			if (account == null) {
				reply(exchange, 401, "text/plain", "ERR_INVALID_COOKIE");
				return;
			}
		} else {
			account = findByMsisdn(mLine);
			if (account == null) {
				reply(exchange, 403, "text/plain", "ERR_UNKNOWN_LINE");
				return;
			}
		}

		long validity = "1".equals(params.get("wt-lt")) ? 365L * 24 * 3600 * 1000 : 24L * 3600 * 1000;
		Date expires = new Date(System.currentTimeMillis() + validity);
		String value = newSession(account);
		exchange.getResponseHeaders().add("Set-Cookie", "wassup=" + value + "; Path=/; Expires=" + formatDate("EEE, dd-MMM-yyyy HH:mm:ss zzz", expires));
		reply(exchange, 200, "application/json", identityJson(account, null));
	}

	// OTP

	private void otp(HttpExchange exchange, Map<String, String> params, boolean verify) throws IOException {
		String msisdn = params.get("msisdn");
		String service = params.get("service");
		String code = params.get("code");
		String key = mSharedKeys.get(service);
		String source = key + "-" + service + "-" + msisdn + "-" + (verify && code != null ? code + "-" : "") + params.get("t");
		String error = null;
		if (key == null || !md5(source).equals(params.get("signature"))) {
			error = "ERR_BAD_SIGNATURE";
		} else if (msisdn == null || msisdn.isEmpty()) {
			error = "ERR_MISSING_MSISDN";
		} else if (findByMsisdn(msisdn) == null) {
			error = "ERR_UNKNOWN_MSISDN";
		}
		if (error == null && !verify) {
			// Nothing is sent: a number without a code gets one, valid 5 minutes.
			if (!mCodes.containsKey(msisdn)) {
				setOtpCode(msisdn, String.format(Locale.US, "%06d", mRandom.nextInt(1000000)), 5 * 60 * 1000);
			}
			reply(exchange, 200, "application/json", "{\"status\":1}");
			return;
		}
		Otp otp = mCodes.get(msisdn);
		if (error == null) {
			if (code == null || code.isEmpty()) {
				error = "ERR_MISSING_CODE";
			} else if (otp == null || !otp.code.equals(code)) {
				error = "ERR_INVALID_CODE";
			} else if (otp.expires < System.currentTimeMillis()) {
				error = "ERR_CODE_EXPIRED";
			}
		}
		if (error != null) {
			reply(exchange, 200, "application/json", "{\"status\":0,\"error\":\"" + error + "\"}");
			return;
		}
		mCodes.remove(msisdn);
		Account account = findByMsisdn(msisdn);
		Date expires = new Date(System.currentTimeMillis() + 24L * 3600 * 1000);
		String cooses = newSession(account) + ";expires=" + formatDate("EEE, dd MMM yyyy HH:mm:ss zzz", expires);
		reply(exchange, 200, "application/json", identityJson(account, cooses));
	}

	// Sign-up

	private void signup(HttpExchange exchange, Map<String, String> params) throws IOException {
		String service = params.get("service");
		String key = mSharedKeys.get(service);
		String source = key + "-" + service + "-" + params.get("ugn") + "-" + trim(params.get("ufn")) + "-" + trim(params.get("uln")) + "-"
				+ trim(params.get("ulo")) + "-" + trim(params.get("ump")) + "-" + trim(params.get("upw")) + "-" + params.get("t");
		String error = null;
		if (key == null || !md5(source).equals(params.get("signature"))) {
			error = "ERR_BAD_SIGNATURE";
		} else if (trim(params.get("ufn")).isEmpty()) {
			error = "ERR_INVALID_FIRSTNAME";
		} else if (trim(params.get("uln")).isEmpty()) {
			error = "ERR_INVALID_LASTNAME";
		} else if (trim(params.get("upw")).length() < 6) {
			error = "ERR_INVALID_PASSWORD";
		} else if (findByEmail(trim(params.get("ulo"))) != null) {
			error = "ERR_EMAIL_EXISTS";
		}
		if (error != null) {
			reply(exchange, 200, "application/json", "{\"status\":0,\"error\":\"" + error + "\"}");
			return;
		}
		Signup signup = new Signup();
		signup.service = service;
		signup.account = new Account();
		signup.account.type = 0;
		signup.account.firstName = trim(params.get("ufn"));
		signup.account.lastName = trim(params.get("uln"));
		signup.account.email = trim(params.get("ulo"));
		signup.account.msisdn = trim(params.get("ump"));
		signup.account.password = trim(params.get("upw"));
		String id = newToken();
		mSignups.put(id, signup);
		reply(exchange, 200, "application/json", "{\"status\":1,\"next\":" + quote(captchaUri(exchange, id)) + "}");
	}

	/** GET: a new round; POST: the answer to the current round. */
	private void captcha(HttpExchange exchange, Map<String, String> params, String id) throws IOException {
		Signup signup = mSignups.get(id);
		if (signup == null) {
			reply(exchange, 200, "application/json", "{\"status\":0,\"error\":\"ERR_INVALID_DATA\"}");
			return;
		}
		if ("POST".equals(exchange.getRequestMethod())) {
			StringBuilder expected = new StringBuilder();
			for (Integer value : signup.answer) {
				expected.append(value).append('-');
			}
			if (expected.toString().equals(params.get("value"))) {
				signup.token = newToken();
				reply(exchange, 200, "application/json",
						"{\"status\":1,\"data\":" + quote("captchaToken=" + signup.token + "&service=" + signup.service) + "}");
				return;
			}
			reply(exchange, 200, "application/json", newRound(exchange, id, signup, "ERR_INVALID_VALUE"));
		} else {
			reply(exchange, 200, "application/json", newRound(exchange, id, signup, null));
		}
	}

	private void verify(HttpExchange exchange, Map<String, String> params) throws IOException {
		String token = params.get("captchaToken");
		String id = null;
		for (Map.Entry<String, Signup> entry : mSignups.entrySet()) {
			if (token != null && token.equals(entry.getValue().token)) {
				id = entry.getKey();
			}
		}
		if (id == null) {
			reply(exchange, 200, "application/json", "{\"status\":0,\"error\":\"ERR_INVALID_CAPTCHATOKEN\"}");
			return;
		}
		Account account = mSignups.remove(id).account;
		account.uid = Integer.toString(mNextUid++);
		mAccounts.add(account);
		reply(exchange, 200, "application/json", "{\"status\":1}");
	}

	private String newRound(HttpExchange exchange, String id, Signup signup, String error) throws IOException {
		// Nine coloured squares with fresh values; the hints name three of the colours.
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < COLOURS.length; i++) {
			order.add(i);
		}
		Collections.shuffle(order, mRandom);
		List<Integer> values = new ArrayList<Integer>();
		while (values.size() < COLOURS.length) {
			int value = 10 + mRandom.nextInt(90);
			if (!values.contains(value)) {
				values.add(value);
			}
		}
		List<Integer> hinted = new ArrayList<Integer>(order);
		Collections.shuffle(hinted, mRandom);
		hinted = hinted.subList(0, CAPTCHA_HINTS);

		signup.answer = new ArrayList<Integer>();
		StringBuilder json = new StringBuilder("{\"status\":").append(error == null ? 1 : 0);
		if (error != null) {
			json.append(",\"error\":").append(quote(error));
		}
		json.append(",\"next\":").append(quote(captchaUri(exchange, id))).append(",\"indications\":[");
		for (int i = 0; i < hinted.size(); i++) {
			json.append(i > 0 ? "," : "").append(quote(COLOUR_NAMES[hinted.get(i)]));
			signup.answer.add(values.get(order.indexOf(hinted.get(i))));
		}
		json.append("],\"rows\":[");
		for (int row = 0; row < 3; row++) {
			json.append(row > 0 ? "," : "").append('[');
			for (int col = 0; col < 3; col++) {
				int position = row * 3 + col;
				json.append(col > 0 ? "," : "").append("{\"format\":\"png\",\"value\":").append(values.get(position))
						.append(",\"data\":").append(quote(png(COLOURS[order.get(position)]))).append('}');
			}
			json.append(']');
		}
		json.append("]}");
		mLastAnswer = signup.answer;
		return json.toString();
	}

	// Helpers

	private Account findByEmail(String email) {
		for (Account account : mAccounts) {
			if (account.email != null && account.email.equalsIgnoreCase(email)) {
				return account;
			}
		}
		return null;
	}

	private Account findByMsisdn(String msisdn) {
		for (Account account : mAccounts) {
			if (account.msisdn != null && msisdn != null && account.msisdn.equals(msisdn)) {
				return account;
			}
		}
		return null;
	}

	private String newSession(Account account) {
		String value = newToken();
		mSessions.put(value, account);
		return value;
	}

	private String newToken() {
		byte[] bytes = new byte[16];
		mRandom.nextBytes(bytes);
		return ByteTools.toHex(bytes);
	}

	private static String identityJson(Account account, String cooses) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		values.put("status", 1);
		values.put("uid", account.uid);
		values.put("uit", account.type);
		values.put("ufn", account.firstName);
		values.put("uln", account.lastName);
		values.put("dsn", account.firstName + " " + account.lastName);
		values.put("ulo", account.email != null ? account.email : "UNAVAILABLE");
		values.put("msisdn", account.msisdn != null && !account.msisdn.isEmpty() ? account.msisdn : "UNAVAILABLE");
		values.put("uip", "1");
		values.put("mco", "OFR");
		values.put("lang", "fr");
		values.put("usc", "GP");
		values.put("spr", 0);
		values.put("uidpm", "pm" + account.uid);
		values.put("convergence", "UNMERGED");
		if (cooses != null) {
			values.put("cooses", cooses);
		}
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			json.append(json.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':');
			json.append(entry.getValue() instanceof Integer ? entry.getValue().toString() : quote((String) entry.getValue()));
		}
		return json.append('}').toString();
	}

	private static String captchaUri(HttpExchange exchange, String id) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/signup/bin/captcha/" + id;
	}

	private static String png(Color colour) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, colour.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	private static String formatDate(String pattern, Date date) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}

	private static String md5(String source) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String trim(String value) {
		return value == null ? "" : value.trim();
	}

	private static String quote(String value) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') {
				json.append('\\').append(c);
			} else if (c < 0x20) {
				json.append(String.format("\\u%04x", (int) c));
			} else {
				json.append(c);
			}
		}
		return json.append('"').toString();
	}

	private static String getCookie(HttpExchange exchange, String name) {
		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String part : header.split(";")) {
					String[] pair = part.trim().split("=", 2);
					if (pair.length == 2 && pair[0].equals(name)) {
						return pair[1];
					}
				}
			}
		}
		return null;
	}

	private static Map<String, String> parse(String encoded) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] parts = pair.split("=", 2);
				params.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
			}
		}
		return params;
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * Runs the servers with one demo account (demo@example.com or 33612345678, password
	 * "secret1", also the device's mobile line) and the shared key "demo-key" for service "demo".
	 */
	public static void main(String[] args) throws Exception {
		AuthenticationServer server = new AuthenticationServer();
		server.addAccount("demo@example.com", "33612345678", "secret1", "Demo", "User", 3);
		server.setLine("33612345678");
		server.setSharedKey("demo", "demo-key");
		server.start();
		System.out.println("Authentication stand-in on " + URI + " (run the app with -Dcom.orange.authentication.uri=" + URI + ")");
	}
}
