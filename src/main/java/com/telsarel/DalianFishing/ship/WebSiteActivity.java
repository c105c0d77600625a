/*
 * Lists fishing websites in pages of ten, fetched on worker threads as the user scrolls to the
 * loading footer, and opens a tapped site in the browser. onScroll starts at most one fetch thread
 * at a time, and the thread sends its rows to handler. handler appends them on the UI thread only
 * when the list still has the size the request was based on; UpdateUI then decides from that size
 * whether more pages may follow. The add button sends logged-out users to login and others to the
 * add-site screen.
 */
package com.telsarel.DalianFishing.ship;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telsarel.DalianFishing.Declare;
import com.telsarel.DalianFishing.R;
import com.telsarel.DalianFishing.system.LoginActivity;
import com.telsarel.DalianFishing.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSiteActivity extends Activity implements AbsListView.OnScrollListener{
	ListView lv;
	private SimpleAdapter adapter;
	private LinearLayout loadingLayout;
	/**
	 * Rows behind the adapter, changed only in handler on the UI thread; its size is the offset
	 * sent as last.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>(); 
	String base_url="http://app.example/dalianfishing/get_mob_website.php";
	/**
	 * Rows asked for per request, and also the end test for the list.
	 */
	static int pageSize=10;
	/**
	 * A live thread here blocks onScroll from starting another fetch.
	 */
	private Thread mThread ;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ship_main);
		
		// 获得列表
		lv = (ListView) findViewById(R.id.lv_ship);
		TextView head_title = (TextView)findViewById(R.id.head_title);
		// The title is set in code on the shared layout.
		head_title.setText("钓鱼网站");
		
		LayoutInflater inflater = LayoutInflater.from(this);
    	loadingLayout = (LinearLayout) inflater.inflate(R.drawable.loading_item, null).findViewById(R.id.loading_item);
    	lv.addFooterView(loadingLayout);  
    	
    	adapter = new SimpleAdapter(this, listData, R.layout.ship_website_listitem,
				new String[] { "website", "url","cr_by","cr_date" }, new int[] { R.id.tv_website, R.id.tv_url,R.id.tv_crby,R.id.tv_crdt });
        lv.setAdapter(adapter); 
		
		// 注册列表单击触发
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
				// the loading footer has no data behind it
				if (position >= listData.size()) {
					return;
				}
				String website = String.valueOf(((HashMap<?, ?>) parent.getItemAtPosition(position)).get("url"));
				Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://" + website);
                intent.setData(content_url);
                startActivity(intent);
			}
		});
		
		lv.setOnScrollListener(this);
		
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					WebSiteActivity.this.finish();
				}
			});
		
		Button btn_addnew = (Button) findViewById(R.id.btn_addnew);
		btn_addnew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//检查用户登录状态
				Declare user = (Declare) getApplicationContext();
		        if (user.getUID() == null){
		        	Intent intent = new Intent();
					intent.setClass(WebSiteActivity.this, LoginActivity.class);
					startActivity(intent);
		        }else{
		        	Intent intent = new Intent(WebSiteActivity.this, WebSiteAddNew.class);
					startActivity(intent);
		        }
			}
			});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && lv.getFooterViewsCount() > 0 && (mThread == null || (!mThread.isAlive()))) {
			// Equal to listData.size(). It is sent with the result so handler can discard a page
			// fetched for a list that has since changed.
			final int last = adapter.getCount();
			mThread  = new Thread(){
         		 public void run() {
         			// 新取的一页交给主线程加入列表
         			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
         			try  {  
						// last=20 sends last=20&page=10. A size such as 23 means the previous page
						// came back short, so no request is made and the empty result removes the
						// footer.
						int mod = last % pageSize;
	    				if(mod == 0){
		    				String url=base_url + "?last=" + last + "&page=" + pageSize;
		    				String strJson = HttpUtil.GetUrlData(url);
		    				
		    				JSONArray jArray = new JSONArray(strJson);  
				            JSONObject json_data; 
				            for(int i=0;i<jArray.length();i++){  
				                json_data = jArray.getJSONObject(i);  
				                
				                HashMap<String, Object> item = new HashMap<String, Object>();
				                item.put("website", json_data.getString("website"));  
				                item.put("url", json_data.getString("url"));
				                // The provider name gets its suffix here, so the row is stored
				                // already formatted for display.
				                item.put("cr_by", json_data.getString("cr_by") + " 提供");
				                item.put("cr_date", json_data.getString("cr_date"));
				                
				                rows.add(item);  
				            }
	    				}
			
					} catch (JSONException e) {  
	        	        e.printStackTrace();  
	        	        // A Toast must be shown on the UI thread, so it is posted from the worker.
	        	        runOnUiThread(new Runnable() {
	        	        	public void run() {
	        	        		Toast.makeText(WebSiteActivity.this, "获取数据错误", Toast.LENGTH_SHORT).show();
	        	        	}
	        	        });
	        	    }
	    			// This is sent even when nothing was fetched or parsing failed, so the handler
	    			// can drop the footer.
	    			Message message = new Message(); 
		            message.what = 1; 
		            message.arg1 = last;
		            message.obj = rows;
		            handler.sendMessage(message);
	    		}
	    	};
			mThread.start();
	   	}
      	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	private Handler handler = new Handler() {  
        public void handleMessage(Message msg) {  
        	switch (msg.what) {  
        	case 1: 
        		List<Map<String, Object>> rows = (List<Map<String, Object>>) msg.obj;
        		// 列表已变，这一页已过期
        		if (msg.arg1 != listData.size()) break;
        		listData.addAll(rows);
        		// 没有更多数据
        		if (rows.isEmpty()) lv.removeFooterView(loadingLayout);
        		UpdateUI();
        	break;
        	}  
	   }
	};
	/**
	 * UI更新
	 */
	private void UpdateUI() {
		// An empty list after a load means the server returned nothing at all, so the footer is
		// dropped and a toast says so. Otherwise a size not divisible by 10 (e.g. 23) ends paging,
		// and a full multiple refreshes the rows and keeps the footer for the next page.
		if(adapter.isEmpty()){
			lv.removeFooterView(loadingLayout);   
			Toast.makeText(this, "没有数据", Toast.LENGTH_LONG).show();
		}else{
			int mod = adapter.getCount() % pageSize;
			if(mod > 0){
				lv.removeFooterView(loadingLayout);
			}else{
				adapter.notifyDataSetChanged(); 
			}
		}
	}
}
