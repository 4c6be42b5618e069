/*
 * Turns videos, products, image sets, news, albums and ebooks into shared records and stores them
 * through a SharedDao, skipping items that are already stored. Each share method copies the title,
 * description, thumbnail path and category id. It sets both the id and the detail id to the source
 * item's id, and it sets a category code that the list adapter later uses to choose how to open
 * the entry. Lookups pass straight to the dao.
 */
package org.norvivio.bbp.sun_god.shared.service;

import android.content.Context;

import java.util.List;

import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.ebpa.model.EbookEntity;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumEntity;
import org.norvivio.bbp.sun_god.favorites.model.FavoriteEntity;
import org.norvivio.bbp.sun_god.favorites.service.FavoriteService;
import org.norvivio.bbp.sun_god.imgsSee.model.ImageSeeEntity;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.product.model.ProductEntity;
import org.norvivio.bbp.sun_god.shared.dao.ISharedDao;
import org.norvivio.bbp.sun_god.shared.dao.SharedDao;
import org.norvivio.bbp.sun_god.shared.model.SharedEntity;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;

public class SharedService extends FavoriteService implements
		ISharedService {

	/**
	 * Stays null when the no-argument constructor runs while SunGodActivity has no instance.
	 */
	ISharedDao shareDao = null;

	/**
	 * Uses the running activity as the database context when one exists.
	 */
	public SharedService() {
		if (SunGodActivity.getInstance() != null) {
			shareDao = new SharedDao(SunGodActivity.getInstance());
		}
	}

	public SharedService(Context c) {
		shareDao = new SharedDao(c);
	}

	/**
	 * Shares its name with the SharedEntity overload. Which one runs depends on the argument's
	 * static type, so a SharedEntity held as a FavoriteEntity reaches findLis.
	 */
	public List<FavoriteEntity> find(FavoriteEntity fe) throws Exception {
		return shareDao.findLis(fe);
	}
	public List<SharedEntity> find(SharedEntity fe) throws Exception {
		return shareDao.findLiShareds(fe);
	}

	@Override
	public void shareProduct(ProductEntity infv) {
		SharedEntity sharedEntity = new SharedEntity();
		sharedEntity.setId(infv.getId());
		sharedEntity.setTitle(infv.getName());
		sharedEntity.setDescription(infv.getDescription());
		sharedEntity.setMediaPath(infv.getSmollImgPath());
		sharedEntity.setDetailid(infv.getId());
		// Code 4 is the code the adapter sends to showFavoriteProduct.
		sharedEntity.setCategory("4");
		sharedEntity.setCategoryId(infv.getCategoryId());
		try {
			// The duplicate check passes the source id, which matches because the detail id was
			// set to that same value above. Failures in the check or the insert are only printed,
			// so callers never see them.
			if (!isShared(infv.getId())) {
				shareDao.create(sharedEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	@Override
	public void shareImgs(ImageSeeEntity infv) {

		SharedEntity sharedEntity = new SharedEntity();
		sharedEntity.setId(infv.getId());
		sharedEntity.setTitle(infv.getName());
		sharedEntity.setDescription(infv.getDescription());
		sharedEntity.setMediaPath(infv.getSmollImgPath());
		sharedEntity.setDetailid(infv.getId());
		// Code 2 opens as an image set in the adapter.
		sharedEntity.setCategory("2");
		sharedEntity.setCategoryId(infv.getCategoryId());
		try {
			if (!isShared(infv.getId())) {
				shareDao.create(sharedEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void shareNews(MultNews infv) {
		SharedEntity sharedEntity = new SharedEntity();
		sharedEntity.setId(infv.getId());
		sharedEntity.setTitle(infv.getTitle());
		sharedEntity.setDescription(infv.getDescription());
		sharedEntity.setMediaPath(infv.getSmollImgPath());
		sharedEntity.setDetailid(infv.getId());
		// Code 5 opens as news.
		sharedEntity.setCategory("5");
		sharedEntity.setCategoryId(infv.getCategoryId());
		try {
			if (!isShared(infv.getId())) {
				shareDao.create(sharedEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	public void shareAlbum(PictureAlbumEntity infv, Context... context) {
		SharedEntity sharedEntity = new SharedEntity();
		sharedEntity.setId(infv.getId());
		sharedEntity.setTitle(infv.getName());
		sharedEntity.setDescription(infv.getDescription());
		sharedEntity.setMediaPath(infv.getSmollImgPath());
		sharedEntity.setDetailid(infv.getId());
		// Albums default to code 6. A data type of "1" stores them as code 3 instead, which is the
		// ebook code, so they open through showFavoriteEbook.
		sharedEntity.setCategory("6");
		if ("1".equals(infv.getDataType())) {
			sharedEntity.setCategory("3");
		}
		sharedEntity.setCategoryId(infv.getCategoryId());
		try {
			if (!isShared(infv.getId())) {
				shareDao.create(sharedEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void shareEbook(EbookEntity infv, Context... context) {
		SharedEntity sharedEntity = new SharedEntity();
		sharedEntity.setId(infv.getId());
		sharedEntity.setTitle(infv.getTitle());
		sharedEntity.setDescription(infv.getDescription());
		sharedEntity.setMediaPath(infv.getSmollImgPath());
		sharedEntity.setDetailid(infv.getId());
		// Code 3, also used for albums whose data type is "1".
		sharedEntity.setCategory("3");
		sharedEntity.setCategoryId(infv.getCategoryId());
		try {
			if (!isShared(infv.getId())) {
				shareDao.create(sharedEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	public boolean isShared(String detailId) throws Exception {
		// True when any stored record has this detail id.
		return shareDao.findByDetailId(detailId) != null;
	}

	@Override
	public List<SharedEntity> findLiShareds(SharedEntity paramEntity)
			throws Exception {
		return shareDao.findLiShareds(paramEntity);
	}

	@Override
	public void shareVideo(VideoEntity infv) {

		SharedEntity sharedEntity = new SharedEntity();
		sharedEntity.setId(infv.getId());
		sharedEntity.setTitle(infv.getTitle());
		sharedEntity.setDescription(infv.getDescription());
		sharedEntity.setMediaPath(infv.getSmollImgPath());
		sharedEntity.setDetailid(infv.getId());
		// The adapter plays code 1 entries through playFavoriteVideo.
		sharedEntity.setCategory("1");
		sharedEntity.setCategoryId(infv.getCategoryId());
		try {
			if (!isShared(infv.getId())) {
				shareDao.create(sharedEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

}
