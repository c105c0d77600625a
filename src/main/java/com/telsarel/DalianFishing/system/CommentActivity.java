/*
 * Posts a rated comment for the item named by the "type" and "id" extras. Save rejects empty text,
 * then shows a progress dialog. A worker thread builds a query-string URL and sends it through
 * HttpUtil.PostUrlData. The worker always messages the handler, which closes the dialog and
 * finishes the activity whether or not the post worked. Back and cancel just finish.
 */
package com.telsarel.DalianFishing.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telsarel.DalianFishing.Declare;
import com.telsarel.DalianFishing.R;
import com.telsarel.DalianFishing.util.Common;
import com.telsarel.DalianFishing.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 发表评论：extras "type"（mob_ship或mob_map）和"id"，详细页面的onResume重新读取评论
 */
public class CommentActivity extends Activity {
	EditText edtComment;
	RatingBar ratingBar;
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_main);
		TextView title = (TextView) this.findViewById(R.id.head_title);
		title.setText("发表评论");

		ratingBar = (RatingBar) this.findViewById(R.id.ratingBar_Comment);
		edtComment = (EditText) this.findViewById(R.id.PostComment_Edit);

		Button btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				CommentActivity.this.finish();
			}
		});

		Button btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				CommentActivity.this.finish();
			}
		});

		Button btn_save = (Button) this.findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only an exactly empty string is rejected; text made only of spaces is still
				// posted.
				if (edtComment.getText().toString().equals("")) {
					Common.AlertDialogShow(CommentActivity.this, "提示", "请输入评论内容");
				} else {
					PostComment();
				}
			}
		});
	}

	/**
	 * Created during construction on the main thread, so messages run there. Only there may the
	 * dialog be dismissed and the activity finished; the worker can't do that itself.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			CommentActivity.this.finish();
		}
	};

	/**
	 * 提交评论
	 */
	private void PostComment() {
		// pd is set before the thread starts, so pd.dismiss() in the handler always has a dialog
		// to close.
		pd = ProgressDialog.show(this, null, "正在提交评论...");
		new Thread() {
			public void run() {
				// The application object, cast to Declare, supplies the signed-in user's id sent
				// as crby.
				Declare user = (Declare) getApplicationContext();
				Date now = new Date();
				// Gives the creation time as yyyy-MM-dd HH:mm:ss. It is URL-encoded below because
				// it holds a space and colons.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String cr_date = df.format(now);
				try {
					// Each free-text value is encoded as UTF-8, so Chinese text or an & or = typed
					// in a comment cannot break the query. The type and the float rating, such as
					// 3.5, go in as they are.
					String uri = "http://app.example/dalianfishing/post_mob_comment.php"
								+ "?type=" + getIntent().getStringExtra("type")
								+ "&pid=" + URLEncoder.encode(getIntent().getStringExtra("id"), "utf-8")
								+ "&rate=" + ratingBar.getRating()
								+ "&comm=" + URLEncoder.encode(edtComment.getText().toString(), "utf-8")
								+ "&crby=" + URLEncoder.encode(user.getUID(), "utf-8")
								+ "&crdt=" + URLEncoder.encode(cr_date, "utf-8");

					HttpUtil.PostUrlData(uri);
				} catch (UnsupportedEncodingException e) {
				} finally {
					// Sent from finally, so the dialog closes and the screen is left even when
					// encoding throws. PostUrlData returns false rather than throwing.
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	// 关闭提交对话框，它不能比界面存活更久
	@Override
	protected void onDestroy() {
		// pd stays null until the first save, hence the check.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
