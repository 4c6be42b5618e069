/*
 * Fills a news item from a JSON record that comes in one of two layouts. A record with a non-null
 * "bimg" key is a front-page image and is read through short keys. Any other record goes through
 * the parent parser first, then reads the extra keys for target id, category code and jump URL. In
 * both layouts the image paths become URLs on the configured server's /newestunit/newest endpoint,
 * each carrying the item id and a raw path, and getDcategoryStr turns the category code into a
 * display label.
 */
package org.norvivio.bbp.sun_god.newsInfo.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class NewestEntity extends MultNews {
	private static final long serialVersionUID = -9177108627502043790L;
	private String dcategory;
	/**
	 * Marked transient, so it is left out of the serialized state; parseJson reads the server base
	 * URL from it.
	 */
	private transient ConfigEntity configer = ConfigEntity.getInstance();
	//记录跳转的url
	private String generalURL;
	//记录目标id
	private String targetId;
	//是否是首页显示
	private Integer isShowTop;
	
	public String getGeneralURL() {
		return generalURL;
	}
	public void setGeneralURL(String generalURL) {
		this.generalURL = generalURL;
	}
	public String getDcategory() {
		return dcategory;
	}
	public void setDcategory(String dcategory) {
		this.dcategory = dcategory;
	}
	public String getTargetId() {
		return targetId;
	}
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
	public Integer getIsShowTop() {
		return isShowTop;
	}
	public void setIsShowTop(Integer isShowTop) {
		this.isShowTop = isShowTop;
	}
	/**
	 * Invalid codes give an empty string and the four known codes map to labels, e.g. "img" gives
	 * "图集"; any other code, such as "adv", is returned unchanged.
	 */
	public String getDcategoryStr(){
		return !StringUtil.isValid(dcategory)?"":
			 getDcategory().equals("video")?"视频":
				 getDcategory().equals("img")?"图集":
					 getDcategory().equals("product")?"产品":
						 getDcategory().equals("infos")?"新闻":dcategory;
	}
	@Override
	public void parseJson(JSONObject json) throws JSONException {
		//首页图片单独处理
		if(!json.isNull("bimg")){
			setTitle(json.getString("t"));
			setDescription(json.getString("des"));
			setMediaPath(json.getString("bimg"));
			setSmollImgPath(json.getString("simg"));
			setDcategory(json.getString("dc"));
			setCategoryId(json.getString("cid"));
			setMiddleImgPath(configer.server+"/newestunit/newest?mname=findMDImgForMobil&id="+getId()+"&mediaPath="+middleImgPath);
			setSmollImgPath(configer.server+"/newestunit/newest?mname=findSMImgForMobil&id="+getId()+"&mediaPath="+getOrigiSmollMediaPath());
			 
		}else{
			// org.json getString throws JSONException for an absent key, so every key read below
			// must be present in a full record.
			super.parseJson(json);
			setTargetId(json.getString("targetId"));
			setDcategory(json.getString("dcategory"));
			setGeneralURL(json.getString("generalURL"));
			if(StringUtil.isValid(generalURL) && !generalURL.startsWith("http://")){
				generalURL = configer.server+generalURL;
			}
			// super.parseJson replaced mediaPath with the news image URL, so the raw value is read
			// again before the newest image URL is built from it, as for smollImgPath below.
			setMediaPath(json.getString("mediaPath"));
			setMediaPath(configer.server+"/newestunit/newest?mname=findImgForMobil&id="+getId()+"&mediaPath="+getOrigiMediaPath());
			setSmollImgPath(json.getString("smollImgPath"));
			setSmollImgPath(configer.server+"/newestunit/newest?mname=findSMImgForMobil&id="+getId()+"&mediaPath="+getOrigiSmollMediaPath());
			setMiddleImgPath(json.getString("middleImgPath"));
			// When the raw middle path is not valid, the raw value is kept instead of a server
			// URL.
			if(StringUtil.isValid(middleImgPath)){
				setMiddleImgPath(configer.server+"/newestunit/newest?mname=findMDImgForMobil&id="+getId()+"&mediaPath="+middleImgPath);
			}
	        
		}
	}
	
	
}
