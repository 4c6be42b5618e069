/*
 * Shows one message passed in as the paramentity extra and, for messages the user wrote, the
 * replies to it. initView picks the mode. When the entity has neither a type nor a sender, it
 * fetches replies with findReply on a Timer thread and msgReplayHandler hands them to the adapter.
 * Type 1 or sender apollo hides the whole reply section and relabels the date as a send time. In
 * every mode the message text and its date are filled in.
 */
package org.norvivio.bbp.sun_god.userinfo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.userinfo.adaptors.ReplyItemAdaptor;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.userinfo.ui.model.LeaveMsgEntity;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MsgReply;
import org.norvivio.bbp.sun_god.utils.StringUtil;

/**
 * 信息详情页, 该类展现都是留言端，当留言者点击不同类型的消息时，
 * 所跳往的页面会根据该类型做不同的展现，这个要看后台如何设置信息类型
 */
public class MsgDetailAndReplayActivity extends Activity {
	private LeaveMsgEntity msgEntity;
	private TextView msgContextT;
	private IUserService userService;

	private ListView replyLis;
	/**
	 * Starts as the empty list the adapter is built on. The Timer task replaces the field with
	 * findReply's list, which the handler then reads.
	 */
	private List<MsgReply> replyLisDate = new ArrayList<MsgReply>();
		private ReplyItemAdaptor replayItemAdaptor;
	
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgdetailandreplay);
		userService = Regeditor.getInstance().getService(
				IUserService.class);

		// Expects the launching intent to carry extras holding a LeaveMsgEntity under the
		// paramentity key.
		msgEntity = (LeaveMsgEntity) this.getIntent().getExtras()
				.get("paramentity");
		initView();
	}

	/**
	 * 有可能是客服发给我的信息，该条信息不能回复；也可能是我发送给客户的信息
	 */
	private void initView() {
		replyLis = (ListView) findViewById(R.id.replyLis);
		replayItemAdaptor = new ReplyItemAdaptor(this, replyLisDate);
		this.replyLis.setAdapter(replayItemAdaptor);
		
		msgContextT = (TextView) findViewById(R.id.msgDetailContent);
		// Prefix for the date label; it stays 留言 unless the system or apollo branch swaps it for
		// 发送.
		String stypestr = "留言";
		if (msgEntity.getMsgType() == null && msgEntity.getSender() == null) {// 当详情表没有数据时
																				// 返回数据时是这样的
			// 发送请求获得该条留言的回复
			Timer t = new Timer();
			t.schedule(new TimerTask() {

				@Override
				public void run() {
					try {
						Message msg = msgReplayHandler.obtainMessage();
						replyLisDate = userService.findReply(msgEntity
								.getId());
						msg.obj = replyLisDate;
						msgReplayHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}, 1);
		} else if ("1".equals(msgEntity.getMsgType())// 系统发来的信息，这是要隐藏回复
				|| "apollo".equals(msgEntity.getSender())) {// 如果是管理员发来的信息，这里我直接用发信人判断，不用消息类型
			stypestr = "发送";
			((TextView) findViewById(R.id.msgtitle)).setText("以下是信息的详细内容");
			findViewById(R.id.repyTitle).setVisibility(View.INVISIBLE);
			findViewById(R.id.noreplay).setVisibility(View.INVISIBLE);
			findViewById(R.id.replyLis).setVisibility(View.INVISIBLE);
		}

		if (msgEntity != null) {
			msgContextT.setText(msgEntity.getMsg());

			// Prefers the Date field, formatted by getCreateDateStr, and falls back to the
			// crateDateString text. With neither, the date view keeps its layout text.
			if (msgEntity.getCreateDate() != null) {
				((TextView) findViewById(R.id.msgDate)).setText(stypestr + "时间："
						+ msgEntity.getCreateDateStr());
			} else if (StringUtil.isValid(msgEntity.crateDateString)) {
				((TextView) findViewById(R.id.msgDate)).setText(stypestr + "时间："
						+ msgEntity.crateDateString);
			}
		}
	}

	private Handler msgReplayHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A null or empty reply list shows the no-reply notice and leaves the adapter
			// unchanged.
			if (replyLisDate == null || replyLisDate.isEmpty()) {
				findViewById(R.id.noreplay).setVisibility(View.VISIBLE);
				return;
			}

			findViewById(R.id.noreplay).setVisibility(View.INVISIBLE);
			// Passes the fetched list, read from the field rather than msg.obj, to the adapter.
			replayItemAdaptor.addNews(replyLisDate);
		};
	};
}
