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
		mnames.put("saveemotionformobile", this::saveMessage);
		mnames.put("ffm", this::messages);
		mnames.put("frm", this::replies);
		mnames.put("frn", this::replyCount);
		mnames.put("regForMobile", this::register);
		mnames.put("findpwd", this::findPassword);
		mnames.put("fcmemberMsg", this::comments);
		mnames.put("delcmemberMsg", this::deleteComment);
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

	// Messages (table messages: id, memberId, name, msg, sender "apollo" for the staff's, createDate) and the
	// staff's replies (table replies: id, leavemsgId, RContent, createDateStr).

	/** saveemotionformobile (name, memberid "-1" for a visitor, emotion, id): keeps the message. */
	private void saveMessage(Req r) throws Exception {
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		s.table("messages").add(Data.obj("id", r.p("id"), "memberId", r.p("memberid"), "name", r.p("name"),
				"msg", r.p("emotion"), "sender", "", "createDate", now));
		r.json(Data.obj("proMsg", "success"));
	}

	/**
	 * ffm (mid, else the session's member): that member's messages newest first with their reply counts,
	 * sender only on the staff's; {"d":"0"} when there is no member.
	 */
	private void messages(Req r) throws Exception {
		Map<String, Object> m = member(r);
		String mid = !r.p("mid").isEmpty() ? r.p("mid") : m == null ? null : (String) m.get("id");
		if (mid == null) {
			r.json(Data.obj("d", "0"));
			return;
		}
		java.util.List<Object> rows = new java.util.ArrayList<Object>();
		for (Map<String, Object> msg : Data.newestFirst(s.table("messages")))
			if (mid.equals(msg.get("memberId")))
				rows.add(Data.obj("id", msg.get("id"), "memberId", mid, "createDate", msg.get("createDate"), "msg", msg.get("msg"),
						"replayNo", replyList(msg.get("id")).size(), "sender", "".equals(msg.get("sender")) ? null : msg.get("sender")));
		r.json(Data.obj("d", "1", "rows", rows));
	}

	/** frm (mid: a message id): its replies, newest first. */
	private void replies(Req r) throws Exception {
		r.json(Data.obj("d", "1", "rows", replyList(r.p("mid"))));
	}

	/** frn (mid: a message id): {"n": its number of replies}. */
	private void replyCount(Req r) throws Exception {
		r.json(Data.obj("n", replyList(r.p("mid")).size()));
	}

	private java.util.List<Map<String, Object>> replyList(Object msgId) {
		java.util.List<Map<String, Object>> out = new java.util.ArrayList<Map<String, Object>>();
		for (Map<String, Object> reply : s.table("replies"))
			if (reply.get("leavemsgId").equals(msgId)) out.add(reply);
		return Data.newestFirst(out);
	}

	/**
	 * regForMobile (name, email, mobile, passw): a new member whose member number is the mobile; "success",
	 * or "exists" when the mobile or the e-mail is registered already.
	 */
	private void register(Req r) throws Exception {
		if (s.find("members", "mobile", r.p("mobile")) != null || s.find("members", "email", r.p("email")) != null) {
			r.text("exists");
			return;
		}
		s.table("members").add(Data.obj("id", "m" + java.util.UUID.randomUUID().toString().replace("-", ""), "memNo", r.p("mobile"),
				"passw", r.p("passw"), "name", r.p("name"), "mobile", r.p("mobile"), "email", r.p("email"), "level", 1L,
				"levelName", "普通会员", "teamInfo", "", "photoPath", "", "isPass", 1L, "kgright", false));
		r.text("success");
	}

	/**
	 * findpwd (email, vcode): "vcerror" unless vcode is the code of the session's last captcha
	 * (PublibRoutes), "nouser" for an e-mail no member has, else "success" (the stand-in sends no mail).
	 */
	private void findPassword(Req r) throws Exception {
		Map<String, Object> code = s.find("validcodes", "session", String.valueOf(r.cookie(Req.SESSION)));
		r.json(Data.obj("proMsg", code == null || !r.p("vcode").trim().equalsIgnoreCase((String) code.get("code")) ? "vcerror"
				: s.find("members", "email", r.p("email").trim()) == null ? "nouser" : "success"));
	}

	/** fcmemberMsg: the comments of the session's member (table comments), newest first, paged. */
	private void comments(Req r) throws Exception {
		java.util.List<Map<String, Object>> mine = new java.util.ArrayList<Map<String, Object>>();
		Map<String, Object> m = member(r);
		for (Map<String, Object> c : s.table("comments"))
			if (m != null && m.get("id").equals(c.get("memberId"))) mine.add(c);
		r.json(Data.rows(Data.page(Data.newestFirst(mine), r)));
	}

	/** delcmemberMsg (msgid): deletes that comment of the session's member; "1", or "0" when there is none. */
	private void deleteComment(Req r) throws Exception {
		Map<String, Object> m = member(r), c = s.find("comments", "id", r.p("msgid"));
		boolean mine = m != null && c != null && m.get("id").equals(c.get("memberId"));
		if (mine) s.table("comments").remove(c);
		r.text(mine ? "1" : "0");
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
