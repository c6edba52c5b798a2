/*
 * Drives UpdateService with a real local HTTP server that serves a fixed byte array at /new.apk,
 * the only path it knows. update waits on a worker thread for the service to stop itself, then
 * returns its notification text, and the tests check that text and whether an installer intent was
 * started.
 */
package com.evrodex.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.evrodex.SXDMobileAssistantCocos2dx.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	/**
	 * Only compared with the saved file, so the bytes matter just as a known payload.
	 */
	private static final byte[] APK = {'P', 'K', 3, 4, 42};
	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the service as the activity starts it, on an APK served here, and returns its notification's text. */
	private String update(String path) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/new.apk", exchange -> {
			// The declared length equals the body, so the service's size check passes.
			exchange.sendResponseHeaders(200, APK.length);
			exchange.getResponseBody().write(APK);
			exchange.close();
		});
		server.start();
		Intent intent = new Intent().putExtra("apkURL", "http://127.0.0.1:" + server.getAddress().getPort() + path)
				.putExtra("titleId", R.string.app_name);
		// startCommand returns at once, because the download runs on the service's own thread.
		UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
		// Polls for at most 500 × 10 ms, which is 5 seconds, until the service calls stopSelf.
		for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++)
			Thread.sleep(10);
		server.stop(0);
		// Id 1 is the single notification id the service always uses.
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
		assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
		return notification.extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void downloadedApkGoesToTheInstaller() throws Exception {
		assertEquals("下载完成", update("/new.apk"));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer's data URI must point at the saved file, whose bytes must match the served
		// ones.
		assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void failedDownloadSaysSoAndStartsNoInstaller() throws Exception {
		// The server has no context for this path, so it answers 404 and the download fails.
		assertEquals("下载失败", update("/missing.apk"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
