/*
 * Shows a list of forecast time steps for one of three forecast kinds and opens an image for the
 * tapped step. The caller passes a heading in "title" and a selector in "idx". setMenu1, setMenu2
 * or setMenu3 fills listData and calls UpdateUI, which binds the list and installs a click
 * listener. That listener uses idx again to pick runItemClick1, 2 or 3. Each of these builds a
 * "label&url" string and starts SeaWaveWebView with it in the "link" extra.
 */
package com.telsarel.DalianFishing.seawave;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telsarel.DalianFishing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeaWaveList  extends Activity {

	private ListView lv;
	/**
	 * Chooses both the menu that is built and the click handler that runs. It defaults to 0 when
	 * the extra is absent, in which case no list is set up.
	 */
	private int idx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baike_list);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		idx = intent.getIntExtra("idx", 0);

		TextView tv1 = (TextView) findViewById(R.id.head_title);
		tv1.setText(title);

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// There is no default case: any other idx leaves listData null and UpdateUI is never
		// called.
		switch (idx) {
			case 1: setMenu1(); break;
			case 2: setMenu2(); break;
			case 3: setMenu3(); break;
		}
	}
	
	/**
	 * Each row map uses the keys "icon" and "content", which must match the from-array in
	 * UpdateUI.
	 */
	private List<Map<String, Object>> listData;
	private SimpleAdapter adapter;
	
	/**
	 * Five rows whose positions 0–4 line up with the cases of runItemClick1. Adding, removing or
	 * reordering rows here requires the same change there.
	 */
	private void setMenu1()
	{
		listData = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> map;

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu3);
		map.put("content", "实时");
		listData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu3);
		map.put("content", "06小时预报");
		listData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu3);
		map.put("content", "12小时预报");
		listData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu3);
		map.put("content", "24小时预报");
		listData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu3);
		map.put("content", "48小时预报");
		listData.add(map);
		
		// Must come after listData is filled, because the adapter reads the list it is given.
		UpdateUI();
	}	
	
	/**
	 * Four rows matching runItemClick2 cases 0–3.
	 */
	private void setMenu2()
	{
		listData = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> map;

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu_green);
		map.put("content", "实时");
		listData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu_green);
		map.put("content", "24小时预报");
		listData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu_green);
		map.put("content", "48小时预报");
		listData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu_green);
		map.put("content", "72小时预报");
		listData.add(map);

		UpdateUI();
	}
	
	/**
	 * Same labels as setMenu2, but the click path goes through runItemClick3.
	 */
	private void setMenu3()
	{
		listData = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> map;

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu_green);
		map.put("content", "实时");
		listData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu_green);
		map.put("content", "24小时预报");
		listData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu_green);
		map.put("content", "48小时预报");
		listData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu_green);
		map.put("content", "72小时预报");
		listData.add(map);

		UpdateUI();
	}
	
	///
	/// 更新界面
	private void UpdateUI()
	{
		// SimpleAdapter pairs the keys and view ids by array position: "icon" goes to item_icon
		// and "content" to item_content.
		adapter = new SimpleAdapter(
				SeaWaveList.this, 
				listData,
				R.layout.seawave_menu, 
				new String[] { "icon", "content" },
				new int[] { R.id.item_icon, R.id.item_content });

		lv = (ListView) findViewById(R.id.lv_baike);

		lv.setAdapter(adapter);

		// idx is read at click time, so the handler matches the menu built in onCreate.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (idx) {
					case 1: runItemClick1(position); break;
					// The title argument becomes the prefix of the label, e.g. "海流" + "预报－实时"
					// gives "海流预报－实时".
					case 2: runItemClick2(position, "海流"); break;
					case 3: runItemClick3(position, "海温"); break;
				}
			}
		});
	}	
	
	///
	/// 点击事件
	private void runItemClick1(int i)
	{
		// The text before '&' is the label and the text after it is the image URL. The file
		// numbers do not follow the position: position 3 (24-hour) maps to xb04.png and position 4
		// (48-hour) maps to xb08.png. A position outside 0–4 does nothing.
		switch (i) 
		{
		case 0 :
		{
			String link = "海浪预报－实时&http://www.nmefc.gov.cn/chanpin/hyzh/wave/c-xb/xb00.png";
			
			Intent intent = new Intent(this, SeaWaveWebView.class);
			intent.putExtra("link", link);
			startActivity(intent);
		}
		break;
		case 1 :
		{
			String link = "海浪预报－06小时预报&http://www.nmefc.gov.cn/chanpin/hyzh/wave/c-xb/xb01.png";
			
			Intent intent = new Intent(this, SeaWaveWebView.class);
			intent.putExtra("link", link);
			startActivity(intent);
		}
		break;
		case 2 :
		{
			String link = "海浪预报－12小时预报&http://www.nmefc.gov.cn/chanpin/hyzh/wave/c-xb/xb02.png";
			
			Intent intent = new Intent(this, SeaWaveWebView.class);
			intent.putExtra("link", link);
			startActivity(intent);
		}
		break;
		case 3 :
		{
			String link = "海浪预报－24小时预报&http://www.nmefc.gov.cn/chanpin/hyzh/wave/c-xb/xb04.png";
			
			Intent intent = new Intent(this, SeaWaveWebView.class);
			intent.putExtra("link", link);
			startActivity(intent);
		}
		break;
		case 4 :
		{
			String link = "海浪预报－48小时预报&http://www.nmefc.gov.cn/chanpin/hyzh/wave/c-xb/xb08.png";
			
			Intent intent = new Intent(this, SeaWaveWebView.class);
			intent.putExtra("link", link);
			startActivity(intent);
		}
		break;
		}
	}
	
	/**
	 * Positions 0–3 map to the _uv_ images for 00, 24, 48 and 72; any other position does nothing.
	 */
	private void runItemClick2(int i, String title)
	{
		switch (i) 
		{
		case 0 :
		{
			String link = title+"预报－实时&http://www.nmefc.gov.cn/chanpin/hyhj/c-bh/00_uv_00.png";
			
			Intent intent = new Intent(this, SeaWaveWebView.class);
			intent.putExtra("link", link);
			startActivity(intent);
		}
		break;
		case 1 :
		{
			String link = title+"预报－24小时&http://www.nmefc.gov.cn/chanpin/hyhj/c-bh/24_uv_00.png";
			
			Intent intent = new Intent(this, SeaWaveWebView.class);
			intent.putExtra("link", link);
			startActivity(intent);
		}
		break;
		case 2 :
		{
			String link = title+"预报－48小时&http://www.nmefc.gov.cn/chanpin/hyhj/c-bh/48_uv_00.png";
			
			Intent intent = new Intent(this, SeaWaveWebView.class);
			intent.putExtra("link", link);
			startActivity(intent);
		}
		break;
		case 3 :
		{
			String link = title+"预报－72小时&http://www.nmefc.gov.cn/chanpin/hyhj/c-bh/72_uv_00.png";
			
			Intent intent = new Intent(this, SeaWaveWebView.class);
			intent.putExtra("link", link);
			startActivity(intent);
		}
		break;
		}
	}
	
	/**
	 * Mirrors runItemClick2 but uses the _T_ image files.
	 */
	private void runItemClick3(int i, String title)
	{
		switch (i) 
		{
		case 0 :
		{
			String link = title+"预报－实时&http://www.nmefc.gov.cn/chanpin/hyhj/c-bh/00_T_00.png";
			
			Intent intent = new Intent(this, SeaWaveWebView.class);
			intent.putExtra("link", link);
			startActivity(intent);
		}
		break;
		case 1 :
		{
			String link = title+"预报－24小时&http://www.nmefc.gov.cn/chanpin/hyhj/c-bh/24_T_00.png";
			
			Intent intent = new Intent(this, SeaWaveWebView.class);
			intent.putExtra("link", link);
			startActivity(intent);
		}
		break;
		case 2 :
		{
			String link = title+"预报－48小时&http://www.nmefc.gov.cn/chanpin/hyhj/c-bh/48_T_00.png";
			
			Intent intent = new Intent(this, SeaWaveWebView.class);
			intent.putExtra("link", link);
			startActivity(intent);
		}
		break;
		case 3 :
		{
			String link = title+"预报－72小时&http://www.nmefc.gov.cn/chanpin/hyhj/c-bh/72_T_00.png";
			
			Intent intent = new Intent(this, SeaWaveWebView.class);
			intent.putExtra("link", link);
			startActivity(intent);
		}
		break;
		}
	}
}
