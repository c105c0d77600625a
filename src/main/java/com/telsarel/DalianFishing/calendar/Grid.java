package com.telsarel.DalianFishing.calendar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.telsarel.DalianFishing.R;

import java.util.Calendar;

/**
 * Draws the days of the current month in six rows of seven cells (Sunday first) under the
 * weekday names, with the end of the month before and the start of the month after in the cells
 * left over. Marks the current day and today.
 */
public class Grid extends CalendarParent {
	// Months are 0-based, as DatePicker uses.
	public int currentYear, currentMonth, currentDay;

	private int borderColor, dayColor, innerGridColor, prevNextMonthDayColor,
			currentDayColor, todayBackgroundColor, todayColor,
			sundaySaturdayPrevNextMonthDayColor;
	private float daySize, dayTopOffset, currentDaySize;

	// Worked out by calculate(): top of the first row, size of a cell, cell of day 1, days in
	// the month, and the day number shown in each of the 42 cells.
	float top, cellWidth, cellHeight;
	private int firstCell, monthDays;
	private int[] days = new int[42];

	public Grid(Activity activity, View view) {
		super(activity, view);

		Calendar today = Calendar.getInstance();
		this.currentYear = today.get(Calendar.YEAR);
		this.currentMonth = today.get(Calendar.MONTH);
		this.currentDay = today.get(Calendar.DAY_OF_MONTH);

		Resources res = activity.getResources();
		this.borderColor = res.getColor(R.color.border_color);
		this.dayColor = res.getColor(R.color.day_color);
		this.innerGridColor = res.getColor(R.color.inner_grid_color);
		this.prevNextMonthDayColor = res.getColor(R.color.prev_next_month_day_color);
		this.currentDayColor = res.getColor(R.color.current_day_color);
		this.todayBackgroundColor = res.getColor(R.color.today_background_color);
		this.todayColor = res.getColor(R.color.today_color);
		this.sundaySaturdayPrevNextMonthDayColor = res
				.getColor(R.color.sunday_saturday_prev_next_month_day_color);
		this.daySize = res.getDimension(R.dimen.day_size);
		this.dayTopOffset = res.getDimension(R.dimen.day_top_offset);
		this.currentDaySize = res.getDimension(R.dimen.current_day_size);
	}

	private void calculate() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(currentYear, currentMonth, 1);
		this.firstCell = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		this.monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The day is kept when the month changes, so a shorter month ends it at its last day.
		if (currentDay > monthDays) {
			currentDay = monthDays;
		}
		calendar.add(Calendar.MONTH, -1);
		int prevMonthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < days.length; i++) {
			if (i < firstCell) {
				days[i] = prevMonthDays - firstCell + 1 + i;
			} else if (i < firstCell + monthDays) {
				days[i] = i - firstCell + 1;
			} else {
				days[i] = i - firstCell - monthDays + 1;
			}
		}

		this.top = borderMargin + weekNameSize + weekNameMargin * 2;
		this.cellWidth = (view.getMeasuredWidth() - borderMargin * 2) / 7;
		this.cellHeight = (view.getMeasuredHeight() - top - borderMargin) / 6;
	}

	/**
	 * Makes the day in the cell under (x, y) the current day. Returns false, changing nothing,
	 * outside the grid and on days of the months before and after.
	 */
	public boolean selectDay(float x, float y) {
		calculate();
		if (x < borderMargin || y < top || cellWidth <= 0 || cellHeight <= 0) {
			return false;
		}
		int col = (int) ((x - borderMargin) / cellWidth);
		int row = (int) ((y - top) / cellHeight);
		int cell = row * 7 + col;
		if (col > 6 || row > 5 || cell < firstCell || cell >= firstCell + monthDays) {
			return false;
		}
		currentDay = days[cell];
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		calculate();
		Calendar today = Calendar.getInstance();
		int todayCell = -1;
		if (today.get(Calendar.YEAR) == currentYear
				&& today.get(Calendar.MONTH) == currentMonth) {
			todayCell = firstCell + today.get(Calendar.DAY_OF_MONTH) - 1;
		}
		int currentCell = firstCell + currentDay - 1;

		for (int i = 0; i < days.length; i++) {
			float left = borderMargin + (i % 7) * cellWidth;
			float y = top + (i / 7) * cellHeight;
			boolean weekend = i % 7 == 0 || i % 7 == 6;

			paint.setStyle(Paint.Style.FILL);
			if (i == currentCell || i == todayCell) {
				paint.setColor(i == currentCell ? currentDayColor : todayBackgroundColor);
				canvas.drawRect(left, y, left + cellWidth, y + cellHeight, paint);
			}

			if (i == todayCell) {
				paint.setColor(todayColor);
			} else if (i >= firstCell && i < firstCell + monthDays) {
				paint.setColor(weekend ? sundaySaturdayColor : dayColor);
			} else {
				paint.setColor(weekend ? sundaySaturdayPrevNextMonthDayColor
						: prevNextMonthDayColor);
			}
			paint.setFakeBoldText(i == currentCell || i == todayCell);
			paint.setTextSize(i == currentCell ? currentDaySize : daySize);
			String day = String.valueOf(days[i]);
			canvas.drawText(day, left + (cellWidth - paint.measureText(day)) / 2,
					y + dayTopOffset + paint.getTextSize(), paint);
		}

		float right = borderMargin + cellWidth * 7;
		float bottom = top + cellHeight * 6;
		paint.setColor(innerGridColor);
		for (int i = 1; i < 6; i++) {
			canvas.drawLine(borderMargin, top + i * cellHeight, right, top + i * cellHeight, paint);
		}
		for (int i = 1; i < 7; i++) {
			float x = borderMargin + i * cellWidth;
			canvas.drawLine(x, top, x, bottom, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(borderColor);
		canvas.drawRect(borderMargin, top, right, bottom, paint);
	}
}
