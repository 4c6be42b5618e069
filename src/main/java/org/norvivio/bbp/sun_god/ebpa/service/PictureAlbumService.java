/*
 * Fetches picture albums, their directory entries, images, ebook pages and categories, either from
 * a remote module over HTTP as JSON or from album zip packages on external storage. Remote lookups
 * all follow one path: build a query URL under modulepath, read the whole response body, take its
 * "rows" array and hand each object to the entity's own parser. Local lookups depend on a zip
 * named after the album id in the album folder, which is extracted into a sibling folder holding
 * dir.nd, imgInfo.nd, imgs and htmls. isDownloaded checks for that zip, and its result steers
 * findPictureAlbums and findEbooks to the local or the remote branch. Most failures are printed
 * and returned as null or an empty list rather than thrown.
 */
package org.norvivio.bbp.sun_god.ebpa.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.ebpa.model.CategoryEntity;
import org.norvivio.bbp.sun_god.ebpa.model.DirEntity;
import org.norvivio.bbp.sun_god.ebpa.model.EbookEntity;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumEntity;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumImgsEntity;
import org.norvivio.bbp.sun_god.favorites.dao.IFavoriteDao;
import org.norvivio.bbp.sun_god.favorites.model.FavoriteEntity;
import org.norvivio.bbp.sun_god.product.model.ProductCategoryEntity;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.FileUtils;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.StringUtil;
import org.norvivio.bbp.sun_god.utils.ZipUtils;

public class PictureAlbumService implements IPictureAlbumService {
	private ConfigEntity configer = ConfigEntity.getInstance();
	/**
	 * Field initializers run in text order, so configer is already set when this base URL is
	 * built; every request path in the class starts from it.
	 */
	public String modulepath = configer.server + "/pcaunit";

	/**
	 * Filled from the Regeditor registry on each favoriteMe call and kept here afterwards.
	 */
	private IFavoriteDao favoritedao = null;

	@Override
	public List<PictureAlbumEntity> findEntitys(PictureAlbumEntity paramEntity, String... methodName) {
		// First page with 20 rows, so startIndex=0 and limitSize=20.
		return findEntitys(paramEntity, 0, 20, methodName);
	}

	@Override
	public List<PictureAlbumEntity> findEntitys(PictureAlbumEntity infoentity, int pageIndex, int pageSize,
			String... methodName) {
		StringBuilder builder;
		builder = new StringBuilder();
		List<PictureAlbumEntity> entityLis = new ArrayList<PictureAlbumEntity>();
		String mname = "findForMobil";

		// Only the first varargs value is used; with none, the default query method name stays in
		// place.
		if (methodName != null && methodName.length > 0) {
			mname = methodName[0];
		}
		String path = modulepath + "/pca?mname=" + mname;
		if (infoentity != null) {
			if (infoentity.getId() != null) {
				path += "&id=" + infoentity.getId();
			}
			if (infoentity.getCategoryId() != null) {
				path += "&categoryId=" + infoentity.getCategoryId();
			}
			if (StringUtil.isValid(infoentity.keyWords)) {
				path += "&keyWords=" + Uri.encode(infoentity.keyWords);
			}
			// A valid category id is sent twice, as categoryId and as category, so either
			// parameter name can match on the server.
			if (StringUtil.isValid(infoentity.getCategoryId())) {
				path += "&category=" + infoentity.getCategoryId();
			}
		}
		// The offset is counted in rows, not pages: pageIndex 2 with pageSize 20 gives
		// startIndex=40&limitSize=20.
		path += "&startIndex=" + (pageIndex * pageSize) + "&limitSize=" + pageSize + "&?";
		try {
			String restr = HttpTool.getRequest(path);
			// An empty response gives null from the converter, while a network or JSON failure
			// leaves the empty list made above. Callers must handle both.
			entityLis = jsonDataToPictureAlbumEntity(restr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityLis;
	}

	@Override
	public List<PictureAlbumEntity> findEntitysFromLocal(PictureAlbumEntity pe, String... methodName) throws ZipException,
			IOException {
		List<PictureAlbumEntity> entityLis;
		String filepath = FileUtils.getSDPath() + ConfigEntity.ebpaDir;
		File f = new File(filepath);
		if (!f.exists()) {
			// With no album folder there is nothing to list, so this returns null rather than an
			// empty list.
			return null;
		}
		entityLis = new ArrayList<PictureAlbumEntity>();
		File[] zipfiles = f.listFiles();
		for (File ff : zipfiles) {
			if (!ff.isFile() || !ff.getName().endsWith(".zip")) {
				continue;
			}
			PictureAlbumEntity entity = new PictureAlbumEntity();
			// The zip name without its extension is the album id, for example "a1.zip" gives id
			// "a1", extracted into folder "a1" beside it.
			String fnameNoExt = ff.getName().substring(0, ff.getName().lastIndexOf("."));
			entity.setId(fnameNoExt);
			entity.isDownloaded = 1;

			// 未解压时先解压，解压失败则返回null
			File dirFile = new File(filepath + fnameNoExt);
			if (!dirFile.exists()) {
				try {
					ZipUtils.unzip(ff.getAbsolutePath(), filepath + fnameNoExt);
				} catch (Exception e) {
					e.printStackTrace();
					// A single failed extraction abandons the whole listing, not just that album.
					return null;
				}
			}
			File dirNdFile = new File(filepath + fnameNoExt + "/dir.nd");
			// Only the side effect is used here: the returned dir list is dropped, while the
			// entity gets its name, data type and cover image path. If dir.nd is missing, the
			// entity is still added with only its id and download flag.
			parseFileToDir(dirNdFile, entity);
			entityLis.add(entity);
		}
		return entityLis;
	}

	/**
	 * Parses a dir.nd JSON file into directory entries, each linked back to entity. Returns null
	 * when the file is absent or any required key ("dirs", "epname", "dtype") is missing, because
	 * a JSONException ends the whole parse.
	 */
	private List<DirEntity> parseFileToDir(File dirFile, PictureAlbumEntity entity) {
		List<DirEntity> entityLis;
		if (!dirFile.exists()) {
			return null;
		}
		FileInputStream fb = null;
		ByteArrayOutputStream bo = null;
		entityLis = new ArrayList<DirEntity>();
		try {
			StringBuilder builder;
			builder = new StringBuilder();
			String fstr = readFileToString(dirFile);
			JSONObject json = new JSONObject(fstr);
			JSONArray dirArray = json.getJSONArray("dirs");
			// entity may be null, as from findDirFromLocal without a master; then only the dir
			// entries are built.
			if (entity != null) {
				entity.setName(json.getString("epname"));
				entity.setDataType(json.getString("dtype"));
				String filepath = FileUtils.getSDPath() + ConfigEntity.ebpaDir + entity.getId() + "/imgs";
				// "mimg" is optional; without it localImgPath is left as it was.
				if (!json.isNull("mimg")) {
					entity.localImgPath = filepath + "/" + json.getString("mimg");
				}
			}
			for (int j = 0; j < dirArray.length(); j++) {
				DirEntity dirEntity = new DirEntity();
				dirEntity.parseJSONData(dirArray.getJSONObject(j));
				// Each entry keeps a reference to its album and, when there is one, the album id
				// as masterId, so later local lookups can find the album folder.
				dirEntity.masterEntity = entity;
				if (entity != null) {
					dirEntity.setMasterId(entity.getId());
				}
				entityLis.add(dirEntity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (bo != null)
					bo.close();
				if (fb != null)
					fb.close();
			} catch (IOException e) {
			}

		}
		return entityLis;
	}

	/**
	 * Null or empty input gives null, not an empty list. A body without a "rows" array throws, and
	 * the caller catches it.
	 */
	private List<PictureAlbumEntity> jsonDataToPictureAlbumEntity(String jsonStr) throws JSONException {
		List<PictureAlbumEntity> entityLis;
		if (jsonStr != null && !"".equals(jsonStr)) {
			entityLis = new ArrayList<PictureAlbumEntity>();
			JSONArray jsonArray = jsonJsonInfo(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				PictureAlbumEntity entity = new PictureAlbumEntity();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				entity.parseJSONData(jsonObject);
				entityLis.add(entity);
			}
		} else {
			entityLis = null;
		}
		return entityLis;
	}

	/**
	 * Every server response and both local .nd files share this shape: a top-level object whose
	 * "rows" array holds the records.
	 */
	private JSONArray jsonJsonInfo(String jsonStr) throws JSONException {
		JSONArray jsonArray = null;
		if (jsonStr != null && !"".equals(jsonStr)) {
			JSONObject jsonobject = new JSONObject(jsonStr);
			jsonArray = jsonobject.getJSONArray("rows");
		}
		return jsonArray;
	}

	@Override
	public List<PictureAlbumEntity> findTopImgs(PictureAlbumEntity paramEntity) {
		// A blank entity adds no filter parameters, so the top-image query runs unfiltered.
		if (paramEntity == null) {
			paramEntity = new PictureAlbumEntity();
		}
		return findEntitys(paramEntity, "findTopImgForMobil");
	}

	@Override
	public PictureAlbumEntity findProductDetail(PictureAlbumEntity paramEntity) {
		PictureAlbumEntity album = null;
		// Reuses the list query and keeps only the first row, or null when nothing matched or the
		// request failed.
		List<PictureAlbumEntity> singlEntitys = findEntitys(paramEntity, "findForMobil");
		if (singlEntitys != null && !singlEntitys.isEmpty()) {
			album = singlEntitys.get(0);
		}
		return album;
	}

	@Override
	public List<CategoryEntity> findCategory(ProductCategoryEntity paramEntity) {
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder;
		builder = new StringBuilder();
		List<CategoryEntity> entityLis = new ArrayList<CategoryEntity>();
		String mname = "findForMobil";

		String path = modulepath + "/category?mname=" + mname;
		if (paramEntity != null) {
			if (paramEntity.getId() != null) {
				path += "&id=" + paramEntity.getId();
			}
		}
		// Categories are fetched in one request with startIndex 0 and limitSize 200000 instead of
		// by page.
		path += "&startIndex=0&limitSize=200000";
		HttpGet get = new HttpGet(path);
		try {
			HttpResponse response = client.execute(get);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			// Lines are concatenated without separators, which JSON parsing tolerates because line
			// breaks are only whitespace between tokens.
			String s = reader.readLine();
			while (s != null) {
				builder.append(s);
				s = reader.readLine();
			}
			entityLis = jsonDataToCategory(builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityLis;
	}

	private List<CategoryEntity> jsonDataToCategory(String jsonStr) throws JSONException {
		List<CategoryEntity> entityLis;
		if (jsonStr != null && !"".equals(jsonStr)) {
			entityLis = new ArrayList<CategoryEntity>();
			JSONArray jsonArray = jsonJsonInfo(jsonStr);
			// A leading entry with a null id, labelled from the activity's modelNames[3], is put
			// before the server's rows, so n rows give a list of n+1.
			CategoryEntity allcategory = new CategoryEntity();
			allcategory.setCname(SunGodActivity.getInstance().modelNames[3]);
			allcategory.setId(null);
			entityLis.add(allcategory);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				CategoryEntity entity = new CategoryEntity();
				entity.parseJSONData(jsonObject);
				entityLis.add(entity);
			}
		} else {
			entityLis = null;
		}
		return entityLis;
	}

	@Override
	public PictureAlbumEntity findProductImsgs(PictureAlbumEntity paramEntity) {
		return null;
	}

	@Override
	public PictureAlbumEntity findDetailImsgs(PictureAlbumEntity paramEntity) {
		return null;
	}

	@Override
	public void favoriteMe(PictureAlbumEntity paramEntity) throws Exception {
		// paramEntity must be non-null; its id serves as both the favorite id and the detail id.
		FavoriteEntity favorite = new FavoriteEntity();
		favorite.setTitle(paramEntity.getName());
		favorite.setDescription(paramEntity.getDescription());
		favorite.setId(paramEntity.getId());
		favorite.setDetailid(paramEntity.getId());
		favorite.setMediaPath(paramEntity.getMiddleImgPath());
		// Category ALBUM is the default. Data type "1" switches it to BOOKS.
		favorite.setCategory(IFavoriteDao.ALBUM);
		if ("1".equals(paramEntity.getDataType())) {
			favorite.setCategory(IFavoriteDao.BOOKS);
		}
		favoritedao = Regeditor.getInstance().getService(IFavoriteDao.class);
		// Duplicates are skipped by detail id, so favoriting the same album twice stores one
		// record.
		if (favoritedao.findByDetailId(paramEntity.getId()) == null) {
			favoritedao.create(favorite);
		}
	}

	@Override
	public List<DirEntity> findDirs(DirEntity paramEntity) {
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder;
		builder = new StringBuilder();
		List<DirEntity> entityLis = new ArrayList<DirEntity>();
		String mname = "findDirsForMobil";

		// Dir entries come from the same endpoint as albums, with a different method name and
		// filtered by the master album's id.
		String path = modulepath + "/pca?mname=" + mname;
		if (paramEntity != null) {
			if (paramEntity.getId() != null) {
				path += "&id=" + paramEntity.getId();
			}
			if (paramEntity.masterEntity != null) {
				path += "&masterId=" + paramEntity.masterEntity.getId();
			}
		}
		path += "&startIndex=0&limitSize=200000";
		HttpGet get = new HttpGet(path);
		try {
			HttpResponse response = client.execute(get);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String s = reader.readLine();
			while (s != null) {
				builder.append(s);
				s = reader.readLine();
			}
			entityLis = jsonDataToDir(builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityLis;
	}

	@Override
	public List<DirEntity> findDirFromLocal(DirEntity paramEntity) {
		// The album id comes from masterId, or else from the master entity; paramEntity itself
		// must be non-null.
		String epbaId = paramEntity.getMasterId();
		if (!StringUtil.isValid(epbaId) && paramEntity.masterEntity != null) {
			epbaId = paramEntity.masterEntity.getId();
		}
		String filepath = FileUtils.getSDPath() + ConfigEntity.ebpaDir + epbaId;
		File f = new File(filepath);
		File dirFile = new File(filepath + "/dir.nd");
		if (!f.exists() || !dirFile.exists()) {
			// 目录或dir.nd不存在时重新解压zip文件
			File zipf = new File(FileUtils.getSDPath() + ConfigEntity.ebpaDir + epbaId + ".zip");
			if (zipf.exists()) {
				try {
					ZipUtils.unzip(zipf.getAbsolutePath(), filepath + "/");
				} catch (Exception e) {
					e.printStackTrace();
					// After a failed extraction the partial folder is removed so the next call
					// tries extracting again.
					if (f.exists()) {
						f.delete();
					}
				}
			} else {
				return null;
			}
		}
		// Checked again because extraction may have just created dir.nd.
		if (dirFile.exists()) {
			return parseFileToDir(dirFile, paramEntity.masterEntity);
		}
		return null;
	}

	private List<DirEntity> jsonDataToDir(String jsonStr) throws JSONException {
		List<DirEntity> entityLis;
		if (jsonStr != null && !"".equals(jsonStr)) {
			entityLis = new ArrayList<DirEntity>();
			JSONArray jsonArray = jsonJsonInfo(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				DirEntity entity = new DirEntity();
				entity.parseJSONData(jsonObject);
				entityLis.add(entity);
			}
		} else {
			entityLis = null;
		}
		return entityLis;
	}

	@Override
	public List<PictureAlbumImgsEntity> findPictureAlbums(PictureAlbumImgsEntity paramEntity) {
		List<PictureAlbumImgsEntity> list;
		PictureAlbumEntity tentity = new PictureAlbumEntity();
		tentity.setId(paramEntity.getPicId());
		// A stored zip for the album id picId takes priority over the server.
		if (isDownloaded(tentity) > 0) {
			list = findLocalPictureAlbums(paramEntity);
		} else {

			HttpClient client = new DefaultHttpClient();
			StringBuilder builder;
			builder = new StringBuilder();
			list = new ArrayList<PictureAlbumImgsEntity>();
			String mname = "findForMobil";

			String path = modulepath + "/picimgs?mname=" + mname;
			// This null check comes after paramEntity has already been dereferenced above, so
			// callers must pass a non-null value.
			if (paramEntity != null) {
				if (paramEntity.getId() != null) {
					path += "&id=" + paramEntity.getId();
				}
				if (paramEntity.getPicId() != null) {
					path += "&picId=" + paramEntity.getPicId();
				}
			}
			path += "&startIndex=0&limitSize=200000";
			HttpGet get = new HttpGet(path);
			try {
				HttpResponse response = client.execute(get);
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String s = reader.readLine();
				while (s != null) {
					builder.append(s);
					s = reader.readLine();
				}
				// Success returns the parsed rows directly, which is null for an empty body; a
				// failure falls through to the empty list below.
				return jsonDataToPictureAlbum(builder.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public List<PictureAlbumImgsEntity> findLocalPictureAlbums(PictureAlbumImgsEntity paramEntity) {
		List<PictureAlbumImgsEntity> entityLis;
		entityLis = null;
		try {

			String epbaId = paramEntity.getPicId();
			String filepath = FileUtils.getSDPath() + ConfigEntity.ebpaDir + epbaId + "/imgs";
			String imgDesFile = FileUtils.getSDPath() + ConfigEntity.ebpaDir + epbaId + "/imgInfo.nd";
			File f = new File(filepath);
			// Both the imgs folder and imgInfo.nd must exist, otherwise null is returned.
			if (!f.exists()) {
				return null;
			}
			File imgdesf = new File(imgDesFile);
			if (!imgdesf.exists()) {
				return null;
			}
			entityLis = new ArrayList<PictureAlbumImgsEntity>();
			File[] imgFiles = f.listFiles();
			JSONArray jsonArray = null;
			String imgJsonInfo = readFileToString(imgdesf);
			if (imgJsonInfo != null) {
				jsonArray = jsonJsonInfo(imgJsonInfo);
			}
			// readFileToString returns "" on a read failure, and jsonJsonInfo turns "" into null,
			// so an unreadable imgInfo.nd also ends here with null.
			if (jsonArray == null) {
				return null;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				PictureAlbumImgsEntity entity = new PictureAlbumImgsEntity();
				entity.parseLocalJSONData(jsonObject);
				// Images are matched by exact file name against the record's media path; with no
				// match localPath stays unset but the record is still listed.
				for (File ff : imgFiles) {
					if (ff.getName().equals(entity.getMediaPath())) {
						entity.localPath = ff.getAbsolutePath();
						break;
					}
				}
				entityLis.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityLis;
	}

	/**
	 * Reads the whole file into memory in 1024-byte chunks and decodes it once as UTF-8 at the
	 * end, so a multi-byte character split across two chunks still decodes correctly. Returns ""
	 * when the file cannot be read.
	 */
	public String readFileToString(File f) {
		BufferedInputStream input = null;
		ByteArrayOutputStream bo = null;
		StringBuilder sb = new StringBuilder();
		try {
			byte[] b = new byte[1024];
			int rlength;
			input = new BufferedInputStream(new FileInputStream(f));
			bo = new ByteArrayOutputStream();
			while ((rlength = input.read(b)) != -1) {
				bo.write(b, 0, rlength);
			}
			sb.append(new String(bo.toByteArray(), "UTF-8"));
			bo.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bo != null)
					bo.close();
				if (input != null)
					input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Same shape as the other converters, but records go through parseJSONData, whereas local
	 * image records use parseLocalJSONData.
	 */
	private List<PictureAlbumImgsEntity> jsonDataToPictureAlbum(String jsonStr) throws JSONException {
		List<PictureAlbumImgsEntity> entityLis;
		if (jsonStr != null && !"".equals(jsonStr)) {
			entityLis = new ArrayList<PictureAlbumImgsEntity>();
			JSONArray jsonArray = jsonJsonInfo(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				PictureAlbumImgsEntity entity = new PictureAlbumImgsEntity();
				entity.parseJSONData(jsonObject);
				entityLis.add(entity);
			}
		} else {
			entityLis = null;
		}
		return entityLis;
	}

	@Override
	public List<EbookEntity> findEbooks(EbookEntity pe) {
		List<EbookEntity> list;
		PictureAlbumEntity tentity = new PictureAlbumEntity();
		// pe must be non-null, since its picId is read before the null check below.
		tentity.setId(pe.getPicId());
		if (isDownloaded(tentity) > 0) {
			list = findEbooksFromLocal(pe);
		} else {

			Map<String, String> params = new HashMap<String, String>();
			list = null;
			try {
				if (pe != null) {
					if (pe.getId() != null) {
						params.put("id", pe.getId());
					}
					if (pe.getPicId() != null) {
						params.put("picId", pe.getPicId());
					}
				}
				// Unlike the other remote lookups this one is a POST, with the filters sent as
				// form parameters instead of in the query string.
				String jsonstr = HttpTool.postRequest(modulepath + "/ebook?mname=findForMobil", params);
				if (!StringUtil.isValid(jsonstr)) {
					list = null;
				} else {
					list = jsonDataToEbooks(jsonstr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Lists the ".html" files of the htmls folder; directories and other files are skipped.
	 */
	public List<EbookEntity> findEbooksFromLocal(EbookEntity pe) {
		List<EbookEntity> entityLis;
		entityLis = null;
		try {
			String epbaId = pe.getPicId();
			String filepath = FileUtils.getSDPath() + ConfigEntity.ebpaDir + epbaId + "/htmls";
			File f = new File(filepath);
			if (!f.exists()) {
				return null;
			}
			entityLis = new ArrayList<EbookEntity>();
			File[] htmlfiles = f.listFiles();
			// listFiles has no order; the packages name their pages in page order.
			Arrays.sort(htmlfiles);
			for (File ff : htmlfiles) {
				if (ff.isDirectory() || !ff.getName().endsWith(".html")) {
					continue;
				}
				EbookEntity entity = new EbookEntity();
				entity.localPath = ff.getAbsolutePath();
				// The page id is the file name without extension, for example "003.html" gives
				// "003".
				String fnameNoExt = ff.getName().substring(0, ff.getName().lastIndexOf("."));
				entity.setId(fnameNoExt);
				entityLis.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityLis;
	}

	private List<EbookEntity> jsonDataToEbooks(String jsonStr) throws JSONException {
		List<EbookEntity> entityLis;
		if (jsonStr != null && !"".equals(jsonStr)) {
			entityLis = new ArrayList<EbookEntity>();
			JSONArray jsonArray = jsonJsonInfo(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				EbookEntity entity = new EbookEntity();
				entity.parseJSONData(jsonObject);
				String mediaPath = entity.getMediaPath();
				try {
					// URLEncoder turns spaces into "+", so "a b.jpg" becomes "a+b.jpg". If
					// encoding throws, for example on a null path, the raw value is used instead.
					mediaPath = URLEncoder.encode(mediaPath, "utf-8");
				} catch (Exception e) {
				}
				// The server's media path is replaced by a full image URL, for example id 7 gives
				// modulepath + "/pca?mname=findImgForMobil&id=7&mediaPath=a+b.jpg".
				entity.setMediaPath(modulepath + "/pca?mname=findImgForMobil&id=" + entity.getId() + "&mediaPath="
						+ mediaPath);
				entityLis.add(entity);
			}
		} else {
			entityLis = null;
		}
		return entityLis;
	}

	@Override
	public int isDownloaded(PictureAlbumEntity pe) {
		// Returns 1 when the album's zip exists and 0 otherwise, including for a null entity;
		// callers test for > 0.
		int downloaded = 0;
		if (pe != null) {
			String filepath = FileUtils.getSDPath() + "/" + ConfigEntity.ebpaDir + pe.getId() + ".zip";
			File f = new File(filepath);
			if (f.exists()) {
				downloaded = 1;
			}
		}
		return downloaded;
	}

	@Override
	public void deleteLocal(PictureAlbumEntity paramEntity) {
		// Removes both the extracted folder and the zip, so later lookups for this album no longer
		// find local data.
		String dirPath = FileUtils.getSDPath() + ConfigEntity.ebpaDir + paramEntity.getId();
		File f = new File(dirPath);
		if (f.exists())
			FileUtils.deleteAllFilesOfDir(f);
		File zipf = new File(dirPath + ".zip");
		if (zipf.exists())
			zipf.delete();
	}

	@Override
	public void clearDlState(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		// commit writes the removal synchronously before returning, unlike apply.
		prefs.edit().remove("downloadId").commit();
	}
}
