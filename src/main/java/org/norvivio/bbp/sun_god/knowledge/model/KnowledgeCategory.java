/*
 * Knowledge-base category with the same fields and JSON parsing as CategoryEntity.
 */
package org.norvivio.bbp.sun_god.knowledge.model;

import org.norvivio.bbp.sun_god.ebpa.model.CategoryEntity;

/**
 * 知识库类别: id与名称(cname), 同期刊相册类别.
 */
public class KnowledgeCategory extends CategoryEntity {

	private static final long serialVersionUID = 1L;
}
