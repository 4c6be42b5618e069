package org.norvivio.bbp.sun_god.imgsSee.service;

import java.util.List;

import org.norvivio.bbp.sun_god.imgsSee.model.ImageSeeEntity;
import org.norvivio.bbp.sun_god.product.model.ProductCategoryEntity;

/**
 * IImgSeeService
 * 
 * @Description: 图说数据服务类
 */
public interface IImgSeeService {
	/**
	 * Intent extra key for passing an ImageSeeEntity to the detail screen.
	 * ImageSessInfo.showDetailActivity writes it through this constant, but ImageShowActivity
	 * reads the literal "paramentity". A rename here must change that literal too, or the detail
	 * screen gets no entity. Paging in the implementation is zero-based.
	 */
	public final String PARAMENTITY = "paramentity";
	/**
	 * 
	 * findImgs:根据分页查询图说数据
	 * <p>
	 * @param imageSeeEntity 查询参数
	 * @param entitySearchMethodName  查询图说对象方法的名字，
	 * @param page  第几页
	 * @param size  每页多少条信息
	 * @return
	 * List<ImageSeeEntity> 图说数据
	 */
	public List<ImageSeeEntity> findImgs(ImageSeeEntity imageSeeEntity,int page,int size,String... entitySearchMethodName);
	
	/**
	 * 
	 * findImgs:查询图说数据
	 * <p>
	 * @param imageSeeEntity 查询参数
	 * @param entitySearchMethodName 查询图说对象方法的名字，
	 * @return
	 * List<ImageSeeEntity> 图说数据
	 */
	public List<ImageSeeEntity> findImgs(ImageSeeEntity imageSeeEntity,
			String... entitySearchMethodName);
	/**
	 * 
	 * findTopImgs:查询首页轮播图说数据
	 * <p>
	 * @param paramEntity
	 * @return
	 * List<ImageSeeEntity>
	 */
	public List<ImageSeeEntity> findTopImgs(ImageSeeEntity paramEntity);
	/**
	 * 
	 * findProductDetail:根据id查询图说
	 * <p>
	 * @param paramEntity
	 * @return
	 * ImageSeeEntity
	 */
	public ImageSeeEntity findProductDetail(ImageSeeEntity paramEntity);
	/**
	 * 
	 * findCategory:查询分类信息
	 * <p>
	 * @param paramEntity
	 * @return
	 * List<ProductCategoryEntity>
	 */
	public List<ProductCategoryEntity> findCategory(ProductCategoryEntity paramEntity);
	/**
	 * 
	 * findProductImsgs:图说详情
	 * <p>
	 * @param imageSeeEntity
	 * @return
	 * ImageSeeEntity
	 */
	public ImageSeeEntity findProductImsgs(ImageSeeEntity imageSeeEntity);
	
	/**
	 * 
	 * findDetailImsgs:根据图说节点详情
	 * <p>
	 * @param imageSeeEntity
	 * @return
	 * ImageSeeEntity
	 */
	public ImageSeeEntity findDetailImsgs(ImageSeeEntity imageSeeEntity);
	/**
	 * 
	 * favoriteMe:收藏
	 * <p>
	 * @param imageSeeEntity
	 * void
	 */
	public void favoriteMe(ImageSeeEntity imageSeeEntity)  throws Exception;
}
