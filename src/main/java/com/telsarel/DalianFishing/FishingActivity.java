/*
 * Builds the home screen: a nine-cell menu grid whose tapped position picks the screen to open, a
 * login button or the user id, and a one-line bulletin headline. onCreate starts a timer that
 * swaps the login icon every 700 ms. It loads the first bulletin on a worker thread and hands it
 * to a main-thread handler, and it queues a version check on a HandlerThread. onResume warns when
 * there is no network and copies the saved login from SharedPreferences into the shared Declare
 * object, and the logout menu item clears both. Back, Home and the exit menu item all lead to a
 * confirm dialog that ends the process.
 */
package com.telsarel.DalianFishing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telsarel.DalianFishing.baike.BaikeActivity;
import com.telsarel.DalianFishing.calendar.Main;
import com.telsarel.DalianFishing.map.MapActivity;
import com.telsarel.DalianFishing.message.BulletinActivity;
import com.telsarel.DalianFishing.message.MessageActivity;
import com.telsarel.DalianFishing.seawave.SeaWaveMain;
import com.telsarel.DalianFishing.ship.ShipActivity;
import com.telsarel.DalianFishing.ship.WebSiteActivity;
import com.telsarel.DalianFishing.system.AboutDialog;
import com.telsarel.DalianFishing.system.LoginActivity;
import com.telsarel.DalianFishing.system.UpgradeManager;
import com.telsarel.DalianFishing.util.Common;
import com.telsarel.DalianFishing.weather.WeatherActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FishingActivity extends Activity {

	/**
	 * Shows the user id when one is known; checkLogin hides it otherwise and shows btn_login in
	 * its place.
	 */
	private TextView tv_uid;

	private TextView tv_bulletin_title;

	/**
	 * Written by the worker thread in GetFirstBulletin and read on the main thread only after that
	 * thread sends message 0 to handler.
	 */
	private String strBulletin;

	/**
	 * Bound to the looper of the HandlerThread started in CheckUpgrade, so its messages are
	 * handled off the main thread.
	 */
	private MyHandler myhandler;

	/**
	 * Holds one map per grid cell with keys "icon" and "content"; list order is the position that
	 * runItemClick switches on.
	 */
	private List<Map<String, Object>> listData = null;

	private ImageView iv;

	/**
	 * A 0/1 toggle that picks the next icon frame; it is read and written only inside the
	 * runOnUiThread block.
	 */
	private int action = 0;

	final Handler myHandler = new Handler();

	private LinearLayout btn_login;

	private TextView tv_more;

	/**
	 * Created in sparkLogin and cancelled in onDestroy, which stops the icon flashing.
	 */
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// Assigned before sparkLogin so the timer's UI runnable has a view to update.
		iv = (ImageView) findViewById(R.id.iv_login);

		// 闪动登陆图标
		sparkLogin();

		// Cells are added in menu order (index 0 through 8). Adding or reordering one needs the
		// matching change in runItemClick, or taps will open the wrong screen.
		listData = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> map1 = new HashMap<String, Object>();
		Map<String, Object> map1_1 = new HashMap<String, Object>();
		Map<String, Object> map2 = new HashMap<String, Object>();
		Map<String, Object> map3 = new HashMap<String, Object>();
		Map<String, Object> map4 = new HashMap<String, Object>();
		Map<String, Object> map5 = new HashMap<String, Object>();
		Map<String, Object> map6 = new HashMap<String, Object>();
		Map<String, Object> map7 = new HashMap<String, Object>();

		map.put("icon", R.drawable.menu11);
		map.put("content", "潮汐日历");
		listData.add(map);

		map1.put("icon", R.drawable.menu2);
		map1.put("content", "天气预报");
		listData.add(map1);
		
		map1_1.put("icon", R.drawable.menu3);
		map1_1.put("content", "海洋预报");
		listData.add(map1_1);

		map2.put("icon", R.drawable.menu4);
		map2.put("content", "钓鱼地图");
		listData.add(map2);

		map3.put("icon", R.drawable.menu5);
		map3.put("content", "租船信息");
		listData.add(map3);

		map4.put("icon", R.drawable.menu6);
		map4.put("content", "钓鱼网站");
		listData.add(map4);

		map5.put("icon", R.drawable.close);
		map5.put("content", "钓鱼百科");
		listData.add(map5);

		map6.put("icon", R.drawable.menu8);
		map6.put("content", "钓友交流");
		listData.add(map6);

		map7.put("icon", R.drawable.menu9);
		map7.put("content", "团购活动");
		listData.add(map7);

		// Binds each map's "icon" to image_item and "content" to text_item in every main_menu_grid
		// cell.
		SimpleAdapter sa = new SimpleAdapter(this, listData,
				R.layout.main_menu_grid, new String[] { "icon", "content" },
				new int[] { R.id.image_item, R.id.text_item });
		GridView gv = (GridView) this.findViewById(R.id.mygridview);
		gv.setAdapter(sa);

		// 按钮点击事件
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is the index of the tapped cell in listData.
				runItemClick(position);
			}
		});

		tv_uid = (TextView) findViewById(R.id.tv_uid);
		// 登陆按钮
		btn_login = (LinearLayout) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FishingActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});

		// Must be found before GetFirstBulletin starts, because handler writes the fetched
		// headline into this view.
		tv_bulletin_title = (TextView) findViewById(R.id.tv_bulletin_title);

		tv_more = (TextView) findViewById(R.id.tv_more);

		tv_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FishingActivity.this, BulletinActivity.class);
				startActivity(intent);
			}
		});

		GetFirstBulletin();

		/* 检查是否有新版本 */
		CheckUpgrade();

	}

	/**
	 * 分支选择函数
	 * 
	 * @param position
	 */
	private void runItemClick(int position) {
		// Positions 0 to 7 each start one activity, position 8 only shows a dialog, and any other
		// position does nothing.
		switch (position) {
		case 0: {
			Intent intent = new Intent();
			intent.setClass(FishingActivity.this, Main.class);
			startActivity(intent);
			break;
		}
		case 1: {
			Intent intent = new Intent();
			intent.setClass(FishingActivity.this, WeatherActivity.class);
			startActivity(intent);
			break;
		}
		case 2: {
			Intent intent = new Intent();
			intent.setClass(FishingActivity.this, SeaWaveMain.class);
			startActivity(intent);
			break;
		}
		case 3: {
			Intent intent = new Intent();
			intent.setClass(FishingActivity.this, MapActivity.class);
			startActivity(intent);
			break;
		}
		case 4: {
			Intent intent = new Intent();
			intent.setClass(FishingActivity.this, ShipActivity.class);
			startActivity(intent);
			break;
		}
		case 5: {
			Intent intent = new Intent();
			intent.setClass(FishingActivity.this, WebSiteActivity.class);
			startActivity(intent);
			break;
		}
		case 6: {
			Intent intent = new Intent();
			intent.setClass(FishingActivity.this, BaikeActivity.class);
			startActivity(intent);
			break;
		}
		case 7: {
			Intent intent = new Intent();
			intent.setClass(FishingActivity.this, MessageActivity.class);
			startActivity(intent);
			break;
		}
		case 8: {
			// 显示提示
			Common.AlertDialogShow(FishingActivity.this, "提示",
					 "此软件诚征合作伙伴，有意者请联系作者。QQ：12345678");
			break;
		}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The dialog asks before exiting, and the handled key is consumed, so default key
		// handling does not close the menu behind the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			dialogExit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 退出程序对话框
	protected void dialogExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定退出大连钓鱼通吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Confirm ends the whole app process rather than just finishing this activity;
				// Cancel only closes the dialog.
				android.os.Process.killProcess(android.os.Process.myPid()); // 强制结束进程
				System.exit(0);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 闪动登陆图标
	 */
	public void sparkLogin() {
		// The TimerTask runs on the timer's own thread, so the image change is posted with
		// runOnUiThread. The first tick comes after 1 ms and then every 700 ms. Because action
		// starts at 0, the frames go shark0, shark1, shark0, and so on.
		timer = new Timer();
		TimerTask sparkTask = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (action == 0) {
							action = 1;
							iv.setImageResource(R.drawable.shark0);
						} else {
							action = 0;
							iv.setImageResource(R.drawable.shark1);
						}
					}
				});
			}
		};
		timer.schedule(sparkTask, 1, 700);
	}

	/**
	 * 没网络连接提示
	 */
	public void NetWorkNotice() {
		// The positive button opens the system wireless settings screen, and the negative button
		// closes the dialog and exits the app.
		Dialog dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.btn_star).setTitle("没有网络连接")
				.setMessage("没有网络连接，您将无法使用本程序!")
				.setPositiveButton("网络设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						System.exit(0);
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so coming back from the settings screen tests the network
		// again.
		if (Common.CheckNetWork(this) == false) {
			NetWorkNotice(); // 调用网络连接提示
		}
		// Run on every resume so that returning from LoginActivity shows the new user id.
		checkLogin();
	}

	@Override
	protected void onDestroy() {
		// 停止闪动登陆图标，结束计时线程
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * 检查获得登陆用户信息
	 */
	private void checkLogin() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(FishingActivity.this);
		// A key that was never saved yields null.
		String uid = sp.getString("uid", null);
		String email = sp.getString("email", null);
		String score = sp.getString("score", null);
		// 初始化变量
		Declare declare = (Declare) getApplicationContext();

		// Values are copied only when a uid is saved. Otherwise Declare keeps what it holds: if
		// preferences are empty but Declare's UID is already set by another screen, that id is
		// still shown.
		if (uid != null) {
			declare.setUID(uid);
			declare.setEMail(email);
			declare.setScore(score);
		}

		// 获得已登陆用户名
		if (declare.getUID() != null) {
			btn_login.setVisibility(View.GONE);
			tv_uid.setVisibility(View.VISIBLE);
			tv_uid.setText(declare.getUID());
		} else {
			btn_login.setVisibility(View.VISIBLE);
			tv_uid.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/* 创建子菜单 */
		menu.addSubMenu(0, 1, 1, "检查更新");
		menu.addSubMenu(0, 2, 2, "版权说明");
		menu.addSubMenu(0, 3, 3, "注销");
		menu.addSubMenu(0, 4, 4, "退出");
		menu.getItem(0).setIcon(android.R.drawable.ic_menu_upload);
		menu.getItem(1).setIcon(android.R.drawable.ic_menu_info_details);
		menu.getItem(2).setIcon(R.drawable.ic_menu_login);
		menu.getItem(3).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 1: {
			UpgradeManager mUpgradeManager = new UpgradeManager(
					FishingActivity.this);
			mUpgradeManager.checkUpdateInfo();
			break;
		}
		case 2: {
			// 关于对话框
			AboutDialog dialog = new AboutDialog(FishingActivity.this,
					R.style.aboutDialog);
			dialog.setContentView(R.layout.about);
			dialog.show();
			break;
		}
		case 3: {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(FishingActivity.this);
			// Clears every entry in the default preferences, not just the three login keys. It
			// then nulls the matching Declare fields (QQ is left as is) and refreshes the login
			// view.
			sp.edit().clear().commit();
			Declare declare = (Declare) getApplicationContext();
			declare.setUID(null);
			declare.setEMail(null);
			declare.setScore(null);
			checkLogin();
			break;
		}
		case 4:
			dialogExit();
			break;
		}

		// The superclass is called for every item, handled or not.
		return super.onMenuItemSelected(featureId, item);
	}

	/***获得第一条公告***/
	private void GetFirstBulletin() {
		// 启动获得第一条公告线程
		Thread t = new Thread() {
			@Override
			public void run() {
				// The fetch runs off the main thread; the result goes through strBulletin, and
				// message 0 tells the main thread to show it.
				strBulletin = BulletinActivity.GetFirst();
				handler.sendEmptyMessage(0);
			}
		};
		t.start();
	}

	/***设置主线程更新显示信息***/
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				tv_bulletin_title.setText(strBulletin);
				break;
			}
		}
	};

	/**
	 * 检测升级
	 */
	private void CheckUpgrade() {
		HandlerThread thread = new HandlerThread("MyThread");
		thread.start(); // 必须首先启动
		myhandler = new MyHandler(thread.getLooper());
		// A single empty message triggers exactly one version check on the background thread.
		Message msg = myhandler.obtainMessage();
		msg.sendToTarget();
	}

	// 负责检查版本信息自定义线程
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the HandlerThread. With a network connection and a successful server fetch,
			// it compares the server's newVerCode with the installed code, for example server 5
			// against installed 4, which shows the notice dialog. Any exception is printed, and
			// the looper is quit either way so the thread ends after this one check.
			try {
				UpgradeManager mUpgradeManager = new UpgradeManager(FishingActivity.this);
				if (Common.CheckNetWork(FishingActivity.this) == true) {
					// 获得服务器版本信息
					if (mUpgradeManager.getServerVerCode() == true) {
						// APP已经安装的版本号
						int vercode = mUpgradeManager.getVerCode(FishingActivity.this);
						// 判断是否有最新版本
						if (mUpgradeManager.newVerCode > vercode) {
							// 弹出对话框
							mUpgradeManager.showNoticeDialog();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 检查结束，退出检查线程
			getLooper().quit();
		}
	}
}
