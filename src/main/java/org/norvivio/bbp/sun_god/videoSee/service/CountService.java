/*
 * A started service with no work of its own; onBind returns null, so clients cannot bind to it.
 */
package org.norvivio.bbp.sun_god.videoSee.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * VideoDetailInfoActivity启动的服务；调用方不需要它做任何事情。
 */
public class CountService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
