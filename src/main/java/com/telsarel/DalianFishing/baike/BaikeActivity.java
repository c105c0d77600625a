/*
 * Builds a two-level fishing-encyclopedia menu from the site's category page and opens article
 * lists from it. onCreate starts a worker thread that runs loadMenu. loadMenu fills groups from
 * each dt, and childs from each dl, inside the first div of class t_16. The worker then posts
 * message 1, and the handler, on the main thread, calls UpdateUI to bind the adapter and hide the
 * loading view. Clicking a group with no sub-categories, or clicking any child, starts BaikeList
 * with a title and a site-relative href joined to the site root.
 */
package com.telsarel.DalianFishing.baike;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsarel.DalianFishing.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BaikeActivity extends ExpandableListActivity {
	MyExpandableListAdapter adapter;
	private List<Map<String, Object>> groups;
	/**
	 * One entry per dl, matched to groups by index; a null entry marks a category whose dl had no
	 * dd rows.
	 */
	private List<List<Map<String, Object>>> childs;
	private ExpandableListView exList;
	private LinearLayout loading;
	private Thread mThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.baike_main);
		TextView tv = (TextView) findViewById(R.id.head_title);
		tv.setText("钓鱼百科");
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		exList = getExpandableListView();
		loading = (LinearLayout) findViewById(R.id.loading);
		// Keeps a second menu loader from starting while one is still running.
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {

				@Override
				public void run() {
					loadMenu();
					// Handing off through the handler keeps UpdateUI on the main thread, since
					// views must not be touched from the worker.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}

			};
			mThread.start();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				UpdateUI();
				break;
			}
		}
	};

	private void UpdateUI() {
		exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// groups without sub-categories open their article list directly
				if (childs.get(groupPosition) == null
						|| childs.get(groupPosition).size() <= 0) {
					String title = groups.get(groupPosition).get("title")
							.toString();
					String url = groups.get(groupPosition).get("url")
							.toString();
					String baseUrl = "http://diaoyu.baike.com";
					Intent intent = new Intent();
					intent.setClass(BaikeActivity.this, BaikeList.class);
					intent.putExtra("title", title);
					intent.putExtra("url", baseUrl + url);
					startActivity(intent);
				}
				// Returning false lets the list still expand the group as usual; for a group with
				// no children that shows nothing.
				return false;
			}
		});
		exList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				// Collapsing every other group keeps at most one category open at a time.
				for (int i = 0; i < groups.size(); i++) {
					if (groupPosition != i) {
						exList.collapseGroup(i);
					}
				}
			}
		});
		// Group rows show each map's title and child rows each map's child text, both in tv_title.
		adapter = new MyExpandableListAdapter(this, groups,
				R.layout.query_main_group_item, new String[] { "title" },
				new int[] { R.id.tv_title }, childs,
				R.layout.query_main_child_item, new String[] { "child" },
				new int[] { R.id.tv_title });
		setListAdapter(adapter);
		loading.setVisibility(View.GONE);

	}

	private void loadMenu() {

		Map<String, Object> data;
		try {

			// The lists are replaced before the fetch, so if the page cannot be read the UI still
			// gets empty lists and shows an empty menu.
			this.groups = new ArrayList<Map<String, Object>>();
			this.childs = new ArrayList<List<Map<String, Object>>>();
			String url = "http://diaoyu.baike.com/?m=category";
			// Blocking network read with a 5-second timeout, so it belongs on the worker thread.
			Document doc = Jsoup.connect(url).timeout(5000).get();
			Element div = doc.select("div[class=t_16]").first();
			Elements dts = div.select("dt");
			for (Element dt : dts) {
				data = new HashMap<String, Object>();
				data.put("title", dt.text());
				data.put("url", dt.select("a").attr("href"));
				groups.add(data);
			}

			Elements dls = div.select("dl");
			for (Element dl : dls) {
				Elements dds = dl.select("dd");
				List<Map<String, Object>> child = new ArrayList<Map<String, Object>>();
				// Null instead of an empty list; the group click handler checks for both and
				// treats either as a leaf.
				if (dds.size() == 0) {
					childs.add(null);
					continue;
				}
				for (Element dd : dds) {
					Elements links = dd.select("a");

					for (Element link : links) {
						Map<String, Object> childdata = new HashMap<String, Object>();
						childdata.put("icon", R.drawable.textfile);
						childdata.put("child", link.text());
						childdata.put("tag", link.attr("href"));

						child.add(childdata);
					}
				}
				childs.add(child);
			}
			System.out.println(childs);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called for child rows only; tag is the href read in loadMenu, so href "/x" becomes the site
	 * root followed by "/x".
	 */
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		String baseUrl = "http://diaoyu.baike.com";
		String title = childs.get(groupPosition).get(childPosition)
				.get("child").toString();
		String tag = childs.get(groupPosition).get(childPosition).get("tag")
				.toString();
		Intent intent = new Intent();
		intent.setClass(BaikeActivity.this, BaikeList.class);
		intent.putExtra("title", title);
		intent.putExtra("url", baseUrl + tag);
		startActivity(intent);
		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}
}
