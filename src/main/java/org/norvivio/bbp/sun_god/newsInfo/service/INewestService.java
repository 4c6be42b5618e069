/*
 * Contract for queries over NewestEntity items: lists, detail, categories, top images and
 * favoriting, plus a paged and an unpaged findWithTopimgsNews that each return an array of lists
 * whose split is left to the implementation.
 */
package org.norvivio.bbp.sun_god.newsInfo.service;

import java.util.List;

import org.norvivio.bbp.sun_god.newsInfo.model.NewestEntity;
import org.norvivio.bbp.sun_god.newsInfo.model.NewsCategory;

public interface INewestService {
	
	public static final String PARAMENTITY = "paramentity";
	
	public List<NewestEntity> findNews(NewestEntity paramEntity,String... methodName);

	public NewestEntity findNewsDetail(NewestEntity paramEntity);
	
	public List<NewestEntity>[] findWithTopimgsNews(NewestEntity paramEntity,int pageIndex,int pageSize,String... methodName);
	
	public List<NewestEntity>[] findWithTopimgsNews(NewestEntity paramEntity,String... methodName);
	
	public List<NewsCategory> findCategory(NewsCategory paramEntity);
	
	public List<NewestEntity> findTopImgs(NewestEntity paramEntity);
	
	public void favoriteMe(NewestEntity paramEntity)throws Exception;

}
