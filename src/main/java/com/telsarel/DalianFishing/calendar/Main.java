/*
 * Hosts the calendar screen: it inflates the main layout, appends a newly created CalendarView,
 * and keeps that view and the first created activity in static fields. Two image buttons step the
 * shown month back or forward on touch-down. A text view opens a date-picker dialog that sets
 * year, month and day, and a long press on the calendar opens Wave with the shown date as a "dt"
 * extra. Each of these paths changes the same year, month and day fields, reached through the
 * static calendar view, and then calls invalidate to redraw. Key presses go to the calendar view
 * before the default handling.
 */
package com.telsarel.DalianFishing.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsarel.DalianFishing.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Main extends Activity {
	public static Activity activity;
	private LinearLayout myDateLayout;
	private AlertDialog adMyDate;
	private AlertDialog.Builder builder;
	private DatePicker dpSelectDate;
	private TextView tvDate, tvLunarDate;
	public static CalendarView calendarView;
	public static Vibrator vibrator;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the first instance is stored, so later instances leave the static reference
		// pointing at the first one.
		if (Main.activity == null) {
			Main.activity = this;
		}

		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.calendar_main, null);
		setContentView(layout);

		// The static reference is replaced on every creation, so the listeners below and onKeyDown
		// act on the view of the most recent instance.
		Main.calendarView = new CalendarView(this);
		layout.addView(Main.calendarView);
		Main.calendarView.invalidate();

		final ImageButton imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
		final ImageButton imageButton2 = (ImageButton) findViewById(R.id.imageButton2);
		imageButton1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The month changes on touch-down only, and touch-up just swaps the drawable back;
				// returning false leaves the event unconsumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.later_on);
					// Months are 0-based, as DatePicker uses. Stepping back from January goes
					// to December of the previous year. The day is kept as it is.
					if (Main.calendarView.ce.grid.currentMonth == Calendar.JANUARY) {
						Main.calendarView.ce.grid.currentYear -= 1;
						Main.calendarView.ce.grid.currentMonth = Calendar.DECEMBER;
					} else {
						Main.calendarView.ce.grid.currentMonth -= 1;
					}
					Main.calendarView.invalidate();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.later);
				}
				return false;
			}
		});
		imageButton2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.forward_on);

					// Stepping forward from December goes to January of the next year.
					if (Main.calendarView.ce.grid.currentMonth == Calendar.DECEMBER) {
						Main.calendarView.ce.grid.currentYear += 1;
						Main.calendarView.ce.grid.currentMonth = Calendar.JANUARY;
					} else {
						Main.calendarView.ce.grid.currentMonth += 1;
					}

					Main.calendarView.invalidate();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.forward);
				}
				return false;
			}
		});

		final TextView tv = (TextView) findViewById(R.id.tv);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder = new AlertDialog.Builder(Main.this);
				builder.setTitle("指定日期");

				myDateLayout = (LinearLayout) getLayoutInflater().inflate(
						R.layout.calendar_mydate, null);
				dpSelectDate = (DatePicker) myDateLayout
						.findViewById(R.id.dpSelectDate);
				tvDate = (TextView) myDateLayout.findViewById(R.id.tvDate);
				tvLunarDate = (TextView) myDateLayout
						.findViewById(R.id.tvLunarDate);
				// The picker starts at the date currently shown. No change listener is passed, so
				// onDateChanged below runs only through the direct call after create.
				dpSelectDate.init(Main.calendarView.ce.grid.currentYear,
						Main.calendarView.ce.grid.currentMonth,
						Main.calendarView.ce.grid.currentDay, null);

				builder.setView(myDateLayout);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming copies all three picker fields together, so the day
								// is set along with the month and year.
								Main.calendarView.ce.grid.currentYear = dpSelectDate
										.getYear();
								Main.calendarView.ce.grid.currentMonth = dpSelectDate
										.getMonth();
								Main.calendarView.ce.grid.currentDay = dpSelectDate
										.getDayOfMonth();
								Main.calendarView.invalidate();

							}
						});

				builder.setNegativeButton("取消", null);

				adMyDate = builder.create();
				// Runs after create so that adMyDate exists for the title fallback; it fills
				// tvDate for the starting date.
				onDateChanged(dpSelectDate, dpSelectDate.getYear(),
						dpSelectDate.getMonth(), dpSelectDate.getDayOfMonth());
				adMyDate.show();
			}

			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, monthOfYear, dayOfMonth);
				if (tvDate != null) {
					tvDate.setText(sdf.format(calendar.getTime()));
				} else {
					adMyDate.setTitle(sdf.format(calendar.getTime()));
				}
				// Compares year, 0-based month and day with the device clock, and on a match
				// appends a suffix to the same text or title.
				Calendar today = Calendar.getInstance();
				if (today.get(Calendar.YEAR) == year
						&& today.get(Calendar.MONTH) == monthOfYear
						&& today.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
					if (tvDate != null) {
						tvDate.setText(tvDate.getText() + "(今天)");
					} else {
						adMyDate.setTitle(sdf.format(calendar.getTime())
								+ "(今天)");
					}
				}
			}
		});
		

		Main.calendarView.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				// The month is shifted to 1-based and zero-padded by GetMonth, but the day is not
				// padded, so year Y, month index 2 and day 7 give "Y-03-7".
				String CurrentDate = String.valueOf(Main.calendarView.ce.grid.currentYear)+"-"+GetMonth(Main.calendarView.ce.grid.currentMonth+1)+"-"+String.valueOf(Main.calendarView.ce.grid.currentDay);

				Intent i = new Intent();
		        i.setClass(Main.this, Wave.class);
		        i.putExtra("dt", CurrentDate);
		        startActivity(i);
				return false;
			}
		});


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The calendar view sees every key first; its result is ignored, and the default handling
		// still decides the return value.
		Main.calendarView.onKeyDown(keyCode, event);

		return super.onKeyDown(keyCode, event);
	}
	
    /**
     * Pads values below 10 with one leading zero: 3 gives "03", and 12 stays "12".
     */
    private String GetMonth(int currentMonth){
    	String month = String.valueOf(currentMonth);
    	if (currentMonth < 10 )
		{
    		month="0" + String.valueOf(currentMonth);
		}
    	
    	return month;
    }


}
