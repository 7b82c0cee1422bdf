/*
 * Robolectric tests drive the colouring screens end to end against the BackendServer that
 * TestSupport starts: the topic square list, a topic's material list, the ColoringView board in
 * ColorActivity, saving to DrawFinishActivity, and quick paint. Each test first signs up under its
 * own mobile number, then builds the activities it needs from the intents the previous screen
 * started. The helpers build on each other: openTopic opens topic 1, openBoard opens its first
 * material, and colourAndSave fills and saves a board. board() waits until the view is laid out
 * and has its save bitmap, and lastWork reads the newest stored work out of the server by
 * reflection. Pixel checks scale positions from a 600-wide drawing to the bitmap's real width.
 */
package com.obrilio.baby;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrilio.baby.adapter.TopicAdapter;
import com.obrilio.baby.adapter.TopicSquareAdapter;
import com.obrilio.baby.common.image.SvgSourceRequestHelper;
import com.obrilio.baby.draw.coloring.ColoringView;
import com.obrilio.baby.model.QuickPaint;
import com.obrilio.baby.model.SimpleTopic;
import com.obrilio.baby.model.TopicInfo;
import com.obrilio.baby.ui.ColorActivity;
import com.obrilio.baby.ui.DrawFinishActivity;
import com.obrilio.baby.ui.PaintTopicSquareActivity;
import com.obrilio.baby.ui.TopicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static com.obrilio.baby.TestSupport.assertOpens;
import static com.obrilio.baby.TestSupport.drag;
import static com.obrilio.baby.TestSupport.next;
import static com.obrilio.baby.TestSupport.row;
import static com.obrilio.baby.TestSupport.tap;
import static com.obrilio.baby.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Topic square, topic page, quick paint and colouring, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColouringJobsTest {

    /**
     * Exact ARGB values the pixel asserts compare against; the bucket test expects RED from the
     * first dot of ll_color_line, and WHITE is the unpainted line-art background.
     */
    private static final int RED = 0xFFFF3535;
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * Robolectric's application context, used for sign-up and for the bare ImageViews in the
     * loader tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void topicSquareShowsTopicCardsAndOpensATopic() throws Exception {
        TestSupport.signUp(context, "13900004001", "宝宝");
        PaintTopicSquareActivity square = Robolectric.buildActivity(PaintTopicSquareActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) square.findViewById(R.id.topic_recycler_view);
        // Row 0 is the quick-paint header (see the quick-paint tests), so row 1 is the first topic
        // card; the four rows counted below are that header and three topics.
        View card = row(list, 1);
        assertEquals("形状乐园", text(card, R.id.tv_topic_name));
        assertEquals(0xFFFFB74D, background(card));
        final ImageView cover = (ImageView) card.findViewById(R.id.iv_topic_cover);
        // Any Drawable will do here, unlike the material covers, which must reach a
        // BitmapDrawable.
        TestSupport.untilDrawable(cover, Drawable.class);
        assertEquals(4, list.getAdapter().getItemCount());

        // The coloured area of a topic card is the click target; it starts TopicActivity with the
        // card's topic id as an extra.
        card.findViewById(R.id.ll_topic_color).performClick();
        Intent next = shadowOf(square).getNextStartedActivity();
        assertOpens(TopicActivity.class, next);
        assertEquals(1, next.getIntExtra(TopicActivity.BUNDLE_KEY_TOPIC_ID, 0));
    }

    @Test
    public void topicColourFallsBackToPinkWhenEmptyOrBad() throws Exception {
        TestSupport.signUp(context, "13900004002", "宝宝");
        PaintTopicSquareActivity square = Robolectric.buildActivity(PaintTopicSquareActivity.class).setup().get();
        RecyclerView list = (RecyclerView) square.findViewById(R.id.topic_recycler_view);
        // Asking for row 1 makes the first server load happen, and the settle lets it finish
        // before topics are added by hand.
        row(list, 1);
        TestSupport.settle(500);
        // Three colour cases: an empty string, text that is no colour, and a hex value wrapped in
        // spaces. The asserts expect the first two to fall back to 0xFFFF67ED and the third to be
        // trimmed and parsed to 0xFF123456 with full alpha. Gson accepts the single quotes.
        List<SimpleTopic> topics = new Gson().fromJson("[{'id':7,'title':'a','color':''},{'id':8,'title':'b',"
                + "'color':'pink!'},{'id':9,'title':'c','color':' #123456 '}]", new TypeToken<List<SimpleTopic>>() {
        }.getType());
        ((TopicSquareAdapter) list.getAdapter()).addDatas(topics);
        // The injected topics take rows 1 to 3, right after the header.
        assertEquals(0xFFFF67ED, background(row(list, 1)));
        assertEquals(0xFFFF67ED, background(row(list, 2)));
        assertEquals(0xFF123456, background(row(list, 3)));
    }

    @Test
    public void offlineSquareShowsNoNetworkPageAndReloadLoadsTopics() throws Exception {
        TestSupport.signUp(context, "13900004003", "宝宝");
        // network(context, null) takes the device offline and returns the previous NetworkInfo,
        // which is kept so that the test can go back online later.
        android.net.NetworkInfo online = TestSupport.network(context, null);
        PaintTopicSquareActivity square = Robolectric.buildActivity(PaintTopicSquareActivity.class).setup().get();
        // Gives the failed load time to show the no-network page and its toast.
        TestSupport.settle(300);
        assertEquals(View.VISIBLE, square.findViewById(R.id.no_network).getVisibility());
        assertEquals("网络请求失败，请检查您的网络", ShadowToast.getTextOfLatestToast());

        TestSupport.network(context, online);
        // The reload button refetches the topics now that the network is back; the second topic
        // card and a hidden no-network page show that it worked.
        square.findViewById(R.id.iv_re_load).performClick();
        RecyclerView list = (RecyclerView) square.findViewById(R.id.topic_recycler_view);
        assertEquals("我的小屋", text(row(list, 2), R.id.tv_topic_name));
        assertEquals(View.GONE, square.findViewById(R.id.no_network).getVisibility());
    }

    @Test
    public void topicPageListsMaterialsAndOpensTheColouringBoard() throws Exception {
        TopicActivity topic = openTopic("13900004004");
        RecyclerView list = (RecyclerView) topic.findViewById(R.id.topic_recycler_view);
        View header = row(list, 0);
        assertEquals("形状乐园", text(topic, R.id.tv_topic_name));
        assertEquals(topic.getString(R.string.topic_author, "小画家工作室"),
                text(header, R.id.tv_topic_author));
        // Three rows: the header with the author line, and the topic's two materials.
        assertEquals(3, list.getAdapter().getItemCount());
        final ImageView cover = (ImageView) row(list, 1).findViewById(R.id.topic_item_cover);
        // The SVG line art counts as loaded only once it has been rasterised into a
        // BitmapDrawable.
        TestSupport.untilDrawable(cover, BitmapDrawable.class);
        // Only the first material shows the guide line; the second keeps its space with INVISIBLE
        // rather than GONE.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_guide_line).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.iv_guide_line).getVisibility());

        // Tapping the cover starts ColorActivity with FROM_TOPIC, the topic id and the material id
        // 101.
        cover.performClick();
        Intent next = next(topic);
        assertEquals(ColorActivity.FROM_TOPIC, next.getIntExtra(ColorActivity.BUNDLE_COLOR_FROM, 0));
        assertEquals(1, next.getIntExtra(ColorActivity.BUNDLE_TOPIC_ID, 0));
        assertEquals(101, next.getIntExtra(ColorActivity.BUNDLE_MATERIAL_ID, 0));
        ColoringView board = board(Robolectric.buildActivity(ColorActivity.class, next).setup().get());
        Bitmap picture = board.getSaveBitmap();
        assertEquals(WHITE, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        // the inner circle's outline (r = 110 of 600) is black
        int lineX = picture.getWidth() / 2 + Math.round(picture.getWidth() * 110f / 600f);
        // The pixel window reaches 3 px either side of the scaled radius to allow for rounding and
        // anti-aliasing; on a 600-wide bitmap lineX is 300 + 110 = 410, so x 407 to 413 are
        // checked.
        assertTrue(dark(picture, lineX - 3, lineX + 3, picture.getHeight() / 2));
    }

    /** A cover given new line art while its old one still loads keeps the new one. */
    @Test
    public void reusedCoverKeepsTheLineArtItWasLastGiven() throws Exception {
        // The query suffix keeps these URLs apart from those loaded by other tests.
        String art = TestSupport.startServer() + "files/material/";
        SvgSourceRequestHelper helper = SvgSourceRequestHelper.getHelper();
        ImageView newer = new ImageView(context), other = new ImageView(context), reused = new ImageView(context);
        // Loading 102 into a separate view first gives the bitmap that the reused view must end up
        // sharing.
        helper.display(newer, art + "102.svg?reused");
        TestSupport.untilDrawable(newer, BitmapDrawable.class);
        // 'reused' is given 101 and at once 102, while 'other' also asks for 101, so waiting on
        // 'other' waits for the 101 load to complete.
        helper.display(other, art + "101.svg?reused");
        helper.display(reused, art + "101.svg?reused");
        helper.display(reused, art + "102.svg?reused");
        TestSupport.untilDrawable(other, BitmapDrawable.class);
        // Gives any late 101 result time to land on 'reused' before the check.
        TestSupport.settle(300);
        // The same Bitmap instance must be on both views; a late 101 result would leave a
        // different one.
        assertSame(((BitmapDrawable) newer.getDrawable()).getBitmap(), ((BitmapDrawable) reused.getDrawable()).getBitmap());
    }

    /** A cover dropped after its line art shows is not kept by the loader. */
    @Test
    public void droppedCoverIsNotKeptByTheLoader() throws Exception {
        ImageView cover = new ImageView(context);
        SvgSourceRequestHelper.getHelper().display(cover, TestSupport.startServer() + "files/material/103.svg?dropped");
        TestSupport.untilDrawable(cover, BitmapDrawable.class);
        // Once the last strong reference is dropped, only the loader could still keep the view
        // alive.
        WeakReference<ImageView> gone = new WeakReference<>(cover);
        cover = null;
        // Up to ten GC rounds 20 ms apart, stopping as soon as the reference clears, so the wait
        // is at most about 200 ms plus GC time.
        for (int i = 0; i < 10 && gone.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(gone.get());
    }

    @Test
    public void bucketFillsTheTappedRegionPensDrawEraserErasesUndoStepsBack() throws Exception {
        ColorActivity colour = openBoard("13900004005");
        ColoringView board = board(colour);
        // The save bitmap is read once; the later asserts rely on this same object showing each
        // new stroke.
        Bitmap picture = board.getSaveBitmap();
        int w = picture.getWidth(), h = picture.getHeight();
        int cx = w / 2, cy = h / 2;
        // x at 165/600 of the width lies in the ring between the inner circle (r 110) and the next
        // outline, so it is in another region from the centre.
        int ringX = cx + Math.round(w * 165f / 600f);

        colour.findViewById(R.id.draw_tool_paint_bucket).performClick();
        ((ViewGroup) colour.findViewById(R.id.ll_color_line)).getChildAt(0).performClick();
        // The fill reaches x at r 100 inside the inner circle but neither the ring nor the corner
        // at (10, 10), which are separate regions.
        tap(board, cx, cy);
        assertEquals(RED, picture.getPixel(cx, cy));
        assertEquals(RED, picture.getPixel(cx + Math.round(w * 100f / 600f), cy));
        assertEquals(WHITE, picture.getPixel(ringX, cy));
        assertEquals(WHITE, picture.getPixel(10, 10));

        colour.findViewById(R.id.draw_tool_pen_2).performClick();
        // A vertical pen stroke through the ring point paints it red directly, with no fill.
        drag(board, ringX, cy - 40, ringX, cy + 40);
        assertEquals(RED, picture.getPixel(ringX, cy));

        colour.findViewById(R.id.draw_tool_eraser).performClick();
        // The eraser pass through the centre puts the filled pixel back to the line art's white.
        drag(board, cx - 30, cy, cx + 30, cy);
        assertEquals(WHITE, picture.getPixel(cx, cy));

        // Undo works in reverse order: the first undo takes back the eraser pass, the second the
        // pen stroke, and the fill stays.
        colour.findViewById(R.id.iv_undo).performClick();
        assertEquals(RED, picture.getPixel(cx, cy));
        colour.findViewById(R.id.iv_undo).performClick();
        assertEquals(WHITE, picture.getPixel(ringX, cy));
        assertEquals(RED, picture.getPixel(cx, cy));
    }

    @Test
    public void saveUploadsTopicAndMaterialAndFinishNextOpensTheNextMaterial() throws Exception {
        ColorActivity colour = openBoard("13900004006");
        // The stored work must carry the topic and material ids of the board it came from.
        Intent finish = colourAndSave(colour);
        assertOpens(DrawFinishActivity.class, finish);
        assertEquals(1, lastWork("topicId"));
        assertEquals(101, lastWork("materialId"));

        DrawFinishActivity done = Robolectric.buildActivity(DrawFinishActivity.class, finish).setup().get();
        // After material 101 there is a next one, so the finish screen shows its next button.
        assertEquals(View.VISIBLE, done.findViewById(R.id.iv_next).getVisibility());
        done.findViewById(R.id.iv_next).performClick();
        Intent next = next(done);
        // Next opens material 102 at list position 1 of the topic.
        assertEquals(102, next.getIntExtra(ColorActivity.BUNDLE_MATERIAL_ID, 0));
        assertEquals(1, next.getIntExtra(ColorActivity.BUNDLE_POSITION, 0));

        Intent lastFinish = colourAndSave(Robolectric.buildActivity(ColorActivity.class, next).setup().get());
        assertEquals(102, lastWork("materialId"));
        DrawFinishActivity last = Robolectric.buildActivity(DrawFinishActivity.class, lastFinish).setup().get();
        // 102 is the last material of topic 1, so its finish screen hides the next button.
        assertEquals(View.GONE, last.findViewById(R.id.iv_next).getVisibility());
    }

    @Test
    public void saveNeedsAStrokeAndTheStoragePermission() throws Exception {
        ColorActivity colour = openBoard("13900004007");
        colour.findViewById(R.id.iv_save).performClick();
        // Saving with no stroke only shows the hint overlay, which hides itself after about a
        // second.
        assertEquals(View.VISIBLE, colour.findViewById(R.id.fl_no_draw).getVisibility());
        TestSupport.settle(1100);
        assertEquals(View.GONE, colour.findViewById(R.id.fl_no_draw).getVisibility());

        ColoringView board = board(colour);
        colour.findViewById(R.id.draw_tool_paint_bucket).performClick();
        tap(board, board.getWidth() / 2, board.getHeight() / 2);
        colour.findViewById(R.id.iv_save).performClick();
        // A result of -1 is PERMISSION_DENIED, so the save stops with the storage toast.
        colour.onRequestPermissionsResult(ColorActivity.WRITE_EXTERNAL_STORAGE_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("请打开存储空间权限!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickPaintOpensABoardAndTheFinishScreenAsksAgain() throws Exception {
        TestSupport.signUp(context, "13900004008", "宝宝");
        PaintTopicSquareActivity square = Robolectric.buildActivity(PaintTopicSquareActivity.class).setup().get();
        // Row 0 of the square is the quick-paint header; its cover must be a loaded bitmap before
        // the tap does anything.
        View header = row((RecyclerView) square.findViewById(R.id.topic_recycler_view), 0);
        final ImageView cover = (ImageView) header.findViewById(R.id.iv_topic_cover);
        TestSupport.untilDrawable(cover, BitmapDrawable.class);
        header.findViewById(R.id.ll_topic_color).performClick();
        Intent quick = next(square);
        assertEquals(ColorActivity.FROM_QUICK, quick.getIntExtra(ColorActivity.BUNDLE_COLOR_FROM, 0));
        int material = quick.getIntExtra(ColorActivity.BUNDLE_MATERIAL_ID, 0);
        // the stand-in seeds two materials per topic: 101-102 in topic 1, 103-104 in topic 2, ...
        int topic = (material - 101) / 2 + 1;
        assertTrue(material > 100);
        assertEquals(topic, quick.getIntExtra(ColorActivity.BUNDLE_TOPIC_ID, 0));

        Intent finish = colourAndSave(Robolectric.buildActivity(ColorActivity.class, quick).setup().get());
        assertEquals(material, lastWork("materialId"));
        assertEquals(topic, lastWork("topicId"));
        DrawFinishActivity done = Robolectric.buildActivity(DrawFinishActivity.class, finish).setup().get();
        done.findViewById(R.id.iv_next).performClick();
        Intent again = next(done);
        assertEquals(ColorActivity.FROM_QUICK, again.getIntExtra(ColorActivity.BUNDLE_COLOR_FROM, 0));
        // Asking again from the finish screen must pick another material.
        assertNotEquals(material, again.getIntExtra(ColorActivity.BUNDLE_MATERIAL_ID, 0));

        // left while the next picture loads: the polling ends and opens nothing
        DrawFinishActivity left = Robolectric.buildActivity(DrawFinishActivity.class, finish).setup().get();
        left.findViewById(R.id.iv_next).performClick();
        // Back while the next picture is still loading; the 1.5 s settle checks that nothing is
        // started afterwards.
        left.findViewById(R.id.iv_back).performClick();
        TestSupport.settle(1500);
        assertEquals(null, shadowOf(left).getNextStartedActivity());
    }

    /** A tap on a material whose line art fails to load, or on the finish screen's next one, hides the loading overlay again. */
    @Test
    public void materialThatFailsToLoadHidesTheOverlay() throws Exception {
        TopicActivity topic = openTopic("13900004009");
        RecyclerView list = (RecyclerView) topic.findViewById(R.id.topic_recycler_view);
        row(list, 1);
        // Both material URLs point at a local address that the test expects to fail, so every load
        // of their line art fails.
        TopicInfo info = new Gson().fromJson("{'id':1,'author':'a','materials':"
                + "[{'id':101,'filePath':'http://127.0.0.1:1/101.svg'},{'id':102,'filePath':'http://127.0.0.1:1/102.svg'}]}", TopicInfo.class);
        ((TopicAdapter) list.getAdapter()).addDatas(info);
        TestSupport.settle(300);
        row(list, 1).findViewById(R.id.topic_item_cover).performClick();
        // The overlay shows while the cover loads and must hide again once the load fails, with no
        // board opened.
        assertEquals(View.VISIBLE, topic.fl_load.getVisibility());
        TestSupport.untilGone(topic.fl_load);
        assertNull(shadowOf(topic).getNextStartedActivity());

        // so does the finish screen's next material
        DrawFinishActivity.startTopicDrawFinishActivity(topic, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 0, 1, info, 0);
        DrawFinishActivity done = Robolectric.buildActivity(DrawFinishActivity.class, next(topic)).setup().get();
        // The overlay has to be gone from the finish screen's own start before the next tap is
        // checked.
        TestSupport.untilGone(done.fl_load);
        done.findViewById(R.id.iv_next).performClick();
        assertEquals(View.VISIBLE, done.fl_load.getVisibility());
        TestSupport.untilGone(done.fl_load);
        assertNull(shadowOf(done).getNextStartedActivity());
    }

    /** A tap on the quick-paint card whose picture fails to load hides the loading overlay again. */
    @Test
    public void quickPaintThatFailsToLoadHidesTheOverlay() throws Exception {
        TestSupport.signUp(context, "13900004010", "宝宝");
        PaintTopicSquareActivity square = Robolectric.buildActivity(PaintTopicSquareActivity.class).setup().get();
        RecyclerView list = (RecyclerView) square.findViewById(R.id.topic_recycler_view);
        View header = row(list, 0);
        TestSupport.untilDrawable((ImageView) header.findViewById(R.id.iv_topic_cover), BitmapDrawable.class);
        TestSupport.untilGone(square.fl_load);
        // mQuickPaint is private, so reflection swaps the header's quick-paint entry for one whose
        // picture URL fails.
        Field quickPaint = TopicSquareAdapter.class.getDeclaredField("mQuickPaint");
        quickPaint.setAccessible(true);
        quickPaint.set(list.getAdapter(), new Gson().fromJson("{'topicId':1,'materialId':101,"
                + "'filePath':'http://127.0.0.1:1/101.svg'}", QuickPaint.class));
        header.findViewById(R.id.ll_topic_color).performClick();
        assertEquals(View.VISIBLE, square.fl_load.getVisibility());
        TestSupport.untilGone(square.fl_load);
        assertNull(shadowOf(square).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    /** A new user with a baby on topic 1's page. */
    private TopicActivity openTopic(String mobile) throws Exception {
        TestSupport.signUp(context, mobile, "宝宝");
        // Topic id 1 is the topic whose materials 101 and 102 the other tests expect.
        Intent start = new Intent(context, TopicActivity.class).putExtra(TopicActivity.BUNDLE_KEY_TOPIC_ID, 1)
                .putExtra(TopicActivity.BUNDLE_STATUS, 1);
        return Robolectric.buildActivity(TopicActivity.class, start).setup().get();
    }

    /** A new user opens topic 1 and its first material. */
    private ColorActivity openBoard(String mobile) throws Exception {
        TopicActivity topic = openTopic(mobile);
        // iv_draw on row 1 opens the first material, 101, in ColorActivity.
        row((RecyclerView) topic.findViewById(R.id.topic_recycler_view), 1).findViewById(R.id.iv_draw).performClick();
        return Robolectric.buildActivity(ColorActivity.class, next(topic)).setup().get();
    }

    /** Fills the middle of the picture, saves with the permission granted, returns the finish screen's intent. */
    private Intent colourAndSave(ColorActivity colour) throws Exception {
        ColoringView board = board(colour);
        colour.findViewById(R.id.draw_tool_paint_bucket).performClick();
        tap(board, board.getWidth() / 2, board.getHeight() / 2);
        // The permission is granted before saving, so the save goes on to start the finish screen
        // at once.
        shadowOf(colour).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        colour.findViewById(R.id.iv_save).performClick();
        return next(colour);
    }

    private static ColoringView board(ColorActivity colour) throws Exception {
        // The ColoringView is the first child of the container, added by the activity.
        final ColoringView board = (ColoringView) ((ViewGroup) colour.findViewById(R.id.draw_board_container)).getChildAt(0);
        // Polls until the view has a width and a save bitmap, since pixel reads and taps need
        // both.
        TestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return board.getWidth() > 0 && board.getSaveBitmap() != null;
            }
        });
        return board;
    }

    private static int background(View card) {
        // The card's background must be a plain ColorDrawable, otherwise the cast throws.
        return ((ColorDrawable) card.findViewById(R.id.ll_topic_color).getBackground()).getColor();
    }

    private static boolean dark(Bitmap b, int fromX, int toX, int y) {
        for (int x = fromX; x <= toX; x++) {
            // Only the low byte, blue, is tested: any pixel in the inclusive range with blue below
            // 96 counts as the dark outline.
            if ((b.getPixel(x, y) & 0xFF) < 96) {
                return true;
            }
        }
        return false;
    }

    /** A field of the work the stand-in stored last. */
    private static int lastWork(String field) throws Exception {
        // TestSupport's server field is static, hence get(null), and the works map of
        // BackendServer is private.
        Field f = TestSupport.class.getDeclaredField("server");
        f.setAccessible(true);
        Field works = BackendServer.class.getDeclaredField("works");
        works.setAccessible(true);
        Object last = null;
        // The last value in the map's iteration order is taken as the newest work; with no works
        // stored, last stays null and the field lookup throws.
        for (Object w : ((Map<?, ?>) works.get(f.get(null))).values()) {
            last = w;
        }
        Field value = last.getClass().getDeclaredField(field);
        value.setAccessible(true);
        return value.getInt(last);
    }
}
