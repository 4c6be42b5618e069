package org.norvivio.bbp.sun_god.appinfo;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.PInfo;
import org.norvivio.bbp.sun_god.utils.SharedPreferencesUtils;

public class InstallVertionDetector {
	
	
	    /**
	     * Reports only when the stored "vcheck" value is empty or differs from the current version
	     * name. The request runs on a new thread.
	     */
	    public static void sendVertionToServer(Context c){
			String cv=ConfigEntity.getVerName(c);
			String csavecv=(String) SharedPreferencesUtils.getParam(c, "vcheck", "");
			if("".equals(csavecv)|| !cv.equals(csavecv)){
				Thread thread=new Thread(new vsender(c));
				thread.start();
			}
			
		}
		static class vsender implements Runnable{
			Context c=null;
			public vsender(Context c) {
				super();
				this.c = c;
			}

			@Override
			public void run() {
				sendToServer();
			}

			public void sendToServer(){
				try {
					String pinfo=PInfo.gpInfo(c);
					Map<String,String> rawParams=new HashMap<String, String>();
					rawParams.put("aif", pinfo);
					String res=HttpTool.postRequest(ConfigEntity.getInstance().server+"/syssap", rawParams);
					if(null!= res){
						// Only the reply "1" stores the version, so any other reply repeats the
						// report on the next call.
						if(res.equals("1")){
							SharedPreferencesUtils.setParam(c, "vcheck", ConfigEntity.getVerName(c));
						}
					}
					// The context reference is released once the request has completed without
					// throwing.
					c=null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}

}
