/*
 * Shows one titled confirmation dialog at a time, kept in a static field. A new alert, the OK
 * button or closeDialog dismisses the dialog held there.
 */
package org.norvivio.bbp.sun_god.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Alert {

	/**
	 * The last dialog shown; it is never reset to null, so later calls may dismiss an already
	 * closed dialog.
	 */
	public static AlertDialog dilog = null;

	public static void alert(Context context, String msg) {
		if (dilog != null) {
			dilog.dismiss();
		}

		dilog = new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						closeDialog();

					}
				}).show();
	}

	/**
	 * After dismissing, this overload calls confirmListner with the clicked dialog and button. The
	 * listener is called without a null check.
	 */
	public static void alert(Context context, String msg, final android.content.DialogInterface.OnClickListener confirmListner) {

		if (dilog != null) {
			dilog.dismiss();
		}

		dilog = new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						closeDialog();
						confirmListner.onClick(dialog, which);
					}
				}).show();
	}

	/**
	 * Does nothing until a dialog has been shown.
	 */
	public static void closeDialog() {
		if (dilog != null) {
			dilog.dismiss();
		}
	}
}
