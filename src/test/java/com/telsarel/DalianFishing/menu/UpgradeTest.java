/*
 * Tests the version check and update download of FishingActivity against a Backend that serves a
 * version list and an apk file. start serves verCode code with verName "1." + code, so code "2"
 * offers version 1.2 while code "1" is treated as the running version. The check runs on launch
 * and again from menu item 1. A newer version raises an alert whose positive button downloads the
 * file and opens it for installing.
 */
package com.telsarel.DalianFishing.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.telsarel.DalianFishing.Backend;
import com.telsarel.DalianFishing.FishingActivity;
import com.telsarel.DalianFishing.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	Backend b;

	FishingActivity start(String code) throws Exception {
		// The version answer is a one-element JSON array: code "2" yields verCode "2" and verName
		// "1.2". This assigns b, which tearDown stops.
		b = new Backend().file("app.example/dalianfishing/DalianFishing.apk", "APK")
				.file("app.example/dalianfishing/get_mob_version.php",
						"[{\"verCode\":\"" + code + "\",\"verName\":\"1." + code + "\"}]").start();
		return Robolectric.buildActivity(FishingActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		b.stop();
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		FishingActivity a = start("2");
		// The launch check alone raises the alert, with no menu item clicked.
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(MenuTest.msg().contains("1.2"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		// The started intent points at the downloaded file, whose bytes equal the served "APK",
		// and the progress line has reached 100%.
		assertEquals("APK", new String(Files.readAllBytes(Paths.get(i.getData().getPath()))));
		assertEquals("100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_percent)).getText());
	}

	@Test
	public void equalVersionSaysNewest() throws Exception {
		FishingActivity a = start("1");
		shadowOf(a).clickMenuItem(1);
		Backend.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// Equal versions give only a toast, never the alert.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void menuCheckAndDownloadFailuresAreTold() throws Exception {
		// No files are served at first, so the first check fails.
		b = new Backend().start();
		FishingActivity a = Robolectric.buildActivity(FishingActivity.class).setup().get();
		shadowOf(a).clickMenuItem(1);
		Backend.waitFor(() -> "无法获得版本信息".equals(ShadowToast.getTextOfLatestToast()));
		// Files can be added after start. The next check sees the newer version, but the apk is
		// still missing, so the download fails, the progress dialog closes and nothing starts.
		b.file("app.example/dalianfishing/get_mob_version.php", "[{\"verCode\":\"2\",\"verName\":\"1.2\"}]");
		shadowOf(a).clickMenuItem(1);
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
