/*
 * Declares storage operations for VideoEntity records: insert, update, delete, lookup by example
 * or by id, listing filtered records, and flagging one record as downloaded. It extends
 * Serializable, so implementations can be passed where serializable objects are required.
 */
package org.norvivio.bbp.sun_god.videoSee.dao;

import java.io.Serializable;
import java.util.List;

import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;

/**
 * 视频存储服务
 */
public interface IVideoDao extends Serializable {
	public Serializable create(VideoEntity video) throws Exception;
	
	public Serializable update(VideoEntity videoentity) throws Exception;
	
	public Serializable del(VideoEntity videoentity) throws Exception;
	
	public Serializable find(VideoEntity videoentity) throws Exception;

	public VideoEntity findById(String id) throws Exception;
	
	public List<VideoEntity> findDownloadeds(VideoEntity video) throws Exception;
	
	public void makeVideDownloaded(String id);
	
}
