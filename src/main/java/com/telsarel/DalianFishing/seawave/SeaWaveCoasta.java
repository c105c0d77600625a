/*
 * Shows a fixed grid of near-shore wave forecast text scraped from two web pages. onCreate sets up
 * the header and back button, then loadData shows a progress dialog and starts a worker thread
 * that fetches both pages with jsoup and stores the second table of each in table1 and table2. The
 * worker always ends by posting message 0 to handler, which runs on the main thread, dismisses the
 * dialog and calls UpdateUI to copy chosen cells into TextViews. If either fetch fails, its field
 * stays null and UpdateUI leaves the layout untouched. The fields are written by the worker and
 * read only after the message arrives.
 */
package com.telsarel.DalianFishing.seawave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telsarel.DalianFishing.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class SeaWaveCoasta extends Activity
{
	final Activity 	context= this;
	private TextView tv_title;
	
	private ProgressDialog	pd;   	
	/**
	 * Filled from the id=2 page, while table2 comes from the id=1 page; both stay null until the
	 * worker assigns them.
	 */
	private Element			table1;
	private Element			table2;
	
	@Override    
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.seawave_coasta);  
    	
		tv_title = (TextView)findViewById(R.id.head_title);
    	tv_title.setTextSize(17);
    	tv_title.setText("近海海浪预报");
    	
    	Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener () 
		{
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
		// Created before the thread starts, so pd is non-null by the time handler or onDestroy
		// dismisses it.
		pd = ProgressDialog.show(SeaWaveCoasta.this, "提示", "正在装载数据...");
		
    	new Thread ()
    	{
    		public void run ()
    		{
    			try {
    				String url = "http://www.nmefc.gov.cn/nr/showjh.aspx?id=2";
    				
    				// 30000 ms is a 30-second timeout; get() throws on network or HTTP errors,
    				// which the catch below absorbs.
    				Document doc = Jsoup.connect(url).timeout(30000).get();

    				// get(1) takes the second table in document order and throws if there are
    				// fewer than two. If this page loads but the next one fails, table1 is set and
    				// table2 stays null.
    				table1 = doc.select("table").get(1);  
    				
    				url = "http://www.nmefc.gov.cn/nr/showjh.aspx?id=1";
    				doc = Jsoup.connect(url).timeout(30000).get();
    				table2 = doc.select("table").get(1);
    				
    			} catch (Exception e) {
    				e.printStackTrace();
    			} finally {
    				// Runs on success and on failure, so the main thread is always told to close
    				// the dialog.
    				handler.sendEmptyMessage(0);
    			}
    		}
    	}.start();
    }
	
	/**
	 * Built with no Looper argument, so it binds to the thread that constructs the activity (the
	 * main thread), and UpdateUI may touch views.
	 */
	private Handler handler = new Handler()
	{  
        public void handleMessage(Message msg)
        {   
            super.handleMessage(msg);      
            
            // Dismissed before UpdateUI, so the dialog closes whether or not there is data to
            // show.
            pd.dismiss();
            UpdateUI();
        }
	};
	
	///
	/// 更新界面
	private void UpdateUI() 
    {
		// loading failed, nothing to show
		if (table1 == null || table2 == null) {
			return;
		}
		
		// The first cell with class bk_19-1 replaces the fixed heading set in onCreate.
		String date = table1.select("td[class=bk_19-1]").get(0).text();
    	tv_title.setText(date);
    	
		TextView tv;
		// Cells 3–7 of class bk_19-2 fill row h1 and cells 11–15 fill row h2, skipping 8–10. Each
		// call re-runs the selector, and an index past the end throws on the main thread.
		tv = (TextView)findViewById(R.id.tvh1_1);
		tv.setText(table1.select("td[class=bk_19-2]").get(3).text());
		tv = (TextView)findViewById(R.id.tvh1_2);
		tv.setText(table1.select("td[class=bk_19-2]").get(4).text());
		tv = (TextView)findViewById(R.id.tvh1_3);
		tv.setText(table1.select("td[class=bk_19-2]").get(5).text());
		tv = (TextView)findViewById(R.id.tvh1_4);
		tv.setText(table1.select("td[class=bk_19-2]").get(6).text());
		tv = (TextView)findViewById(R.id.tvh1_5);
		tv.setText(table1.select("td[class=bk_19-2]").get(7).text());
		
		tv = (TextView)findViewById(R.id.tvh2_1);
		tv.setText(table1.select("td[class=bk_19-2]").get(11).text());
		tv = (TextView)findViewById(R.id.tvh2_2);
		tv.setText(table1.select("td[class=bk_19-2]").get(12).text());
		tv = (TextView)findViewById(R.id.tvh2_3);
		tv.setText(table1.select("td[class=bk_19-2]").get(13).text());
		tv = (TextView)findViewById(R.id.tvh2_4);
		tv.setText(table1.select("td[class=bk_19-2]").get(14).text());
		tv = (TextView)findViewById(R.id.tvh2_5);
		tv.setText(table1.select("td[class=bk_19-2]").get(15).text());
		
		// Same cell indexes as above, read from table2 into the b rows.
		tv = (TextView)findViewById(R.id.tvb1_1);
		tv.setText(table2.select("td[class=bk_19-2]").get(3).text());
		tv = (TextView)findViewById(R.id.tvb1_2);
		tv.setText(table2.select("td[class=bk_19-2]").get(4).text());
		tv = (TextView)findViewById(R.id.tvb1_3);
		tv.setText(table2.select("td[class=bk_19-2]").get(5).text());
		tv = (TextView)findViewById(R.id.tvb1_4);
		tv.setText(table2.select("td[class=bk_19-2]").get(6).text());
		tv = (TextView)findViewById(R.id.tvb1_5);
		tv.setText(table2.select("td[class=bk_19-2]").get(7).text());
		
		tv = (TextView)findViewById(R.id.tvb2_1);
		tv.setText(table2.select("td[class=bk_19-2]").get(11).text());
		tv = (TextView)findViewById(R.id.tvb2_2);
		tv.setText(table2.select("td[class=bk_19-2]").get(12).text());
		tv = (TextView)findViewById(R.id.tvb2_3);
		tv.setText(table2.select("td[class=bk_19-2]").get(13).text());
		tv = (TextView)findViewById(R.id.tvb2_4);
		tv.setText(table2.select("td[class=bk_19-2]").get(14).text());
		tv = (TextView)findViewById(R.id.tvb2_5);
		tv.setText(table2.select("td[class=bk_19-2]").get(15).text());
	}

	/**
	 * pd was assigned in loadData during onCreate, so it is never null here.
	 */
	@Override
	protected void onDestroy() {
		// 关闭加载对话框，它不能比界面存活更久
		pd.dismiss();
		super.onDestroy();
	}
}
