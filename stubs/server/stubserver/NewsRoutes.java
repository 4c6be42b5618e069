// Stand-in for the app's backend, which can't be had here: the news area (newest list with its carousel,
// news, news categories, their images, the shared news pages and the images inside news content).
// Tables: newest (rows of every kind for the first page), news, newscategories.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class NewsRoutes {
	private StubServer s;

	void register(StubServer s) {
		this.s = s;
		s.route("/newestunit/newest", this::newest);
		s.route("/sgnews", this::news);
		s.route("/sgcategory", this::categories);
		s.route("/FileLocal/", r -> r.file(s.image(r.path())));
		s.route("/newspage/", this::page);
	}

	/** findSMImgForMobil, findMDImgForMobil, findImgForMobil: the image named by (the last) mediaPath. */
	private boolean image(Req r) throws Exception {
		if (!r.p("mname").endsWith("ImgForMobil")) return false;
		r.file(s.image(r.p("mediaPath")));
		return true;
	}

	/** findForMobilWithTimgs (with the isShowTop rows as carousel "timg" on the first page), findForMobil. */
	private void newest(Req r) throws Exception {
		if (image(r) || !r.p("mname").startsWith("findForMobil")) return;
		List<Map<String, Object>> all = Data.newestFirst(s.table("newest"));
		Map<String, Object> answer = Data.rows(Data.page(Data.filter(all, r.params, "isShowTop"), r));
		if (r.p("mname").equals("findForMobilWithTimgs") && r.intP("startIndex", 0) == 0)
			answer.put("timg", Data.filter(all, Collections.singletonMap("isShowTop", "1")));
		answer.put("cdate", Data.today());
		r.json(answer);
	}

	/** findForMobil, findEForMobil: news filtered by id, categoryId, keyWords and category (a category name: it and its children). */
	private void news(Req r) throws Exception {
		if (image(r) || !r.p("mname").matches("findE?ForMobil")) return;
		List<Map<String, Object>> list = Data.filter(s.table("news"), r.params);
		if (!r.p("category").isEmpty()) {
			Set<String> ids = new HashSet<String>();
			for (Map<String, Object> c : s.table("newscategories"))
				if (r.p("category").equals(c.get("name"))) ids.add((String) c.get("id"));
			for (Map<String, Object> c : s.table("newscategories"))
				if (ids.contains(c.get("parentId"))) ids.add((String) c.get("id"));
			List<Map<String, Object>> in = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : list)
				if (ids.contains(n.get("categoryId"))) in.add(n);
			list = in;
		}
		Map<String, Object> answer = Data.rows(Data.page(Data.newestFirst(list), r));
		answer.put("cdate", Data.today());
		r.json(answer);
	}

	/** findTopForMobil: the categories under pname (top-level ones when neither pname nor id is given), filtered by the other params. */
	private void categories(Req r) throws Exception {
		if (!r.p("mname").equals("findTopForMobil")) return;
		String parent = "";
		if (!r.p("pname").isEmpty()) {
			Map<String, Object> p = s.find("newscategories", "name", r.p("pname"));
			parent = p == null ? "-" : (String) p.get("id");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : Data.filter(s.table("newscategories"), r.params))
			if (!r.p("id").isEmpty() && r.p("pname").isEmpty() || parent.equals(c.get("parentId"))) list.add(c);
		r.json(Data.rows(Data.page(list, r)));
	}

	/** /newspage/<id>.html: the page a news item's sharedUrl names. */
	private void page(Req r) throws Exception {
		String id = r.path().substring("/newspage/".length()).replace(".html", "");
		Map<String, Object> n = s.find("news", "id", id);
		if (n == null) return;
		r.html("<html><head><meta charset=\"UTF-8\"><title>" + n.get("title") + "</title></head><body><h3>"
				+ n.get("title") + "</h3><p>" + n.get("createDateStr") + "</p>" + n.get("content") + "</body></html>");
	}
}
