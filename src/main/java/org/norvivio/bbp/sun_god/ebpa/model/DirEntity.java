/*
 * One directory entry read from server JSON, linked to its owning journal or album either by a set
 * masterId or by the masterEntity object.
 */
package org.norvivio.bbp.sun_god.ebpa.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.model.BaseEntity;

/**
 * 期刊/相册目录中的一项. tid为该项指向的期刊页或相册图片的id.
 */
public class DirEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String id;
	// 目录名称
	private String name;
	// 指向的期刊页或图片id
	private String tid;
	// 所属期刊/相册id
	private String masterId;

	/**
	 * 所属期刊/相册.
	 */
	public PictureAlbumEntity masterEntity;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTid() {
		return tid;
	}

	/**
	 * 未设置masterId时(如从服务器取得的目录)取masterEntity的id.
	 */
	public String getMasterId() {
		// An explicit masterId wins: with masterId null and masterEntity id "7" the result is "7",
		// but after setMasterId("3") it is "3". Both null gives null.
		if (masterId == null && masterEntity != null) {
			return masterEntity.getId();
		}
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	/**
	 * 服务器目录行与dir.nd中"dirs"的各项相同. 读取键: "id", "name", "tid", 均为必需.
	 */
	@Override
	public void parseJSONData(JSONObject json) throws JSONException {
		id = json.getString("id");
		name = json.getString("name");
		tid = json.getString("tid");
	}
}
