/*
 * Drives the calendar screen through Robolectric. setUp builds the Main activity and reaches its
 * grid through the static Main.calendarView. The helpers turn button presses and cell touches into
 * raw ACTION_DOWN events. The tests check month stepping across year ends, picking a date from the
 * title's dialog, that a long press on a grid cell starts Wave with that cell's date, and that
 * Wave fills its table from the page the Backend serves. A Backend is built in every setUp but
 * started only by the tide test, while tearDown stops it in every case.
 */
package com.telsarel.DalianFishing.calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.TextView;

import com.telsarel.DalianFishing.Backend;
import com.telsarel.DalianFishing.R;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	Backend b;
	Main m;
	CalendarView cv;
	Grid g;

	@Before
	public void setUp() throws Exception {
		b = new Backend();
		m = Robolectric.buildActivity(Main.class).setup().get();
		// calendarView is a static field of Main, so it is read only after the activity has been
		// set up.
		cv = Main.calendarView;
		g = cv.ce.grid;
	}

	@After
	public void tearDown() {
		b.stop();
	}

	String title() {
		return ((TextView) m.findViewById(R.id.tv)).getText().toString();
	}

	void press(int button, int times) {
		for (int i = 0; i < times; i++) {
			// Only a down event is sent, so the buttons are expected to react on ACTION_DOWN
			// rather than on a full click.
			m.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		}
	}

	void draw() {
		// Renders into an offscreen bitmap of the view's own size, so nothing needs to be on
		// screen.
		cv.draw(new Canvas(Bitmap.createBitmap(cv.getWidth(), cv.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	void touch(int col, int row) {
		// Draws first so that the cell geometry read below belongs to a rendered frame. The point
		// is the cell's centre: col 4, row 0 gives x = borderMargin + 4.5 × cellWidth and y = top
		// + 0.5 × cellHeight.
		draw();
		cv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				g.borderMargin + (col + .5f) * g.cellWidth, g.top + (row + .5f) * g.cellHeight, 0));
	}

	@Test
	public void stepsMonthsOverTheYearEnds() {
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH);
		String[] names = m.getResources().getStringArray(R.array.month_name);
		assertEquals(y + "年 " + names[month], title());
		assertEquals(c.get(Calendar.DAY_OF_MONTH), g.currentDay);
		// Months are zero-based, so month + 1 backward presses always cross one year end. In May
		// (month 4), five presses go April, March, February, January and then December of the
		// previous year.
		press(R.id.imageButton1, month + 1);
		assertEquals((y - 1) + "年 十二月", title());
		press(R.id.imageButton2, 1);
		assertEquals(y + "年 一月", title());
		// From January, twelve forward presses land on January of the next year.
		press(R.id.imageButton2, 12);
		assertEquals((y + 1) + "年 一月", title());
	}

	@Test
	public void pickingADateMovesTheGrid() {
		// Clicking the title opens the date dialog, whose date line is marked as today.
		m.findViewById(R.id.tv).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) d.findViewById(R.id.tvDate)).getText().toString().endsWith("(今天)"));
		((DatePicker) d.findViewById(R.id.dpSelectDate)).updateDate(2026, 2, 31);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains queued main-thread work so that anything the positive button posted has run
		// before the grid is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The grid stores the month zero-based like DatePicker, so 2 is shown as 三月.
		assertEquals("2026-2-31", g.currentYear + "-" + g.currentMonth + "-" + g.currentDay);
		assertEquals("2026年 三月", title());
		// The day is kept; April has no 31st, so the grid ends it at the 30th.
		press(R.id.imageButton2, 1);
		// The day is read after a draw, as the 30 is expected once the grid has rendered the
		// shorter month.
		draw();
		assertEquals("2026年 四月 30", title() + " " + g.currentDay);
	}

	@Test
	public void longPressOpensTheTideTableOfTheTouchedDay() throws Exception {
		// The served page holds two tables. The first has only a placeholder cell, and all the
		// times and heights asserted below come from the second, so the parsing must pass over the
		// first.
		b.file("www.cnss.com.cn/tide_search.php?search_date=2026-03-5&port_id=1",
				"<table width=300><tr><td width=100>x</td></tr></table><table width=500>"
						+ "<tr><td width=100>时间</td><td width=100>02:10</td><td width=100>08:25</td><td width=100>14:40</td><td width=100>20:55</td></tr>"
						+ "<tr><td>潮高</td><td width=100>310</td><td width=100>60</td><td width=100>295</td><td width=100>75</td></tr></table>")
				.start();
		// March 2026 starts on a Sunday: the last cell holds 11 April, which is not picked.
		g.currentYear = 2026;
		g.currentMonth = 2;
		g.currentDay = 20;
		// Cell (6, 5) is cell 42 of the 7 × 6 grid, and the day stays 20.
		touch(6, 5);
		assertEquals(20, g.currentDay);
		// Column 4 of the first row is the fifth day when the month starts in column 0, so the day
		// becomes 5.
		touch(4, 0);
		assertEquals(5, g.currentDay);
		// held down: the view's own long press reaches Main's listener
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent i = shadowOf(m).getNextStartedActivity();
		// The extra carries the date in the same form as the search_date query of the served page.
		assertEquals("2026-03-5", i.getStringExtra("dt"));

		Wave w = Robolectric.buildActivity(Wave.class, i).setup().get();
		// The page arrives asynchronously, so the cells are read only once the title has text.
		Backend.waitFor(() -> ((TextView) w.findViewById(R.id.tv_title)).length() > 0);
		StringBuilder s = new StringBuilder();
		// Reads the four time cells, then the four height cells, in the order of the served
		// table's columns.
		for (int id : new int[] {R.id.hr1, R.id.hr2, R.id.hr3, R.id.hr4, R.id.cm1, R.id.cm2, R.id.cm3, R.id.cm4}) {
			s.append(((TextView) w.findViewById(id)).getText()).append(' ');
		}
		assertEquals("02:10 08:25 14:40 20:55 310 60 295 75 ", s.toString());
		assertEquals("大连港 2026-03-5 潮汐表", ((TextView) w.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void leavingTheTideTableDuringTheFetchClosesTheDialog() throws Exception {
		// The returned socket is held open through the whole lifecycle and closed only after the
		// dialog check, so the activity is destroyed while its fetch is still pending.
		java.net.ServerSocket s = Backend.hang();
		// Any value serves for the extra here, as the test asserts nothing about the date.
		Wave w = Robolectric.buildActivity(Wave.class, new Intent().putExtra("dt", "d")).setup().pause().stop().destroy().get();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		s.close();
		// After the socket closes, the title is still expected to be filled, even though the
		// activity was destroyed.
		Backend.waitFor(() -> ((TextView) w.findViewById(R.id.tv_title)).length() > 0);
	}
}
