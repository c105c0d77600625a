/*
 * Fetches one encyclopedia article, keeps only its nw_cot block as sanitized HTML, and shows it in
 * a WebView. UpdateData opens a progress dialog and runs the fetch on a worker, which posts
 * message 0 when done. The handler closes that dialog and calls UpdateUI. UpdateUI opens a second
 * dialog, which closes when the WebView reports full progress. The worker writes html, and the
 * main thread reads it only after that message.
 */
package com.telsarel.DalianFishing.baike;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telsarel.DalianFishing.R;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;

public class BaikeWebView extends Activity {
	String cookie;
	private static final String baseUrl = "http://diaoyu.baike.com/";
	private String title;
	private String url;
	private String html;
	final Activity context = this;
	private ProgressDialog pd;
	private WebView mWebView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seawave_webview);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");

		TextView tv = (TextView) findViewById(R.id.head_title);
		tv.setText(title);

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		UpdateData();
	}

	private void UpdateData() {
		pd = ProgressDialog.show(BaikeWebView.this, "提示", "正在装载数据，请稍候...");
		new Thread() {
			@Override
			public void run() {
				try {
					// url is the href taken from the tapped list row, appended to the site root.
					Connection conn = Jsoup
							.connect("http://diaoyu.baike.com/" + url)
							.timeout(30 * 1000);
					Document document = conn.get();
					Element content = document.select("div[class=nw_cot]")
							.first();
					// Jsoup.clean with the relaxed whitelist strips tags outside it, such as
					// scripts; the two breaks add space below the text.
					html = Jsoup.clean(content.html(), Whitelist.relaxed())
							+ "<br/><br/>";
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent from finally so the first dialog closes even when the fetch throws.
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			// html is still null when the fetch failed or the page lacks its content block.
			if (html == null) {
				Toast.makeText(BaikeWebView.this, "获取数据错误", Toast.LENGTH_SHORT).show();
			}
			UpdateUI();
		}
	};

	private void UpdateUI() {
		try {
			// pd now refers to this second dialog, the one onDestroy dismisses.
			pd = ProgressDialog.show(BaikeWebView.this, "提示", "正在装载数据，请稍候...");
			mWebView = (WebView) findViewById(R.id.WebView01);
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					pd.setMessage("正在载入: " + String.valueOf(progress) + "%");
					if (progress == 100) {
						pd.dismiss();
					}
				}
			});
			webSettings.setBuiltInZoomControls(true);
			mWebView.loadDataWithBaseURL("about:blank", html, "text/html",
					"utf-8", null);
		} catch (Exception e) {
			// Any failure while setting up the WebView shows a message and closes the activity.
			Toast.makeText(this, "数据装载失败", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		pd.dismiss();
		super.onDestroy();
	}
}
