/*
 * Serializable bean for a comment record: string and int fields with plain getters and setters,
 * several of which override BaseEntity accessors, and a toString that prints every field.
 */
package org.norvivio.bbp.sun_god.comment.module;

import org.norvivio.bbp.sun_god.model.BaseEntity;

public class CommentEntity extends BaseEntity {

	/**
	 * Kept fixed so serialized instances stay compatible while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * 请求id
	 */
	private String appMsgId;

	/**
	 * Dates are held as strings and never parsed or checked here.
	 */
	private String createDateStr;
	private String createMan;

	private String emotion;

	private String id;

	private String lastModifyDateStr;
	private String lastModifyMan;
	private String lastOperation;

	private String member;

	private String memberId;

	private String memberName;

	/**
	 * msgType, state and replayNo are ints that default to 0 when never set, so 0 cannot be told
	 * apart from unset.
	 */
	private int msgType;

	private String noNameMsg;

	private int state;

	private int replayNo; // 回复的条目数

	private String title;

	public String getAppMsgId() {
		return appMsgId;
	}

	public void setAppMsgId(String appMsgId) {
		this.appMsgId = appMsgId;
	}

	/**
	 * Overrides the BaseEntity getter, so code holding a BaseEntity reads this class's field.
	 */
	@Override
	public String getCreateDateStr() {
		return createDateStr;
	}

	public void setCreateDateStr(String createDateStr) {
		this.createDateStr = createDateStr;
	}

	@Override
	public String getCreateMan() {
		return createMan;
	}

	@Override
	public void setCreateMan(String createMan) {
		this.createMan = createMan;
	}

	public String getEmotion() {
		return emotion;
	}

	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLastModifyDateStr() {
		return lastModifyDateStr;
	}

	public void setLastModifyDateStr(String lastModifyDateStr) {
		this.lastModifyDateStr = lastModifyDateStr;
	}

	@Override
	public String getLastModifyMan() {
		return lastModifyMan;
	}

	@Override
	public void setLastModifyMan(String lastModifyMan) {
		this.lastModifyMan = lastModifyMan;
	}

	@Override
	public String getLastOperation() {
		return lastOperation;
	}

	@Override
	public void setLastOperation(String lastOperation) {
		this.lastOperation = lastOperation;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getNoNameMsg() {
		return noNameMsg;
	}

	public void setNoNameMsg(String noNameMsg) {
		this.noNameMsg = noNameMsg;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getReplayNo() {
		return replayNo;
	}

	public void setReplayNo(int replayNo) {
		this.replayNo = replayNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order, printing unset strings as "null"; a new field
		// must be added here by hand.
		return "CommentEntity [appMsgId=" + appMsgId + ", createDateStr=" + createDateStr + ", createMan=" + createMan + ", emotion=" + emotion + ", id=" + id + ", lastModifyDateStr=" + lastModifyDateStr + ", lastModifyMan=" + lastModifyMan + ", lastOperation=" + lastOperation + ", member=" + member + ", memberId=" + memberId + ", memberName=" + memberName + ", msgType=" + msgType + ", noNameMsg=" + noNameMsg + ", state=" + state + ", replayNo=" + replayNo + ", title=" + title + "]";
	}
}
