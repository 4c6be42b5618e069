/*
 * Fetches news rows, top-image rows and category lists from the configured server, and saves a
 * news item as a local favorite. Each finder builds a GET URL: optional filters taken from the
 * parameter entity, then paging. It fetches the body and hands it to a private parser that turns
 * the "rows" array, plus the optional "timg" array, into entities. Parsing a list response through
 * jsonJsonInfo rewrites the static cdate field, and that includes category responses. So cdate
 * holds the "cdate" of whichever response was parsed last, across every instance and also from
 * NewsService. Network and JSON errors are caught and printed, and the finder returns the value it
 * held before the failure.
 */
package org.norvivio.bbp.sun_god.newsInfo.service;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
import org.norvivio.bbp.sun_god.newsInfo.model.NewestEntity;
import org.norvivio.bbp.sun_god.newsInfo.model.NewsCategory;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class NewestService implements INewestService {
	/**
	 * Static and shared by all callers: set to the "cdate" string of the most recently parsed list
	 * response, or to null when that field is absent or JSON null.
	 */
	public static String cdate;
	private ConfigEntity configer=ConfigEntity.getInstance();
	/**
	 * Stays null until favoriteMe fetches the DAO from Regeditor.
	 */
	private IFavoriteDao favoritedao=null;
	/*
	 * 查询
	 * @see org.norvivio.bbp.sun_god.newsInfo.service.INewestService#findNews(org.norvivio.bbp.sun_god.newsInfo.model.NewestEntity, java.lang.String[])
	 */
	public List<NewestEntity> findNews(NewestEntity paramentity,
			String... methodName) {
		// Defaults to page 0 with 20 rows, so the request asks for startIndex 0 and limitSize 20.
		return findNews(paramentity, 0, 20, methodName);
	}

	/*
	 * 查询
	 * @see org.norvivio.bbp.sun_god.newsInfo.service.INewestService#findNews(org.norvivio.bbp.sun_god.newsInfo.model.NewestEntity, int, int, java.lang.String[])
	 */
	public List<NewestEntity> findNews(NewestEntity paramentity, int pageIndex,
			int pageSize, String... methodName) {
		StringBuilder builder = new StringBuilder();
		List<NewestEntity> entityLis=new ArrayList<NewestEntity>();
		// Only the first vararg is used as the server method name; when none is given, this
		// default is used.
		String mname = "findForMobil";
		if ((methodName != null) && (methodName.length > 0)) {
			mname = methodName[0];
		}
		// A negative page index is clamped to 0, and a non-positive page size becomes 40. So
		// findNews(e, -3, 0) requests startIndex 0 and limitSize 40.
		if(pageIndex<=0){
			pageIndex=0;
		}
		if(pageSize<=0){
			pageSize=40;
		}
		String path = this.configer.server
				+ "/newestunit/newest?mname="
				+ mname;
		// Numeric and id filters are appended as they are, while free-text keywords and the
		// category name are URI-encoded. A null entity sends no filters at all.
		if(paramentity!=null){
			if(paramentity.getId()!=null){
				path+="&id="+paramentity.getId();
			}
			if(paramentity.getCategoryId()!=null){
				path+="&categoryId="+paramentity.getCategoryId();
			}
			if(StringUtil.isValid(paramentity.keyWords)){
				path+="&keyWords="+Uri.encode(paramentity.keyWords);
			}
			if(paramentity.category!=null&&StringUtil.isValid(paramentity.category.getName())){
				path+="&category="+Uri.encode(paramentity.category.getName());
			}
			if(paramentity.getDcategory()!=null){
				path+="&dcategory="+paramentity.getDcategory();
			}
			if(paramentity.getIsShowTop()!=null){
				path+="&isShowTop="+paramentity.getIsShowTop();
			}
		}
		// startIndex is pageIndex times pageSize, so pageIndex 2 with pageSize 20 asks from row 40.
		path+="&startIndex="+(pageIndex*pageSize)+"&limitSize="+pageSize+"&?";
		String line;
		try {
			// If the request or parsing throws, entityLis is still the empty list from above. If
			// the body is an empty string, the parser returns null instead.
			line = HttpTool.getRequest(path);
			builder.append(line);
			entityLis=jsonDataToNewestEntity(builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityLis;
	}

	/*
	 * 查询
	 * @see org.norvivio.bbp.sun_god.newsInfo.service.INewestService#findWithTopimgsNews(org.norvivio.bbp.sun_god.newsInfo.model.NewestEntity, java.lang.String[])
	 */
	public List<NewestEntity>[] findWithTopimgsNews(NewestEntity paramentity,
			String... methodName) {
		return findWithTopimgsNews(paramentity, 0, 20, methodName);
	}

	/*
	 * 查询
	 * @see org.norvivio.bbp.sun_god.newsInfo.service.INewestService#findWithTopimgsNews(org.norvivio.bbp.sun_god.newsInfo.model.NewestEntity, int, int, java.lang.String[])
	 */
	public List<NewestEntity>[] findWithTopimgsNews(
			NewestEntity paramentity, int pageIndex, int pageSize,
			String... methodName) {
		// Start time for the elapsed-milliseconds line printed just before returning.
		long st = new Date().getTime();
		StringBuilder builder = new StringBuilder();
		// Starts as null, so a failed request returns null here, whereas findNews returns an empty
		// list.
		List<NewestEntity>[] entityLis = null;
		String mname = "findForMobilWithTimgs";
		if ((methodName != null) && (methodName.length > 0)) {
			mname = methodName[0];
		}
		String path = this.configer.server
				+ "/newestunit/newest?mname="
				+ mname;
		if(paramentity!=null){
			if(paramentity.getId()!=null){
				path+="&id="+paramentity.getId();
			}
			if(paramentity.getCategoryId()!=null){
				path+="&categoryId="+paramentity.getCategoryId();
			}
			if(StringUtil.isValid(paramentity.keyWords)){
				path+="&keyWords="+Uri.encode(paramentity.keyWords);
			}
			if(paramentity.category!=null&&StringUtil.isValid(paramentity.category.getName())){
				path+="&category="+Uri.encode(paramentity.category.getName());
			}
			if(paramentity.getDcategory()!=null){
				path+="&dcategory="+paramentity.getDcategory();
			}
			if(paramentity.getIsShowTop()!=null){
				path+="&isShowTop="+paramentity.getIsShowTop();
			}
		}
		// Only the page index is clamped here. A page size of 0 is not defaulted and is sent as
		// limitSize 0.
		if(pageIndex<=0){
			pageIndex=0;
		}
		// The tf parameter carries the current time in milliseconds, so no two request URLs are
		// identical.
		path+="&startIndex="+( (pageIndex)*pageSize )+"&limitSize="+pageSize+"&tf="+new Date().getTime()+"&?";
		String line;
		try {
			line = HttpTool.getRequest(path);
			builder.append(line);
			entityLis=jsonDataToNewestWithTopImgs(builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println((new StringBuilder("总时长:")).append(new Date().getTime() - st).append(" 毫秒").toString());
		return entityLis;
	}
	/**
	 * Requires a "rows" array; getJSONArray throws JSONException when it is missing, and that
	 * exception reaches the caller's catch. jsonJsonInfo has already set cdate, and the block
	 * below sets it again to the same value.
	 */
	private List<NewestEntity> jsonDataToNewestEntity(String jsoStr)throws JSONException{
		if (jsoStr == null || "".equals(jsoStr)) {
			return null;
		} else {
			List<NewestEntity> entityLis=new ArrayList<NewestEntity>();
			JSONArray jsonArray = jsonJsonInfo(jsoStr);
			JSONObject jsonobj=new JSONObject(jsoStr);
			if(!jsonobj.isNull("cdate")){
				NewestService.cdate=jsonobj.getString("cdate");
			}else{
				NewestService.cdate=null;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				NewestEntity entity=new NewestEntity();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				entity.parseJson(jsonObject);
				entityLis.add(entity);
			}
			return entityLis;
		}
	}
	/**
	 * Index 0 holds the "rows" entries and index 1 holds the "timg" entries. Index 1 stays empty
	 * when "timg" is absent or null, but a missing "rows" still throws.
	 */
	private List<NewestEntity>[] jsonDataToNewestWithTopImgs(String jsoStr)throws JSONException{
		if (jsoStr == null || "".equals(jsoStr)) {
			return null;
		} else {
			
			// Java cannot create a generic array directly, so a raw List array is built and
			// assigned unchecked.
			List<NewestEntity>[] entityLis=new List[]{new ArrayList<NewestEntity>(),new ArrayList<NewestEntity>()};
			JSONArray tableLis=jsonJsonInfo(jsoStr);
			JSONArray timgArray=jsonTopImgs(jsoStr);
			NewestEntity entity;
			JSONObject jsonObject;
			for (int i = 0; i < tableLis.length(); i++) {
				entity=new NewestEntity();
				jsonObject = tableLis.getJSONObject(i);
				entity.parseJson(jsonObject);
				entityLis[0].add(entity);
			}
			if(timgArray!=null){
				for (int i = 0; i < timgArray.length(); i++) {
					entity=new NewestEntity();
					jsonObject = timgArray.getJSONObject(i);
					entity.parseJson(jsonObject);
					entityLis[1].add( entity);
				}
			}
			return entityLis;
		}
	}
	/**
	 * Besides returning "rows", this overwrites the static cdate. Callers such as
	 * jsonDataToCategory therefore change cdate even for category responses.
	 */
	private JSONArray jsonJsonInfo(String jsoStr)throws JSONException{
		if (jsoStr == null || "".equals(jsoStr)) {
			return null;
		} else {
			JSONObject jsonobj=new JSONObject(jsoStr);
			if(!jsonobj.isNull("cdate")){
				NewestService.cdate=jsonobj.getString("cdate");
			}else{
				NewestService.cdate=null;
			}
			return jsonobj.getJSONArray("rows");
		}
	}
	/**
	 * Returns null rather than throwing when "timg" is missing or JSON null, which lets the
	 * top-image list be optional.
	 */
	private JSONArray jsonTopImgs(String jsoStr)throws JSONException{
		if (jsoStr == null || "".equals(jsoStr)) {
			return null;
		} else {
			JSONObject jsonobj=new JSONObject(jsoStr);
			if(!jsonobj.isNull("timg")){
				return jsonobj.getJSONArray("timg");
			}
			return null;
		}
	}
	/*
	 * 查询
	 * @see org.norvivio.bbp.sun_god.newsInfo.service.INewestService#findTopImgs(org.norvivio.bbp.sun_god.newsInfo.model.NewestEntity)
	 */
	public List<NewestEntity> findTopImgs(NewestEntity paramEntity) {
		// The caller's entity is changed in place: it keeps isShowTop = 1 after this returns.
		if(paramEntity==null){
			paramEntity=new NewestEntity();
		}
		paramEntity.setIsShowTop(1);
		return findNews(paramEntity,"findForMobil");
	}

	/*
	 * 查询
	 * @see org.norvivio.bbp.sun_god.newsInfo.service.INewestService#findNewsDetail(org.norvivio.bbp.sun_god.newsInfo.model.NewestEntity)
	 */
	public NewestEntity findNewsDetail(NewestEntity paramEntity) {
		// Fetches up to 20 matching rows and keeps only the first. Returns null when the list is
		// null or empty.
		List<NewestEntity> singlEntitys=findNews(paramEntity,"findForMobil");
		return singlEntitys!=null&&!singlEntitys.isEmpty()?singlEntitys.get(0):null;
	}

	/*
	 * 查询
	 * @see org.norvivio.bbp.sun_god.newsInfo.service.INewestService#findCategory(org.norvivio.bbp.sun_god.newsInfo.model.NewsCategory)
	 */
	public List<NewsCategory> findCategory(NewsCategory paramEntity) {
		// Unlike the news finders, this calls Apache HttpClient directly. It reads the body line
		// by line, and readLine drops the line terminators before the text is joined.
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		List<NewsCategory> entityLis=new ArrayList<NewsCategory>();
		String mname = "findTopForMobil";
		String path = this.configer.server
				+ "/sgcategory?mname="
				+ mname;
		if(paramEntity!=null){
			if(paramEntity.getId()!=null){
				path+="&id="+paramEntity.getId();
			}
			if(paramEntity.parentCategory!=null&&StringUtil.isValid(paramEntity.parentCategory.getName())){
				path+="&pname="+Uri.encode(paramEntity.parentCategory.getName());
			}
			if(paramEntity.getIsShowInIndex()!=null){
				path+="&isShowInIndex="+paramEntity.getIsShowInIndex();
			}
		}
		// Paging is fixed at up to 2000 categories starting from row 0; no page arguments are
		// taken.
		path+="&startIndex=0&limitSize=2000";
		HttpGet get = new HttpGet(path);
		try {
			HttpResponse response = client.execute(get);
			BufferedReader rd = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
			String line;
			for (line = rd.readLine(); line != null; line = rd.readLine()) {
				builder.append(line);
			}
			entityLis=jsonDataToCategory(builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityLis;
	}
	/**
	 * Goes through jsonJsonInfo, so parsing categories also rewrites NewestService.cdate.
	 */
	private List<NewsCategory> jsonDataToCategory(String jsoStr)throws JSONException{
		if (jsoStr == null || "".equals(jsoStr)) {
			return null;
		} else {
			List<NewsCategory> entityLis=new ArrayList<NewsCategory>();
			JSONArray jsonArray = jsonJsonInfo(jsoStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				NewsCategory entity=new NewsCategory();
				entity.parseJSONData(jsonObject);
				entityLis.add(entity);
			}
			return entityLis;
		}
	}
	/*
	 * 收藏
	 * @see org.norvivio.bbp.sun_god.newsInfo.service.INewestService#favoriteMe(org.norvivio.bbp.sun_god.newsInfo.model.NewestEntity)
	 */
	public void favoriteMe(NewestEntity paramentity) throws Exception {
		// The entity must be non-null. Its id serves both as the favorite id and as the detail id
		// used in the duplicate check below.
		FavoriteEntity favorite=new FavoriteEntity();
		favorite.setTitle(paramentity.getTitle());
		favorite.setDescription(paramentity.getDescription());
		favorite.setId(paramentity.getId());
		favorite.setDetailid(paramentity.getId());
		favorite.setMediaPath(paramentity.getMiddleImgPath());
		favorite.setCategory(IFavoriteDao.NEWS);
		// The DAO is looked up again on every call and stored in the field.
		this.favoritedao=Regeditor.getInstance().getService(IFavoriteDao.class);
		if(favoritedao.findByDetailId(paramentity.getId())==null){//查询favorite表里是否收藏，若收藏，就返回，不作任何操作，若没收藏，就添加收藏
			favoritedao.create(favorite);
		}
	}
}
