/*
 * Favorite record: plain fields describing the saved item, plus a DAO hook so an entity can delete
 * itself through whatever IFavoriteDao getDao returns.
 */
package org.norvivio.bbp.sun_god.favorites.model;

import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.favorites.dao.IFavoriteDao;
import org.norvivio.bbp.sun_god.model.BaseEntity;

/**
 * 收藏实体. category取IFavoriteDao中的类别代码, detailid为被收藏内容的id.
 */
public class FavoriteEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String description;
	private String mediaPath;
	private String category;
	private String categoryId;
	private String detailid;

	/**
	 * 保存本实体的DAO; 子类可覆盖以使用其它表.
	 */
	public IFavoriteDao getDao() {
		// Looked up in the Regeditor service registry on every call, so the entity holds no DAO
		// reference of its own.
		return Regeditor.getInstance().getService(IFavoriteDao.class);
	}

	/**
	 * 通过getDao()删除本条记录.
	 */
	public void del() {
		// Exceptions from the DAO are printed and swallowed, so the caller cannot tell whether the
		// record was removed.
		try {
			getDao().del(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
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

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getDetailid() {
		return detailid;
	}

	public void setDetailid(String detailid) {
		this.detailid = detailid;
	}
}
