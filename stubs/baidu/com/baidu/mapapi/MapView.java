/*
 * A stand-in for Baidu's map SDK, which can't run here (Android-only native libraries, a key,
 * its tile servers). It draws no map: it keeps a centre and the traffic switch, lays out the
 * views put on it at their points, and turns a tap into a point around the centre at a fixed
 * scale of DEGREES_E6_PER_PIXEL.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
	static final int DEGREES_E6_PER_PIXEL = 10;

	GeoPoint center = new GeoPoint(0, 0);
	private final MapController controller = new MapController(this);
	private boolean traffic;
	private OnTapListener tapListener;

	/** Told the point of each tap on the map. */
	public interface OnTapListener {
		void onTap(GeoPoint point);
	}

	/** Places a child with its bottom centre on a point of the map. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point) {
			super(width, height);
			this.point = point;
		}
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public void setTraffic(boolean on) {
		traffic = on;
	}

	public boolean isTraffic() {
		return traffic;
	}

	public void setOnTapListener(OnTapListener listener) {
		tapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && tapListener != null) {
			int dx = Math.round(event.getX()) - getWidth() / 2;
			int dy = Math.round(event.getY()) - getHeight() / 2;
			tapListener.onTap(new GeoPoint(center.getLatitudeE6() - dy * DEGREES_E6_PER_PIXEL,
					center.getLongitudeE6() + dx * DEGREES_E6_PER_PIXEL));
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			GeoPoint p = ((LayoutParams) child.getLayoutParams()).point;
			int x = (r - l) / 2 + (p.getLongitudeE6() - center.getLongitudeE6()) / DEGREES_E6_PER_PIXEL;
			int y = (b - t) / 2 - (p.getLatitudeE6() - center.getLatitudeE6()) / DEGREES_E6_PER_PIXEL;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(x - w / 2, y - h, x - w / 2 + w, y);
		}
	}
}
