// Stand-in for the app's backend, which can't be had here: the app unit (install reports, the current app
// version and its package file) and the published messages of the push notification.
// Tables: appversion (the released versions, the last one is current; file names a file of data/updates),
// appinstalls (the reports the app posts, kept in memory), pubmsgs (published messages; msgNo grows with time).
// Switches a test sets by adding {"name": <switch>} to the in-memory table appswitches: "sysvcDown" (the
// next version check answers 503, taking the switch away), "pubmsgAll" (findForMobil ignores msgNo, as a
// backend without that filter does).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AppRoutes {
	private StubServer s;

	void register(StubServer s) {
		this.s = s;
		s.route("/syssap", this::install);
		s.route("/sysvc", this::version);
		s.route("/versionutil/versionmanager", this::download);
		s.route("/pubmsg/msgPublish", this::pubmsgs);
	}

	/** syssap (aif: the device and app info): keeps the report and answers "1". */
	private void install(Req r) throws Exception {
		s.table("appinstalls").add(Data.obj("aif", r.p("aif")));
		r.text("1");
	}

	/** sysvc: the current version name, "0" when there is none. */
	private void version(Req r) throws Exception {
		List<Map<String, Object>> v = s.table("appversion");
		if (s.table("appswitches").remove(s.find("appswitches", "name", "sysvcDown"))) r.send(503, "text/plain; charset=UTF-8", "unavailable".getBytes("UTF-8"));
		else r.text(v.isEmpty() ? "0" : String.valueOf(v.get(v.size() - 1).get("version")));
	}

	/** downloadApp (v: a version name): the package file of that version; 404 for an unknown one. */
	private void download(Req r) throws Exception {
		if (!r.p("mname").equals("downloadApp")) return;
		Map<String, Object> v = s.find("appversion", "version", r.p("v"));
		r.file(v == null ? null : s.file("updates/" + v.get("file")));
	}

	/** findForMobil (msgNo): the passed messages numbered above msgNo, newest first. */
	private void pubmsgs(Req r) throws Exception {
		if (!r.p("mname").equals("findForMobil")) return;
		long after = s.find("appswitches", "name", "pubmsgAll") != null ? Long.MIN_VALUE : r.intP("msgNo", 0);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : s.table("pubmsgs"))
			if (Boolean.TRUE.equals(m.get("isPass")) && ((Number) m.get("msgNo")).longValue() > after) out.add(m);
		out.sort((a, b) -> Long.compare(((Number) b.get("msgNo")).longValue(), ((Number) a.get("msgNo")).longValue()));
		r.json(Data.rows(out));
	}
}
