// Stand-in for the app's backend, which can't be had here: one request and its answer.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Req {
	public static final String SESSION = "JSESSIONID";
	public final StubServer server;
	public final HttpExchange ex;
	/** Query values, then for a POST the form fields (UTF-8); a later value of the same name wins. */
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/** The POST body as sent (a multipart upload's bytes); empty for other requests. */
	public byte[] body = new byte[0];
	boolean sent;

	Req(StubServer server, HttpExchange ex) throws IOException {
		this.server = server;
		this.ex = ex;
		parse(ex.getRequestURI().getRawQuery());
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
			this.body = body.toByteArray();
			parse(body.toString("UTF-8"));
		}
	}

	/** Splits a=b&c=d; skips empty parts and the bare "?" the app appends; values are %-decoded UTF-8. */
	private void parse(String s) throws UnsupportedEncodingException {
		if (s == null) return;
		for (String part : s.split("&")) {
			if (part.isEmpty() || part.equals("?")) continue;
			int eq = part.indexOf('=');
			params.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
		}
	}

	private static String decode(String s) throws UnsupportedEncodingException {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	public String path() {
		return ex.getRequestURI().getPath();
	}

	/** A parameter's value, "" when absent. */
	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** A parameter as an int, def when absent or not a number. */
	public int intP(String name, int def) {
		try {
			return Integer.parseInt(p(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public String cookie(String name) {
		String h = ex.getRequestHeaders().getFirst("Cookie");
		if (h != null)
			for (String c : h.split(";")) {
				int eq = c.indexOf('=');
				if (eq > 0 && c.substring(0, eq).trim().equals(name)) return c.substring(eq + 1).trim();
			}
		return null;
	}

	/** Opens a session for member and sends its cookie with the answer. */
	public String login(Object member) {
		String id = UUID.randomUUID().toString().replace("-", "");
		server.sessions.put(id, member);
		ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + id + "; Path=/");
		return id;
	}

	/** The member of this request's session, or null. */
	public Object member() {
		String id = cookie(SESSION);
		return id == null ? null : server.sessions.get(id);
	}

	public void logout() {
		String id = cookie(SESSION);
		if (id != null) server.sessions.remove(id);
	}

	/** Sends o as JSON; a record's sharedUrl is the item's full address on the server that answers. */
	public void json(Object o) throws IOException {
		String text = Data.json(o).replace("\"sharedUrl\":\"/", "\"sharedUrl\":\"http://" + ex.getRequestHeaders().getFirst("Host") + "/");
		send(200, "application/json; charset=UTF-8", text.getBytes("UTF-8"));
	}

	public void text(String s) throws IOException {
		send(200, "text/plain; charset=UTF-8", s.getBytes("UTF-8"));
	}

	public void html(String s) throws IOException {
		send(200, "text/html; charset=UTF-8", s.getBytes("UTF-8"));
	}

	/** Sends a file with its length, or 404 when it is no file. */
	public void file(File f) throws IOException {
		if (f == null || !f.isFile()) {
			notFound();
			return;
		}
		String type = URLConnection.guessContentTypeFromName(f.getName());
		send(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
	}

	public void notFound() throws IOException {
		send(404, "text/plain; charset=UTF-8", ("not found: " + ex.getRequestURI()).getBytes("UTF-8"));
	}

	public void send(int code, String type, byte[] body) throws IOException {
		sent = true;
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
