/*
 * Declares storage operations for picture album entities: create, update and delete, plus lookups
 * by example, by id and as a list. Each operation may throw. Because the interface is
 * Serializable, an implementing DAO can itself be serialized.
 */
package org.norvivio.bbp.sun_god.ebpa.dao;

import java.io.Serializable;
import java.util.List;

import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumEntity;

public interface IPictureAlbumDao extends Serializable {
	public Serializable create(PictureAlbumEntity epba)throws Exception;	
	public Serializable update(PictureAlbumEntity epba)throws Exception;
	public Serializable del(PictureAlbumEntity epba)throws Exception;
	public Serializable find(PictureAlbumEntity epba)throws Exception;
	public PictureAlbumEntity findById(String entityid)throws Exception;
	public List<PictureAlbumEntity> findLis(PictureAlbumEntity epba)throws Exception;
}
