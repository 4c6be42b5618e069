/*
 * Declares a second set of knowledge-base operations over the same KnowledgeEntity and
 * KnowledgeCategory models. findWithTopimgsNews returns an array of article lists, in both unpaged
 * and paged forms.
 */
package org.norvivio.bbp.sun_god.knowledge.service;

import java.util.List;

import org.norvivio.bbp.sun_god.knowledge.model.KnowledgeCategory;
import org.norvivio.bbp.sun_god.knowledge.model.KnowledgeEntity;

/**
 * 知识库服务接口
 */
public interface IKnowledgeTwoService {

	/**
	 * Its text differs from IKnowledgeService.PARAMENTITY, so the two constants name separate
	 * keys.
	 */
	public static final String PARAMENTITY = "paramentity";

	public List<KnowledgeEntity>[] findWithTopimgsNews(KnowledgeEntity multNews, String...methodName) throws Exception;

	public List<KnowledgeEntity>[] findWithTopimgsNews(KnowledgeEntity multNews, int startIndex, int limitSize, String... methodName) throws Exception;

	public List<KnowledgeEntity> findTopImgs(KnowledgeEntity paramEntity);

	public KnowledgeEntity findNewsDetail(KnowledgeEntity paramEntity);

	public List<KnowledgeCategory> findCategory(KnowledgeCategory category);

	public void favoriteMe(KnowledgeEntity multNews) throws Exception;

	public List<KnowledgeEntity> findNews(KnowledgeEntity multNews, String...methodName);

}
