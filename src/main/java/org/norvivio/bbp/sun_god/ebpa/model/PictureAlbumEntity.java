/*
 * Holds one picture album record and links it to the local store. parseJSONData fills every field
 * from a JSONObject, turns the three image paths into server URLs under /pcaunit/pcaimgs/ using
 * ConfigEntity's server value, and lastly asks the IPictureAlbumService from Regeditor whether the
 * album is already downloaded. localsave and del use the same service and the IPictureAlbumDao,
 * both taken from Regeditor. localsave inserts the album once, and del removes both its row and
 * its local files. Both print and swallow every exception, so callers get no failure signal.
 */
package org.norvivio.bbp.sun_god.ebpa.model;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.ebpa.dao.IPictureAlbumDao;
import org.norvivio.bbp.sun_god.ebpa.service.IPictureAlbumService;
import org.norvivio.bbp.sun_god.model.BaseEntity;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class PictureAlbumEntity extends BaseEntity{

	private static final long serialVersionUID = -9177108627502043790L;

	private String id;
	private String name;  
	private String mediaPath;//图片编号路径
	private String description;
	private Boolean onlyforMember;
	private String categoryId;//类型
	private Integer showLevel;
	private Boolean isPass;
	private Integer readNumberOfTime;//阅读次数
	private String dataType;
	private String sharedUrl;
	
	/**
	 * Holds a path from the JSON until parseJSONData replaces it with the full server URL;
	 * middleImgPath works the same way.
	 */
	private String smollImgPath;//图集小图
	private String middleImgPath;//图集中图
	
	//用来标识是否下载
	public int isDownloaded;
	
	//本地图片地址
	public String localImgPath;
	
	public String getId() {
		return id;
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
	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}
	public String getMediaPath() {
		return mediaPath;
	}
	
	public Integer getShowLevel() {
		return showLevel;
	}

	public void setShowLevel(Integer showLevel) {
		this.showLevel = showLevel;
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
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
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
	/**
	 * Every key read here must be present: a missing one throws JSONException, keeps the fields
	 * read so far, and stops the URL rewrite and download check below from running.
	 */
	public void parseJSONData(JSONObject json) throws JSONException {
		this.setName(json.getString("name"));
		this.setId(json.getString("id"));
		this.description = json.getString("description");
		this.categoryId = json.getString("categoryId");
		this.showLevel = json.getInt("showLevel");
		this.setMediaPath(json.getString("mediaPath"));
		this.readNumberOfTime = json.getInt("readNumberOfTime");
		this.onlyforMember = json.getBoolean("onlyforMember");
		this.isPass = json.getBoolean("isPass");
		String dateStr = json.getString("createDate");
		this.createDate =StringUtil.isValid(dateStr)? DateUtil.strToDate(dateStr, "yyyy-MM-dd HH:mm:ss"):null;
		this.dataType = json.getString("dataType");  
		
		this.middleImgPath = json.getString("middleImgPath");
		this.smollImgPath = json.getString("smollImgPath");
		
		this.sharedUrl = json.getString("sharedUrl");
		
		//转utf-8
		String medpath = getMediaPath();
		// "utf8" is an alias Java accepts for UTF-8; if encode throws, medpath keeps the raw path.
		// For example "a b/c.jpg" encodes to "a+b%2Fc.jpg", so mediaPath becomes server +
		// "/pcaunit/pcaimgs/a+b%2Fc.jpg".
		try {
			medpath = URLEncoder.encode(medpath,"utf8");
		} catch (Exception e) {
			
		}
		//拼layout imgs url路径 
		this.setMediaPath(ConfigEntity.getInstance().server
				+"/pcaunit/pcaimgs/"+medpath);
		//转utf-8
		medpath = this.middleImgPath;
		// The middle and small image paths go through the same encode-and-prefix step, and the
		// result replaces the raw value, so the entity no longer keeps the raw path.
		try {
			medpath = URLEncoder.encode(medpath,"utf8");
		} catch (Exception e) {
			
		}
		//覆盖中图，拼layout imgs url路径 
		this.middleImgPath = ConfigEntity.getInstance().server
				+"/pcaunit/pcaimgs/"+medpath;
		
		//覆盖小图
		//转utf-8
		medpath = smollImgPath;
		try {
			medpath = URLEncoder.encode(medpath,"utf8");
		} catch (Exception e) {
			
		}
		smollImgPath = ConfigEntity.getInstance().server
				+"/pcaunit/pcaimgs/"+medpath;
		
		//是否下载过
		IPictureAlbumService pservice = Regeditor.getInstance().
				getService(IPictureAlbumService.class);
		// Runs last so the service sees the parsed id and the rewritten paths; the int it returns
		// is stored unchanged, and localsave treats any value above zero as downloaded.
		this.isDownloaded = pservice.isDownloaded(this);
	}
	
	/**
	 * Inserts this album through the DAO only when the service reports it as not downloaded (zero
	 * or less) and no row with the same id exists, so repeated calls add no duplicates.
	 */
	public void localsave(){
		try {
			//是否下载过
			IPictureAlbumService service = Regeditor.getInstance().
					getService(IPictureAlbumService.class);
			int isin = service.isDownloaded(this);
			//没下载过
			if( isin<=0){
				IPictureAlbumDao dao = Regeditor.getInstance().getService(IPictureAlbumDao.class);
				final PictureAlbumEntity existEntity = dao.findById(this.id);
				if(existEntity==null){
					dao.create(this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the database row first and the local files second; if dao.del throws, the catch
	 * skips deleteLocal and the files stay on disk.
	 */
	public void del(){
		try {
			IPictureAlbumDao dao = Regeditor.getInstance().getService(IPictureAlbumDao.class);
			dao.del(this);
			
			//删除本地文件
			IPictureAlbumService service = Regeditor.getInstance().
					getService(IPictureAlbumService.class);
			service.deleteLocal(this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getSharedUrl() {
		return sharedUrl;
	}
	public void setSharedUrl(String sharedUrl) {
		this.sharedUrl = sharedUrl;
	}
	
}
