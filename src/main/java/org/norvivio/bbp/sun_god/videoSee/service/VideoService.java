/*
 * Fetches video and category lists from the server's videounit endpoints, parses each response's
 * rows array into entities, and answers local questions about downloaded files, favourites and
 * stored records. Every video list query runs through the paged findVideo, which builds a query
 * string from the filter entity and hands the response to jsonDataToVideoEntity. The single-item
 * finders take the first row of that list. One lazily created instance holds the DAOs obtained
 * from Regeditor and the shared configuration.
 */
package org.norvivio.bbp.sun_god.videoSee.service;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.favorites.dao.IFavoriteDao;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.StringUtil;
import org.norvivio.bbp.sun_god.videoSee.dao.IVideoDao;
import org.norvivio.bbp.sun_god.videoSee.model.VideoCategoryEntity;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;

public class VideoService implements IVideoService {

	private VideoService() {

	}

	/**
	 * Field initializers run in textual order, so regditor must stay above the two DAO fields that
	 * read from it.
	 */
	Regeditor regditor = Regeditor.getInstance();
	IFavoriteDao favoriteDao = (IFavoriteDao) regditor
			.getDao(IFavoriteDao.class);
	IVideoDao videoDao = (IVideoDao) regditor.getDao(IVideoDao.class);

	private static VideoService instance = null;

	/**
	 * Synchronized lazy creation yields a single instance across threads; the private constructor
	 * makes this the only way to get one.
	 */
	public static synchronized VideoService getinstance() {

		if (instance == null) {
			instance = new VideoService();
		}
		return instance;
	}

	/**
	 * 默认前20条数据
	 */
	@Override
	public List<VideoEntity> findVideo(VideoEntity videoEntity,
			String... methodName) {

		return findVideo(videoEntity, 0, 20, methodName);
	}

	@Override
	public List<VideoEntity> findVideo(VideoEntity videoEntity, int index,
			int count, String... methodName) {

		StringBuilder builder = new StringBuilder();
		List<VideoEntity> entityLis = new ArrayList<VideoEntity>();

		// Only the first extra argument is used as the server method name; with none given,
		// findForMobil is requested.
		String mname = "findForMobil";
		if (methodName != null && methodName.length > 0) {
			mname = methodName[0];
		}
		String path = configer.server + "/videounit/video?mname=" + mname;

		// A null filter or a null field adds no condition. Values are appended exactly as given,
		// including keyWords, which is inherited from the base entity.
		if (videoEntity != null) {

			if (videoEntity.getId() != null) {

				path = path + "&id=" + videoEntity.getId();
			}

			if (videoEntity.getCategoryId() != null)
				path = path + "&categoryId=" + videoEntity.getCategoryId();

			if (StringUtil.isValid(videoEntity.keyWords))
				path = path + "&keyWords=" + videoEntity.keyWords;

			if (videoEntity.getIsEnterApolloTopVideo() != null
					&& videoEntity.getIsEnterApolloTopVideo())
				path = path + "&isEnterApolloTopVideo=true";
		}

		// The page number becomes a row offset: index 2 with count 20 sends
		// startIndex=40&limitSize=20.
		path = path + "&startIndex=" + index * count + "&limitSize=" + count
				+ "&?";

		try {

			String jsonInfo = HttpTool.getRequest(path);
			builder.append(jsonInfo);
			// An empty response makes the parser return null, while a network or JSON failure
			// leaves the empty list created above, so callers can receive either.
			entityLis = jsonDataToVideoEntity(builder.toString());
		} catch (Exception e) {

			e.printStackTrace();

		}
		return entityLis;
	}

	// 封装JSON
	private List<VideoEntity> jsonDataToVideoEntity(String jsonStr)
			throws JSONException {
		List<VideoEntity> entityLis;
		// Rows are parsed in order into new entities; one malformed row throws and discards the
		// whole list.
		if (jsonStr != null && !"".equals(jsonStr)) {
			entityLis = new ArrayList<VideoEntity>();
			JSONArray jsonArray = jsonJsonInfo(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				VideoEntity entity = new VideoEntity();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				entity.parseJSONData(jsonObject);
				entityLis.add(entity);
			}
		} else {
			entityLis = null;
		}

		return entityLis;
	}

	private JSONArray jsonJsonInfo(String jsonStr) throws JSONException {
		JSONArray jsonArray;
		if (jsonStr != null && !"".equals(jsonStr)) {
			JSONObject jsonObject = new JSONObject(jsonStr);

			// The response must be a JSON object holding a rows array; otherwise getJSONArray
			// throws JSONException.
			jsonArray = jsonObject.getJSONArray("rows");
		} else {
			jsonArray = null;
		}

		return jsonArray;
	}

	/**
	 * 获取最新圖片和推薦圖片
	 */
	@Override
	public List<VideoEntity> findTopImgs(VideoEntity paramEntity) {
		VideoEntity param = paramEntity == null ? new VideoEntity()
				: paramEntity;

		// A null filter is replaced by an empty entity, which adds no conditions, and the
		// top-video server method is used.
		return findVideo(param, "findTopVideoForMobil");

	}

	/**
	 * 获取视频详情信息
	 */
	@Override
	public VideoEntity findVideoDetail(VideoEntity paramEntity) {
		VideoEntity singlEntity = null;
		// Requests the default first page of 20 matching rows and keeps only the first; an empty
		// or null list gives null.
		List<VideoEntity> singlEntitys = findVideo(paramEntity, "findForMobil");

		if (singlEntitys != null && !singlEntitys.isEmpty()) {
			singlEntity = singlEntitys.get(0);
		}

		return singlEntity;
	}

	/**
	 * 获取顶部广告视频信息
	 */
	@Override
	public VideoEntity findVideoTopImg(VideoEntity paramEntity) {
		VideoEntity singlEntity = null;
		// Uses the same query and first-row rule as findVideoDetail.
		List<VideoEntity> singlEntitys = findVideo(paramEntity, "findForMobil");

		if (singlEntitys != null && !singlEntitys.isEmpty()) {
			singlEntity = singlEntitys.get(0);
		}

		return singlEntity;
	}

	// 获取分类列表
	@Override
	public List<VideoCategoryEntity> findCategory(
			VideoCategoryEntity paramEntity) {
		HttpClient client = new DefaultHttpClient();

		StringBuilder builder = new StringBuilder();
		List<VideoCategoryEntity> entityLis = new ArrayList<VideoCategoryEntity>();

		String mname = "findForMobil";

		String path = configer.server + "/videounit/category?mname=" + mname;

		if (paramEntity != null && paramEntity.getId() != null) {

			path = path + "&id=" + paramEntity.getId();
		}

		// A limit of 200000 fetches the categories in one request instead of page by page.
		path = path + "&startIndex=0&limitSize=200000";

		// 服务器路径
		HttpGet get = new HttpGet(path);
		try {
			HttpResponse response = client.execute(get);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));

			for (String s = reader.readLine(); s != null; s = reader
					.readLine()) {

				builder.append(s);
			}

			entityLis = jsonDataToCategory(builder.toString());
		} catch (Exception e) {

			e.printStackTrace();

		}

		return entityLis;
	}

	// 封装JSON
	private List<VideoCategoryEntity> jsonDataToCategory(String jsonStr)
			throws JSONException {
		List<VideoCategoryEntity> entityLis;
		if (jsonStr != null && !"".equals(jsonStr)) {
			entityLis = new ArrayList<VideoCategoryEntity>();
			JSONArray jsonArray = jsonJsonInfo(jsonStr);
			// A non-empty response yields a list that starts with an extra category, ahead of the
			// server's rows. That entry has a null id and takes its name from SunGodActivity's
			// modelNames[4].
			VideoCategoryEntity entity = new VideoCategoryEntity();
			entity.setCname(SunGodActivity.getInstance().modelNames[4]);
			entity.setId(null);
			entityLis.add(entity);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				entity = new VideoCategoryEntity();
				entity.parseJSONData(jsonObject);
				entityLis.add(entity);
			}
		} else {
			entityLis = null;
		}
		return entityLis;
	}

	/**
	 * Declared down here, but like every instance field initializer it is set before the
	 * constructor body runs, so findVideo can use it.
	 */
	private ConfigEntity configer = ConfigEntity.getInstance();

	@Override
	public boolean isdownloaded(VideoEntity paramEntity) {
		String videopath = ConfigEntity.getInstance().video_dir;

		File[] files = Environment.getExternalStoragePublicDirectory(
				videopath).listFiles();

		// the directory may be missing or unreadable
		if (files != null) {
			// Stops at the first match and records its absolute path in localURLPath; paramEntity
			// must not be null.
			for (File f : files) {
				// Files are named <title>_<id>.mp4, or .mp4.tmp while downloading. A null id is
				// matched as the text "null".
				if (f.getName().endsWith("_" + paramEntity.getId() + ".mp4") || f.getName().endsWith("_" + paramEntity.getId() + ".mp4.tmp")) {
					paramEntity.localURLPath = f.getAbsolutePath();
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void favoriteMe(VideoEntity paramEntity) throws Exception {
		// The favourite flag is set before both inserts so each store receives it; if the video
		// insert throws, the favourite insert never runs.
		paramEntity.setFavorite(1);
		videoDao.create(paramEntity);
		favoriteDao.create(paramEntity);
	}

	@Override
	public VideoEntity findById(String id) throws Exception {

		return videoDao.findById(id);
	}

	@Override
	public VideoEntity findEnterApolloTopVideo() throws Exception {

		VideoEntity pe = new VideoEntity();
		pe.setIsEnterApolloTopVideo(true);

		VideoEntity singlEntity = null;
		// Uses the one-argument findVideo, so the default method and the first page of 20 apply,
		// with isEnterApolloTopVideo=true as the only filter.
		List<VideoEntity> singlEntitys = findVideo(pe);

		if (singlEntitys != null && !singlEntitys.isEmpty()) {
			singlEntity = singlEntitys.get(0);
		}

		return singlEntity;
	}
}
