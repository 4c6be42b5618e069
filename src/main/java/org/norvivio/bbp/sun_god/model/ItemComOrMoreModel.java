/*
 * Immutable side-menu entry holding an icon resource id, a label and the page position it leads
 * to.
 */
package org.norvivio.bbp.sun_god.model;

/**
 * 侧边菜单项: 图标资源id, 名称, 序号(对应的页面位置).
 */
public class ItemComOrMoreModel {

	private int id;
	private String name;
	private int num;

	public ItemComOrMoreModel(int id, String name, int num) {
		this.id = id;
		this.name = name;
		this.num = num;
	}

	/**
	 * 图标的drawable资源id.
	 */
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}
}
