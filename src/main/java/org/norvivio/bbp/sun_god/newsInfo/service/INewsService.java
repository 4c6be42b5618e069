/*
 * Contract that EnterApolloService fulfils over HTTP: news lists, detail, categories, top images,
 * sharing, favoriting, and paged queries sent by GET or POST.
 */
package org.norvivio.bbp.sun_god.newsInfo.service;

import android.content.Context;

import java.util.List;

import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.newsInfo.model.NewsCategory;

public interface INewsService {
	
	public static final String PARAMENTITY = "paramentity";
	
	/**
	 * EnterApolloService uses only the first methodName, as the server mname, and falls back to
	 * "findEForMobil" when none is passed.
	 */
	public List<MultNews> findNews(MultNews paramEntity,String... methodName);

	public MultNews findNewsDetail(MultNews paramEntity);

	public List<NewsCategory> findCategory(NewsCategory paramEntity);
	
	/**
	 * EnterApolloService answers this with the "findForMobil" request, replacing a null parameter
	 * with an empty MultNews.
	 */
	public List<MultNews> findTopImgs(MultNews paramEntity);
	
	/**
	 * 查询最热图片
	 * @param multNews
	 * @return
	 */
	public MultNews findNewsTopImg(MultNews multNews);
	
	/**
	 * 分享信息
	 * @param paramEntity
	 * @param context
	 */
	public void shareMe(MultNews paramEntity, Context context);
	
	/**
	 * 收藏信息
	 * @param paramEntity
	 * @throws Exception
	 */
	public void favoriteMe(MultNews paramEntity)throws Exception;
	
	/***
	 * 分页查询
	 */
	public List<MultNews> findNews(MultNews entity,int pageIndex,int pageSize,
			String... methodName);
	
	/***
	 * 通过Post方式分页查询
	 */
	public List<MultNews> findNewsbyPost(MultNews entity, int pageIndex,
			int pageSize, String... methodName);

}
