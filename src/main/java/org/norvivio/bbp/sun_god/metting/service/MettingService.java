/*
 * Fetches one page of organisation meetings from the configured server and turns the JSON reply
 * into MettingEntity objects. getMettings builds a GET URL from the page number and size, calls
 * HttpTool, and copies a fixed set of string fields from each element of the reply's rows array;
 * fields not copied, such as the counters and flags, keep their defaults.
 */
package org.norvivio.bbp.sun_god.metting.service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.metting.model.MettingEntity;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.JsonUtil;

/**
 * @Description:组织会议Service
 * @title: MettingService.java
 * 
 */
public class MettingService {

	/**
	 * 保存组织会议（当前未实现）.
	 * 
	 * @param metting
	 */
	public void saveMetting(MettingEntity metting) {
	}

	/**
	 * 获取组织会议列表.
	 * 
	 * @param currPage
	 *            当前页
	 * @param pageSize
	 *            当前页大小
	 * @return 会议列表；服务器无返回或结果中没有 rows 时为 null
	 */
	public List<MettingEntity> getMettings(int currPage, int pageSize)
			throws Exception {
		List<MettingEntity> list = null;
		// Pages are zero-based: startIndex is currPage times pageSize, so currPage 2 with pageSize
		// 10 asks for rows from 20 onward, at most 10 of them.
		String url = ConfigEntity.getInstance().server
				+ "/FIX/mettingunit/" + "metting?mname=findForMobile"
				+ "&startIndex=" + (currPage * pageSize) + "&limitSize="
				+ pageSize;
		String result = HttpTool.getRequest(url);
		MettingEntity metting = null;
		// A null reply yields null, not an empty list; a reply without rows also yields null,
		// while an empty rows array yields an empty list.
		if (result != null) {
			// Malformed JSON throws here and propagates to the caller through the throws clause.
			JSONObject jsonMetting = new JSONObject(result);
			if (jsonMetting.has("rows")) {
				list = new ArrayList<MettingEntity>();
				JSONArray array = jsonMetting.getJSONArray("rows");
				JSONObject meet = null;
				for (int i = 0; i < array.length(); i++) {
					meet = array.getJSONObject(i);
					metting = new MettingEntity();
					metting.setId(JsonUtil.getJsonValueString(meet, "id"));
					metting.setAddress(JsonUtil
							.getJsonValueString(meet, "address"));
					metting.setCategoryId(JsonUtil.getJsonValueString(meet,
							"categoryId"));
					metting.setCreateDateStr(JsonUtil.getJsonValueString(meet,
							"createDateStr"));
					metting.setCreateMan(JsonUtil.getJsonValueString(meet,
							"createMan"));
					metting.setDepPosition(JsonUtil.getJsonValueString(meet,
							"depPosition"));
					metting.setDescription(JsonUtil.getJsonValueString(meet,
							"description"));
					metting.setEndDateStr(JsonUtil.getJsonValueString(meet,
							"endDateStr"));
					metting.setJoinPersons(JsonUtil.getJsonValueString(meet,
							"joinPersons"));
					metting.setOfficer(JsonUtil.getJsonValueString(meet,
							"officer"));
					metting.setReMobile(JsonUtil.getJsonValueString(meet,
							"reMobile"));
					metting.setSpecifiedPersons(JsonUtil.getJsonValueString(
							meet, "specifiedPersons"));
					metting.setStartDateStr(JsonUtil.getJsonValueString(meet,
							"startDateStr"));
					metting.setTitle(JsonUtil.getJsonValueString(meet, "title"));
					list.add(metting);

				}
			}
		}

		return list;
	}

}
