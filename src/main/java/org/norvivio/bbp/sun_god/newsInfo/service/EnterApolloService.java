/*
 * Serves news and category queries from the configured server over HTTP and stores favorites
 * through a DAO. Each query builds a URL on /sgnews or /sgcategory from the non-null filters of
 * the parameter entity, reads the whole response into a string, and turns the "rows" array of the
 * returned JSON object into MultNews or NewsCategory entities; findNewsbyPost sends its filters as
 * POST parameters through HttpTool instead. Failures are caught and printed, so callers get the
 * empty list prepared before the request, while an empty response body yields null. The detail and
 * top-image lookups reuse findNews with "findForMobil" and keep only the first row.
 */
package org.norvivio.bbp.sun_god.newsInfo.service;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.favorites.dao.IFavoriteDao;
import org.norvivio.bbp.sun_god.favorites.model.FavoriteEntity;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.newsInfo.model.NewsCategory;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class EnterApolloService implements INewsService {
	/***
	 * 基本配置信息
	 */
	private ConfigEntity configer = ConfigEntity.getInstance();
	/**
	 * Looked up from Regeditor on every favoriteMe call rather than at construction.
	 */
	private IFavoriteDao favoritedao = null;
	@Override
	public List<MultNews> findNews(MultNews paramEntity,
			String... methodName) {
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		List<MultNews> entityLis = new ArrayList<MultNews>();
		String mname="";
		// Only the first method name is used; with none given, "findEForMobil" is used, so
		// findNews(e) requests mname=findEForMobil and findNews(e, "findForMobil") requests
		// mname=findForMobil.
		mname = !(methodName == null || methodName.length<=0)?methodName[0]:"findEForMobil";
		String path = configer.server+"/sgnews?mname="+mname;
		if(paramEntity != null){
			// id and categoryId are appended unencoded; only keyWords and the category name pass
			// through Uri.encode.
			if(paramEntity.getId() != null){
				path += "&id="+paramEntity.getId();
			}
			if(paramEntity.getCategoryId() != null){
				path += "&categoryId="+paramEntity.getCategoryId();
			}
			if(StringUtil.isValid(paramEntity.keyWords)){
				path += "&keyWords="+Uri.encode(paramEntity.keyWords);
			}
			if(paramEntity.category != null && StringUtil.isValid(paramEntity.category.getName())){
				path += "&category="+Uri.encode(paramEntity.category.getName());
			}
		}
		// Always asks for the first 40 rows; tf carries the current time in milliseconds so each
		// request URL differs, and the string ends with a literal "&?".
		path +="&startIndex=0&limitSize=40&tf="+(new Date()).getTime()+"&?";
		try{
			// 发送请求 并获取返回内容
			HttpGet get = new HttpGet(path);
			HttpResponse response = client.execute(get);
			// InputStreamReader without a charset decodes with the platform default; lines are
			// joined without line breaks, which the JSON parse does not need.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String s = reader.readLine();
			while (s != null) {
				builder.append(s);
				s = reader.readLine();
			}
			// 处理返回信息为指定实体类对象
			entityLis = jsonDataToMultNews(builder.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Null when the response body was empty, since jsonDataToMultNews returns null for an
		// empty string.
		return entityLis;
	}

	@Override
	public List<MultNews> findTopImgs(MultNews paramEntity) {
		// A null parameter becomes an empty MultNews, and the request always uses mname
		// findForMobil.
		paramEntity = paramEntity == null?new MultNews():paramEntity;
		return findNews(paramEntity, "findForMobil");
	}
	
	/**
	 * Returns null for a null or empty string; otherwise each element of "rows" is parsed by
	 * MultNews.parseJson, and a malformed element throws JSONException to the caller's catch.
	 */
	private List<MultNews> jsonDataToMultNews(String jsonStr) throws JSONException{
		List<MultNews> entityLis = null;
		if(jsonStr == null || "".equals(jsonStr))
			return null;
		
		entityLis = new ArrayList<MultNews>();
		JSONArray jsonArray = jsonJsonInfo(jsonStr);
		
		MultNews tempEntity;
		for (int i = 0; i < jsonArray.length(); i++) {
			tempEntity = new MultNews();
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			tempEntity.parseJson(jsonObject);
			entityLis.add(tempEntity);
		}
		return entityLis;
	}
	
	/**
	 * The body must be a JSON object holding a "rows" array, or getJSONArray throws JSONException.
	 */
	private JSONArray jsonJsonInfo(String jsonStr) throws JSONException{
		if(jsonStr == null || "".equals(jsonStr))
			return null;
		JSONObject json = new JSONObject(jsonStr);
		return json.getJSONArray("rows");
	}

	@Override
	public MultNews findNewsDetail(MultNews paramEntity) {
		List<MultNews> singlEntitys =  findNews(paramEntity, "findForMobil");
		// Returns the first row, or null when the result is null or empty, which also covers a
		// failed request.
		return singlEntitys != null && !singlEntitys.isEmpty() ? singlEntitys.get(0):null;
	}
	
	@Override
	public MultNews findNewsTopImg(MultNews paramEntity) {
		// Sends the same request as findNewsDetail and returns its first row in the same way.
		List<MultNews> singlEntitys =  findNews(paramEntity, "findForMobil");
		return singlEntitys != null && !singlEntitys.isEmpty() ? singlEntitys.get(0):null;
	}

	@Override
	public List<NewsCategory> findCategory(NewsCategory paramEntity) {
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		List<NewsCategory> entityLis = new ArrayList<NewsCategory>();
		String mname="";
		// Always calls findTopForMobil; the parent filter is sent as pname, taken from the parent
		// category's name.
		mname = "findTopForMobil";
		String path = configer.server+"/sgcategory?mname="+mname;
		
		if(paramEntity != null){
			if(paramEntity.getId() != null){
				path += "&id="+paramEntity.getId();
			}
			if(paramEntity.parentCategory != null && StringUtil.isValid(paramEntity.parentCategory.getName())){
				path += "&pname="+Uri.encode(paramEntity.parentCategory.getName());
			}
			if(paramEntity.getIsShowInIndex() != null){
				path += "&isShowInIndex="+paramEntity.getIsShowInIndex();
			}
			if(paramEntity.getIsShowInSearch() != null){
				path += "&isShowInSearch="+paramEntity.getIsShowInSearch();
			}
		}
		// A limit of 200000 rows fetches the result in one request; unlike findNews, no tf value
		// is added.
		path +="&startIndex=0&limitSize=200000";
		HttpGet get = new HttpGet(path);
		//发送请求 并获取返回内容
		try{
			HttpResponse response = client.execute(get);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String s = reader.readLine();
			while (s != null) {
				builder.append(s);
				s = reader.readLine();
			}
			//处理返回信息为指定实体类对象
			entityLis = jsonDataToCategory(builder.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return entityLis;
	}
	
	private List<NewsCategory> jsonDataToCategory(String jsonStr) throws JSONException{
		List<NewsCategory> entityLis = null;
		if(jsonStr == null || "".equals(jsonStr))
			return null;
		
		entityLis = new ArrayList<NewsCategory>();
		JSONArray jsonArray = jsonJsonInfo(jsonStr);
		
		NewsCategory tempEntity;
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			tempEntity = new NewsCategory();
			// parseJSONData needs every category key in each row, so one incomplete row aborts the
			// whole parse and the empty list is returned.
			tempEntity.parseJSONData(jsonObject);
			entityLis.add(tempEntity);
		}
		return entityLis;
	}

	@Override
	public void shareMe(MultNews paramEntity, Context context) {
		
	}

	@Override
	public void favoriteMe(MultNews paramEntity) throws Exception {
		// paramEntity must be non-null. Its id serves as both favorite id and detail id, and the
		// record is created only when findByDetailId finds none, so favoriting the same item twice
		// stores one record.
		FavoriteEntity favorite = new FavoriteEntity();
		favorite.setTitle(paramEntity.getTitle());
		favorite.setDescription(paramEntity.getDescription());
		favorite.setId(paramEntity.getId());
		favorite.setDetailid(paramEntity.getId());
		favorite.setMediaPath(paramEntity.getMediaPath());
		favorite.setCategory(IFavoriteDao.NEWS);
		favoritedao = Regeditor.getInstance().getService(IFavoriteDao.class);
		if(favoritedao.findByDetailId(paramEntity.getId()) == null){
			favoritedao.create(favorite);
		}
	}

	@Override
	public List<MultNews> findNews(MultNews paramEntity,
			int pageIndex,int pageSize,String... methodName) {
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		List<MultNews> entityLis = new ArrayList<MultNews>();
		String mname="";
		mname = !(methodName == null || methodName.length<=0)?methodName[0]:"findEForMobil";
		String path = configer.server+"/sgnews?mname="+mname;
		if(paramEntity != null){
			if(paramEntity.getId() != null){
				path += "&id="+paramEntity.getId();
			}
			if(paramEntity.getCategoryId() != null){
				path += "&categoryId="+paramEntity.getCategoryId();
			}
			if(StringUtil.isValid(paramEntity.keyWords)){
				path += "&keyWords="+Uri.encode(paramEntity.keyWords);
			}
			if(paramEntity.category != null && StringUtil.isValid(paramEntity.category.getName())){
				path += "&category="+Uri.encode(paramEntity.category.getName());
			}
		}
		// Pages are zero-based: pageIndex 2 with pageSize 20 gives startIndex=40&limitSize=20; no
		// tf value is added here.
		path +="&startIndex="+(pageIndex*pageSize)+"&limitSize="+pageSize;
		try{
			// 发送请求 并获取返回内容
			HttpGet get = new HttpGet(path);
			HttpResponse response = client.execute(get);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String s = reader.readLine();
			while (s != null) {
				builder.append(s);
				s = reader.readLine();
			}
			// 处理返回信息为指定实体类对象
			entityLis = jsonDataToMultNews(builder.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return entityLis;
	}
	
	@Override
	public List<MultNews> findNewsbyPost(MultNews paramEntity, int pageIndex,
			int pageSize, String... methodName) {
					DefaultHttpClient httpclient = new DefaultHttpClient();
					StringBuilder builder = new StringBuilder();
					List<MultNews> entityLis = new ArrayList<MultNews>();
					String mname="";
					mname = !(methodName == null || methodName.length<=0)?methodName[0]:"findEForMobil";
					String path = configer.server+"/sgnews?mname="+mname;
					// Filters go in the POST body instead of the query string. The URL keeps only
					// mname, the paging values (startIndex is pageIndex times pageSize) and tf.
					Map<String,String> params = new HashMap<String,String>();
					if(paramEntity != null){
						if(paramEntity.getId() != null){
							params.put("id", paramEntity.getId());
						}
						if(paramEntity.getCategoryId() != null){
							params.put("categoryId", paramEntity.getCategoryId());
						}
						if(StringUtil.isValid(paramEntity.keyWords)){
							// Values go into the map raw, without the Uri.encode used by the GET
							// queries.
							params.put("keyWords", paramEntity.keyWords);
						}
						if(paramEntity.category != null && StringUtil.isValid(paramEntity.category.getName())){
							params.put("category", paramEntity.category.getName());
						}
						
						if(paramEntity.getCreateDate() != null ){
							// createDate is sent as text in the pattern yyyy-MM-dd HH:mm:ss, the
							// same pattern NewsCategory uses when parsing dates.
							params.put("createDate", DateUtil.dateToString(paramEntity.getCreateDate(),"yyyy-MM-dd HH:mm:ss"));
						}
					
					}
					path +="&startIndex="+(pageIndex*pageSize)+"&limitSize="+pageSize+"&tf="+(new Date()).getTime()+"&?";
					try{
						// The returned body is parsed like a GET response; any exception leaves
						// the empty list from above as the result.
						builder.append(HttpTool.postRequest(path, params));
						entityLis = jsonDataToMultNews(builder.toString());
					}catch (Exception e) {
						e.printStackTrace();
					}
					return entityLis;
	}
}
