/*
 * Serves as the meeting-management menu: onCreate looks up the user DAO through the Regeditor
 * registry and caches the current member once, and openViewClick uses that cached value to choose
 * between opening the add or list screen and showing a login prompt. Because member is assigned
 * only in onCreate, a null result there stays null for the life of this activity, even if the user
 * logs in elsewhere meanwhile.
 */
package org.norvivio.bbp.sun_god.activity.metting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.activity.BaseActivity;
import org.norvivio.bbp.sun_god.userinfo.dao.IUserDao;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MemberEntity;
import org.norvivio.bbp.sun_god.utils.Alert;

/**
 * 会议管理主界面
 */
public class MettingActivity extends BaseActivity {

	private Context mContext;

	private MemberEntity member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		setContentView(R.layout.activity_metting);

		setTopBtuutonCanToBack();
		setTopTitle(R.string.mettingManager);

		IUserDao dao = (IUserDao) Regeditor.getInstance().getDao(IUserDao.class); // 通过注册器获得dao实现类
		// Read once here and never refreshed; openViewClick relies on this single value.
		this.member = dao.getMember(); // 获得当前操作用户（也就是登录用户）

		System.out.println("member : "+member);
	}

	/**
	 * 页面跳转，未登录时只提示登录
	 */
	public void openViewClick(View v) {
		if (member != null) {
			// Any view id other than the two meeting buttons falls through to default and does
			// nothing.
			switch (v.getId()) {
			case R.id.btnMettingAdd:
				Intent intentMettingAdd = new Intent(MettingActivity.this, MettingAddActivity.class);
				startActivity(intentMettingAdd);
				break;
			case R.id.btnMettingList:
				Intent intentMettingList = new Intent(MettingActivity.this, MettingListActivity.class);
				startActivity(intentMettingList);
				break;
			default:
				break;
			}
		} else {
			Alert.alert(mContext, "未登录，请先登录");
		}
	}
}
