/*
 * Checks that a message written on the add screen appears at the top of the message list once the
 * list receives the add screen's result. The Backend in ShipTest's static b holds one message at
 * first. The test logs in, waits for the list, posts a message, hands the result back by hand and
 * waits for two rows.
 */
package com.telsarel.DalianFishing.message;

import static com.telsarel.DalianFishing.ship.ShipTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import com.telsarel.DalianFishing.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	@Before public void setUp() throws Exception { b = new Backend(); }
	@After public void tearDown() { b.stop(); }

	@Test public void messageWrittenShowsWhenTheListReloads() throws Exception {
		b.table("message", "mess\tcr_by", "hi\tann").start();
		login();
		MessageActivity a = start(MessageActivity.class, null);
		ListView lv = a.findViewById(R.id.lv_message);
		Backend.waitFor(() -> lv.getFooterViewsCount() == 0);
		assertEquals(1, lv.getCount());
		click(a, R.id.btn_addnew);
		Intent i = next(a);
		MessageAdd f = start(MessageAdd.class, i);
		type(f, R.id.PostMessage_Edit, "今天有鱼");
		click(f, R.id.btn_save);
		Backend.waitFor(f::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		// Robolectric does not route the finished activity's result back on its own, so it is
		// delivered here with the intent that started the add screen.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, shadowOf(f).getResultIntent());
		Backend.waitFor(() -> lv.getCount() == 2);
		// The new message is the first row, credited to the logged-in user bob.
		assertEquals("今天有鱼", row(lv, 0, "mess"));
		assertEquals("bob", row(lv, 0, "cr_by"));
	}
}
