/*
 * Common base for the app's data records: audit fields, a JSON loading hook that subclasses
 * override, and null-tolerant JSON readers they can call from it.
 */
package org.norvivio.bbp.sun_god.model;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.utils.DateUtil;

/**
 * 所有实体的基类. 可序列化, 实体可作为Intent的extra传递.
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	// 创建时间
	protected Date createDate;
	// 最后修改时间
	protected Date lastModifyDate;
	// 创建人
	protected String createMan;
	// 最后修改人
	protected String lastModifyMan;
	// 最后操作
	protected String lastOperation;

	/**
	 * 查询关键字, 服务层拼入查询参数.
	 */
	public transient String keyWords;

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setLastModifyDate(Date lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}

	/**
	 * 创建时间, 格式"yyyy-MM-dd HH:mm:ss", 无时间时为"".
	 */
	public String getCreateDateStr() {
		return createDate == null ? "" : DateUtil.dateToString(createDate, "yyyy-MM-dd HH:mm:ss");
	}

	public String getCreateMan() {
		return createMan;
	}

	public void setCreateMan(String createMan) {
		this.createMan = createMan;
	}

	public String getLastModifyMan() {
		return lastModifyMan;
	}

	public void setLastModifyMan(String lastModifyMan) {
		this.lastModifyMan = lastModifyMan;
	}

	public String getLastOperation() {
		return lastOperation;
	}

	public void setLastOperation(String lastOperation) {
		this.lastOperation = lastOperation;
	}

	/**
	 * 由服务器返回的JSON装载实体, 子类覆盖. 基类不读取任何字段.
	 */
	public void parseJSONData(JSONObject json) throws JSONException {
	}

	/**
	 * 键不存在或为JSON null时返回null.
	 */
	protected String checkJsonString(JSONObject json, String key) {
		// isNull is true both for an absent key and for JSON null; any other value is turned into
		// text, so 5 gives "5".
		return json.isNull(key) ? null : json.optString(key);
	}

	/**
	 * 键不存在、为JSON null或不是整数时返回null.
	 */
	protected Integer checkJsonInteger(JSONObject json, String key) {
		try {
			// getInt accepts a number or numeric text, e.g. "12" gives 12; text such as "abc"
			// throws and becomes null here.
			return json.isNull(key) ? null : Integer.valueOf(json.getInt(key));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 键不存在、为JSON null或不是布尔值时返回null.
	 */
	protected Boolean checkJsonBoolean(JSONObject json, String key) {
		try {
			// getBoolean accepts true/false or the strings "true"/"false"; anything else, such as
			// 1, throws and becomes null here.
			return json.isNull(key) ? null : Boolean.valueOf(json.getBoolean(key));
		} catch (JSONException e) {
			return null;
		}
	}
}
