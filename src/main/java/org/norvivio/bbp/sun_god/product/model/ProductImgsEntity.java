/*
 * One picture record read from server JSON; the product link is set by the caller, not by parsing.
 */
package org.norvivio.bbp.sun_god.product.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.model.BaseEntity;

/**
 * 产品或图片故事的一张图片.
 */
public class ProductImgsEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String description;
	// 图片文件名, 调用方编码后拼成完整地址
	private String mediaPath;

	/**
	 * 所属产品.
	 */
	public ProductEntity product;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	/**
	 * Lets a caller replace the raw file name after parsing.
	 */
	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	/**
	 * 读取键: "id", "title", "description", "mediaPath"(原样保存), 均为必需.
	 */
	@Override
	public void parseJSONData(JSONObject json) throws JSONException {
		id = json.getString("id");
		title = json.getString("title");
		description = json.getString("description");
		// Any missing key throws JSONException and the whole record fails; values are kept exactly
		// as sent.
		mediaPath = json.getString("mediaPath");
	}
}
