/*
 * Holds one video record read from the server's JSON. It turns the relative media and image paths
 * into full server URLs and links the record to a local database row and a downloaded file.
 * parseJSONData fills the fields, and localsave and del then act through the lazily built DAO.
 * buildLocalFile derives the on-disk name that getLocalSavePath, getLocalSavedFile and del all
 * share. The play and share URL getters normalise their fields in place when read.
 */
package org.norvivio.bbp.sun_god.videoSee.model;

import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.model.BaseEntity;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;
import org.norvivio.bbp.sun_god.videoSee.dao.IVideoDao;
import org.norvivio.bbp.sun_god.videoSee.dao.VideoDao;

public class VideoEntity extends BaseEntity {

	private static final long serialVersionUID = -9177108627502043790L;

	/**
	 * Shared configuration whose server value prefixes the URLs built in parseJSONData; transient
	 * keeps it out of the serialized form.
	 */
	private transient ConfigEntity configer = ConfigEntity.getInstance();

	private String id;
	private String categoryId;
	private transient VideoCategoryEntity category;
	private String title;
	private String description;
	private String format;
	private String size;
	private String videourl;
	private String mediaPath;
	private String smollImgPath;
	private String middleImgPath;
	private Integer showLevel;
	private Integer clickNumberOfTime;
	private Integer readNumberOfTime;
	private Boolean isPass;
	private Boolean onlyforMember;
	private Boolean isEnterApolloTopVideo;
	/**
	 * Download flag: localsave treats null or any value at or below 0 as not downloaded, and
	 * stores 1 for a new record.
	 */
	private Integer isDownload;
	private String vedioPlayUrl;
	private Integer isShared;
	private Integer isFavorite;
	private String sharedUrl;

	/**
	 * Transient, so it is not serialized; getDao creates it whenever it is null.
	 */
	private transient IVideoDao videodao = null;

	public String getId() {
		return id;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public VideoCategoryEntity getCategory() {
		return category;
	}

	public void setCategory(VideoCategoryEntity category) {
		this.category = category;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public Integer getShowLevel() {
		return showLevel;
	}

	public void setShowLevel(Integer showLevel) {
		this.showLevel = showLevel;
	}

	public Integer getClickNumberOfTime() {
		return clickNumberOfTime;
	}

	public void setClickNumberOfTime(Integer clickNumberOfTime) {
		this.clickNumberOfTime = clickNumberOfTime;
	}

	public Integer getReadNumberOfTime() {
		return readNumberOfTime;
	}

	public void setReadNumberOfTime(Integer readNumberOfTime) {
		this.readNumberOfTime = readNumberOfTime;
	}

	public Boolean getIsPass() {
		return isPass;
	}

	public void setIsPass(Boolean isPass) {
		this.isPass = isPass;
	}

	public Boolean getOnlyforMember() {
		return onlyforMember;
	}

	public void setOnlyforMember(Boolean onlyforMember) {
		this.onlyforMember = onlyforMember;
	}

	public Boolean getIsEnterApolloTopVideo() {
		return isEnterApolloTopVideo;
	}

	public void setIsEnterApolloTopVideo(Boolean isEnterApolloTopVideo) {
		this.isEnterApolloTopVideo = isEnterApolloTopVideo;
	}

	public String getSmollImgPath() {
		return smollImgPath;
	}

	public void setSmollImgPath(String smollImgPath) {
		this.smollImgPath = smollImgPath;
	}

	public String getMiddleImgPath() {
		return middleImgPath;
	}

	public void setMiddleImgPath(String middleImgPath) {
		this.middleImgPath = middleImgPath;
	}

	/**
	 * Every key is read with getString or getInt, which throw JSONException when the key is
	 * absent, so a row missing any key stops the parse partway with the earlier fields already
	 * set.
	 */
	public void parseJSONData(JSONObject json) throws JSONException {
		setTitle(json.getString("title"));
		setId(json.getString("id"));
		setShowLevel(json.getInt("showLevel"));
		setIsPass(Boolean.valueOf(json.getString("isPass")));
		setDescription(json.getString("description"));
		vedioPlayUrl = json.getString("vedioPlayUrl");
		String dateStr = json.getString("createDate");
		createDate = StringUtil.isValid(dateStr) ? DateUtil.strToDate(dateStr,
				"yyyy-MM-dd HH:mm:ss") : null;
		sharedUrl = json.getString("sharedUrl");
		try {
			// Each path is URL-encoded as a whole, so a slash becomes %2F and a space becomes +;
			// for example, a b.mp4 becomes server + /videounit/videos/a+b.mp4. A path that fails
			// StringUtil.isValid leaves its field unchanged.
			if (StringUtil.isValid(json.getString("mediaPath"))) {
				setMediaPath(configer.server
						+ "/videounit/videos/"
						+ URLEncoder.encode(json.getString("mediaPath"),
								"utf-8"));
			}
			if (StringUtil.isValid(json.getString("middleImgPath"))) {
				middleImgPath = configer.server
						+ "/videounit/videos/"
						+ URLEncoder.encode(json.getString("middleImgPath"),
								"utf-8");
			}

			if (StringUtil.isValid(json.getString("smollImgPath"))) {
				smollImgPath = configer.server
						+ "/videounit/videos/"
						+ URLEncoder.encode(json.getString("smollImgPath"),
								"utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run; if it
			// did, the remaining paths would be skipped.
			e.printStackTrace();
		}

		// Unlike the three paths above, videourl is appended with no URL encoding and no validity
		// check.
		setVideourl(configer.server + "/videounit/videos/"
				+ json.getString("videourl"));

	}

	/**
	 * An existing row is updated only when its flag is null or not positive. A missing row is
	 * inserted with isDownload set to 1 first, so the stored row carries it. Any failure,
	 * including from the lookup, is printed and swallowed.
	 */
	public void localsave() {

		try {
			VideoEntity existvideo = getDao().findById(id);
			if (existvideo != null) {
				if (existvideo.isDownload == null || existvideo.isDownload <= 0) {
					getDao().makeVideDownloaded(id);
				}
			} else {
				isDownload = 1;
				getDao().create(this);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Creates the DAO on first use with the running SunGodActivity instance as its context, then
	 * reuses it.
	 */
	public IVideoDao getDao() {
		if (videodao == null) {
			videodao = new VideoDao(SunGodActivity.getInstance());
		}
		return videodao;
	}

	public String getLocalSavePath() {
		return buildLocalFile().getAbsolutePath();
	}

	public File getLocalSavedFile() {
		return buildLocalFile();
	}

	/**
	 * The name is title_id.mp4.tmp with path separators turned into _, so title a/b with id 7
	 * gives a_b_7.mp4.tmp inside the public directory named by video_dir. A null title or id shows
	 * up as the text null.
	 */
	private File buildLocalFile() {
		String fileName = (title + "_" + id + ".mp4.tmp").replace(
				File.separatorChar, '_').replace('/', '_');
		return new File(Environment.getExternalStoragePublicDirectory(
				ConfigEntity.getInstance().video_dir).getAbsoluteFile(),
				fileName);
	}

	/**
	 * The database row is deleted before either file; if the DAO throws, the catch skips both file
	 * deletions.
	 */
	public void del() {

		try {
			getDao().del(this);

			if (getLocalSavedFile().exists()) {
				getLocalSavedFile().delete();
			}
			// a finished download has lost its .tmp suffix (DownloadUtil.renameFile)
			new File(getLocalSavePath().replaceAll("\\.tmp$", "")).delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public transient String localURLPath;// 非数据库的属性

	public Integer isShared() {
		return isShared;
	}

	public void setShared(Integer isShared) {
		this.isShared = isShared;
	}

	public Integer isDownload() {
		return isDownload;
	}

	public void setDownload(Integer isDownload) {
		this.isDownload = isDownload;
	}

	public Integer isFavorite() {
		return isFavorite;
	}

	public void setFavorite(Integer isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getLocalURLPath() {
		return localURLPath;
	}

	public void setLocalURLPath(String localURLPath) {
		this.localURLPath = localURLPath;
	}

	public String getVedioPlayUrl() {
		// The literal text null is written back as an empty string, so later reads also see the
		// empty string.
		if (vedioPlayUrl != null && "null".equals(vedioPlayUrl)) {
			vedioPlayUrl = "";
		}
		return vedioPlayUrl;
	}

	public void setVedioPlayUrl(String vedioPlayUrl) {
		this.vedioPlayUrl = vedioPlayUrl;
	}

	public String getSharedUrl() {
		if (StringUtil.isValid(sharedUrl) && !sharedUrl.startsWith("http://")) {
			sharedUrl = ConfigEntity.getInstance().server + sharedUrl;
		}
		return sharedUrl;
	}

	public void setSharedUrl(String sharedUrl) {
		this.sharedUrl = sharedUrl;
	}
}
