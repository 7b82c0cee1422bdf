/*
 * Robolectric tests for the task list, one task's works, my works and friend works. Each test
 * signs up with its own phone number, builds the activity and then checks its RecyclerView.
 * Loading is asynchronous, so each check waits through TestSupport.until on a condition, mostly
 * count(), which compares the adapter's item count exactly. scrollToEnd drives paging by
 * smooth-scrolling to the last row and settling. On the works screens the header sits at adapter
 * position 0, so works start at row 1 and every count includes it. retryFailedPage and checkFade
 * repeat one paging check and one app-bar check across several activities.
 */
package com.obrilio.baby;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.model.Baby;
import com.obrilio.baby.model.BabyStat;
import com.obrilio.baby.model.DetailTaskWork;
import com.obrilio.baby.ui.AddBabyActivity;
import com.obrilio.baby.ui.DrawTogetherActivity;
import com.obrilio.baby.ui.DrawingActivity;
import com.obrilio.baby.ui.FriendWorksActivity;
import com.obrilio.baby.ui.MyWorksActivity;
import com.obrilio.baby.ui.TogetherTopicActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import static com.obrilio.baby.TestSupport.assertOpens;
import static com.obrilio.baby.TestSupport.next;
import static com.obrilio.baby.TestSupport.row;
import static com.obrilio.baby.TestSupport.saveWork;
import static com.obrilio.baby.TestSupport.taskWorks;
import static com.obrilio.baby.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tasks, one task, my works, friend works and the fading app bar. */
@RunWith(RobolectricTestRunner.class)
public class WorksJobsTest {

    /**
     * The Robolectric application, used to sign up, to build intents, and through its shadow to
     * read popups, grant permissions and see started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Ten tasks a page, the next page at the end, each task once, no page after the last. */
    @Test
    public void drawTogetherPagesEachTaskOnceAndOpensATask() throws Exception {
        TestSupport.signUp(app, "13900005001", null);
        DrawTogetherActivity a = Robolectric.buildActivity(DrawTogetherActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.draw_together_recycle_view);
        // Page 1 gives 10 rows, and the first scroll to the end asks for page 2, which brings the
        // total to 12, so page 2 holds 2 tasks.
        TestSupport.until(count(rv, 10));
        scrollToEnd(rv);
        TestSupport.until(count(rv, 12));
        // A second scroll to the end after the last page must add nothing: after settling, the
        // count is still 12, so no third page was fetched and no task appears twice.
        scrollToEnd(rv);
        TestSupport.settle(500);
        assertEquals(12, rv.getAdapter().getItemCount());

        // Back at the top, so row 0 is laid out before its card is clicked; the first task must
        // carry id 1 in the intent.
        rv.scrollToPosition(0);
        TestSupport.settle(200);
        row(rv, 0).findViewById(R.id.card).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertOpens(TogetherTopicActivity.class, next);
        assertEquals(1, next.getIntExtra("bundle_task_id", -1));
    }

    /** A row that showed a task's two works, bound again to a task with one and then none, keeps no stale preview. */
    @Test
    public void drawTogetherRecycledRowClearsPreviews() throws Exception {
        TestSupport.signUp(app, "13900005008", null);
        DrawTogetherActivity a = Robolectric.buildActivity(DrawTogetherActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.draw_together_recycle_view);
        TestSupport.until(count(rv, 10));
        View row = row(rv, 0);
        ImageView first = row.findViewById(R.id.iv_theme_1);
        ImageView second = row.findViewById(R.id.iv_theme_2);
        // Waits until row 0 really shows a second preview, so the null checks below can only pass
        // if rebinding clears the image.
        TestSupport.untilDrawable(second, Drawable.class);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(0);
        // Binding the visible holder directly to other positions stands in for recycling without
        // any scrolling.
        rv.getAdapter().bindViewHolder(holder, 2);
        assertNull(second.getDrawable());
        rv.getAdapter().bindViewHolder(holder, 9);
        assertNull(first.getDrawable());
    }

    /** Header from getTaskInfo, the works, page 1 announced also on a reload; draw opens Drawing. */
    @Test
    public void taskShowsHeaderAndFirstPageOfWorks() throws Exception {
        TestSupport.signUp(app, "13900005002", null);
        saveWork(0, 6);
        ActivityController<TogetherTopicActivity> c = Robolectric.buildActivity(TogetherTopicActivity.class,
                new Intent(app, TogetherTopicActivity.class).putExtra("bundle_task_id", 6)).setup();
        final RecyclerView rv = c.get().findViewById(R.id.draw_together_recycle_view);
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "太空旅行".equals(text(rv, 0, R.id.tv_topic_name)) && rv.findViewHolderForAdapterPosition(1) != null;
            }
        });
        // Three rows: the header, the one saved work and one more row, matching the works-plus-2
        // count that friendWorksFromAnotherKidsAvatar expects for a task.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("1幅作品", text(rv, 0, R.id.tv_count));
        assertEquals("太空旅行", text(c.get(), R.id.tv_topic_name));

        // a new work, then back to the screen: the step that brings page 1 must announce it to the list
        saveWork(0, 6);
        // Counts onChanged calls; it is a one-element array so the anonymous observer can
        // increment it.
        final int[] notified = {0};
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified[0]++;
            }
        });
        // Pausing and then calling onResume through the instrumentation leaves the reload's posted
        // work on the main looper, so the loop below can run it one task at a time.
        c.pause();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(c.get());
        // Loops until the count leaves 3, failing after 10 seconds. Each step either sleeps 5 ms
        // while the looper is idle, giving the background request time, or runs a single task. If
        // that one step raised the count above 3, onChanged must have fired within it, so a page 1
        // that is swapped in without notifying the list fails here.
        long end = System.currentTimeMillis() + 10000;
        while (rv.getAdapter().getItemCount() == 3) {
            assertTrue("works not reloaded", System.currentTimeMillis() < end);
            int before = notified[0];
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            if (rv.getAdapter().getItemCount() > 3) {
                assertTrue("page 1 of works not announced to the list", notified[0] > before);
            }
        }
        TestSupport.settle(300);
        // With two works now saved to task 6, the header must read 2幅作品.
        assertEquals("2幅作品", text(rv, 0, R.id.tv_count));

        // The draw button sits in the header row and must open Drawing with the task's id, 6.
        row(rv, 0).findViewById(R.id.iv_draw).performClick();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertOpens(DrawingActivity.class, next);
        assertEquals(6, next.getIntExtra(DrawingActivity.BUNDLE_KEY_TASK_ID, -1));
    }

    /** Works and counts, delete after 确定要删除吗?, download after the grant, avatar opens the edit screen. */
    @Test
    public void myWorksListsDeletesDownloadsAndEditsTheBaby() throws Exception {
        int kidId = TestSupport.signUpWithBaby(app, "13900005003", "小画家");
        saveWork(kidId, 0);
        saveWork(kidId, 0);
        saveWork(kidId, 0);
        MyWorksActivity a = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.friend_work_recycle_view);
        // Three saved works give 4 rows, the header plus three. The header's work count must also
        // reach 3, and no likes exist yet.
        TestSupport.until(count(rv, 4));
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3".equals(text(rv, 0, R.id.tv_work_num));
            }
        });
        assertEquals("0", text(rv, 0, R.id.tv_like_num));

        // delete the newest work
        View row = row(rv, 1);
        // Row 1 is the first work under the header. Its more button reveals the delete button, and
        // the confirmation popup must be showing with its question before it is confirmed.
        row.findViewById(R.id.iv_more).performClick();
        row.findViewById(R.id.iv_delete).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("确定要删除吗?", text(pop.getContentView(), R.id.content));
        pop.getContentView().findViewById(R.id.btn_confirm).performClick();
        // After confirming, the list drops to 3 rows, and the API's page 1 for the kid holds the 2
        // remaining works.
        TestSupport.until(count(rv, 3));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, RestApiAdapter.apiService().getAlbumList(kidId, 1).execute().body().data.getWorkList().size());

        // download: the second row's holder is made after the first row's; tap the first row
        TestSupport.settle(500);
        // Scrolling 300 px lays out position 2, so that holder exists before row 1 is tapped.
        rv.scrollBy(0, 300);
        TestSupport.settle(200);
        assertNotNull(rv.findViewHolderForAdapterPosition(2));
        // The DCIM folder is created up front, since the saved file is expected under
        // DCIM/baby_gallery.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        row(rv, 1).findViewById(R.id.iv_download).performClick();
        // The tap itself only asks for storage permission. A denied result with request code 1
        // shows the toast and saves nothing; after granting, the same result marked granted starts
        // the download.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请添加文件读取权限后再尝试!!!", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.untilToast("下载成功");
        // Exactly one file is saved, with a name of 14 digits plus .jpg, and it is not empty.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/baby_gallery").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d{14}\\.jpg") && saved[0].length() > 0);

        // the header avatar opens the baby's edit screen
        shadowOf(a).clearNextStartedActivities();
        // Started activities were cleared just above, so next(a) returns the intent from the
        // avatar tap and not an earlier one.
        rv.scrollToPosition(0);
        TestSupport.settle(200);
        row(rv, 0).findViewById(R.id.iv_baby_avatar).performClick();
        Intent next = next(a);
        assertOpens(AddBabyActivity.class, next);
        // The Baby travels as a serializable extra, and its id must be the kid created at sign-up.
        assertEquals(kidId, ((Baby) next.getSerializableExtra("bundle_baby")).getId());
    }

    /** Share: with WeChat present the share image goes to the SDK as a chat message. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myWorksShareSendsTheImageToWeChat() throws Exception {
        // The test runs in Robolectric's native graphics mode, which draws and encodes bitmaps for
        // real, and the thumbnail bytes are checked below.
        int kidId = TestSupport.signUpWithBaby(app, "13900005004", "小画家");
        saveWork(kidId, 0);
        TestSupport.installWeChat(app);
        MyWorksActivity a = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.friend_work_recycle_view);
        TestSupport.until(count(rv, 2));
        TestSupport.settle(200);
        View share = row(rv, 1).findViewById(R.id.iv_share);
        // WeChat was installed before the activity was built, and with it present the share button
        // on the work row must be visible.
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // Waits for the share popup, and for its content to hold the friend button, before that
        // button is tapped.
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow p = shadowOf(app).getLatestPopupWindow();
                return p != null && p.isShowing() && p.getContentView().findViewById(R.id.btn_friend) != null;
            }
        });
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_friend).performClick();
        // The friend button must start an activity in WeChat's package, with a non-empty thumbnail
        // byte extra.
        Intent wx = shadowOf(app).getNextStartedActivity();
        assertNotNull(wx);
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertEquals(0, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1)); // 分享给好友: a chat session
        assertTrue(wx.getByteArrayExtra("_wxobject_thumbdata").length > 0);
    }

    /** A download of a work deleted elsewhere, and a share image that the server refuses, each show the failure. */
    @Test
    public void myWorksRefusedDownloadAndShareShowFailure() throws Exception {
        int kidId = TestSupport.signUpWithBaby(app, "13900005009", "小画家");
        saveWork(kidId, 0);
        // The permission is granted before the activity starts, so the download tap below needs no
        // permission round.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyWorksActivity a = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.friend_work_recycle_view);
        TestSupport.until(count(rv, 2));
        View row = row(rv, 1);
        // The work is deleted through the API while its row stays on screen, so the download then
        // asks for a work that no longer exists.
        int workId = RestApiAdapter.apiService().getAlbumList(kidId, 1).execute().body().data.getWorkList().get(0).getId();
        RestApiAdapter.apiService().deleteWork(workId).execute();
        row.findViewById(R.id.iv_download).performClick();
        TestSupport.untilToast("下载失败");
        // Pointing baby.server.url at a server that answers not found makes the share image
        // request fail. The property stays set in this JVM, and startServer() runs only after the
        // failure toast is seen.
        System.setProperty("baby.server.url", TestSupport.notFoundServer());
        row.findViewById(R.id.iv_share).performClick();
        TestSupport.untilToast("图片获取失败");
        TestSupport.startServer();
    }

    /** Another kid's avatar in a task opens that kid's works and counts. */
    @Test
    public void friendWorksFromAnotherKidsAvatar() throws Exception {
        TestSupport.signUp(app, "13900005005", null);
        TogetherTopicActivity t = Robolectric.buildActivity(TogetherTopicActivity.class,
                new Intent(app, TogetherTopicActivity.class).putExtra("bundle_task_id", 1)).setup().get();
        RecyclerView trv = t.findViewById(R.id.draw_together_recycle_view);
        // A task screen holds its works plus 2 rows; row 1 is the first work, taskWorks(1).get(0).
        TestSupport.until(count(trv, taskWorks(1).size() + 2));
        TestSupport.settle(300);
        DetailTaskWork first = taskWorks(1).get(0);
        // Tapping that work's avatar must open FriendWorks, and the started intent is then used to
        // build that screen.
        row(trv, 1).findViewById(R.id.iv_avatar_bg).performClick();
        Intent next = shadowOf(t).getNextStartedActivity();
        assertOpens(FriendWorksActivity.class, next);

        FriendWorksActivity f = Robolectric.buildActivity(FriendWorksActivity.class, next).setup().get();
        final RecyclerView rv = f.findViewById(R.id.friend_work_recycle_view);
        // The expected numbers come from the API, asked with the work's guid and kid id. The list
        // holds the header plus workNum works, and the header shows the same work and like counts.
        final BabyStat stat = RestApiAdapter.apiService().getFriendStats(first.getGuid(), first.getKidId()).execute().body().data;
        TestSupport.until(count(rv, stat.getWorkNum() + 1));
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(stat.getWorkNum()).equals(text(rv, 0, R.id.tv_work_num));
            }
        });
        assertEquals(String.valueOf(stat.getThumbsUpNum()), text(rv, 0, R.id.tv_like_num));
        assertEquals(first.getNickname() + "的画", text(rv, 0, R.id.tv_baby_nickname));
    }

    /** Scrolling shows the app bar and hides the second back button; back at the top, the reverse. */
    @Test
    public void appBarFadesInAndSecondBackHides() throws Exception {
        int kidId = TestSupport.signUpWithBaby(app, "13900005007", "小画家");
        saveWork(kidId, 0);
        saveWork(kidId, 0);
        // Task 1's second work supplies the guid and kid id for the FriendWorks screen checked
        // below.
        List<DetailTaskWork> task = taskWorks(1);
        // The same fade check runs on three screens; only the list id and the id of the second
        // back button differ.
        checkFade(Robolectric.buildActivity(MyWorksActivity.class).setup().get(), R.id.friend_work_recycle_view, R.id.iv_back2);
        checkFade(Robolectric.buildActivity(TogetherTopicActivity.class,
                new Intent(app, TogetherTopicActivity.class).putExtra("bundle_task_id", 1)).setup().get(),
                R.id.draw_together_recycle_view, R.id.iv_back_2);
        checkFade(Robolectric.buildActivity(FriendWorksActivity.class, new Intent(app, FriendWorksActivity.class)
                        .putExtra("bundle_from_guid", task.get(1).getGuid()).putExtra("bundle_from_kid_id", task.get(1).getKidId()))
                .setup().get(), R.id.friend_work_recycle_view, R.id.iv_back2);
    }

    /** Paging: a next page whose request fails is asked for again at the next scroll to the end. */
    @Test
    public void failedNextPageLoadsOnTheNextScroll() throws Exception {
        int kidId = TestSupport.signUpWithBaby(app, "13900005010", "小画家");
        // Eleven works in task 11 spill one work past a page of 10.
        for (int i = 0; i < 11; i++) {
            saveWork(kidId, 11);
        }
        DetailTaskWork mine = taskWorks(11).get(0);
        // Expected counts per screen. Tasks go from 10 rows to 12. My works and friend works go
        // from the header plus 10 works to the header plus 11. Task 11 goes from 10 works plus 2
        // rows to 11 works plus 2.
        retryFailedPage(Robolectric.buildActivity(DrawTogetherActivity.class).setup().get(),
                R.id.draw_together_recycle_view, 10, 12);
        retryFailedPage(Robolectric.buildActivity(MyWorksActivity.class).setup().get(),
                R.id.friend_work_recycle_view, 11, 12);
        retryFailedPage(Robolectric.buildActivity(TogetherTopicActivity.class,
                new Intent(app, TogetherTopicActivity.class).putExtra("bundle_task_id", 11)).setup().get(),
                R.id.draw_together_recycle_view, 12, 13);
        retryFailedPage(Robolectric.buildActivity(FriendWorksActivity.class, new Intent(app, FriendWorksActivity.class)
                        .putExtra("bundle_from_guid", mine.getGuid()).putExtra("bundle_from_kid_id", kidId)).setup().get(),
                R.id.friend_work_recycle_view, 11, 12);
    }

    /**
     * Loads page 1, then scrolls to the end while the server is marked unreachable, so that page
     * request fails and the count must stay at firstPage. It then scrolls back and again to the
     * end, and this time the next page must arrive and bring the count to all.
     */
    private static void retryFailedPage(Activity a, int list, int firstPage, int all) throws Exception {
        RecyclerView rv = a.findViewById(list);
        TestSupport.until(count(rv, firstPage));
        TestSupport.settle(300);
        TestSupport.serverReachable(false);
        scrollToEnd(rv);
        TestSupport.serverReachable(true);
        assertEquals(firstPage, rv.getAdapter().getItemCount());
        // Moving back 200 px first gives the second scroll to the end some distance to cover, so
        // the list sees a new arrival at its end.
        rv.scrollBy(0, -200);
        scrollToEnd(rv);
        TestSupport.until(count(rv, all));
    }

    private void checkFade(Activity a, int list, int back2) throws Exception {
        final RecyclerView rv = a.findViewById(list);
        // At least 3 rows, so the list has content to scroll.
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getAdapter().getItemCount() >= 3;
            }
        });
        TestSupport.settle(300);
        // At the top the app bar is GONE and the second back button VISIBLE. Twelve 50 px steps,
        // 600 px in all, must swap them, and the same 600 px back up must swap them back. Each
        // step settles 20 ms so the list handles every scroll before the next.
        View bar = a.findViewById(R.id.my_work_appbar);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(back2).getVisibility());
        for (int i = 0; i < 12; i++) {
            rv.scrollBy(0, 50);
            TestSupport.settle(20);
        }
        TestSupport.settle(300);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, a.findViewById(back2).getVisibility());
        for (int i = 0; i < 12; i++) {
            rv.scrollBy(0, -50);
            TestSupport.settle(20);
        }
        TestSupport.settle(300);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(back2).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private static Callable<Boolean> count(final RecyclerView rv, final int n) {
        // An exact match, so a list that loads more rows than expected never satisfies the
        // condition.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getAdapter().getItemCount() == n;
            }
        };
    }

    private static void scrollToEnd(RecyclerView rv) throws Exception {
        // Smooth-scrolls to the last row, then settles 1500 ms so the scroll finishes and any page
        // request it triggers can start.
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        TestSupport.settle(1500);
    }
}
