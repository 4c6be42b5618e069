/*
 * Holds one organisation meeting as a plain data bean: every field is private and reached only
 * through its getter and setter, with no checks or conversion. Dates are kept as strings exactly
 * as supplied, and counters and levels are plain ints that start at 0. The creator, last modifier
 * and last operation accessors override those of BaseEntity, so code working through the base type
 * reads and writes the fields declared here.
 */
package org.norvivio.bbp.sun_god.metting.model;

import org.norvivio.bbp.sun_god.model.BaseEntity;

/**
 * @Description:组织会议实体
 * @title: MettingEntity.java
 * 
 */
public class MettingEntity extends BaseEntity {

	private static final long serialVersionUID = 390341602347411198L;

	/* 主键 */
	private String id;
	/* 标题 */
	private String title;
	/* 发言地址 */
	private String address;
	/* 列表分类 */
	private String category;
	/* 菜单id */
	private String categoryId;
	/* 菜单id name */
	private String categoryName;
	/* 点击数量 */
	private int clickNumberOfTime;
	/* 创建时间 */
	private String createDateStr;

	/**
	 * Creator; backs the overridden getCreateMan and setCreateMan, so a BaseEntity reference
	 * reaches this field.
	 */
	private String createMan;
	/* 发布部门职位 */
	private String depPosition;
	/* 内容 */
	private String description;
	/* 组织会议结束时间 */
	private String endDateStr;
	/* 是否发布 */
	private boolean isPass;
	/* 参与人员 */
	private String joinPersons;
	/* 最后修改时间 */
	private String lastModifyDateStr;

	/**
	 * Last modifier; read and written only through the overridden accessors below.
	 */
	private String lastModifyMan;

	/**
	 * Backs the overridden getLastOperation and setLastOperation.
	 */
	private String lastOperation;
	/* 部门领导 */
	private String officer;
	/* 是否只用于发放给会员共同查看 */
	private boolean onlyforMember;
	/* 保留手机号 */
	private String reMobile;
	/* 查看次数 */
	private int readNumberOfTime;
	/* 显示等级 */
	private int showLevel;
	/* 指定人 */
	private String specifiedPersons;
	/* 组织会议开启时间 */
	private String startDateStr;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * Returns 0 unless a caller has set a count, since nothing in this class increments it.
	 */
	public int getClickNumberOfTime() {
		return clickNumberOfTime;
	}

	public void setClickNumberOfTime(int clickNumberOfTime) {
		this.clickNumberOfTime = clickNumberOfTime;
	}

	/**
	 * Returns the stored text unchanged; no parsing or formatting of the date happens in this
	 * class, so its format is whatever the setter received.
	 */
	@Override
	public String getCreateDateStr() {
		return createDateStr;
	}

	public void setCreateDateStr(String createDateStr) {
		this.createDateStr = createDateStr;
	}

	@Override
	public String getCreateMan() {
		return createMan;
	}

	@Override
	public void setCreateMan(String createMan) {
		this.createMan = createMan;
	}

	public String getDepPosition() {
		return depPosition;
	}

	public void setDepPosition(String depPosition) {
		this.depPosition = depPosition;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEndDateStr() {
		return endDateStr;
	}

	public void setEndDateStr(String endDateStr) {
		this.endDateStr = endDateStr;
	}

	/**
	 * Named isPass/setPass, so bean tools that derive property names from accessors see a property
	 * called pass; a new instance starts with false.
	 */
	public boolean isPass() {
		return isPass;
	}

	public void setPass(boolean isPass) {
		this.isPass = isPass;
	}

	public String getJoinPersons() {
		return joinPersons;
	}

	public void setJoinPersons(String joinPersons) {
		this.joinPersons = joinPersons;
	}

	public String getLastModifyDateStr() {
		return lastModifyDateStr;
	}

	public void setLastModifyDateStr(String lastModifyDateStr) {
		this.lastModifyDateStr = lastModifyDateStr;
	}

	/**
	 * Overrides the superclass accessor, so code holding this object as a BaseEntity gets the
	 * lastModifyMan stored in this class.
	 */
	@Override
	public String getLastModifyMan() {
		return lastModifyMan;
	}

	@Override
	public void setLastModifyMan(String lastModifyMan) {
		this.lastModifyMan = lastModifyMan;
	}

	@Override
	public String getLastOperation() {
		return lastOperation;
	}

	@Override
	public void setLastOperation(String lastOperation) {
		this.lastOperation = lastOperation;
	}

	public String getOfficer() {
		return officer;
	}

	public void setOfficer(String officer) {
		this.officer = officer;
	}

	/**
	 * Defaults to false until set.
	 */
	public boolean isOnlyforMember() {
		return onlyforMember;
	}

	public void setOnlyforMember(boolean onlyforMember) {
		this.onlyforMember = onlyforMember;
	}

	public String getReMobile() {
		return reMobile;
	}

	public void setReMobile(String reMobile) {
		this.reMobile = reMobile;
	}

	public int getReadNumberOfTime() {
		return readNumberOfTime;
	}

	public void setReadNumberOfTime(int readNumberOfTime) {
		this.readNumberOfTime = readNumberOfTime;
	}

	/**
	 * Plain int with no range check; any value, including a negative one, is stored as given.
	 */
	public int getShowLevel() {
		return showLevel;
	}

	public void setShowLevel(int showLevel) {
		this.showLevel = showLevel;
	}

	public String getSpecifiedPersons() {
		return specifiedPersons;
	}

	public void setSpecifiedPersons(String specifiedPersons) {
		this.specifiedPersons = specifiedPersons;
	}

	public String getStartDateStr() {
		return startDateStr;
	}

	public void setStartDateStr(String startDateStr) {
		this.startDateStr = startDateStr;
	}

}
