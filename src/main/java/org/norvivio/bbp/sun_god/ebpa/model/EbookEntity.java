/*
 * Holds one e-book record on top of BaseEntity. Most accessors are plain, but a few supply
 * fallbacks: readNumberOfTime reads as 0, source as "APOLLO", and the creation date is offered as
 * text. parseJSONData fills part of the fields from a JSONObject. proContentImgUrl rewrites
 * relative image src attributes in the HTML content so they point at a given server. Call the
 * parser before the rewrite, because the rewrite works on the content field that the parser sets.
 */
package org.norvivio.bbp.sun_god.ebpa.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.model.BaseEntity;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class EbookEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	
	private String id;
	private String title;//标题
	private String mediaPath;//封面
	private String categoryId;//类型
	private String description;//概述
	private Integer showLevel;//显示权重
	private String editor;//编辑
	private Boolean isPass;//是否发布
	private Boolean onlyforMember;//只有会员能阅读
	private String content;//内容
	private String smollImgPath;//截取到的缩略图和默认图不同时，为小图
	private String picId;
	private String source;//内容来源，默认APOLLO
	private Integer readNumberOfTime;
	private Integer clickNumberOfTime;	
	private Integer autoNo;
	
	//本地路径
	public String localPath;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMediaPath() {
		return mediaPath;
	}
	/**
	 * Returns the same field as getMediaPath, and nothing in this class rewrites mediaPath, so
	 * here the two give the same value.
	 */
	public String getOrigiMediaPath() {
		return mediaPath;
	}
	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Integer getShowLevel() {
		return showLevel;
	}
	public void setShowLevel(Integer showLevel) {
		this.showLevel = showLevel;
	}
	public String getEditor() {
		return editor;
	}
	public void setEditor(String editor) {
		this.editor = editor;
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
	
	/**
	 * The try only wraps a field read, so the result is simply content, and it is null rather than
	 * "" when content was never set.
	 */
	public String getContent() {
		String c = "";
		try{
			c = content; 
		}catch(Exception e){
			e.printStackTrace();
		}
		return c;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Formats the inherited creation date with a 24-hour pattern, and gives "" instead of null
	 * when no date is set.
	 */
	public String getDateStr(){
		return getCreateDate()==null?"":DateUtil.dateToString(getCreateDate(), "yyyy-MM-dd HH:mm:ss");
	}
	public String getSmollImgPath() {
		return smollImgPath;
	}
	public void setSmollImgPath(String smollImgPath) {
		this.smollImgPath = smollImgPath;
	}
	public Integer getClickNumberOfTime() {
		return clickNumberOfTime;
	}
	public void setClickNumberOfTime(Integer clickNumberOfTime) {
		this.clickNumberOfTime = clickNumberOfTime;
	}
	/**
	 * A null count reads as 0, so callers can do arithmetic on it; clickNumberOfTime has no such
	 * default.
	 */
	public Integer getReadNumberOfTime() {
		return readNumberOfTime==null?0:readNumberOfTime;
	}
	public void setReadNumberOfTime(Integer readNumberOfTime) {
		this.readNumberOfTime = readNumberOfTime;
	}
	public String getSource() {
		return StringUtil.isValid(source)?source:"APOLLO";
	}
	public void setSource(String source) {
		this.source = source;
	}
	public Integer getAutoNo() {
		return autoNo;
	}
	public void setAutoNo(Integer autoNo) {
		this.autoNo = autoNo;
	}
	public String getPicId() {
		return picId;
	}
	public void setPicId(String picId) {
		this.picId = picId;
	}
	/**
	 * Reads only description, id, picId, showLevel, mediaPath, createDate and content, so title,
	 * categoryId and the other fields keep their earlier values. A missing key makes getString or
	 * getInt throw JSONException part-way, and the fields read before it stay overwritten.
	 */
	public void parseJSONData(JSONObject json) throws JSONException {
		this.description =  json.getString("description");
		this.setId(json.getString("id"));
		this.picId =  json.getString("picId");
		this.showLevel = json.getInt("showLevel");
		this.mediaPath = json.getString("mediaPath");
		String dateStr = json.getString("createDate");
		this.content = json.getString("content");
		//转换日期
		createDate =StringUtil.isValid(dateStr)? DateUtil.strToDate(dateStr, "yyyy-MM-dd HH:mm:ss"):null;

	}
	//处理content中的图片
	public void proContentImgUrl(String server){
		// sv is only a probe copy used to detect image tags; every rewrite goes to content itself.
		// A null content gives an empty probe, so nothing changes.
		String sv ;
		if(content==null){
			sv = "";
		}else{
			sv = content;
		}
		//先把img标签改成小写再判断
		sv = sv.replaceAll("<IMG", "<img");
		//处理
		if(sv.indexOf("<img") != -1){
			// Bare src values are prefixed only when no src anywhere starts with "http" (which
			// also covers "https"). With server S, <img src="/FileLocal/a.jpg"> becomes
			// src="S/FileLocal/a.jpg", and without /FileLocal, <img src="b.jpg"> becomes
			// src="Sb.jpg".
			if(sv.indexOf("src=\"http") == -1){
				if(this.content.indexOf("src=\"/FileLocal")!=-1){
					content = content.replaceAll("src=\"/FileLocal", "src=\""+server+"/FileLocal");
				}else{
					content = content.replaceAll("src=\"", "src=\""+server);
				}
			}
			// This runs even when some src already starts with "http", so in mixed content each
			// remaining src="/x" becomes src="S/x". Because replaceAll reads server as a
			// replacement string, a $ or backslash in it is treated specially.
			content = content.replaceAll("src=\"/", "src=\""+server+"/");
		}
	}
}
