/*
 * Checks that the Robolectric application is MyApplication and that the package's launch intent
 * targets SplashActivity. It then starts that activity with no stored session and runs the main
 * looper for 1.5 s of real and looper time. It expects the login bar to show only the mobile
 * button.
 */
package com.obrilio.baby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obrilio.baby.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** The manifest's launcher, started with MyApplication, offers the mobile login when no one is logged in. */
    @Test
    public void launcherShowsMobileLoginWhenLoggedOut() throws Exception {
        // startServer sets the system properties that point the app's API and WeChat sign-in at
        // the in-process backend, so it must run before the activity can make requests.
        TestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof MyApplication);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        TestSupport.settle(1500);

        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_wechat_login).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_mobile_login).getVisibility());
        // No WeChat package is installed here, so the WeChat button is gone;
        // LoginJobsTest.weChatLogin shows the reverse after installWeChat.
        assertEquals(View.GONE, splash.findViewById(R.id.iv_wechat_login).getVisibility());
    }
}
