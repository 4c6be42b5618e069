/*
 * Holds one left message parsed from a JSON object: its text, member, sender, reply number and
 * creation date. parseJSONData fills these fields and the inherited createDate. compareTo then
 * uses that date to sort messages newest first.
 */
package org.norvivio.bbp.sun_god.userinfo.ui.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.model.BaseEntity;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class LeaveMsgEntity extends BaseEntity implements Comparable<LeaveMsgEntity> {

	private static final long serialVersionUID = -3121512471527289858L;
	public static final String APOLLO = "apollo";

	// ID
	private String id;
	// 留言内容
	protected String msg;
	// 当前会员
	private String memberid;
	// 是否回复
	private Integer isReply;
	// 回复编号
	private Integer replayNo;
	// 留言类型
	private String msgType;

	// 发送人
	private String sender;

	/**
	 * Raw "createDateStr" text as received from the JSON; it stays null when that key is absent or
	 * null.
	 */
	public String crateDateString;

	public String getId() {
		return id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getIsReply() {
		return isReply;
	}

	public void setIsReply(Integer isReply) {
		this.isReply = isReply;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * The "id", "memberId" and "createDate" keys are read with getString, so a missing one throws
	 * JSONException. The "msg", "replayNo" and "sender" keys are read only when present and not
	 * null; otherwise those fields keep their previous values.
	 */
	public void parseJSONData(JSONObject json) throws JSONException {
		this.setId(json.getString("id"));

		if (!json.isNull("msg")) {
			this.msg = json.getString("msg");
		}

		this.memberid = json.getString("memberId");

		// createDate
		String dateStr = json.getString("createDate");

		if (!json.isNull("replayNo")) {
			this.replayNo = json.getInt("replayNo");
		}

		if (!json.isNull("sender")) {
			this.sender = json.getString("sender");
		}
		// createDate is parsed from "createDate" only when StringUtil.isValid accepts the text,
		// and is null otherwise. The "createDateStr" block below may still overwrite it.
		this.createDate = StringUtil.isValid(dateStr) ? DateUtil.strToDate(dateStr, "yyyy-MM-dd HH:mm:ss") : null;

		// When "createDateStr" is present it replaces the date from "createDate". Text containing
		// 年 is parsed with the Chinese-character pattern, and any other text with the dashed
		// pattern.
		if (!json.isNull("createDateStr")) {
			crateDateString = json.getString("createDateStr");
			if (crateDateString.indexOf("年") != -1) {
				createDate = DateUtil.strToDate(crateDateString, "yyyy年MM月dd HH:mm:ss");
			} else {
				createDate = DateUtil.strToDate(crateDateString, "yyyy-MM-dd HH:mm:ss");
			}

		}
	}

	public Integer getReplayNo() {
		return replayNo;
	}

	public void setReplayNo(Integer replayNo) {
		this.replayNo = replayNo;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {  
		this.msgType = msgType;
	}

	@Override
	public int compareTo(LeaveMsgEntity another) {
		// The arguments are swapped so later dates sort first: if this date is earlier,
		// another.compareTo(this) is positive and this goes after it. If either date is null the
		// result is 1, whichever object is being compared.
		return getCreateDate() != null && another.getCreateDate() != null ? another.getCreateDate().compareTo(this.getCreateDate()) : 1;
	}

}
