/*
 * Lets a signed-in user write a message, posts it to the server and returns RESULT_OK to the
 * calling list. Saving shows a progress dialog and sends the request on a worker thread. When the
 * thread ends, the main-thread handler closes the dialog and finishes the activity.
 */
package com.telsarel.DalianFishing.message;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

public class MessageAdd extends Activity {
	EditText edtMessage;
	private ProgressDialog pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_add);
		TextView title = (TextView) this.findViewById(R.id.head_title);
		title.setText("发表留言");

		edtMessage = (EditText) this
				.findViewById(R.id.PostMessage_Edit);
		
		Button btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MessageAdd.this.finish();
			}
		});

		Button btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MessageAdd.this.finish();
			}
		});

		Button btn_save = (Button) this.findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only a fully empty text is refused; text of spaces alone is sent.
				if (edtMessage.getText().toString().equals("")) {
					Common.AlertDialogShow(MessageAdd.this, "提示", "请输入留言内容");
				} else {
					// 评论
					PostMessage();
				}
			}
		});

	}

	
	/**
	 * Runs on the main thread once the worker is done, whatever the outcome, so the caller always
	 * gets RESULT_OK after a save.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			
			Intent intent = new Intent(); 
			MessageAdd.this.setResult(RESULT_OK, intent); 
			MessageAdd.this.finish();
		}
	};
	
	
	/**
	 * 提交留言
	 */
	private void PostMessage() {
		pd = ProgressDialog.show(this, null, "正在提交留言...");
		new Thread() {
			public void run() { 
				// MessageActivity opens this screen only when the UID is set, so getUID() is
				// expected to be non-null here.
				Declare user = (Declare) getApplicationContext();
				Date now = new Date(); 
				// The creation time comes from the device clock in local time.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String cr_date = df.format(now);
				try { 
					// Each value is URL-encoded as UTF-8 and sent in the query string.
					String uri ="http://api.example/dalianfishing/post_mob_message.php"
								+ "?mess=" + URLEncoder.encode(edtMessage.getText().toString(),"utf-8")
								+ "&crby=" + URLEncoder.encode(user.getUID(),"utf-8")
								+ "&crdt=" + URLEncoder.encode(cr_date,"utf-8");
							    
					
					HttpUtil.PostUrlData(uri);
				} catch (UnsupportedEncodingException e) {
				} finally {
					// Sending from finally closes the dialog and finishes the activity even when
					// the request throws.
					handler.sendEmptyMessage(0);
				} 
			} 
		}.start();
	}

	// 关闭提交对话框，它不能比界面存活更久
	@Override
	protected void onDestroy() {
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
