/*
 * Drives the ship, website, map and message screens, their add forms and their detail pages in
 * Robolectric against a server seeded from tab-separated tables, checking paging, empty lists, the
 * login step before adding, contact intents, comments and the prompts for empty fields. Each test
 * seeds tables on b and then calls start(), which sets the proxy so the app's requests reach that
 * server. The static helpers chain together: add logs in, opens a list, follows its add button to
 * the form, fills and saves it, and reopens the list; comments then works on a detail screen
 * already shown.
 */
package com.telsarel.DalianFishing.ship;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.*;
import com.telsarel.DalianFishing.*;
import com.telsarel.DalianFishing.map.*;
import com.telsarel.DalianFishing.message.*;
import com.telsarel.DalianFishing.system.*;
import java.util.Map;
import java.util.stream.IntStream;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ShipTest {
	/**
	 * Replaced before each test by setUp and stopped after it; tests with no seeded tables still
	 * call start() so the app talks to an empty server.
	 */
	public static Backend b;

	@Before public void setUp() throws Exception { b = new Backend(); }
	@After public void tearDown() { b.stop(); }

	/**
	 * setup() runs the activity through create, start and resume, so its views exist and its first
	 * loads have begun.
	 */
	public static <T extends Activity> T start(Class<T> c, Intent i) { return Robolectric.buildActivity(c, i).setup().get(); }
	public static void click(Activity a, int id) { a.findViewById(id).performClick(); }
	public static void type(Activity a, int id, String s) { ((TextView) a.findViewById(id)).setText(s); }
	/**
	 * Robolectric queues each started intent and this takes the next one, so it gives null when
	 * nothing new was started (checked after the footer click below).
	 */
	public static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }
	public static void login() { ((Declare) RuntimeEnvironment.getApplication()).setUID("bob"); }
	public static Object row(ListView lv, int i, String key) { return ((Map<?, ?>) lv.getItemAtPosition(i)).get(key); }
	/**
	 * Row i is the format filled with i, from 1; for example rows("cname", 2, "boat%d") gives
	 * {"cname", "boat1", "boat2"}.
	 */
	public static String[] rows(String head, int n, String row) {
		String[] r = new String[n + 1];
		r[0] = head;
		for (int i = 1; i <= n; i++) r[i] = String.format(row, i);
		return r;
	}
	/** Opens the list's add form and saves it once filled; returns a new list started after the save. */
	public static <T extends Activity> T add(Class<T> list, Class<? extends Activity> form, Object... fill) throws Exception {
		login();
		Activity l = start(list, null);
		click(l, R.id.btn_addnew);
		Intent i = next(l);
		// The add button must open exactly the given form, not the login screen, since login() ran
		// first.
		assertEquals(form.getName(), i.getComponent().getClassName());
		Activity f = start(form, i);
		// fill holds pairs of a view id and its text, hence k and k + 1 and the step of 2.
		for (int k = 0; k < fill.length; k += 2) type(f, (Integer) fill[k], (String) fill[k + 1]);
		click(f, R.id.btn_save);
		// The form finishes once its save is done; reading the list before that could miss the new
		// row.
		Backend.waitFor(f::isFinishing);
		// A new list instance loads from the server again, so it shows what the save stored.
		return start(list, null);
	}
	/** Call, SMS, and share by mail (0) or SMS (1) on a detail screen. */
	public static void contact(Activity d, String tel, String name) {
		click(d, R.id.btn_tel);
		assertEquals(Uri.parse("tel://" + tel), next(d).getData());
		click(d, R.id.btn_send);
		Intent sms = next(d);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:" + tel), sms.getData());
		// Dialog 1 is the share chooser: item 0 sends by mail and item 1 by SMS.
		d.showDialog(1);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent mail = next(d);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(name + " " + tel));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertTrue(next(d).getStringExtra("sms_body").contains(name));
	}

	/**
	 * 25 and 13 are not multiples of 10, while the next test uses 20 and 10, which are.
	 */
	@Test public void everyListPagesUpToItsLastShortPage() throws Exception {
		b.table("ship", rows("cname", 25, "boat%d")).table("website", rows("website", 13, "site%d"))
				.table("map", rows("name", 25, "spot%d")).table("message", rows("mess", 25, "m%d")).start();
		page(ShipActivity.class, R.id.lv_ship, "cname", "boat", 25);
		// The website list uses the same list id as the ship list.
		page(WebSiteActivity.class, R.id.lv_ship, "website", "site", 13);
		page(MapActivity.class, R.id.lv_map, "name", "spot", 25);
		page(MessageActivity.class, R.id.lv_message, "mess", "m", 25);
	}

	/**
	 * Checking row i against name + (i + 1) in table order shows that no row is skipped or
	 * repeated across pages.
	 */
	private static void page(Class<? extends Activity> c, int id, String key, String name, int n) throws Exception {
		ListView lv = start(c, null).findViewById(id);
		Backend.pageToTheEnd(lv);
		assertEquals(n, lv.getCount());
		for (int i = 0; i < n; i++) assertEquals(name + (i + 1), row(lv, i, key));
	}

	@Test public void everyListStopsAtAFullLastPage() throws Exception {
		b.table("ship", rows("cname", 20, "boat%d")).table("website", rows("website", 10, "site%d"))
				.table("map", rows("name", 20, "spot%d")).start();
		page(ShipActivity.class, R.id.lv_ship, "cname", "boat", 20);
		// After a full last page, no new load may start once the footer is gone.
		Backend.noMoreLoads();
		page(WebSiteActivity.class, R.id.lv_ship, "website", "site", 10);
		Backend.noMoreLoads();
		page(MapActivity.class, R.id.lv_map, "name", "spot", 20);
		Backend.noMoreLoads();
	}

	@Test public void detailCommentsStopAtAFullLastPage() throws Exception {
		// Eighty rows follow the header: rows 1 to 40 belong to ship 7 and rows 41 to 80 to map
		// spot 5, so each detail must page to exactly its own 40.
		b.table("ship", "id\tcname", "7\tboat").table("map", "id\tname", "5\tspot").table("comment", IntStream.range(0, 81)
				.mapToObj(i -> i == 0 ? "type\tpid\trate" : i > 40 ? "mob_map\t5\t1" : "mob_ship\t7\t1").toArray(String[]::new)).start();
		Object[][] lists = { { ShipActivity.class, R.id.lv_ship, ShipDetailActivity.class }, { MapActivity.class, R.id.lv_map, MapDetailActivity.class } };
		for (Object[] l : lists) {
			Activity a = start((Class<? extends Activity>) l[0], null);
			ListView lv = a.findViewById((Integer) l[1]);
			// The first load must be done so that item 0 exists before it is clicked.
			Backend.waitFor(() -> lv.getFooterViewsCount() == 0);
			lv.performItemClick(null, 0, 0);
			ListView c = start((Class<? extends Activity>) l[2], next(a)).findViewById(R.id.lv_comment);
			Backend.pageToTheEnd(c);
			Backend.noMoreLoads();
			assertEquals(40, c.getCount());
		}
	}

	@Test public void emptyListsSaySoAndAddAsksForLoginFirst() throws Exception {
		b.start();
		Object[][] lists = { { ShipActivity.class, R.id.lv_ship, "没有数据" }, { WebSiteActivity.class, R.id.lv_ship, "没有数据" },
				{ MapActivity.class, R.id.lv_map, "没有数据" }, { MessageActivity.class, R.id.lv_message, "没有查询到数据" } };
		for (Object[] l : lists) {
			// The toast record is cleared so that the wait only sees this list's toast or one
			// shown later.
			ShadowToast.reset();
			Activity a = start((Class<? extends Activity>) l[0], null);
			ListView lv = a.findViewById((Integer) l[1]);
			// an empty list keeps asking again as it is laid out, so an earlier list's toast may come last
			Backend.waitFor(() -> lv.getFooterViewsCount() == 0 && ShadowToast.showedToast((String) l[2]));
			click(a, R.id.btn_addnew);
			// No login() has run here, so the add button leads to the login screen.
			assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		}
	}

	@Test public void boatAddedShowsInTheList() throws Exception {
		b.start();
		ShipActivity a = add(ShipActivity.class, ShipAddNew.class, R.id.et_cname, "王师傅", R.id.et_tel, "139", R.id.et_remark, "大船");
		ListView lv = a.findViewById(R.id.lv_ship);
		Backend.waitFor(() -> lv.getFooterViewsCount() == 0);
		assertEquals(1, lv.getCount());
		assertEquals("139", row(lv, 0, "tel"));
		// The created-by line comes from the user that add set with login().
		assertEquals("bob 提供", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_crby)).getText().toString());
	}

	@Test public void boatDetailShowsItCallsTextsSharesAndTakesComments() throws Exception {
		// The second comment has the same id but the map type, so a count of 1 shows that comments
		// are matched on type as well as pid.
		b.table("ship", "id\tcname\ttel\tremark", "7\t王师傅\t139\t大船")
				.table("comment", "type\tpid\trate\tcomm", "mob_ship\t7\t4\tgood", "mob_map\t7\t1\tno").start();
		ShipActivity a = start(ShipActivity.class, null);
		ListView lv = a.findViewById(R.id.lv_ship);
		Backend.waitFor(() -> lv.getFooterViewsCount() == 0);
		assertEquals("1 条评论", row(lv, 0, "comment"));
		lv.performItemClick(null, 0, 0);
		// Kept as a controller so comments() can pause and resume the detail.
		ActivityController<ShipDetailActivity> c = Robolectric.buildActivity(ShipDetailActivity.class, next(a)).setup();
		assertEquals("大船", ((TextView) c.get().findViewById(R.id.tv_remark)).getText().toString());
		contact(c.get(), "139", "王师傅");
		comments(c, "mob_ship", "7");
	}

	/** The detail's comment count and rated comments, and a comment written there showing on return. */
	public static void comments(ActivityController<? extends Activity> c, String type, String id) throws Exception {
		Activity d = c.get();
		TextView count = d.findViewById(R.id.radio_button1);
		ListView lv = d.findViewById(R.id.lv_comment);
		Backend.pageToTheEnd(lv);
		// The comment count is the label of the first radio button, and it can arrive apart from
		// the list rows.
		Backend.waitFor(() -> count.getText().toString().equals("评论(1)") && lv.getFooterViewsCount() == 0);
		assertEquals(1, lv.getCount());
		assertEquals("good", row(lv, 0, "comm"));
		assertEquals(4f, rating(lv), 0);
		login();
		click(d, R.id.btn_comment);
		Intent i = next(d);
		assertEquals(type, i.getStringExtra("type"));
		assertEquals(id, i.getStringExtra("id"));
		Activity f = start(CommentActivity.class, i);
		((RatingBar) f.findViewById(R.id.ratingBar_Comment)).setRating(2);
		type(f, R.id.PostComment_Edit, "一般");
		click(f, R.id.btn_save);
		Backend.waitFor(f::isFinishing);
		// Pausing and resuming makes the detail load again on return from the form; the new
		// comment must then head the list.
		c.pause().resume();
		Backend.waitFor(() -> count.getText().toString().equals("评论(2)") && lv.getFooterViewsCount() == 0);
		assertEquals("一般", row(lv, 0, "comm"));
		assertEquals("bob", row(lv, 0, "cr_by"));
		assertEquals(2f, rating(lv), 0);
	}

	private static float rating(ListView lv) {
		// The row view is built through the adapter directly, so the list does not need to have
		// laid out its children.
		return ((RatingBar) lv.getAdapter().getView(0, null, lv).findViewById(R.id.rat_rating)).getRating();
	}

	@Test public void websiteAddedShowsInTheListAndOpensInTheBrowser() throws Exception {
		b.start();
		WebSiteActivity a = add(WebSiteActivity.class, WebSiteAddNew.class, R.id.et_website, "钓鱼之家", R.id.et_url, "www.fish.example");
		ListView lv = a.findViewById(R.id.lv_ship);
		Backend.waitFor(() -> lv.getFooterViewsCount() == 0);
		assertEquals("钓鱼之家", row(lv, 0, "website"));
		// Position 1 is past the single row, where the loading footer stood; clicking it must
		// start nothing.
		lv.getOnItemClickListener().onItemClick(lv, null, 1, 1); // where the loading footer stood
		assertNull(next(a));
		lv.performItemClick(null, 0, 0);
		Intent i = next(a);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse("http://www.fish.example"), i.getData());
	}

	@Test public void emptyRequiredFieldsGetTheirPrompts() throws Exception {
		b.start();
		login();
		prompt(ShipAddNew.class, "请输入船主姓名", R.id.et_cname, "请输入联系电话");
		prompt(WebSiteAddNew.class, "请输入网站名称", R.id.et_website, "请输入网址");
		prompt(MessageAdd.class, "请输入留言内容");
		prompt(CommentActivity.class, "请输入评论内容");
		// The map form takes its point from the "strMap" extra, and an empty name gives a toast
		// instead of a dialog.
		Activity m = start(AddMapActivity.class, new Intent().putExtra("strMap", "38.9&121.6"));
		click(m, R.id.btn_save);
		assertEquals("钓点名称不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
	}

	private static void prompt(Class<? extends Activity> c, String first, Object... then) {
		Activity a = start(c, null);
		// k starts at -2, so the first save runs with every field empty and must give the first
		// prompt; each later pass fills one field with "x" and expects the prompt for the next
		// one. For ShipAddNew: empty gives the name prompt, and filling et_cname gives the phone
		// prompt.
		for (int k = -2; k < then.length; k += 2) {
			if (k >= 0) type(a, (Integer) then[k], "x");
			click(a, R.id.btn_save);
			assertEquals(k < 0 ? first : then[k + 1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		assertFalse(a.isFinishing());
	}
}
