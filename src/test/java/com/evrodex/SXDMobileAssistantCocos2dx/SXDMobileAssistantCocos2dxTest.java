/*
 * Robolectric tests that call the static JNISXDHelper methods as native code would, then check
 * dialogs, toasts, started services, killed processes and what the native side received. Native
 * calls are read back from files/dump/native.log, one line per call, and its first line is always
 * initNative. Messages sent through the helper's handler run only when the main looper idles, so
 * most helpers idle it before looking.
 */
package com.evrodex.SXDMobileAssistantCocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrodex.helper.JNISXDHelper;
import com.evrodex.service.UpdateService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxEditBoxDialog;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SXDMobileAssistantCocos2dxTest {
	private ActivityController<SXDMobileAssistantCocos2dx> controller;
	private SXDMobileAssistantCocos2dx activity;

	@Before
	public void start() {
		// setup runs create, start and resume, so every test starts with the activity showing and
		// the helper's handler in place.
		controller = Robolectric.buildActivity(SXDMobileAssistantCocos2dx.class).setup();
		activity = controller.get();
	}

	private List<String> nativeLog() throws Exception {
		// Idling first lets pending handler messages reach the native side before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		return Files.readAllLines(new File(activity.getFilesDir(), "dump/native.log").toPath(), StandardCharsets.UTF_8);
	}

	private static Dialog shownDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog is only shown once the message that builds it has been handled.
		return ShadowDialog.getLatestDialog();
	}

	private static void click(int button) {
		((AlertDialog) shownDialog()).getButton(button).performClick();
		// Idling again runs whatever the button's click handler posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsTheGameViewAndStartsTheNativeSide() throws Exception {
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		File dump = new File(activity.getFilesDir(), "dump");
		assertTrue(dump.isDirectory());
		// The log holds just this line after launch, which is why the other tests read from index
		// 1.
		assertEquals(List.of("initNative " + dump.getAbsolutePath()), nativeLog());
	}

	@Test
	public void waitDialogShowsOnceAndHides() {
		JNISXDHelper.showWaitDialog();
		Dialog wait = shownDialog();
		// A second show while one is open must reuse it, so the count of shown dialogs stays at 1.
		JNISXDHelper.showWaitDialog();
		assertTrue(wait.isShowing());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		JNISXDHelper.hideWaitDialog();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wait.isShowing());
	}

	@Test
	public void applicationInfoReachesTheNativeSide() throws Exception {
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-42");
		ShadowBuild.setManufacturer("Maker");
		ShadowBuild.setModel("Model-7");
		JNISXDHelper.requestApplicationInfo();
		String info = nativeLog().get(1);
		// The JSON starts with appversion and comes after a double space.
		assertTrue(info, info.startsWith("sendApplicationInfo  {\"appversion\":\"1\","));
		assertTrue(info, info.contains("\"appname\":\"" + activity.getString(R.string.app_name) + "(android)\""));
		assertTrue(info, info.contains("\"deviceuid\":\"device-42\""));
		// Manufacturer and model are joined by two spaces.
		assertTrue(info, info.contains("\"devicemodel\":\"Maker  Model-7\""));
	}

	@Test
	public void updateStartsTheServiceAndEndsTheApp() {
		JNISXDHelper.updateApplication("http://127.0.0.1/new.apk", "新版本", 0);
		// upMessage becomes the dialog's message.
		assertEquals("新版本", shadowOf((AlertDialog) shownDialog()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
		assertEquals("http://127.0.0.1/new.apk", started.getStringExtra("apkURL"));
		assertEquals(R.string.app_name, started.getIntExtra("titleId", 0));
		// Accepting both starts the download service and kills the app's own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void cancelledUpdateEndsTheAppOnlyWhenForced() {
		JNISXDHelper.updateApplication("http://127.0.0.1/new.apk", "", 0);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// With upType 1 the update is forced, so declining it also kills the process, unlike
		// upType 0 above.
		JNISXDHelper.updateApplication("http://127.0.0.1/new.apk", "", 1);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void connectivityChangesReachTheNativeSide() throws Exception {
		JNISXDHelper.listenNetworkState();
		shadowOf(Looper.getMainLooper()).idle();
		// The default network starts active, so this broadcast must report state 1.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Turning the default network off makes the next broadcast report 0 and show the same text
		// as a toast.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		List<String> log = nativeLog();
		assertEquals(List.of("netWorkState 1 有可用网络", "netWorkState 0 没有可用网络"), log.subList(1, log.size()));
		assertEquals("没有可用网络", ShadowToast.getTextOfLatestToast());
		controller.destroy();
		// Destroying the activity must unregister its connectivity receiver, leaving none for the
		// action.
		assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
	}

	@Test
	public void destroyBeforeConnectivityListeningEndsCleanly() {
		// No receiver was ever registered here, so destroy must not fail trying to unregister one.
		controller.destroy();
	}

	@Test
	public void exitPromptEndsTheAppOrIsBuiltAnew() {
		JNISXDHelper.exitApplication();
		Dialog first = shownDialog();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(first.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// After the first prompt is dismissed, a second call must build and show a new dialog with
		// the exit title.
		JNISXDHelper.exitApplication();
		assertEquals("退出应用", shadowOf((AlertDialog) shownDialog()).getTitle());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private SXDRelativeLayout editBoxPanel(Cocos2dxEditBoxDialog dialog) {
		dialog.show();
		// The dialog's content is a single SXDRelativeLayout.
		return (SXDRelativeLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void editBoxPanelHoldsTitleAboveTheRowAndItsButtonCloses() {
		Cocos2dxEditBoxDialog dialog = new Cocos2dxEditBoxDialog(activity, "昵称");
		// Child 0 is a column with the title at 0 and a row at 1; the row holds the close button
		// at 0 and the EditText at 1.
		ViewGroup column = (ViewGroup) editBoxPanel(dialog).getChildAt(0);
		assertEquals("昵称", ((TextView) column.getChildAt(0)).getText().toString());
		ViewGroup row = (ViewGroup) column.getChildAt(1);
		assertTrue(row.getChildAt(1) instanceof EditText);
		((Button) row.getChildAt(0)).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void editBoxPanelClosesWhenAFingerIsLifted() {
		Cocos2dxEditBoxDialog dialog = new Cocos2dxEditBoxDialog(activity, "");
		SXDRelativeLayout panel = editBoxPanel(dialog);
		// A press alone keeps the dialog open; only lifting the finger closes it.
		panel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(dialog.isShowing());
		panel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertFalse(dialog.isShowing());
	}
}
