package org.norvivio.bbp.sun_god.product.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.model.BaseEntity;

/**
 * 产品及图片故事类别: id与名称(cname).
 */
public class ProductCategoryEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String id;
	// 类别名称
	private String cname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	/**
	 * 读取键: "id", "cname", 均为必需.
	 */
	@Override
	public void parseJSONData(JSONObject json) throws JSONException {
		id = json.getString("id");
		cname = json.getString("cname");
	}
}
