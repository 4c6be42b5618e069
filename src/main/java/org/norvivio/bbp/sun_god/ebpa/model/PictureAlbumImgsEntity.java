/*
 * Holds one image of a picture album. parseJSONData builds mediaPath as a server query URL that
 * asks findImgForMobil for the image by id and encoded path. parseLocalJSONData reads the same
 * keys but leaves mediaPath as the raw JSON value, with no server prefix and no encoding.
 */
package org.norvivio.bbp.sun_god.ebpa.model;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.model.BaseEntity;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class PictureAlbumImgsEntity extends BaseEntity{

	private static final long serialVersionUID = -9177108627502043790L;

	private String id;  
	private String description;
	private String mediaPath;
	private Integer showLevel;
	private String picId;
	
	public String localPath;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPicId() {
		return picId;
	}
	public void setPicId(String picId) {
		this.picId = picId;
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
	public void parseJSONData(JSONObject json) throws JSONException {
		this.description =  json.getString("description");
		this.setId(json.getString("id")); 
		this.picId =  json.getString("picId");
		this.showLevel = json.getInt("showLevel");
		this.mediaPath = json.getString("mediaPath");
		//转utf-8
		String medpath = getMediaPath();
		// If encoding throws, the raw path is used. Only the path is encoded, not the id: with id
		// 7 and path "a b.jpg" the result is server +
		// "/pcaunit/pca?mname=findImgForMobil&id=7&mediaPath=a+b.jpg".
		try {
			medpath = URLEncoder.encode(medpath,"utf-8");
		} catch (Exception e) {
			
		}
		//拼layout imgs url路径 
		this.setMediaPath(ConfigEntity.getInstance().server
				+"/pcaunit/pca?mname=findImgForMobil&id="
				+this.getId()+"&mediaPath="+medpath);
		// createDate is read after the URL is built, so a missing createDate key throws with
		// mediaPath already rewritten.
		String dateStr = json.getString("createDate");
		//转换日期
		createDate =StringUtil.isValid(dateStr)? DateUtil.strToDate(dateStr, "yyyy-MM-dd HH:mm:ss"):null;
		
	}
	
	/**
	 * Uses the same keys and date handling as parseJSONData, but mediaPath stays exactly as the
	 * JSON gives it.
	 */
	public void parseLocalJSONData(JSONObject json) throws JSONException {
		this.description =  json.getString("description");
		this.setId(json.getString("id")); 
		this.picId =  json.getString("picId");
		this.showLevel = json.getInt("showLevel");
		this.mediaPath = json.getString("mediaPath");
		//转utf-8
		String medpath = getMediaPath();
		try {
			medpath = URLEncoder.encode(medpath,"utf-8");
		} catch (Exception e) {
			
		}
		String dateStr = json.getString("createDate");
		//转换日期
		createDate =StringUtil.isValid(dateStr)? DateUtil.strToDate(dateStr, "yyyy-MM-dd HH:mm:ss"):null;
		
	}
	
}
