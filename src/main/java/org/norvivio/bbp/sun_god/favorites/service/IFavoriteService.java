/*
 * Declares what the favorites screen needs: listing favorites and opening one in its own module's
 * detail view. The album and e-book openers take an optional Context.
 */
package org.norvivio.bbp.sun_god.favorites.service;

import android.content.Context;

import java.util.List;

import org.norvivio.bbp.sun_god.favorites.model.FavoriteEntity;

public interface IFavoriteService {

	public void playFavoriteVideo(FavoriteEntity fe);

	public List<FavoriteEntity> find(FavoriteEntity fe) throws Exception;

	public void showFavoriteProduct(FavoriteEntity infv);

	public void showFavoriteImgs(FavoriteEntity infv);

	public void showFavoriteNews(FavoriteEntity infv);

	public void showFavoriteAlbum(FavoriteEntity infv, Context... context);

	public void showFavoriteEbook(FavoriteEntity infv, Context... context);

}
