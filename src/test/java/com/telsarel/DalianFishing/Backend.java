package com.telsarel.DalianFishing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stub.StubServer;

/** Test helper: a stand-in server with its own data folder, and the proxy setting that points the app at it. */
public class Backend {
	public final File dir;
	private StubServer server;

	public Backend() throws IOException {
		dir = Files.createTempDirectory("stub").toFile();
	}

	/** Seeds a table (read when the server starts): a header line of column names, then rows, tab-separated. */
	public Backend table(String name, String... lines) throws IOException {
		return file("tables/" + name + ".tsv", String.join("\n", lines));
	}

	/** A page of a scraped site, as host + path (+ "?" + query), e.g. "www.cnss.com.cn/tide.php?d=1". */
	public Backend file(String path, String content) throws IOException {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return this;
	}

	public Backend start() throws IOException {
		server = new StubServer(0, dir);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return this;
	}

	/** Points the app at a port that takes requests and never answers; closing it ends them. */
	public static ServerSocket hang() throws IOException {
		ServerSocket s = new ServerSocket(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		return s;
	}

	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/** Runs the main looper until the app's background work has made the condition true. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Joins the app's running worker threads; true if there were any. */
	public static boolean joinWorkers() throws InterruptedException {
		boolean any = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Thread-")) {
				any = true;
				t.join(5000);
			}
		}
		return any;
	}

	/**
	 * Scrolls a paged list to its end. Whenever the workers are done and the main looper has not run,
	 * the list must know of every row its adapter holds.
	 */
	public static void pageToTheEnd(ListView lv) throws Exception {
		waitFor(() -> {
			lv.setSelection(lv.getCount() - 1); // the user scrolls to the end
			joinWorkers();
			assertEquals(lv.getAdapter().getCount(), lv.getCount());
			return lv.getFooterViewsCount() == 0;
		});
	}

	/** Past the end of a list that its footer marks: once the last workers are done, none starts again. */
	public static void noMoreLoads() throws Exception {
		joinWorkers();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(joinWorkers());
	}
}
