// Stand-in for the app's backend, which can't be had here: a small JDK-only HTTP server that answers
// the URLs the app calls from data files under stubs/server/data/ and keeps what the app sends in memory.
//
// How an area adds its URLs and data:
// - Write one class per area, e.g. `FooRoutes` with `void register(StubServer s)` that calls
//   `s.route("/fooprefix", this::handler)` for each path prefix it answers (the longest prefix wins).
//   A handler gets a `Req`: `r.p("mname")` reads a query/form value ("" when absent), and it answers with
//   `r.json(...)`, `r.text(...)`, `r.html(...)`, `r.file(s.image(name))` or `r.notFound()`.
// - Add ONE line for it to the block marked "areas" in `start` below.
// - Put its content in `data/<table>.tsv` (see Data: a header of JSON keys, `key:int`/`key:bool` for typed
//   columns, one record a line, `#` comment lines); each file is loaded at start as `s.table("<table>")`.
//   Name tables after the area (`newscategories`, not `categories`). Images go to `data/images/`.
// - Lists: `Data.rows(Data.page(Data.newestFirst(Data.filter(s.table("foo"), r.params)), r))`.
// - What the app sends is kept with `s.table("<kind>").add(record)`; the member of a request's session
//   with `r.login(member)`, `r.member()`, `r.logout()`.
// Tests: `StubServer s = StubServer.start(0);` then `s.port()`, and `s.stop()` at the end.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	/** Handles the requests of one path prefix. */
	public interface Route {
		void handle(Req r) throws Exception;
	}

	/** The data directory (system property sungod.server.data, relative to the working dir). */
	public final File dataDir = new File(System.getProperty("sungod.server.data", "stubs/server/data"));
	/** Tables by name: the data files' records plus what the app sends. */
	private final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	/** Sessions: JSESSIONID value to the logged-in member. */
	public final Map<String, Object> sessions = new ConcurrentHashMap<String, Object>();
	private HttpServer http;
	private ExecutorService pool;

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.load();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// areas: one line each
		new NewsRoutes().register(s);
		new VideoRoutes().register(s);
		new AlbumRoutes().register(s);
		new MemberRoutes().register(s);
		new KnowledgeRoutes().register(s);
		new ProductRoutes().register(s);
		new ImgSeeRoutes().register(s);
		new PublibRoutes().register(s);
		new MeetingRoutes().register(s);
		new AppRoutes().register(s);
		// end of areas
		s.pool = Executors.newCachedThreadPool();
		s.http.setExecutor(s.pool);
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server port " + s.port() + " data " + s.dataDir.getAbsolutePath());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Answers every path starting with prefix (unless a longer registered prefix matches). */
	public void route(String prefix, final Route h) {
		http.createContext(prefix, ex -> {
			try {
				Req r = new Req(this, ex);
				try {
					h.handle(r);
					if (!r.sent) r.notFound();
				} catch (Exception e) {
					e.printStackTrace();
					if (!r.sent) r.send(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
				}
			} finally {
				ex.close();
			}
		});
	}

	/** The records of a table; an unknown name gives a new empty table that keeps what is added. */
	public List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null) {
			tables.putIfAbsent(name, new CopyOnWriteArrayList<Map<String, Object>>());
			t = tables.get(name);
		}
		return t;
	}

	/** The first record of a table whose field equals value, or null. */
	public Map<String, Object> find(String table, String field, String value) {
		for (Map<String, Object> m : table(table))
			if (value.equals(String.valueOf(m.get(field)))) return m;
		return null;
	}

	/** A file under the data directory. */
	public File file(String relative) {
		return new File(dataDir, relative);
	}

	/** An image of data/images by the last path segment of name (the app sends paths and bare names). */
	public File image(String name) {
		return file("images/" + name.substring(name.lastIndexOf('/') + 1));
	}

	private void load() throws IOException {
		File[] files = dataDir.listFiles();
		if (files == null) throw new IOException("no data directory " + dataDir.getAbsolutePath());
		for (File f : files)
			if (f.getName().endsWith(".tsv"))
				tables.put(f.getName().substring(0, f.getName().length() - 4),
						new CopyOnWriteArrayList<Map<String, Object>>(Data.readTsv(f)));
	}
}
