/*
 * Shows a single image in a WebView, taking a title and image source from the "link" intent extra
 * joined by "&". The title goes into the header, and the title also picks the display size of the
 * image. A progress dialog follows the page load, and it is dismissed when the load reaches 100%
 * or when the screen is destroyed.
 */
package com.telsarel.DalianFishing.seawave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.telsarel.DalianFishing.R;

public class SeaWaveWebView extends Activity {

	private WebView mWebView;
	final Activity context = this;
	private ProgressDialog pd;
	public String[] link;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seawave_webview);

		// The extra must be present and hold at least one "&". Index 0 is the title and index 1 is
		// the image source, so a value with no "&" leaves link[1] out of range.
		link = this.getIntent().getSerializableExtra("link").toString()
				.split("&");

		TextView tv = (TextView) findViewById(R.id.head_title);
		tv.setText(link[0]);

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});

		String img_width = "";
		String img_height = "";
		// Titles containing the wave-forecast phrase get 600x450. All other titles get 400x300.
		// The single quotes are part of the values because the values are spliced straight into
		// the img attributes.
		if (link[0].indexOf("海浪预报") > -1) {
			img_width = "'600px'";
			img_height = "'450px'";
		} else {
			img_width = "'400px'";
			img_height = "'300px'";
		}

		pd = ProgressDialog.show(context, "提示", "正在装载数据...");

		// Enable full zoom control using gestures
		mWebView = (WebView) this.findViewById(R.id.WebView01);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// Centres the image horizontally on load. For example, scrollWidth 600 and offsetWidth 400
		// scroll the page to x = 100.
		String body = "<body onload='window.scrollTo((document.body.scrollWidth-document.body.offsetWidth)/2,0)'>";

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Show the loading progress and close the dialog at 100%
				pd.setMessage("正在载入: " + String.valueOf(progress) + "%");
				if (progress == 100) {
					pd.dismiss();
				}
			}
		});
		// The src value is inserted without quotes, so link[1] must not contain spaces.
		mWebView.loadDataWithBaseURL("about:blank", body + "<img width="
				+ img_width + " height=" + img_height + " src=" + link[1]
				+ " /></body>", "text/html", "utf-8", null);
	}

	@Override
	protected void onDestroy() {
		// 关闭加载对话框，它不能比界面存活更久
		pd.dismiss();
		mWebView.clearCache(true);
		super.onDestroy();
	}

}
