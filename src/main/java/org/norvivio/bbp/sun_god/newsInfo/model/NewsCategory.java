/*
 * Category record filled either from a server JSON row by parseJSONData or from a news item by
 * NewsToCategory. getMediaPath turns a bare file name into a path under /imgs/FileLocal/, and the
 * content type falls back to "infos" when null. The public transient fields hold links and counts
 * outside the serialized state; of them only subNumbers is filled here, by parseJSONData.
 * sortCategoryLis reorders a list in place by orderIndex, then by creation time.
 */
package org.norvivio.bbp.sun_god.newsInfo.model;

import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.model.BaseEntity;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class NewsCategory extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Content type codes; INFO equals the value that getContentType and setContentType fall back
	 * to for null.
	 */
	public static final String VIDEO = "video";
	public static final String PICTUREALBUM = "picalbum";
	public static final String IMG = "img";
	public static final String PRODUCT = "product";
	public static final String RESEARCH = "research";
	public static final String ADV = "adv";
	public static final String EBOOKS = "ebook";
	public static final String INFO = "infos";
	
	private String id;
	private String name;

	private String mediaPath;

	private String parentId;
	
	private Integer orderIndex;
	
	private String detailTableName;
	
	private String contentType;
	
	private String mediaPathLink;
		
	/**
	 * Holds 1 until a setter or parseJSONData replaces it.
	 */
	private Byte isPass = 1;
	
	private String desription;
	
	private Byte isShowInIndex;
	
	private Byte isShowInSearch;
	
	private Integer autoNo;
	
	public transient List<NewsCategory> subCategoryLis;

	public transient List<MultNews> categoryNews;
	
	public transient Integer subNumbers;
	
	public transient NewsCategory parentCategory;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the mediaPath
	 */
	public String getMediaPath() {
		return !StringUtil.isValid(mediaPath)?mediaPath: mediaPath.startsWith("http://")?
				mediaPath:mediaPath.startsWith("/imgs") || mediaPath.startsWith("/FileLocal")||
				mediaPath.startsWith("FileLocal")?
						mediaPath:"/imgs/FileLocal/"+mediaPath;
	}

	/**
	 * @param mediaPath
	 *            the mediaPath to set
	 */
	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	
	public List<NewsCategory> getSubCategoryLis() {
		return subCategoryLis;
	}
	
	public Integer getOrderIndex() {
		return orderIndex;
	}

	public void setOrderIndex(Integer orderIndex) {
		this.orderIndex = orderIndex;
	}

	public Integer getSubNumbers() {
		return subNumbers;
	}

	public Byte getIsPass() {
		return isPass;
	}

	public void setIsPass(Byte isPass) {
		this.isPass = isPass;
	}

	public String getDetailTableName() {
		return detailTableName;
	}

	public void setDetailTableName(String detailTableName) {
		this.detailTableName = detailTableName;
	}

	public String getDesription() {
		return desription;
	}

	public void setDesription(String desription) {
		this.desription = desription;
	}

	public List<MultNews> getCategoryNews() {
		return categoryNews;
	}

	public String getContentType() {
		return contentType == null ? "infos":this.contentType ;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType==null?"infos":contentType;
	}

	public Byte getIsShowInIndex() {
		return isShowInIndex;
	}

	public void setIsShowInIndex(Byte isShowInIndex) {
		this.isShowInIndex = isShowInIndex;
	}

	public Byte getIsShowInSearch() {
		return isShowInSearch;
	}

	public void setIsShowInSearch(Byte isShowInSearch) {
		this.isShowInSearch = isShowInSearch;
	}

	/**
	 * Every key read here must be present, since getString and getInt throw JSONException for a
	 * missing key, and isPass must be numeric text or Byte.valueOf throws NumberFormatException.
	 */
	public void parseJSONData(JSONObject json) throws JSONException{
		setName(json.getString("name"));
		setId(json.getString("id"));
		setParentId(json.getString("parentId"));
		setOrderIndex(json.getInt("orderIndex"));
		setDetailTableName(json.getString("detailTableName"));
		setContentType(json.getString("contentType"));
		setIsPass(Byte.valueOf(json.getString("isPass")));
		setDesription(json.getString("desription"));
		setMediaPath(json.getString("mediaPath"));
		subNumbers = json.getInt("subNumbers");
		// The byte casts keep only the low eight bits, so values outside -128 to 127 wrap, e.g.
		// 200 becomes -56; the isPass cast below overwrites the value set from its string form
		// above.
		isShowInIndex = (byte) json.getInt("isShowInIndex");
		isPass = (byte) json.getInt("isPass");
		String dateStr = json.getString("createDate");
		// An invalid date string leaves the inherited createDate null, and the sort then skips the
		// date tie-break for this entry.
		createDate = StringUtil.isValid(dateStr)?DateUtil.strToDate(dateStr,"yyyy-MM-dd HH:mm:ss"):null;
	}
	
	/**
	 * A null list is ignored; otherwise the list is sorted in place, so the caller must pass a
	 * modifiable list.
	 */
	public static void sortCategoryLis(List<NewsCategory> clis){
		 if(clis != null){
			 sortByPaoPao(clis);
		 }
	}
	
	// 按orderIndex降序排列，相同时按创建时间降序
	private static void sortByPaoPao(List<NewsCategory> clis){
		// For each position i every later entry j is compared and swapped in when larger, so after
		// pass i position i holds the largest remaining entry. A null orderIndex is written back
		// as 0 on the entity itself. Example orderIndex [1, 3, 2]: pass 0 swaps 3 forward giving
		// [3, 1, 2]; pass 1 swaps 2 forward giving [3, 2, 1].
		NewsCategory tempEntity = null;
		for(int i=0;i<clis.size();i++){
			if(clis.get(i).orderIndex == null){
				clis.get(i).orderIndex = 0;
			}
			for(int j=i+1;j<clis.size();j++){
				if(clis.get(j).orderIndex == null){
					clis.get(j).orderIndex = 0;
				}
				if(clis.get(j).orderIndex > clis.get(i).orderIndex){
					tempEntity = clis.get(i);
					clis.set(i, clis.get(j));
					clis.set(j, tempEntity);
				}else if(clis.get(j).orderIndex == (int)clis.get(i).orderIndex){
					// On equal orderIndex the later createDate moves forward; if either date is
					// null no swap happens and the current order stays.
					if(clis.get(j).getCreateDate()!=null && clis.get(i).getCreateDate()!=null
							&&clis.get(j).getCreateDate().getTime()>clis.get(i).getCreateDate().getTime()){
							tempEntity = clis.get(i);
							clis.set(i, clis.get(j));
							clis.set(j, tempEntity);
						
					}
				}
			}
		}
		
	}

	/**
	 * @return the mediaPathLink
	 */
	public String getMediaPathLink() {
		return mediaPathLink;
	}

	/**
	 * @param mediaPathLink the mediaPathLink to set
	 */
	public void setMediaPathLink(String mediaPathLink) {
		this.mediaPathLink = mediaPathLink;
	}

	/**
	 * Copies title into name and categoryId into id, plus media path and description; other fields
	 * keep their values.
	 */
	public void NewsToCategory(MultNews mn){
		this.setName(mn.getTitle());
		this.setMediaPath(mn.getMediaPath());
		this.setId(mn.getCategoryId());
		this.setDesription(mn.getDescription());
	}

	public Integer getAutoNo() {
		return autoNo;
	}

	public void setAutoNo(Integer autoNo) {
		this.autoNo = autoNo;
	}
	
	private static class ComparatorCategory implements Comparator<NewsCategory>
	{
		@Override
		public int compare(NewsCategory c0, NewsCategory c1) {
			// Unboxes both orderIndex values, so a null one throws NullPointerException; returns 0
			// when c0's index is larger and 1 otherwise.
			return c0.getOrderIndex() > c1.getOrderIndex()? 0:1;
		}
	}
	
}
