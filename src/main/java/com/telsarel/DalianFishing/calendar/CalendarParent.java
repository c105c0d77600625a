package com.telsarel.DalianFishing.calendar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.telsarel.DalianFishing.R;

/**
 * Base of the calendar's elements (the row of weekday names, the grid of days): each element
 * draws itself on the calendar view.
 */
public abstract class CalendarParent {
	protected Activity activity;
	protected View view;
	protected Paint paint = new Paint();
	protected float borderMargin;
	protected float weekNameMargin;
	protected float weekNameSize;
	protected int sundaySaturdayColor;

	public CalendarParent(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
		this.paint.setAntiAlias(true);

		Resources res = activity.getResources();
		this.borderMargin = res.getDimension(R.dimen.calendar_border_margin);
		this.weekNameMargin = res.getDimension(R.dimen.weekname_margin);
		this.weekNameSize = res.getDimension(R.dimen.weekname_size);
		this.sundaySaturdayColor = res.getColor(R.color.sunday_saturday_color);
	}

	public abstract void draw(Canvas canvas);
}
