/*
 * Bitmap helpers. getbitmap downloads and decodes an image while carrying the shared HttpTool
 * session. The other methods convert between Bitmap, Drawable, JPEG bytes, files and app
 * resources. getbitmap turns every failure into null, and the decoders pass on BitmapFactory's
 * null for data they cannot decode.
 */
package org.norvivio.bbp.sun_god.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.norvivio.bbp.sun_god.SunGodActivity;

public class PicUtil {

	/**
	 * GET图片地址并解码, 失败返回null.
	 */
	public static Bitmap getbitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			// Ten-second limits on connecting and on each read; a timeout lands in the catch and
			// yields null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// 带上会话; 服务器新开的会话(如验证码图片)以后的请求沿用
			conn.setRequestProperty("Cookie", HttpTool.getCookes());
			try {
				// Reading a header sends the request, so the Cookie header has to be set before
				// this line.
				String session = conn.getHeaderField("Set-Cookie");
				if (session != null && session.startsWith(HttpTool.SESSIONKEY + "=")) {
					// Keeps only the session value: for "KEY=abc; Path=/" the text after "KEY=" is
					// "abc; Path=/", and the split keeps "abc".
					HttpTool.sessionid = session.substring(HttpTool.SESSIONKEY.length() + 1).split(";")[0];
				}
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				try {
					// decodeStream gives null for undecodable data, which the caller sees like any
					// other failure.
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把Bitmap转成Drawable; null原样返回.
	 */
	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		// System resources mean no Context is needed to build the drawable.
		return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	/**
	 * 转成JPEG字节.
	 */
	public static byte[] bitmaptobytearray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting; JPEG keeps no transparency.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	public static Bitmap getImgFromFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 没有Context参数, 用主界面的资源.
	 */
	public static Bitmap getImgFromResource(int resId) {
		// readBitMap calls getResources on this instance, so it must be non-null when this runs.
		return readBitMap(SunGodActivity.getInstance(), resId);
	}

	public static Bitmap readBitMap(Context c, int resId) {
		return BitmapFactory.decodeResource(c.getResources(), resId);
	}
}
