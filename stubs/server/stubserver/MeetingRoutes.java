// Stand-in for the app's backend, which can't be had here: the meeting unit /FIX/mettingunit/metting.
// ajaxsave keeps a meeting for the session's member, findForMobile lists that member's meetings newest
// first. Table: meetings (memberId names the member of members.tsv who filed it).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

class MeetingRoutes {
	/** The form fields of ajaxsave, kept as sent. */
	private static final String[] FIELDS = { "title", "categoryId", "address", "officer", "reMobile", "joinPersons",
			"depPosition", "specifiedPersons", "description", "startDateStr", "endDateStr", "createDateStr" };
	private StubServer s;
	private final AtomicInteger next = new AtomicInteger(100);

	void register(StubServer s) {
		this.s = s;
		s.route("/FIX/mettingunit/metting", this::metting);
	}

	private void metting(Req r) throws Exception {
		Map<String, Object> member = MemberRoutes.member(r);
		if (r.p("mname").equals("ajaxsave")) {
			// "1" saved, "-1" no member (no right to file meetings)
			if (member == null) {
				r.text("-1");
				return;
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", "mt" + next.incrementAndGet());
			m.put("memberId", member.get("id"));
			for (String f : FIELDS) m.put(f, r.p(f));
			m.put("createMan", member.get("name"));
			s.table("meetings").add(m);
			r.text("1");
		} else if (r.p("mname").equals("findForMobile")) {
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : s.table("meetings"))
				if (member != null && member.get("id").equals(m.get("memberId"))) mine.add(m);
			r.json(Data.rows(Data.page(Data.newestFirst(mine), r)));
		}
	}
}
