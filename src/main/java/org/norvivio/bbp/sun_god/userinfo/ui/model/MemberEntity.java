/*
 * Member account record: profile fields sent by the server are filled by parseJSONData, while the
 * password, auto-login, remember-password and last-login fields are only set locally through
 * setters; getVisitorUser builds the guest account.
 */
package org.norvivio.bbp.sun_god.userinfo.ui.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.model.BaseEntity;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;

/**
 * 会员实体. 登录返回的"member"对象由parseJSONData装载, 本地由UserDao保存.
 */
public class MemberEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String id;
	// 姓名
	private String name;
	private String email;
	// 联系电话
	private String mobile;
	// 密码
	private String passw;
	// 会员编号
	private String memNo;
	// 头像文件名
	private String photoPath;
	// 会员级别
	private Integer level;
	private String levelName;
	// 所属团队
	private String teamInfo;
	private Integer isPass;
	// 自动登录 1/0
	private Integer isAutoLogin;
	// 记住密码 1/0
	private Integer rememberpassw;
	/**
	 * Kept as text and never touched by parsing.
	 */
	private String lastLogindate;

	/**
	 * 游客: id为"-1", 名称为IUserService.VISITOR.
	 */
	public static MemberEntity getVisitorUser() {
		MemberEntity visitor = new MemberEntity();
		// The id "-1" marks a visitor; no other field is set, so email, level and the rest stay
		// null.
		visitor.setId("-1");
		visitor.setName(IUserService.VISITOR);
		return visitor;
	}

	/**
	 * 读取键: "id", "name", "email", "mobile", "memNo", "photoPath", "level"(整数),
	 * "levelName", "teamInfo", "isPass"(整数). 缺少的键为null.
	 */
	@Override
	public void parseJSONData(JSONObject json) throws JSONException {
		// Each read goes through the BaseEntity helpers, so a missing or null key gives null
		// instead of failing the whole parse.
		id = checkJsonString(json, "id");
		name = checkJsonString(json, "name");
		email = checkJsonString(json, "email");
		mobile = checkJsonString(json, "mobile");
		memNo = checkJsonString(json, "memNo");
		photoPath = checkJsonString(json, "photoPath");
		// level and isPass become null when the value is not an integer, such as "gold".
		level = checkJsonInteger(json, "level");
		levelName = checkJsonString(json, "levelName");
		teamInfo = checkJsonString(json, "teamInfo");
		isPass = checkJsonInteger(json, "isPass");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassw() {
		return passw;
	}

	/**
	 * parseJSONData never writes the password, so it keeps whatever was set locally.
	 */
	public void setPassw(String passw) {
		this.passw = passw;
	}

	public String getMemNo() {
		return memNo;
	}

	public void setMemNo(String memNo) {
		this.memNo = memNo;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getTeamInfo() {
		return teamInfo;
	}

	public void setTeamInfo(String teamInfo) {
		this.teamInfo = teamInfo;
	}

	public Integer getIsPass() {
		return isPass;
	}

	public void setIsPass(Integer isPass) {
		this.isPass = isPass;
	}

	public Integer getIsAutoLogin() {
		return isAutoLogin;
	}

	public void setIsAutoLogin(Integer isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	public Integer getRememberpassw() {
		return rememberpassw;
	}

	public void setRememberpassw(Integer rememberpassw) {
		this.rememberpassw = rememberpassw;
	}

	public boolean isRememberpassw() {
		// Only a positive value counts: 1 gives true, 0 or null gives false.
		return rememberpassw != null && rememberpassw > 0;
	}

	public String getLastLogindate() {
		return lastLogindate;
	}

	public void setLastLogindate(String lastLogindate) {
		this.lastLogindate = lastLogindate;
	}
}
