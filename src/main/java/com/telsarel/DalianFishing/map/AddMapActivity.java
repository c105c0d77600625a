/*
 * Form screen for submitting a new fishing spot. It reads the latitude and longitude passed in by
 * the caller, collects a name, phone, remark and a two-way type choice, and on save sends them as
 * encoded query parameters from a background thread. A progress dialog covers the request. The
 * worker always signals handler when it ends, and handler closes the dialog and returns to
 * MapActivity; onDestroy closes the dialog if the screen goes away first.
 */
package com.telsarel.DalianFishing.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telsarel.DalianFishing.Declare;
import com.telsarel.DalianFishing.R;
import com.telsarel.DalianFishing.util.Common;
import com.telsarel.DalianFishing.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddMapActivity extends Activity {
	private String[] strMap;
	private double lat;
	private double lng;
	
	//提交数据
	private EditText et_cname;
	private EditText et_tel;
	private EditText et_remark;
    private int type;
    
    private RadioGroup radioGroup;
    
    private ProgressDialog pd;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_addnew);
	
        // The extra must hold at least two "&"-separated numbers, latitude first: "38.9&121.6"
        // gives lat 38.9 and lng 121.6. A missing extra or a non-numeric part throws here, inside
        // onCreate.
        strMap = getIntent().getSerializableExtra("strMap").toString().split("&");
        lat= Double.valueOf(strMap[0]);
        lng= Double.valueOf(strMap[1]);
        
        //标题栏 -------------------------
		TextView tv_head_title=(TextView)findViewById(R.id.head_title);
	    tv_head_title.setText("发表评论");        
	        
	    //类型
	    radioGroup = (RadioGroup)findViewById(R.id.mRadioGroup);
	    // Starts at 0, so an untouched choice submits type 0; only the two known button ids change
	    // it, and any other id keeps the previous value.
	    type=0;
	    radioGroup.setOnCheckedChangeListener(
	          new RadioGroup.OnCheckedChangeListener(){
	            public void onCheckedChanged(RadioGroup group, int checkedId) {
	                switch(checkedId){
	                    case R.id.mRadioButton01:{
	                    	type=0;
	                        break;
	                    }
	                    case R.id.mRadioButton02:{
	                    	type=1;
	                        break;
	                    }                               
	                }
	            }
	        });
	    
         
		et_cname=(EditText)findViewById(R.id.et_cname); 
		et_tel=(EditText)findViewById(R.id.et_tel); 
		et_remark=(EditText)findViewById(R.id.et_remark); 
		
        Button btn_back = (Button)findViewById(R.id.btn_back); 
        btn_back.setOnClickListener(new View.OnClickListener() { 
			
			@Override 
			public void onClick(View v) { 
			   finish();
			} 
        }); 
        
        Button btn_cancel = (Button)findViewById(R.id.btn_cancel); 
        btn_cancel.setOnClickListener(new View.OnClickListener() { 
			
			@Override 
			public void onClick(View v) { 
			   finish();
			} 
        }); 
       
        Button btn_save = (Button)findViewById(R.id.btn_save); 
        btn_save.setOnClickListener(new View.OnClickListener() { 
			
			@Override 
			public void onClick(View v) { 
				// Only the trimmed name is checked, with Common.isNull; when it reports empty, a
				// toast is shown and nothing is sent, while phone and remark are not checked at
				// all.
				if(Common.isNull(et_cname.getText().toString().trim()))
				{
					Toast.makeText(AddMapActivity.this, "钓点名称不能为空！", Toast.LENGTH_SHORT).show();
				}
				else
				{
				   PostSave();
				}
			} 
        }); 
	}
	
	private void PostSave() {
		// Kept in pd so both handler and onDestroy can dismiss it.
		pd = ProgressDialog.show(AddMapActivity.this,null, "正在提交保存...");
		new Thread() {
			public void run() {	
				//返回值处理交给主线程，这样才能更改UI
				Declare user = (Declare) getApplicationContext();
				
				//日期格式
				Date now = new Date();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
				String cr_date=df.format(now);
				
				try {	   
					 // Each text field, the user id and the timestamp go through UTF-8 URL
					 // encoding, so an "&" or a space typed by the user cannot split the query;
					 // type, lat and lng are numbers and are appended unencoded.
					 String strURL="http://app.example/dalianfishing/post_mob_map.php"
							 +"?type="+type
			                 +"&name="+URLEncoder.encode(et_cname.getText().toString(), "utf-8")
			                 +"&tel="+URLEncoder.encode(et_tel.getText().toString(), "utf-8")
			                 +"&lat="+lat
			                 +"&lng="+lng
			                 +"&remark="+URLEncoder.encode(et_remark.getText().toString() , "utf-8")
			                 +"&crby="+URLEncoder.encode(user.getUID() , "utf-8")
			                 +"&crdt="+URLEncoder.encode(cr_date, "utf-8");
					 
					 HttpUtil.PostUrlData(strURL);
					 
				 }  catch (UnsupportedEncodingException e) {
					 // The finally block still runs after this return, so the dialog is dismissed
					 // and the user is sent back to the list anyway.
					 return;
				 }  finally {
					 handler.sendEmptyMessage(0);
				 }
			}
		}.start();
	}
	
	public Handler handler = new Handler(){ 		
		@Override 		
		public void handleMessage(Message msg) { 			
			super.handleMessage(msg); 			
			// Runs on the main thread once the worker ends, whether or not the request succeeded;
			// the request's result is never looked at.
			pd.dismiss();
		
			Intent intent = new Intent();
			intent.setClass(AddMapActivity.this, MapActivity.class);
			//指点到MapActivity页面
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			startActivity(intent); 
		} 
	};

    // 关闭提交对话框，它不能比界面存活更久
    @Override
    protected void onDestroy() {
        // pd is null until PostSave has run.
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
