// Stand-in for the app's backend, which can't be had here: the image-story area (stories with their images,
// story categories, the cover and image files, and the story pages of sharedUrl).
// Tables: imgsees, imgseeimgs (storyId: the story an image belongs to), imgseecategories.
package stubserver;

import java.util.List;
import java.util.Map;

class ImgSeeRoutes {
	private StubServer s;

	void register(StubServer s) {
		this.s = s;
		s.route("/imgseeunit/imgsee", this::imgsees);
		s.route("/imgseeunit/category", r -> r.json(Data.rows(Data.page(Data.filter(s.table("imgseecategories"), r.params), r))));
		s.route("/imgseeunit/imgseeimgs/", r -> r.file(s.image(r.p("mediaPath"))));
		s.route("/imgseeunit/page/", r -> ProductRoutes.page(s, r, "imgsees"));
	}

	/**
	 * By mname: findForMobil (stories filtered by id, categoryId, keyWords; with their images when asked for
	 * by id), findTopImgForMobil (the same, with their images), findImgForMobil (the file of an image, by mediaPath),
	 * findStartImg (tmpisAppstart=true: {"model":{...}} of the newest story flagged tmpisAppstart, an empty body when none).
	 */
	private void imgsees(Req r) throws Exception {
		String m = r.p("mname");
		if (m.equals("findImgForMobil")) {
			r.file(s.image(r.p("mediaPath")));
		} else if (m.equals("findForMobil") || m.equals("findTopImgForMobil")) {
			List<Map<String, Object>> list = Data.page(Data.newestFirst(Data.filter(s.table("imgsees"), r.params)), r);
			boolean imgs = m.equals("findTopImgForMobil") || !r.p("id").isEmpty();
			r.json(Data.rows(ProductRoutes.withImgs(s, list, imgs ? "imgseeimgs" : null, "storyId")));
		} else if (m.equals("findStartImg")) {
			List<Map<String, Object>> list = Data.newestFirst(Data.filter(s.table("imgsees"), r.params));
			if (list.isEmpty()) r.text("");
			else r.json(Data.obj("model", ProductRoutes.withImgs(s, list.subList(0, 1), "imgseeimgs", "storyId").get(0)));
		}
	}
}
