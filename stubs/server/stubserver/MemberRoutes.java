// Stand-in for the app's backend, which can't be had here: the member unit /FIX/member (memberweb calls
// by mname, member photos, the photo upload). Table: members (passw and kgright are never sent out).
//
// memberweb is dispatched by mname in ONE place, the map `mnames` filled in register(). To add an mname:
// put one line there, `mnames.put("yourMname", this::yourMethod);`, and write `void yourMethod(Req r)`
// below. `member(r)` is the member record of the request's session (null when nobody is logged in),
// `answer(m)` its JSON form.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MemberRoutes {
	private StubServer s;
	/** memberweb: mname to its handler. */
	private final Map<String, StubServer.Route> mnames = new LinkedHashMap<String, StubServer.Route>();
	/** Uploaded photos by file name. */
	private final Map<String, byte[]> photos = new ConcurrentHashMap<String, byte[]>();

	void register(StubServer s) {
		this.s = s;
		mnames.put("loginForMobile", this::login);
		mnames.put("memberLogout", this::logout);
		mnames.put("findMMForMobile", this::sentMsgs);
		s.route("/FIX/member/memberweb", r -> {
			StubServer.Route h = mnames.get(r.p("mname"));
			if (h != null) h.handle(r);
		});
		s.route("/FIX/member/memberPhotos/", this::photo);
		s.route("/FIX/member/upmpho", this::upload);
	}

	/** The member record of the request's session, or null. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> member(Req r) {
		return (Map<String, Object>) r.member();
	}

	/** A member as the app reads it: the record without password and rights. */
	static Map<String, Object> answer(Map<String, Object> m) {
		Map<String, Object> a = new LinkedHashMap<String, Object>(m);
		a.remove("passw");
		a.remove("kgright");
		return a;
	}

	/** loginForMobile (memNo, passw): {"member":{...}} and a new session, or {"member":null}. */
	private void login(Req r) throws Exception {
		Map<String, Object> m = s.find("members", "memNo", r.p("memNo"));
		if (m == null || !r.p("passw").equals(m.get("passw"))) {
			r.json(Data.obj("member", null));
			return;
		}
		r.login(m);
		r.json(Data.obj("member", answer(m)));
	}

	/** memberLogout: ends the session. */
	private void logout(Req r) throws Exception {
		r.logout();
		r.text("1");
	}

	/** memberPhotos/<file>: an uploaded photo, or one of data/images. */
	private void photo(Req r) throws Exception {
		String name = r.path().substring(r.path().lastIndexOf('/') + 1);
		byte[] up = photos.get(name);
		if (up != null) r.send(200, "image/jpeg", up);
		else r.file(s.image(name));
	}

	/**
	 * upmpho: a multipart/form-data body whose file part "photoPath" is the session member's new
	 * photo; it is kept as <memNo>_<filename> and becomes the member's photoPath. Answers "1", or
	 * "0" when nobody is logged in or the part is missing.
	 */
	private void upload(Req r) throws Exception {
		Map<String, Object> m = member(r);
		String type = r.ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (m == null || b < 0) {
			r.text("0");
			return;
		}
		String boundary = "--" + type.substring(b + 9).trim();
		// ISO-8859-1 maps each byte to one char, so indexes into the text are indexes into the bytes
		String text = new String(r.body, StandardCharsets.ISO_8859_1);
		for (int at = text.indexOf(boundary); at >= 0; at = text.indexOf(boundary, at + 1)) {
			int head = at + boundary.length(), start = text.indexOf("\r\n\r\n", head), end = text.indexOf("\r\n" + boundary, head);
			if (start < 0 || end < start) break;
			String headers = text.substring(head, start);
			int fn = headers.indexOf("filename=\"");
			if (!headers.contains("name=\"photoPath\"") || fn < 0) continue;
			String name = m.get("memNo") + "_" + headers.substring(fn + 10, headers.indexOf('"', fn + 10));
			photos.put(name, Arrays.copyOfRange(r.body, start + 4, end));
			m.put("photoPath", name);
			r.text("1");
			return;
		}
		r.text("0");
	}

	/**
	 * findMMForMobile (memberId): the messages sent to the session's member (table sendmembermsgs) that it
	 * has not fetched yet, newest first; they count as fetched afterwards. {"rows":[]} without a member.
	 */
	private synchronized void sentMsgs(Req r) throws Exception {
		Map<String, Object> m = member(r);
		java.util.List<Map<String, Object>> out = new java.util.ArrayList<Map<String, Object>>();
		if (m != null)
			for (Map<String, Object> msg : Data.newestFirst(Data.filter(s.table("sendmembermsgs"), java.util.Collections.singletonMap("memberId", (String) m.get("id")))))
				if (!Boolean.TRUE.equals(msg.put("fetched", true))) out.add(msg);
		r.json(Data.rows(out));
	}
}
