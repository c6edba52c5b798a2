/*
 * Hosts a Cocos2d-x game view and lets native code drive the Android UI through numbered messages
 * on a Handler, which onCreate passes to JNISXDHelper.init. Codes 1 and 2 show and hide a shared
 * progress dialog, and 3 sends app and device details back through JNISXDHelper. Code 4 offers an
 * update through UpdateService, 5 starts watching connectivity, and 6 asks whether to quit. The
 * connectivity receiver uses hasNet and reports every change to native code. onDestroy unregisters
 * the receiver only if code 5 registered it.
 */
package com.evrodex.SXDMobileAssistantCocos2dx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.evrodex.helper.JNISXDHelper;
import com.evrodex.service.UpdateService;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SXDMobileAssistantCocos2dx extends Cocos2dxActivity {
	/**
	 * This field is static, so it can outlive one instance. Null means no progress dialog is
	 * showing, so code 1 never stacks dialogs and code 2 does nothing when none is up.
	 */
	private static ProgressDialog pd;
	/**
	 * Cached builder for the quit dialog. It is reset to null when the user answers no, so the
	 * next code 6 builds a fresh one.
	 */
	private AlertDialog.Builder alert;
	private boolean receiverRegistered;
	/**
	 * It is created without a Looper argument, so it binds to the looper of the thread that
	 * constructs the activity, and all of the dialog work below runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.v("cocos2d-x", "handleMessage  my");
			switch (msg.what) {
			case 1:
				if (pd == null)
					pd = ProgressDialog.show(SXDMobileAssistantCocos2dx.this, "", "数据获取中...");
				break;
			case 2:
				if (null != pd) {
					pd.dismiss();
					pd = null;
				}
				Log.v("cocos2d-x", "隐藏等待  ");
				break;
			case 3:
				Log.v("cocos2d-x", "获取应用设备信息  ");
				PackageInfo packageInfo = null;
				try {
					packageInfo = getPackageManager()
							.getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String deviceId = tm.getDeviceId();
				// The text is built piece by piece with newlines between fields, and every value
				// is quoted as a string. With versionCode 12 it begins ` {"appversion":"12",`.
				String infoJson = " {\"appversion\":\"" + packageInfo.versionCode + "\",";
				infoJson = infoJson + "\n\"appname\":\"" + packageInfo.applicationInfo.loadLabel(getPackageManager()).toString()
									+ "(android)\",";
				infoJson = infoJson + "\n\"deviceuid\":\"" + deviceId + "\",";
				infoJson = infoJson + "\n\"devicemodel\":\"" + Build.MANUFACTURER + "  "+ Build.MODEL + "\",";
				infoJson = infoJson + "\n\"deviceversion\": \"" + Build.VERSION.RELEASE + "\"}";
				JNISXDHelper.sendApplicationInfo(infoJson);
				break;
			case 4:
				Log.v("cocos2d-x", "UPDATE_APPLICATION  ");
				// The update request carries apkURL, upMessage and upType in the message's data
				// bundle. upType 1 marks an update that quits the app if declined.
				final String apkURL = msg.getData().getString("apkURL");
				String message = msg.getData().getString("upMessage");
				final int upType = msg.getData().getInt("upType");
				Log.v("UpdateService" , "软件更新信息 : url ->" + apkURL + " msg ->" +message);
				AlertDialog.Builder updateAlert = new AlertDialog.Builder(SXDMobileAssistantCocos2dx.this);
				updateAlert.setTitle("软件升级").setMessage(message).setPositiveButton("更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// UpdateService receives the download URL and the app name's string
						// resource id. It is started before the process is killed.
						Intent updateIntent = new Intent(SXDMobileAssistantCocos2dx.this, UpdateService.class);
						Bundle bundle = new Bundle();
						bundle.putString("apkURL", apkURL);
						updateIntent.putExtras(bundle);
						updateIntent.putExtra("titleId",R.string.app_name);
						startService(updateIntent);
						
						android.os.Process.killProcess(android.os.Process.myPid());
						
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// a forced update quits the app when declined
						if (upType == 1) {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				});
				updateAlert.create().show();

				break;
			case 5:
				IntentFilter mFilter = new IntentFilter();
				mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				registerReceiver(mReceiver, mFilter);
				receiverRegistered = true;
				break;
			case 6:
				// A builder left over from an earlier code 6 is reused. It survives only when that
				// dialog was closed without an answer, since yes kills the process and no clears
				// the builder.
				if (alert != null) {
					alert.create().show();
				} else {
					alert = new AlertDialog.Builder(SXDMobileAssistantCocos2dx.this);
					alert.setTitle("退出应用").setMessage("是否退出应用？")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									android.os.Process.killProcess(android.os.Process.myPid());
									
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									alert = null;
									dialog.dismiss();
								}
							});

					alert.create().show();
				}
				break;

			}
		}
	};

	static {
		// Loads libcocos2dcpp when the class loads, before initNative or any other native method
		// can run.
		System.loadLibrary("cocos2dcpp");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		JNISXDHelper.init(mHandler);
		pd = null;
		alert = null;
		
		// Native code gets the path <internal files dir>/dump. mkdir creates only that last level,
		// which is enough because getFilesDir creates its own directory.
		String logPath = getFilesDir().getAbsolutePath() + "/dump";
		
		File logPathFile = new File(logPath);
		if (!logPathFile.exists()) {
			logPathFile.mkdir();
		}
		
		initNative(logPath);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests 5/6/5 bits for red, green and blue, no alpha, a 16-bit depth buffer and an
		// 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0,16,8);
		return glSurfaceView;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("cocos2d-x", "onReceive    网络状态已经改变  ");
			String action = intent.getAction();
			// When any network is connected, this reports 1 to native code. Otherwise it shows a
			// centred toast and reports 0.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.d("mark", "网络状态已经改变");
				if (hasNet()) {
					Log.v("cocos2d-x", "有网络");
					JNISXDHelper.netWorkState(1, "有可用网络");
				} else {
					Log.v("cocos2d-x", "没有网络");
					Toast toast = Toast.makeText(SXDMobileAssistantCocos2dx.this, "没有可用网络", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					JNISXDHelper.netWorkState(0, "没有可用网络");
				}
			}
		}
	};

	/**
	 * Returns true at the first network whose state is CONNECTED, whatever its type. It returns
	 * false when the manager or the network list is null, or when nothing is connected.
	 */
	private boolean hasNet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			Log.v("cocos2d-x", "没有网络");
		} else {
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					Log.v("cocos2d-x", info[i].toString());
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						String name = info[i].getTypeName();
						Log.d("mark", "当前网络名称：" + name);
						return true;
					}
				}
			}else {
				Log.v("cocos2d-x", "fasdfajsdhfaksdhf   ");
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made on message 5, if one was made.
		if (receiverRegistered)
			unregisterReceiver(mReceiver);
	}

	public native void initNative(String logFilePath);

}
