/*
 * Checks a server for a newer app version and, if the user agrees, downloads the APK into the
 * cache directory and starts the installer. checkUpdateInfo runs the check on a worker thread. A
 * newer server code leads to a confirm dialog; its update button opens a non-cancelable progress
 * dialog and starts a second worker for the download. Workers report only through mHandler
 * messages, which update the bar, dismiss the dialog, install or show a toast. newVerCode,
 * newVerName, progress and apkFile are written by workers and read on the main thread.
 */
package com.telsarel.DalianFishing.system;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telsarel.DalianFishing.R;
import com.telsarel.DalianFishing.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新，下载并安装新版本
 */
public class UpgradeManager {

	/**
	 * The version endpoint is read as a JSON array whose first object carries verCode and verName.
	 */
	private static final String verUrl = "http://app.example/dalianfishing/get_mob_version.php";
	private static final String apkUrl = "http://app.example/dalianfishing/DalianFishing.apk";

	/**
	 * Message codes for mHandler; each one has its own case in handleMessage.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;
	private static final int NO_UPDATE = 4;
	private static final int CHECK_ERROR = 5;

	private Context mContext;

	// 服务器上的最新版本
	public int newVerCode = 0;
	public String newVerName = "";

	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private TextView tv_percent;
	/**
	 * Percent from 0 to 100, written by the download thread just before each DOWN_UPDATE and read
	 * by the handler.
	 */
	private int progress;
	private File apkFile;

	// The manager may be made on a background thread (the start-up check), so its handler is
	// bound to the main looper: every dialog and view change goes through it.
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// Reads the shared field rather than a value carried by the message, so queued
				// updates may show the same or a later percent.
				mProgress.setProgress(progress);
				tv_percent.setText(progress + "%");
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				// DOWN_OVER is sent only after the file has been fully written and closed, so the
				// installer gets the whole APK.
				installApk();
				break;
			case DOWN_ERROR:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			case NO_UPDATE:
				Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				break;
			case CHECK_ERROR:
				Toast.makeText(mContext, "无法获得版本信息", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpgradeManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 获得服务器版本信息，成功时返回true
	 */
	public boolean getServerVerCode() {
		try {
			// GetUrlData returns "" on failure, and new JSONArray("") then throws; the catch turns
			// that into false.
			String strJson = HttpUtil.GetUrlData(verUrl);
			JSONArray jArray = new JSONArray(strJson);
			if (jArray.length() > 0) {
				JSONObject json_data = jArray.getJSONObject(0);
				// getString works whether verCode is a JSON string or a number, and parseInt turns
				// it into the int compared with versionCode. A non-integer value throws and counts
				// as a failed check.
				newVerCode = Integer.parseInt(json_data.getString("verCode"));
				newVerName = json_data.getString("verName");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * APP已经安装的版本号
	 */
	public int getVerCode(Context context) {
		// Returns -1 if the package can't be found, so any server code of 0 or more then counts as
		// newer.
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 菜单检查更新：在线程里检查，已是最新版本时提示
	 */
	public void checkUpdateInfo() {
		new Thread() {
			@Override
			public void run() {
				if (getServerVerCode() == false) {
					mHandler.sendEmptyMessage(CHECK_ERROR);
				} else if (newVerCode > getVerCode(mContext)) {
					// Called here on the worker thread; showNoticeDialog posts its work to the
					// main looper itself.
					showNoticeDialog();
				} else {
					mHandler.sendEmptyMessage(NO_UPDATE);
				}
			}
		}.start();
	}

	/**
	 * 提示有新版本
	 */
	public void showNoticeDialog() {
		// Dialogs must be built on the main thread, and this may be called from a worker, so the
		// building is posted. mContext must be able to host a dialog, such as an Activity.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("软件版本更新");
				builder.setMessage("发现新版本" + newVerName + "，是否更新？");
				builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				});
				builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * 下载进度对话框
	 */
	private void showDownloadDialog() {
		// Runs from the update click on the main thread. The bar and percent views are kept in
		// fields so the handler can update them from download messages.
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		tv_percent = (TextView) v.findViewById(R.id.tv_percent);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载新版本");
		builder.setView(v);
		// Not cancelable, so the user can't dismiss it while the worker is still writing the file.
		builder.setCancelable(false);
		downloadDialog = builder.create();
		downloadDialog.show();

		downloadApk();
	}

	/**
	 * 在线程里下载apk
	 */
	private void downloadApk() {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					// getContentLength is -1 when the server sends no length. Then progress is
					// never computed and the bar stays at 0 until DOWN_OVER.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					apkFile = new File(mContext.getCacheDir(), "DalianFishing.apk");
					FileOutputStream fos = new FileOutputStream(apkFile);

					int count = 0;
					byte buf[] = new byte[4096];
					int numread;
					while ((numread = is.read(buf)) != -1) {
						fos.write(buf, 0, numread);
						count += numread;
						if (length > 0) {
							// Float division comes before scaling: 2048 of 8192 bytes gives 0.25 *
							// 100 = 25. Integer division would stay at 0 until the very end.
							progress = (int) (((float) count / length) * 100);
							mHandler.sendEmptyMessage(DOWN_UPDATE);
						}
					}
					fos.close();
					is.close();
					conn.disconnect();
					mHandler.sendEmptyMessage(DOWN_OVER);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWN_ERROR);
				}
			}
		}.start();
	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed when mContext is not an Activity; starting an activity from another context
		// requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
