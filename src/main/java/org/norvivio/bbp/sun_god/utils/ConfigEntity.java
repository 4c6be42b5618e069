/*
 * Holds app settings in one lazily created shared instance: font size, image, offline and push
 * modes, a ring path, and server URL strings built from system properties when the instance is
 * constructed. initConfigFromFile overwrites the mode and font fields from properties loaded
 * through PropertiesUtil. getSysConfig and setSysConfig read and write single keys in a properties
 * file under the SD card config directory, and both also leave that value in pushSet. Static
 * helpers read the installed package's version code and name.
 */
package org.norvivio.bbp.sun_god.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Properties;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.SunGodActivity;

public class ConfigEntity implements Serializable {

	private static final long serialVersionUID = -8671202073706847541L;

	public static final String SYN = "syn";
	public static String updateDir = "/sungod/updates/";
	public static String ebpaDir = "/sungod/EbookAndAlbums/";
	public static String updateName = "太阳神.apk";
	private Float fontSize = 15f;// 正文大小
	private String imageMode = "1";// 出图模式
	private String offlineMode = "1";// 下次启动模式
	private String pushSet = "1";// 推送提醒模式
	private String pushRingPath = "";

	private Resources r = null;

	// 构造函数private，不允许其他类生成实例
	private ConfigEntity() {
		// Both branches overwrite the 15f field default: the dimension resource when the activity
		// instance exists, otherwise 12f. r stays null in the second case.
		if (SunGodActivity.getInstance() != null) {
			r = SunGodActivity.getInstance().getResources();
			fontSize = r.getDimension(R.dimen.newsfontsize);
		} else {
			fontSize = 12f;
		}
	}

	/**
	 * Synchronized so two first callers cannot build two instances. Later calls return the same
	 * object even if the activity appears afterwards, so the font size is never re-read from
	 * resources.
	 */
	public static synchronized ConfigEntity getInstance() {
		// 当成员变量为null时，才创建
		if (configInstance == null) {
			configInstance = new ConfigEntity();
		}
		return configInstance;
	}

	// 唯一的实例
	private static ConfigEntity configInstance;

	public Float getFontSize() {
		return fontSize;
	}

	public void setFontSize(Float fontSize) {
		this.fontSize = fontSize;
	}

	public String getImageMode() {
		return imageMode;
	}

	public void setImageMode(String imageMode) {
		this.imageMode = imageMode;
	}

	public String getOfflineMode() {
		return offlineMode;
	}

	public void setOfflineMode(String offlineMode) {
		this.offlineMode = offlineMode;
	}

	public String getPushSet() {
		return pushSet;
	}

	public void setPushSet(String pushSet) {
		this.pushSet = pushSet;
	}

	public String getPushRingPath() {
		return pushRingPath;
	}

	public void setPushRingPath(String pushRingPath) {
		this.pushRingPath = pushRingPath;
	}

	public void initConfigFromFile() {
		try {
			Properties properties = PropertiesUtil
					.loadConfig("config.properties");
			// Each string value drops its final character, so a raw value of length n keeps its
			// first n-1 characters. A missing key keeps the current field. An empty raw value
			// throws from subSequence, and the catch below then skips every later setting.
			Object offlineObject = properties.get("offline");
			String offlineStr = offlineObject != null ? offlineObject
					.toString().subSequence(0,
							offlineObject.toString().length() - 1).toString()
					: this.offlineMode;
			setOfflineMode(offlineStr);

			Object pushObject = properties.get("push");
			String pushStr = pushObject != null ? pushObject.toString()
					.subSequence(0, pushObject.toString().length() - 1)
					.toString() : this.pushSet;
			setPushSet(pushStr);

			// Font size is applied only when present. A value that is not a number after trimming
			// throws NumberFormatException, so imagemode below is then left unchanged because it
			// is read later in the same try.
			Object fontsizeObject = properties.get("fontsize");
			if (fontsizeObject != null) {
				String fontsizeStr = fontsizeObject.toString();
				fontsizeStr = fontsizeStr.substring(0,
						fontsizeStr.length() - 1);
				setFontSize(new Float(fontsizeStr));
			}
			Object imagemodeObject = properties.get("imagemode");
			String imagemodeStr = imagemodeObject != null ? imagemodeObject
					.toString().subSequence(0,
							imagemodeObject.toString().length() - 1).toString()
					: this.imageMode;
			setImageMode(imagemodeStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/************** config file about *********************/
	public String serverIP = System.getProperty("sungod.server.ip", "app.vendor-host.example");
	public String serverPort = System.getProperty("sungod.server.port", "80");
	public String server = "http://" + serverIP + ":" + serverPort;
	public String product_server_path = server + "/productunit";
	public String image_show_path = server + "/imgseeunit";
	public String video_dir = "/sungod/VideoCache/";
	public String productimg_dir = "/sungod/VideoCache/";
	public String config_dir = "/sungod/config/";

	/**
	 * 读取配置信息
	 */
	public String getSysConfig(Context ctx, String ckey) {
		// Creates the directory and an empty file when absent so load succeeds on a first run. The
		// value for ckey is stored into pushSet and returned; it is null when the key is absent.
		// On IOException null is returned and pushSet keeps its old value when loading fails.
		try {
			Properties prop = new Properties();
			String filePath = "";
			filePath = FileUtils.getSDPath() + "/" + config_dir;
			File filedir = new File(filePath);
			if (!filedir.exists())
				filedir.mkdirs();
			File file = new File(filePath + "/" + "/apolloconfig.properties");
			if (!file.exists()) {
				file.createNewFile();
			}
			InputStream ins = new FileInputStream(file);
			prop.load(ins);
			ins.close();
			pushSet = prop.getProperty(ckey);

		} catch (IOException ioe) {
			ioe.printStackTrace();
			System.err.println("can not getconfig info:" + ioe.getMessage());
			return null;
		}
		return pushSet;
	}

	public void setSysConfig(Context ctx, String ckey, String cvalue) {
		try {
			// pushSet is assigned before any file work, so it changes even if the write fails. The
			// existing file is loaded first so other keys survive, because store rewrites the
			// whole file.
			pushSet = cvalue;
			Properties prop = new Properties();
			String filePath = "";
			filePath = FileUtils.getSDPath() + "/" + config_dir;
			File filedir = new File(filePath);
			if (!filedir.exists())
				filedir.mkdirs();
			File file = new File(filePath + "/" + "/apolloconfig.properties");
			if (!file.exists()) {
				file.createNewFile();
			}
			InputStream ins = new FileInputStream(file);
			prop.load(ins);
			ins.close();
			prop.setProperty(ckey, cvalue);
			OutputStream outs = new FileOutputStream(file);
			prop.store(outs, "");

			if (outs != null) {
				outs.flush();
				outs.close();
			}

		} catch (IOException ioe) {
			ioe.printStackTrace();
			System.err.println("can not getconfig info:" + ioe.getMessage());
		}
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getVerCode(Context context) {
		int verCode = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			verCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verCode;
	}

	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public static String getVerName(Context context) {
		String verName = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			verName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verName;
	}
}
