/*
 * Turns calls from native code into messages on the handler that init stores; every forwarder uses
 * mHandler, so calling one before init throws NullPointerException. The what codes 1 to 6 are the
 * contract with the handler's owner, and only updateApplication sends data with its message.
 */
package com.evrodex.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Bridge between the game's native code and the activity. The native side calls the static
 * methods, each posting its message to the activity's handler; the activity answers through the
 * natives.
 */
public class JNISXDHelper {
	/**
	 * Static, so one handler serves the whole process, and a later init replaces the earlier one.
	 */
	private static Handler mHandler;

	public static void init(Handler handler) {
		mHandler = handler;
	}

	public static native void sendApplicationInfo(String info);

	public static native void netWorkState(int state, String message);

	public static void showWaitDialog() {
		mHandler.sendEmptyMessage(1);
	}

	public static void hideWaitDialog() {
		mHandler.sendEmptyMessage(2);
	}

	public static void requestApplicationInfo() {
		mHandler.sendEmptyMessage(3);
	}

	public static void updateApplication(String apkURL, String upMessage, int upType) {
		// obtainMessage gives a pooled message with what 4, and the three update fields go in its
		// data bundle.
		Message msg = mHandler.obtainMessage(4);
		Bundle bundle = new Bundle();
		bundle.putString("apkURL", apkURL);
		bundle.putString("upMessage", upMessage);
		bundle.putInt("upType", upType);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public static void listenNetworkState() {
		mHandler.sendEmptyMessage(5);
	}

	public static void exitApplication() {
		mHandler.sendEmptyMessage(6);
	}
}
