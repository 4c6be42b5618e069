/*
 * Fetches MultNews rows and category lists from the configured server, saves a news item as a
 * local favorite, and passes sharing to UShare. News finders query "/sgnews", either as GET with
 * URL parameters or as POST with a parameter map. Both paths parse the response through
 * jsonDataToMultNews, which writes the response's "cdate" into the static NewestService.cdate.
 * Category responses are parsed through this class's own jsonJsonInfo, which does not touch cdate.
 * Errors are caught and printed, and the finder then returns the empty list it started with.
 */
package org.norvivio.bbp.sun_god.newsInfo.service;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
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
import org.norvivio.bbp.sun_god.shared.service.ISharedService;
import org.norvivio.bbp.sun_god.ushare.UShare;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class NewsService implements INewsService {
	private ISharedService sharedService;
	private ConfigEntity configer=ConfigEntity.getInstance();
	private IFavoriteDao favoritedao=null;
	/*
	 * 查询
	 * @see org.norvivio.bbp.sun_god.newsInfo.service.INewsService#findNews(org.norvivio.bbp.sun_god.newsInfo.model.MultNews, java.lang.String[])
	 */
	public List<MultNews> findNews(MultNews multNews, String... methodName) {
		// Defaults to page 0 with 20 rows.
		return findNews(multNews, 0, 20, methodName);
	}
	/**
	 * Needs a "rows" array; a missing one throws JSONException to the caller's catch. This also
	 * writes NewestService.cdate, or nulls it when the response has no "cdate". An empty body
	 * returns null rather than an empty list.
	 */
	private List<MultNews> jsonDataToMultNews(String jsoStr)throws JSONException{
		if (jsoStr == null || "".equals(jsoStr)) {
			return null;
		} else {
			List<MultNews> entityLis=new ArrayList<MultNews>();
			JSONObject jsonobj=new JSONObject(jsoStr);
			JSONArray jsonArray = jsonobj.getJSONArray("rows");
			if(!jsonobj.isNull("cdate")){
				NewestService.cdate=jsonobj.getString("cdate");
			}else{
				NewestService.cdate=null;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				MultNews entity=new MultNews();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				entity.parseJson(jsonObject);
				entityLis.add(entity);
			}
			return entityLis;
		}
	}
	/**
	 * Returns only "rows" and leaves NewestService.cdate as it was.
	 */
	private JSONArray jsonJsonInfo(String jsoStr)throws JSONException{
		if (jsoStr == null || "".equals(jsoStr)) {
			return null;
		} else {
			JSONObject jsonobj=new JSONObject(jsoStr);
			return jsonobj.getJSONArray("rows");
		}
	}
	/*
	 * 查询
	 * @see org.norvivio.bbp.sun_god.newsInfo.service.INewsService#findTopImgs(org.norvivio.bbp.sun_god.newsInfo.model.MultNews)
	 */
	public List<MultNews> findTopImgs(MultNews paramEntity) {
		// A null entity becomes a blank one, which sends no filters. No isShowTop flag is set
		// here, so this makes the same request as findNews with the default method name.
		if(paramEntity==null){
			paramEntity=new MultNews();
		}
		return findNews(paramEntity,"findForMobil");
	}

	/*
	 * 查询
	 * @see org.norvivio.bbp.sun_god.newsInfo.service.INewsService#findNewsDetail(org.norvivio.bbp.sun_god.newsInfo.model.MultNews)
	 */
	public MultNews findNewsDetail(MultNews paramEntity) {
		// Returns the first of up to 20 matching rows, or null when nothing matched or parsing
		// gave null.
		List<MultNews> singlEntitys=findNews(paramEntity,"findForMobil");
		return singlEntitys!=null&&!singlEntitys.isEmpty()?singlEntitys.get(0):null;
	}

	/*
	 * 查询
	 * @see org.norvivio.bbp.sun_god.newsInfo.service.INewsService#findNewsTopImg(org.norvivio.bbp.sun_god.newsInfo.model.MultNews)
	 */
	public MultNews findNewsTopImg(MultNews paramEntity) {
		// Same request and first-row selection as findNewsDetail.
		List<MultNews> singlEntitys=findNews(paramEntity,"findForMobil");
		return singlEntitys!=null&&!singlEntitys.isEmpty()?singlEntitys.get(0):null;
	}

	/*
	 * 查询
	 * @see org.norvivio.bbp.sun_god.newsInfo.service.INewsService#findCategory(org.norvivio.bbp.sun_god.newsInfo.model.NewsCategory)
	 */
	public List<NewsCategory> findCategory(NewsCategory paramEntity) {
		// Beyond the filters used in NewestService's version, this also sends isShowInSearch. It
		// asks for up to 200000 rows from index 0.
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
			if(paramEntity.getIsShowInSearch()!=null){
				path+="&isShowInSearch="+paramEntity.getIsShowInSearch();
			}
		}
		// readLine below strips line breaks, so the joined body is the response text without
		// newlines.
		path+="&startIndex=0&limitSize=200000";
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
	 * @see org.norvivio.bbp.sun_god.newsInfo.service.INewsService#favoriteMe(org.norvivio.bbp.sun_god.newsInfo.model.MultNews)
	 */
	public void favoriteMe(MultNews multNews) throws Exception {
		// The entity must be non-null. Its id fills both id and detail id, and its categoryId is
		// copied too.
		FavoriteEntity favorite=new FavoriteEntity();
		favorite.setTitle(multNews.getTitle());
		favorite.setDescription(multNews.getDescription());
		favorite.setId(multNews.getId());
		favorite.setDetailid(multNews.getId());
		favorite.setMediaPath(multNews.getMiddleImgPath());
		favorite.setCategory(IFavoriteDao.NEWS);
		favorite.setCategoryId(multNews.getCategoryId());
		this.favoritedao=Regeditor.getInstance().getService(IFavoriteDao.class);
		// A favorite is only created when no stored favorite has the same detail id, so calling
		// this twice adds one record.
		if(favoritedao.findByDetailId(multNews.getId())==null){//查询favorite表里是否收藏，若收藏，就返回，不作任何操作，若没收藏，就添加收藏
			favoritedao.create(favorite);
		}
	}
	/*
	 * 分享
	 * @see org.norvivio.bbp.sun_god.newsInfo.service.INewsService#shareMe(org.norvivio.bbp.sun_god.newsInfo.model.MultNews, android.content.Context)
	 */
	@SuppressWarnings("static-access")
	public void shareMe(MultNews multNews ,Context context) {
		// All the sharing work is done by UShare.shareWithText, using the given context.
		UShare.shareWithText(context, multNews);
	}
	/*
	 * 查询
	 * @see org.norvivio.bbp.sun_god.newsInfo.service.INewsService#findNewsbyPost(org.norvivio.bbp.sun_god.newsInfo.model.MultNews, int, int, java.lang.String[])
	 */
	public List<MultNews> findNewsbyPost(MultNews multNews, int pageIndex,
			int pageSize, String... methodName) {
		// Filters travel in the POST parameter map, while the method name and paging stay in the
		// URL. Keywords are not sent on this path. The page index is not clamped, so pageIndex -1
		// with pageSize 20 sends startIndex -20.
		StringBuilder builder = new StringBuilder();
		List<MultNews> entityLis=new ArrayList<MultNews>();
		String mname = "findForMobil";
		if ((methodName != null) && (methodName.length > 0)) {
			mname = methodName[0];
		}
		String path = this.configer.server
				+ "/sgnews?mname="
				+ mname;
		Map<String,String> rawParams=new HashMap<String, String>();
		if(multNews!=null){
			if(multNews.getId()!=null){
				rawParams.put("id",multNews.getId());
			}
			if(multNews.getCategoryId()!=null){
				rawParams.put("categoryId",multNews.getCategoryId());
			}
			if(multNews.category!=null&&StringUtil.isValid(multNews.category.getName())){
				rawParams.put("category",multNews.category.getName());
			}
			if(multNews.getCreateDate()!=null){
				// The creation date is sent as text in the pattern yyyy-MM-dd HH:mm:ss.
				rawParams.put("createDate",DateUtil.dateToString(multNews.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
			}
		}
		path+="&startIndex="+(pageIndex*pageSize)+"&limitSize="+pageSize;
		String line;
		try {
			// The returned body goes through the same parser as the GET path, so it also updates
			// NewestService.cdate.
			line = HttpTool.postRequest(path, rawParams);
			builder.append(line);
			entityLis=jsonDataToMultNews(builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityLis;
	}
	/*
	 * 查询
	 * @see org.norvivio.bbp.sun_god.newsInfo.service.INewsService#findNews(org.norvivio.bbp.sun_god.newsInfo.model.MultNews, int, int, java.lang.String[])
	 */
	public List<MultNews> findNews(MultNews multNews, int pageIndex,
			int pageSize, String... methodName) {
		// Unlike NewestService.findNews, neither the page index nor the page size is clamped or
		// defaulted; a page size of 0 is sent as limitSize 0.
		StringBuilder builder = new StringBuilder();
		List<MultNews> entityLis=new ArrayList<MultNews>();
		String mname = "findForMobil";
		if ((methodName != null) && (methodName.length > 0)) {
			mname = methodName[0];
		}
		String path = this.configer.server
				+ "/sgnews?mname="
				+ mname;
		if(multNews!=null){
			if(multNews.getId()!=null){
				path+="&id="+multNews.getId();
			}
			if(multNews.getCategoryId()!=null){
				path+="&categoryId="+multNews.getCategoryId();
			}
			if(StringUtil.isValid(multNews.keyWords)){
				// Keywords and the category name are URI-encoded, while ids are appended without
				// encoding.
				path+="&keyWords="+Uri.encode(multNews.keyWords);
			}
			if(multNews.category!=null&&StringUtil.isValid(multNews.category.getName())){
				path+="&category="+Uri.encode(multNews.category.getName());
			}
		}
		// For example, pageIndex 3 with pageSize 10 gives startIndex 30 and limitSize 10.
		path+="&startIndex="+(pageIndex*pageSize)+"&limitSize="+pageSize;
		String line;
		try {
			line = HttpTool.getRequest(path);
			builder.append(line);
			// If the request or parsing fails, the empty list created above is returned. An empty
			// body returns null.
			entityLis=jsonDataToMultNews(builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityLis;
	}

}
