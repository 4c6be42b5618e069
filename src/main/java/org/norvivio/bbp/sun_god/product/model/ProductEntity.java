/*
 * Holds one product and builds it from a server JSON object. parseJSONData copies the scalar
 * fields and turns each entry of proimgs into a ProductImgsEntity. Each image's media path is
 * URL-encoded and prefixed with the product server path, and each image is linked back to this
 * product. The creation date is parsed last.
 */
package org.norvivio.bbp.sun_god.product.model;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.model.BaseEntity;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class ProductEntity extends BaseEntity {
	private static final long serialVersionUID = -9177108627502043790L;
	private String id;
	private String description;
	private String categoryId;
	private String mediaPath;
	private String middleImgPath;
	private String smollImgPath;
	private String name;
	private Integer showLevel;
	private Integer clickNumberOfTime;
	private Integer readNumberOfTime;
	private Boolean isPass;
	private Boolean onlyforMember;
	private String sharedUrl;
	/**
	 * Filled by parseJSONData with ProductImgsEntity objects; the list is created there only if it
	 * is still null, so a second parse appends to the existing list.
	 */
	public List<Object> proimgs;
	/**
	 * Transient, so Java serialization leaves it out; parseJSONData does not fill it.
	 */
	public transient ProductCategoryEntity category;

	public String getId() {
		return id;
	}

	public List<Object> getProimgs() {
		return proimgs;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public ProductCategoryEntity getCategory() {
		return category;
	}

	public void setCategory(ProductCategoryEntity category) {
		this.category = category;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public Integer getShowLevel() {
		return showLevel;
	}

	public void setShowLevel(Integer showLevel) {
		this.showLevel = showLevel;
	}

	public Integer getClickNumberOfTime() {
		return clickNumberOfTime;
	}

	public void setClickNumberOfTime(Integer clickNumberOfTime) {
		this.clickNumberOfTime = clickNumberOfTime;
	}

	public Integer getReadNumberOfTime() {
		return readNumberOfTime;
	}

	public void setReadNumberOfTime(Integer readNumberOfTime) {
		this.readNumberOfTime = readNumberOfTime;
	}

	public Boolean getIsPass() {
		return isPass;
	}

	public void setIsPass(Boolean isPass) {
		this.isPass = isPass;
	}

	public Boolean getOnlyforMember() {
		return onlyforMember;
	}

	public void setOnlyforMember(Boolean onlyforMember) {
		this.onlyforMember = onlyforMember;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Every key read with getString, getInt, getBoolean or getJSONArray is required. With
	 * org.json, a missing key or a value that cannot be read as the requested type throws
	 * JSONException and stops parsing, leaving the fields set up to that point.
	 */
	@Override
	public void parseJSONData(JSONObject json) throws JSONException {
		this.setName(json.getString("name"));
		this.setId(json.getString("id"));
		this.description = json.getString("description");
		this.categoryId = json.getString("categoryId");
		this.showLevel = json.getInt("showLevel");
		this.setMediaPath(json.getString("mediaPath"));
		this.middleImgPath = json.getString("middleImgPath");
		this.smollImgPath = json.getString("smollImgPath");
		this.clickNumberOfTime = json.getInt("clickNumberOfTime");
		this.readNumberOfTime = json.getInt("readNumberOfTime");
		this.onlyforMember = json.getBoolean("onlyforMember");
		this.isPass = json.getBoolean("isPass");
		this.sharedUrl = json.getString("sharedUrl");
		// The date string is read here but applied last, so if an image entry fails to parse,
		// createDate keeps its previous value.
		String dateStr = json.getString("createDate");
		JSONArray proimgsjson = json.getJSONArray("proimgs");
		if (proimgsjson != null && proimgsjson.length() > 0) {
			if (proimgs == null)
				proimgs = new ArrayList<Object>(proimgsjson.length());
			for (int i = 0; i < proimgsjson.length(); i++) {
				ProductImgsEntity productimg = new ProductImgsEntity();
				JSONObject pijson = proimgsjson.getJSONObject(i);
				productimg.parseJSONData(pijson);
				String medpath = productimg.getMediaPath();
				// If encoding throws, the raw path is kept. For example, a path of a b.jpg is
				// encoded as a+b.jpg and becomes product_server_path followed by
				// /productimgs/a+b.jpg.
				try {
					medpath = URLEncoder.encode(medpath, "utf8");

				} catch (Exception ex) {
				}
				productimg.setMediaPath(ConfigEntity.getInstance().product_server_path
						+ "/productimgs/" + medpath);
				productimg.product = this;
				proimgs.add(productimg);
			}
		}
		// A string that StringUtil.isValid rejects gives a null date; any other string is parsed
		// by DateUtil with the pattern yyyy-MM-dd HH:mm:ss.
		this.createDate = StringUtil.isValid(dateStr) ? DateUtil.strToDate(
				dateStr, "yyyy-MM-dd HH:mm:ss") : null;
	}

	public String getSmollImgPath() {
		return smollImgPath;
	}

	public void setSmollImgPath(String smollImgPath) {
		this.smollImgPath = smollImgPath;
	}

	public String getMiddleImgPath() {
		return middleImgPath;
	}

	public void setMiddleImgPath(String middleImgPath) {
		this.middleImgPath = middleImgPath;
	}

	public String getSharedUrl() {
		return sharedUrl;
	}

	public void setSharedUrl(String sharedUrl) {
		this.sharedUrl = sharedUrl;
	}

}
