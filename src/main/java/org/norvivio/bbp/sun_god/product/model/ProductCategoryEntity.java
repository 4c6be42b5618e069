/*
 * Product category with the same fields and JSON parsing as CategoryEntity.
 */
package org.norvivio.bbp.sun_god.product.model;

import org.norvivio.bbp.sun_god.ebpa.model.CategoryEntity;

/**
 * 产品类别: id与名称(cname), 同期刊相册类别.
 */
public class ProductCategoryEntity extends CategoryEntity {

	private static final long serialVersionUID = 1L;
}
