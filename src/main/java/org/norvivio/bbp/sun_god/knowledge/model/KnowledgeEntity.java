/*
 * Holds one knowledge-base article parsed from a server JSON row: text, counters, flags and image
 * paths. parseJson fills the fields, and the three image getters turn stored relative paths into
 * full URLs under the configured server. getScd turns the creation date into a short day label. It
 * measures against the static KnowledgeTwoService.cdate when that holds a valid date, otherwise
 * against the device clock, so the label depends on the last list response that set it.
 */
package org.norvivio.bbp.sun_god.knowledge.model;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.knowledge.service.KnowledgeTwoService;
import org.norvivio.bbp.sun_god.model.BaseEntity;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class KnowledgeEntity extends BaseEntity {

	private static final long serialVersionUID = -9177108627502043790L;

	/**
	 * Copies each known key into its field through the inherited checkJson helpers; categoryId is
	 * not read here and keeps whatever was set before.
	 */
	public void parseJson(JSONObject jsobj) throws JSONException
	{

		this.canAnlyoneComments = this.checkJsonBoolean(jsobj,"canAnlyoneComments") ;

		this.createMan=this.checkJsonString(jsobj,"createMan");

		this.createDateStr=this.checkJsonString(jsobj,"createDateStr");

		this.content=this.checkJsonString(jsobj,"content") ;

		this.commentsNumbers=this.checkJsonInteger(jsobj,"commentsNumbers"); 

		this.clickNumberOfTime=this.checkJsonInteger(jsobj,"clickNumberOfTime"); 

		this.lastOperation=this.checkJsonString(jsobj,"lastOperation");

		this.lastModifyMan=this.checkJsonString(jsobj,"lastModifyMan");

		this.isShowTop=this.checkJsonInteger(jsobj,"isShowTop");

		this.isPass=this.checkJsonBoolean(jsobj,"isPass");

		this.id=this.checkJsonString(jsobj,"id");

		this.description=this.checkJsonString(jsobj,"description");

		this.title=this.checkJsonString(jsobj,"title");

		this.showLevel=this.checkJsonInteger(jsobj,"showLevel");

		this.sharedUrl=this.checkJsonString(jsobj,"sharedUrl");

		this.readNumberOfTime=this.checkJsonInteger(jsobj,"readNumberOfTime"); 

		this.smollImgPath=this.checkJsonString(jsobj,"smollImgPath");

		this.readNumberOfTime=this.checkJsonInteger(jsobj,"readNumberOfTime");

		this.onlyforMember=this.checkJsonBoolean(jsobj,"onlyforMember");

		this.middleImgPath=this.checkJsonString(jsobj,"middleImgPath");

		this.mediaPath=this.checkJsonString(jsobj,"mediaPath");


	}

	private String title;

	private String id;

	private String description;

	private String content;

	private String mediaPath;

	private String smollImgPath;

	private String middleImgPath;

	private String createDateStr;

	private	String categoryId;

	private Integer showLevel;

	private Integer clickNumberOfTime;

	private Integer readNumberOfTime;

	private Boolean isPass;

	private Boolean onlyforMember;

	private String sharedUrl;

	private Boolean canAnlyoneComments;

	/**
	 * Built once per instance from the server value at construction, so a later change to
	 * ConfigEntity's server does not reach existing entities.
	 */
	private final String IMAGE_PATH =ConfigEntity.getInstance().server+"/FIX/kglibunit/imgs/";

	private Integer isShowTop;

	/**
	 * Starts at 0 for entities built by hand; parseJson replaces it with whatever the JSON helper
	 * returns.
	 */
	private Integer commentsNumbers=0;

	@Override
	public String getCreateDateStr() {
		return createDateStr;
	}

	public void setCreateDateStr(String createDateStr) {
		this.createDateStr = createDateStr;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Appends the stored relative path to IMAGE_PATH, as the two image getters below also do; an
	 * unset path yields the prefix followed by the text null, not a null reference.
	 */
	public String getMediaPath() {
		return this.IMAGE_PATH+this.mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public String getSmollImgPath() {
		return this.IMAGE_PATH+this.smollImgPath;
	}

	public void setSmollImgPath(String smollImgPath) {
		this.smollImgPath = smollImgPath;
	}

	public String getMiddleImgPath() {
		return this.IMAGE_PATH+this.middleImgPath;
	}

	public void setMiddleImgPath(String middleImgPath) {
		this.middleImgPath = middleImgPath;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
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

	public String getSharedUrl() {
		return sharedUrl;
	}

	public void setSharedUrl(String sharedUrl) {
		this.sharedUrl = sharedUrl;
	}

	public Boolean getCanAnlyoneComments() {
		return canAnlyoneComments;
	}

	public void setCanAnlyoneComments(Boolean canAnlyoneComments) {
		this.canAnlyoneComments = canAnlyoneComments;
	}

	public Integer getIsShowTop() {
		return isShowTop;
	}

	public void setIsShowTop(Integer isShowTop) {
		this.isShowTop = isShowTop;
	}

	public Integer getCommentsNumbers() {
		return commentsNumbers;
	}

	public void setCommentsNumbers(Integer commentsNumbers) {
		this.commentsNumbers = commentsNumbers;
	}

	/**
	 * Caches the last label from getScd. It is returned as is when createDateStr cannot be parsed,
	 * so it is null before any successful call.
	 */
	private String dcStr;

	/**
	 * Reused across getScd calls: c holds the reference day and is stepped back in place, and c1
	 * holds the creation day. Each call resets c with setTime before stepping.
	 */
	Calendar c=Calendar.getInstance();
	Calendar c1=Calendar.getInstance();
	public String getScd()
	{
		if(this.createDateStr==null){
			return "";
		}
		// Both dates use the pattern yy-MM-dd, so a value like 24-03-09 parses; if DateUtil gives
		// null, the cached label is returned below.
		Date cd=DateUtil.strToDate(this.createDateStr, "yy-MM-dd");
		if(StringUtil.isValid(KnowledgeTwoService.cdate)){
			c.setTime(DateUtil.strToDate(KnowledgeTwoService.cdate, "yy-MM-dd"));
		}else{
			c.setTime(new Date());
		}
		if(cd==null){
			return dcStr;
		}
		c1.setTime(cd);

		// Comparing year, month and day of month ignores time of day, so any time on the reference
		// day counts as today.
		if(c.get(Calendar.YEAR)==c1.get(Calendar.YEAR)
				&&c.get(Calendar.MONTH)==
				c1.get(Calendar.MONTH)
				&&c.get(Calendar.DAY_OF_MONTH)==c1.get(Calendar.DAY_OF_MONTH))
		{

			dcStr="今天";
			return dcStr;
		}

		// Calendar.add carries across month and year ends. For example, a reference of 24-03-01
		// steps back to 24-02-29, so a creation date of 24-02-29 gets the yesterday label.
		c.add(Calendar.DAY_OF_MONTH, -1);
		if(c.get(Calendar.YEAR)==c1.get(Calendar.YEAR)
				&&c.get(Calendar.MONTH)==
				c1.get(Calendar.MONTH)
				&&c.get(Calendar.DAY_OF_MONTH)==c1.get(Calendar.DAY_OF_MONTH))
		{

			dcStr="昨天";
			return dcStr;
		}


		// A second step back from the already moved calendar gives two days before the reference
		// day.
		c.add(Calendar.DAY_OF_MONTH, -1);
		if(c.get(Calendar.YEAR)==c1.get(Calendar.YEAR)
				&&c.get(Calendar.MONTH)==
				c1.get(Calendar.MONTH)
				&&c.get(Calendar.DAY_OF_MONTH)==c1.get(Calendar.DAY_OF_MONTH))
		{

			dcStr="前天";
			return dcStr;
		}

		// Older or later dates fall back to month/day, e.g. 24-03-05 becomes 3/05.
		dcStr= DateUtil.dateToString(cd, "M/dd");
		return dcStr;
	}


}
