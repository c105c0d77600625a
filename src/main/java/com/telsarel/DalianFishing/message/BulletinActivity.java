/*
 * Shows a list of bulletins that loads one page at a time as the user scrolls to the bottom.
 * Reaching the end of the list starts a background thread, at most one at a time. The thread asks
 * the server for the page after the rows already held, parses the JSON array into row maps and
 * posts them to the handler on the main thread. The handler appends the page only if the list has
 * not changed size meanwhile, then decides whether the loading footer stays. The static GetFirst
 * fetches one bulletin text on the calling thread.
 */
package com.telsarel.DalianFishing.message;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telsarel.DalianFishing.R;
import com.telsarel.DalianFishing.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletinActivity extends Activity implements AbsListView.OnScrollListener {

	String base_url = "http://api.example/dalianfishing/get_mob_bulletin.php";
	private static final int DOWN_UPDATE = 0;
	private static final int DOWN_OVER = 1;
	private ArrayList<HashMap<String, Object>> list;
	private SimpleAdapter adapter;
	/**
	 * Rows asked for per request, and also the divisor that decides whether another page may
	 * exist; DOWN_OVER raises it by one.
	 */
	private int pageSize = 20;
	private Thread mThread;
	private LinearLayout loadingLayout;
	private ListView lv;
	/**
	 * Set after the no-data toast has shown once, so it never repeats.
	 */
	private boolean isBreak = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulletin_main);

		InitControl();
	}

	private void InitControl() {
		TextView title = (TextView) this.findViewById(R.id.head_title);
		title.setText("公告列表");

		Button btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				BulletinActivity.this.finish();
			}
		});

		lv = (ListView) findViewById(R.id.lv_message);

		list = new ArrayList<HashMap<String, Object>>();

		// The loading indicator sits as a list footer while more pages may come and is removed
		// once loading ends.
		loadingLayout = (LinearLayout) LayoutInflater.from(
				BulletinActivity.this).inflate(R.drawable.loading_item, null)
				.findViewById(R.id.loading_item);
		lv.addFooterView(loadingLayout);

		adapter = new SimpleAdapter(BulletinActivity.this, list,
				R.layout.message_listitem, new String[] { "mess", "cr_by",
						"cr_date", }, new int[] { R.id.tv_message,
						R.id.tv_crby, R.id.tv_crdate, });
		lv.setAdapter(adapter);

		lv.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last visible row is the last row, footer included; with no data the footer
		// alone gives 0 + 1 == 1, so the first page loads at once.
		boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;

		if (loadMore) {
			// A scroll while a fetch is still alive starts nothing.
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread() {
					@Override
					public void run() {
						DownThread();
					}
				};
				mThread.start();
			}
		}
	}

	private void DownThread() {
		try {
			int CurReplyCnt = adapter.getCount();
			// A count that is not a multiple of pageSize means the last page came back short, so
			// no request is made; e.g. 45 rows with pageSize 20 leaves 5.
			int intMod = CurReplyCnt % pageSize;

			// 判断加载是否结束
			if (intMod == 0) {
				// last is the number of rows already held, so the server returns the page after
				// them.
				String strURL = base_url + "?last=" + CurReplyCnt
						+ "&page=" + pageSize;
				String strJson = HttpUtil.GetUrlData(strURL);
				JSONArray jArray = new JSONArray(strJson);

				ArrayList<HashMap<String, Object>> listdata = new ArrayList<HashMap<String, Object>>();

				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);

					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("mess", json_data.getString("mess"));
					item.put("cr_by", json_data.getString("cr_by"));
					item.put("cr_date", json_data.getString("cr_date"));
					listdata.add(item);
				}

				// An empty page ends loading, but the empty update below is still posted, so
				// UpdateUI still runs.
				if (listdata.size() <= 0) {
					handler.sendEmptyMessage(DOWN_OVER);
				}
				// 新取的一页交给主线程加入列表
				handler.obtainMessage(DOWN_UPDATE, CurReplyCnt, 0, listdata).sendToTarget();

			}
		} catch (Exception e) {
			// Network and JSON failures alike end loading as an empty page does; the toast has to
			// be shown from the UI thread.
			handler.sendEmptyMessage(DOWN_OVER);
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(BulletinActivity.this, "获取数据错误", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void UpdateUI() {
		// Called after the new rows have been added to list.
		if (adapter.isEmpty()) {
			if (isBreak == false) {
				lv.removeFooterView(loadingLayout);
				Toast.makeText(BulletinActivity.this, "没有查询到数据", Toast.LENGTH_SHORT)
						.show();
				isBreak = true;
			}
		} else {
			int CurReplyCnt = adapter.getCount();
			int intMod = CurReplyCnt % pageSize;

			// A remainder above zero marks a short final page, so the footer goes; a full page
			// only refreshes the rows and keeps the footer for the next scroll.
			if (intMod > 0) {
				lv.removeFooterView(loadingLayout);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// 列表已变，这一页已过期
				if (msg.arg1 != list.size()) break;
				list.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				UpdateUI();
				break;
			case DOWN_OVER:
				lv.removeFooterView(loadingLayout);
				// A larger divisor makes the held count stop being a multiple, e.g. 20 rows with
				// pageSize 21 leaves 20, so later scrolls fetch nothing.
				pageSize++;
				break;
			}
		}
	};

	/**
	 * Blocks the caller for the request; if the array has several entries the last one's mess is
	 * returned, and an empty array or unparsable JSON yields the default text.
	 */
	public static String GetFirst() {
		String Result = "当前无公告";
		try {
			String strURL = "http://api.example/dalianfishing/get_mob_bulletin_first.php";
			String strJson = HttpUtil.GetUrlData(strURL);
			JSONArray jArray = new JSONArray(strJson);

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				Result = json_data.getString("mess");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return Result;
	}

}
