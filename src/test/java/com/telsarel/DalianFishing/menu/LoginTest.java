/*
 * Tests login and registration against a Backend seeded with one user, tom, whose score is 5.
 * Every test but the last reaches LoginActivity as a user would: setUp clicks the menu's login
 * button and builds LoginActivity from the intent it started. send fills the account and password
 * fields and clicks a button. waitMsg waits for the latest alert's text, so each step is checked
 * through the dialog it raises.
 */
package com.telsarel.DalianFishing.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telsarel.DalianFishing.Backend;
import com.telsarel.DalianFishing.Declare;
import com.telsarel.DalianFishing.FishingActivity;
import com.telsarel.DalianFishing.R;
import com.telsarel.DalianFishing.system.LoginActivity;
import com.telsarel.DalianFishing.system.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	Backend b;
	ActivityController<FishingActivity> c;
	FishingActivity a;
	LoginActivity l;

	@Before
	public void setUp() throws Exception {
		// The header row names the columns, and the tab-separated row after it is tom's record.
		b = new Backend().table("user", "uid\tpwd\temail\tqq\tscore", "tom\tpw\tt@x\t1\t5").start();
		c = Robolectric.buildActivity(FishingActivity.class).setup();
		a = c.get();
		a.findViewById(R.id.btn_login).performClick();
		l = Robolectric.buildActivity(LoginActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	@After
	public void tearDown() {
		b.stop();
	}

	/**
	 * RegisterActivity uses the same field ids, so this one helper drives both screens.
	 */
	static void send(Activity x, int button, String uid, String pwd) {
		((EditText) x.findViewById(R.id.login_edit_account)).setText(uid);
		((EditText) x.findViewById(R.id.login_edit_pwd)).setText(pwd);
		x.findViewById(button).performClick();
	}

	static void waitMsg(String m) throws Exception {
		// Waits until the newest alert's message, as read by MenuTest.msg, equals m.
		Backend.waitFor(() -> m.equals(MenuTest.msg()));
	}

	@Test
	public void loginShowsUidAndIsSaved() throws Exception {
		((CheckBox) l.findViewById(R.id.chk_save_password)).setChecked(true);
		send(l, R.id.login_btn_login, "tom", "pw");
		Backend.waitFor(l::isFinishing);
		Declare d = (Declare) a.getApplication();
		// The score comes from tom's row in the seeded table.
		assertEquals("5", d.getScore());
		// Clearing the in-memory uid before resuming shows that the name is restored from what the
		// checked box saved, not from Declare.
		d.setUID(null);
		c.pause().resume();
		assertEquals("tom", ((TextView) a.findViewById(R.id.tv_uid)).getText().toString());
	}

	@Test
	public void loginErrors() throws Exception {
		// The cases in order are empty name, empty password, wrong password and unknown name, each
		// pairing its inputs with the alert text expected.
		String[][] cases = { { "", "pw", "请输入用户名" }, { "tom", "", "请输入密码" },
				{ "tom", "x", "用户名或密码不正确！" }, { "ann", "pw", "用户名不存在！" } };
		for (String[] k : cases) {
			send(l, R.id.login_btn_login, k[0], k[1]);
			// Each message differs from the one before, so each wait ends only on the new alert.
			waitMsg(k[2]);
		}
		assertFalse(l.isFinishing());
		assertNull(((Declare) a.getApplication()).getUID());
	}

	@Test
	public void registerLogsInAndTakenNameFails() throws Exception {
		l.findViewById(R.id.login_btn_register).performClick();
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(l).getNextStartedActivity()).setup().get();
		// tom already exists, so registering that name fails, while ann is new.
		send(r, R.id.login_btn_register, "tom", "pw");
		waitMsg("用户注册失败！");
		send(r, R.id.login_btn_register, "ann", "pw2");
		Backend.waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
		Intent i = shadowOf(r).getNextStartedActivity();
		// A successful registration goes straight back to the menu, logged in as the new user.
		assertEquals(FishingActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("ann", ((Declare) a.getApplication()).getUID());
	}

	@Test
	public void leavingDuringTheLoginClosesTheDialog() throws Exception {
		java.net.ServerSocket s = Backend.hang();
		// Built without an intent and apart from setUp's activity, while the socket keeps the
		// request pending.
		ActivityController<LoginActivity> k = Robolectric.buildActivity(LoginActivity.class).setup();
		send(k.get(), R.id.login_btn_login, "tom", "pw");
		k.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		s.close();
		// Once the socket closes, the request still ends with the unknown-name alert, after the
		// activity is gone.
		waitMsg("用户名不存在！");
	}
}
