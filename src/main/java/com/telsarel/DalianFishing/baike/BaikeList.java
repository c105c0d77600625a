/*
 * Shows a paged list of encyclopedia articles for the category passed in the intent, and opens one
 * in BaikeWebView on tap. Scrolling drives the loading. When the last row, at first only a loading
 * footer, comes into view, onScroll starts a worker that calls getData for page iPage. The worker
 * posts the rows back through the handler, which appends them to listData on the main thread.
 * UpdateUI then refreshes the list, or drops the footer once iPage passes iPageCount.
 */
package com.telsarel.DalianFishing.baike;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telsarel.DalianFishing.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BaikeList extends Activity implements AbsListView.OnScrollListener {
	/**
	 * Backing list for the SimpleAdapter; rows are added to it only in the handler, on the main
	 * thread.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;
	private ListView lv;
	private String url;
	/**
	 * Starts at 2 so page 1 is fetched before the real count is known; getData then replaces it
	 * with the count read from the page's pager.
	 */
	private int iPageCount = 2;
	private int iPage = 1;
	private LinearLayout loadingLayout;
	private Thread mThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.baike_list);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		// Gives the URL a page suffix that getData rewrites; for example "list.html" becomes
		// "list-1.html".
		url = url.replace(".html", "-1.html");

		TextView tv1 = (TextView) findViewById(R.id.head_title);
		tv1.setText(title);

		lv = (ListView) findViewById(R.id.lv_baike);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.drawable.loading_item, null);
		loadingLayout = (LinearLayout) layout.findViewById(R.id.loading_item);
		lv.addFooterView(loadingLayout);

		adapter = new SimpleAdapter(this, listData, R.layout.baike_listitem,
				new String[] { "icon", "title", "remark" }, new int[] {
						R.id.iv_icon, R.id.tv_title, R.id.tv_remark });
		// SimpleAdapter's own ImageView binding takes resource ids or URI strings, not a Bitmap;
		// returning false for other values lets it bind the text columns itself.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean handled = false;
				if (view instanceof ImageView && data instanceof Bitmap) {
					ImageView iv = (ImageView) view;
					iv.setImageBitmap((Bitmap) data);
					handled = true;
				}
				return handled;
			}
		});
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The loading footer row sits past the data and opens nothing.
				if (position >= listData.size()) {
					return;
				}
				Map<String, Object> item = listData.get(position);
				Intent intent = new Intent();
				intent.setClass(BaikeList.this, BaikeWebView.class);
				intent.putExtra("title", item.get("fullTitle").toString());
				intent.putExtra("url", item.get("url").toString());
				startActivity(intent);
			}
		});
		lv.setOnScrollListener(this);

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last row, footer included, is on screen; this also holds on first layout
		// with only the footer, which starts loading page 1.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			// Only one fetch runs at a time; scroll events during a fetch are ignored.
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread() {
					@Override
					public void run() {
						// The page's rows go to the main thread, which adds them to listData.
						List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
						// Past the last page nothing is fetched and an empty row list is posted,
						// so UpdateUI removes the footer.
						if (iPage <= iPageCount) {
							// A failed fetch keeps iPage, so the next scroll retries that page.
							if (!getData(rows)) {
								handler.sendEmptyMessage(2);
								return;
							}
							iPage++;
						}
						Message message = new Message();
						message.what = 1;
						message.obj = rows;
						handler.sendMessage(message);
					}
				};
				mThread.start();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listData.addAll((List<Map<String, Object>>) msg.obj);
				UpdateUI();
				break;
			case 2:
				// No UpdateUI: its relayout would call onScroll and refetch at once.
				Toast.makeText(BaikeList.this, "获取数据错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private boolean getData(List<Map<String, Object>> rows) {
		int last = url.lastIndexOf("-");
		// Replaces the number after the last dash with iPage; "list-1.html" with iPage 3 gives
		// "list-3.html".
		String pageUrl = url.substring(0, last) + "-" + iPage + ".html";
		try {
			Document doc = Jsoup.connect(pageUrl).timeout(30000).get();
			Element dl = doc.getElementById("article-list");
			Elements dds = dl.select("dd");
			for (Element dd : dds) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				// Each row's icon is downloaded synchronously, one request per row, still on the
				// worker thread.
				URL iconUrl = new URL(dd.select("div[class=news_lpic]").select("img")
						.first().attr("src"));
				InputStream in = iconUrl.openStream();
				Bitmap bm = BitmapFactory.decodeStream(in);
				item.put("icon", bm);
				in.close();
				String strTitle = dd.select("div[class=t_5_t]").select("a")
						.first().text();
				item.put("fullTitle", strTitle);
				// Titles of 13 or more characters keep 12 plus "...", so a 20-character title
				// shows as 15; fullTitle keeps the whole text for the article screen.
				if (strTitle.length() >= 13) {
					strTitle = strTitle.substring(0, 12) + "...";
				}

				item.put("title", strTitle);
				String strRemark = dd.select("p").html();
				// 7 is the length of "</span>", so the remark starts right after the first closing
				// span and then ends before the next "<a" tag.
				strRemark = strRemark.substring(
						strRemark.indexOf("</span>") + 7, strRemark.length());
				strRemark = strRemark.substring(0, strRemark.indexOf("<a"))
						.trim();
				// Remarks of 30 or more characters become 27 characters plus "...", exactly 30.
				if (strRemark.length() >= 30) {
					strRemark = strRemark.substring(0, 27) + "...";
				}
				item.put("remark", strRemark);
				item.put("url", dd.select("a").first().attr("href"));
				rows.add(item);
			}
			// Any failure reading the pager, such as a list with no pagenum div, sets the count to
			// 1, so no further page is requested.
			try {
				Element div = doc.select("div[class=pagenum]").first();
				Element lastPage = div.select("a[class!=btnnum btnnum_no]").last();
				iPageCount = Integer.valueOf(lastPage.text()).intValue();
			} catch (Exception e) {
				iPageCount = 1;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		return true;
	}

	private void UpdateUI() {
		// SimpleAdapter reads listData directly, so it sees the rows the handler added.
		if (adapter.isEmpty()) {
			lv.removeFooterView(loadingLayout);
			Toast.makeText(this, "没有数据", Toast.LENGTH_LONG).show();
		} else {
			// iPage was already incremented past the fetched page, so after the last page iPage
			// equals iPageCount + 1 and the footer is removed.
			if (iPage > iPageCount) {
				lv.removeFooterView(loadingLayout);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
