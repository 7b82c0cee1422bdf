/*
 * Robolectric tests of the home screens: the four pager pages of Main2Activity and the list of
 * MainActivity. They also cover the parent center's gallery switch, the end of a session when the
 * server refuses the token, and the push token stored at start. setUp starts the test server
 * before each test. Most tests then sign up an account and build a screen. The local assertOpens
 * empties the queue of started intents, clicks a control and checks the next intent against the
 * expected activity. page turns the pager and runs the main looper so the page's fragment has a
 * view; tapRow waits out the progress dialog the switch row shows.
 */
package com.obrilio.baby;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;

import com.obrilio.baby.api.OkHttpHeaderInterceptor;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.ui.BindMobileActivity;
import com.obrilio.baby.ui.DrawTogetherActivity;
import com.obrilio.baby.ui.DrawingActivity;
import com.obrilio.baby.ui.GalleryActivity;
import com.obrilio.baby.ui.HomePageFourFragment;
import com.obrilio.baby.ui.HomePageOneFragment;
import com.obrilio.baby.ui.HomePageThreeFragment;
import com.obrilio.baby.ui.HomePageTwoFragment;
import com.obrilio.baby.ui.MyWorksActivity;
import com.obrilio.baby.ui.PaintTopicSquareActivity;
import com.obrilio.baby.ui.ParentCenterActivity;
import com.obrilio.baby.ui.SplashActivity;
import com.obrilio.baby.ui.TogetherTopicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen, legacy home, parent center, the refused session, background services. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Application context, read again before each test.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The server must be up before any screen in a test loads data.
        TestSupport.startServer();
    }

    /** The four home pages, their targets, and the first-use prompt. */
    @Test
    public void homePagesOpenTheirScreens() throws Exception {
        TestSupport.signUp(context, "13900002101", "乐乐");
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // The first-use prompt shows on a new account's first home screen.
        assertEquals(View.VISIBLE, home.iv_prompt.getVisibility());

        View one = page(home, HomePageOneFragment.class, 0);
        assertEquals("乐乐的", TestSupport.text(one, R.id.tv_user_nickname));
        TestSupport.untilDrawable((ImageView) one.findViewById(R.id.iv_user_avatar), Drawable.class);
        // Opening the parent center hides the prompt and saves main_prompt as true, which the next
        // two lines check.
        assertOpens(home, one.findViewById(R.id.tv_parent_center), ParentCenterActivity.class);
        assertEquals(View.GONE, home.iv_prompt.getVisibility());
        assertEquals(true, SPHelper.getParam(context, "main_prompt", false));
        assertOpens(home, one.findViewById(R.id.iv_user_avatar_bg), MyWorksActivity.class);
        assertOpens(home, one.findViewById(R.id.card_content), PaintTopicSquareActivity.class);

        View two = page(home, HomePageTwoFragment.class, 1);
        // page1 opens drawing with task id 0 in the bundle_task_id extra.
        assertEquals(0, assertOpens(home, two.findViewById(R.id.page1), DrawingActivity.class).getIntExtra("bundle_task_id", -1));

        final View three = page(home, HomePageThreeFragment.class, 2);
        // Page three's labels come from the server, so the test waits for the first one before
        // reading the others.
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.text(three, R.id.tv_draw_color).equals("彩虹蛇");
            }
        });
        assertEquals("画一只小猪", TestSupport.text(three, R.id.tv_draw_peppa));
        assertEquals(3, ((ViewGroup) three.findViewById(R.id.fl_peppa_portraits)).getChildCount());
        assertEquals(2, assertOpens(home, three.findViewById(R.id.rl_point_point), TogetherTopicActivity.class)
                .getIntExtra("bundle_task_id", -1));
        assertOpens(home, three.findViewById(R.id.rl_more), DrawTogetherActivity.class);

        View four = page(home, HomePageFourFragment.class, 3);
        TestSupport.untilDrawable((ImageView) four.findViewById(R.id.iv_img_8), Drawable.class);
        assertOpens(home, four.findViewById(R.id.page4), GalleryActivity.class);

        // An empty avatar address makes the next home screen fall back to the default avatar
        // image.
        SPHelper.setParam(context, "user_avatar_url", "");
        Main2Activity again = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // The prompt stays hidden on a new home screen because main_prompt was saved earlier.
        assertEquals(View.GONE, again.iv_prompt.getVisibility());
        ImageView avatar = (ImageView) page(again, HomePageOneFragment.class, 0).findViewById(R.id.iv_user_avatar_bg);
        assertEquals(R.mipmap.user_default_1, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    /** MainActivity shows the baby from getBabyInfo and its rows open MainAdapter's screens. */
    @Test
    public void legacyHomeListsTheBabyAndOpensScreens() throws Exception {
        TestSupport.signUp(context, "13900002102", "朵朵");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.main_recycler_view);
        // Row 0 is the header, whose nickname fills in once the baby info arrives.
        final View header = row(list, 0);
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.text(header, R.id.tv_user_nickname).equals("朵朵的");
            }
        });
        assertOpens(main, header.findViewById(R.id.tv_parent_center), ParentCenterActivity.class);
        assertOpens(main, header.findViewById(R.id.iv_user_avatar_bg), MyWorksActivity.class);
        assertOpens(main, row(list, 1).findViewById(R.id.page1), DrawingActivity.class);
        assertOpens(main, row(list, 2).findViewById(R.id.page2), PaintTopicSquareActivity.class);
        assertOpens(main, row(list, 3).findViewById(R.id.iv_thumbs_up), DrawTogetherActivity.class);
        // The pig row on row 3 opens the task screen for task 1.
        assertEquals(1, assertOpens(main, row(list, 3).findViewById(R.id.rl_pink_pig), TogetherTopicActivity.class)
                .getIntExtra("bundle_task_id", -1));
        assertOpens(main, row(list, 4).findViewById(R.id.iv_gallery), GalleryActivity.class);
    }

    /** The gallery switch shows inGallery and changes it through editSetting, only when that succeeds. */
    @Test
    public void parentCenterSwitchesGalleryFlag() throws Exception {
        // Signs up with no baby nickname.
        TestSupport.signUp(context, "13900002103", null);
        ParentCenterActivity center = Robolectric.buildActivity(ParentCenterActivity.class).setup().get();
        Switch flag = (Switch) center.findViewById(R.id.my_switch);
        // A new account starts with the gallery switch on.
        assertTrue(flag.isChecked());

        // a request that fails keeps the old flag
        TestSupport.serverReachable(false);
        // tapRow needs the progress dialog to show and close even when the request fails.
        tapRow(center);
        assertTrue(flag.isChecked());
        TestSupport.serverReachable(true);

        assertTrue(tapRow(center) instanceof ProgressDialog);
        assertFalse(flag.isChecked());
        // The saved inGallery value turns 0, and a rebuilt screen reads it back as off.
        assertEquals(0, SPHelper.getParam(context, "inGallery", 1));
        center = Robolectric.buildActivity(ParentCenterActivity.class).setup().get();
        assertFalse(((Switch) center.findViewById(R.id.my_switch)).isChecked());
    }

    /**
     * A token that the server refuses (code 10000) ends the session. My works' two refused
     * requests lead to one login screen, where the SMS login reaches home again.
     */
    @Test
    public void refusedTokenLeadsBackToLogin() throws Exception {
        String mobile = "13900002104";
        // Adding one character gives a token the server refuses.
        String token = TestSupport.signUp(context, mobile, "糖糖") + "x";
        SPHelper.setParam(context, "token", token);
        // The interceptor keeps its own static token, so it is set as well as the saved one.
        OkHttpHeaderInterceptor.token = token;

        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        // The first refused request sends the user to SplashActivity.
        Intent intent = TestSupport.next(works);
        TestSupport.assertOpens(SplashActivity.class, intent);
        TestSupport.settle(500);
        // The second refused request starts nothing more, so only one login screen opens.
        assertNull(shadowOf(works).getNextStartedActivity());
        assertTrue(works.isFinishing());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse((Boolean) SPHelper.getParam(context, "is_login", true));

        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Moves the clock 600 ms so the splash screen shows its login choices.
        TestSupport.clock(600);
        View mobileLogin = splash.findViewById(R.id.iv_mobile_login);
        assertEquals(View.VISIBLE, mobileLogin.getVisibility());
        mobileLogin.performClick();
        // The splash click's intent builds the mobile login screen, where TestSupport sends the
        // code and logs in.
        Activity bind = Robolectric.buildActivity(BindMobileActivity.class, TestSupport.next(splash)).setup().get();
        TestSupport.codeAndLogin(bind, mobile);
        TestSupport.assertOpens(Main2Activity.class, TestSupport.next(bind));
        assertTrue((Boolean) SPHelper.getParam(context, "is_login", false));
    }

    /** The app's start runs the push registration and keeps its device token. */
    @Test
    public void startStoresPushDeviceToken() {
        String token = (String) SPHelper.getParam(context, "device_token", "");
        // The saved device token must be 32 lowercase hex characters; the token itself is the
        // assertion message.
        assertTrue(token, token.matches("[0-9a-f]{32}"));
    }

    /**
     * Turns the pager without animation, then runs the main looper so the fragment for that page
     * is attached and has a view; returns the view of the first fragment of the given type.
     */
    private static View page(Main2Activity home, Class<? extends Fragment> type, int index) {
        ((ViewPager) home.findViewById(R.id.main_viewPager)).setCurrentItem(index, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // Scrolling first makes the row's view holder exist before TestSupport reads it.
        list.scrollToPosition(position);
        return TestSupport.row(list, position);
    }

    private static Intent assertOpens(Activity from, View control, Class<? extends Activity> target) {
        // The empty loop body drains the intents started before, so the read after the click sees
        // only the click's own intent.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // earlier screens
        }
        assertNotNull(control);
        // performClick returns true only when the control has a click listener.
        assertTrue(control.performClick());
        Intent next = shadowOf(from).getNextStartedActivity();
        TestSupport.assertOpens(target, next);
        return next;
    }

    /** Taps the switch row and waits for the progress dialog that it shows to go. */
    private static Dialog tapRow(Activity center) throws Exception {
        View row = center.findViewById(R.id.ll_switch);
        // A touch at 5,5 inside the row goes through touch handling rather than a direct
        // performClick.
        TestSupport.tap(row, 5, 5);
        // The progress dialog must already be showing right after the tap.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        return progress;
    }
}
