/*
 * Holds an application version record and fills itself from a server JSON object via
 * parseJSONData. Apart from that method the class is plain getters and setters.
 */
package org.norvivio.bbp.sun_god.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;

/**
 * 版本实体.
 * <p class="detail">
 * 功能：版本实体。 用法：创建版本实体时用.
 * </p>
 * 
 * 
 */
public class VersionEntity extends BaseEntity {

	private static final long serialVersionUID = -9177108627502043790L;
	private String id;
	private String name;
	private String versionMame;
	private String description;
	private String downloadPath;
	private Integer downloads;
	private Boolean isPass;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersionMame() {
		return versionMame;
	}

	public void setVersionMame(String versionMame) {
		this.versionMame = versionMame;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public Integer getDownloads() {
		return downloads;
	}

	public void setDownloads(Integer downloads) {
		this.downloads = downloads;
	}

	public Boolean getIsPass() {
		return isPass;
	}

	public void setIsPass(Boolean isPass) {
		this.isPass = isPass;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 根据服务器端返回的JSON结果转载成版本实体.
	 * 
	 * @param json
	 *            json对象.
	 */
	public void parseJSONData(JSONObject json) throws JSONException {
		// Read before the try block, so a missing versionMame throws JSONException to the caller;
		// any later lookup failure is only printed, leaving the fields after the failing key
		// unset.
		versionMame = json.getString("versionMame");
		try {
			setName(json.getString("name"));
			setId(json.getString("id"));
			description = json.getString("description");
			name = json.getString("name");
			isPass = json.getBoolean("isPass");
			downloadPath = json.getString("downloadPath");
			// A text of null in any letter case and with surrounding spaces, such as " NULL ", is
			// treated as no download path and stored as Java null.
			if (StringUtil.isValid(downloadPath)
					&& "null".equals(downloadPath.toLowerCase().trim())) {
				downloadPath = null;
			}
			String createDateStr = json.getString("createDate");
			// Writes the inherited createDate field; a string that StringUtil.isValid rejects
			// gives null, otherwise the text is parsed with the pattern yyyy-MM-dd HH:mm:ss.
			createDate = StringUtil.isValid(createDateStr) ? DateUtil.strToDate(
					createDateStr, "yyyy-MM-dd HH:mm:ss") : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
