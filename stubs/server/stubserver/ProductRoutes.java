// Stand-in for the app's backend, which can't be had here: the product area (products with their images,
// product categories, the image files under /productunit/productimgs/ and the product pages of sharedUrl).
// Tables: products, productimgs (productId: the product an image belongs to), productcategories.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ProductRoutes {
	private StubServer s;

	void register(StubServer s) {
		this.s = s;
		s.route("/productunit/product", this::products);
		s.route("/productunit/category", r -> r.json(Data.rows(Data.page(Data.filter(s.table("productcategories"), r.params), r))));
		s.route("/productunit/productimgs/", r -> r.file(s.image(r.path())));
		s.route("/productunit/page/", r -> page(s, r, "products"));
	}

	/**
	 * findForMobil: products filtered by id, categoryId, keyWords; findTopImgForMobil: the same with their
	 * images. Newest first, paged. A product asked for by id always comes with its images (the detail page).
	 */
	private void products(Req r) throws Exception {
		String m = r.p("mname");
		if (!m.equals("findForMobil") && !m.equals("findTopImgForMobil")) return;
		List<Map<String, Object>> list = Data.page(Data.newestFirst(Data.filter(s.table("products"), r.params)), r);
		boolean imgs = m.equals("findTopImgForMobil") || !r.p("id").isEmpty();
		r.json(Data.rows(withImgs(s, list, imgs ? "productimgs" : null, "productId")));
	}

	/** Copies of the records with "proimgs": the records of imgTable whose key is the record's id (none when imgTable is null). */
	static List<Map<String, Object>> withImgs(StubServer s, List<Map<String, Object>> list, String imgTable, String key) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rec : list) {
			Map<String, Object> m = new LinkedHashMap<String, Object>(rec);
			m.put("proimgs", imgTable == null ? Collections.emptyList()
					: Data.filter(s.table(imgTable), Collections.singletonMap(key, (String) rec.get("id"))));
			out.add(m);
		}
		return out;
	}

	/** /<unit>/page/<id>.html: the page a record's sharedUrl names (name, description, cover image). */
	static void page(StubServer s, Req r, String table) throws Exception {
		String id = r.path().substring(r.path().lastIndexOf('/') + 1).replace(".html", "");
		Map<String, Object> m = s.find(table, "id", id);
		if (m == null) return;
		r.html("<html><head><meta charset=\"UTF-8\"><title>" + m.get("name") + "</title></head><body><h3>" + m.get("name")
				+ "</h3><p>" + m.get("description") + "</p><img src=\"/FileLocal/" + m.get("mediaPath") + "\"></body></html>");
	}
}
