/*
 * Covers the main menu FishingActivity: its grid of nine entries, the back-key prompt, the
 * bulletin line and list, logout, the about dialog, and the timer stopped on destroy. setUp seeds
 * a bulletin table with 25 rows named b1 to b25 and starts the Backend before building the
 * activity, so the menu's first fetch finds them. msg reads the newest alert's message and is
 * shared with LoginTest and UpgradeTest.
 */
package com.telsarel.DalianFishing.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsarel.DalianFishing.Backend;
import com.telsarel.DalianFishing.Declare;
import com.telsarel.DalianFishing.FishingActivity;
import com.telsarel.DalianFishing.R;
import com.telsarel.DalianFishing.baike.BaikeActivity;
import com.telsarel.DalianFishing.calendar.Main;
import com.telsarel.DalianFishing.map.MapActivity;
import com.telsarel.DalianFishing.message.BulletinActivity;
import com.telsarel.DalianFishing.message.MessageActivity;
import com.telsarel.DalianFishing.seawave.SeaWaveMain;
import com.telsarel.DalianFishing.ship.ShipActivity;
import com.telsarel.DalianFishing.ship.WebSiteActivity;
import com.telsarel.DalianFishing.weather.WeatherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	Backend b;
	ActivityController<FishingActivity> c;
	FishingActivity a;

	@Before
	public void setUp() throws Exception {
		// One header row plus 25 data rows makes 26 entries.
		String[] rows = new String[26];
		rows[0] = "mess\tcr_by\tcr_date";
		for (int i = 1; i < 26; i++) rows[i] = "b" + i + "\tadmin\t2012-01-01";
		b = new Backend().table("bulletin", rows).start();
		c = Robolectric.buildActivity(FishingActivity.class).setup();
		a = c.get();
	}

	@After
	public void tearDown() {
		b.stop();
	}

	static String msg() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void gridOpensEachScreen() {
		GridView gv = a.findViewById(R.id.mygridview);
		assertEquals(9, gv.getCount());
		// Screens in grid order: index i of this array is the activity expected for item i, and
		// the ninth item starts nothing.
		Class<?>[] screens = { Main.class, WeatherActivity.class, SeaWaveMain.class, MapActivity.class,
				ShipActivity.class, WebSiteActivity.class, BaikeActivity.class, MessageActivity.class };
		for (int i = 0; i < 8; i++) {
			gv.performItemClick(null, i, i);
			// getNextStartedActivity consumes the intent, so each loop turn sees only the one its
			// own click started.
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		gv.performItemClick(null, 8, 8);
		assertTrue(msg().contains("合作伙伴"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void backKeyAsksAndKeepsTheMenu() {
		// Down and up are both sent as one full key press. The prompt must appear while the
		// activity keeps running.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("确定退出大连钓鱼通吗?", msg());
		assertFalse(a.isFinishing());
	}

	@Test
	public void bulletinLineShowsNewest() throws Exception {
		TextView t = a.findViewById(R.id.tv_bulletin_title);
		// b1 is the first data row seeded, and it is expected on the line.
		Backend.waitFor(() -> "b1".equals(t.getText().toString()));
	}

	@Test
	public void bulletinListPagesAndStops() throws Exception {
		a.findViewById(R.id.tv_more).performClick();
		BulletinActivity l = Robolectric.buildActivity(BulletinActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView lv = l.findViewById(R.id.lv_message);
		// After paging to the end, the adapter holds all 25 rows and no more.
		Backend.pageToTheEnd(lv);
		assertEquals(25, lv.getAdapter().getCount());
	}

	@Test
	public void logoutClearsSavedLogin() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(a);
		// commit writes at once, so the resume that follows can read the uid.
		sp.edit().putString("uid", "tom").commit();
		c.pause().resume();
		TextView uid = a.findViewById(R.id.tv_uid);
		assertEquals("tom", uid.getText().toString());
		// Menu item 3 logs out: the name hides, the login button returns, and both the app-wide
		// uid and the saved one are cleared.
		shadowOf(a).clickMenuItem(3);
		assertEquals(View.GONE, uid.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_login).getVisibility());
		assertNull(((Declare) a.getApplication()).getUID());
		assertNull(sp.getString("uid", null));
	}

	static long timers() {
		// java.util.Timer names its threads "Timer-" followed by a number, so this counts live
		// timer threads across the whole JVM.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void destroyStopsTheLoginIconTimer() throws Exception {
		long n = timers();
		c.pause().stop().destroy();
		// Exactly one timer thread must end after destroy, measured against a count taken first
		// because other timers may be running.
		Backend.waitFor(() -> timers() == n - 1);
	}

	@Test
	public void aboutShowsVersion() {
		// Menu item 2 opens the about dialog, which its close button dismisses.
		shadowOf(a).clickMenuItem(2);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("版本：1.0", ((TextView) d.findViewById(R.id.version)).getText().toString());
		d.findViewById(R.id.dialog_button_close).performClick();
		assertFalse(d.isShowing());
	}
}
