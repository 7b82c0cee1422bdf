/*
 * Holds the single application instance and sets up app-wide state when the process starts. It
 * restores the cached login through UserManager, fixes the log level, picks the online server
 * environment and deletes old log files on a background task. It also copies the saved token into
 * the HTTP header interceptor and starts the analytics and push SDKs. getApplication throws until
 * onCreate has run, so UserManager, which calls it, must not be used before then.
 * loginTokenTimeOut and logout tie clearing the session to sending the user back to the splash
 * screen.
 */
package com.obrilio.baby;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.getui.gs.ias.core.GsConfig;
import com.getui.gs.sdk.GsManager;
import com.obrilio.baby.api.OkHttpHeaderInterceptor;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.common.image.SvgSourceRequestHelper;
import com.obrilio.baby.common.thread.RunnableTask;
import com.obrilio.baby.common.thread.ThreadExecutorManager;
import com.obrilio.baby.common.utils.FileUtils;
import com.obrilio.baby.common.utils.Logger;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.ui.SplashActivity;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class MyApplication extends Application {

	private static MyApplication sApplication;

	/**
	 * Throws a RuntimeException instead of returning null when called before onCreate has stored
	 * the instance.
	 */
	public static MyApplication getApplication() {
		if (sApplication == null) {
			throw new RuntimeException("MyApplication is not create");
		}
		return sApplication;
	}

	private UserManager mUserManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before loadCachedLoggedInfo below, because that method calls
		// getApplication and would otherwise throw.
		sApplication = this;
		mUserManager = UserManager.getInstance();
		mUserManager.loadCachedLoggedInfo();

		//初始化日志等级和开发分支
		Logger.currentLevel = Logger.W;
		Logger.currentStage = Logger.RELEASE;

		//初始化服务器环境
		ColoringEnvironment.getInstance().initialize(ColoringEnvironment.Environment.ONLINE);

		//删除临时文件夹中旧的日志文件
		ThreadExecutorManager.getInstace().executor(new RunnableTask() {

			@Override
			public void runTask() {
				FileUtils.deleteOldLogFile();
			}
		});

		SvgSourceRequestHelper.getHelper().init(this);

		if (Build.VERSION.SDK_INT >= 24) {

			// An empty VmPolicy has no checks enabled, so it replaces whatever VM policy was in
			// place; it is applied only on API 24 and above.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

		}
		String token= (String) SPHelper.getParam(this, "token","");
		if (token!=null) {
			// The interceptor token is updated before RestApiAdapter.reset, the same order used in
			// loginTokenTimeOut.
			OkHttpHeaderInterceptor.token = token;
			RestApiAdapter.reset();
		}
		UMConfigure.init(this, 1, "YOUR_UMENG_APPKEY");
		GsManager.getInstance().init(this);
		GsConfig.setUploadStrategyType(1);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		//注册推送服务 每次调用register都会回调该接口
		mPushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				// A null or empty device token is not stored, so any device_token saved earlier
				// stays as it was.
				if (!TextUtils.isEmpty(deviceToken)) {
					SPHelper.setParam(sApplication,"device_token",deviceToken);
				}
			}

			@Override
			public void onFailure(String s, String s1) {

			}
		});
	}

	/**
	 * Clears the saved login flag and token and empties the interceptor token before resetting the
	 * adapter. Navigation to splash and logout happen only when there is a current activity and it
	 * is not already SplashActivity; otherwise only the stored state is cleared.
	 */
	public void loginTokenTimeOut(){
		//清除登录状态, 下次启动和启动页都回到登录
		SPHelper.setParam(this, "is_login", false);
		SPHelper.setParam(this, "token", "");
		OkHttpHeaderInterceptor.token = "";
		RestApiAdapter.reset();
		Activity activity = AppManager.getAppManager().currentActivity();
		//同时被拒的多个请求只打开一个登录页
		if (activity != null && !(activity instanceof SplashActivity)) {
			SplashActivity.startSplashActivity(activity, null, null);
			logout();
		}
	}

	/**
	 * 退出应用程序
	 */
	public void appExit() {
		AppManager.getAppManager().appExit(this);
	}

	/**
	 * 注销账号
	 */
	public void logout(){
		// 删除登录的用户信息
		UserManager.getInstance().logout();
		//结束所有Activity
		AppManager.getAppManager().finishAllActivity();
	}
}
