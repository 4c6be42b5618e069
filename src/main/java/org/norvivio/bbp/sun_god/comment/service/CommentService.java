/*
 * Fetches one page of member messages from the configured server, turning each JSON row into a
 * CommentEntity, and asks the server to delete one message by its id. Both methods build a GET URL
 * on ConfigEntity's server base and send it through HttpTool.getRequest. The list method parses
 * the reply; the delete method ignores it.
 */
package org.norvivio.bbp.sun_god.comment.service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.comment.module.CommentEntity;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.JsonUtil;

/**
 * 评论Service
 * 
 */
public class CommentService {

	/**
	 * page is a zero-based page number turned into a row offset. For example, page 2 with pageSize
	 * 10 sends startIndex=20&limitSize=10. A reply that is not valid JSON makes the JSONObject
	 * constructor throw, and the exception reaches the caller.
	 */
	public List<CommentEntity> getComments(int page, int pageSize)
			throws Exception {
		// Stays null when there is no response or the JSON has no "rows" key. An empty "rows"
		// array gives an empty list instead, so callers must handle both.
		List<CommentEntity> list = null;
		String url = ConfigEntity.getInstance().server
				+ "/FIX/member/memberweb?mname=fcmemberMsg" + "&startIndex="
				+ page * pageSize + "&limitSize=" + pageSize;
		String result = HttpTool.getRequest(url);
		if (result != null) {
			JSONObject object = new JSONObject(result);
			if (object.has("rows")) {
				list = new ArrayList<CommentEntity>();
				JSONArray jArray = object.getJSONArray("rows");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject entityObj = jArray.getJSONObject(i);
					CommentEntity entity = new CommentEntity();
					// String fields are read through getJsonValueString; msgType, replayNo and
					// state are read as ints through getJsonValueInt.
					entity.setId(JsonUtil
							.getJsonValueString(entityObj, "id"));
					entity.setAppMsgId(JsonUtil.getJsonValueString(entityObj,
							"appMsgId"));
					entity.setCreateDateStr(JsonUtil.getJsonValueString(
							entityObj, "createDateStr"));
					entity.setCreateMan(JsonUtil.getJsonValueString(entityObj,
							"createMan"));
					entity.setEmotion(JsonUtil.getJsonValueString(entityObj,
							"emotion"));
					entity.setLastOperation(JsonUtil.getJsonValueString(
							entityObj, "lastOperation"));
					entity.setMember(JsonUtil.getJsonValueString(entityObj,
							"member"));
					entity.setMemberId(JsonUtil.getJsonValueString(entityObj,
							"memberId"));
					entity.setMemberName(JsonUtil.getJsonValueString(entityObj,
							"memberName"));
					entity.setMsgType(JsonUtil.getJsonValueInt(entityObj,
							"msgType"));
					entity.setNoNameMsg(JsonUtil.getJsonValueString(entityObj,
							"noNameMsg"));
					entity.setReplayNo(JsonUtil.getJsonValueInt(entityObj,
							"replayNo"));
					entity.setState(JsonUtil.getJsonValueInt(entityObj, "state"));
					entity.setTitle(JsonUtil.getJsonValueString(entityObj,
							"title"));
					list.add(entity);
				}
			}
		}
		return list;
	}

	/**
	 * A null comment sends nothing. The message is picked by comment.getId() in the msgid
	 * parameter, and the result of the request is not checked.
	 */
	public void deleteComment(CommentEntity comment) throws Exception {
		if (comment != null) {
			String url = ConfigEntity.getInstance().server
					+ "/FIX/member/memberweb?mname=delcmemberMsg" + "&msgid="
					+ comment.getId();
			HttpTool.getRequest(url);
		}
	}
}
