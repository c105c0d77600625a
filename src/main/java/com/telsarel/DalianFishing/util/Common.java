/*
 * Static helpers shared by the screens: a one-button alert, a network check, a prompt that leads
 * to the wireless settings, and a test for empty strings. Both dialog helpers need a context that
 * can show dialogs.
 */
package com.telsarel.DalianFishing.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 公共函数
 */
public class Common {

	/**
	 * 显示提示对话框，只有一个确定按钮
	 */
	public static void AlertDialogShow(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).create().show();
	}

	/**
	 * 检查网络连接，有已连接的网络时返回true
	 */
	public static boolean CheckNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active. That and a missing manager
		// both return false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 没网络连接提示
	 */
	public static void NetWorkNotice(final Context context) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.btn_star).setTitle("没有网络连接")
				.setMessage("没有网络连接，您将无法使用本程序!")
				.setPositiveButton("网络设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Opens the system wireless settings by their action string; the dialog
						// itself closes on the click.
						context.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * null、空白或JSON的"null"都算空
	 */
	public static boolean isNull(String str) {
		// Trims before both tests, so "  " and " null " count as empty. "NULL" does not, because
		// equals is case-sensitive.
		return str == null || str.trim().length() == 0 || str.trim().equals("null");
	}
}
