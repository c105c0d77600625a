/*
 * Draws one row of week names. The width between the two border margins is split into seven equal
 * columns, and each name is centred in its column, with the first and last names in the weekend
 * colour.
 */
package com.telsarel.DalianFishing.calendar;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;

import com.telsarel.DalianFishing.R;

public class Week extends CalendarParent {

	private String[] weekNames;
	private int weekNameColor;

	public Week(Activity activity, View view) {
		super(activity, view);

		this.weekNameColor = activity.getResources().getColor(
				R.color.weekname_color);
		this.weekNames = activity.getResources()
				.getStringArray(R.array.week_name);

		this.paint.setTextSize(this.weekNameSize);
	}

	@Override
	public void draw(Canvas canvas) {
		float x;
		float y = this.borderMargin;
		float weekWidth = (this.view.getMeasuredWidth() - this.borderMargin * 2) / 7;

		this.paint.setFakeBoldText(true);

		for (int i = 0; i < this.weekNames.length; i++) {
			if (i == 0 || i == this.weekNames.length - 1) { // 星期日或星期六
				this.paint.setColor(this.sundaySaturdayColor);
			} else {
				this.paint.setColor(this.weekNameColor);
			}

			// With a width of 720 and a margin of 10, a column is 100 wide, so a 40-pixel name at
			// i = 2 starts at 10 + 200 + 30 = 240.
			x = this.borderMargin + i * weekWidth
					+ (weekWidth - this.paint.measureText(this.weekNames[i]))
					/ 2;

			canvas.drawText(this.weekNames[i], x,
					y + this.paint.getTextSize() + this.weekNameMargin,
					this.paint);
		}
	}

}
