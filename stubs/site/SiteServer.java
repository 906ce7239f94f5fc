// Stands in for the puzzle site: the /public/api/ endpoints the app calls, served on this machine.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Accounts are given as login:password, or login:password:blocked. Usage:
 * java -cp target/classes site.SiteServer 8080 alice:secret bob:pw:blocked
 */
public final class SiteServer {
	/** Wrong passwords in a row after which an account answers "too many failed tries". */
	static final int MAX_FAILURES = 5;

	/** One user of the site and what the devices stored for it, by puzzle id. */
	public static final class Account {
		final String password;
		final boolean blocked;
		int failures;
		public final Map<String, String> data = new ConcurrentHashMap<>();
		public final Map<String, Integer> seconds = new ConcurrentHashMap<>();
		final Map<String, Long> savedAt = new ConcurrentHashMap<>();
		final Map<String, Long> solvedAt = new ConcurrentHashMap<>();

		Account(String password, boolean blocked) {
			this.password = password;
			this.blocked = blocked;
		}

		public void save(String id, String text, long time) {
			data.put(id, text);
			savedAt.put(id, time);
		}

		public void solve(String id, int spent, long time) {
			seconds.put(id, spent);
			solvedAt.put(id, time);
		}
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<>();
	/** The path and query of each purchases.php and error.php request, in arrival order. */
	public final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
	final Map<String, String> tokens = new ConcurrentHashMap<>();
	final HttpServer server;
	long lastTime;

	/** Starts on the loopback address; port 0 takes a free one. */
	public static SiteServer start(int port, String... accounts) throws IOException {
		return new SiteServer(port, accounts);
	}

	SiteServer(int port, String[] list) throws IOException {
		for (String account : list) {
			String[] parts = account.split(":");
			accounts.put(parts[0], new Account(parts[1], parts.length > 2 && parts[2].equals("blocked")));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/public/api/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The current time in milliseconds, never the same twice, so "after" splits changes cleanly. */
	synchronized long now() {
		return lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
	}

	void handle(HttpExchange exchange) throws IOException {
		String reply;
		int status = 200;
		try {
			reply = answer(exchange);
		} catch (RuntimeException e) { // a missing or malformed parameter
			reply = null;
			status = 400;
		}
		if (reply == null && status == 200) {
			status = 404;
		}
		byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	String answer(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/public/api/".length());
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> params = parse(query);
		if (exchange.getRequestMethod().equals("POST")) {
			params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		if (name.equals("purchases.php") || name.equals("error.php")) {
			reports.add(exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
			return "[response]ok[/response]";
		}
		if (name.equals("authorize.php")) {
			return authorize(params.get("login"), params.get("password"));
		}
		String login = tokens.get(String.valueOf(params.get("token")));
		if (login == null) {
			return "[error]5[/error]"; // unknown token
		}
		Account account = accounts.get(login);
		switch (name) {
			case "changes.php": {
				long after = Long.parseLong(params.getOrDefault("after", "0"));
				return "[response]{\"timestamp\":" + now() + ",\"saved\":" + ids(account.savedAt, after)
					+ ",\"solved\":" + ids(account.solvedAt, after) + "}[/response]";
			}
			case "save.php":
				account.save(params.get("id"), params.get("data"), time(params));
				return "[response]ok[/response]";
			case "solve.php":
				account.solve(params.get("id"), Integer.parseInt(params.get("seconds")), time(params));
				return "[response]ok[/response]";
			case "load.php":
				return "[response]" + account.data.getOrDefault(params.get("id"), "") + "[/response]";
			default:
				return null;
		}
	}

	synchronized String authorize(String login, String password) {
		Account account = accounts.get(String.valueOf(login));
		if (account == null) {
			return "[error]1[/error]";
		}
		if (account.blocked) {
			return "[error]4[/error]";
		}
		if (account.failures >= MAX_FAILURES) {
			return "[error]3[/error]";
		}
		if (!account.password.equals(password)) {
			account.failures++;
			return "[error]2[/error]";
		}
		account.failures = 0;
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, login);
		return "[response]" + token + "[/response]";
	}

	/** A change is stamped with the sync time the device sends, else with now. */
	long time(Map<String, String> params) {
		String timestamp = params.get("timestamp");
		return timestamp == null ? now() : Long.parseLong(timestamp);
	}

	static String ids(Map<String, Long> times, long after) {
		StringJoiner list = new StringJoiner(",", "[", "]");
		times.forEach((id, time) -> {
			if (time > after) {
				list.add(id);
			}
		});
		return list.toString();
	}

	static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	public static void main(String[] args) throws IOException {
		String[] list = new String[args.length - 1];
		System.arraycopy(args, 1, list, 0, list.length);
		System.out.println("Site stand-in at " + start(Integer.parseInt(args[0]), list).url());
	}
}
