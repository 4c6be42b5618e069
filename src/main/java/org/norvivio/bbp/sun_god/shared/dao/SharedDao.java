/*
 * Reads the logged-in user's shared entries from the local table named after SharedEntity, relying
 * on the inherited favorites dao for database access and table creation. Each matching row is
 * copied field by field into a new SharedEntity.
 */
package org.norvivio.bbp.sun_god.shared.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.norvivio.bbp.sun_god.favorites.dao.FavoriteDao;
import org.norvivio.bbp.sun_god.shared.model.SharedEntity;
import org.norvivio.bbp.sun_god.userinfo.ui.UserInfo;

public class SharedDao extends FavoriteDao implements ISharedDao {

	public SharedDao(Context context) {
		super(context);
		tableName=SharedEntity.class.getSimpleName();
	}

	@Override
	public List<SharedEntity> findLiShareds(SharedEntity Favorite)
			throws Exception {
		// Creating the table on demand means a query before the first share returns an empty list
		// instead of failing on a missing table.
		if (!isTableExists(tableName)) {// 表不存在，先创建表
			onCreate(getWritableDatabase());
		}

		List<String> sb = new LinkedList<String>();
		
		StringBuilder selectstr = new StringBuilder();
		// Rows are always limited to the logged-in user, and the category filter is optional. For
		// example, category 2 gives "createMan=? and category=?" with arguments [login name, 2]. A
		// null entity or a null category gives just "createMan=?".
		selectstr.append(" createMan=? ");
		sb.add(UserInfo.loginedName());

		if (Favorite != null&&Favorite.getCategory()!=null) {
			selectstr.append(" and category=? ");
			sb.add(Favorite.getCategory());
		}
		
		String[] vs = new String[sb.size()];
		sb.toArray(vs);

		Cursor c = getReadableDatabase().query(tableName, null,
				selectstr.toString(), vs, null, null, null);

		List<SharedEntity> favorites = new ArrayList<SharedEntity>();
		// An empty cursor skips the loop, so the result is an empty list rather than null.
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				SharedEntity dFavorite = new SharedEntity();
				dFavorite.setId(c.getString(c.getColumnIndex("id")));
				dFavorite.setTitle(c.getString(c.getColumnIndex("title")));
				dFavorite.setDescription(c.getString(c
						.getColumnIndex("description")));
				dFavorite.setMediaPath(c.getString(c
						.getColumnIndex("mediaPath")));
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

}
