/*
 * Logs a user in on a background thread: it fetches the account record for the typed id from a web
 * service, then compares the record's uid and pwd with what the user entered. The worker reports
 * through handler codes: 0 for a match, 1 for a mismatch, and 2 when the reply cannot be parsed as
 * a JSON array. On 0 the handler copies uid, email and score into the Declare application object.
 * If the checkbox is ticked, it also saves them with the password in the default
 * SharedPreferences, and then it finishes. The worker writes these fields before it sends its
 * message, and the handler reads them afterwards. The register button opens RegisterActivity.
 */
package com.telsarel.DalianFishing.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telsarel.DalianFishing.Declare;
import com.telsarel.DalianFishing.R;
import com.telsarel.DalianFishing.util.Common;
import com.telsarel.DalianFishing.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginActivity extends Activity {
	private EditText edt_account;
	private EditText edt_pwd;

	private ProgressDialog pd;
	Button btn_login;
	private CheckBox chk_save_password;

	/**
	 * The encoded account is appended to this as the uid parameter.
	 */
	String base_url = "http://fishing-api.example/dalianfishing/get_mob_user.php";
	/**
	 * These hold the last record parsed. They stay null until a reply has been parsed.
	 */
	String uid = null;
	String pwd = null;
	String email = null;
	String score = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sys_login);

		TextView title = (TextView) this.findViewById(R.id.head_title);
		title.setText("用户登录");
		
		edt_account = (EditText) this.findViewById(R.id.login_edit_account);
		edt_pwd = (EditText) this.findViewById(R.id.login_edit_pwd);
		btn_login = (Button) this.findViewById(R.id.login_btn_login);
		chk_save_password = (CheckBox) this
				.findViewById(R.id.chk_save_password);
		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 执行用户登录操作
				// --关闭软键盘
				InputMethodManager imm = (InputMethodManager) LoginActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 得到InputMethodManager的实例
				imm.hideSoftInputFromWindow(
						btn_login.getWindowToken(),
						0);

				// Both checks use the untrimmed text, and the account is checked before the
				// password.
				if (edt_account.getText().toString().equals("")) {
					Common.AlertDialogShow(LoginActivity.this, "登录", "请输入用户名");
				} else if (edt_pwd.getText().toString().equals("")) {
					Common.AlertDialogShow(LoginActivity.this, "登录", "请输入密码");
				} else {

					CheckLogin();

				}
			}
		});

		Button btn_reg = (Button) this.findViewById(R.id.login_btn_register);
		btn_reg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 跳转到注册界面
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				LoginActivity.this.startActivity(intent);
			}
		});

	}

	/**
	 * 检查登录
	 */
	private void CheckLogin() {
		// 检查网络连接
		if (Common.CheckNetWork(LoginActivity.this)) {
			// The dialog is shown before the thread starts. The handler dismisses it after any
			// message code.
			this.pd = ProgressDialog.show(LoginActivity.this, "提示", "正在登录...");
			
			new Thread() {
				public void run() {
					String account = edt_account.getText().toString().trim();
					try {
						// If encoding fails, the stack trace is printed and the raw account text
						// is used in the query.
						account = URLEncoder.encode(account, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String url = base_url + "?uid=" + account;
					String strJson = HttpUtil.GetUrlData(url);

					try {
						// 连接建立成功后，解析返回的json串并根据返回结果进行操作
						JSONArray jArray = new JSONArray(strJson);
						// If the array holds several objects, the fields end up with the last
						// one's values. A missing key makes getString throw JSONException, which
						// leads to code 2.
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject json_data = jArray.getJSONObject(i);

							uid = json_data.getString("uid");
							pwd = json_data.getString("pwd");
							email = json_data.getString("email");
							score = json_data.getString("score");

						}

						// 验证密码
						if (!uid.equals(edt_account.getText().toString()
								.trim())) {
							handler.sendEmptyMessage(1);
						}

						else if (!pwd.equals(edt_pwd.getText().toString()
								.trim())) {
							handler.sendEmptyMessage(1);
						}

						else {
							handler.sendEmptyMessage(0);
						}
						
					} catch (JSONException e) {
						// Any JSONException ends up here, including a reply that is not an array.
						// The handler shows this case as an unknown user.
						handler.sendEmptyMessage(2);
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			// With no network, only a notice appears: no dialog is shown and no thread is started.
			Common.NetWorkNotice(LoginActivity.this);
		}
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 用户名和密码合法，登录系统，返回主菜单页面
				// 设置相关变量
				Declare declare = (Declare) getApplicationContext();
				declare.setUID(uid);
				declare.setEMail(email);
				declare.setScore(score);

				if (chk_save_password.isChecked()) {
					// 保存密码
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(LoginActivity.this);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("uid", uid);
					// The password is stored as typed, untrimmed, although the trimmed value was
					// what got compared.
					editor.putString("pwd", edt_pwd.getText().toString());
					editor.putString("email", email);
					editor.putString("score", score);
					// commit writes synchronously on the main thread before the screen closes.
					editor.commit();
				}

				// Finishing returns to whichever screen opened the login.
				finish();

				break;
			case 1:
				// 用户名或密码不正确
				Common.AlertDialogShow(LoginActivity.this, "登录", "用户名或密码不正确！");

				break;
			case 2:
				// 用户名不存在
				Common.AlertDialogShow(LoginActivity.this, "登录", "用户名不存在！");

				break;
			default:
				break;
			}
			// Runs after every case, including default, so the dialog never outlives the message.
			pd.dismiss();
		}
	};

	@Override
	protected void onDestroy() {
		// 关闭加载对话框，它不能比界面存活更久
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
