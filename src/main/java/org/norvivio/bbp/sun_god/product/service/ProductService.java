/*
 * Fetches products and categories with HTTP GET from the product module of the configured server,
 * and turns each JSON reply into a list of entities. It also stores favorites through the favorite
 * DAO from the registry. Each public find method builds a query string, joins the whole response
 * body into one string, and passes it to a parser that reads the array under "rows". The product
 * parser also turns image names into full image URLs under the module path. If the request or the
 * parsing throws, the error is printed and an empty list is returned; an empty body yields null
 * instead.
 */
package org.norvivio.bbp.sun_god.product.service;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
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
import org.norvivio.bbp.sun_god.product.model.ProductCategoryEntity;
import org.norvivio.bbp.sun_god.product.model.ProductEntity;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.StringUtil;

/**
 * 产品展示
 *
 */

public class ProductService implements IProductService {
	
	private ConfigEntity configer= ConfigEntity.getInstance();
	/**
	 * Base for every request URL and for the rewritten image URLs. It is built once from the
	 * config server value when the service is created.
	 */
	public String modulepath = configer.server + "/productunit";   
	/**
	 * Filled in on each favoriteMe call from the registry.
	 */
	private IFavoriteDao favoritedao = null;

	public List<ProductEntity> findProduct(ProductEntity productEntity,String ...methodName) {
		 // Defaults to the first page of 20 rows (startIndex 0, limitSize 20).
		 return findProduct(productEntity,0,20,methodName);
	}

	public List<ProductEntity> findProduct(ProductEntity productEntity, int pageIndex, int pageSize, String ...methodName) {
		 HttpClient client = new DefaultHttpClient();
			StringBuilder builder = new StringBuilder();
			List<ProductEntity> entityLis = new ArrayList<ProductEntity>();
			// The server method defaults to findForMobil. Only the first name the caller supplies
			// overrides it; any further names are ignored.
			String mname ="findForMobil";
			if (methodName!=null&&methodName.length>0){
				mname = methodName[0];
			}
			String path = modulepath+"/product?mname="+mname;
			 // Each filter is appended only when it is set. Keywords and the category name are
			 // URI-encoded because they may hold spaces or non-ASCII text, while id and categoryId
			 // are appended as they stand.
			 if(productEntity!=null){
				 if(productEntity.getId()!=null){
					 path+= "&id=" +productEntity.getId();
				 }
				if(productEntity.getCategoryId()!=null){
					 path+= "&categoryId=" +productEntity.getCategoryId();
				 }
				if(StringUtil.isValid(productEntity.keyWords)){
					 path+= "&keyWords=" +Uri.encode(productEntity.keyWords);
				 }
				if(productEntity.getCategory()!=null && StringUtil.isValid(productEntity.category.getCname())){
					path+="&category="+Uri.encode(productEntity.category.getCname());
				}
			 }
			 // The page index becomes a row offset: pageIndex 2 with pageSize 20 gives
			 // startIndex=40&limitSize=20.
			 path+="&startIndex="+(pageIndex*pageSize)+"&limitSize="+pageSize+"&?";
			 HttpGet get = new HttpGet(path);
			try {
				HttpResponse response = client.execute(get);
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				// Lines are joined without separators, which suits a single JSON document.
				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
					builder.append(s);
				}
				// An empty body makes the parser return null, and that null is returned instead of
				// the empty list. A non-JSON body or a missing "rows" array throws and lands in
				// the catch.
				entityLis= jsonDataToProductEntity(builder.toString());
				return entityLis;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return entityLis;
	}
	
	/**
	 * Parses each row into a ProductEntity, then replaces its media path and middle-image path
	 * with URL-encoded absolute addresses under modulepath/productimgs/.
	 */
	private List<ProductEntity> jsonDataToProductEntity(String jsonStr) throws JSONException {
		List<ProductEntity> entityLis = null;
		if(jsonStr!=null&&!"".equals(jsonStr)){
			entityLis = new ArrayList<ProductEntity>();
			JSONArray jsonArray = jsonJsonInfo(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				ProductEntity entity = new ProductEntity();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				entity.parseJSONData(jsonObject);
				String medpath = entity.getMediaPath();
				String mdMedpath = entity.getMiddleImgPath();
				// If encoding throws, the unencoded value is kept for the URL.
				try{
					medpath= URLEncoder.encode(medpath,"utf8");
				}catch(Exception e){}
				try{
					mdMedpath= URLEncoder.encode(mdMedpath,"utf8");
				}catch(Exception e){}
				entity.setMediaPath(modulepath+"/productimgs/"+medpath);
				entity.setMiddleImgPath(modulepath+"/productimgs/"+mdMedpath);
				entityLis.add(entity);
			}
		}
		return entityLis;
	}
	
	/**
	 * Returns null for an empty string; both callers check for that before calling. getJSONArray
	 * throws when the object has no "rows" array.
	 */
	private JSONArray jsonJsonInfo(String jsonStr) throws JSONException {
		JSONArray jsonArray = null;
		if(jsonStr!=null&&!"".equals(jsonStr)){
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonArray = jsonObject.getJSONArray("rows");
		}
		return jsonArray;
	}
	

	public List<ProductEntity> findTopImgs(ProductEntity paramInfo) {
		// A null argument becomes an empty entity, so the request carries no filters and only the
		// findTopImgForMobil method name.
		paramInfo=paramInfo==null?new ProductEntity():paramInfo;
		return findProduct(paramInfo,"findTopImgForMobil");
	}

	public ProductEntity findProductDetail(ProductEntity paramEntity) {
		// Reuses the list request with the default first page of 20 and takes the first returned
		// product as the detail. A null or empty result yields null.
		List<ProductEntity> singlEntitys =findProduct(paramEntity,"findForMobil") ;
		return singlEntitys!=null&&!singlEntitys.isEmpty()?singlEntitys.get(0):null;
	}

	public List<ProductCategoryEntity> findCategory(
			ProductCategoryEntity paramEntity) {
		 HttpClient client = new DefaultHttpClient();
			StringBuilder builder = new StringBuilder();
			List<ProductCategoryEntity> entityLis = new ArrayList<ProductCategoryEntity>();
			String mname ="findForMobil";
			
			String path = modulepath+"/category?mname="+mname;
			 if(paramEntity!=null&&paramEntity.getId()!=null){
					 path+= "&id=" +paramEntity.getId();
			 }
			 // Asks for every category in one request by using a very large page size.
			 path+="&startIndex="+(0)+"&limitSize="+200000;
			 HttpGet get = new HttpGet(path);
			try {
				HttpResponse response = client.execute(get);
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
					builder.append(s);
				}
				entityLis= jsonDataToCategory(builder.toString());
				return entityLis;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return entityLis;
	}

	/**
	 * Puts a leading entry with a null id, named by the app's third module name, before the server
	 * categories.
	 */
	private List<ProductCategoryEntity> jsonDataToCategory(String jsonStr)
			throws JSONException {
		List<ProductCategoryEntity> entityLis = null;
		if(jsonStr!=null&&!"".equals(jsonStr)){
			entityLis = new ArrayList<ProductCategoryEntity>();
			JSONArray jsonArray = jsonJsonInfo(jsonStr);
			ProductCategoryEntity allcategory = new ProductCategoryEntity();
			allcategory.setCname(SunGodActivity.getInstance().modelNames[2]);
			allcategory.setId(null);
			entityLis.add(allcategory);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ProductCategoryEntity entity = new ProductCategoryEntity();
				entity.parseJSONData(jsonObject);
				entityLis.add(entity);
			}
		}
		return entityLis;
	}

	public ProductEntity findProductImsgs(ProductEntity paramEntity) {
		return null;
	}
	
	/**
	 * Copies the product's name, description, id and middle-size image URL into a favorite of the
	 * product category. The favorite is created only when none exists with the same detail id, so
	 * repeated taps store one entry. DAO exceptions propagate to the caller.
	 */
	public void favoriteMe(ProductEntity productEntity) throws Exception{
		FavoriteEntity favorite = new FavoriteEntity();
		favorite.setTitle(productEntity.getName());
		favorite.setDescription(productEntity.getDescription());
		favorite.setId(productEntity.getId());
		favorite.setDetailid(productEntity.getId());
		favorite.setMediaPath(productEntity.getMiddleImgPath());
		favorite.setCategory(IFavoriteDao.PRODUCT);
		favoritedao = Regeditor.getInstance().getService(IFavoriteDao.class);
		FavoriteEntity favoriteEntity = (FavoriteEntity)favoritedao.findByDetailId(productEntity.getId());
		if(favoriteEntity==null){
			 favoritedao.create(favorite);
		}
	}
}
