/*
 * Robolectric tests that drive the gallery, task and friend-works screens and check likes, paging,
 * pull to refresh, reloading after the network returns, the view-count format, blur popups and
 * image downloads for a given size. Each test signs up a fresh account through TestSupport and
 * builds an activity. It then waits for the server's data by polling a Callable with
 * TestSupport.until, or lets fixed time pass with settle. The helpers tab and filled find a tab's
 * list and tell when enough of it is bound. likeAndUnlike taps a like on screen and checks the
 * server's own count through likedInGallery, which reads kidId. Activities that screens start are
 * read from Robolectric's shadow and matched with TestSupport.assertOpens.
 */
package com.obrilio.baby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.adapter.GalleryAdapter;
import com.obrilio.baby.common.image.ImageUtil;
import com.obrilio.baby.common.widgets.Blur.BlurPopWinVersionUpdate;
import com.obrilio.baby.common.widgets.Blur.BlurPopWinWithButton;
import com.obrilio.baby.common.widgets.popupWindow.PopWinForPermission;
import com.obrilio.baby.model.DetailTaskWork;
import com.obrilio.baby.model.SimpleGallery;
import com.obrilio.baby.ui.BrushFragment;
import com.obrilio.baby.ui.FriendWorksActivity;
import com.obrilio.baby.ui.GalleryActivity;
import com.obrilio.baby.ui.MyWorksActivity;
import com.obrilio.baby.ui.PaintingFragment;
import com.obrilio.baby.ui.TogetherTopicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static com.obrilio.baby.TestSupport.assertOpens;
import static com.obrilio.baby.TestSupport.row;
import static com.obrilio.baby.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Likes, the gallery and the popups no screen opens yet. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobsTest {

    /**
     * Robolectric's application context, used for sign-up, the connectivity broadcast and the
     * image download.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Baby id returned by the sign-up; likedInGallery sends it with every gallery page request, so
     * a test must set it before that helper runs.
     */
    private int kidId;

    /** The tab's list: 0 free drawings (BrushFragment), 1 colourings (PaintingFragment). */
    private static RecyclerView tab(GalleryActivity gallery, int page) {
        // Both tabs' fragments are PaintingFragment, and BrushFragment marks page 0, so the test
        // compares instanceof BrushFragment with page == 0. Example: page 1 matches the
        // PaintingFragment that is not a BrushFragment.
        for (Fragment f : gallery.getSupportFragmentManager().getFragments()) {
            if (f instanceof PaintingFragment && (f instanceof BrushFragment) == (page == 0)) {
                // The fragment's view must already exist; building the activity with setup() has
                // created it by the time a test calls this.
                return (RecyclerView) f.getView().findViewById(R.id.gallery_recycler_view);
            }
        }
        // Reached when no attached fragment fits the page asked for.
        throw new AssertionError("no tab " + page);
    }

    /** At least min rows, the given one laid out. */
    private static Callable<Boolean> filled(final RecyclerView list, final int min, final int row) {
        // Polled by TestSupport.until: false while the list has no adapter, has fewer than min
        // items, or has no view holder bound at row. Example: filled(brush, 10, 0) waits for a
        // full first page of ten with row 0 laid out.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= min
                        && list.findViewHolderForAdapterPosition(row) != null;
            }
        };
    }

    /**
     * Asks the server directly rather than reading the screen, so it shows what was stored. It
     * scans type 1 and then type 2, page by page from 1, and returns the thumbs-up count of the
     * work whose id matches.
     */
    private int likedInGallery(int workId) throws Exception {
        for (int type = 1; type <= 2; type++) {
            // The page loop has no upper bound: it ends only when a page comes back empty or a
            // work matches.
            for (int page = 1; ; page++) {
                List<SimpleGallery> works = RestApiAdapter.apiService().getGalleryList(type, page, kidId)
                        .execute().body().data.getGalleryList();
                if (works.isEmpty()) {
                    break;
                }
                for (SimpleGallery w : works) {
                    if (w.getId() == workId) {
                        return w.getThumbsUp();
                    }
                }
            }
        }
        // Thrown when neither type lists the work on any page.
        throw new AssertionError("work " + workId + " not in the gallery");
    }

    /**
     * Taps the like of the row: count up, own avatar first among the likers (it opens My works), the
     * rising thumb shows and ends hidden, the stand-in has the like; the next tap takes it back.
     */
    private void likeAndUnlike(Activity screen, RecyclerView list, int position, int likeId, int workId)
            throws Exception {
        // The rising thumb belongs to the activity's layout, not to the row, so it is looked up on
        // the screen.
        final View thumb = screen.findViewById(R.id.iv_thumb_up);
        // The count before the tap is the base for both the rise after the like and the return
        // after the unlike.
        int before = Integer.parseInt(text(row(list, position), R.id.tv_thumbs_num));
        row(list, position).findViewById(likeId).performClick();
        // Checked right after the click, before any time passes: the thumb must appear at once.
        assertEquals(View.VISIBLE, thumb.getVisibility());
        // Lets the like request finish before the count and the likers are read.
        TestSupport.settle(100);
        assertEquals(String.valueOf(before + 1), text(row(list, position), R.id.tv_thumbs_num));
        // Rows on FriendWorksActivity keep their likers in a different list than gallery and task
        // rows.
        RecyclerView likers = (RecyclerView) row(list, position).findViewById(
                screen instanceof FriendWorksActivity ? R.id.work_gift_recycle_view : R.id.thumbs_recycler_view);
        // The newest liker, at child 0, must be the signed-in user, because only that user's
        // avatar leads to MyWorksActivity.
        likers.getChildAt(0).findViewById(R.id.iv_avatar).performClick();
        assertOpens(MyWorksActivity.class, shadowOf(screen).getNextStartedActivity());
        // Exactly 1 on the server, so the work is expected to have no likes from anyone else.
        assertEquals(1, likedInGallery(workId));
        // The second tap waits until the thumb animation has ended hidden.
        TestSupport.untilGone(thumb);
        row(list, position).findViewById(likeId).performClick();
        // A longer pause than after the like, so the unlike request completes before the count is
        // compared with the old value.
        TestSupport.settle(300);
        assertEquals(String.valueOf(before), text(row(list, position), R.id.tv_thumbs_num));
        assertEquals(0, likedInGallery(workId));
    }

    @Test
    public void likeInGalleryTogglesAtOnceAndOnServer() throws Exception {
        kidId = TestSupport.signUpWithBaby(app, "13900006001", "小画");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView brush = tab(gallery, 0);
        TestSupport.until(filled(brush, 1, 0));
        // Takes the id of the first free drawing from the server; row 0 on screen is expected to
        // show that same work.
        int workId = RestApiAdapter.apiService().getGalleryList(1, 1, kidId).execute().body().data
                .getGalleryList().get(0).getId();
        likeAndUnlike(gallery, brush, 0, R.id.iv_thumbs_up, workId);
    }

    @Test
    public void likeInTaskAndInFriendWorks() throws Exception {
        kidId = TestSupport.signUpWithBaby(app, "13900006002", "小画");
        // The bundle_task_id extra selects task 1 for the screen.
        Intent intent = new Intent(app, TogetherTopicActivity.class).putExtra("bundle_task_id", 1);
        TogetherTopicActivity task = Robolectric.buildActivity(TogetherTopicActivity.class, intent).setup().get();
        RecyclerView works = (RecyclerView) task.findViewById(R.id.draw_together_recycle_view);
        // Needs two rows with row 1 bound. Row 1 is matched with the first work of the server's
        // list, so list position 0 holds something other than a work.
        TestSupport.until(filled(works, 2, 1));
        DetailTaskWork first = RestApiAdapter.apiService().taskWorkList(1, kidId, 1).execute().body().data
                .getWorkList().get(0);
        likeAndUnlike(task, works, 1, R.id.iv_thumbs, first.getId());

        // the author's avatar opens his works, where the like works the same way
        row(works, 1).findViewById(R.id.iv_avatar_bg).performClick();
        // The intent the avatar click started is used unchanged to build FriendWorksActivity, so
        // that screen gets exactly the extras the task screen put in.
        Intent friendIntent = shadowOf(task).getNextStartedActivity();
        FriendWorksActivity friend = Robolectric.buildActivity(FriendWorksActivity.class, friendIntent).setup().get();
        RecyclerView friendWorks = (RecyclerView) friend.findViewById(R.id.friend_work_recycle_view);
        TestSupport.until(filled(friendWorks, 2, 1));
        // The author's guid and kid id come from the task work, and the first work of that album
        // is expected at row 1, as on the task screen.
        int friendWork = RestApiAdapter.apiService().getFriendAlbumList(kidId, first.getGuid(), first.getKidId(), 1)
                .execute().body().data.getWorkList().get(0).getId();
        likeAndUnlike(friend, friendWorks, 1, R.id.iv_thumbs, friendWork);
    }

    @Test
    public void galleryTabsPageByTenAndRefreshAfterTheLastPage() throws Exception {
        kidId = TestSupport.signUpWithBaby(app, "13900006003", "小画");
        // Six new free drawings (type 0) make this account's work the newest, which the avatar
        // check on row 0 relies on.
        for (int i = 0; i < 6; i++) {
            TestSupport.saveWork(kidId, 0);
        }
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        final RecyclerView brush = tab(gallery, 0);
        RecyclerView painting = tab(gallery, 1);
        TestSupport.until(filled(brush, 10, 0));
        TestSupport.until(filled(painting, 1, 0));
        // The first request loads one page, so the count is exactly ten before any scrolling.
        assertEquals(10, brush.getAdapter().getItemCount());
        // free drawings: my newest first; colourings: not mine
        row(brush, 0).findViewById(R.id.iv_avatar_bg).performClick();
        assertOpens(MyWorksActivity.class, shadowOf(gallery).getNextStartedActivity());
        row(painting, 0).findViewById(R.id.iv_avatar_bg).performClick();
        assertOpens(FriendWorksActivity.class, shadowOf(gallery).getNextStartedActivity());

        // scroll to the end until the last page is in
        int count;
        // Each pass scrolls to the current last row, then waits until scrolling has stopped and
        // the fl_load indicator is hidden. The loop ends on the first pass that adds no rows,
        // which means the last page is in.
        do {
            count = brush.getAdapter().getItemCount();
            brush.smoothScrollToPosition(count - 1);
            TestSupport.settle(300);
            TestSupport.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return brush.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                            && gallery.fl_load.getVisibility() != View.VISIBLE;
                }
            });
        } while (brush.getAdapter().getItemCount() > count);
        // At least a second page must have been loaded by the scrolling.
        assertTrue(count > 10);

        // back to the top and pull to refresh: page 1 again, the spinner stops
        gallery.findViewById(R.id.tv_gallery).performClick();
        // A long pause so the list is at the top before the drag; the pull is done at x 360, from
        // y 100 down to y 900.
        TestSupport.settle(1500);
        // The SwipeRefreshLayout is the list's direct parent in the tab layout.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) brush.getParent();
        TestSupport.drag(swipe, 360, 100, 360, 900);
        assertTrue(swipe.isRefreshing());
        // the spinner's end-of-animation callback does not run under Robolectric: call the listener it calls
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The refresh has finished once the reload has turned the spinner off.
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
        // The refresh replaces every loaded page with page 1 alone, so the count falls back to
        // ten.
        assertEquals(10, brush.getAdapter().getItemCount());
    }

    /** Paging: a next page whose request fails is asked for again, not skipped, at the next scroll to the end. */
    @Test
    public void failedNextPageLoadsOnTheNextScroll() throws Exception {
        kidId = TestSupport.signUpWithBaby(app, "13900006007", "小画");
        for (int i = 0; i < 11; i++) {
            TestSupport.saveWork(kidId, 0);
        }
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView brush = tab(gallery, 0);
        TestSupport.until(filled(brush, 10, 0));
        // With the server unreachable, the scroll to row 9 asks for page 2 and that request fails.
        TestSupport.serverReachable(false);
        brush.smoothScrollToPosition(9);
        TestSupport.settle(1500);
        TestSupport.serverReachable(true);
        // Moving up first lets the next smooth scroll reach the end again and fire a new load.
        brush.scrollBy(0, -200);
        brush.smoothScrollToPosition(9);
        // Row 10 only appears if page 2 is requested again after the failure.
        TestSupport.until(filled(brush, 11, 9));
        // Brings row 10 on screen so its view can be found.
        brush.scrollToPosition(10);
        // page 2 starts with the first of my eleven works
        row(brush, 10).findViewById(R.id.iv_avatar_bg).performClick();
        assertOpens(MyWorksActivity.class, shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void countsOfTenThousandEndInW() throws Exception {
        kidId = TestSupport.signUpWithBaby(app, "13900006004", "小画");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView brush = tab(gallery, 0);
        // A new adapter, not the tab's own, is bound by hand, so the row shows only the data given
        // here.
        GalleryAdapter adapter = new GalleryAdapter(gallery, kidId);
        // Gson fills only id and viewCount; every other field keeps its default.
        SimpleGallery work = new com.google.gson.Gson().fromJson("{\"id\":1,\"viewCount\":12345}", SimpleGallery.class);
        adapter.addData(Collections.singletonList(work), 1);
        // The brush list serves only as the parent the row is inflated into.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(brush, 0);
        adapter.onBindViewHolder(holder, 0);
        // 12345 is 1.2345 ten-thousands, which the row must show with one decimal as 1.2w.
        assertEquals("1.2w", text(holder.itemView, R.id.tv_read_num));
    }

    @Test
    public void regainedNetworkReloadsTheEmptyList() throws Exception {
        // Signs up without a baby, since this test asks the server nothing directly.
        TestSupport.signUp(app, "13900006005", "小画");
        // Only create() runs here, so the network can be taken away before start and resume make
        // the lists load.
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).create();
        // Leaves no active network and keeps the NetworkInfo it replaces in online, to put back
        // later.
        NetworkInfo online = TestSupport.network(app, null);
        GalleryActivity gallery = controller.start().resume().visible().get();
        // Both lists stay empty because their loads ran while offline.
        TestSupport.settle(1000);
        RecyclerView brush = tab(gallery, 0);
        RecyclerView painting = tab(gallery, 1);
        assertEquals(0, brush.getAdapter().getItemCount());
        assertEquals(0, painting.getAdapter().getItemCount());

        TestSupport.network(app, online);
        // The connectivity broadcast is what makes the shown tab reload; putting the network back
        // alone does not fire it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.until(filled(brush, 1, 0));

        // the other tab missed the change while off screen, and loads as it comes on screen
        ((RadioGroup) gallery.findViewById(R.id.rg_gallery)).getChildAt(1).performClick();
        TestSupport.until(filled(painting, 1, 0));
    }

    @Test
    public void unopenedPopupsShowAndTheirButtonsDismissThem() throws Exception {
        TestSupport.signUp(app, "13900006006", "小画");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // The decor view is the anchor each popup is shown against.
        View root = gallery.getWindow().getDecorView();

        BlurPopWinVersionUpdate update = new BlurPopWinVersionUpdate.Builder(gallery).setTitle("发现新版本")
                .setContent("更新后更好玩").setRadius(8).setOutSideClickable(false).setshowAtLocationType(0).show(root);
        TestSupport.settle(100);
        // The popup has its own view tree, reached through the root view of one of its buttons.
        View updateView = update.getBtn_confirm().getRootView();
        assertTrue(updateView.isAttachedToWindow());
        assertEquals("发现新版本", text(updateView, R.id.title));
        assertEquals("更新后更好玩", text(updateView, R.id.content));
        updateView.findViewById(R.id.btn_cancel).performClick();
        TestSupport.settle(100);
        assertFalse(updateView.isAttachedToWindow());

        PopWinForPermission permission = new PopWinForPermission.Builder(gallery).setTitleText("需要存储权限")
                .setContentText("保存作品需要存储权限").setCancelText("取消").setSubmitText("去设置")
                .setOutSideClickable(false).setShowAtLocationType(0).show(root);
        TestSupport.settle(100);
        View permissionView = permission.getTv_submit().getRootView();
        assertTrue(permissionView.isAttachedToWindow());
        assertEquals("需要存储权限", text(permissionView, R.id.tv_title));
        // While the permission popup shows, the activity's window is dimmed to half alpha; closing
        // it brings alpha back to 1.
        assertEquals(0.5f, gallery.getWindow().getAttributes().alpha, 0.001f);
        permissionView.findViewById(R.id.tv_cancel).performClick();
        TestSupport.settle(100);
        assertFalse(permissionView.isAttachedToWindow());
        assertEquals(1f, gallery.getWindow().getAttributes().alpha, 0.001f);
    }

    /** With outside taps left on, a tap inside the panel keeps each blur popup and one above it closes it. */
    @Test
    public void blurPopupsCloseOnATapAboveTheirPanel() throws Exception {
        TestSupport.signUp(app, "13900006008", "小画");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        View root = gallery.getWindow().getDecorView();
        // Both popups are open at once over the same anchor; delete, shown last, is checked first
        // in the loop.
        View update = new BlurPopWinVersionUpdate.Builder(gallery).setTitle("发现新版本").show(root).getBtn_confirm().getRootView();
        View delete = new BlurPopWinWithButton.Builder(gallery).setTitle("删除作品").show(root).getBtn_confirm().getRootView();
        for (View pop : new View[]{delete, update}) {
            TestSupport.settle(100);
            View panel = pop.findViewById(R.id.pop_layout);
            // A tap 10 px inside the panel's top-left corner falls on the panel and must leave the
            // popup open.
            TestSupport.tap(pop.findViewById(R.id.pop_root_layout), panel.getLeft() + 10, panel.getTop() + 10);
            TestSupport.settle(100);
            assertTrue(pop.isAttachedToWindow());
            // A tap at half the panel's top lies above the panel. Example: with the panel's top at
            // 400 the tap is at y 200, which closes the popup.
            TestSupport.tap(pop.findViewById(R.id.pop_root_layout), panel.getLeft() + 10, panel.getTop() / 2);
            TestSupport.settle(100);
            assertFalse(pop.isAttachedToWindow());
        }
    }

    /** A picture downloaded for a size comes decoded near that size, not at its own 400x300. */
    @Test
    public void downloadForASizeDecodesNearThatSize() throws Exception {
        // One-element array so the anonymous target can hand back the bitmap it receives.
        final Bitmap[] got = new Bitmap[1];
        // startServer supplies the base address; the picture is asked for at 40 by 30.
        ImageUtil.downloadImage(app, TestSupport.startServer() + "files/cover/topic2.png", 40, 30, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                got[0] = resource;
            }
        });
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        });
        // Width up to 80, twice the 40 asked for, so a decode near the size passes while the full
        // 400 does not.
        assertTrue("width " + got[0].getWidth(), got[0].getWidth() <= 80);
    }
}
