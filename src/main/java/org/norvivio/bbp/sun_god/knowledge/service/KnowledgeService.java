/*
 * Implements IKnowledgeService by building GET URLs under the configured server's /FIX/kglibunit
 * path, fetching them with HttpTool and parsing the JSON into entity lists. Every article lookup
 * goes through the paged findNews. That path also rewrites the static KnowledgeTwoService.cdate,
 * which KnowledgeEntity.getScd later reads. The wrapper lookups print failures and return null,
 * while findNews prints and rethrows them.
 */
package org.norvivio.bbp.sun_god.knowledge.service;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.favorites.dao.IFavoriteDao;
import org.norvivio.bbp.sun_god.favorites.model.FavoriteEntity;
import org.norvivio.bbp.sun_god.knowledge.exceptions.NoPermissionException;
import org.norvivio.bbp.sun_god.knowledge.model.KnowledgeCategory;
import org.norvivio.bbp.sun_god.knowledge.model.KnowledgeEntity;
import org.norvivio.bbp.sun_god.shared.service.ISharedService;
import org.norvivio.bbp.sun_god.ushare.UShare;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.StringUtil;

/**
 * 知识库(业务层实现类)
 */
public class KnowledgeService implements IKnowledgeService {

	private ISharedService sharedService;
	private ConfigEntity configer = ConfigEntity.getInstance();
	private IFavoriteDao favoritedao = null;

	@Override
	public List<KnowledgeEntity> findNews(KnowledgeEntity multNews, String... methodName) throws Exception
	{
		// Unpaged form: the first page of 20 rows.
		return findNews(multNews, 0, 20, methodName);
	}

	/**
	 * Returns null for null or empty input, or when rows is missing or JSON null. Otherwise it
	 * returns a list, possibly empty, with one entity per row in server order.
	 */
	private List<KnowledgeEntity> jsonDataToMultNews(String jsonData) throws JSONException {
		List<KnowledgeEntity> findNewsList = null;
		JSONObject jsonInfo = null;
		if (jsonData != null && !"".equals(jsonData)) {
			jsonInfo = new JSONObject(jsonData);
			if(jsonInfo.isNull("rows")) return findNewsList;
			findNewsList = new ArrayList<KnowledgeEntity>();
			JSONArray jsonArray = jsonInfo.getJSONArray("rows");
			// Set or cleared on every response that has rows, so a date from an earlier response
			// never lingers.
			if(!jsonInfo.isNull("cdate")){
				KnowledgeTwoService.cdate=jsonInfo.getString("cdate");
			}else{
				KnowledgeTwoService.cdate=null;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				KnowledgeEntity news = new KnowledgeEntity();
				jsonInfo = jsonArray.getJSONObject(i);
				news.parseJson(jsonInfo);
				findNewsList.add(news);
			}
		}
		return findNewsList;
	}

	private JSONArray jsonJsonInfo(String jsonData) throws JSONException {
		JSONArray jsonArray = null;
		JSONObject jsonInfo = null;
		if (jsonData != null && !"".equals(jsonData)) {
			jsonInfo = new JSONObject(jsonData);
			jsonArray = jsonInfo.getJSONArray("categoryLis");
		}
		return jsonArray;
	}

	@Override
	public List<KnowledgeEntity> findTopImgs(KnowledgeEntity paramEntity) {
		// A null query becomes an empty entity, so the URL carries no id or category filter.
		if(paramEntity==null) paramEntity= new KnowledgeEntity();
		List<KnowledgeEntity> multNewsList = null;
		try {
			multNewsList = findNews(paramEntity, "findForMobil");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return multNewsList;
	}

	@Override
	public KnowledgeEntity findNewsDetail(KnowledgeEntity paramEntity) {
		List<KnowledgeEntity> singlEntitys=null;
		try {
			singlEntitys = findNews(paramEntity, "findForMobil");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the first row is used; no rows or a failed request give null.
		return (singlEntitys != null && !singlEntitys.isEmpty())?singlEntitys.get(0):null;
	}

	@Override
	public KnowledgeEntity findNewsTopImg(KnowledgeEntity paramEntity) {
		List<KnowledgeEntity> singlEntitys=null;
		try {
			singlEntitys = findNews(paramEntity, "findForMobil");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (singlEntitys != null && !singlEntitys.isEmpty())?singlEntitys.get(0):null;
	}
	/**
	 * 查询类别
	 */
	@Override
	public List<KnowledgeCategory> findCategory(KnowledgeCategory category) {
		List<KnowledgeCategory> entitys=new ArrayList<KnowledgeCategory>();
		String mname="findForMobile";
		String url = configer.server+"/FIX/kglibunit/category?mname="+mname;
		if(category!=null&&category.getId()!=null){
			url=url+"&id="+category.getId();
		}
		try {
			String data=HttpTool.getRequest(url);
			entitys=jsonDataToCategory(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the empty list when the request or parsing throws, null when the response body
		// is empty, or else the parsed categories.
		return entitys;
	}

	private List<KnowledgeCategory> jsonDataToCategory(String jsonData) throws JSONException {
		List<KnowledgeCategory> categoryList = null;
		JSONObject jsonInfo = null;
		if (jsonData != null && !"".equals(jsonData)) {
			categoryList = new ArrayList<KnowledgeCategory>();
			JSONArray jsonArray = jsonJsonInfo(jsonData);
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonInfo = jsonArray.getJSONObject(i);
				KnowledgeCategory category = new KnowledgeCategory();
				category.parseJSONData(jsonInfo);
				categoryList.add(category);
			}
		}
		return categoryList;
	}

	@Override
	public void favoriteMe(KnowledgeEntity multNews) throws Exception {
		FavoriteEntity favorite = new FavoriteEntity();
		favorite.setTitle(multNews.getTitle());
		favorite.setDescription(multNews.getDescription());
		favorite.setId(multNews.getId());
		favorite.setDetailid(multNews.getId());
		// Stores the full middle image URL, IMAGE_PATH included.
		favorite.setMediaPath(multNews.getMiddleImgPath());
		favorite.setCategory(IFavoriteDao.NEWS);
		favorite.setCategoryId(multNews.getCategoryId());
		favoritedao = Regeditor.getInstance().getService(IFavoriteDao.class);
		// The article id doubles as the detail id, so favoriting the same article again is skipped
		// rather than duplicated.
		if (favoritedao.findByDetailId(multNews.getId()) == null){
			favoritedao.create(favorite);
		}
	}

	@Override
	public void shareMe(KnowledgeEntity multNews, Context context) {
		UShare.shareWithText(context, multNews);

		
	}

	@Override
	public List<KnowledgeEntity> findNews(KnowledgeEntity multNews, int startIndex, int limitSize, String... methodName) throws Exception
	{
		StringBuilder url = new StringBuilder();
		String mname = "findForMobilWithTimgs";
		// Only the first methodName is used; any further values are ignored.
		if (methodName != null && methodName.length > 0) mname = methodName[0];
		url.append(configer.server + "/FIX/kglibunit/kglib?mname=" + mname);
		if (multNews != null) {
			if (multNews.getId() != null) {
				url.append("&id=" + multNews.getId());
			}
			if (multNews.getCategoryId() != null) {
				url.append("&categoryId=" + multNews.getCategoryId());
			}
			if (StringUtil.isValid(multNews.keyWords)) {
				// Keywords are encoded with Uri.encode, while id and categoryId are appended as
				// they are.
				url.append("&keyWords=" + Uri.encode(multNews.keyWords));
			}
		}
		// startIndex is a page number; the server expects a row offset
		String path=url+"&startIndex="+(startIndex*limitSize)+"&limitSize="+limitSize;
		// For example, startIndex 2 with limitSize 20 sends startIndex=40.
		try {
			String json = HttpTool.getRequest(path);
			List<KnowledgeEntity> knList = jsonDataToMultNews(json);
			// An empty or missing result is checked for promsg "2", which becomes
			// NoPermissionException; any other empty result is returned as is.
			if (knList == null || knList.size() <= 0){
				JSONObject jsonobj=new JSONObject(json);
				if(!jsonobj.isNull("promsg")&&"2".equals(jsonobj.getString("promsg"))){
					throw new NoPermissionException("nopermession"); 
				}
			}
			return knList;
		} catch (Exception e) {
			// Rethrown after printing, so callers of this overload see network, JSON and
			// permission failures.
			e.printStackTrace();
			throw e;
		}
	}

}
