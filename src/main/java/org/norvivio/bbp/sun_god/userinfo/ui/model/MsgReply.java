/*
 * Holds one reply to a left message, parsed from JSON into an id, content, parent message id,
 * creation date and receive flag. parseJSONData also normalises the date text from the parsed
 * date.
 */
package org.norvivio.bbp.sun_god.userinfo.ui.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.model.BaseEntity;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class MsgReply extends BaseEntity {
	private static final long serialVersionUID = -3121512471527289858L;
	// ID
	private String id;
	// 留言内容
	protected String RContent;
	// 留言编号
	protected String leavemsgId;
	// 时间
	public transient String createDateStr;
	// 是否接收
	public Integer isReceive;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRContent() {
		return RContent;
	}

	public void setRContent(String rContent) {
		RContent = rContent;
	}

	public String getLeavemsgId() {
		return leavemsgId;
	}

	public void setLeavemsgId(String leavemsgId) {
		this.leavemsgId = leavemsgId;
	}

	/**
	 * "id", "RContent", "leavemsgId" and "createDateStr" are required, and a missing one throws
	 * JSONException. "isReceive" is read only when present and not null.
	 */
	public void parseJSONData(JSONObject json) throws JSONException {
		this.setId(json.getString("id"));
		this.RContent = json.getString("RContent");
		this.leavemsgId = json.getString("leavemsgId");
		this.createDateStr = json.getString("createDateStr");

		String dateStr = json.getString("createDateStr");
		// When the text parses, createDateStr is rewritten by formatting createDate with the same
		// pattern, so the two always agree. When it does not parse, the raw text is kept.
		this.createDate = StringUtil.isValid(dateStr) ? DateUtil.strToDate(dateStr, "yyyy-MM-dd HH:mm:ss") : null;
		if (this.createDate != null)
			this.createDateStr = DateUtil.dateToString(this.createDate, "yyyy-MM-dd HH:mm:ss");

		if (!json.isNull("isReceive")) {
			this.isReceive = json.getInt("isReceive");
		}
	}

	public Integer getIsReceive() {
		return isReceive;
	}

	public void setIsReceive(Integer isReceive) {
		this.isReceive = isReceive;
	}

}
