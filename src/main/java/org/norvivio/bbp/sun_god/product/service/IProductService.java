/*
 * Declares the product operations the screens call: product list lookups with optional paging and
 * an optional server method name, a single-product detail lookup, an image lookup, a category
 * lookup, and saving a product as a favorite.
 */
package org.norvivio.bbp.sun_god.product.service;

import java.util.List;

import org.norvivio.bbp.sun_god.product.model.ProductCategoryEntity;
import org.norvivio.bbp.sun_god.product.model.ProductEntity;

/**
 * 产品服务
 *
 */
public interface IProductService {
	
	/**
	 * Intent extra key under which the screens pass a ProductEntity to one another.
	 */
	public static final String PARAMENTITY = "paramentity";
	
	/**
	 * 查找产品,含展示图
	 */
	public List<ProductEntity> findProduct(ProductEntity paramEntity,String ...methodName);
	
	/**
	 * 查找产品,含展示图,分页。
	 */
	public List<ProductEntity> findProduct(ProductEntity paramEntity,int page,int maxResult,String ...methodName);
	
	/**
	 * 查找产品详情
	 */
	public ProductEntity findProductDetail(ProductEntity paramEntity);
	
	/**
	 * 查找产品图片
	 */
	public ProductEntity findProductImsgs(ProductEntity paramEntity);
	
	
	/**
	 * Returns products meant for showcase images; the implementation asks the server for this
	 * through its own method name.
	 */
	public List<ProductEntity> findTopImgs(ProductEntity paramEntity);
	
	/**
	 * 查找分类目录
	 */
	public List<ProductCategoryEntity> findCategory(ProductCategoryEntity paramInfo);
	
	/**
	 * 收藏
	 */
	public void favoriteMe(ProductEntity productEntity) throws Exception;
}
