/*
 * Main Cocos activity: it starts the SDK stack and passes lifecycle events on to it. On API 26 it
 * works around orientation requests for translucent or floating windows. After that, only for the
 * task root, onCreate shows an optional launching view and starts Cocos, GleeCore, login and
 * AppsFlyerSDK, plus OpenInstall in the main process. The static instance field lets static
 * loading callbacks reach the live activity on the UI thread, where subclasses override
 * onLoadingComplete and onLoadingProgress. LogHelper's online loop runs between resume and pause.
 */
package com.dravitia.gleesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.dravitia.core.GleeCore;
import com.dravitia.core.LogHelper;
import com.dravitia.gleesdk.apiwrapper.gdtadvert.GdtModules;
import com.dravitia.gleesdk.apiwrapper.ironsrc.IronModules;
import com.dravitia.gleesdk.apiwrapper.login.Login;
import com.dravitia.gleesdk.apiwrapper.multiadverts.MultiAdvert;
import com.dravitia.gleesdk.apiwrapper.paysdk.PayWrapper;
import com.dravitia.gleesdk.apiwrapper.paysdk.WechatPay;
import com.dravitia.gleesdk.utils.ServiceUtils;
import com.dravitia.sdk.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class GleeActivity extends Cocos2dxActivity {

	/**
	 * Shown only if set before onCreate reaches its addContentView step. hideLaunchingView clears
	 * it once the fade has finished.
	 */
	protected View mLaunchingView;

	/**
	 * Static so it can run from Application.onCreate before any activity exists. Without
	 * PackageManager.GET_META_DATA, metaData is not filled. Any failure is printed and AppLog is
	 * left uninitialised.
	 */
	public static void onApplicationCreate(Context context) {
		try {
			String appId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("com.dravitia.gleesdk.GleeActivity.TOUTIAO_ADVERT_STATIC_APPID");
			String channel = GleeCore.getChannel();
			InitConfig config = new InitConfig(appId, channel);
			config.setUriConfig(0);
			config.setEnablePlay(true);
			AppLog.setEnableLog(false);
			AppLog.init(context, config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must be called before this class's onCreate adds the content view, for instance in a
	 * subclass onCreate ahead of super.onCreate. Later calls only set the field.
	 */
	protected void setLaunchingView(View view) {
		mLaunchingView = view;
	}

	/**
	 * Fades the view over 250 ms, then a Handler removes it after the same 250 ms. new Handler()
	 * binds to the calling thread's looper, so call this on the UI thread. The null check inside
	 * the Runnable covers a second call that has already cleared the field.
	 */
	public void hideLaunchingView() {
		if (mLaunchingView != null) {
			mLaunchingView.animate().alpha(0f).setDuration(250).start();

			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mLaunchingView != null) {
						mLaunchingView.setVisibility(View.GONE);
						mLaunchingView = null;
					}
				}
			}, 250);
		}
	}

	/**
	 * Reads the hidden Window styleable and ActivityInfo.isTranslucentOrFloating through
	 * reflection. Any reflection failure is printed and reported as false, which leaves both
	 * orientation workarounds off.
	 */
	@SuppressLint("NewApi")
	private boolean isTranslucentOrFloating() {
		boolean isTranslucentOrFloating = false;
		try {
			int[] styleableRes = (int[])Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
			final TypedArray ta = obtainStyledAttributes(styleableRes);
			Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
			m.setAccessible(true);
			isTranslucentOrFloating = (boolean)m.invoke(null, ta);
			m.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isTranslucentOrFloating;
	}

	/**
	 * On API 26 exactly, a translucent or floating activity drops the request instead of passing
	 * it on. Every other case reaches the base class.
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
			Log.i("BUG","avoid calling setRequestedOrientation when Oreo.");
			return;
		}
		super.setRequestedOrientation(requestedOrientation);
	}

	/**
	 * Resets the private mActivityInfo orientation to unspecified through reflection. Returns
	 * false if the field cannot be read or written.
	 */
	@SuppressLint("NewApi")
	private boolean fixOrientation() {
		try {
			Field field = Activity.class.getDeclaredField("mActivityInfo");
			field.setAccessible(true);
			ActivityInfo activityInfo = (ActivityInfo) field.get(this);
			activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			field.setAccessible(false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first, so the static callbacks can reach this activity even when onCreate returns
		// early below.
		instance = this;

		// Runs ahead of super.onCreate, only on API 26 and only for translucent or floating
		// windows. The result is only logged.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			if (isTranslucentOrFloating()) {
				boolean result = fixOrientation();
				Log.i("BUG","onCreate fixOrientation when Oreo, result = " + result);
			}
		}

        super.onCreate(savedInstanceState);

		// An instance that is not its task's root stops after the base setup, so SDK setup runs
		// only for the root; instance still points at this activity.
		if (!this.isTaskRoot()){
			return;
		}

		if (mLaunchingView != null) {
			addContentView(mLaunchingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

        // Cocos starts before the bridge actions and GleeCore. AppsFlyerSDK.init runs after
        // GleeCore.init, since its log methods call into GleeCore.
        onCreateCocos();

		ServiceUtils.INSTANCE.registerActions();
		GleeCore.getInstance().init(this);

		// If the permission check returns false, activity is committed right away. Otherwise the
		// commit is left to onRequestPermissionsResult, which commits on every result.
		if (!GleeCore.checkSelfPermission()) {
			LogHelper.commitActive();
		}
        Login.init();

		AppsFlyerSDK.init();

		// OpenInstall is set up only in the app's own main process. Any failure is logged and
		// startup continues.
		if(isMainProcess()){
			// 初始化openinstall
			try {
				OpenInstall.init(this);
				//获取唤醒数据
				OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);
				//获取安装数据
				OpenInstall.getInstall(new AppInstallAdapter() {
					@Override
					public void onInstall(AppData installDatas) {
						// Install data is read and logged only.
						String channelCode = installDatas.getChannel();
						String bindData = installDatas.getData();
						Log.d("OpenInstall", "getInstall : installData = " + installDatas.toString());
					}
				});
			} catch (Exception e) {
				Log.e(getApplicationInfo().packageName, "初始化openinstall失败:" ,e);
			}
		}

		// Startup reports guide step 1. The static callbacks below report steps 2, 3 and 4.
		LogHelper.commitGuide(1, "启动激活");

		Log.d("DEVICE_ID", "" + GleeCore.getDeviceId() + " " + GleeCore.getGameDeviceId());


	}

	/**
	 * 判断是否为主进程
	 */
	public boolean isMainProcess() {
		// Finds this pid in the running process list and compares that process's name with the
		// package name. Returns false when the pid is not listed.
		ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		int pid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			if (process.pid == pid) {
				return this.getApplicationInfo().packageName.equals(process.processName);
			}
		}
		return false;
	}

	/**
	 * Most recently created activity. onDestroy clears it only if it still points at the activity
	 * being destroyed, so a newer instance is not wiped.
	 */
	public static GleeActivity instance;
	/**
	 * Static and independent of instance. Besides step 2, it starts the online loop.
	 */
	public static void onCheckUpdateCallback() {
		LogHelper.commitGuide(2, "热更新检查完成");

		LogHelper.startOnlineLoop();
	}

	public static void onFileListDownloadCompleteCallback() {
		LogHelper.commitGuide(3, "新文件列表下载完成");
	}

	/**
	 * Reports step 4 even when no activity exists. The subclass hook runs only if instance is set,
	 * and it is posted to the UI thread.
	 */
	public static void onLoadingCompleteCallback() {
		LogHelper.commitGuide(4, "热更新完成");

		if (instance != null) {
			instance.runOnUiThreadSafe(new Runnable() {
				@Override
				public void run() {
					instance.onLoadingComplete();
				}
			});
		}
	}

	/**
	 * Byte counts pass through unchanged. With no live activity the update is dropped.
	 */
	public static void onLoadingProgressCallback(final int currentBytes, final int totalBytes) {
		if (instance != null) {
			instance.runOnUiThreadSafe(new Runnable() {
				@Override
				public void run() {
					instance.onLoadingProgress(currentBytes, totalBytes);
				}
			});
		}
	}

	/**
	 * The zero alpha size given to the chooser asks for a surface with no alpha channel.
	 */
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// RGB565 with 16-bit depth and 8-bit stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	/**
	 * WechatPay and GdtModules get onResume only when enabled. The online loop restarts only once
	 * Cocos has been created, which pairs it with the stop in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		GleeCore.getInstance().onResume();

		if (WechatPay.INSTANCE.getEnabled()) {
			WechatPay.INSTANCE.onResume();
		}

		if(GdtModules.INSTANCE.getEnabled()) {
			GdtModules.INSTANCE.onResume();
		}

		PayWrapper.INSTANCE.onPayResult(false);

		AppsFlyerSDK.logOnResume(this);

		if (isCocosCreated()) {
			LogHelper.startOnlineLoop();
		}

		MultiAdvert.INSTANCE.onResume();

        IronModules.INSTANCE.onResume(this);
	}

	@Override
	protected void onPause() {
		MultiAdvert.INSTANCE.onPause();
        IronModules.INSTANCE.onPause(this);

		GleeCore.getInstance().onPause();
		LogHelper.stopOnlineLoop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// An exception from any of these three calls is logged and skips the calls after it,
		// including super.onDestroy. The adapter and instance are cleared regardless.
		try {
			MultiAdvert.INSTANCE.onDestroy();
			GleeCore.getInstance().onDestroy();
			super.onDestroy();
		}catch (Exception e)
		{
			Log.e("onDestroy", "onDestroy: " + e.toString());
		}
        wakeUpAdapter = null;
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// MultiAdvert sees the result before the base class, and GleeCore sees it after.
		MultiAdvert.INSTANCE.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);

		GleeCore.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//从后台唤醒，更新动态参数
		try {
			// Rechecks wake-up data for an intent delivered to the already running activity, using
			// the same adapter as onCreate.
			OpenInstall.getWakeUp(intent, wakeUpAdapter);
		} catch (Exception e) {
			Log.e(getApplicationInfo().packageName, "OpenInstall.getWakeUp失败" , e);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		MultiAdvert.INSTANCE.onStop();
		super.onStop();
		GleeCore.getInstance().onStop();
	}

	@Override
	public void onBackPressed() {
		// Back does not finish directly. Instead a full-screen exit dialog is built and shown on
		// the UI thread, and only its positive button finishes the activity. The cancel button
		// does nothing beyond closing the dialog.
		GleeCore.syncSDKLanguage();
		Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
			@Override
			public void run() {
				AlertDialog exitDialog = new AlertDialog.Builder(Cocos2dxHelper.getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert)
						.setTitle(R.string.exit_dialog_title)
						.setMessage(R.string.exit_dialog_message)
						.setPositiveButton(R.string.exit_dialog_ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
									@Override
									public void run() {
										Cocos2dxHelper.getActivity().finish();
									}
								});
							}
						})
						.setNegativeButton(R.string.exit_dialog_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create();
				exitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				exitDialog.show();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GleeCore.getInstance().onStart();
		MultiAdvert.INSTANCE.onStart();
	}

	/**
	 * Shared by onCreate and onNewIntent. It reads the channel and bound data and only logs them.
	 */
	AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
		@Override
		public void onWakeUp(AppData appData) {
			//获取渠道数据
			String channelCode = appData.getChannel();
			//获取绑定数据
			String bindData = appData.getData();
			Log.d("OpenInstall", "getWakeUp : wakeupData = " + appData.toString());
		}
	};

	//子类可重写，用于处理热更新加载完成和加载进度
	protected void onLoadingComplete() {
	}
	/**
	 * Called on the UI thread with bytes loaded so far and the total. For example, 512 of 2048
	 * means a quarter is done. The default does nothing.
	 */
	protected void onLoadingProgress(int currentBytes, int totalBytes) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Every permission result commits activity. The Google permission request also completes the
		// Google login.
		LogHelper.commitActive();
		if (requestCode == GleeCore.REQUEST_GOOGLE_PERMISSION) {
			GleeCore.getInstance().googleLoginCallback();
		}
        // MultiAdvert receives every permission result after the activity commit and the Google
        // login step.
        MultiAdvert.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
