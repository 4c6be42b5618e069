/*
 * Keeps favorites in a local SQLite table, one text row per favorite. Each insert stamps the row
 * with the current time and the logged-in user's name. The list query returns only that user's
 * rows, optionally narrowed to one category. The insert, detail-id lookup and list methods first
 * create the table if it is missing, so callers need no setup step. The video overload turns a
 * VideoEntity into a favorite keyed by the video id, and skips it when a row with that detail id
 * already exists.
 */
package org.norvivio.bbp.sun_god.favorites.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.norvivio.bbp.sun_god.favorites.model.FavoriteEntity;
import org.norvivio.bbp.sun_god.userinfo.ui.UserInfo;
import org.norvivio.bbp.sun_god.utils.DatabaseHelper;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;

public class FavoriteDao extends DatabaseHelper implements IFavoriteDao {
	/**
	 * The table is named after the entity's simple class name, so renaming FavoriteEntity points
	 * this DAO at a different table.
	 */
	protected String tableName = FavoriteEntity.class.getSimpleName();

	public FavoriteDao(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is text, and id has no unique or primary key constraint, so keeping one row
		// per item is left to callers such as create(VideoEntity).
		String sql = "create table " + tableName + "(" + "id varchar(100) not null , " + "title varchar(100),"
				+ "description varchar(500)," + "mediaPath varchar(200)," + "category varchar(50),"
				+ "detailid varchar(100)," + "createMan varchar(100)," + "createDate varchar(20),"
				+ "categoryId varchar(20) );";
		db.execSQL(sql);
	}

	@Override
	public Serializable create(FavoriteEntity favorite) throws Exception {
		// Builds the table on demand when it is absent, so the insert below has a target.
		if(!this.isTableExists(tableName)){
			this.onCreate(this.getWritableDatabase());
		}
		ContentValues vs = new ContentValues();
		vs.put("id", favorite.getId());
		vs.put("title", favorite.getTitle());
		vs.put("description", favorite.getDescription());
		vs.put("mediaPath", favorite.getMediaPath());
		vs.put("category", favorite.getCategory());
		vs.put("categoryId", favorite.getCategoryId());
		vs.put("detailid", favorite.getDetailid());
		// Date and owner come from the clock and the session, so any createDate or createMan
		// already set on the entity is not used.
		vs.put("createDate", DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		vs.put("createMan", UserInfo.loginedName());
		// Returns the argument itself, whatever insert reports.
		this.getWritableDatabase().insert(tableName, null, vs);
		return favorite;
	}

	@Override
	public Serializable update(FavoriteEntity Favorite) throws Exception {
		return null;
	}

	@Override
	public Serializable del(FavoriteEntity Favorite) throws Exception {
		// Removes every row with this id, including any duplicates.
		this.getWritableDatabase().delete(tableName, "id=?", new String[] { Favorite.getId() });
		return Favorite;
	}

	@Override
	public Serializable find(FavoriteEntity favorite) throws Exception {
		// Fills title and description on the passed entity from rows with its id and returns that
		// same object; with no match it comes back unchanged.
		Cursor c = this.getReadableDatabase().query(tableName, null, "id=?", new String[] { favorite.getId() }, null,
				null, null);
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.move(i);
				favorite.setTitle(c.getString(c.getColumnIndex("title")));
				favorite.setDescription(c.getString(c.getColumnIndex("description")));
			}
			return favorite;
		} else {
			return favorite;
		}
	}

	@Override
	public Serializable findByDetailId(String detailid) throws Exception {
		// Returns null when no row has this detailid, otherwise a new entity holding only title
		// and description; create(VideoEntity) uses the null as its existence test.
		FavoriteEntity favorite = null;
		if(!this.isTableExists(tableName)){
			this.onCreate(this.getWritableDatabase());
		}
		Cursor c = this.getReadableDatabase().query(tableName, null, "detailid=?", new String[] { detailid }, null,
				null, null);
		if (c.moveToFirst()) {
			favorite = new FavoriteEntity();
			for (int i = 0; i < c.getCount(); i++) {
				c.move(i);
				favorite.setTitle(c.getString(c.getColumnIndex("title")));
				favorite.setDescription(c.getString(c.getColumnIndex("description")));
			}
			return favorite;
		} else {
			return favorite;
		}
	}

	@Override
	public List<FavoriteEntity> findLis(FavoriteEntity Favorite) throws Exception {
		if(!this.isTableExists(tableName)){
			this.onCreate(this.getWritableDatabase());
		}
		// The WHERE text and its argument list grow together so each ? gets one value, e.g. with a
		// category: " createMan=?  and category=? " with the user's name, then the category.
		List<String> sb = new LinkedList<String>();
		StringBuilder selectstr = new StringBuilder();
		selectstr.append(" createMan=? ");
		sb.add(UserInfo.loginedName());
		// A null filter or a null category lists all of the user's favorites.
		if (Favorite != null && Favorite.getCategory() != null) {
			selectstr.append(" and category=? ");
			sb.add(Favorite.getCategory());
		}
		String[] vs = new String[sb.size()];
		sb.toArray(vs);
		Cursor c = this.getReadableDatabase().query(tableName, null, selectstr.toString(), vs, null, null, null);
		List<FavoriteEntity> favorites = new ArrayList<FavoriteEntity>();
		// Each row becomes a new entity with every column except createDate.
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				FavoriteEntity dFavorite = new FavoriteEntity();
				dFavorite.setId(c.getString(c.getColumnIndex("id")));
				dFavorite.setTitle(c.getString(c.getColumnIndex("title")));
				dFavorite.setDescription(c.getString(c.getColumnIndex("description")));
				dFavorite.setMediaPath(c.getString(c.getColumnIndex("mediaPath")));
				dFavorite.setCategory(c.getString(c.getColumnIndex("category")));
				dFavorite.setCategoryId(c.getString(c.getColumnIndex("categoryId")));
				dFavorite.setDetailid(c.getString(c.getColumnIndex("detailid")));
				dFavorite.setCreateMan(c.getString(c.getColumnIndex("createMan")));
				favorites.add(dFavorite);
				c.moveToNext();
			}
		}
		c.close();
		return favorites;
	}
	
	/**
	 * Id and detailid both take the video id, so the lookup above finds this favorite afterwards
	 * and a second add returns null; mediaPath holds the video's middle image path and category
	 * the VIDEO code.
	 */
	public Serializable create(VideoEntity video) throws Exception{
		if(this.findByDetailId(video.getId())!=null){
			return null;
		}
		
		FavoriteEntity favorite = new FavoriteEntity();
		favorite.setTitle(video.getTitle());
		favorite.setDescription(video.getDescription());
		favorite.setId(video.getId());
		favorite.setDetailid(video.getId());
		favorite.setMediaPath(video.getMiddleImgPath());
		favorite.setCategory(VIDEO);
		return create(favorite);
	}

}
