/*
 * Polls a server for published messages whenever the broadcast arrives, unless the "syn" system
 * setting turns this off, and turns the newest one into a status-bar notification. onReceive
 * starts a background thread that calls find with the last message number kept in the "mySP"
 * preferences, stores any higher number, and hands the newest message to a Handler that builds and
 * posts the notification. Tapping it opens the news detail screen with extras marking it as a
 * push, and checkIsPushForOpenSunGodActivity lets an activity launched that way bring up
 * SunGodActivity.
 */
package org.norvivio.bbp.sun_god.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.msgpublish.model.MsgPublishEntity;
import org.norvivio.bbp.sun_god.msgpublish.service.MsgPublishService;
import org.norvivio.bbp.sun_god.newsInfo.model.NewestEntity;
import org.norvivio.bbp.sun_god.newsInfo.ui.NewsInfo;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class NewDataReceiver extends BroadcastReceiver {

	public static final String RECEIVER_ID_NEW_DATA = "newDataReceiver";

	@Override
	public void onReceive(final Context context, Intent intent) {
		String isSyn = ConfigEntity.getInstance().getSysConfig(context, "syn");

		// The sync runs when the setting is absent, is rejected by isValid, or holds any value
		// other than "0"; only an exact "0" skips it.
		if (!StringUtil.isValid(isSyn) || !"0".equals(isSyn)) {

			// Created without a Looper argument, so it binds to the thread running onReceive and
			// handleMessage runs there, while the network request below runs on a separate thread.
			final Handler checkHand = new Handler() {
				public void handleMessage(final Message msg) {
					super.handleMessage(msg);
					NewestEntity newestEntity = (NewestEntity) msg.obj;

					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification(
							R.drawable.apllologo, "太阳神",
							System.currentTimeMillis());
					// The notification is removed once tapped, and posting under the same id 1
					// each time replaces the previous one rather than stacking a new one.
					notification.flags = Notification.FLAG_AUTO_CANCEL
							| Notification.FLAG_ONLY_ALERT_ONCE;
					notification.defaults = Notification.DEFAULT_SOUND;
					// Intent
					Intent notificationIntent = NewsInfo.getDetialShowIntent(
							context, newestEntity);
					notificationIntent.putExtra("nid", 0);
					notificationIntent.putExtra("isPush", "1");
					// This flag is what checkIsPushForOpenSunGodActivity looks for when the detail
					// screen is opened from the notification.
					notificationIntent.putExtra("pushFromNotification", true);
					// PendingIntent
					PendingIntent contentIntent = PendingIntent.getActivity(
							context, 0, notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					// Details of the notification
					notification.setLatestEventInfo(context,
							newestEntity.getTitle(),
							newestEntity.getDescription(), contentIntent);
					// Make it appear

					manager.notify(1, notification);
				}

			};

			new Thread(new Runnable() {
				@Override
				public void run() {
					final SharedPreferences sharedPreferences = context
							.getSharedPreferences("mySP", Context.MODE_PRIVATE);
					MsgPublishEntity paramEntity = new MsgPublishEntity();
					int msgNo = sharedPreferences.getInt("msgNo", 0);
					paramEntity.setMsgNo(msgNo);
					List<MsgPublishEntity> msgLis = find(paramEntity);
					// find yields null when the request failed
					if (msgLis == null) {
						return;
					}

					// Example: with 0 stored and a first row numbered 7, the number 7 is saved;
					// with 7 stored, a first row numbered 7 or 5 leaves the stored number
					// unchanged.
					if (msgLis.size() != 0
							&& (paramEntity.getMsgNo() == 0
									|| (msgLis.size() > 0 && (msgLis.get(0)
											.getMsgNo() > paramEntity.getMsgNo())))) {
						SharedPreferences.Editor editor = sharedPreferences
								.edit();
						editor.putInt("msgNo", msgLis.get(0).getMsgNo());
						editor.commit();// 提交修改，将设置存入文件
						paramEntity.setMsgNo(msgLis.get(0).getMsgNo());

					}

					// only the first message is shown as a notification
					Iterator<MsgPublishEntity> iterator = msgLis.iterator();
					// The first message is posted only when the stored number advanced to it.
					if (iterator.hasNext() && paramEntity.getMsgNo() != msgNo) {
						// Continuing the example, 0 then 7 posts row 7, while 7 then 7 posts
						// nothing, so a first row that was already notified is not notified again.
						MsgPublishEntity publishEntity = iterator.next();
						NewestEntity newestEntity = new NewestEntity();
						newestEntity.setDcategory(publishEntity.getDcategory());
						newestEntity.setTargetId(publishEntity.getTargetId());
						newestEntity.setTitle(publishEntity.getTitle());
						newestEntity.setSharedUrl(publishEntity.getTargetUrl());
						newestEntity.setDescription(publishEntity
								.getDescription());
						newestEntity.setCategoryId(publishEntity
								.getCategoryId());
						// The NewestEntity travels as msg.obj with what set to 1; handleMessage
						// reads only obj.
						checkHand.sendMessage(checkHand.obtainMessage(1,
								newestEntity));
					}

				}
			}).start();

		}
	}

	/**
	 * Synchronized on this receiver instance. Sends a GET with msgNo in the query, reads the whole
	 * body line by line, and parses each element of the "rows" array into a MsgPublishEntity.
	 */
	public synchronized List<MsgPublishEntity> find(MsgPublishEntity mpe) {
		String url = ConfigEntity.getInstance().server
				+ "/pubmsg/msgPublish?mname=findForMobil&msgNo=" + mpe.getMsgNo()
				+ "&mid=";
		List<MsgPublishEntity> entityLis = null;
		try {

			HttpClient client = new DefaultHttpClient();
			StringBuilder builder = new StringBuilder();
			System.out.println("url:" + url);
			HttpGet get = new HttpGet(url);

			HttpResponse response = client.execute(get);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String s = reader.readLine();
			while (s != null) {
				builder.append(s);
				s = reader.readLine();
			}

			// The list is created only after the body has been read, so a failure in the request
			// leaves null, but a JSON failure after this point returns an empty or partly filled
			// list.
			entityLis = new ArrayList<MsgPublishEntity>();
			JSONObject jsonobj = new JSONObject(builder.toString());
			JSONArray jsonArray = jsonobj.getJSONArray("rows");
			for (int i = 0; i < jsonArray.length(); i++) {
				MsgPublishEntity entity = new MsgPublishEntity();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				entity.parseJSONData(jsonObject);
				entityLis.add(entity);
			}
			return entityLis;

		} catch (Exception e) {
			Log.i(MsgPublishService.class.getName(), "无法获得推送信息："
					+ e.getMessage());
		}
		return entityLis;

	}

	/**
	 * Meant for an activity's startup: when its launching intent carries pushFromNotification, it
	 * starts SunGodActivity if no instance exists or the existing one is not resumed.
	 */
	public static void checkIsPushForOpenSunGodActivity(
			final Activity mainForm) {

		boolean isPush = mainForm.getIntent().getBooleanExtra(
				"pushFromNotification", false);
		if (isPush
				&& ((SunGodActivity.getInstance() == null) || !SunGodActivity
						.getInstance().isOnResume())) {

			Intent intent = new Intent(mainForm, SunGodActivity.class);
			mainForm.startActivity(intent);

		}
	}

}
