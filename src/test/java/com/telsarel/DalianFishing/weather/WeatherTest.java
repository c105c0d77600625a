/*
 * Runs WeatherActivity in Robolectric against pages served from a Backend folder: the city's
 * iframe page with the current conditions and an alert link, the alert page, and a forecast page
 * that open() builds from day() blocks. setUp writes only the iframe and alert pages and does not
 * start the server; each test starts it, either through open or directly. open waits for the title
 * to become visible as the sign that loading has finished. t joins the texts of several views with
 * '|', so one assertion checks many fields.
 */
package com.telsarel.DalianFishing.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsarel.DalianFishing.Backend;
import com.telsarel.DalianFishing.R;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	/**
	 * Host and path of the forecast page; ".html" and "_iframe.html" are added to it to name the
	 * two page files.
	 */
	static final String H = "weather.gov.cn/publish/forecast/ALN/dalian";
	Backend b;
	WeatherActivity a;

	@Before
	public void setUp() throws Exception {
		b = new Backend().file(H + "_iframe.html", "<script>setRealWeatherDate('2026-03-05 08:00');</script>"
				+ "<div class=city_wind>气温：5℃ 体感温度：2℃ 气压：1020hPa 降水：0mm 相对湿度：40% 风向风速：北风 3级 舒适度：较舒适</div>"
				+ "<a href='http://weather.gov.cn/alarm/dl.html'>预警</a>")
				.file("weather.gov.cn/alarm/dl.html", "<div id=title>大风蓝色预警</div><div id=alarmtext>海上阵风8级。</div>");
	}

	@After
	public void tearDown() {
		b.stop();
	}

	/**
	 * p goes before the class names (empty for the day layout, "tb" in the night test), a null
	 * high leaves out the high-temperature item, and the icon code follows "x" in the sprite's id.
	 */
	static String day(String p, String first, String desc, String high, String low, String wind, String icon) {
		return "<div class=weather><ul><li>" + first + "</li><li class=" + p + "weather_desc>" + desc + "</li>"
				+ (high == null ? "" : "<li class='temp font_high'>" + high + "</li>")
				+ "<li class='" + p + "temp low_temp'>" + low + "</li><li class=" + p + "wind>" + wind
				+ "</li></ul><div class=spritesweather id=x" + icon + "></div></div>";
	}

	void open(String first) throws Exception {
		// The block passed in comes before three fixed days, so the page holds four days in all.
		b.file(H + ".html", first + day("", "周五", "多云", "9℃", "1℃", "南风2级", "01")
				+ day("", "周六", "小雨", "7℃", "0℃", "东风3-4级", "07")
				+ day("", "周日", "阴", "6℃", "-2℃", "北风5级", "02")).start();
		a = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		Backend.waitFor(() -> a.findViewById(R.id.tv_title).getVisibility() == View.VISIBLE);
	}

	String t(int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(((TextView) a.findViewById(id)).getText()).append('|');
		}
		return s.toString();
	}

	int icon(int id) {
		// The resource the image's drawable was made from, to compare with the c-numbered
		// drawables.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsConditionsTrendIconsAndAlert() throws Exception {
		open(day("", "今天", "晴", "8℃", "-1℃", "北风3-4级", "00"));
		assertEquals("2026-03-05 08:00 发布|气温：5℃|气压：1020hPa|风力：北风 3级|湿度：40%|降水：0mm|晴|",
				t(R.id.tv_now, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6));
		assertEquals("晴|多云|小雨|阴|-1℃|1℃|0℃|-2℃|8℃|9℃|7℃|6℃|", t(R.id.tv_wt1, R.id.tv_wt2, R.id.tv_wt3, R.id.tv_wt4,
				R.id.tv_lc1, R.id.tv_lc2, R.id.tv_lc3, R.id.tv_lc4, R.id.tv_hc1, R.id.tv_hc2, R.id.tv_hc3, R.id.tv_hc4));
		assertEquals("北风|南风|东风|北风|3-4级|2级|3-4级|5级|", t(R.id.tv_wd1, R.id.tv_wd2, R.id.tv_wd3, R.id.tv_wd4,
				R.id.tv_wl1, R.id.tv_wl2, R.id.tv_wl3, R.id.tv_wl4));
		// The main icon and the first day's icon both come from the first block's "00".
		assertArrayEquals(new int[] {R.drawable.c00, R.drawable.c00, R.drawable.c01, R.drawable.c07, R.drawable.c02},
				new int[] {icon(R.id.iv_weather), icon(R.id.iv_1), icon(R.id.iv_2), icon(R.id.iv_3), icon(R.id.iv_4)});
		Calendar c = Calendar.getInstance();
		// tv_day2 must name tomorrow's weekday; week_name is indexed by DAY_OF_WEEK - 1, so Sunday
		// is 0.
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(a.getResources().getStringArray(R.array.week_name)[c.get(Calendar.DAY_OF_WEEK) - 1] + "|",
				t(R.id.tv_day2));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_day1).getVisibility());
		// Eight spaces, then the alert title, a "。", and the alert text.
		assertEquals("        大风蓝色预警。海上阵风8级。|", t(R.id.tv_alert));
	}

	@Test
	public void nightLayoutHasNoHighAndAWindWithoutForce() throws Exception {
		open(day("tb", "夜晚", "阵雨", null, "-3℃", "西北风", "03"));
		// The night block has no high, and its wind has no force part, so both fields stay empty
		// while the second day is unchanged.
		assertEquals("阵雨||-3℃|西北风||多云|9℃|", t(R.id.tv_wt1, R.id.tv_hc1, R.id.tv_lc1, R.id.tv_wd1, R.id.tv_wl1,
				R.id.tv_wt2, R.id.tv_hc2));
		assertEquals(R.drawable.c03, icon(R.id.iv_1));
	}

	@Test
	public void withoutTheForecastPageTheConditionsStayAndTheDialogCloses() throws Exception {
		// No forecast page is written, so only the conditions and the alert can load.
		b.start();
		a = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The conditions still show, while the forecast and alert fields stay empty.
		assertEquals("气温：5℃|||", t(R.id.tv_1, R.id.tv_wt2, R.id.tv_alert));
	}

	@Test
	public void leavingDuringTheFetchClosesTheDialog() throws Exception {
		// Requests sent through this port are taken but never answered, so the fetch is still
		// running when the activity is destroyed.
		java.net.ServerSocket s = Backend.hang();
		ActivityController<WeatherActivity> c = Robolectric.buildActivity(WeatherActivity.class).setup();
		a = c.pause().stop().destroy().get();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Closing the socket ends the waiting request, so the background work finishes within this
		// test and the title still becomes visible.
		s.close();
		Backend.waitFor(() -> a.findViewById(R.id.tv_title).getVisibility() == View.VISIBLE);
	}
}
