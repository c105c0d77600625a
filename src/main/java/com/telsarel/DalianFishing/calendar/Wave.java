/*
 * Shows a tide table for the date passed in the "dt" extra. UpdateData shows a progress dialog and
 * starts a thread that fetches a page for that date with Jsoup and stores eight cell texts in
 * fields. The thread then posts an empty message, and the handler, on the main thread, closes the
 * dialog and calls updateUI. updateUI writes the fields into text views and loads a bar chart of
 * them into a WebView. The fields are written by the worker thread and read only after the message
 * arrives.
 */
package com.telsarel.DalianFishing.calendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.telsarel.DalianFishing.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Wave extends Activity{
private ProgressDialog pd;

private String dt;
private String url;
private String hr1;
private String hr2;
private String hr3;
private String hr4;
private String cm1;
private String cm2;
private String cm3;
private String cm4;


public Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        pd.dismiss();
        updateUI();
    }

};


@Override
public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_wave);
		UpdateData();	
}

protected void UpdateData(){	
    // Created before the thread starts, so the handler's dismiss has a dialog to close.
    pd = ProgressDialog.show(this, "提示", "正在装载数据...");
	new Thread(){
        @Override
        public void run() {
	// Any failure is printed and shown in a toast. The finally block always signals the handler, so
	// the progress dialog closes; fields not yet set stay null.
	try{
		Intent i = getIntent();
		dt = i.getSerializableExtra("dt").toString();
		url = "http://www.cnss.com.cn/tide_search.php?search_date="+dt+"&port_id=1";
		Document doc = Jsoup.connect(url).get();
		// Takes the first table whose width attribute is 500. Cells 1 to 4 of width 100 fill hr1
		// to hr4, cells 5 to 8 fill cm1 to cm4, and cell 0 is skipped.
		Element table = doc.select("table[width=500]").first();
		hr1 = table.select("td[width=100]").get(1).text();
		hr2 = table.select("td[width=100]").get(2).text();
		hr3 = table.select("td[width=100]").get(3).text();
		hr4 = table.select("td[width=100]").get(4).text();
		cm1 = table.select("td[width=100]").get(5).text();
		cm2 = table.select("td[width=100]").get(6).text();
		cm3 = table.select("td[width=100]").get(7).text();
		cm4 = table.select("td[width=100]").get(8).text();

		}catch(Exception e){e.printStackTrace();
			// Toast 只能在主线程显示
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(Wave.this, "获取数据错误", Toast.LENGTH_SHORT).show();
				}
			});
		}
	     finally{handler.sendEmptyMessage(0);}
        }
		}.start();
	}


private void updateUI() {

	TextView tv_title = (TextView)findViewById(R.id.tv_title);
	TextView tv_hr1 = (TextView)findViewById(R.id.hr1);
	TextView tv_hr2 = (TextView)findViewById(R.id.hr2);
	TextView tv_hr3 = (TextView)findViewById(R.id.hr3);
	TextView tv_hr4 = (TextView)findViewById(R.id.hr4);
	TextView tv_cm1 = (TextView)findViewById(R.id.cm1);
	TextView tv_cm2 = (TextView)findViewById(R.id.cm2);
	TextView tv_cm3 = (TextView)findViewById(R.id.cm3);
	TextView tv_cm4 = (TextView)findViewById(R.id.cm4);
	
	tv_hr1.setText(hr1);
	tv_hr2.setText(hr2);
	tv_hr3.setText(hr3);
	tv_hr4.setText(hr4);
	
	tv_cm1.setText(cm1);
	tv_cm2.setText(cm2);
	tv_cm3.setText(cm3);
	tv_cm4.setText(cm4);
	
	tv_title.setText("大连港 "+dt+" 潮汐表");

	WebView googleChartView=(WebView)findViewById(R.id.webview);
	// The cm values become the bar data and the hr values the x-axis labels, in the same order, so
	// each bar is labelled by its paired cell.
	String mUrl="https://chart.googleapis.com/chart?chs=300x100&chbh=a,1,30&cht=bvg&chco=4D89F9|CC0000&chxt=x&chd=t1:"+cm1+","+cm2+","+cm3+","+cm4+"&chxl=0:|"+hr1+"|"+hr2+"|"+hr3+"|"+hr4;
	googleChartView.loadUrl(mUrl);

}

@Override
protected void onDestroy() {
	// 关闭加载对话框，它不能比界面存活更久
	pd.dismiss();
	super.onDestroy();
}

 
}
