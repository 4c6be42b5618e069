/*
 * Holds one short news item read from server JSON and derives client URLs and labels from it.
 * parseJson fills the fields and rewrites the large, small and middle image paths into server
 * requests that carry the id, categoryId and the stripped file key. The getters then normalize
 * paths and links by adding a default prefix, a fallback detail link or the server address, and
 * several of them write the normalized value back into the field. getScd turns the category date
 * into a short label relative to a reference day, and getDcStr prefers a stored label. The
 * Calendar fields c and c1 are per-instance scratch that getScd reuses on every call.
 */
package org.norvivio.bbp.sun_god.newsInfo.model;

import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.model.BaseEntity;
import org.norvivio.bbp.sun_god.newsInfo.service.NewestService;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;

/**
 * 短新闻实体
 */
public class MultNews extends BaseEntity {
	
	private static final long serialVersionUID = 1L;

	private String id;//主键
	
	private String title;  //标题
	
	protected String mediaPath; //主要文件、图片、视频等 
	
	protected String middleImgPath;// 中等图片
	
	protected String smollImgPath;  //小缩略图
	
	private String categoryId;  //栏目ID	
	
	private String description; //描述	
	
	private String mediaType;  //媒体类型
	
	private Integer showLevel; //显示级别
	
	private String editor; //编辑作者
	
	private Boolean isPass;  //是否审核通过
	
	private boolean onlyforMember;// 是否仅限会员访问
	
	private Boolean discussable; //是否需要评论
	
	private String content;  //内容
	
	private Date dateCategory;   //分类日期
	
	/**
	 * transient keeps it, like imgView and category, out of the serialized form.
	 */
	public transient String keyWords;
	    
    private Integer clickNumberOfTime;// 点击次数
    
    private Integer readNumberOfTime;// 查看次数
    
    private String source;  //来源
     
    private Integer autoNo;   //自动编号
   
    private String smollMediaLink; //小缩略图连接
    
    private String bigMediaLink;//新闻详情连接
    
    private String pushState;//是否推送 
    
    private String imgLisCategoryId; //对应的轮播或图片墙的栏目
    
    /**
     * Scratch calendars for getScd; c is moved back two days during each call, so getScd sets it
     * again at the start.
     */
    Calendar c = Calendar.getInstance();
    Calendar c1 = Calendar.getInstance();
    private transient ImageView imgView;//显示缩略图
    public transient NewsCategory category; //缓存短新闻对应的栏目实体
    protected String sharedUrl;
    
    private String dcStr;//分类时间串
    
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
	
	public String getMediaPath() {
		if(!StringUtil.isValid(mediaPath))return "";
		if(mediaPath.startsWith("http://"))return mediaPath;
		if(!mediaPath.startsWith("/imgs")&&!mediaPath.startsWith("/FileLocal")&&!mediaPath.startsWith("FileLocal"))
		return "/imgs/FileLocal/"+mediaPath;
		return mediaPath;
	}
	
	/**
	 * Returns the text after the last slash, e.g. "/imgs/FileLocal/a.jpg" gives "a.jpg"; parseJson
	 * uses this as the mediaPath query value.
	 */
	public String getOrigiMediaPath(){
	if(StringUtil.isValid(mediaPath)&&mediaPath.lastIndexOf("/")!=-1) return mediaPath.substring(mediaPath.lastIndexOf("/")+1);
	return mediaPath;
	}
	
	/** 返回缩略图服务器链接的key，不包括前缀如"/imgs/FileLocal/" */
	public String getOrigiSmollMediaPath(){
	if(StringUtil.isValid(smollImgPath)&&smollImgPath.indexOf("/imgs/FileLocal/")!=-1) 
		return smollImgPath.substring("/imgs/FileLocal/".length());
	return smollImgPath;
	}
	
	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}
	
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getMediaType() {
		return mediaType;
	}
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	public Integer getShowLevel() {
		return showLevel;
	}
	public void setShowLevel(Integer showLevel) {
		this.showLevel = showLevel;
	}
	
	public String getEditor() {
		return editor;
	}
	public void setEditor(String editor) {
		this.editor = editor;
	}
	public Boolean getIsPass() {
		return isPass;
	}
	public void setIsPass(Boolean isPass) {
		this.isPass = isPass;
	}
	
	public boolean getOnlyforMember() {
		return onlyforMember;
	}
	public void setOnlyforMember(boolean onlyforMember) {
		this.onlyforMember = onlyforMember;
	}
	public Boolean getDiscussable() {
		return discussable;
	}
	public void setDiscussable(Boolean discussable) {
		this.discussable = discussable;
	}
	public String getContent() {
		String scon = "";
	try{
		scon = this.content;
	}catch(Exception e){
		e.printStackTrace();
	}		
		return scon;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * Empty string when BaseEntity holds no create date.
	 */
	public String getDateStr() {
		return getCreateDate()==null?"":DateUtil.dateToString(getCreateDate(), "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * Same normalization rules as getMediaPath, applied to the thumbnail path.
	 */
	public String getSmollImgPath() {
		if(!StringUtil.isValid(smollImgPath))return "";
		if(smollImgPath.startsWith("http://"))return smollImgPath;
		if(!smollImgPath.startsWith("/imgs")&&!smollImgPath.startsWith("/FileLocal")&&!smollImgPath.startsWith("FileLocal"))
		return "/imgs/FileLocal/"+smollImgPath;
		return smollImgPath;
	}
	public void setSmollImgPath(String smollImgPath) {
		this.smollImgPath = smollImgPath;
	}
	public Integer getClickNumberOfTime() {
		return clickNumberOfTime;
	}
	public void setClickNumberOfTime(Integer clickNumberOfTime) {
		this.clickNumberOfTime = clickNumberOfTime;
	}
	
	
	
	public Integer getReadNumberOfTime() {
		// A missing count reads as 0.
		return readNumberOfTime==null?0:readNumberOfTime;
	}
	public void setReadNumberOfTime(Integer readNumberOfTime) {
		this.readNumberOfTime = readNumberOfTime;
	}
	public String getSource() {
		return StringUtil.isValid(source)?source:"";
	}
	public void setSource(String source) {
		this.source = source;
	}
	public Integer getAutoNo() {
		return autoNo;
	}
	public void setAutoNo(Integer autoNo) {
		this.autoNo = autoNo;
	}
	/**
	 * Empty when both id and categoryId are null. A /dm/multnewsweb link is rewritten to /news,
	 * and a link containing "&id=" is dropped; both changes are stored back in the field. Without
	 * a valid link it builds one, e.g. autoNo 12 and categoryId "c1" give
	 * "/news?mname=detail&autoNo=12&categoryId=c1".
	 */
	public String getBigMediaLink() {
		if(this.id==null&&this.categoryId==null)return "";
		if(StringUtil.isValid(bigMediaLink)&&bigMediaLink.indexOf("/dm/multnewsweb")!=-1)
			bigMediaLink = bigMediaLink.replace("/dm/multnewsweb", "/news");
		if(StringUtil.isValid(bigMediaLink)&&bigMediaLink.indexOf("&id=")!=-1) bigMediaLink = null;
		return StringUtil.isValid(bigMediaLink)?bigMediaLink:"/news?mname=detail&autoNo="+this.autoNo+"&categoryId="+this.categoryId;
	}
	public void setBigMediaLink(String bigMediaLink) {		
		this.bigMediaLink = bigMediaLink;
	}
	/**
	 * Same rules as getBigMediaLink, applied to smollMediaLink.
	 */
	public String getSmollMediaLink() {
		if(this.id==null&&this.categoryId==null)return "";
		if(StringUtil.isValid(smollMediaLink)&&smollMediaLink.indexOf("/dm/multnewsweb")!=-1)
			smollMediaLink = smollMediaLink.replace("/dm/multnewsweb", "/news");
		if(StringUtil.isValid(smollMediaLink)&&smollMediaLink.indexOf("&id=")!=-1) smollMediaLink = null;
		return StringUtil.isValid(smollMediaLink)?smollMediaLink:"/news?mname=detail&autoNo="+this.autoNo+"&categoryId="+this.categoryId;
	}
	
	
	public void setSmollMediaLink(String smollMediaLink) {
		this.smollMediaLink = smollMediaLink;
	}
	
	public String getPushState() {
		return pushState;
	}
	public void setPushState(String pushState) {
		this.pushState = pushState;
	}
	
	
	public String getImgLisCategoryId() {
		return imgLisCategoryId;
	}
	public void setImgLisCategoryId(String imgLisCategoryId) {
		this.imgLisCategoryId = imgLisCategoryId;
	}
	public String getOrigiMiddleImgPath(){
	if(StringUtil.isValid(middleImgPath)&&middleImgPath.indexOf("/imgs/FileLocal/")!=-1) 
		return middleImgPath.substring("/imgs/FileLocal/".length());
	return middleImgPath;
	}
	/**
	 * If the "utf8" charset name is rejected, the input is returned unencoded.
	 */
	public String getEncoderMediaPath(String mediaPath){
		try{
			mediaPath = URLEncoder.encode(mediaPath,"utf8");
		}catch(UnsupportedEncodingException ue){
			ue.printStackTrace();
		}
    return mediaPath;
	}
	
	public void proContentImgUrl(String server){
	String sv = content==null?"":content;
	sv = sv.replaceAll("<IMG", "<img");
	if(sv.indexOf("<img")!=-1&&sv.indexOf("src=\"http")==-1){
		// The tests read the lowercased copy, but the replacements apply to content itself, so tag
		// case in content stays as received.
		if(content.indexOf("src=\"/FileLocal")!=-1)
		content = content.replaceAll("src=\"/FileLocal", "src=\""+server+"/FileLocal");
		else
		content = content.replaceAll("src=\"", "src=\""+server);
	}
	
	}
	
	/**
	 * Returns what follows "&mediaPath=", the file key parseJson appends last, e.g.
	 * "...&categoryId=c1&mediaPath=a.jpg" gives "a.jpg".
	 */
	public String getClientMediaPath(){
		if( !StringUtil.isValid(mediaPath)) return "";
		if( mediaPath.indexOf("mediaPath") == -1 ) return "";
		String smp = "&mediaPath=";
		return mediaPath.substring(mediaPath.indexOf(smp) + smp.length() );
	}
	
	/**
	 * Same extraction as getClientMediaPath, from the thumbnail request URL.
	 */
	public String getClientSMMediaPath(){
		if( !StringUtil.isValid(smollImgPath)) return "";
		if( smollImgPath.indexOf("mediaPath") == -1 ) return "";
		String smp = "&mediaPath=";
		return smollImgPath.substring(smollImgPath.indexOf(smp) + smp.length() );
	}
	
	/**
	 * 填充json对象的值
	 * 
	 */
	public void parseJson(JSONObject jsonObject) throws JSONException{
    	// getString, getInt and getBoolean throw JSONException for a missing key. That makes id,
    	// categoryId, content, sharedUrl, readNumberOfTime, mediaPath, smollImgPath,
    	// middleImgPath, createDateStr, bigMediaLink, description, title and onlyforMember
    	// required, while only the three date keys checked with isNull are optional. Fields set
    	// before a throw keep their values.
    	ConfigEntity configer = ConfigEntity.getInstance();
    	this.setId(jsonObject.getString("id"));
    	
    	this.setCategoryId(jsonObject.getString("categoryId")); //栏目ID
        this.setContent(jsonObject.getString("content")); //内容
        this.sharedUrl = jsonObject.getString("sharedUrl");  //分享的url

        this.readNumberOfTime = jsonObject.getInt("readNumberOfTime");   //阅读数      
        // The raw path is stored first because getOrigiMediaPath reads the field to get the last
        // segment. For server S, id 7 and category c1, "/imgs/FileLocal/a.jpg" becomes
        // S/sgnews?mname=findImgForMobil&id=7&categoryId=c1&mediaPath=a.jpg.
        this.setMediaPath(jsonObject.getString("mediaPath"));//大图片请求
        
        this.setMediaPath(new StringBuilder(String.valueOf(configer.server)).append("/sgnews?mname=findImgForMobil")
        .append("&id=").append(this.getId())
        .append("&categoryId=").append(jsonObject.getString("categoryId"))
        .append("&mediaPath=").append(this.getOrigiMediaPath()).toString());
        //缩略图请求
        
        this.smollImgPath = jsonObject.getString("smollImgPath");
        // Built from the raw value assigned just before; getOrigiSmollMediaPath strips only the
        // "/imgs/FileLocal/" prefix, so any deeper folders stay in the key.
        this.smollImgPath = new StringBuilder(String.valueOf(configer.server)).append("/sgnews?mname=findSMImgForMobil")
        .append("&id=").append(this.getId())
        .append("&categoryId=").append(jsonObject.getString("categoryId"))
        .append("&mediaPath=").append(this.getOrigiSmollMediaPath()).toString(); 
        
        this.setMiddleImgPath(jsonObject.getString("middleImgPath"));
        // The middle-image request is built only for a valid raw path; otherwise the field keeps
        // the received value.
        if(StringUtil.isValid(middleImgPath)){ //中图
		this.setMiddleImgPath(new StringBuilder(String.valueOf(configer.server)).append("/sgnews?mname=findMDImgForMobil")
        .append("&id=").append(this.getId())
        .append("&categoryId=").append(jsonObject.getString("categoryId"))
        .append("&mediaPath=").append(this.getOrigiMiddleImgPath()).toString());
		}
        String dateStr = jsonObject.getString("createDateStr"); //创建时间串
        
        this.setBigMediaLink(jsonObject.getString("bigMediaLink"));
        // A relative link gets the server and a slash in front, e.g. "news/1" becomes S/news/1.
        if(StringUtil.isValid(bigMediaLink)&&!bigMediaLink.startsWith("http://")){
            bigMediaLink = new StringBuilder(String.valueOf(configer.server)).append("/").append(bigMediaLink).toString();
        }
		// Creation time uses date and time; the category date below uses the date-only pattern.
		if (dateStr != null) {
			Date datee = DateUtil.strToDate(dateStr, "yyyy-MM-dd HH:mm:ss");
			this.setCreateDate(datee);
		}

		if (!jsonObject.isNull("lastModifyDateStr")) {
			String lastMofifydateStr = jsonObject.getString("lastModifyDateStr");
			if (lastMofifydateStr != null) {
				Date datee = DateUtil.strToDate(lastMofifydateStr, "yyyy-MM-dd HH:mm:ss");
				this.setLastModifyDate(datee);
			}

		}
		
		
		if (!jsonObject.isNull("dateCategoryStr")) {
			String dateCategoryStr = jsonObject.getString("dateCategoryStr");
			if (dateCategoryStr != null) {
				Date datee = DateUtil.strToDate(dateCategoryStr, "yyyy-MM-dd");
				this.setDateCategory(datee);
			}

		}
		// A dcStr sent by the server is what getDcStr returns instead of computing a label.
		if (!jsonObject.isNull("dcStr")) {
			dcStr = jsonObject.getString("dcStr"); //分类栏时间串
		}
		  this.setDescription(jsonObject.getString("description"));  //描述信息
	        this.setTitle(jsonObject.getString("title")); //标题
	        this.setOnlyforMember(jsonObject.getBoolean("onlyforMember")); 
	        
	}
	public String getMiddleImgPath() {
		return middleImgPath;
	}
	public void setMiddleImgPath(String middleImgPath) {
		this.middleImgPath = middleImgPath;
	}
	public ImageView getImgView() {
		return imgView;
	}
	public void setImgView(ImageView imgView) {
		this.imgView = imgView;
	}
	
	
	public void setSharedUrl(String sharedUrl) {
		this.sharedUrl = sharedUrl;
	}
	/**
	 * A value not matching http or https gets the server prefixed with no separator added, and the
	 * result is stored back in the field.
	 */
	public String getSharedUrl() {
		if(StringUtil.isValid(sharedUrl)&&!sharedUrl.matches("https?://.*"))
			sharedUrl = new StringBuilder(String.valueOf(ConfigEntity.getInstance().server)).append(sharedUrl).toString();
		return sharedUrl;
	}
	public Date getDateCategory() {
		return dateCategory;
	}
	public void setDateCategory(Date dateCategory) {
		this.dateCategory = dateCategory;
	}
	
	/**
	 * The reference day is NewestService.cdate when valid, else now. The label defaults to
	 * month/day, e.g. "3/07". It becomes one of three fixed labels when the category date equals
	 * the reference day, the day before or two days before. The result is also stored in dcStr.
	 */
	public String getScd(){
		if(dateCategory==null)return "";
		if(StringUtil.isValid(NewestService.cdate)){
			c.setTime(DateUtil.strToDate(NewestService.cdate, "yyyy-MM-dd"));
		}else{
		c.setTime(new Date());
		}
	    
		c1.setTime(dateCategory);
        dcStr =  DateUtil.dateToString(dateCategory, "M/dd");
        // Compares the year, month and day-of-month fields only, so time of day is ignored.
        if(c.get(Calendar.YEAR)==c1.get(Calendar.YEAR)&&c.get(Calendar.MONTH)==c1.get(Calendar.MONTH)
        &&c.get(Calendar.DATE)==c1.get(Calendar.DATE)) dcStr="\u4eca\u5929";
        c.add(Calendar.DATE, -1); //向前一天
        if(c.get(Calendar.YEAR)==c1.get(Calendar.YEAR)&&c.get(Calendar.MONTH)==c1.get(Calendar.MONTH)
                &&c.get(Calendar.DATE)==c1.get(Calendar.DATE)) dcStr="\u6628\u5929";
        c.add(Calendar.DATE, -1); //向前一天
        if(c.get(Calendar.YEAR)==c1.get(Calendar.YEAR)&&c.get(Calendar.MONTH)==c1.get(Calendar.MONTH)
                &&c.get(Calendar.DATE)==c1.get(Calendar.DATE)) dcStr="\u524d\u5929";
		return dcStr;
	}
	/**
	 * Because getScd stores its label in dcStr, later calls reuse the first label computed even
	 * after the reference day changes.
	 */
	public String getDcStr() {
		return dcStr!=null&&!"".equals(dcStr)?dcStr:getScd();
	}
	
}
