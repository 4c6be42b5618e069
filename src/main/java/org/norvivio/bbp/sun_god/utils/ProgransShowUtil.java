/*
 * Keeps at most one progress dialog per instance: show dismisses the current one before opening
 * another.
 */
package org.norvivio.bbp.sun_god.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度框. Dialog.dismiss() 会转到创建它的线程执行, 所以 cancel() 可在工作线程调用.
 */
public class ProgransShowUtil {

	private volatile ProgressDialog dialog;

	public void show(Context c, String title, String msg) {
		cancel();
		dialog = ProgressDialog.show(c, title, msg);
	}

	/**
	 * 关闭进度框, 没有显示时什么也不做.
	 */
	public void cancel() {
		// The field is copied and cleared before dismissing, so a later cancel or show finds no
		// dialog.
		ProgressDialog d = dialog;
		dialog = null;
		if (d != null) {
			d.dismiss();
		}
	}
}
