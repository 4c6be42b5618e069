/*
 * Stores PictureAlbumEntity rows in an SQLite table named after the entity class's simple name,
 * through DatabaseHelper. create, find, findById and findLis first create the table if it is
 * missing, so they work in any order on a fresh database. create inserts only ids not already
 * stored. findById and findLis build new entities from rows, while find copies row values into the
 * entity it is given. Reads never fill middleImgPath or createDate.
 */
package org.norvivio.bbp.sun_god.ebpa.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumEntity;
import org.norvivio.bbp.sun_god.utils.DatabaseHelper;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class PictureAlbumDao extends DatabaseHelper implements
		IPictureAlbumDao {

	private static final long serialVersionUID = 4180117087824583754L;

	public PictureAlbumDao(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is not null but carries no primary key or unique constraint, so uniqueness relies
		// only on the findById check in create.
		String sql = "create table "+PictureAlbumEntity.class.getSimpleName()+" (id varchar(100)"+" not null , "+
		 				 "name varchar(100)," +
		 				 "description varchar(500),"+
		 				 "middleImgPath varchar(200)," +
		 				 "smollImgPath varchar(200)," +
		 				 "mediaPath varchar(200)," +
		 				 "localImgPath varchar(200)," +
		 				 "dataType varchar(2)," +
		 				 "createDate varchar(20));"
						;	
		
		db.execSQL(sql);
	}

	/**
	 * inserts the entity if its id is valid and not stored yet;
	 * returns the entity when it already exists, otherwise null
	 */
	@Override
	public Serializable create(PictureAlbumEntity epba) throws Exception {
		if(!isTableExists(PictureAlbumEntity.class.getSimpleName())){
			onCreate(getWritableDatabase());
		}
		PictureAlbumEntity entity = epba;
		// An invalid id returns null and nothing is inserted.
		if(!StringUtil.isValid(epba.getId())){				
			return null;
		}else if(findById(epba.getId())==null){		
			ContentValues vs= new ContentValues();
							vs.put("id",epba.getId());
							vs.put("name",epba.getName());
							vs.put("description",epba.getDescription());
							vs.put("dataType",epba.getDataType());
							vs.put("mediaPath",epba.getMediaPath());
							vs.put("localImgPath",epba.localImgPath);
							vs.put("smollImgPath",epba.getSmollImgPath());					
							vs.put("middleImgPath",epba.getMiddleImgPath());
							vs.put("createDate",DateUtil.dateToString(new Date(),
									"yyyy-MM-dd HH:ss:mm"));
			getWritableDatabase().insert(PictureAlbumEntity.class.getSimpleName(), null, vs);
			// Null therefore means either "inserted" or "invalid id"; a non-null result means the
			// id was already stored.
			entity = null;
		}
			
		return entity;
	}

	@Override
	public Serializable update(PictureAlbumEntity epba) throws Exception {
		// Does nothing and always returns null.
		return null;
	}

	@Override
	public Serializable del(PictureAlbumEntity epba) throws Exception {
		

				// Deletes every row with this id, without checking whether any exists, and returns
				// the argument.
				getWritableDatabase().delete(PictureAlbumEntity.class.getSimpleName(), "id=?", new String[]{epba.getId()});
		
		return epba;
	}

	@Override
	public Serializable find(PictureAlbumEntity epba)
			throws Exception {
		if(!isTableExists(PictureAlbumEntity.class.getSimpleName())){
			onCreate(getWritableDatabase());
		}
		List<String> sb = new LinkedList<String>();
		StringBuilder selectstr = new StringBuilder();
		
		// Both the selection string and the argument list are empty, so the query has no WHERE
		// clause and reads every row.
		String[] vs = new String[sb.size()];
		
		sb.toArray(vs);
		Cursor c = getReadableDatabase().query(PictureAlbumEntity.class.getSimpleName(), null, selectstr.toString(), vs,null,null,null);
		if(c.moveToFirst()){
			while(!c.isAfterLast()){
				// Each row overwrites the same entity, so it ends with the last row's values; with
				// no rows it is returned untouched.
				epba.setName(c.getString(c.getColumnIndex("name")));
				epba.setId(c.getString(c.getColumnIndex("id")));
				epba.localImgPath = c.getString(c.getColumnIndex("localImgPath"));
				
				epba.setDescription(c.getString(c.getColumnIndex("description")));
				epba.setMediaPath(c.getString(c.getColumnIndex("mediaPath")));
				epba.setDataType(c.getString(c.getColumnIndex("dataType")));
				epba.setSmollImgPath(c.getString(c.getColumnIndex("smollImgPath")));
				c.moveToNext();
			}
		}		
		c.close();
		return epba;
	}
	@Override
	public PictureAlbumEntity findById(String id) throws Exception {
		PictureAlbumEntity epba = null;
		if(!isTableExists(PictureAlbumEntity.class.getSimpleName())){
			onCreate(getWritableDatabase());
		}
		
		Cursor c = getReadableDatabase().query
		(PictureAlbumEntity.class.getSimpleName(), null, "id=?", new String[]{id},null,null,null);
		// If duplicate ids exist, the last row wins; the result is null when no row matches.
		if(c.moveToFirst()){
			while(!c.isAfterLast()){
				epba = new PictureAlbumEntity();
				epba.setName(c.getString(c.getColumnIndex("name")));
				epba.setId(c.getString(c.getColumnIndex("id")));
				epba.localImgPath = c.getString(c.getColumnIndex("localImgPath"));
				epba.setDescription(c.getString(c.getColumnIndex("description")));
				epba.setMediaPath(c.getString(c.getColumnIndex("mediaPath")));
				epba.setDataType(c.getString(c.getColumnIndex("dataType")));
				epba.setSmollImgPath(c.getString(c.getColumnIndex("smollImgPath")));
				c.moveToNext();
			}
		}		
		c.close();
		return epba;
	}

	@Override
	public List<PictureAlbumEntity> findLis(PictureAlbumEntity epba)
			throws Exception {
		if(!isTableExists(PictureAlbumEntity.class.getSimpleName())){
			onCreate(getWritableDatabase());
		}
		List<String> sb = new LinkedList<String>();
		StringBuilder selectstr = new StringBuilder();
		// The argument is not used as a filter; with an empty selection this returns every stored
		// row, or an empty list when the table has none.
		List<PictureAlbumEntity> entityLis = new ArrayList<PictureAlbumEntity>();
		String[] vs = new String[sb.size()];
		
		sb.toArray(vs);
		Cursor c = getReadableDatabase().query(PictureAlbumEntity.class.getSimpleName(), null, selectstr.toString(), vs,null,null,null);
		if(c.moveToFirst()){
			while(!c.isAfterLast()){
				PictureAlbumEntity entity = new PictureAlbumEntity();
				entity.setName(c.getString(c.getColumnIndex("name")));
				entity.setId(c.getString(c.getColumnIndex("id")));
				entity.localImgPath = c.getString(c.getColumnIndex("localImgPath"));
				entity.setDescription(c.getString(c.getColumnIndex("description")));
				entity.setMediaPath(c.getString(c.getColumnIndex("mediaPath")));
				entity.setDataType(c.getString(c.getColumnIndex("dataType")));
				entity.setSmollImgPath(c.getString(c.getColumnIndex("smollImgPath")));
				entityLis.add(entity);
				c.moveToNext();
			}		
		}
		c.close();
		return entityLis;
	}
}
