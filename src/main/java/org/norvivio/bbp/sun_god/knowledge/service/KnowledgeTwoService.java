/*
 * Fetches knowledge-library items and categories from the configured server with HTTP GET and
 * turns the JSON replies into model lists. The request URL is built from the fields that are set
 * on a KnowledgeEntity filter. findNews is the base for findTopImgs and findNewsDetail.
 * findWithTopimgsNews returns two lists, the row items and the top-image items, and throws
 * NoPermissionException when a reply with no rows carries promsg "2". Every parse goes through
 * jsonJsonInfo, which overwrites the static cdate, so cdate holds the value from whichever reply
 * any instance parsed last. favoriteMe stores an item locally through the registered favorite DAO.
 */
package org.norvivio.bbp.sun_god.knowledge.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.net.Uri;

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
import org.norvivio.bbp.sun_god.knowledge.exceptions.NoPermissionException;
import org.norvivio.bbp.sun_god.knowledge.model.KnowledgeCategory;
import org.norvivio.bbp.sun_god.knowledge.model.KnowledgeEntity;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.StringUtil;

/**
 * 知识库接口
 * (1)含有最新资讯  findNews()/findWithTopimgsNews()
 * (2)含有图片的新闻findTopImgs()
 * (3)查看详细的新闻findNewsDetail()
 * (4)类别有哪些findCategory()
 */
public class KnowledgeTwoService implements IKnowledgeTwoService {

    /**
     * Shared config singleton; its server field is the base of every request URL built here.
     */
    private ConfigEntity configer = ConfigEntity.getInstance();
    /**
     * Stays null until favoriteMe looks it up from Regeditor.
     */
    private IFavoriteDao favoritedao = null;
    /**
     * Static, so it is shared by all instances. Each parse overwrites it, and it is set to null
     * when the reply has no cdate.
     */
    public static String cdate;//最近一次解析的响应中的cdate

    /**
     * Default page: index 0 and size 20, passed to the paged overload.
     */
    @Override
    public List<KnowledgeEntity> findNews( KnowledgeEntity paramentity, String... methodName) {
        return findNews(paramentity, 0, 20, methodName);
    }

    /**
     * Builds the GET URL, reads the whole body into one string and parses it. Any exception is
     * printed and swallowed, so the caller gets the empty list created below. An empty body gives
     * null instead.
     */
    @SuppressWarnings("deprecation")
    public List<KnowledgeEntity> findNews( KnowledgeEntity paramentity, int pageIndex, int pageSize, String... methodName) {

        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        StringBuilder builder = new StringBuilder();
        List<KnowledgeEntity> entityLis = new ArrayList<KnowledgeEntity>();

        // Used when no method name is given; only the first extra name is read.
        String mname = "findForMobil";
        if (methodName != null && methodName.length > 0) {
            mname = methodName[0];
        }
        // A negative index is clamped to 0. Here pageIndex is sent as startIndex unchanged, unlike
        // findWithTopimgsNews: pageIndex 2 with pageSize 20 sends startIndex=2.
        if (pageIndex <= 0) {
            pageIndex = 0;
        }
        // A zero or negative size becomes 40, e.g. pageSize -1 sends limitSize=40.
        if (pageSize <= 0) {
            pageSize = 40;
        }
        // Each filter field is appended only when it is set. keyWords is URL-encoded with
        // Uri.encode; the other values are appended as plain strings.
        String path = configer.server + "/FIX/kglibunit/kglib/?mname=" + mname;
        if (paramentity != null) {
            if (paramentity.getId() != null) {
                path += "&id=" + paramentity.getId();
            }
            if (paramentity.getCategoryId() != null) {
                path += "&categoryId=" + paramentity.getCategoryId();//分类
            }
            if (StringUtil.isValid(paramentity.keyWords)) {
                path += "&keyWords=" + Uri.encode(paramentity.keyWords);//关键词
            }
            if (paramentity.getIsShowTop() != null) {
                path += "&isShowTop=" + paramentity.getIsShowTop();
            }
        }
        path += "&startIndex=" + pageIndex + "&limitSize=" + pageSize + "&?";
        HttpGet get = new HttpGet(path);

        try {
            //发送请求并等待响应  
            response = client.execute(get);
            //读返回数据  
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            // Line breaks are dropped while joining the lines; the JSON parse does not need them.
            String strLine = reader.readLine();
            while (strLine != null) {
                builder.append(strLine);
                strLine = reader.readLine();
            }

            entityLis = jsonDataToNewestEntity(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entityLis;
    }
    /**
     * Default page: index 0 and size 20.
     */
    @SuppressWarnings("unchecked")

    @Override
    public List<KnowledgeEntity>[] findWithTopimgsNews( KnowledgeEntity paramentity, String...methodName) throws Exception{
        return findWithTopimgsNews( paramentity, 0, 20, methodName);
    }
    @SuppressWarnings("unchecked")

    @Override
    public List<KnowledgeEntity>[] findWithTopimgsNews( KnowledgeEntity paramentity, int pageIndex, int pageSize, String... methodName) throws Exception{
        // Element 0 will hold the rows items and element 1 the timg items. It stays null when the
        // reply has no rows.
        @SuppressWarnings("rawtypes")
        List[]entityLis = null;
        // Start time for the total duration printed before returning.
        long startTime = new Date().getTime();

        String mname = "findForMobilWithTimgs";
        if (methodName != null && methodName.length > 0) {
            mname = methodName[0];
        }
        String path = configer.server + "/FIX/kglibunit/kglib/find.action?mname=" + mname;
        if (paramentity != null) {
            if (paramentity.getId() != null) {
                path += "&id=" + paramentity.getId();
            }
            if (paramentity.getCategoryId() != null) {
                path += "&categoryId=" + paramentity.getCategoryId();//分类
            }
            if (StringUtil.isValid(paramentity.keyWords)) {
                path += "&keyWords=" + Uri.encode(paramentity.keyWords);//关键词
            }
            if (paramentity.getIsShowTop() != null) {
                path += "&isShowTop=" + paramentity.getIsShowTop();
            }
        }
        // Only the index is clamped; pageSize is used as given. startIndex is the item offset
        // pageIndex * pageSize, so page 2 of 20 sends startIndex=40. tf appends the current time
        // in milliseconds, which makes each URL differ.
        if (pageIndex <= 0) {
            pageIndex = 0;
        }
        path += "&startIndex=" + (pageIndex * pageSize) + "&limitSize=" + pageSize + "&tf=" + new Date().getTime() + "&?";
        try {
            String jsonStr = HttpTool.getRequest(path);
            entityLis = jsonDataToNewestWithTopImgs(jsonStr);
            // An empty or missing rows array makes the parser return null, and the raw reply is
            // then checked for promsg.
            if (entityLis == null || entityLis.length <= 0) {
                //没有数据时检查是否无权限
                JSONObject jsonobj = new JSONObject(jsonStr);
                // Only promsg "2" means no permission.
                if (!jsonobj.isNull("promsg") && "2".equals(jsonobj.getString("promsg"))) {
                    throw new NoPermissionException("nopermession");
                }
            }
        } catch (Exception e) {
            // The NoPermissionException thrown above also passes through here; it is printed and
            // reaches the caller unchanged.
            e.printStackTrace();
            throw e;
        }
        // Reached only on success.
        System.out.println("总时长:" + (new Date().getTime() - startTime) + " 毫秒");
        return entityLis;
    }

    //完成json--->数据集合
    @SuppressWarnings("unused")
    private List<KnowledgeEntity> jsonDataToNewestEntity(String jsonStr) throws JSONException {
        // Returns null for a null or empty body. Otherwise it builds one KnowledgeEntity per rows
        // element, each filled by parseJson.
        List<KnowledgeEntity> entityLis = null;
        if (jsonStr == null || "".equals(jsonStr)) {
            return null;
        }
        entityLis = new ArrayList<KnowledgeEntity>();
        JSONArray jsonArray = jsonJsonInfo(jsonStr);

        // Reads cdate again from the same string that jsonJsonInfo just read, so the stored value
        // does not change.
        JSONObject jsonobj=new JSONObject(jsonStr);
        if(!jsonobj.isNull("cdate"))
            cdate=jsonobj.getString("cdate");
        else
            cdate=null;

        // A reply without rows leaves jsonArray null, and this call throws NullPointerException,
        // which findNews catches.
        for (int i = 0; i < jsonArray.length(); i++) {
            KnowledgeEntity entity = new KnowledgeEntity();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            entity.parseJson(jsonObject);
            entityLis.add(entity);
        }
        return entityLis;
    }
    //完成json--->数据集合
    private List<KnowledgeEntity>[] jsonDataToNewestWithTopImgs(String jsonStr) throws JSONException {
        // Both lists are created up front but discarded, and null returned, when the body or the
        // rows array is empty.
        @SuppressWarnings("unchecked")
        List<KnowledgeEntity>[] entityLis = new List[] {new ArrayList<KnowledgeEntity>(),new ArrayList<KnowledgeEntity>()};
        if (jsonStr == null || "".equals(jsonStr)) {
            return null;
        }
        JSONArray fornewsarr = jsonJsonInfo(jsonStr);//整个news[]
        if (fornewsarr == null || fornewsarr.length() <= 0) {
            return null;
        }
        // timg is optional; when it is absent, element 1 stays an empty list.
        JSONArray timgArray = jsonTopImgs(jsonStr);//获取top news[]
        for (int i = 0; i < fornewsarr.length(); i++) {
            KnowledgeEntity entity = new KnowledgeEntity();
            JSONObject jsonObject = fornewsarr.getJSONObject(i);
            entity.parseJson(jsonObject);
            entityLis[0].add(entity);
        }
        if (timgArray != null) {
            for (int i = 0; i < timgArray.length(); i++) {
                KnowledgeEntity entity = new KnowledgeEntity();
                JSONObject jsonObject = timgArray.getJSONObject(i);
                entity.parseJson(jsonObject);
                entityLis[1].add(entity);
            }
        }
        return entityLis;

    }
    //抽取json  of news /rows
    private JSONArray jsonJsonInfo(String jsonStr) throws JSONException {
        // Returns null for an empty body or a missing or JSON-null rows key. It records cdate as a
        // side effect.
        JSONArray tableLis = null;
        if (jsonStr == null || "".equals(jsonStr)) {
            return tableLis;
        }
        JSONObject jsonobj=new JSONObject(jsonStr);
        if(!jsonobj.isNull("cdate"))
            cdate=jsonobj.getString("cdate");
        else
            cdate=null;

        if(!jsonobj.isNull("rows"))
            tableLis = jsonobj.getJSONArray("rows");
        return tableLis;
    }
    //抽取json  of 头新闻    /timg
    private JSONArray jsonTopImgs(String jsonStr) throws JSONException {
        // Returns null when timg is missing or JSON null; callers check for that.
        JSONArray timgLis = null;
        if (jsonStr == null || "".equals(jsonStr)) {
            return timgLis;
        }
        JSONObject jsonobj = new JSONObject(jsonStr);
        if(!jsonobj.isNull("timg"))
            timgLis=jsonobj.getJSONArray("timg");
        return timgLis;
    }

    /**
     * Sets isShowTop=1 on the caller's filter, or on a new one when it is null, and queries with
     * the default page of 20.
     */
    @Override
    public List<KnowledgeEntity> findTopImgs( KnowledgeEntity paramEntity) {
        if (paramEntity == null) {
            paramEntity = new KnowledgeEntity();
        }
        paramEntity.setIsShowTop(1);
        return findNews(paramEntity, "findForMobil");
    }

    /**
     * Queries through findNews with the caller's filter, normally an id, and returns the first
     * item. Returns null when the result is null or empty.
     */
    @Override
    public KnowledgeEntity findNewsDetail( KnowledgeEntity paramEntity) {
        List<KnowledgeEntity> singlEntitys = findNews(paramEntity, "findForMobil");
        if (singlEntitys != null && !singlEntitys.isEmpty()) {
            return singlEntitys.get(0);
        } else {
            return null;
        }
    }

    /**
     * Same read-and-parse steps as findNews against the category endpoint, as one page of up to
     * 2000 entries. A failure is printed and gives an empty list; an empty body gives null.
     */
    @SuppressWarnings("deprecation")
    @Override
    public List<KnowledgeCategory> findCategory( KnowledgeCategory paramEntity) {
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        StringBuilder builder = new StringBuilder();
        List<KnowledgeCategory> entityLis = new ArrayList<KnowledgeCategory>();

        String mname = "findTopForMobil";
        String path = configer.server + "/sgcategory?mname=" + mname;
        if (paramEntity != null && paramEntity.getId() != null) {
            path += "&id=" + paramEntity.getId();
        }
        path += "&startIndex=0&limitSize=2000";
        HttpGet get = new HttpGet(path);

        try {
            //发送请求并等待响应  
            response = client.execute(get);
            //读返回数据  
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String strLine = reader.readLine();
            while (strLine != null) {
                builder.append(strLine);
                strLine = reader.readLine();
            }

            entityLis = jsonDataToCategory(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entityLis;
    }

    //完成json--->数据集合
    private List<KnowledgeCategory> jsonDataToCategory(String jsonStr) throws JSONException {
        // Works like jsonDataToNewestEntity but builds KnowledgeCategory objects through
        // parseJSONData. It also overwrites cdate through jsonJsonInfo.
        List<KnowledgeCategory> entityLis = null;
        if (jsonStr == null || "".equals(jsonStr)) {
            return null;
        }
        entityLis = new ArrayList<KnowledgeCategory>();
        JSONArray jsonArray = jsonJsonInfo(jsonStr);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            KnowledgeCategory entity = new KnowledgeCategory();
            entity.parseJSONData(jsonObject);
            entityLis.add(entity);
        }
        return entityLis;
    }

    /**
     * Copies title, description, id and middle image path into a FavoriteEntity of category NEWS;
     * the item id serves as both id and detail id. A favorite is created only when none exists
     * with that detail id, so repeated calls add nothing. paramentity must not be null.
     */
    @Override
    public void favoriteMe( KnowledgeEntity paramentity) throws Exception {

        FavoriteEntity favorite = new FavoriteEntity();
        favorite.setTitle(paramentity.getTitle());
        favorite.setDescription(paramentity.getDescription());
        favorite.setId(paramentity.getId());
        favorite.setDetailid(paramentity.getId());
        favorite.setMediaPath(paramentity.getMiddleImgPath());
        favorite.setCategory(IFavoriteDao.NEWS);

        // The DAO is looked up from Regeditor on each call and kept in the field.
        favoritedao = Regeditor.getInstance().getService(IFavoriteDao.class);
        if (favoritedao.findByDetailId(paramentity.getId()) == null) {
            favoritedao.create(favorite);
        }

    }

}
