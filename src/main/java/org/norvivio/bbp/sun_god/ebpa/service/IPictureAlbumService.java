package org.norvivio.bbp.sun_god.ebpa.service;

import android.content.Context;

import java.io.IOException;
import java.util.List;
import java.util.zip.ZipException;

import org.norvivio.bbp.sun_god.ebpa.model.CategoryEntity;
import org.norvivio.bbp.sun_god.ebpa.model.DirEntity;
import org.norvivio.bbp.sun_god.ebpa.model.EbookEntity;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumEntity;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumImgsEntity;
import org.norvivio.bbp.sun_god.product.model.ProductCategoryEntity;

/**
 * Both UI screens look up the implementation through Regeditor, keyed by this interface's class.
 */
public interface IPictureAlbumService {
	
	static final  String DEPID="debpid";//部门
	/**
	 * Intent extra key under which EBPAInfo.showDetailActivity passes the PictureAlbumEntity and
	 * DirActivity reads it back.
	 */
	static final  String PARAMENTITY="paramentity";
	/**
	 * 查找图包
	 * @param paramEntity 查询参数
	 * @param properties 属性列表查询限定，现在只支持根据地市(dp3)查询
	 */
	public List<PictureAlbumEntity> findEntitys(PictureAlbumEntity paramEntity,final String...properties);
	/**
	 * 分页查询图包
	 * @param paramEntity 查询参数
	 * @param first 第一页
	 * @param size 页尺寸
	 * @param properties 属性列表
	 */
	public   List<PictureAlbumEntity> findEntitys(PictureAlbumEntity paramEntity,int first,int size,final String...properties); 
	/** 查找图包列表
	* 限定条件：type
	* cid:类别Id |当指定查找最新的图包时,可以不传递
	* startTime:开始时间； |当指定查找最新的图包时，可以不传递；
	* endTime:结束时间 |当指定查找最新的图包时为指示查找的个数
	*  vi:是否查看最新 |vi=1 为查找最新的图包
	 * @param paramEntity 查询参数
	 */
	public List<PictureAlbumImgsEntity> findPictureAlbums(PictureAlbumImgsEntity paramEntity);
	
	/**
	 * 获取活动的详情，包括图包组成和介绍评论信息
	 * @param p  参数 需要 id值
	 */
	public PictureAlbumEntity findProductDetail(PictureAlbumEntity p);
	 
	/**查询图包相关图片
	 * @param p 查询参数 需要查询的详细图包ID
	 */
	public PictureAlbumEntity findProductImsgs(PictureAlbumEntity p);
	
	/**
	 * 轮播图包顶部图
	 * @param paramEntity 查询参数
	 */
	public List<PictureAlbumEntity> findTopImgs(PictureAlbumEntity paramEntity);
	/**
	 * 收藏
	 * @param news 收藏的图包
	 * @throws Exception
	 */
	public void favoriteMe(final PictureAlbumEntity news) throws Exception ;
	
	/**
	 * 获取图包类型
	 * @param paramEntity dnane为目前关联的地市
	 */
	public List<CategoryEntity> findCategory(ProductCategoryEntity paramEntity);
	/**
	 * 下载字典查询
	 * @param news 需要查询的电子刊
	 */
	public PictureAlbumEntity findDetailImsgs(PictureAlbumEntity news) ;
	/**
	 * 是否已经下载
	 * @return 大于0标识已经下载
	 */
	public int isDownloaded(PictureAlbumEntity p);
	
	/**
	 * 目录查询
	 * @param page 上级目录
	 * @return List<DirEntity>
	 */
	public List<DirEntity> findDirs(DirEntity page);
	/**
	 * 电子刊期查询
	 */
	public List<EbookEntity> findEbooks(EbookEntity page);
	
	/**
	 * 播放器的图包列表
	 * @param paramEntity 查询参数
	 * @param properties 属性列表
	 */
	public List<PictureAlbumEntity> findEntitysFromLocal(
			PictureAlbumEntity paramEntity, String... properties) throws ZipException, IOException ;
	/**
	 * 从本地之地图包中的目录
	 * @param de 目录参数
	 */
	public List<DirEntity> findDirFromLocal(DirEntity de);
	
	/**
	 * 删除到本地的图片包
	 * @param p 图包
	 */
	public void deleteLocal(final PictureAlbumEntity p);
	
	/**清除下载失败的记录
	 * @param c 上下文
	 */
	public void clearDlState(Context c);
}
