/*
 * Shows one fishing spot's details and its user comments in two tabs of a TabHost, switched by two
 * radio buttons. The MapDeclare passed in the intent fills the detail tab and supplies the id used
 * in every comment request. Comments load one page at a time on background threads. onScroll
 * starts a fetch when the footer row comes into view, the thread sends the rows to handler, and
 * handler appends them on the UI thread and decides whether the footer stays. onResume clears the
 * list, restarts paging and starts a separate thread that fetches the comment count for the second
 * tab's label.
 */
package com.telsarel.DalianFishing.map;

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
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.telsarel.DalianFishing.Declare;
import com.telsarel.DalianFishing.R;
import com.telsarel.DalianFishing.system.CommentActivity;
import com.telsarel.DalianFishing.system.LoginActivity;
import com.telsarel.DalianFishing.util.Common;
import com.telsarel.DalianFishing.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapDetailActivity extends ActivityGroup implements CompoundButton.OnCheckedChangeListener,AbsListView.OnScrollListener {
	private TabHost mHost;
	MapDeclare declare;
	ListView lv;
	private myAdapter adapter;
	/**
	 * Backing list of the comment adapter; only UI-thread code (handler and onResume) changes it,
	 * and each map holds rate, comm, cr_by and cr_date strings.
	 */
	private List<Map<String, Object>> listData=new ArrayList<Map<String, Object>>();
	String base_url="http://fishing.example/dalianfishing/get_mob_comment.php";
	/**
	 * Written by the count thread and read by UpdateCount after the post to myHandler; stays 0
	 * when the response has no rows.
	 */
	private int ItemCount=0;
	private LinearLayout loadingLayout;
	/**
	 * The page fetch in progress, if any; onScroll starts another only when this is null or no
	 * longer alive.
	 */
	private Thread mThread;
	/**
	 * A loaded count that is not a multiple of this means the last page was short, so paging
	 * stops.
	 */
	static int pageSize=20;

 	/**
 	 * Indexed in step with shareNames (0 email, 1 SMS); an entry stays null when its icon lookup
 	 * fails.
 	 */
 	private Drawable[] shareIcons = new Drawable[2];
	private String[] shareNames = {"电子邮件", "短信息"};

	/**
	 * The MapDeclare must be read before initTab0 and initTab1, which both dereference it; the
	 * comment list is filled from onResume, which runs after this.
	 */
	@Override
	protected void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_detail_tabs);
        declare=(MapDeclare)getIntent().getSerializableExtra("MapDeclare");
        initTabs();
        initTab0();
        initTab1();
	}
	/**
	 * Fills the detail tab and wires its buttons; a literal "null" in remark is stripped, and the
	 * buttons read the phone number back from tv_tel at click time.
	 */
	private void initTab0()
	{
        ((TextView)findViewById(R.id.tv_cname)).setText(declare.name);
        ((TextView)findViewById(R.id.tv_crby)).setText(declare.cr_by);
        ((TextView)findViewById(R.id.tv_crdate)).setText(declare.cr_date);
        ((TextView)findViewById(R.id.tv_tel)).setText(declare.tel);
        ((TextView)findViewById(R.id.tv_remark)).setText(declare.remark.replace("null", ""));
        Button btn_tel=(Button)findViewById(R.id.btn_tel);
        btn_tel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
	            String phone = ((TextView)findViewById(R.id.tv_tel)).getText().toString();
		        // ACTION_CALL dials directly without showing the dialer first, which needs the
		        // CALL_PHONE permission.
		        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://"+phone));
		        startActivity(intent);
			}
        });
        Button btn_send=(Button)findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
	            String phone = ((TextView)findViewById(R.id.tv_tel)).getText().toString();
	            // Opens the messaging app with the number and a preset greeting as body; the user
	            // still sends it.
	            String strContent="老板您好！我在大连钓鱼通上获得您的信息，想去您那里钓鱼，希望能获得更多信息。";
	     	    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));  
	     	    smsIntent.putExtra("sms_body", strContent ); 
	     	    startActivity(smsIntent);  
			}
        });
        Button btn_share=(Button)findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The Activity keeps the dialog built by onCreateDialog for id 1, so later clicks
				// reuse it.
				showDialog(1);
			}
        });
        
 		 // If the email package is missing, the exception also skips the MMS lookup and both icons
 		 // stay null.
 		 PackageManager pm = this.getPackageManager();
		 try {
        	 ApplicationInfo appInfo0=pm.getApplicationInfo("com.android.email", PackageManager.GET_META_DATA);
			 shareIcons[0]=pm.getApplicationIcon(appInfo0);
			 ApplicationInfo appInfo1=pm.getApplicationInfo("com.android.mms", PackageManager.GET_META_DATA);
			 shareIcons[1]=pm.getApplicationIcon(appInfo1);
		 } catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
		 }
        RelativeLayout lay_fx=(RelativeLayout) findViewById(R.id.lay_fx);
        lay_fx.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
    			 // The map view opens only when Common.isNull reports lat as present.
    			 if(!Common.isNull(declare.lat))
    			 {
    		            // Fields are joined with '&' in the order type, name, lat, lng, tel,
    		            // remark; an '&' inside any value adds an extra separator.
    		            String strMap=new StringBuilder()
    		            .append(declare.type).append("&")
    		            .append(declare.name).append("&")
    		            .append(declare.lat).append("&")
    					.append(declare.lng).append("&")
    		            .append(declare.tel).append("&")
    		            .append(declare.remark).toString();
    		            
        		 	Intent intent = new Intent();
        			intent.setClass(MapDetailActivity.this, MapViewActivity.class);
        			intent.putExtra("strMap",strMap);
        			startActivity(intent);
    			 }
    			
    		}
        });        

        
	}
	/**
	 * Builds the comment tab: the list with its loading footer, the adapter over listData, and the
	 * button that opens the comment form.
	 */
	private void initTab1()
	{
        
		 lv=(ListView)findViewById(R.id.lv_comment);
		 // The footer is added before setAdapter because older ListView versions reject
		 // addFooterView once an adapter is set; onResume keeps the same order.
		 loadingLayout= (LinearLayout) LayoutInflater.from(this).inflate(R.drawable.loading_item, null).findViewById(R.id.loading_item);
	     // 为ListView添加进度栏
	     lv.addFooterView(loadingLayout);
		 // Maps comm, cr_by and cr_date into the row's three TextViews; rate is handled by
		 // myAdapter.getView.
		 adapter=new myAdapter(this, listData, R.layout.ship_comment_item, 
					new String[]{"comm","cr_by","cr_date"}, 
					new int[]{R.id.tv_comment, R.id.tv_crby, R.id.tv_crdate});
	     lv.setAdapter(adapter);
		 lv.setOnScrollListener(this);		 
		 
		 Button btn_comment=(Button)findViewById(R.id.btn_comment);
		 btn_comment.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v) {
		    	 // A null UID from the application object sends the user to the login screen
		    	 // instead of the comment form.
		    	 Declare user=(Declare)getApplicationContext();
		         if(user.getUID()==null)   
		         {
		         	  	Intent intent = new  Intent();
		         	  	intent.setClass(MapDetailActivity.this, LoginActivity.class);
		                startActivity(intent);
		         }
		      	 else
		      	 {
		      	 	  	Intent intent = new Intent(MapDetailActivity.this, CommentActivity.class);
		      	 	  	intent.putExtra("type","mob_map");
		      	 	  	intent.putExtra("id",declare.id);
		                startActivity(intent);
		         }
			}
	        });
		 
	}
	/**
	 * Builds the share chooser for id 1; any other id returns null.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// 设置标题
			builder.setTitle("选择分享方式");
			// 创建ListItemAdapter对象
			BaseAdapter adapter = new ListItemAdapter();
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
		            // Built at click time from the spot's name and phone.
		            String strContent="hi,我在@大连钓鱼通"+
	                "    上发现了一个很好的钓鱼地点。"
	                +"[ "+ declare.name+" "+declare.tel
	                +" ],有机会一起去钓鱼吧！";

					// Row 0 is email and any other row is SMS, matching the order of shareNames.
					if (which == 0){
					     Intent intent = new Intent(Intent.ACTION_SEND);  
					      intent.setType("plain/text");  
					      intent.putExtra(Intent.EXTRA_SUBJECT, "钓鱼地图" );  
					      intent.putExtra(Intent.EXTRA_TEXT,strContent );  
					      startActivity(intent);  
					} else {
				     // An smsto URI with no number leaves the recipient for the user to choose.
				     Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));  
				     smsIntent.putExtra("sms_body", strContent ); 
				     startActivity(smsIntent);  
					}

				}
			};
			builder.setAdapter(adapter, listener);
			// 创建对话框
			dialog = builder.create();
			break;
		}
		return dialog;
	}
	
	/**
	 * Feeds the share dialog one TextView per entry with the app icon at its left, building a new
	 * view on every call and ignoring contentView.
	 */
	class ListItemAdapter extends BaseAdapter {
	 
		@Override
		public int getCount() {
			return shareIcons.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
		   TextView textView = new TextView(MapDetailActivity.this);
		   String text = shareNames[position];
		   textView.setText(text);        
		   textView.setTextSize(18);
		   AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
		     ViewGroup.LayoutParams.FILL_PARENT,
		     ViewGroup.LayoutParams.WRAP_CONTENT);
		   textView.setLayoutParams(layoutParams);
		   textView.setGravity(Gravity.CENTER_VERTICAL);
		   textView.setMinHeight(65);
		   textView.setTextColor(Color.BLACK);
		   // A null icon leaves the row with text only.
		   textView.setCompoundDrawablesWithIntrinsicBounds(shareIcons[position], null,null,null);
		   textView.setPadding(15, 15, 15, 15);  
		   textView.setCompoundDrawablePadding(20);
		    
		   return textView;
		}
		   
	}
	/**
	 * Restarts comment paging each time the activity comes to the front, for example after
	 * returning from CommentActivity, so a newly posted comment appears.
	 */
	@Override
    protected void onResume() {
        super.onResume();
   	 	// The footer may have been removed when an earlier load ended; it comes back so onScroll
   	 	// can page again.
   	 	if(lv.getFooterViewsCount() == 0){  
	        lv.addFooterView(loadingLayout);  
   	 	}
   	 	listData.clear(); 
   	 	// 还在取的一页已过期，重新取第一页
   	 	mThread = null;
   	 	// Re-setting the adapter after the footer is back shows the cleared list with only the
   	 	// footer; the first page is then requested by onScroll, with offset 0.
   	 	lv.setAdapter(adapter);
   	 	getItemCount();
        
    }
     /**
      * Fetches the comment total on a background thread and posts mUpdateResults to myHandler so
      * the label changes on the UI thread.
      */
     protected void getItemCount()
     {
         Thread t=new Thread()
         {
			@Override
			public void run()
			{
				try
				{
					String url="http://fishing.example/dalianfishing/get_mob_comment_count.php?type=mob_map&pid="+declare.id;
					String strJson=HttpUtil.GetUrlData(url);
					JSONArray jArray=new JSONArray(strJson);
					for(int i=0;i<jArray.length();i++)
					{
						JSONObject json_data=jArray.getJSONObject(i);
						// With several rows, the last row's ITEMCOUNT wins; a non-numeric value
						// throws NumberFormatException rather than JSONException.
						ItemCount=Integer.valueOf(json_data.getString("ITEMCOUNT"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					}
				// Posted even after a JSONException, in which case the label shows the previous
				// ItemCount.
				myHandler.post(mUpdateResults);
			}
			
		};
    	t.start();
     }

    /**
     * Created on the UI thread during construction, so runnables posted to it run there.
     */
    final Handler myHandler = new Handler();
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            UpdateCount();
        }
    };
	/**
	 * totalItemCount includes the footer, so the sum equals it once the last row, the footer while
	 * it is attached, is on screen.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	      // 滚到最后一行，还有页脚（可能还有评论）
	      if (firstVisibleItem + visibleItemCount == totalItemCount && lv.getFooterViewsCount() > 0) {
	        // Every scroll event near the end reaches this point, so the liveness check keeps a
	        // second fetch from starting while one runs.
	        if (mThread == null || !mThread.isAlive()) {
	          // The offset is taken on the UI thread and travels back as arg1, so handler can tell
	          // whether the list changed meanwhile.
	          final int last = adapter.getCount();
	          mThread = new Thread() {
	            public void run() {
	              // 新取的一页交给主线程加入列表
	              List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	              try {
	              	// Example: with 40 rows mod is 0 and the request uses last=40&page=20; with 35
	              	// rows mod is 15, nothing is fetched and an empty list is sent, which makes
	              	// handler drop the footer.
	              	int mod=last % pageSize;            
	              	if(mod==0)
	              	{
	                  // 读取新数据
	                  String url=base_url+"?type=mob_map&pid="+declare.id+"&last="+last+"&page="+pageSize;
	                  String strJson=HttpUtil.GetUrlData(url);
	                  
	                  JSONArray jArray=new JSONArray(strJson);
	  					for(int i=0;i<jArray.length();i++)
	  					{
	  						JSONObject json_data=jArray.getJSONObject(i);
	  				        Map<String, Object> item=new HashMap<String, Object>();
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
	              // 发消息给Handler
	              Message message = new Message();
	              message.what = 1;
	              // obj holds the parsed rows; the list is empty when nothing was fetched or the
	              // JSON failed to parse.
	              message.arg1 = last;
	              message.obj = rows;
	              handler.sendMessage(message);
	            }
	          };
	          // 启动线程
	          mThread.start();
	        }

	      }
		
	}
    private void UpdateCount() {
        ((RadioButton)findViewById(R.id.radio_button1)).setText("评论("+ItemCount+")");
    }
	/**
	 * Page results reach listData only through this UI-thread handler.
	 */
	private Handler handler = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {

	      switch (msg.what) {
	      // 更新进度栏
	        case 1:
	          // Example: a fetch starts at offset 20, onResume then clears the list to 0, and the
	          // late message with arg1 20 is dropped.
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
     * Runs on the UI thread. An empty list or a short last page means no more comments, so the
     * footer is removed and onScroll loads no more.
     */
    private void UpdateUI() {
    	if(adapter.isEmpty())
    	{
	      lv.removeFooterView(loadingLayout);
    	}
    	else
    	{
        	// Example: 40 rows leave mod 0 and the footer stays for another fetch; 47 rows leave
        	// mod 7 and the footer is removed.
        	int mod=adapter.getCount() % pageSize;
        	if(mod>0)
      	  	{
  	          lv.removeFooterView(loadingLayout);
      	  	}
        	else
      	  	{
      		  // Re-attaching the adapter makes the ListView rebuild its rows from the grown
      		  // listData.
      		  lv.setAdapter(adapter);
      	  	}
    	}
    }

	private void initTabs()
	{
		mHost=(TabHost)findViewById(R.id.tabhost);
		// A TabHost inside an ActivityGroup must be set up with the group's LocalActivityManager.
		mHost.setup(getLocalActivityManager());
		initRadios();
		setupLayout();
	}
	private void initRadios()
	{
		((RadioButton)findViewById(R.id.radio_button0)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.radio_button1)).setOnCheckedChangeListener(this);
	}
	/**
	 * onCheckedChanged switches tabs by the tags OneTab and TwoTab; each tab's content is a layout
	 * already in the view.
	 */
	private void setupLayout()
	{
		mHost.addTab(mHost.newTabSpec("OneTab")
				.setIndicator("OneTab", getResources().getDrawable(android.R.drawable.star_on))
				.setContent(R.id.linearLayout1));
		mHost.addTab(mHost.newTabSpec("TwoTab")
				.setIndicator("TwoTab", getResources().getDrawable(android.R.drawable.star_off))
				.setContent(R.id.linearLayout2));
	}
	/**
	 * Both radio buttons share this listener; only the newly checked one acts, so each switch does
	 * the work once.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked)
		{
			((RadioButton)findViewById(R.id.radio_button0)).setTextColor(Color.WHITE);
			((RadioButton)findViewById(R.id.radio_button1)).setTextColor(Color.WHITE);
			Drawable split=getResources().getDrawable(R.drawable.title_bar_split);
			((RadioButton)findViewById(R.id.radio_button0)).setCompoundDrawablesWithIntrinsicBounds(split, null, null, null);
			((RadioButton)findViewById(R.id.radio_button1)).setCompoundDrawablesWithIntrinsicBounds(split, null, null, null);
			// Both buttons have just been reset to white with the split drawable; the chosen one
			// then turns blue (0, 158, 255), both drawables are cleared again, and its tab is
			// shown.
			switch (buttonView.getId()) {
			case R.id.radio_button0:
				((RadioButton)findViewById(R.id.radio_button0)).setTextColor(Color.rgb(0, 158, 255));
				((RadioButton)findViewById(R.id.radio_button0)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				((RadioButton)findViewById(R.id.radio_button1)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				mHost.setCurrentTabByTag("OneTab");
				break;
			case R.id.radio_button1:
				((RadioButton)findViewById(R.id.radio_button1)).setTextColor(Color.rgb(0, 158, 255));
				((RadioButton)findViewById(R.id.radio_button0)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				((RadioButton)findViewById(R.id.radio_button1)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				mHost.setCurrentTabByTag("TwoTab");
				break;
			}
		}
	}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		  
	/**
	 * Adds the star rating to each comment row, reading rate from listData at the position being
	 * drawn.
	 */
	public class myAdapter extends SimpleAdapter
	{
		   public myAdapter(Context context, List<? extends Map<String, ?>> data,
		                                      int resource, String[] from, int[] to) {
		                    super(context, data, resource, from, to);
		           }
	
		   public View getView(int position, View convertView, ViewGroup parent) {
	       		View view = super.getView(position, convertView, parent);
	        	// rate must parse as a float; a non-numeric value throws NumberFormatException
	        	// here.
	        	float rate=Float.parseFloat(listData.get(position).get("rate").toString());
	        	RatingBar rat=(RatingBar)view.findViewById(R.id.rat_rating);
	        	rat.setRating(rate);
	            return view;
	     }
	}
}
