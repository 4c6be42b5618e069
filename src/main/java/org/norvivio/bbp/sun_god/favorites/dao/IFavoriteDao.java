/*
 * Declares the favorites store contract and the category codes written to the category column. The
 * codes are the strings "1" to "6", which the list screen compares with equals when filtering.
 */
package org.norvivio.bbp.sun_god.favorites.dao;

import java.io.Serializable;
import java.util.List;

import org.norvivio.bbp.sun_god.favorites.model.FavoriteEntity;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;

public interface IFavoriteDao {
    String VIDEO = "1";
    String IMGS = "2";
    String BOOKS = "3";
    String PRODUCT = "4";
    String NEWS = "5";
    String ALBUM = "6";

    Serializable create(FavoriteEntity favorite) throws Exception;

    Serializable create(VideoEntity video) throws Exception;

    Serializable update(FavoriteEntity Favorite) throws Exception;

    Serializable del(FavoriteEntity Favorite) throws Exception;

    Serializable find(FavoriteEntity favorite) throws Exception;

    List<FavoriteEntity> findLis(FavoriteEntity Favorite) throws Exception;

    Serializable findByDetailId(String detailid) throws Exception;

}
