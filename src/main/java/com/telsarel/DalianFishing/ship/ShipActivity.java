/*
 * Shows a paged list of boat rental listings, fetched as JSON from a server. When the last row
 * comes into view while the loading footer is still attached, a background thread requests the
 * page that starts at the current row count. The thread posts the rows to the main-thread handler,
 * tagged with that offset. The handler appends the rows only if the list has not grown in the
 * meantime, then UpdateUI decides whether the footer stays. Tapping a row opens its details, and
 * the add button opens the new-listing form, or the login screen when no user id is set.
 */
package com.telsarel.DalianFishing.ship;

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

public class ShipActivity extends Activity implements AbsListView.OnScrollListener {

	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private LinearLayout loadingLayout;
	private SimpleAdapter adapter;
	private Thread mThread;
	ListView lv;
	/**
	 * Used both as the request size and, through count % pageSize, to detect that a short final
	 * page has already arrived.
	 */
	static int pageSize = 20;
	String base_url = "http://fishing.example/dalianfishing/get_mob_ship.php";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 执行线程取得的返回处理
				List<Map<String, Object>> rows = (List<Map<String, Object>>) msg.obj;
				// 列表已变，这一页已过期
				if (msg.arg1 != listData.size()) break;
				// A reply tagged arg1 = 20 is appended only while listData still holds 20 rows. A
				// duplicate or late reply is dropped.
				listData.addAll(rows);
				// 没有更多数据
				if (rows.isEmpty()) lv.removeFooterView(loadingLayout);
				UpdateUI();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ship_main);

		TextView tv = (TextView) findViewById(R.id.head_title);
		tv.setText("租船信息");

		lv = (ListView) findViewById(R.id.lv_ship);
		View loadingView = LayoutInflater.from(this).inflate(
				R.drawable.loading_item, null);
		loadingLayout = (LinearLayout) loadingView
				.findViewById(R.id.loading_item);
		lv.addFooterView(loadingLayout);
		adapter = new SimpleAdapter(this, listData, R.layout.ship_listitem,
				new String[] { "cname", "tel", "cr_by", "comment" }, new int[] {
						R.id.tv_cname, R.id.tv_phone, R.id.tv_crby,
						R.id.tv_comment });

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the loading footer has no data behind it
				if (position >= listData.size()) {
					return;
				}
				Map<String, Object> item = listData.get(position);
				ShipDeclare dec = new ShipDeclare();
				// Every key must be present in the row map, because toString on a missing value
				// throws. The cr_by and comment values still carry the display suffixes added
				// during the fetch.
				dec.id = item.get("id").toString();
				dec.cname = item.get("cname").toString();
				dec.tel = item.get("tel").toString();
				dec.cr_by = item.get("cr_by").toString();
				dec.cr_date = item.get("cr_date").toString();
				dec.comment = item.get("comment").toString();
				dec.remark = item.get("remark").toString();

				Intent intent = new Intent(ShipActivity.this,
						ShipDetailActivity.class);
				intent.putExtra("ShipDeclare", dec);
				startActivity(intent);
			}
		});
		lv.setOnScrollListener(this);

		// 返回按钮
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 增加按钮
		Button btn_addnew = (Button) findViewById(R.id.btn_addnew);
		btn_addnew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Declare user = (Declare) getApplicationContext();
				// A null UID from the application object means no one is logged in.
				if (user.getUID() == null) {
					Intent intent = new Intent();
					intent.setClass(ShipActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent i = new Intent(ShipActivity.this, ShipAddNew.class);
					startActivity(i);
				}

			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		/*
		 * 其中，view表示该组件本身；firstVisibleItem表示第一个item的下标（第几条记录）；
		 * visibleItemCount表示可见item的总记录条数；totalItemCount表示总记录条数。
		 */
		// 没有页脚时数据已取完
		if (firstVisibleItem + visibleItemCount == totalItemCount && lv.getFooterViewsCount() > 0) {
			// Allows only one fetch thread to run at a time.
			if ((mThread == null || !mThread.isAlive())) {
				// The offset is read on the UI thread. The adapter count equals listData.size(),
				// and the handler compares that size against this offset.
				final int last = adapter.getCount();
				mThread = new Thread() {
					public void run() {
						// 新取的一页交给主线程加入列表
						List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
						try {
							// A nonzero remainder means a short page already arrived. For example,
							// last = 35 gives a remainder of 15, so no request is sent and an
							// empty list is posted.
							int rest = last % pageSize;

							if (rest == 0)// 数据完整
							{
								String url = base_url + "?last="
										+ last + "&page="
										+ pageSize;
								String strJson = HttpUtil.GetUrlData(url);
								JSONArray jArray = new JSONArray(strJson);
								for (int i = 0; i < jArray.length(); i++) {
									JSONObject json_data = jArray
											.getJSONObject(i);
									HashMap<String, Object> item = new HashMap<String, Object>();
									item.put("id", json_data.getString("id"));
									item.put("cname",
											json_data.getString("cname"));
									item.put("tel", json_data.getString("tel"));
									item.put("cr_by", json_data
											.getString("cr_by") + " 提供");
									item.put("cr_date",
											json_data.getString("cr_date"));
									item.put("remark",
											json_data.getString("remark"));
									item.put("comment", json_data
											.getString("comment") + " 条评论");
									rows.add(item);
								}
							}
						} catch (JSONException e) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(ShipActivity.this, "获取数据错误",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
						Message message = new Message();
						message.what = 1;
						// Carries the offset this page was requested for, so the handler can
						// discard stale replies.
						message.arg1 = last;
						message.obj = rows;
						handler.sendMessage(message);
					}
				};
				mThread.start();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private void UpdateUI() {
		// Runs when the first fetch returned nothing. The footer is removed so that scrolling
		// stops triggering fetches.
		if (adapter.isEmpty()) {
			lv.removeFooterView(loadingLayout);
			Toast.makeText(this, "没有数据", Toast.LENGTH_LONG).show();
		} else {
			// For example, 45 rows leaves a remainder of 5, which marks the end and removes the
			// footer. 40 rows leaves 0, so the list refreshes and the footer remains.
			int rest = adapter.getCount() % pageSize;
			if (rest > 0)// 说明已经取完所有数据
			{
				lv.removeFooterView(loadingLayout);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
