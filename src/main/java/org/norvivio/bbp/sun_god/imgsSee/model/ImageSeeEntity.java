/*
 * Holds one image-browse entry. parseJSONData fills it from a server JSON object, turns the bare
 * media, middle and small image names into full server URLs, and parses attached product images
 * into ProductImgsEntity items. The same class is the row type of ImgSeeDao's local table, which
 * stores id, name, description, mediaPath and tmpisAppstart. category is transient, so Java
 * serialization leaves it out.
 */
package org.norvivio.bbp.sun_god.imgsSee.model;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.model.BaseEntity;
import org.norvivio.bbp.sun_god.product.model.ProductCategoryEntity;
import org.norvivio.bbp.sun_god.product.model.ProductImgsEntity;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;

/**
 * 
 * 图片浏览实体
 *	 <br/>
 */
public class ImageSeeEntity extends BaseEntity {

	private static final long serialVersionUID = -9177108627502043790L;
	
	private String categoryId; // 图片类型分类
	private String id;
	private String name;
	private String description;// 简单描述
	private String mediaPath;// 图片的媒体路径
	private Integer showLevel;// 图片显示级别
	private Integer clickNumberOfTime;// 点击次数
	private Integer readNumberOfTime;// 浏览次数
	private Boolean isPass;// 是否通过审核
	private Boolean onlyforMember;// 是否只有注册用户才能看
	private String smollImgPath; // 小图路径
	private String middleImgPath;
	/**
	 * Persisted by ImgSeeDao and used there as the optional filter in findLis.
	 */
	private Boolean tmpisAppstart;
	private String sharedUrl;
	/**
	 * Filled by parseJSONData with ProductImgsEntity objects whose mediaPath is already a full
	 * display URL.
	 */
	public List<Object> proimgs;
	/**
	 * The mediaPath exactly as received, kept before parseJSONData rewrites mediaPath into a URL.
	 */
	public  String origiMediaName;
	public static final String APPSTARTIMURL="startimg";//app启动图片的id
	public transient ProductCategoryEntity category;
	public String getId() {
		return id;
	}
	public List<Object> getProimgs() {
		return proimgs;
	}
	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public ProductCategoryEntity getCategory() {
		return category;
	}
	public void setCategory(ProductCategoryEntity category) {
		this.category = category;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public Integer getShowLevel() {
		return showLevel;
	}

	public void setShowLevel(Integer showLevel) {
		this.showLevel = showLevel;
	}

	public Integer getClickNumberOfTime() {
		return clickNumberOfTime;
	}

	public void setClickNumberOfTime(Integer clickNumberOfTime) {
		this.clickNumberOfTime = clickNumberOfTime;
	}

	public Integer getReadNumberOfTime() {
		return readNumberOfTime;
	}

	public void setReadNumberOfTime(Integer readNumberOfTime) {
		this.readNumberOfTime = readNumberOfTime;
	}

	public Boolean getIsPass() {
		return isPass;
	}

	public void setIsPass(Boolean isPass) {
		this.isPass = isPass;
	}

	public Boolean getOnlyforMember() {
		return onlyforMember;
	}

	public void setOnlyforMember(Boolean onlyforMember) {
		this.onlyforMember = onlyforMember;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getSmollImgPath() {
		return smollImgPath;
	}
	
	public void setSmollImgPath(String smollImgPath) {
		this.smollImgPath = smollImgPath;
	}
	
	public String getMiddleImgPath() {
		return middleImgPath;
	}
	
	public void setMiddleImgPath(String middleImgPath) {
		this.middleImgPath = middleImgPath;
	}
	

	/**
	 * Every key is read with the throwing org.json getters, so a missing or mistyped field aborts
	 * parsing with a JSONException, and fields assigned before that point keep their new values.
	 */
	public void parseJSONData(JSONObject json) throws JSONException {
		// 获取名称和id
		this.setName(json.getString("name"));
		// id must be set before the URLs below are built, since each of them embeds it.
		this.setId(json.getString("id"));
		this.description = json
				.getString("description");
		// 获取分类id
		this.categoryId = json
				.getString("categoryId");
		this.showLevel = json.getInt("showLevel");
		this.setMediaPath(json.getString("mediaPath"));
		this.origiMediaName=mediaPath;
		this.middleImgPath = json.getString("middleImgPath");
		this.smollImgPath = json.getString("smollImgPath");
		this.clickNumberOfTime=json.getInt("clickNumberOfTime");
		this.readNumberOfTime=json.getInt("readNumberOfTime");
		this.onlyforMember=json.getBoolean("onlyforMember");//是否只有注册用户才能看
		this.isPass=json.getBoolean("isPass");//是否通过审核
		sharedUrl=json.getString("sharedUrl");//图片分享的url
		String dateStr = json.getString("createDate");
		JSONArray proimgsjson=json.getJSONArray("proimgs");
				if(proimgsjson!=null && proimgsjson.length()>0){
					// An existing list is reused, so parsing into the same object twice appends a
					// second copy of the product images.
					if(proimgs==null){
						proimgs=new ArrayList<Object>(proimgsjson.length());
					}
					for(int i=0;i<proimgsjson.length();i++){
						ProductImgsEntity productimg=new ProductImgsEntity();
						JSONObject pijson=proimgsjson.getJSONObject(i);
						productimg.parseJSONData(pijson);
						String medpath=productimg.getMediaPath();
						// If encoding fails the exception is swallowed and the raw name is used.
						try{medpath=URLEncoder.encode(medpath, "utf8");}catch(Exception e){}
						// The product image URL is built on image_show_path and carries the entry
						// id, the encoded path and the product image's own id as query values.
						productimg.setMediaPath(ConfigEntity.getInstance().image_show_path+"/imgsee?mname=findImgForMobil&imgid="+this.id+"&mediaPath="+medpath+"&id="+productimg.getId());
						proimgs.add(productimg);
					}
					
				}
				
				String medpath=this.getMediaPath();
				try{medpath=URLEncoder.encode(medpath, "utf8");}catch(Exception e){}
				// Example: with id "a1" and mediaPath "my pic.jpg", the encoded name is
				// "my+pic.jpg", giving server +
				// "/imgseeunit/imgseeimgs/a1/my+pic.jpg?id=a1&mediaPath=my+pic.jpg". The middle
				// and small paths below follow the same pattern.
				this.setMediaPath(ConfigEntity.getInstance().server+"/imgseeunit/imgseeimgs/"+id+"/"+medpath+"?id="+id+"&mediaPath="+medpath);
				
				medpath=this.middleImgPath;
				try{medpath=URLEncoder.encode(medpath, "utf8");}catch(Exception e){}
				this.middleImgPath=ConfigEntity.getInstance().server+"/imgseeunit/imgseeimgs/"+id+"/"+medpath+"?id="+id+"&mediaPath="+medpath;

				medpath=this.smollImgPath;
				try{medpath=URLEncoder.encode(medpath, "utf8");}catch(Exception e){}
				this.smollImgPath=ConfigEntity.getInstance().server+"/imgseeunit/imgseeimgs/"+id+"/"+medpath+"?id="+id+"&mediaPath="+medpath;
				// createDate is left null when StringUtil.isValid rejects the date string;
				// otherwise it is parsed with the pattern shown.
				this.createDate = StringUtil.isValid(dateStr) ? DateUtil
						.strToDate(dateStr, "yyyy-MM-dd HH:mm:ss") : null;
	}
	public Boolean getTmpisAppstart() {
		return tmpisAppstart;
	}
	public void setTmpisAppstart(Boolean tmpisAppstart) {
		this.tmpisAppstart = tmpisAppstart;
	}
	public String getSharedUrl() {
		return sharedUrl;
	}
	public void setSharedUrl(String sharedUrl) {
		this.sharedUrl = sharedUrl;
	}
	

}
