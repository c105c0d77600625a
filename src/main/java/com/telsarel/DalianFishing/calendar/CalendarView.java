package com.telsarel.DalianFishing.calendar;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telsarel.DalianFishing.R;

/**
 * The month calendar: the row of weekday names and the grid of days, with the year and month
 * shown in the activity's R.id.tv. A touch on a day makes it the current day.
 */
public class CalendarView extends View {

	/** The elements of the calendar, drawn in this order. */
	public static class Elements {
		public Week week;
		public Grid grid;
	}

	public Elements ce;
	private Activity activity;
	private String[] monthNames;
	private int backgroundColor;

	public CalendarView(Activity activity) {
		super(activity);
		this.activity = activity;
		this.monthNames = activity.getResources().getStringArray(R.array.month_name);
		this.backgroundColor = activity.getResources().getColor(R.color.calendar_background);

		this.ce = new Elements();
		this.ce.week = new Week(activity, this);
		this.ce.grid = new Grid(activity, this);
	}

	// Main changes the grid's month and calls invalidate(), so the title follows it here and
	// does not wait for the next draw.
	@Override
	public void invalidate() {
		super.invalidate();
		showMonth();
	}

	private void showMonth() {
		TextView tv = (TextView) activity.findViewById(R.id.tv);
		tv.setText(ce.grid.currentYear + "年 " + monthNames[ce.grid.currentMonth]);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(backgroundColor);
		ce.week.draw(canvas);
		ce.grid.draw(canvas);
		showMonth();
	}

	// Picks the day on the way down and hands the event on, so a long press still reaches the
	// long-click listener.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& ce.grid.selectDay(event.getX(), event.getY())) {
			invalidate();
		}
		return super.onTouchEvent(event);
	}
}
