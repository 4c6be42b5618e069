/*
 * Create, update, delete and lookup operations for ImageSeeEntity records, each taking the entity
 * and returning a Serializable result.
 */
package org.norvivio.bbp.sun_god.imgsSee.dao;

import java.io.Serializable;

import org.norvivio.bbp.sun_god.imgsSee.model.ImageSeeEntity;

public interface IImgSeeDao {
	public Serializable create(ImageSeeEntity imgsee) throws Exception;

	public Serializable update(ImageSeeEntity imgsee) throws Exception;

	public Serializable del(ImageSeeEntity imgsee) throws Exception;

	public Serializable find(ImageSeeEntity imgsee) throws Exception;
	

}
