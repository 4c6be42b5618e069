/*
 * Lists the user's messages. onCreate binds an adapter to an empty list, then fetches the messages
 * with findMsg on a Timer thread. leavemsgHandler passes the result to the adapter and toggles the
 * empty-list notice. Tapping back closes the screen.
 */
package org.norvivio.bbp.sun_god.userinfo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.userinfo.adaptors.MsgItemAdaptor;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.userinfo.ui.model.LeaveMsgEntity;

public class MyLeaveMsgActivity extends Activity {
	private TextView topModelName;
	private IUserService userService;
	/**
	 * Replaced by findMsg's result on the Timer thread; the handler reads this field, not msg.obj.
	 */
	private List<LeaveMsgEntity> msglis = new ArrayList<LeaveMsgEntity>();
	private MsgItemAdaptor msgAdaptor = null;
	private ListView msglistview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymsg);

		topModelName = (TextView) findViewById(R.id.topModelName);
		msglistview = (ListView) findViewById(R.id.msglistview);

		msgAdaptor = new MsgItemAdaptor(this, msglis);
		msglistview.setAdapter(msgAdaptor);

		topModelName.setText("我的信息");

		userService = Regeditor.getInstance().getService(
				IUserService.class);
		Timer t = new Timer();
		t.schedule(new TimerTask() {

			@Override
			public void run() {
				try {
					Message msg = leavemsgHandler.obtainMessage();
					// If findMsg throws, no message is sent, so the handler never runs and the
					// adapter keeps its empty list.
					msglis = userService.findMsg();
					msg.obj = msglis;
					leavemsgHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}, 1);

		this.findViewById(R.id.backIndexbut).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private Handler leavemsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Refreshes the list view, then shows the no-message text only when the list is null
			// or empty.
			msgAdaptor.addNews(msglis);
			msgAdaptor.notifyDataSetChanged();
			if (msglis == null || msglis.isEmpty()) {
				findViewById(R.id.nomsgtext).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.nomsgtext).setVisibility(View.INVISIBLE);
			}
		};
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.leave_message, menu);
		return true;
	}

}
