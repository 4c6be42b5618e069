/*
 * Declares the video lookups a screen can request: remote lists, categories, and a single detail
 * or top item. It also covers local checks for downloads, favouriting and lookup by stored id.
 */
package org.norvivio.bbp.sun_god.videoSee.service;

import java.util.List;

import org.norvivio.bbp.sun_god.videoSee.model.VideoCategoryEntity;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;

public interface IVideoService {

	public  final String PARAMENTITY = "paramentity";

	/**
	 * mname 方法名
	 * paramEntity 查找条件对象
	 */
	public List<VideoEntity> findVideo(VideoEntity paramEntity,
			String... mname);

	/**
	 * In VideoService, index is a page number and count is the page size, so the first row
	 * requested is index * count.
	 */
	public List<VideoEntity> findVideo(VideoEntity paramEntity,int index,int count,
			String... mname);
	
	public List<VideoCategoryEntity> findCategory(VideoCategoryEntity paramEntity);

	public VideoEntity findVideoDetail(VideoEntity paramEntity);

	public VideoEntity findVideoTopImg(VideoEntity paramEntity);
	
	public List<VideoEntity> findTopImgs(VideoEntity paramEntity);

	public boolean isdownloaded(VideoEntity paramEntity);
	
	void favoriteMe(VideoEntity paramEntity) throws Exception;

	public VideoEntity findById(String id) throws Exception;

	public VideoEntity findEnterApolloTopVideo() throws Exception;
	
}
