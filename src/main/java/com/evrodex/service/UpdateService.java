/*
 * onStartCommand posts a first notification on the calling thread, then hands the rest to a new
 * thread. That thread downloads through the static download method, replaces the notification with
 * success or failure, and on success starts the installer. Both ends call stopSelf with this
 * start's id. Every notification uses the same id, so each one replaces the text before it.
 */
package com.evrodex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK at the extra apkURL on a worker thread, shows how it goes in a notification
 * titled with the string of the extra titleId, then opens the package installer on the saved file.
 */
public class UpdateService extends Service {
	private static final int NOTIFICATION_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service only runs when started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String apkURL = intent.getStringExtra("apkURL");
		// The titleId extra is required, because its default of 0 names no resource and getString
		// then throws.
		final String title = getString(intent.getIntExtra("titleId", 0));
		showNotification(title, "正在下载...");
		// Network reads are not allowed on the main thread, where onStartCommand runs.
		new Thread() {
			public void run() {
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				// The file name is fixed, so each download overwrites the one before it.
				File apk = new File(dir, "update.apk");
				try {
					// The result of mkdirs is not checked; a directory that cannot be made shows
					// up as an IOException when the file is opened.
					dir.mkdirs();
					download(apkURL, apk);
					showNotification(title, "下载完成");
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (IOException e) {
					Log.v("UpdateService", "下载失败 " + apkURL, e);
					showNotification(title, "下载失败");
				}
				// Runs on both paths; with startId the service stops only if no later start has
				// arrived since.
				stopSelf(startId);
			}
		}.start();
		// A killed service is not restarted, which would mean running again with a null intent.
		return START_NOT_STICKY;
	}

	private static void download(String apkURL, File apk) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(apkURL).openConnection();
		try {
			// Any status but 200 becomes an IOException, so the caller shows the failure text and
			// skips the installer.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			// Is -1 when the server sends no length, and that skips the size check below.
			int length = connection.getContentLength();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;)
					out.write(buffer, 0, n);
			}
			// For example, a header of 5 bytes and a stream that ends after 3 throws "connection
			// broken after 3 of 5 bytes".
			if (length >= 0 && apk.length() != length)
				throw new IOException("connection broken after " + apk.length() + " of " + length + " bytes");
		} finally {
			// In finally, so the connection is released on success and on every thrown exception.
			connection.disconnect();
		}
	}

	private void showNotification(String title, String text) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(title)
				.setContentText(text)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}
}
