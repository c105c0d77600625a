/*
 * Registers a new account on a background thread, sending the entered id, password, email and QQ
 * number to a web service as URL-encoded query parameters. The click handler copies the trimmed
 * field values into fields, and the worker reads those fields. Registration proceeds only when the
 * id and password are non-empty. The worker sends 0 when PostUrlData returns true, and 1 when it
 * returns false or anything throws. On 0 the handler stores uid and email in Declare and opens
 * FishingActivity. On 1 it shows a failure alert, and it dismisses the dialog in both cases.
 */
package com.telsarel.DalianFishing.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telsarel.DalianFishing.Declare;
import com.telsarel.DalianFishing.FishingActivity;
import com.telsarel.DalianFishing.R;
import com.telsarel.DalianFishing.util.Common;
import com.telsarel.DalianFishing.util.HttpUtil;

import java.net.URLEncoder;

public class RegisterActivity extends Activity {
    String base_url="http://fishing-api.example/dalianfishing/post_mob_register.php"; 	
    private Button btn_reg;
    private EditText edt_account;
    private EditText edt_pwd;
    private EditText edt_email;
    private EditText edt_qq;
    
	/**
	 * A snapshot of the inputs taken on each click, so the worker reads these fields instead of
	 * the views.
	 */
	private String uid;
	private String pwd;
	private String email;
	private String qq;
	
    private ProgressDialog pd;
    
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.setContentView(R.layout.sys_register);

		TextView title = (TextView) this.findViewById(R.id.head_title);
		title.setText("注册用户");

		edt_account = (EditText)this.findViewById(R.id.login_edit_account);
		edt_pwd = (EditText)this.findViewById(R.id.login_edit_pwd);
		edt_email = (EditText)this.findViewById(R.id.login_edit_email);
		edt_qq = (EditText)this.findViewById(R.id.login_edit_qq);
		
		btn_reg=(Button)this.findViewById(R.id.login_btn_register);
		btn_reg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 执行用户注册操作
				// --关闭软键盘
		        InputMethodManager imm=(InputMethodManager) RegisterActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE); //得到InputMethodManager的实例
		        imm.hideSoftInputFromWindow(btn_reg.getWindowToken(), 0); 

		       // Email and QQ are optional. Empty values are sent as empty parameters, such as
		       // "&qq=".
		       uid=edt_account.getText().toString().trim();
		       pwd=edt_pwd.getText().toString().trim();
		       email=edt_email.getText().toString().trim();
		       qq=edt_qq.getText().toString().trim();

		       // The emptiness checks use the untrimmed text, while the trimmed copies above are
		       // what get sent.
		       if (edt_account.getText().toString().equals("")){
		    	   Common.AlertDialogShow(RegisterActivity.this, "登录", "请输入用户名");
		        }
		        else if (edt_pwd.getText().toString().equals("")){
		        	Common.AlertDialogShow(RegisterActivity.this, "登录", "请输入密码");
		        }
		        else{
		        	
		        		CheckRegister();
		        }
			}
		});
        
		// Cancel closes the screen without any request.
		Button btn_cancel=(Button)this.findViewById(R.id.login_btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        finish();
			}
		});
    }
    
	private void CheckRegister() {	
		// 检查网络连接
		if (Common.CheckNetWork(RegisterActivity.this)) {
			// The dialog is shown before the worker starts. The handler dismisses it once the
			// result arrives.
			this.pd = ProgressDialog.show(RegisterActivity.this, "提示", "正在注册用户...");
			
			new Thread() {
				public void run() {
					try{
					    // For example, uid "ab c" and pwd "p&1" with empty email and QQ produce
					    // "?uid=ab+c&pwd=p%261&email=&qq=".
					    String url=base_url + "?uid=" + URLEncoder.encode(uid,"utf-8") + "&pwd="+ URLEncoder.encode(pwd,"utf-8") +"&email="+URLEncoder.encode(email,"utf-8")+"&qq="+URLEncoder.encode(qq,"utf-8");

				        // The boolean returned by PostUrlData alone chooses the message code.
				        if (HttpUtil.PostUrlData(url)){
							handler.sendEmptyMessage(0);
				        }
				        else {
							handler.sendEmptyMessage(1);
				        }
				        
				      } catch (Exception e) {
							// Catching Exception turns encoding and runtime failures into code 1,
							// so a message is always sent and the dialog gets dismissed.
							handler.sendEmptyMessage(1);		    	  
				      }
					};
				}.start();
		} else {
			Common.NetWorkNotice(RegisterActivity.this);
		}
	}
	
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				//注册成功，登录系统，返回主菜单页面
				//设置相关变量
				Declare declare = (Declare) getApplicationContext();
				// Only uid and email are set here; score is left untouched.
				declare.setUID(uid);
				declare.setEMail(email);
				
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, FishingActivity.class);
				// CLEAR_TOP means that if FishingActivity is already in the task, the activities
				// above it, this one included, are finished instead of a new copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				RegisterActivity.this.startActivity(intent);
				
				break;
			case 1:
				//用户注册失败
	        	Common.AlertDialogShow(RegisterActivity.this, "注册", "用户注册失败！");
				
				break;
			default:
				break;

			}
			// Runs after every message code, including unknown ones.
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
