/*
 * Top-level menu of five forecast entries. Tapping row 0 opens SeaWaveNewCoasta and row 1 opens
 * SeaWaveCoasta. Rows 2–4 open SeaWaveList with the row's own title and an idx of 1, 2 or 3, which
 * selects that screen's menu.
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

public class SeaWaveMain extends Activity
{	
	private ListView 				lv;
	/**
	 * Kept as a field so runItemClick can read the tapped row's title.
	 */
	private List<Map<String, Object>>listData;	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baike_list);

		TextView tv_title = (TextView) findViewById(R.id.head_title);
		tv_title.setText("海洋预报");

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lv = (ListView) findViewById(R.id.lv_baike);

		listData = new ArrayList<Map<String, Object>>();

		Map<String, Object> map;

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu2);
		map.put("title", "沿岸天气预报");
		listData.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu1);
		map.put("title", "近海海浪预报");
		listData.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu3);
		map.put("title", "海浪预报");
		listData.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu_green);
		map.put("title", "海流预报");
		listData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu_red);
		map.put("title", "海温预报");
		listData.add(map);

		// Binds "icon" to iv_group and "title" to tv_title by array position.
		SimpleAdapter adapter = new SimpleAdapter(
				SeaWaveMain.this, 
				listData,
				R.layout.query_main_group_item, 
				new String[] { "icon", "title" },
				new int[] { R.id.iv_group, R.id.tv_title });

		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				runItemClick(position);
			}
		});
	}
	
	///
	/// 点击事件
	private void runItemClick(int i)
	{
		// The position equals the index in listData, so the order of the rows above must match
		// these cases.
		switch (i) 
		{
		case 0 :
		{
			Intent intent = new Intent();
			intent.setClass(this, SeaWaveNewCoasta.class);
			startActivity(intent);
		}	
		break;
		case 1 :
		{
			Intent intent = new Intent();
			intent.setClass(this, SeaWaveCoasta.class);
			startActivity(intent);
		}
		break;
		case 2 :
		{
			Intent intent = new Intent();
			intent.setClass(this, SeaWaveList.class);
			intent.putExtra("title", listData.get(i).get("title").toString());
			// idx is the position minus one for rows 2–4. For example, row 3 ("海流预报") sends idx 2,
			// which makes SeaWaveList build setMenu2 and use runItemClick2.
			intent.putExtra("idx", 1);
			startActivity(intent);
		}
		break;
		case 3 :
		{
			Intent intent = new Intent();
			intent.setClass(this, SeaWaveList.class);
			intent.putExtra("title", listData.get(i).get("title").toString());
			intent.putExtra("idx", 2);
			startActivity(intent);
		}
		break;
		case 4 :
		{
			Intent intent = new Intent();
			intent.setClass(this, SeaWaveList.class);
			intent.putExtra("title", listData.get(i).get("title").toString());
			intent.putExtra("idx", 3);
			startActivity(intent);
		}
		break;
		}
	}
}
