package org.norvivio.bbp.sun_god.ui;

import android.content.Context;
import android.view.View;

/**
 * @ClassName: IUIBase
 * @Description: 基本控件界面 自动实现大部分功能 防止多次代码重复
 */
public interface IUIBase {
	
	/**
	 * @Title: getView
	 * @Description: 返回内容视图
	 * @return
	 */
	public View getView();
	
	
	
	/**
	 * @Title: initView
	 * @Description: 初始化视图
	 * @param context
	 */
	public void initView(Context context);
	
	
	/**
	 * @Title: destroy
	 * @Description: 销毁一些内容
	 */
	public void destroy();
	
	/**
	 * @Title: getUICode
	 * @Description: 返回UI类型代码
	 * @return
	 */
	public int getUICode();
	

	
	/**
	 * @Title: enableSearch
	 * @Description: 是否可以搜索
	 * @return
	 */
	public boolean enableSearch();
	
	/**
	 * @Title: updateSearchView
	 * @Description: 更新搜索视图
	 */
	public void updateSearchView();
}
