/*
 * Declares the knowledge-article operations: listing with or without paging, top images, detail
 * and category lookups, favoriting and sharing. Lookups take a KnowledgeEntity whose fields serve
 * as the query.
 */
package org.norvivio.bbp.sun_god.knowledge.service;

import android.content.Context;

import java.util.List;

import org.norvivio.bbp.sun_god.knowledge.model.KnowledgeCategory;
import org.norvivio.bbp.sun_god.knowledge.model.KnowledgeEntity;

public interface IKnowledgeService {
	
	public static final String PARAMENTITY = "knowledgeparamentity";

	List<KnowledgeEntity> findNews(KnowledgeEntity multNews, String...methodName) throws Exception;
	
	List<KnowledgeEntity> findTopImgs(KnowledgeEntity paramEntity);

	KnowledgeEntity findNewsDetail(KnowledgeEntity paramEntity);

	KnowledgeEntity findNewsTopImg(KnowledgeEntity multNews);
	
	List<KnowledgeCategory> findCategory(KnowledgeCategory category);

	public void favoriteMe(KnowledgeEntity multNews) throws Exception;

	public void shareMe(KnowledgeEntity multNews, Context context);


	/**
	 * 分页查询
	 */
	List<KnowledgeEntity> findNews(KnowledgeEntity multNews, int startIndex, int limitSize, String... methodName) throws Exception;

}
