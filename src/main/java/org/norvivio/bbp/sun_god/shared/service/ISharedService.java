/*
 * Service contract for shared entries. It has one method per content type that turns an item into
 * a shared record, plus a check for an existing record and a list query. It extends the favorites
 * service, whose display methods the list adapter calls to open an entry.
 */
package org.norvivio.bbp.sun_god.shared.service;

import android.content.Context;

import java.util.List;

import org.norvivio.bbp.sun_god.ebpa.model.EbookEntity;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumEntity;
import org.norvivio.bbp.sun_god.favorites.service.IFavoriteService;
import org.norvivio.bbp.sun_god.imgsSee.model.ImageSeeEntity;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.product.model.ProductEntity;
import org.norvivio.bbp.sun_god.shared.model.SharedEntity;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;

public interface ISharedService extends IFavoriteService{
	public void shareVideo(VideoEntity infv);

	public void shareProduct(ProductEntity infv);

	public void shareImgs(ImageSeeEntity infv);

	public void shareNews(MultNews infv) ;

	public void shareAlbum(PictureAlbumEntity infv, Context... context);

	public void shareEbook(EbookEntity infv, Context... context) ;

	/**
	 * The argument is matched against the stored detail id.
	 */
	public boolean isShared(String id) throws Exception ;

	public List<SharedEntity> findLiShareds(SharedEntity paramEntity) throws Exception ;
}
