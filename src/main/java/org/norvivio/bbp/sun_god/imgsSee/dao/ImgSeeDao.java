/*
 * Keeps image-browse entries in a local SQLite table named after the ImageSeeEntity class, using
 * the DatabaseHelper base for database access. create and findLis build the table on first use
 * when isTableExists reports it missing. Rows are tied to the logged-in user: create fills
 * createMan from UserInfo.loginedName(), and findLis filters on it. find and del match on id,
 * while update returns null without touching the database.
 */
package org.norvivio.bbp.sun_god.imgsSee.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.norvivio.bbp.sun_god.imgsSee.model.ImageSeeEntity;
import org.norvivio.bbp.sun_god.userinfo.ui.UserInfo;
import org.norvivio.bbp.sun_god.utils.DatabaseHelper;
import org.norvivio.bbp.sun_god.utils.DateUtil;

/**
 * imgsee 操作类
 *	 <br/>
 */
public class ImgSeeDao extends DatabaseHelper implements IImgSeeDao {
	public ImgSeeDao(Context context) {
		super(context);
	}
	
	
	/**
	 * The table has no key or uniqueness constraint, so creating the same id twice keeps both
	 * rows.
	 */
	public void onCreate(SQLiteDatabase db) {
		String sql="";
		sql = "create table " + ImageSeeEntity.class.getSimpleName() + "(id varchar(100) not null , name varchar(100),description varchar(500),mediaPath varchar(200),category varchar(50),tmpisAppstart varchar(1),createMan varchar(100),createDate varchar(20));";
		
		db.execSQL(sql);
	}

	
	public Serializable create(ImageSeeEntity imgsee) throws Exception {
		if (!this.isTableExists(ImageSeeEntity.class.getSimpleName())) {
			onCreate(getWritableDatabase());
		}
		ContentValues vs = new ContentValues();
		vs.put("id", imgsee.getId());
		vs.put("name", imgsee.getName());
		vs.put("description", imgsee.getDescription());
		vs.put("mediaPath", imgsee.getMediaPath());
		vs.put("tmpisAppstart", imgsee.getTmpisAppstart());
		vs.put("createDate", DateUtil.dateToString(new Date(),"yyyy-MM-dd HH:ss:mm"));
		vs.put("createMan", UserInfo.loginedName());
		// The insert result is not checked; the method returns the argument it was given.
		this.getWritableDatabase().insert(ImageSeeEntity.class.getSimpleName(), null, vs);
		return imgsee;
	}
	
	
	public Serializable update(ImageSeeEntity imgsee) throws Exception {
		return null;
	}
	
	
	public Serializable del(ImageSeeEntity imgsee) throws Exception {
		// Removes every row with this id, which covers duplicates left by repeated creates.
		this.getWritableDatabase().delete(	ImageSeeEntity.class.getSimpleName(),"id=?",new String[]{imgsee.getId()});
		return imgsee;
	}
	
	
	public Serializable find(ImageSeeEntity imgsee) throws Exception {
		// Copies name and description from matching rows into the entity that was passed in. With
		// several matches the last row wins, and with none the entity comes back unchanged.
		Cursor c=this.getReadableDatabase().query(ImageSeeEntity.class.getSimpleName(), null, "id=?", new String[]{imgsee.getId()}, null, null, null);
		if(c.moveToFirst()){  
			for(int i=0;i<c.getCount();i++){  
	             c.moveToPosition(i);
	             imgsee.setName(c.getString(c.getColumnIndex("name")));
	             imgsee.setDescription(c.getString(c.getColumnIndex("description")));
	         }  
		}
		return imgsee;
	}

	public List<ImageSeeEntity> findLis(ImageSeeEntity imgsee) throws Exception {
		if (!this.isTableExists(ImageSeeEntity.class.getSimpleName())) {
			onCreate(getWritableDatabase());
		}
		List<String> sb = new LinkedList<String>();
		StringBuilder selectstr = new StringBuilder();
		selectstr.append(" createMan=? ");
		sb.add(UserInfo.loginedName());
		// The extra filter is added only when the flag is Boolean.TRUE; null or false lists all of
		// the user's rows. For example, TRUE yields " createMan=?  and tmpisAppstart=? " bound to
		// the user name and "1".
		if (imgsee!= null && Boolean.TRUE.equals(imgsee.getTmpisAppstart())) {
			selectstr.append(" and tmpisAppstart=? ");
			sb.add("1");
		}
		String[] vs=new String[sb.size()];
		sb.toArray(vs);

		Cursor c = this.getReadableDatabase().query(ImageSeeEntity.class.getSimpleName(), null, selectstr.toString(),vs , null, null, null);
		List<ImageSeeEntity> imgseeLis = new ArrayList<ImageSeeEntity>();
		if (c.moveToFirst()) {
			while(!c.isAfterLast()){
				ImageSeeEntity imgseeObj = new ImageSeeEntity();
				imgseeObj.setId(c.getString(c.getColumnIndex("id")));
				imgseeObj.setName(c.getString(c.getColumnIndex("name")));
				imgseeObj.setDescription(c.getString(c.getColumnIndex("description")));
				imgseeObj.setMediaPath(c.getString(c.getColumnIndex("mediaPath")));
				// Any stored value other than "0", including a null column, reads back as true.
				imgseeObj.setTmpisAppstart(!"0".equals(c.getString(c.getColumnIndex("tmpisAppstart"))));
				imgseeLis.add(imgseeObj);
				c.moveToNext();
			}
		}
		c.close();
		return imgseeLis;
	}

	
	

}
