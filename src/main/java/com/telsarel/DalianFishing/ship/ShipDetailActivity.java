/*
 * Shows one fishing boat's details on a two-tab screen, where two radio buttons switch the tabs.
 * The first tab fills text views from the ShipDeclare passed in the starting intent and offers
 * call, SMS and share actions. The second tab lists that boat's comments, loaded a page at a time
 * on worker threads. onScroll starts at most one fetch thread at a time; the thread sends its rows
 * to handler, which appends them to listData on the UI thread only if the list still has the size
 * the request was based on. onResume clears the comments and reloads the comment count, so each
 * return to the screen restarts the list from its first page.
 */
package com.telsarel.DalianFishing.ship;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.telsarel.DalianFishing.Declare;
import com.telsarel.DalianFishing.R;
import com.telsarel.DalianFishing.system.CommentActivity;
import com.telsarel.DalianFishing.system.LoginActivity;
import com.telsarel.DalianFishing.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShipDetailActivity extends ActivityGroup implements CompoundButton.OnCheckedChangeListener,AbsListView.OnScrollListener{
	private TabHost mHost;
	/**
	 * Boat record read from the intent in onCreate. It must be non-null, because initTab0 reads
	 * its fields at once and both request URLs and the share text use it.
	 */
	ShipDeclare declare;
	private myAdapter adapter;
	ListView lv;
	
	/**
	 * Rows behind the comment adapter, keyed rate, comm, cr_by and cr_date. Only the UI thread
	 * changes it (handler and onResume), and its size is the offset sent as last.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>(); 
	/**
	 * Rows asked for per request, and also the end test: a list whose size is not a multiple of
	 * this is treated as complete.
	 */
	static int pageSize=20;
	String base_url="http://app.example/dalianfishing/get_mob_comment.php";
	/**
	 * Current page-fetch thread. While it is alive onScroll starts no new fetch; onResume sets it
	 * to null so a fresh first-page request can start.
	 */
	private Thread mThread ;
	private LinearLayout loadingLayout;
	
	/**
	 * Total comment count. The getItemCount thread writes it, and the UI thread reads it after
	 * mUpdateResults is posted.
	 */
	private int ItemCount=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.ship_detail_tabs);
		// The extra must hold a ShipDeclare, since every init step below reads its fields.
		declare = (ShipDeclare)getIntent().getSerializableExtra("ShipDeclare");
        
		initTabs();
		
		initTab0();
		initTab1();
	}
	/**
	 * Tab0 内容显示
	 */
	private void initTab0(){
		((TextView)findViewById(R.id.tv_cname)).setText(declare.cname);
        ((TextView)findViewById(R.id.tv_crby)).setText(declare.cr_by);
        ((TextView)findViewById(R.id.tv_crdate)).setText(declare.cr_date);
        ((TextView)findViewById(R.id.tv_tel)).setText(declare.tel);
        ((TextView)findViewById(R.id.tv_remark)).setText(declare.remark.replace("null", ""));
		
        Button btn_tel = (Button)findViewById(R.id.btn_tel);
        btn_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read back from the text view, so the call goes to whatever tv_tel
				// shows. ACTION_CALL places the call directly instead of opening the dialer.
				String phone = ((TextView)findViewById(R.id.tv_tel)).getText().toString();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + phone));
	        	startActivity(intent);
			}
		});
        
        Button btn_send = (Button)findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = ((TextView)findViewById(R.id.tv_tel)).getText().toString();
				// Fixed booking message, sent to the boat's own number.
				String strContent = "老板您好！我在大连钓鱼通上获得您的信息，想订您的船出海钓鱼，希望能获得更多信息。";
        		Intent smsIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:" + phone));
                smsIntent.putExtra("sms_body", strContent);
                startActivity(smsIntent);
			}
		});
        
        Button btn_share = (Button)findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Id 1 matches the only case in onCreateDialog. The activity creates that dialog
				// on the first call and shows the same instance afterwards.
				showDialog(1);
			}
		});
        
        //获得邮件和短信的应用程序列表图标
    	PackageManager pm = this.getPackageManager();
		// Both icons are looked up in one try block. If the email package is missing, the
		// exception also skips the SMS lookup, and any slot left null shows no icon in
		// ListItemAdapter.
		try {
			ApplicationInfo appInfo0 = pm.getApplicationInfo("com.android.email", PackageManager.GET_META_DATA);
			shareIcons[0] = pm.getApplicationIcon(appInfo0);
			ApplicationInfo appInfo1  = pm.getApplicationInfo("com.android.mms", PackageManager.GET_META_DATA);
			shareIcons[1] = pm.getApplicationIcon(appInfo1);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 1 returns null.
		Dialog dialog = null;  
        AlertDialog.Builder builder = null;  
        switch(id){
        case 1:  
	        builder = new AlertDialog.Builder(this);  
	        builder.setTitle("选择分享方式");  
	        BaseAdapter adapter = new ListItemAdapter(); 
	        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	String strContent = "hi,我在@大连钓鱼通" +
	                "    上发现了一个很好的钓鱼船。[ " + declare.cname + " " + declare.tel + " ],有机会一起去钓鱼吧！";
	            	// Row 0 is email and any other row is SMS, which matches the order of
	            	// shareNames and shareIcons.
	            	if(which == 0){
	            		Intent intent = new Intent(Intent.ACTION_SEND);         
		                intent.setType("plain/text");          
		                intent.putExtra(Intent.EXTRA_SUBJECT, "钓鱼船联系人");          
		                intent.putExtra(Intent.EXTRA_TEXT, strContent);          
		                startActivity(intent); 
	            	}else{
	            		// With no number after smsto:, the text is prefilled but the user picks
	            		// the recipient.
	            		Intent smsIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"));
		                smsIntent.putExtra("sms_body", strContent);
		                startActivity(smsIntent);
	            	}
	            }
	        };  
	        builder.setAdapter(adapter, listener);  
	          
	        dialog = builder.create();  
        	break;
        }
        return dialog; 
	}
	/**
	 * Tab1 内容显示
	 */
	private void initTab1(){
		/**
		 * 评论列表
		 */
		lv = (ListView)findViewById(R.id.lv_comment);
    	LayoutInflater inflater = LayoutInflater.from(this);
    	// The footer row is the one whose coming into view triggers the next page load, and its
    	// removal marks the end of the comments.
    	loadingLayout = (LinearLayout) inflater.inflate(R.drawable.loading_item, null).findViewById(R.id.loading_item);
    	lv.addFooterView(loadingLayout);
    	
    	// Binds only the three text fields; the rating is set separately in myAdapter.getView.
    	adapter = new myAdapter(
    			this,  
                listData,  
                R.layout.ship_comment_item,  
                new String[]{ "comm","cr_by","cr_date"},  
                new int[]{ R.id.tv_comment,R.id.tv_crby,R.id.tv_crdate}
        );  
        lv.setAdapter(adapter); 
        lv.setOnScrollListener(this);
        /**
		 * 写评论
		 */
        Button btn_comment = (Button)findViewById(R.id.btn_comment);
        btn_comment.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				//检查用户登录状态
				Declare user = (Declare) getApplicationContext();
		        // A null UID means not logged in, so the user goes to the login screen instead of
		        // the comment form.
		        if (user.getUID() == null){
		        	Intent intent = new Intent();
					intent.setClass(ShipDetailActivity.this, LoginActivity.class);
					startActivity(intent);
		        }else{
		        	Intent intent = new Intent(ShipDetailActivity.this,CommentActivity.class);
		            intent.putExtra("type", "mob_ship");
		            intent.putExtra("id", declare.id);
		            startActivity(intent);
		        }
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The footer may have been removed when an earlier list ran out. It is added back so the
		// cleared list can load again.
		if (lv.getFooterViewsCount()==0)
			lv.addFooterView(loadingLayout);  
		listData.clear();
		// 还在取的一页已过期，重新取第一页
		mThread = null;
		// Reattaching the emptied adapter redraws the list with only the footer. No page is
		// fetched here; the first one (last=0) comes from onScroll.
		lv.setAdapter(adapter);
		getItemCount();
	}

	/**
	 * Created with the activity on the UI thread, so runnables posted to it run there.
	 */
	final Handler myHandler = new Handler();
	/*
	 * 更新评论总数
	 */
	protected void getItemCount() {
		Thread t = new Thread() {
	        public void run() {
	        	try  {  
	        		String url = "http://app.example/dalianfishing/get_mob_comment_count.php?type=mob_ship&pid=" + declare.id;
	        		
	        		String strJson = HttpUtil.GetUrlData(url);
					JSONArray jArray = new JSONArray(strJson);  
		            JSONObject json_data; 
		            for(int i=0;i<jArray.length();i++){  
		                json_data = jArray.getJSONObject(i);
		                // Each object overwrites ItemCount, so the last one wins, and an empty
		                // array leaves the previous count.
		                ItemCount = Integer.valueOf(json_data.getString("ITEMCOUNT"));
		            }
	        	} catch (JSONException e) {  
	        	        e.printStackTrace();  
	        	}  
	        	
	        	// Posted even after a JSONException, so the label is refreshed with whatever
	        	// ItemCount holds.
	        	myHandler.post(mUpdateResults);
	        }
	    };
	    t.start();
	}
	
	/**
	 * Writes the count into the second tab's button, e.g. an ItemCount of 12 shows 评论(12).
	 */
	private void UpdateCount() {
		((RadioButton) findViewById(R.id.radio_button1)).setText("评论(" + ItemCount + ")");
	} 
	final Runnable mUpdateResults = new Runnable() {
        public void run() {
            UpdateCount();
        }
    };
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads the next page only when the last row (the loading footer counts as a row) is on
		// screen, the footer is still there and no earlier load thread is still running. This
		// keeps one request in flight at a time.
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && lv.getFooterViewsCount() > 0 && (mThread == null || (!mThread.isAlive()))) {
			// SimpleAdapter.getCount() is the listData size, because the footer lives in the
			// ListView's own wrapper adapter. It is captured now so handler can tell whether the
			// list changed while the request ran.
			final int last = adapter.getCount();
			mThread  = new Thread(){
	    		public void run() {
	    			// 新取的一页交给主线程加入列表
	    			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	    			try {
	    				// A size that is not a multiple of pageSize means the last page came back
	    				// short, so no request is made and an empty list is sent, which removes
	    				// the footer. For example, last=40 sends last=40&page=20, while last=27
	    				// sends nothing.
	    				int mod = last % pageSize;
	    				if(mod == 0){
		    				String url=base_url + "?type=mob_ship&pid=" + declare.id + "&last=" + last + "&page=" + pageSize;
		    				String strJson = HttpUtil.GetUrlData(url);
		    				
		    				JSONArray jArray = new JSONArray(strJson);  
				            JSONObject json_data; 
				            for(int i=0;i<jArray.length();i++){  
				                json_data = jArray.getJSONObject(i);  
				                
				                HashMap<String, Object> item = new HashMap<String, Object>();
				                item.put("rate", json_data.getString("rate"));  
				                item.put("comm", json_data.getString("comm"));
				                item.put("cr_by", json_data.getString("cr_by"));
				                item.put("cr_date", json_data.getString("cr_date"));
				                
				                rows.add(item);  
				            }
	    				}
	    				
				        
	    			} catch (JSONException e) {  
	        	        e.printStackTrace();  
	        	    }
	    			// This is posted whether or not a request ran or parsing failed, so the footer
	    			// check always follows a load attempt.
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
	/**
	 * Runs on the UI thread and is the only place where fetched rows enter listData.
	 */
	private Handler handler = new Handler() {  
        public void handleMessage(Message msg) {  
        	switch (msg.what) {  
        	case 1: 
        		List<Map<String, Object>> rows = (List<Map<String, Object>>) msg.obj;
        		// 列表已变（如onResume重新载入），这一页已过期
        		if (msg.arg1 != listData.size()) break;
        		listData.addAll(rows);
        		// 没有更多评论
        		if (rows.isEmpty()) lv.removeFooterView(loadingLayout);
        		UpdateUI();
        	break;
        	}  
	   }
	};
	/**
	 * Judges from the size alone whether more pages may exist. Zero rows, or a size not divisible
	 * by pageSize (e.g. 27), removes the footer so onScroll stops fetching. A full multiple (e.g.
	 * 40) keeps the footer and reattaches the adapter to show the new rows.
	 */
	private void UpdateUI() {
		if(adapter.isEmpty()){
			lv.removeFooterView(loadingLayout);   
		}else{
			int mod = adapter.getCount() % pageSize;
			if(mod > 0){
				lv.removeFooterView(loadingLayout);
			}else{
				lv.setAdapter(adapter); 
			}
		}
	} 
	public class myAdapter extends SimpleAdapter{ 
       @SuppressWarnings("unchecked")  
       public myAdapter(Context context,  
	                     List<? extends Map<String, ?>> data, int resource,  
	                     String[] from, int[] to) {  
	          super(context, data, resource, from, to);  
	   } 
       @Override  
       public View getView(int position, View convertView, ViewGroup parent) {  
          View myView = super.getView(position, convertView, parent);  //默认利用父类设置显示的数据
           // rate comes from the row map at the same position and must parse as a float. It is set
           // here because it has no entry in the adapter's from/to binding.
           float rate = Float.parseFloat(listData.get(position).get("rate").toString());
           RatingBar rat = (RatingBar)myView.findViewById(R.id.rat_rating);
           rat.setRating(rate);
          return myView;  
	   }  
	} 
	/**
	 * 自定义初始化Tabs列表
	 */
	private void initTabs(){
		mHost = (TabHost) findViewById(R.id.tabhost);
		// Must run before setupLayout adds the tabs.
		mHost.setup(this.getLocalActivityManager());
		initRadios();
		setupLayout();
	}
	/**
	 * 初始化Radios事件
	 */
	private void initRadios()
	{
		((RadioButton)findViewById(R.id.radio_button0)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.radio_button1)).setOnCheckedChangeListener(this);
	}
	/**
	 * 初始化Tab布局
	 */
	private void setupLayout()
	{
		mHost
		.addTab(
		mHost
		.newTabSpec("OneTab")
		.setIndicator("OneTab",this.getResources().getDrawable(android.R.drawable.star_on))
				.setContent(R.id.linearLayout1));
		// The tags OneTab and TwoTab must match the ones passed to setCurrentTabByTag in
		// onCheckedChanged.
		mHost.addTab(mHost.newTabSpec("TwoTab").setIndicator("TwoTab", this.getResources().getDrawable(android.R.drawable.star_off))
					.setContent(R.id.linearLayout2));
	}
	/**
	 * Tabs列表项点击事件
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// 首先判断是否选中哪个tab项
		if(isChecked)
		{
			// 给所有按钮设置未选中状态下的文字和背景
			((RadioButton)findViewById(R.id.radio_button0)).setTextColor(Color.WHITE);
			((RadioButton)findViewById(R.id.radio_button1)).setTextColor(Color.WHITE);
						
			Drawable drawable = this.getResources().getDrawable(R.drawable.title_bar_split);
			((RadioButton)findViewById(R.id.radio_button0)).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);  
			((RadioButton)findViewById(R.id.radio_button1)).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);  
			// Both buttons end up with no drawable. Only the checked one gets blue text before its
			// tab is shown.
			switch (buttonView.getId())
			{
				case R.id.radio_button0:
				{
					((RadioButton)findViewById(R.id.radio_button0)).setTextColor(Color.rgb(0x00, 0x9E, 0xFF));
					((RadioButton)findViewById(R.id.radio_button0)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);  
					((RadioButton)findViewById(R.id.radio_button1)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);  
					mHost.setCurrentTabByTag("OneTab");
					break;
			}
				
				case R.id.radio_button1:
				{
					((RadioButton)findViewById(R.id.radio_button1)).setTextColor(Color.rgb(0x00, 0x9E, 0xFF));
					((RadioButton)findViewById(R.id.radio_button0)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);  
					((RadioButton)findViewById(R.id.radio_button1)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); 
					mHost.setCurrentTabByTag("TwoTab");
					break;
				}
				
			}
		}
	}
	/**
	 * 自定义分享对话框
	 */
	private Drawable[] shareIcons = new Drawable[2];
    private String [] shareNames = {"电子邮件","短信息"};
	
    /**
     * Row count comes from shareIcons.length (2), so shareNames must have at least as many
     * entries.
     */
    class ListItemAdapter extends BaseAdapter {  
		        
        public int getCount() {  
            return shareIcons.length;  
        }  
  
        public Object getItem(int position) {  
            return null;  
        }  
  
        public long getItemId(int position) {  
            return 0;  
        }  
  
        public View getView(int position, View contentView, ViewGroup parent) {  
            TextView textView = new TextView(ShipDetailActivity.this);  
            String text = shareNames[position];
            textView.setText(text); 
            
            textView.setTextSize(18);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams); 
            textView.setGravity(Gravity.CENTER_VERTICAL);  
            textView.setMinHeight(65);
            textView.setTextColor(Color.BLACK); 
            textView.setCompoundDrawablesWithIntrinsicBounds(shareIcons[position], null, null, null);  
            textView.setPadding(15,15,15,15);
            textView.setCompoundDrawablePadding(20);
            return textView;  
        }  
          
    }  
}
