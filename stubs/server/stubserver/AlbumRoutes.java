// Stand-in for the app's backend, which can't be had here: the album area (e-books and picture albums,
// their categories, tables of contents, images and pages, and each album's package, a zip built on request).
// Tables: ebpaalbums, ebpacategories, ebpadirs, ebpaimages, ebpapages.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class AlbumRoutes {
	private static final Pattern LOCAL_IMG = Pattern.compile("src=\"/FileLocal/([^\"]+)\"");
	private StubServer s;

	void register(StubServer s) {
		this.s = s;
		s.route("/pcaunit/pca", this::pca);
		s.route("/pcaunit/category", r -> r.json(Data.rows(Data.page(Data.filter(s.table("ebpacategories"), r.params), r))));
		s.route("/pcaunit/picimgs", r -> r.json(Data.rows(Data.page(Data.filter(s.table("ebpaimages"), r.params), r))));
		s.route("/pcaunit/ebook", r -> r.json(Data.rows(Data.page(Data.filter(s.table("ebpapages"), r.params), r))));
		s.route("/pcaunit/pcaimgs/", r -> r.file(s.image(r.path())));
		s.route("/pcaunit/pcapage/", this::page);
	}

	/**
	 * findForMobil: albums filtered by id, categoryId, keyWords, newest first, paged; findDirsForMobil: the
	 * entries of masterId in order; findImgForMobil: the image named by mediaPath; downForMobil: the package.
	 */
	private void pca(Req r) throws Exception {
		String m = r.p("mname");
		if (m.equals("findForMobil"))
			r.json(Data.rows(Data.page(Data.newestFirst(Data.filter(s.table("ebpaalbums"), r.params)), r)));
		else if (m.equals("findDirsForMobil"))
			r.json(Data.rows(Data.page(Data.filter(s.table("ebpadirs"), r.params), r)));
		else if (m.equals("findImgForMobil"))
			r.file(s.image(r.p("mediaPath")));
		else if (m.equals("downForMobil"))
			download(r);
	}

	private List<Map<String, Object>> of(String table, String field, Object id) {
		return Data.filter(s.table(table), Collections.singletonMap(field, String.valueOf(id)));
	}

	/**
	 * The package: dir.nd (name, type, cover, entries), imgs/ (cover, album images, page images),
	 * and imgInfo.nd for a picture album or htmls/<pageId>.html for an e-book, whose images point to ../imgs/.
	 */
	private void download(Req r) throws Exception {
		Map<String, Object> a = s.find("ebpaalbums", "id", r.p("id"));
		if (a == null) return;
		Set<String> imgs = new LinkedHashSet<String>();
		imgs.add((String) a.get("middleImgPath"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		put(zip, "dir.nd", Data.json(Data.obj("epname", a.get("name"), "dtype", a.get("dataType"),
				"mimg", a.get("middleImgPath"), "dirs", of("ebpadirs", "masterId", a.get("id")))));
		if ("2".equals(a.get("dataType"))) {
			List<Map<String, Object>> rows = of("ebpaimages", "picId", a.get("id"));
			for (Map<String, Object> i : rows) imgs.add((String) i.get("mediaPath"));
			put(zip, "imgInfo.nd", Data.json(Data.rows(rows)));
		} else {
			for (Map<String, Object> p : of("ebpapages", "picId", a.get("id"))) {
				Matcher mt = LOCAL_IMG.matcher((String) p.get("content"));
				while (mt.find()) imgs.add(mt.group(1));
				put(zip, "htmls/" + p.get("id") + ".html", "<html><head><meta charset=\"UTF-8\"></head><body>"
						+ mt.replaceAll("src=\"../imgs/$1\"") + "</body></html>");
			}
		}
		for (String i : imgs) {
			zip.putNextEntry(new ZipEntry("imgs/" + i));
			zip.write(Files.readAllBytes(s.image(i).toPath()));
		}
		zip.close();
		r.send(200, "application/zip", bytes.toByteArray());
	}

	private static void put(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes("UTF-8"));
	}

	/** /pcaunit/pcapage/<id>.html: the page an album's sharedUrl names. */
	private void page(Req r) throws Exception {
		Map<String, Object> a = s.find("ebpaalbums", "id", r.path().substring("/pcaunit/pcapage/".length()).replace(".html", ""));
		if (a == null) return;
		r.html("<html><head><meta charset=\"UTF-8\"><title>" + a.get("name") + "</title></head><body><h3>" + a.get("name")
				+ "</h3><p>" + a.get("description") + "</p></body></html>");
	}
}
