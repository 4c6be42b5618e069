/*
 * Stores VideoEntity records in one SQLite table named after the entity class, through the
 * DatabaseHelper base. create, find, findById and findDownloadeds first create the table if
 * isTableExists reports it missing. Each inserted row records the logged-in user's name, and find
 * and findDownloadeds return only that user's rows. create keeps ids unique by checking findById
 * before inserting, since the schema itself does not enforce it.
 */
package org.norvivio.bbp.sun_god.videoSee.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.norvivio.bbp.sun_god.userinfo.ui.UserInfo;
import org.norvivio.bbp.sun_god.utils.DatabaseHelper;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;

public class VideoDao extends DatabaseHelper implements IVideoDao {

	public VideoDao(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id column has no primary key or unique constraint, so uniqueness depends on create
		// checking findById first.
		String sql = "create table " + VideoEntity.class.getSimpleName() + "(" + "id varchar(100) not null , "
				+ "title varchar(100)," + "description varchar(500)," + "videourl varchar(200)," + "mediaPath varchar(200)," + "localURLPath varchar(200),"
				+ "isShared int," + "isDownload int," + "isFavorite int," + "createMan varchar(100)," + "createDate varchar(20));";
		db.execSQL(sql);
	}

	@Override
	public Serializable create(VideoEntity pvideo) throws Exception {
		if (!isTableExists(VideoEntity.class.getSimpleName())) {
			onCreate(getWritableDatabase());
		}
		VideoEntity video = pvideo;
		// A record whose id StringUtil.isValid rejects is never stored.
		if (!StringUtil.isValid(video.getId())) {
			return null;
		}
		VideoEntity dbv = this.findById(video.getId());
		// Insertion happens only when no row has this id. Both a fresh insert and an invalid id
		// return null, while a non-null result means the id was already stored and nothing was
		// written.
		if (dbv == null) {
			ContentValues vs = new ContentValues();
			vs.put("id", video.getId());
			vs.put("title", video.getTitle());
			vs.put("description", video.getDescription());
			vs.put("videourl", video.getVideourl());
			vs.put("mediaPath", video.getMediaPath());
			vs.put("localURLPath", video.getLocalSavePath());
			vs.put("isShared", video.isShared());
			vs.put("isDownload", video.isDownload());
			vs.put("isFavorite", video.isFavorite());
			// createDate is always the current time, never a value taken from the entity.
			vs.put("createDate", DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			vs.put("createMan", UserInfo.loginedName());
			this.getWritableDatabase().insert(VideoEntity.class.getSimpleName(), null, vs);

			video = null;
		}
		return video;
	}

	@Override
	public Serializable update(VideoEntity video) throws Exception {
		return null;
	}

	@Override
	public Serializable del(VideoEntity videoentity) throws Exception {
		// Rows are deleted by id alone, whichever user created them.
		this.getWritableDatabase().delete(VideoEntity.class.getSimpleName(), "id=?", new String[] { videoentity.getId() });
		return videoentity;
	}

	@Override
	public Serializable find(VideoEntity pvideo) throws Exception {
		if (!isTableExists(VideoEntity.class.getSimpleName())) {
			onCreate(getWritableDatabase());
		}
		VideoEntity video = pvideo;
		List<String> sb = new LinkedList<String>();
		StringBuilder selectstr = new StringBuilder();
		// The user filter always comes first, and each optional clause below adds exactly one
		// argument, in the same order as its placeholder.
		selectstr.append(" createMan=? ");
		sb.add(UserInfo.loginedName());
		if (video != null) {
			if (video.isDownload() != null) {
				selectstr.append(" and isDownload=? ");
				sb.add(video.isDownload() + "");
			}

			if (video.isFavorite() != null) {
				selectstr.append(" and isFavorite=? ");
				sb.add(video.isFavorite() + "");
			}

		}
		String[] vs = new String[sb.size()];
		sb.toArray(vs);
		Cursor c = this.getReadableDatabase().query(VideoEntity.class.getSimpleName(), null, selectstr.toString(), vs, null, null, null);
		// The passed entity, if any, is updated in place. When several rows match, the last row's
		// title and description remain.
		if (video != null && c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				video.setTitle(c.getString(c.getColumnIndex("title")));
				video.setDescription(c.getString(c.getColumnIndex("description")));
			}
		}
		c.close();
		return video;
	}

	@Override
	public VideoEntity findById(String id) throws Exception {
		VideoEntity dvideo = null;
		if (!isTableExists(VideoEntity.class.getSimpleName())) {
			onCreate(getWritableDatabase());
		}
		Cursor c = this.getReadableDatabase().query(VideoEntity.class.getSimpleName(), null, "id=?", new String[] { id }, null, null, null);
		if (c.moveToFirst()) {
			// If several rows share the id, the last one read is returned; the flag columns and
			// createDate are not copied into the entity.
			while (!c.isAfterLast()) {
				dvideo = new VideoEntity();
				dvideo.setId(c.getString(c.getColumnIndex("id")));
				dvideo.setTitle(c.getString(c.getColumnIndex("title")));
				dvideo.setDescription(c.getString(c.getColumnIndex("description")));
				dvideo.localURLPath = c.getString(c.getColumnIndex("localURLPath"));
				dvideo.setVideourl(c.getString(c.getColumnIndex("videourl")));
				dvideo.setMediaPath(c.getString(c.getColumnIndex("mediaPath")));
				dvideo.setCreateMan(c.getString(c.getColumnIndex("createMan")));
				c.moveToNext();
			}
		}
		c.close();
		// The result is null when no row has the given id.
		return dvideo;
	}

	@Override
	public List<VideoEntity> findDownloadeds(VideoEntity pvideo) throws Exception {
		if (!isTableExists(VideoEntity.class.getSimpleName())) {
			onCreate(getWritableDatabase());
		}
		VideoEntity video = pvideo;
		List<String> sb = new LinkedList<String>();
		StringBuilder selectstr = new StringBuilder();
		selectstr.append(" createMan=? ");
		sb.add(UserInfo.loginedName());
		// The filter is built as in find: only the current user's rows are returned, narrowed by
		// any non-null flags on the passed entity. A null entity returns all of that user's rows.
		if (video != null) {
			if (video.isDownload() != null) {
				selectstr.append(" and isDownload=? ");
				sb.add(video.isDownload() + "");
			}

			if (video.isFavorite() != null) {
				selectstr.append(" and isFavorite=? ");
				sb.add(video.isFavorite() + "");
			}

		}
		
		String[] vs = new String[sb.size()];
		sb.toArray(vs);
		Cursor c = this.getReadableDatabase().query(VideoEntity.class.getSimpleName(), null, selectstr.toString(), vs, null, null, null);
		List<VideoEntity> videos = new ArrayList<VideoEntity>();
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				VideoEntity dvideo = new VideoEntity();
				dvideo.setId(c.getString(c.getColumnIndex("id")));
				dvideo.setTitle(c.getString(c.getColumnIndex("title")));
				dvideo.setDescription(c.getString(c.getColumnIndex("description")));
				dvideo.localURLPath = c.getString(c.getColumnIndex("localURLPath"));
				// videourl is not copied here, unlike in findById.
				dvideo.setMediaPath(c.getString(c.getColumnIndex("mediaPath")));
				dvideo.setCreateMan(c.getString(c.getColumnIndex("createMan")));
				videos.add(dvideo);
				c.moveToNext();
			}
			c.close();
		}else{
			c.close();
			// No match returns an empty list, never null.
			return videos;
		}
		return videos;
	
	}

	@Override
	public void makeVideDownloaded(String id) {
		// Sets isDownload to 1 on every row with this id, for any user, and does not first check
		// that the table exists.
		ContentValues vs = new ContentValues();
		vs.put("isDownload", 1);
		this.getWritableDatabase().update(VideoEntity.class.getSimpleName(), vs, "id=?", new String[]{id});
	}

}
