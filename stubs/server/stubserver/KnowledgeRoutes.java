// Stand-in for the app's backend, which can't be had here: the members-only knowledge library
// /FIX/kglibunit (lists, categories, detail pages, images). Tables: knowledge, knowledgecategories.
// A list answer's promsg tells the session member's right: "0" nobody logged in, "1" allowed, "2" no right
// (members.tsv kgright); only members with the right get rows.
package stubserver;

import java.util.Collections;
import java.util.Map;

class KnowledgeRoutes {
	private StubServer s;

	void register(StubServer s) {
		this.s = s;
		s.route("/FIX/kglibunit/kglib", this::knowledge);
		s.route("/FIX/kglibunit/category", r -> {
			if (r.p("mname").equals("findForMobile"))
				r.json(Data.obj("categoryLis", Data.filter(s.table("knowledgecategories"), r.params)));
		});
		s.route("/FIX/kglibunit/imgs/", r -> r.file(s.image(r.path())));
	}

	private static String right(Req r) {
		Map<String, Object> m = MemberRoutes.member(r);
		return m == null ? "0" : Boolean.TRUE.equals(m.get("kgright")) ? "1" : "2";
	}

	/**
	 * kglib[/find.action] findForMobilWithTimgs: items filtered by id, categoryId, keyWords, newest first
	 * and paged, with the isShowTop items as carousel "timg" on the first page; showDetail: an item's page.
	 */
	private void knowledge(Req r) throws Exception {
		String right = right(r);
		if (r.p("mname").equals("showDetail")) {
			Map<String, Object> k = s.find("knowledge", "id", r.p("id"));
			if (k == null) return;
			r.html("<html><head><meta charset=\"UTF-8\"><title>" + k.get("title") + "</title></head><body>"
					+ (right.equals("1") ? "<h3>" + k.get("title") + "</h3><p>" + k.get("createDateStr") + "</p>" + k.get("content")
							: "<p>此版块还未给您授权浏览</p>") + "</body></html>");
			return;
		}
		if (!r.p("mname").equals("findForMobilWithTimgs")) return;
		Map<String, Object> answer = Data.obj("rows", Collections.emptyList(), "promsg", right, "cdate", Data.today());
		if (right.equals("1")) {
			answer.put("rows", Data.page(Data.newestFirst(Data.filter(s.table("knowledge"), r.params, "isShowTop")), r));
			if (r.intP("startIndex", 0) == 0 && r.p("categoryId").isEmpty())
				answer.put("timg", Data.filter(s.table("knowledge"), Collections.singletonMap("isShowTop", "1")));
		}
		r.json(answer);
	}
}
