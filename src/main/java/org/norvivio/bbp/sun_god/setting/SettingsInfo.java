/*
 * Builds the settings page as an inflated view titled with entry 7 of the main activity's model
 * names, with four buttons. Each button gets a ButtonOnclick that forwards the click to
 * openActivity, which starts an activity chosen by the clicked view's id. The newest constructed
 * object is kept in a static field for getInstance and loginedName.
 */
package org.norvivio.bbp.sun_god.setting;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.activity.comment.CommentListActivity;
import org.norvivio.bbp.sun_god.activity.metting.MettingActivity;
import org.norvivio.bbp.sun_god.activity.more.MySettingsActivity;
import org.norvivio.bbp.sun_god.activity.more.UserManagerActivity;
import org.norvivio.bbp.sun_god.adaptors.BaseUIBase;
import org.norvivio.bbp.sun_god.newsInfo.model.NewsCategory;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MemberEntity;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;

public class SettingsInfo extends BaseUIBase<NewsCategory>{

	private LinearLayout newLayout=null;
	
	private ConfigEntity configer=null;
	/**
	 * 登录用户信息
	 */
	private MemberEntity loginedmember;
	
	/**
	 * 单件对象
	 */
	private static SettingsInfo instance;
	
	
	/**
	 * Every construction overwrites the static instance. The layout is always inflated, because
	 * newLayout is null when the body starts.
	 */
	public SettingsInfo(Context c) {
		super(c);
		configer=ConfigEntity.getInstance();
		ucontext=c;
		instance=this;
		if(newLayout==null){
			newLayout=(LinearLayout)LayoutInflater.from(c).inflate(R.layout.fragment_settings, null);
			((TextView)newLayout.findViewById(R.id.topModelName)).setText(SunGodActivity.getInstance().modelNames[7]);
		}
		
		newLayout.findViewById(R.id.btnSettingsUserManager).setOnClickListener(new ButtonOnclick());
		newLayout.findViewById(R.id.btnSettingsCommentManager).setOnClickListener(new ButtonOnclick());
		newLayout.findViewById(R.id.btnSettingsMettingManager).setOnClickListener(new ButtonOnclick());
		newLayout.findViewById(R.id.btnSettingsMySettings).setOnClickListener(new ButtonOnclick());
	}

	public static SettingsInfo getInstance(){
		return instance;
	}
	
	/**
	 * Gives "visitor" when no object exists or no member is set.
	 */
	public static String loginedName() {
		return (instance!=null&&instance.loginedmember!=null)?instance.loginedmember.getName():"visitor";
	}
	
	/**
	 * Lazy creation under the class lock, so concurrent callers share one object.
	 */
	public static synchronized SettingsInfo getInstance(Context c){
		if (instance==null) {
			instance=new SettingsInfo(c);
		}
		return instance;
	}
	
	/**
	 * Stateless, so each button holding its own copy behaves the same.
	 */
	private final class ButtonOnclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			openActivity(v);
		}
		
	}
	
	/**
	 * Any id outside the four buttons falls to default and starts nothing.
	 */
	public void openActivity(View v){
		switch (v.getId()) {
		case R.id.btnSettingsUserManager:
			Intent intentUserManager=new Intent(ucontext, UserManagerActivity.class);
			ucontext.startActivity(intentUserManager);
			break;
		
		case R.id.btnSettingsMettingManager:
			Intent intentMetting=new Intent(ucontext, MettingActivity.class);
			ucontext.startActivity(intentMetting);
			break;
		
		case R.id.btnSettingsMySettings:
			Intent intentMySettings=new Intent(ucontext, MySettingsActivity.class);
			ucontext.startActivity(intentMySettings);
			break;
		
		case R.id.btnSettingsCommentManager:
			Intent intentCommentList=new Intent(ucontext, CommentListActivity.class);
			ucontext.startActivity(intentCommentList);
			break;

		default:
			break;
		}
	}
	
	@Override
	public LinearLayout getView() {
		return newLayout;
	}

	@Override
	public int getUICode() {
		return 0;
	}

	@Override
	public boolean enableSearch() {
		return false;
	}

	@Override
	public void updateSearchView() {

	}

	public MemberEntity getLoginedmember() {
		return loginedmember;
	}

	@Override
	public void destroy() {

	}

	

}
