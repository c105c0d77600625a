/*
 * Tests the sea forecast screens: the main list, the three image menus, the offshore page parsed
 * into two tables of cells, the coastal page cleaned into HTML, and what happens when fetching
 * fails or the screen is left mid-load. Pages come from a Backend built in setUp; tests that fetch
 * register their pages and start it. The helpers read a TextView, read the last HTML loaded into
 * the WebView, start an activity, and click a row of the lv_baike list, returning the intent that
 * click started.
 */
package com.telsarel.DalianFishing.seawave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsarel.DalianFishing.Backend;
import com.telsarel.DalianFishing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SeaWaveTest {
	Backend b;

	@Before
	public void setUp() throws Exception {
		b = new Backend();
	}

	@After
	public void tearDown() {
		b.stop();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String html(Activity a) {
		ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) a.findViewById(R.id.WebView01)).getLastLoadDataWithBaseURL();
		// null means nothing has been loaded into the WebView.
		return d == null ? null : d.data;
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static Intent click(Activity a, int pos) {
		ListView lv = a.findViewById(R.id.lv_baike);
		lv.performItemClick(null, pos, pos);
		// getNextStartedActivity consumes the intent, so each click's result is read once.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void mainEntriesOpenTheirScreens() {
		Activity a = start(SeaWaveMain.class, null);
		Class<?>[] to = { SeaWaveNewCoasta.class, SeaWaveCoasta.class, SeaWaveList.class, SeaWaveList.class, SeaWaveList.class };
		String[] title = { null, null, "海浪预报", "海流预报", "海温预报" };
		for (int i = 0; i < 5; i++) {
			Intent n = click(a, i);
			assertEquals(to[i].getName(), n.getComponent().getClassName());
			assertEquals(title[i], n.getStringExtra("title"));
			// getIntExtra's default is 0, so the first two entries may pass 0 or no idx at all.
			// The three list entries pass 1 to 3: i = 3 gives idx 2 with title 海流预报.
			assertEquals(i < 2 ? 0 : i - 1, n.getIntExtra("idx", 0));
		}
	}

	@Test
	public void menusOpenTheirImages() {
		// The row picked in each menu is row 1 for idx 1, row 3 for idx 2 and row 0 for idx 3.
		int[] pos = { 1, 3, 0 };
		// Each link is a title and an image address joined by '&', which are split apart below.
		String[] link = { "海浪预报－06小时预报&http://www.nmefc.gov.cn/chanpin/hyzh/wave/c-xb/xb01.png",
				"海流预报－72小时&http://www.nmefc.gov.cn/chanpin/hyhj/c-bh/72_uv_00.png",
				"海温预报－实时&http://www.nmefc.gov.cn/chanpin/hyhj/c-bh/00_T_00.png" };
		for (int idx = 1; idx <= 3; idx++) {
			Activity a = start(SeaWaveList.class, new Intent().putExtra("idx", idx).putExtra("title", "t"));
			// The idx 1 menu has five rows, and the other two have four.
			assertEquals(idx == 1 ? 5 : 4, ((ListView) a.findViewById(R.id.lv_baike)).getCount());
			Intent n = click(a, pos[idx - 1]);
			assertEquals(SeaWaveWebView.class.getName(), n.getComponent().getClassName());
			assertEquals(link[idx - 1], n.getStringExtra("link"));
			Activity w = start(SeaWaveWebView.class, n);
			String[] l = link[idx - 1].split("&");
			assertEquals(l[0], text(w, R.id.head_title));
			// The image size depends on the menu: 600 × 450 pixels for idx 1 and 400 × 300
			// otherwise.
			assertTrue(html(w).contains("width='" + (idx == 1 ? 600 : 400) + "px' height='" + (idx == 1 ? 450 : 300) + "px' src=" + l[1] + " "));
		}
	}

	static String table(String p) {
		// The first table is a placeholder the parser must pass over. The second holds the date
		// cell and sixteen data cells numbered p0 to p15.
		StringBuilder s = new StringBuilder("<table><tr><td>x</td></tr></table><table><tr><td class=\"bk_19-1\">" + p + "日期</td>");
		for (int i = 0; i < 16; i++) {
			s.append("<td class=\"bk_19-2\">" + p + i + "</td>");
		}
		return s + "</tr></table>";
	}

	@Test
	public void offshoreFillsBothTablesAndDate() throws Exception {
		// Page id 2 feeds the h tables and id 1 the b tables, and the h page's date cell becomes
		// the heading.
		b.file("www.nmefc.gov.cn/nr/showjh.aspx?id=2", table("h")).file("www.nmefc.gov.cn/nr/showjh.aspx?id=1", table("b")).start();
		Activity a = start(SeaWaveCoasta.class, null);
		Backend.waitFor(() -> text(a, R.id.head_title).equals("h日期"));
		for (String t : new String[] { "h", "b" }) {
			for (int r = 1; r <= 2; r++) {
				for (int c = 1; c <= 5; c++) {
					int id = a.getResources().getIdentifier("tv" + t + r + "_" + c, "id", a.getPackageName());
					// Row 1 shows cells 3 to 7 and row 2 shows cells 11 to 15, so tvh2_5 holds
					// "h15" and tvb1_1 holds "b3".
					assertEquals(t + (c + (r == 1 ? 2 : 10)), text(a, id));
				}
			}
		}
		// The loading dialog closes after a successful load.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void coastalLoadsCleanedTableAndAuthor() throws Exception {
		// Script elements sit inside both the author block and a table cell, and all of them must
		// be gone from the result.
		b.file("www.nmc.gov.cn/publish/marine/newcoastal.htm", "<div class=\"author\">中央气象台<script>a()</script></div>"
				+ "<table id=\"datatable\"><tr><td>渤海</td><td>北风5级<script>bad()</script></td></tr></table>").start();
		Activity a = start(SeaWaveNewCoasta.class, null);
		Backend.waitFor(() -> html(a) != null);
		String h = html(a);
		// The author line is centred, with " 发布" appended, before the table.
		assertTrue(h, h.startsWith("<center>中央气象台 发布</center><table "));
		assertTrue(h, h.contains("<td>渤海</td>") && h.contains("北风5级") && h.endsWith("</table></br></br>"));
		assertFalse(h, h.contains("script"));
	}

	@Test
	public void failedFetchLeavesScreensEmpty() throws Exception {
		// The Backend is started with no pages, so every fetch fails, the heading keeps its
		// built-in text and the cells stay empty.
		b.start();
		Activity a = start(SeaWaveCoasta.class, null);
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("近海海浪预报", text(a, R.id.head_title));
		assertEquals("", text(a, R.id.tvh1_1) + text(a, R.id.tvb2_5));
		Activity n = start(SeaWaveNewCoasta.class, null);
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(html(n));
	}

	@Test
	public void leavingDuringTheLoadClosesTheDialog() throws Exception {
		java.net.ServerSocket s = Backend.hang();
		ActivityController<SeaWaveNewCoasta> c = Robolectric.buildActivity(SeaWaveNewCoasta.class).setup();
		c.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		s.close();
		// The sleep gives the ended fetch time to finish, and the idle runs whatever it posted to
		// the main thread. The test passes as long as that raises no exception.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
