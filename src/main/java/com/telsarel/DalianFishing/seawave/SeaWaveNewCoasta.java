/*
 * Shows a coastal marine forecast by scraping one page and re-rendering part of it in a WebView. A
 * worker thread fetches the page with jsoup and stores the element with id "datatable" and the
 * first div of class "author". It then posts to handler, which calls UpdateUI on the main thread.
 * UpdateUI cleans both fragments with jsoup whitelists, wraps them in its own HTML and loads the
 * result. The progress dialog stays open until the WebView reports 100% progress, or until
 * UpdateUI finds missing data.
 */
package com.telsarel.DalianFishing.seawave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.telsarel.DalianFishing.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Whitelist;

public class SeaWaveNewCoasta extends Activity
{
	final Activity 	context= this;
	private WebView	mWebView;
	
	private ProgressDialog	pd;   	
	/**
	 * getElementById and first() return null when nothing matches, so table and div are null after
	 * a failed fetch or an unexpected page layout.
	 */
	private Element			table;
	private Element 		div;
	
	@Override    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seawave_webview);  
		
		TextView tv_title = (TextView)findViewById(R.id.head_title);
		tv_title.setText("沿岸海区预报");
	
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		loadData();
	}
	
	/// 
	/// 加载数据
	private void loadData()
	{
		pd = ProgressDialog.show(SeaWaveNewCoasta.this, "提示", "正在装载数据...");

		new Thread() {
			public void run() {
				try {
					String	home = "http://www.nmc.gov.cn/publish/marine/newcoastal.htm";
					Document doc = Jsoup.connect(home).timeout(30000).get();

					table 		= doc.getElementById("datatable");
					div 		= doc.select("div[class=author]").first();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Posts whether or not the fetch succeeded, so UpdateUI always gets a chance
					// to close the dialog.
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
    }
	
	private Handler handler = new Handler()
	{  
		@Override
        public void handleMessage(Message msg)
        {   
            super.handleMessage(msg);      
            // The dialog is not dismissed here; closing it is left to UpdateUI or to the WebView
            // progress callback.
            UpdateUI();
        }
	};
	
	///
	/// 更新界面
	private void UpdateUI()
	{	  
		// loading failed, close the dialog and show nothing
		if (table == null || div == null) {
			pd.dismiss();
			return;
		}
		
		mWebView = (WebView)findViewById(R.id.WebView01);
		
		mWebView.getSettings().setJavaScriptEnabled(true);        
		mWebView.getSettings().setBuiltInZoomControls(true);      
		// Reports the page progress in the dialog and closes it once progress reaches 100.
		mWebView.setWebChromeClient(new WebChromeClient() { 
			 public void onProgressChanged(WebView view, int progress) { 
				 pd.setMessage("正在载入: " + String.valueOf(progress) + "%");
				 if (progress == 100 ) {
		             pd.dismiss();
		          }
			 } 
		});
		
		// The author text is cleaned with the basic whitelist and becomes a centered caption
		// followed by " 发布".
		String date = "<center>"+Jsoup.clean(div.html(), Whitelist.basic())+" 发布</center>";
		// The outer table tag is written here with fixed styling; only the inner HTML of the
		// scraped table is kept below.
		date += "<table width='100%' align='center' style='background:#c0caaa;font-size:12px;' cellspacing='1' cellpadding='1'>";
		// The table's outer HTML is parsed as a body fragment and cleaned with the relaxed
		// whitelist, which keeps table tags. The first table is then taken from the result, giving
		// null if none survives.
		Element rows = new Cleaner(Whitelist.relaxed())
				.clean(Jsoup.parseBodyFragment(table.outerHtml()))
				.select("table").first();
		// Falls back to an empty string so the markup still closes properly when no table
		// survives.
		String item = rows != null ? rows.html() : "";
		
		item += "</table></br></br>";
		
		// With about:blank as the base, relative URLs in the fragment are not resolved against the
		// source site.
		mWebView.loadDataWithBaseURL("about:blank", date+item, "text/html", "utf-8", null);
	}	
	
	@Override
	protected void onDestroy() {
		// 关闭加载对话框，它不能比界面存活更久
		pd.dismiss();
		super.onDestroy();
	}
}
