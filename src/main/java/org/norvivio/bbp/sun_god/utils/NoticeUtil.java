/*
 * Posts and cancels a single status-bar notification for a pushed message. showNotification builds
 * it from the message's title and description. Tapping it opens NewsDetailActivity with a MultNews
 * carrying only the message's target id. Because notify and cancel both use id 0, each new message
 * replaces the previous one.
 */
package org.norvivio.bbp.sun_god.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.msgpublish.model.MsgPublishEntity;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.newsInfo.ui.NewsDetailActivity;

/**
 * 通知工具类.
 */
public class NoticeUtil{

    /**
     * showNotification:推送通知信息. <br/>
     *
     * @param ctx
     * @param infoMSG
     */
    public void showNotification(Context ctx,MsgPublishEntity infoMSG){  
        // 创建一个NotificationManager的引用  
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);  
        // 定义Notification的各种属性  
        Notification notification =new Notification(R.drawable.appicon_smoll,"太阳神",System.currentTimeMillis());  
        // Ongoing plus no-clear means the user cannot dismiss it from the shade; only cancel(0)
        // removes it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT; // FLAG_ONGOING_EVENT 通知放置在正在运行   
        notification.flags |= Notification.FLAG_NO_CLEAR; // FLAG_NO_CLEAR 通知不会被清除按钮清除   
        notification.flags |= Notification.FLAG_SHOW_LIGHTS; // 使用指示灯   
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;// 这个是控制通知消息的声音和灯光等的.   
        notification.ledARGB = Color.BLUE; // 通知指示灯的颜色   
        notification.ledOnMS = 5000; // 通知指示灯亮起的时间   
        CharSequence contentTitle = infoMSG.getTitle(); // 通知栏标题   
        CharSequence contentText = infoMSG.getDescription(); // 通知栏内容   
        Intent notifationIntent =new Intent(); // 点击该通知后要跳转的Activity   
        notifationIntent.setClass(ctx, NewsDetailActivity.class);
        // Only the id is filled in; NewsDetailActivity receives it under the "paramentity" extra.
        MultNews news = new MultNews();
        news.setId(infoMSG.getTargetId());
        notifationIntent.putExtra("paramentity", news);
        // PendingIntent matching ignores extras, so FLAG_UPDATE_CURRENT puts this message's extras
        // into the PendingIntent that a later call gets back.
        PendingIntent contentItent =PendingIntent.getActivity(ctx,  
                0, // requestCode   
                notifationIntent,// 点击该通知后要跳转的Activity   
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        // 设置通知的标题和内容的
        notification.setLatestEventInfo(ctx, contentTitle, contentText, contentItent);   
        // 注册Notification  
        notificationManager.notify(0, notification);   
    }

      
    /**
     * Cancels id 0, the same id showNotification posts under.
     */
    private void clearNotification(Context con) {   
        NotificationManager nManager = (NotificationManager)
                con.getSystemService(Context.NOTIFICATION_SERVICE);   
        nManager.cancel(0);   
    }   
}
