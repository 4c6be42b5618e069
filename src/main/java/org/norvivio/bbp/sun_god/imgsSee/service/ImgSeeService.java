/*
 * Fetches image-story data over HTTP GET from the server module at modulepath, turns the JSON
 * "rows" array into entities, and saves favourites through the favourite DAO. Every image list
 * query goes through the paged findImgs, which builds the query string from whichever filter
 * fields are set; findTopImgs and findProductDetail only pick a method name or post-process the
 * list. Categories come from a separate endpoint read directly with HttpClient and get an
 * all-categories entry in front. Request or parse errors are printed and give an empty list, while
 * an empty response body gives null, so callers must handle both.
 */
package org.norvivio.bbp.sun_god.imgsSee.service;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.favorites.dao.IFavoriteDao;
import org.norvivio.bbp.sun_god.favorites.model.FavoriteEntity;
import org.norvivio.bbp.sun_god.imgsSee.model.ImageSeeEntity;
import org.norvivio.bbp.sun_god.product.model.ProductCategoryEntity;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.StringUtil;

/**
 * ImgSeeService
 * 
 * @Description: 图说数据服务类
 */
public class ImgSeeService implements IImgSeeService{

	/**
	 * Declared before modulepath so the config instance exists when the next initializer reads its
	 * server address; the path is fixed once per service instance.
	 */
	private ConfigEntity configer = ConfigEntity.getInstance();
	public String modulepath=configer.server+"/imgseeunit";
	private IFavoriteDao favoritedao = null;
	@Override
	public List<ImageSeeEntity> findImgs(ImageSeeEntity imageSeeEntity,
			String... entitySearchMethodName) {
		// Defaults to the first page of 20 items, which becomes startIndex=0 and limitSize=20.
		return findImgs(imageSeeEntity, 0, 20, entitySearchMethodName);
	}
	
	@Override
	public List<ImageSeeEntity> findImgs(ImageSeeEntity infoentity,int pageIndex,int pageSize,
			String... methodName) {
		StringBuilder builder  = new StringBuilder();
		List<ImageSeeEntity> entityLis = new ArrayList<ImageSeeEntity>();
		// Only the first method name is used; extra names are ignored, and passing none keeps this
		// default.
		String mname = "findForMobil";
		if(methodName!=null&&methodName.length>0){
			mname = methodName[0];
		}
		String path = modulepath+"/imgsee?mname="+mname;
		// Only fields that are set become query parameters; keywords and category names are
		// URL-encoded. A null entity, or null id and category, adds no filter.
		if(infoentity!=null){
			if(infoentity.getId()!=null)
				path += "&id="+infoentity.getId();
			if(infoentity.getCategoryId()!=null)
				path += "&categoryId="+infoentity.getCategoryId();
			if(StringUtil.isValid(infoentity.keyWords))
				path += "&keyWords="+Uri.encode(infoentity.keyWords);
			if(infoentity.getCategory()!=null&&StringUtil.isValid(infoentity.category.getCname()))
				path += "&category="+Uri.encode(infoentity.category.getCname());
		}
		// The page index becomes a row offset: page 2 with size 20 gives
		// startIndex=40&limitSize=20.
		path += "&startIndex="+pageIndex*pageSize+"&limitSize="+pageSize+"&?";
		try {
			builder.append(HttpTool.getRequest(path));
			// If the request or parsing throws, entityLis keeps its empty list; an empty body
			// instead makes it null.
			entityLis = jsonDataToImageSeeEntity(builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityLis;
	}
	
	//****************以下方法用来后台json数据转换****************//
		private List<ImageSeeEntity> jsonDataToImageSeeEntity(String jsonStr) throws JSONException{
			List<ImageSeeEntity> entityLis;
			if(jsonStr!=null&&!"".equals(jsonStr)){
				entityLis = new ArrayList<ImageSeeEntity>();
				// Throws JSONException when the top-level object has no "rows" array, which
				// findImgs catches.
				JSONArray jsonArray = jsonJsonInfo(jsonStr);
				for(int i=0; i<jsonArray.length(); i++){
					ImageSeeEntity entity = new ImageSeeEntity();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					entity.parseJSONData(jsonObject);
					entityLis.add(entity);
				}
			}else{
				entityLis = null;
			}
			return entityLis;
		}
		
		private JSONArray jsonJsonInfo(String jsonStr) throws JSONException{
			JSONArray jsonArray = null;
			if(jsonStr!=null&&!"".equals(jsonStr)){
				JSONObject jsonObject = new JSONObject(jsonStr);
				jsonArray = jsonObject.getJSONArray("rows");
			}
			return jsonArray;
		}

	@Override
	public List<ImageSeeEntity> findTopImgs(ImageSeeEntity paramEntity) {
		// A null filter is replaced by an empty entity, so no id or category parameters are sent.
		return findImgs(paramEntity==null?new ImageSeeEntity():paramEntity,"findTopImgForMobil");
	}
	
	@Override
	public ImageSeeEntity findProductDetail(ImageSeeEntity paramEntity) {
		List<ImageSeeEntity> singlEntitys = findImgs(paramEntity,"findForMobil");
		// Only the first match is returned; a null or empty list gives null.
		return singlEntitys!=null&&!singlEntitys.isEmpty()?singlEntitys.get(0):null;
	}

	@Override
	public List<ProductCategoryEntity> findCategory(
			ProductCategoryEntity paramEntity) {
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder  = new StringBuilder();
		List<ProductCategoryEntity> entityLis = new ArrayList<ProductCategoryEntity>();
	
		String mname = "findForMobil";
		String path = modulepath+"/category?mname="+mname;
		if(paramEntity!=null&&paramEntity.getId()!=null)
			path += "&id="+paramEntity.getId();
		// Offset 0 with a very large limit asks for all categories in one request instead of
		// paging.
		path += "&startIndex=0&limitSize=200000";
		HttpGet get = new HttpGet(path);
		try {
			HttpResponse response = client.execute(get);
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			// Lines are joined without separators, which does not change how the JSON parses.
			for(String s = br.readLine(); s!=null; s = br.readLine()){
				builder.append(s);
			}
			entityLis = jsonDataToCategory(builder.toString()) ;
			return entityLis;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so the caller gets an empty list rather than null.
		return entityLis;
	}
	
	//****************以下方法用来后台json数据转换****************//
		private List<ProductCategoryEntity> jsonDataToCategory(String jsonStr) throws JSONException{
			List<ProductCategoryEntity> entityLis;
			if(jsonStr!=null&&!"".equals(jsonStr)){
				entityLis = new ArrayList<ProductCategoryEntity>();
				JSONArray jsonArray = jsonJsonInfo(jsonStr);
				// A synthetic first entry with a null id stands for all categories; picking it
				// clears the filter because findImgs adds categoryId only when it is non-null. Its
				// label is the same modelNames entry the list screen uses as its title.
				ProductCategoryEntity allcategory = new ProductCategoryEntity();
				allcategory.setCname(SunGodActivity.getInstance().modelNames[5]);
				allcategory.setId(null);
				entityLis.add(allcategory);
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ProductCategoryEntity entity = new ProductCategoryEntity();
					entity.parseJSONData(jsonObject);
					entityLis.add(entity);
				}
			}else{
				entityLis = null;
			}
			return entityLis;
		}

		@Override
		public ImageSeeEntity findProductImsgs(ImageSeeEntity imageSeeEntity) {
			return null;
		}

		@Override
		public ImageSeeEntity findDetailImsgs(ImageSeeEntity imageSeeEntity) {
			return null;
		}
		@Override
		public void favoriteMe(ImageSeeEntity imageSeeEntity) throws Exception{
			// A null entity throws at the first getter, before anything is stored.
			FavoriteEntity favorite = new FavoriteEntity();
			favorite.setTitle(imageSeeEntity.getName());
			favorite.setDescription(imageSeeEntity.getDescription());
			favorite.setId(imageSeeEntity.getId());
			favorite.setDetailid(imageSeeEntity.getId());
			favorite.setMediaPath(imageSeeEntity.getMiddleImgPath());
			favorite.setCategory(IFavoriteDao.IMGS);
			favoritedao = Regeditor.getInstance().getService(IFavoriteDao.class);
			// Favourites are keyed by detail id: if one already exists for this id nothing is
			// written and no error is raised, so the caller still sees success.
			if(favoritedao.findByDetailId(imageSeeEntity.getId())==null){
				 favoritedao.create(favorite);
			}
			
		}
		

}
