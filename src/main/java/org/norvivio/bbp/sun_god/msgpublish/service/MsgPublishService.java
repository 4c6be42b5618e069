/*
 * Fetches published push messages from the server and shows each one as a system notification.
 * showPushMsg reads the stored message number from the "mySP" preferences and passes it to find.
 * find sends an HTTP GET with that number and turns the response's "rows" JSON array into
 * entities. Each entity becomes a notification that opens a news detail screen when tapped. The
 * first row's number is then saved as the new local maximum, and UAppService.isCheckPublishMsg is
 * cleared on both the empty and non-empty paths. The three public working methods are synchronized
 * on the instance, so overlapping checks through one service object run one after another.
 */
package org.norvivio.bbp.sun_god.msgpublish.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.appinfo.UAppService;
import org.norvivio.bbp.sun_god.msgpublish.model.MsgPublishEntity;
import org.norvivio.bbp.sun_god.newsInfo.model.NewestEntity;
import org.norvivio.bbp.sun_god.newsInfo.ui.NewsInfo;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.NoticeUtil;

@SuppressLint("NewApi")
public class MsgPublishService implements IMsgPublishService{
	public static final String NOTICEID="nid";
	private ConfigEntity config=ConfigEntity.getInstance();
	private NoticeUtil noticeUtil=new NoticeUtil();
	IUserService userService;

	@Override
	public synchronized List<MsgPublishEntity> find(
			MsgPublishEntity mpe) {
		// The query carries the caller's msgNo, and the mid parameter is always sent empty.
		StringBuilder urlbuilder=new StringBuilder(String.valueOf(config.server));
		urlbuilder.append("/pubmsg/msgPublish?mname=findForMobil&msgNo=").append(mpe.getMsgNo()).append("&mid=");
		HttpClient client;
		HttpResponse response;
		StringBuilder stringb=new StringBuilder();
		// The list stays null if the request or reading fails before the list is created. If JSON
		// parsing fails after that point, the empty or partly filled list is returned instead.
		List<MsgPublishEntity> entityLis=null;
		try {
			client = new DefaultHttpClient();
		    HttpGet httpGet = new HttpGet(urlbuilder.toString());
		    response=client.execute(httpGet);
		    BufferedReader reader=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		    String line=reader.readLine();
		    // Lines are joined without separators, which keeps the JSON parseable as long as no
		    // string value spans a line break.
		    while (line!=null) {
				stringb.append(line);
				line=reader.readLine();
			}
		    entityLis=new ArrayList<MsgPublishEntity>();
		    JSONObject jsonobj=new JSONObject(stringb.toString());
		    JSONArray jsonArray=jsonobj.getJSONArray("rows");
		    for(int i=0;i<jsonArray.length();i++){
		    	MsgPublishEntity entity=new MsgPublishEntity();
		    	JSONObject jsonObject=jsonArray.getJSONObject(i);
		    	entity.parseJSONData(jsonObject);
		    	entityLis.add(entity);
		    }
		    return entityLis;
		} catch (Exception e) {
			Log.i(MsgPublishService.class.getName(), "无法获得推送信息："+e.getMessage());
		}
		return entityLis;
	}
	
	/**
	 * The user service is looked up lazily from the Regeditor registry on first use. new Handler()
	 * binds to the calling thread's Looper, so this must run on a thread that has one or the
	 * constructor throws.
	 */
	public synchronized void showMemberMsg(final Context c) throws Exception{
		 if(userService==null){
		   userService=Regeditor.getInstance().getService(IUserService.class);
		}
		final Integer ms=userService.checkMemberMsg();
		// Only a positive count shows a toast; a null or zero count does nothing.
		if(ms!=null){
			if(ms.intValue()>0){
				Handler mHandler=new Handler();
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(c, "您收到"+String.valueOf(ms)+"信息，请到信息查阅", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	@Override
	public synchronized void showPushMsg(Context c) {
		MsgPublishEntity paramEntity=new MsgPublishEntity();
		// On first run the stored number is 0, so the server is asked with msgNo=0.
		paramEntity.setMsgNo(getLocalMaxMsgNo(c));
		List<MsgPublishEntity> msgLis=find(paramEntity);
		if(msgLis!=null&&!msgLis.isEmpty()){
			// 服务器序号小于本地序号时，以服务器序号为准
			if(msgLis.get(0).getMsgNo()<paramEntity.getMsgNo()){
				setLocalMaxMsgNo(msgLis.get(0).getMsgNo(), c);
				paramEntity.setMsgNo(msgLis.get(0).getMsgNo());
			}
			NotificationManager mNotificationManager = (NotificationManager)
					c.getSystemService(Context.NOTIFICATION_SERVICE);
			int tid=msgLis.get(0).getMsgNo();
			int i=0;
			// The counter i is both the PendingIntent request code and the notification id. Three
			// messages therefore use ids 0, 1 and 2, and each later call reuses them, replacing
			// older notifications in the same slots. Distinct request codes keep
			// FLAG_UPDATE_CURRENT from merging the extras of different messages.
			for(MsgPublishEntity entity:msgLis){
			    NewestEntity newestEntity=new NewestEntity();
			    newestEntity.setDcategory(entity.getDcategory());
			    newestEntity.setTargetId(entity.getTargetId());
			    newestEntity.setTitle(entity.getTitle());
			    newestEntity.setSharedUrl(entity.getTargetUrl());
			    newestEntity.setDescription(entity.getDescription());
			    newestEntity.setCategoryId(entity.getCategoryId());
			    // The detail intent is built from SunGodActivity's instance rather than from c, so
			    // that activity instance must exist.
			    Intent intent=NewsInfo.getDetialShowIntent(SunGodActivity.getInstance(), newestEntity);
			    // Stores the notification id i with the intent.
			    intent.putExtra(NOTICEID, i);
			    intent.putExtra("isPush", "1");
		        PendingIntent contentIntent = PendingIntent.getActivity(c,i,
		                intent, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification notice=new Notification.Builder(c)
				.setContentTitle(entity.getTitle())
				.setContentText(entity.getDescription())
				.setSmallIcon(R.drawable.appicon_smoll)
				.setLargeIcon((Bitmap) null)
				        .build();
				// Assigning defaults replaces any builder defaults with sound only, and
				// FLAG_AUTO_CANCEL removes the notification when it is tapped.
				notice.defaults=Notification.DEFAULT_SOUND;
				notice.flags |=Notification.FLAG_AUTO_CANCEL;
				notice.when=10000; 
				notice.contentIntent = contentIntent;
				mNotificationManager.notify(
					 i,
					 notice);
				i++;
			}
			// tid is the number of the newest message (the server sends them newest first), so the
			// next request asks only for messages after it.
			setLocalMaxMsgNo(tid, c);
			UAppService.isCheckPublishMsg=false;
		}else{
			Log.i(this.getClass().getName(), "没有推送信息，本地推送序号："+paramEntity.getMsgNo());
			UAppService.isCheckPublishMsg=false;
		}
	}

	@Override
	public Integer getLocalMaxMsgNo(Context c) {
		// Returns 0 when no number has been saved yet.
		SharedPreferences msgnosp=c.getSharedPreferences("mySP", Context.MODE_PRIVATE);
		return msgnosp.getInt(MAXMSGNO, 0);
	}

	@Override
	public void setLocalMaxMsgNo(Integer maxMsgNo,Context c) {
		SharedPreferences msgnosp = c.getSharedPreferences("mySP",
				Context.MODE_PRIVATE);
		
		SharedPreferences.Editor mEditor = msgnosp.edit();
		// putInt takes an int, so a null maxMsgNo throws NullPointerException when unboxed.
		mEditor.putInt(MAXMSGNO, maxMsgNo);
		// commit writes synchronously on the calling thread, and its success result is ignored.
		mEditor.commit();
	}

}
