package com.telsarel.DalianFishing;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/**
 * The start (README): runs FishingActivity in Robolectric against the stand-in server with the
 * sample data in stubs/data, and prints what the main screen shows. Not a test: its name keeps it
 * out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(0, new File("stubs/data"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		final FishingActivity main = Robolectric.buildActivity(FishingActivity.class).setup().get();
		final TextView bulletin = (TextView) main.findViewById(R.id.tv_bulletin_title);
		Backend.waitFor(() -> bulletin.getText().length() > 0);

		GridView grid = (GridView) main.findViewById(R.id.mygridview);
		StringBuilder out = new StringBuilder("\n== " + main.getString(R.string.app_name) + " ==\n");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.append(i).append(' ').append(((Map<?, ?>) grid.getAdapter().getItem(i)).get("content")).append('\n');
		}
		TextView uid = (TextView) main.findViewById(R.id.tv_uid);
		out.append("公告: ").append(bulletin.getText()).append('\n');
		out.append("登录: ").append(uid.getVisibility() == View.VISIBLE ? uid.getText() : "未登录").append('\n');
		System.out.println(out);
		server.stop();
	}
}
