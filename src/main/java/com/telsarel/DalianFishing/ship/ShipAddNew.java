/*
 * Form for adding a boat listing. On save, the owner name and phone are first checked for being
 * non-empty. A background thread then sends the trimmed, URL-encoded fields, along with the user
 * id and current time, as a query string through HttpUtil.PostUrlData. When the thread ends, its
 * finally block messages the handler, which closes the progress dialog and the screen.
 */
package com.telsarel.DalianFishing.ship;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telsarel.DalianFishing.Declare;
import com.telsarel.DalianFishing.R;
import com.telsarel.DalianFishing.util.Common;
import com.telsarel.DalianFishing.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShipAddNew extends Activity {
	private ProgressDialog pd;

	/**
	 * Any message ends the screen. The message comes from the finally block, so it is sent whether
	 * or not the request succeeded.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			finish();
		}
	};

	EditText et_cname;
	EditText et_tel;
	EditText et_remark;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ship_addnew);

		TextView tv = (TextView) findViewById(R.id.head_title);
		tv.setText("租船信息");

		et_cname = (EditText) findViewById(R.id.et_cname);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_remark = (EditText) findViewById(R.id.et_remark);


		// 返回按钮
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 取消按钮
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		//保存
		Button btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (CheckValue()) {
					PostSave();
				}
			}
		});
	}

	/**
	 * Fields are checked in order, and only the first empty one is reported and focused. The
	 * remark is optional.
	 */
	private boolean CheckValue() {
		boolean bRet = false;
		if (et_cname.getText().toString().equals("")) {
			Common.AlertDialogShow(this, "提示", "请输入船主姓名");
			et_cname.requestFocus();
		} else if (et_tel.getText().toString().equals("")) {
			Common.AlertDialogShow(this, "提示", "请输入联系电话");
			et_tel.requestFocus();
		} else {
			bRet = true;
		}
		return bRet;
	}

	private void PostSave() {
		pd = ProgressDialog.show(this, null, "正在提交船主信息...");
		new Thread() {
			public void run() {

				// getUID() must be non-null, because URLEncoder.encode throws on null.
				// ShipActivity opens this screen only after checking that the id is set.
				Declare user = (Declare) getApplicationContext();
				Date date = new Date();
				// The timestamp uses the device's default time zone.
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String cr_date = df.format(date);

				try {
					String uri = "http://fishing.example/dalianfishing/post_mob_ship_addnew.php?cname="
							+ URLEncoder.encode(et_cname.getText().toString().trim(), "utf-8")
							+ "&tel="+ URLEncoder.encode(et_tel.getText().toString().trim(), "utf-8")
							+ "&remark="+ URLEncoder.encode(et_remark.getText().toString().trim(), "utf-8")
							+ "&crby="+ URLEncoder.encode(user.getUID(), "utf-8")
							+ "&crdt="+ URLEncoder.encode(cr_date, "utf-8");
					HttpUtil.PostUrlData(uri);
				} catch (UnsupportedEncodingException e) {
					// The finally block below still runs after this return, so the dialog is
					// closed and the screen finishes.
					return;
				} finally {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	// 关闭提交对话框，它不能比界面存活更久
	@Override
	protected void onDestroy() {
		// pd stays null until the first save, so this check covers leaving the screen without
		// saving.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
