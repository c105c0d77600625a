/*
 * Robolectric tests for the encyclopedia screens, served by a stub server that Backend sets up.
 * setUp seeds the category page with three groups holding 0, 3 and 1 sub-entries. Each test adds
 * the pages it needs, starts the server and drives BaikeActivity, BaikeList or BaikeWebView. The
 * tests cover the menu's groups and children, which activity and extras a click opens, paging of
 * article lists with shortened titles and remarks, fetching a failed page again, and cleaning an
 * article's HTML.
 */
package com.telsarel.DalianFishing.baike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsarel.DalianFishing.Backend;
import com.telsarel.DalianFishing.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaikeTest {
	/**
	 * Relative links such as /c/a.html are expected to reach started intents with this prefix.
	 */
	static final String SITE = "http://diaoyu.baike.com";
	Backend b;

	@Before
	public void setUp() throws Exception {
		// The first group has no dd and must show no children. The second spreads three children
		// over two dd elements, and all three must appear in order. The third has one.
		b = new Backend().file("diaoyu.baike.com/?m=category", "<div class=\"t_16\">"
				+ "<dl><dt><a href=\"/c/a.html\">海钓</a></dt></dl>"
				+ "<dl><dt><a href=\"/c/b.html\">鱼类</a></dt><dd><a href=\"/c/b1.html\">海鱼</a><a href=\"/c/b2.html\">淡水鱼</a></dd>"
				+ "<dd><a href=\"/c/b3.html\">虾蟹</a></dd></dl>"
				+ "<dl><dt><a href=\"/c/c.html\">钓具</a></dt><dd><a href=\"/c/c1.html\">鱼竿</a></dd></dl></div>");
	}

	@After
	public void tearDown() {
		// Stop does nothing if the test never started the server.
		b.stop();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	BaikeActivity menu() throws Exception {
		b.start();
		BaikeActivity a = Robolectric.buildActivity(BaikeActivity.class).setup().get();
		// The loading view going away shows that the category page has been fetched and parsed.
		Backend.waitFor(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
		return a;
	}

	static void opens(BaikeActivity a, String title, String url) {
		// getNextStartedActivity consumes the intent it returns, so each call checks the next
		// start.
		Intent n = shadowOf(a).getNextStartedActivity();
		assertEquals(BaikeList.class.getName(), n.getComponent().getClassName());
		assertEquals(title, n.getStringExtra("title"));
		assertEquals(SITE + url, n.getStringExtra("url"));
	}

	@Test
	public void listsCategoriesWithTheirSubEntries() throws Exception {
		BaikeActivity a = menu();
		ExpandableListView ex = a.getExpandableListView();
		String[] g = { "海钓", "鱼类", "钓具" };
		int[] n = { 0, 3, 1 };
		assertEquals(3, a.adapter.getGroupCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(g[i], text(a.adapter.getGroupView(i, false, null, ex), R.id.tv_title));
			assertEquals(n[i], a.adapter.getChildrenCount(i));
		}
		assertEquals("虾蟹", text(a.adapter.getChildView(1, 2, true, null, ex), R.id.tv_title));
		assertEquals("鱼竿", text(a.adapter.getChildView(2, 0, true, null, ex), R.id.tv_title));
	}

	@Test
	public void categoryWithoutSubEntriesOpensItsList() throws Exception {
		BaikeActivity a = menu();
		ExpandableListView ex = a.getExpandableListView();
		// Flat position 1 is the group 鱼类, which has children, so the click expands it and starts
		// nothing. Position 0 is 海钓, which has none, so the click opens its list.
		ex.performItemClick(null, 1, 1);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(ex.isGroupExpanded(1));
		ex.performItemClick(null, 0, 0);
		opens(a, "海钓", "/c/a.html");
	}

	@Test
	public void subEntryOpensItsList() throws Exception {
		BaikeActivity a = menu();
		ExpandableListView ex = a.getExpandableListView();
		// With only group 2 expanded, flat positions 0 to 2 are the groups and 3 is its only
		// child, 鱼竿.
		ex.expandGroup(2);
		ex.performItemClick(null, 3, 3);
		opens(a, "鱼竿", "/c/c1.html");
	}

	/**
	 * Builds an article-list page from title/remark pairs. Each item links to /doc/i.html, where i
	 * is the item's index in the array (0, 2, 4…), so the first item is always /doc/0.html. Every
	 * page gets the same pager, listing pages 1 and 2.
	 */
	static String page(String... items) {
		StringBuilder s = new StringBuilder("<dl id=\"article-list\">");
		for (int i = 0; i < items.length; i += 2) {
			s.append("<dd><div class=\"news_lpic\"><a href=\"/doc/" + i + ".html\"><img src=\"http://img.baike.com/p.png\"></a></div>"
					+ "<div class=\"t_5_t\"><a href=\"x\">" + items[i] + "</a></div><p><span>摘要：</span> " + items[i + 1]
					+ " <a href=\"x\">详细</a></p></dd>");
		}
		return s + "</dl><div class=\"pagenum\"><a class=\"btnnum btnnum_no\">上一页</a><a>1</a><a>2</a>"
				+ "<a class=\"btnnum btnnum_no\">下一页</a></div>";
	}

	@Test
	public void articleListPagesWithPicturesUntilTheLastPage() throws Exception {
		String remark = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
		// Pages are fetched as b1-1, b1-2 and so on for the list url /c/b1.html. The third page is
		// served, but the test expects none of its rows.
		b.file("diaoyu.baike.com/c/b1-1.html", page("黑鲷的钓法与饵料选择技巧大全", remark, "鲈鱼", "短"))
				.file("diaoyu.baike.com/c/b1-2.html", page("鲅鱼", "r"))
				.file("diaoyu.baike.com/c/b1-3.html", page("不该出现", "r"))
				.file("img.baike.com/p.png", "").start();
		// The decoded bytes replace the empty image file, so the rows' icon can load as a bitmap.
		Files.write(new File(b.dir, "img.baike.com/p.png").toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		BaikeList a = Robolectric.buildActivity(BaikeList.class,
				new Intent().putExtra("title", "海鱼").putExtra("url", SITE + "/c/b1.html")).setup().get();
		ListView lv = a.findViewById(R.id.lv_baike);
		assertEquals("海鱼", text(a.getWindow().getDecorView(), R.id.head_title));
		// Each pass reports the list as scrolled to its end, which asks for the next page. The
		// footer is gone once the last page is in.
		Backend.waitFor(() -> {
			a.onScroll(lv, 0, lv.getCount(), lv.getCount());
			return lv.getFooterViewsCount() == 0;
		});
		// One more end-of-list scroll, a pause and an idle after the footer is gone must add
		// nothing: the count stays 3.
		a.onScroll(lv, 0, 3, 3);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, lv.getCount());
		View v = lv.getAdapter().getView(0, null, lv);
		// The 14-character title keeps its first 12 characters plus "...".
		assertEquals("黑鲷的钓法与饵料选择技巧...", text(v, R.id.tv_title));
		// The 30-character remark keeps 27 characters plus "...". The 摘要： label, the spaces around
		// the remark and the 详细 link are not part of it, and the short remark 短 stays whole.
		assertEquals(remark.substring(0, 27) + "...", text(v, R.id.tv_remark));
		assertTrue(((ImageView) v.findViewById(R.id.iv_icon)).getDrawable() instanceof BitmapDrawable);
		assertEquals("短", text(lv.getAdapter().getView(1, null, lv), R.id.tv_remark));
		assertEquals("鲅鱼", text(lv.getAdapter().getView(2, null, lv), R.id.tv_title));
		// The click passes the raw href /doc/0.html and the full title, not the shortened one.
		lv.performItemClick(null, 0, 0);
		Intent n = shadowOf(a).getNextStartedActivity();
		assertEquals(BaikeWebView.class.getName(), n.getComponent().getClassName());
		assertEquals("黑鲷的钓法与饵料选择技巧大全", n.getStringExtra("title"));
		assertEquals("/doc/0.html", n.getStringExtra("url"));
	}

	@Test
	public void failedPageIsFetchedAgainAndItsRowsAddedOnTheMainThread() throws Exception {
		// No list page is served yet, so the first fetch fails with a toast.
		b.file("img.baike.com/p.png", "").start();
		BaikeList a = Robolectric.buildActivity(BaikeList.class,
				new Intent().putExtra("title", "海鱼").putExtra("url", SITE + "/c/b1.html")).setup().get();
		ListView lv = a.findViewById(R.id.lv_baike);
		a.onScroll(lv, 0, 1, 1);
		Backend.waitFor(() -> "获取数据错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure there is no article row, so a click at position 0 must start nothing.
		lv.performItemClick(null, 0, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		// The page is served now, and a second end-of-list scroll fetches it again.
		b.file("diaoyu.baike.com/c/b1-1.html", page("鲈鱼", "r", "鲅鱼", "r"));
		a.onScroll(lv, 0, 1, 1);
		// Waits until the worker has posted work to the main looper, without running that work.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		// Until the main looper runs, the count stays at 1. After the posted work adds the page's
		// two articles, it is 3.
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("鲈鱼", text(lv.getAdapter().getView(0, null, lv), R.id.tv_title));
	}

	@Test
	public void articleShowsItsCleanedBody() throws Exception {
		// The body in div.nw_cot holds a script and an onclick attribute. The page shown must drop
		// both and keep the other markup.
		b.file("diaoyu.baike.com/doc/0.html", "<div class=\"nw_cot\"><p>钓法<b>要点</b></p><script>x()</script>"
				+ "<img src=\"http://a.cn/b.png\" onclick=\"y()\"></div>").start();
		BaikeWebView a = Robolectric.buildActivity(BaikeWebView.class,
				new Intent().putExtra("title", "黑鲷").putExtra("url", "/doc/0.html")).setup().get();
		WebView w = a.findViewById(R.id.WebView01);
		// Waits until the WebView has received HTML through loadDataWithBaseURL.
		Backend.waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
		String h = shadowOf(w).getLastLoadDataWithBaseURL().data;
		assertEquals("黑鲷", text(a.getWindow().getDecorView(), R.id.head_title));
		// The kept body must end with two appended line breaks.
		assertTrue(h, h.contains("<p>钓法<b>要点</b></p>") && h.contains("<img src=\"http://a.cn/b.png\">") && h.endsWith("<br/><br/>"));
		assertFalse(h, h.contains("script") || h.contains("onclick"));
	}
}
