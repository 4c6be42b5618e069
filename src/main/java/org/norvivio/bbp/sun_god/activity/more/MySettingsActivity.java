/*
 * Settings screen with a sync toggle that is saved to system config under the key "syn", and a
 * button that clears cached user data after a confirmation dialog. onCreate fetches the user
 * service from the registry before initButton, because the confirm handler of the dialog uses it.
 */
package org.norvivio.bbp.sun_god.activity.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.activity.BaseActivity;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class MySettingsActivity extends BaseActivity {
private ToggleButton tb;
	
	private IUserService userService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_settings);
		setTopBtuutonCanToBack();
		setTopTitle(R.string.mySettings);
		
		userService = Regeditor.getInstance().getService(IUserService.class);
		this.initButton();
	}
	
	private void initButton() {
		tb = (ToggleButton) this.findViewById(R.id.setsysnbut);
		tb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click writes the new state at once, as "1" or "0".
				ConfigEntity.getInstance().setSysConfig(MySettingsActivity.this, "syn", tb.isChecked() ? "1" : "0");
			}
		});
		String cstate = ConfigEntity.getInstance().getSysConfig(this, "syn");
		// The toggle starts checked when no value is stored or the value is "1". Any other value
		// leaves it as the layout sets it. setChecked does not fire the click listener, so
		// restoring the state writes nothing back.
		if(cstate == null || (StringUtil.isValid(cstate) && "1".equals(cstate))) {
			tb.setChecked(true);
		}
		
		MySettingsActivity.this.findViewById(R.id.clearcachebut)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(MySettingsActivity.this) 
						.setTitle("您确认要清除缓存吗？") 
						.setIcon(android.R.drawable.ic_dialog_info) 
						.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
						 @Override 
						 public void onClick(DialogInterface dialog, int which) { 
						 // The cache is cleared on the UI thread, right when the user confirms.
						 userService.clearCacheInfo();
						 } 
						}) 
						.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
							// Cancel only closes the dialog.
							@Override 
							public void onClick(DialogInterface dialog, int which) { 
							} 
						}) 
						.show(); 
				}
			});
		
	}

}
