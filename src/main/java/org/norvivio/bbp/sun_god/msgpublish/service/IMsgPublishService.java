/*
 * Declares the contract for fetching published push messages, keeping the highest message number
 * seen on the device, and showing those messages as notifications.
 */
package org.norvivio.bbp.sun_god.msgpublish.service;

import android.content.Context;

import java.util.List;

import org.norvivio.bbp.sun_god.msgpublish.model.MsgPublishEntity;

public interface IMsgPublishService {
	/**
	 * Shared-preferences key that holds the locally stored highest message number.
	 */
	public static final String MAXMSGNO="msgNo";
	 public List<MsgPublishEntity> find(MsgPublishEntity mpe);
	 
	 public void setLocalMaxMsgNo(Integer msgno,Context c);
	 
	 public Integer getLocalMaxMsgNo(Context c);
	 
	 public void showPushMsg(Context c);
	 

}
