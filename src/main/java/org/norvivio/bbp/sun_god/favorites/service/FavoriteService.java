/*
 * Opens a saved favorite in the detail screen of its kind by copying its detailid, title,
 * description and media path into that kind's model. Video is handled differently: the full video
 * is looked up first, locally and then from the server on a background thread, and its detail
 * opens on the UI thread. Listing goes to the favorites DAO from the Regeditor registry. The DAO
 * and the video service are fetched from the registry inside each call that needs them, not in the
 * constructor.
 */
package org.norvivio.bbp.sun_god.favorites.service;

import android.content.Context;

import java.util.List;

import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumEntity;
import org.norvivio.bbp.sun_god.ebpa.ui.EBPAInfo;
import org.norvivio.bbp.sun_god.favorites.dao.IFavoriteDao;
import org.norvivio.bbp.sun_god.favorites.model.FavoriteEntity;
import org.norvivio.bbp.sun_god.imgsSee.model.ImageSeeEntity;
import org.norvivio.bbp.sun_god.imgsSee.ui.ImageSessInfo;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.newsInfo.ui.NewsInfo;
import org.norvivio.bbp.sun_god.product.model.ProductEntity;
import org.norvivio.bbp.sun_god.product.ui.ProductInfo;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;
import org.norvivio.bbp.sun_god.videoSee.service.IVideoService;
import org.norvivio.bbp.sun_god.videoSee.ui.VideoPlay;

public class FavoriteService implements IFavoriteService {
	private IVideoService videoService = null;
	private IFavoriteDao favoriteDao = null;
	Regeditor res = Regeditor.getInstance();

	public FavoriteService() {

	}

	/**
	 * Loads the full video by detailid before showing it: the local copy, or else (a shared video,
	 * or one deleted in the download manager) the server's. Any failure is only printed, and no
	 * screen opens.
	 */
	public void playFavoriteVideo(final FavoriteEntity fe) {
		// Fetched on each call; the worker thread below reads this field.
		videoService = (IVideoService) res.getDao(IVideoService.class);
		try {
			VideoEntity v = videoService.findById(fe.getDetailid());
			if (v == null) {
				// The server fetch runs off the main thread, and its result is posted back with
				// runOnUiThread to show the detail; a null result opens nothing.
				new Thread(new Runnable() {
					public void run() {
						VideoEntity p = new VideoEntity();
						p.setId(fe.getDetailid());
						final VideoEntity sv = videoService.findVideoDetail(p);
						if (sv != null) {
							SunGodActivity.getInstance().runOnUiThread(new Runnable() {
								public void run() {
									VideoPlay.showVideoDetail(sv);
								}
							});
						}
					}
				}).start();
				// Returns at once; the screen opens later from the worker, or not at all.
				return;
			}
			VideoPlay.showVideoDetail(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<FavoriteEntity> find(FavoriteEntity fe) throws Exception {
		// A null fe lists all of the user's favorites, since the DAO then adds no category clause.
		favoriteDao = res.getService(IFavoriteDao.class);
		return favoriteDao.findLis(fe);
	}

	@Override
	public void showFavoriteProduct(FavoriteEntity infv) {
		ProductEntity pe = new ProductEntity();
		pe.setId(infv.getDetailid());
		pe.setName(infv.getTitle());
		pe.setMediaPath(infv.getMediaPath());
		pe.setDescription(infv.getDescription());
		ProductInfo.showDetailActivity(pe);
	}

	@Override
	public void showFavoriteImgs(FavoriteEntity infv) {
		ImageSeeEntity pe = new ImageSeeEntity();
		pe.setId(infv.getDetailid());
		pe.setName(infv.getTitle());
		pe.setMediaPath(infv.getMediaPath());
		pe.setDescription(infv.getDescription());
		ImageSessInfo.showDetailActivity(pe);
	}

	@Override
	public void showFavoriteNews(FavoriteEntity infv) {
		MultNews news = new MultNews();
		news.setId(infv.getDetailid());
		news.setTitle(infv.getTitle());
		news.setCategoryId(infv.getCategoryId());
		news.setMediaPath(infv.getMediaPath());
		news.setDescription(infv.getDescription());
		NewsInfo.showNewsDetail(SunGodActivity.getInstance(), news);
	}

	@Override
	public void showFavoriteAlbum(FavoriteEntity infv, Context... context) {
		PictureAlbumEntity album = new PictureAlbumEntity();
		album.setId(infv.getDetailid());
		album.setName(infv.getTitle());
		// dataType "2" here and "1" in the e-book method are the only difference between the two;
		// both go to the same EBPA detail screen.
		album.setDataType("2");
		album.setDescription(infv.getDescription());
		// With no Context passed the one-argument show method runs; otherwise only the first
		// Context is passed through.
		if (context == null || context.length == 0)
			EBPAInfo.showDetailActivity(album);
		else
			EBPAInfo.showDetailActivity(context[0], album);
	}

	@Override
	public void showFavoriteEbook(FavoriteEntity infv, Context... context) {
		PictureAlbumEntity album = new PictureAlbumEntity();
		album.setId(infv.getDetailid());
		album.setName(infv.getTitle());
		album.setDataType("1");
		album.setDescription(infv.getDescription());
		if (context == null || context.length == 0)
			EBPAInfo.showDetailActivity(album);
		else
			EBPAInfo.showDetailActivity(context[0], album);
	}

}
