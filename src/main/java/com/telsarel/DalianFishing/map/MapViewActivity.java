/*
 * Shows one saved spot on a map. It splits the "strMap" extra on '&' and centres the map on the
 * spot's coordinates. A marker and a pop-up with name, phone and remark are placed at that same
 * point. A button turns the traffic layer on and off.
 */
package com.telsarel.DalianFishing.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.telsarel.DalianFishing.R;

/**
 * 在地图上查看钓点：strMap为 type&name&lat&lng&tel&remark
 */
public class MapViewActivity extends Activity {
	private MapView mMapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);

		// The limit -1 keeps trailing empty fields, so an empty remark still gives six parts and
		// strMap[5] exists. Without it, "a&b&1&2&tel&" would split into five parts and index 5
		// would throw.
		String[] strMap = getIntent().getStringExtra("strMap").split("&", -1);
		// Fields 2 and 3 are latitude and longitude in degrees, scaled to the microdegrees
		// GeoPoint takes: 38.914 becomes 38914000.
		GeoPoint point = new GeoPoint((int) (Double.valueOf(strMap[2]) * 1E6),
				(int) (Double.valueOf(strMap[3]) * 1E6));

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.getController().setCenter(point);

		//标注
		ImageView marker = new ImageView(this);
		marker.setImageResource(R.drawable.icon_marka);
		mMapView.addView(marker, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, point));

		//弹出信息
		View popView = getLayoutInflater().inflate(R.layout.popview, null);
		((TextView) popView.findViewById(R.id.pop_name)).setText(strMap[1]);
		((TextView) popView.findViewById(R.id.pop_tel)).setText(strMap[4]);
		((TextView) popView.findViewById(R.id.pop_remark)).setText(strMap[5].replace("null", ""));
		// The pop-up is anchored to the same point as the marker, so both sit on the spot.
		mMapView.addView(popView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, point));

		//实时交通
		final ImageButton btn_its = (ImageButton) findViewById(R.id.btn_its);
		btn_its.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The icon is chosen by reading the state back after setting it, so it follows the
				// map's actual traffic state.
				mMapView.setTraffic(!mMapView.isTraffic());
				btn_its.setImageResource(mMapView.isTraffic() ? R.drawable.btn_its_open : R.drawable.btn_its_close);
			}
		});
	}
}
