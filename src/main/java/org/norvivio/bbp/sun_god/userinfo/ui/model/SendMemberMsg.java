/*
 * Message sent to a member, read from server JSON into its text and the inherited createDate.
 */
package org.norvivio.bbp.sun_god.userinfo.ui.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.model.BaseEntity;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;

/**
 * 发给会员的消息.
 */
public class SendMemberMsg extends BaseEntity {

	private static final long serialVersionUID = 1L;

	// 消息内容
	private String RContent;

	public String getRContent() {
		return RContent;
	}

	/**
	 * 读取键: "RContent", "createDateStr"("yyyy-MM-dd HH:mm:ss"), 均为必需.
	 */
	@Override
	public void parseJSONData(JSONObject json) throws JSONException {
		RContent = json.getString("RContent");
		String dateStr = json.getString("createDateStr");
		// A date string that StringUtil.isValid rejects leaves createDate null, so
		// getCreateDateStr then returns "".
		createDate = StringUtil.isValid(dateStr) ? DateUtil.strToDate(dateStr, "yyyy-MM-dd HH:mm:ss") : null;
	}
}
