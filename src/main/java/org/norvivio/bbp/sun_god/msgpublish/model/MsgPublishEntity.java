/*
 * Holds a published message and fills itself from a server JSON object via parseJSONData.
 * getDcategoryStr turns the stored content-type code into a Chinese display label; the other
 * methods are plain accessors. validDate and invalidDate are not touched by parsing and stay null
 * unless set directly.
 */
package org.norvivio.bbp.sun_god.msgpublish.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.model.BaseEntity;
import org.norvivio.bbp.sun_god.utils.StringUtil;

/**
 * 消息发布实体.
 * <p class="detail">
 * 功能：消息发布实体。 用法：创建消息发布实体时用.
 * </p>
 * 
 * 
 */
public class MsgPublishEntity extends BaseEntity {

	private static final long serialVersionUID = -9177108627502043790L;

	private Date validDate;

	private Date invalidDate;
	private String Id;
	private Integer msgNo;
	private String title;
	private String description;
	private Boolean isPass;
	private String targetUrl;
	private String targetId;
	private String dcategory;
	private String categoryId;

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	/**
	 * Maps known codes to labels, e.g. "video" gives 视频 and "ebook" gives 期刊; a code that
	 * StringUtil.isValid rejects gives an empty string, and an unknown code such as "audio" is
	 * returned unchanged.
	 */
	public String getDcategoryStr() {
		if (!StringUtil.isValid(dcategory)) {
			return "";
		}else if ("video".equals(dcategory)) {
			return "视频";
		} else if ("img".equals(dcategory)) {
			return "图集";
		} else if ("product".equals(dcategory)) {
			return "产品";
		} else if ("infos".equals(dcategory)) {
			return "新闻";
		} else if ("ebook".equals(dcategory)) {
			return "期刊";
		} else if ("picalbum".equals(dcategory)) {
			return "画册";
		}
		return dcategory;
	}

	public String getDcategory() {
		return dcategory;
	}

	public void setDcategory(String dcategory) {
		this.dcategory = dcategory;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public Boolean getIsPass() {
		return isPass;
	}

	public void setIsPass(Boolean isPass) {
		this.isPass = isPass;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public Date getValidDate() {
		return validDate;
	}

	public void setValidDate(Date validDate) {
		this.validDate = validDate;
	}

	public Date getInvalidDate() {
		return invalidDate;
	}

	public void setInvalidDate(Date invalidDate) {
		this.invalidDate = invalidDate;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public Integer getMsgNo() {
		return msgNo;
	}

	public void setMsgNo(Integer msgNo) {
		this.msgNo = msgNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 根据服务器端返回的JSON结果转载成消息发布实体.
	 * 
	 * @param json
	 *            json对象.
	 */
	public void parseJSONData(JSONObject json) throws JSONException {
		// No try block: the first missing key throws JSONException, and fields assigned before it
		// keep their new values while later ones keep their old ones.
		setTitle(json.getString("title"));
		setId(json.getString("id"));
		// msgNo must be readable as an int; it is autoboxed into the Integer field.
		msgNo = json.getInt("msgNo");
		title = json.getString("title");
		// isPass arrives as text; Boolean.valueOf gives TRUE only for "true" in any letter case,
		// so "1" or "yes" become FALSE.
		setIsPass(Boolean.valueOf(json.getString("isPass")));
		setDescription(json.getString("description"));
		targetUrl = json.getString("targetUrl");
		targetId = json.getString("targetId");
		dcategory = json.getString("dcategory");
		categoryId = json.getString("categoryId");
	}

}
