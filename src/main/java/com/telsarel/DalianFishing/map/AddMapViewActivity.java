/*
 * Lets the user pick a spot on a map and hands its coordinates to AddMapActivity. The map opens
 * centred on a fixed point with a marker there. Each tap moves both the stored point and the
 * marker. The OK button formats whatever point is current when it is pressed.
 */
package com.telsarel.DalianFishing.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.telsarel.DalianFishing.R;

/**
 * 在地图上选择钓点：默认是地图中心，点击地图另选，确定后进入AddMapActivity
 */
public class AddMapViewActivity extends Activity {
	private MapView mMapView;
	private ImageView marker;
	/**
	 * GeoPoint takes microdegrees (degrees times 1E6). If the map is never tapped, this starting
	 * point is what OK sends.
	 */
	private GeoPoint point = new GeoPoint(38914000, 121614000); // 大连

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view_add);

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.getController().setCenter(point);

		marker = new ImageView(this);
		marker.setImageResource(R.drawable.icon_marka);
		mMapView.addView(marker, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, point));

		//点击地图选择钓点
		mMapView.setOnTapListener(new MapView.OnTapListener() {
			public void onTap(GeoPoint p) {
				point = p;
				((MapView.LayoutParams) marker.getLayoutParams()).point = p;
				marker.requestLayout();
			}
		});

		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each E6 value divided by 1E6 gives degrees again: 38914000 becomes 38.914, so
				// the default point is sent as "38.914&121.614".
				String strMap = point.getLatitudeE6() / 1E6 + "&" + point.getLongitudeE6() / 1E6;
				Intent intent = new Intent(AddMapViewActivity.this, AddMapActivity.class);
				intent.putExtra("strMap", strMap);
				startActivity(intent);
			}
		});
	}
}
