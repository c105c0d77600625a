/*
 * Runs the fishing-spot screens end to end against a Backend held in ShipTest's static field b. It
 * uses ShipTest's static helpers for login, starting activities, clicks, typing and reading list
 * rows. One test picks a point on the map, fills the spot form, and finds the new spot with its
 * coordinates at the top of the reloaded list. The other seeds a spot with comments and walks from
 * the list through the detail screen to the map view and its traffic toggle.
 */
package com.telsarel.DalianFishing.map;

import static com.telsarel.DalianFishing.ship.ShipTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.*;
import com.baidu.mapapi.MapView;
import com.telsarel.DalianFishing.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * b is a static field of ShipTest, so each test replaces it here and tearDown stops it.
	 */
	@Before public void setUp() throws Exception { b = new Backend(); }
	@After public void tearDown() { b.stop(); }

	private static String text(android.app.Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	@Test public void spotPickedOnTheMapIsAddedAndListed() throws Exception {
		b.start();
		login();
		MapActivity l = start(MapActivity.class, null);
		click(l, R.id.btn_addnew);
		AddMapViewActivity v = start(AddMapViewActivity.class, next(l));
		MapView map = v.findViewById(R.id.bmapsView);
		long t = SystemClock.uptimeMillis();
		// A single ACTION_UP at 100 pixels right of and 50 pixels above the map's centre picks the
		// point.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, map.getWidth() / 2 + 100, map.getHeight() / 2 - 50, 0));
		click(v, R.id.btn_ok);
		AddMapActivity f = start(AddMapActivity.class, next(v));
		((RadioButton) f.findViewById(R.id.mRadioButton02)).setChecked(true);
		type(f, R.id.et_cname, "老虎滩");
		type(f, R.id.et_tel, "139");
		click(f, R.id.btn_save);
		// Saving is complete once the form has started a next activity.
		Backend.waitFor(() -> next(f) != null);
		ListView lv = start(MapActivity.class, null).findViewById(R.id.lv_map);
		// The list counts as loaded once its footer is gone.
		Backend.waitFor(() -> lv.getFooterViewsCount() == 0);
		assertEquals("老虎滩", row(lv, 0, "name"));
		// The second radio button is stored as type "1".
		assertEquals("1", row(lv, 0, "type"));
		assertEquals("bob 提供", row(lv, 0, "cr_by"));
		// 100 pixels east and 50 north of the centre (Dalian) at the stand-in's 10 millionths of a degree per pixel
		assertEquals(38.9145, Double.valueOf((String) row(lv, 0, "lat")), 1e-9);
		assertEquals(121.615, Double.valueOf((String) row(lv, 0, "lng")), 1e-9);
	}

	@Test public void spotDetailShowsItCallsTextsSharesTakesCommentsAndOpensTheMap() throws Exception {
		// Both comment rows share pid 5, but only the mob_map row belongs to this screen, so the
		// list shows one comment.
		b.table("map", "id\ttype\tname\ttel\tlat\tlng\tremark", "5\t0\t老虎滩\t139\t38.87\t121.68\t礁石")
				.table("comment", "type\tpid\trate\tcomm", "mob_map\t5\t4\tgood", "mob_ship\t5\t1\tno").start();
		MapActivity a = start(MapActivity.class, null);
		ListView lv = a.findViewById(R.id.lv_map);
		Backend.waitFor(() -> lv.getFooterViewsCount() == 0);
		assertEquals("1 条评论", row(lv, 0, "comment"));
		// Position 1 lies past the single data row, so clicking it must start nothing.
		lv.getOnItemClickListener().onItemClick(lv, null, 1, 1); // where the loading footer stood
		assertNull(next(a));
		lv.performItemClick(null, 0, 0);
		// The controller is kept because comments() takes it rather than the bare activity.
		ActivityController<MapDetailActivity> c = Robolectric.buildActivity(MapDetailActivity.class, next(a)).setup();
		MapDetailActivity d = c.get();
		assertEquals("老虎滩", text(d, R.id.tv_cname));
		assertEquals("礁石", text(d, R.id.tv_remark));
		contact(d, "139", "老虎滩");
		comments(c, "mob_map", "5");

		click(d, R.id.lay_fx);
		MapViewActivity m = start(MapViewActivity.class, next(d));
		assertEquals("老虎滩", text(m, R.id.pop_name));
		assertEquals("139", text(m, R.id.pop_tel));
		assertEquals("礁石", text(m, R.id.pop_remark));
		MapView map = m.findViewById(R.id.bmapsView);
		ImageButton its = m.findViewById(R.id.btn_its);
		// Each click flips the traffic layer and swaps the button between the open and close
		// drawables.
		its.performClick();
		assertTrue(map.isTraffic());
		assertEquals(R.drawable.btn_its_open, shadowOf(its.getDrawable()).getCreatedFromResId());
		its.performClick();
		assertFalse(map.isTraffic());
		assertEquals(R.drawable.btn_its_close, shadowOf(its.getDrawable()).getCreatedFromResId());
	}
}
