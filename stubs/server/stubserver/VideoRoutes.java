// Stand-in for the app's backend, which can't be had here: the video area (videos, their categories, and
// the files under /videounit/videos/: images from data/images, videos from data/videos).
// Tables: videos, videocategories.
package stubserver;

class VideoRoutes {
	private StubServer s;

	void register(StubServer s) {
		this.s = s;
		s.route("/videounit/video", this::videos);
		s.route("/videounit/category", r -> r.json(Data.rows(Data.page(Data.filter(s.table("videocategories"), r.params), r))));
		s.route("/videounit/videos/", this::file);
	}

	/** findForMobil: videos filtered by id, categoryId, keyWords, isEnterApolloTopVideo; newest first, paged. */
	private void videos(Req r) throws Exception {
		if (!r.p("mname").equals("findForMobil")) return;
		r.json(Data.rows(Data.page(Data.newestFirst(Data.filter(s.table("videos"), r.params)), r)));
	}

	private void file(Req r) throws Exception {
		String name = r.path().substring(r.path().lastIndexOf('/') + 1);
		r.file(s.image(name).isFile() ? s.image(name) : s.file("videos/" + name));
	}
}
