/*
 * Shows fishing spots in a list that loads page by page. When the user scrolls to the loading
 * footer, onScroll starts a single background thread that fetches the next page of pageSize rows
 * as JSON and posts them to handler, tagged with the list length it started from. handler appends
 * them on the main thread, and UpdateUI removes the footer once a short or empty page shows
 * nothing more remains, which also stops further loads. Tapping a row copies its fields into a
 * MapDeclare for the detail screen.
 */
package com.telsarel.DalianFishing.map;

import android.app.Activity;
import android.content.Intent;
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

public class MapActivity extends Activity implements AbsListView.OnScrollListener {

	ListView lv;
	private LinearLayout loadingLayout;  

      
    /**
     * Backing rows for adapter; only handler appends to it, on the main thread, and its size is
     * the offset for the next page.
     */
    private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    private SimpleAdapter adapter;
    
    /**
     * Also the page-full test: a row count that is a multiple of it means another page may exist.
     */
    static int pageSize=20; //每页大小
    
    String base_url="http://app.example/dalianfishing/get_mob_map.php";	  
	private Thread mThread;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_main);
	
		//标题栏 -------------------------
		TextView tv_head_title=(TextView)findViewById(R.id.head_title);
        tv_head_title.setText("钓鱼地图");
        
        //ListView -------------------------
        lv = (ListView) findViewById(R.id.lv_map);
 
        // The footer doubles as the paging switch: onScroll loads only while it is attached, so
        // removing it ends paging.
        loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.drawable.loading_item,null)
                .findViewById(R.id.loading_item);
          
        // Added before setAdapter, which older Android versions require for footer views.
        lv.addFooterView(loadingLayout);
        
        // Only these four keys are shown in a row; the other keys are carried along for the detail
        // screen.
        adapter = new SimpleAdapter(this, listData,
            R.layout.map_listitem,
            new String[] { "name","cr_date","cr_by","comment"}, new int[] {
            		R.id.tv_cname,R.id.tv_crdt, R.id.tv_crby, R.id.tv_comment });
        
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override 
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long id) {
				// the loading footer has no data behind it
				if (position >= listData.size()) {
					return;
				}
				Map<String, Object> map = listData.get(position);
				
				MapDeclare item= new MapDeclare();
				// The loader sets each of these keys on every row it adds, so none of these
				// lookups returns null.
				item.id=map.get("id").toString();  
				item.name=map.get("name").toString();
				item.tel=map.get("tel").toString();
				item.remark=map.get("remark").toString();
				item.cr_by=map.get("cr_by").toString();
				item.cr_date=map.get("cr_date").toString();
				item.lat=map.get("lat").toString();
				item.lng=map.get("lng").toString();
				
				// 传递值到下一个页面 
				Intent intent = new Intent(MapActivity.this,
						MapDetailActivity.class);
				intent.putExtra("MapDeclare", item);
				startActivity(intent); 
			} 			
        }); 
        

		
        lv.setOnScrollListener(this);  
        
        //按钮 ----------------------------        
        Button btn_back = (Button)findViewById(R.id.btn_back); 
        btn_back.setOnClickListener(new View.OnClickListener() { 
			
			@Override 
			public void onClick(View v) { 
			   finish();
			} 
        }); 
        
        Button btn_addnew = (Button)findViewById(R.id.btn_addnew); 
        btn_addnew.setOnClickListener(new View.OnClickListener() { 
			
			@Override 
			public void onClick(View v) { 
				//先判断是否已经登录
				Declare user = (Declare) getApplicationContext();
				// A null user id is treated as not logged in, so the login screen opens instead of
				// the add screen.
				if(user.getUID()==null)
				{         	
		         	Intent intent = new Intent();
		    		intent.setClass(MapActivity.this, LoginActivity.class);
		    		startActivity(intent); 
				}
				else
				{
					//指点到AddMapViewActivity页面
					Intent intent = new Intent(MapActivity.this, AddMapViewActivity.class);
					startActivity(intent); 
				}
			} 
        }); 
	}
		
	

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//到底，还有页脚（可能还有数据）
		if ((firstVisibleItem + visibleItemCount) == totalItemCount && lv.getFooterViewsCount() > 0) { 
			// At most one loader runs at a time; scroll events that arrive while it is alive are
			// ignored.
			if (mThread == null		
	        		 || !mThread.isAlive()) { 
			      // Taken on the main thread as the page offset: 40 rows gives last=40, and 40 %
			      // 20 is 0, so the URL asks for last=40&page=20.
			      final int last = adapter.getCount();
			      mThread = new Thread() { 
			              public void run() { 
			            	 // 新取的一页交给主线程加入列表
			            	 List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			            	 try {
			            		   // A count that is not a whole number of pages means the
			            		   // previous page came back short, so nothing is requested and an
			            		   // empty page is posted.
			            		   int dif = last % pageSize;  
			                      if (dif== 0)  { //是整数页
			                         String url=base_url+"?last="+last+"&page="+pageSize;  
			                         String strJson = HttpUtil.GetUrlData(url);
			                         
			                         JSONArray jArray = new JSONArray(strJson);
			                         
			                         for (int i = 0; i < jArray.length(); i++) 
			                         { 
			                        	JSONObject json_data = jArray.getJSONObject(i);
			                        	
			                        	Map<String, Object> item = new HashMap<String, Object>();  
			                        	item.put("id", json_data.getString("id"));  
			                        	item.put("type", json_data.getString("type"));  	  	        
			                        	item.put("name", json_data.getString("name"));
			                        	item.put("tel", json_data.getString("tel")); 
			                        	
			                        	item.put("lat", json_data.getString("lat")); 
			                        	item.put("lng", json_data.getString("lng")); 
			                        	item.put("remark", json_data.getString("remark"));  	        
			                        	// comment and cr_by get display suffixes here, so these
			                        	// map values are display text rather than raw fields.
			                        	item.put("comment", json_data.getString("comment")+ " 条评论");  	        
			                        	item.put("cr_by", json_data.getString("cr_by")+ " 提供");  	        
			                        	item.put("cr_date", json_data.getString("cr_date"));  
			                        	
			                        	rows.add(item);
			                         }
			                      }
					       
			            	 }  catch (JSONException e) {
			            		// Toast 只能在主线程显示
			            		runOnUiThread(new Runnable() {
			            			public void run() {
			            				Toast.makeText(MapActivity.this, "获取数据错误", Toast.LENGTH_SHORT).show();
			            			}
			            		});
			        		 }
			            	 // Sent in every case, even after a parse error: rows parsed before
			            	 // the error are kept, and an empty list ends paging. arg1 holds the
			            	 // starting offset so handler can drop pages that no longer match the
			            	 // list.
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
	}	

private void UpdateUI() {
	// An adapter still empty after a load means the server returned nothing at all.
	if (adapter.isEmpty())
    {
    	lv.removeFooterView(loadingLayout);
   	
		Toast.makeText(this, "没有数据",
		Toast.LENGTH_LONG).show();
    }
    else
    {
	    // Example: 40 rows plus a 15-row page gives 55, and 55 % 20 = 15, so the footer goes; a
	    // full page gives 60, remainder 0, so the list refreshes and keeps the footer for the next
	    // load.
	    int dif = adapter.getCount() % pageSize;  
	    if (dif > 0) { 
	    	lv.removeFooterView(loadingLayout);
	    }
	    else
	    {
	    	adapter.notifyDataSetChanged(); 
	    }
    }
} 

private Handler handler = new Handler() { 
    @Override 
    public void handleMessage(Message msg) { 
        switch (msg.what) { 
        case 1: 
              // For what 1, obj is always the list built by the loader thread.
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
 * Required by OnScrollListener; loading is driven only by onScroll.
 */
@Override
public void onScrollStateChanged(AbsListView view, int scrollState) {
	
}
}
