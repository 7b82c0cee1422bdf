/*
 * Robolectric tests of free drawing in DrawingActivity and what follows it: pens, colours, the
 * eraser, the bucket and undo on the DrawingView, leaving with unsaved strokes, and saving with
 * its permission and network checks. The upload is then verified through the REST API and by
 * downloading the stored image. Two tests cover edge cases of CompressImage. The finish screen
 * tests check its links and WeChat sharing, with a server that answers errors and with works that
 * are missing. The helpers chain: board opens a task's board, line draws a horizontal stroke, and
 * savedDrawing signs up, grants storage, draws and saves, then returns the finish screen's intent.
 */
package com.obrilio.baby;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.common.utils.CompressImage;
import com.obrilio.baby.common.utils.FileUtils;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.draw.PenConfig;
import com.obrilio.baby.draw.drawing.DrawingView;
import com.obrilio.baby.model.DetailTaskWork;
import com.obrilio.baby.ui.DrawFinishActivity;
import com.obrilio.baby.ui.DrawingActivity;
import com.obrilio.baby.ui.HomePageTwoFragment;
import com.obrilio.baby.ui.MyWorksActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Random;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.obrilio.baby.TestSupport.assertOpens;
import static com.obrilio.baby.TestSupport.near;
import static com.obrilio.baby.TestSupport.next;
import static com.obrilio.baby.TestSupport.stroke;
import static com.obrilio.baby.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Free drawing, saving, the finish screen and sharing, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A task id of 0 stands for free drawing in the tests that use it; other ids are backend
     * tasks.
     */
    private DrawingActivity board(int taskId) {
        Intent intent = new Intent(context, DrawingActivity.class).putExtra(DrawingActivity.BUNDLE_KEY_TASK_ID, taskId);
        return Robolectric.buildActivity(DrawingActivity.class, intent).setup().get();
    }

    private static DrawingView view(Activity a) {
        return (DrawingView) ((ViewGroup) a.findViewById(R.id.draw_board_container)).getChildAt(0);
    }

    /**
     * The stroke spans x 60 to 330 with a 2 px bump at x 150, so the pixel at x 200 used by the
     * checks lies on it.
     */
    private static void line(Activity a, int y) {
        stroke(view(a), 60, y, 150, y + 2, 240, y, 330, y);
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Resolves a colour resource to its ARGB value so that it can be compared with canvas pixels.
     */
    private int color(int res) {
        return context.getResources().getColor(res);
    }

    /**
     * Child i of the colour row: 0 is red and 5 is the blue asserted in the free drawing test.
     */
    private static View dot(Activity a, int i) {
        return ((LinearLayout) a.findViewById(R.id.ll_color_line)).getChildAt(i);
    }

    private static PopupWindow popup() throws Exception {
        // Popups show asynchronously, so this polls until the latest popup window exists and is
        // showing.
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return p != null && p.isShowing();
            }
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A new user with a baby draws one orange line on a task's board and saves it; returns DrawFinish's intent. */
    private Intent savedDrawing(String mobile) throws Exception {
        TestSupport.signUp(context, mobile, "画画");
        // The permission is granted on the application before saving, so the save does not stop to
        // ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DrawingActivity a = board(2);
        line(a, 200);
        click(a, R.id.iv_save);
        return next(a);
    }

    @Test
    public void freeDrawingFromHomeDrawsWithToolsColoursAndUndo() throws Exception {
        TestSupport.signUp(context, "13900003001", null);
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // The home screen's drawing entry sits in HomePageTwoFragment, so the test looks it up
        // among the loaded fragments.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomePageTwoFragment) {
                f.getView().findViewById(R.id.page1).performClick();
            }
        }
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertOpens(DrawingActivity.class, intent);
        DrawingActivity a = Robolectric.buildActivity(DrawingActivity.class, intent).setup().get();
        Bitmap c = view(a).getCanvasBitmap();

        line(a, 100); // default pen 4 in orange
        assertTrue(near(c.getPixel(200, 100), PenConfig.getConfig().getDefaultPenColor()));
        dot(a, 5).performClick();
        line(a, 160);
        assertTrue(near(c.getPixel(200, 160), color(R.color.color_4BA3FF)));
        click(a, R.id.draw_tool_pen_3); // x8: wide
        line(a, 240);
        // The wide pen still paints 12 px below the line at y 240, while the thin pen leaves y
        // 330, 10 px below its line, clear.
        assertTrue(near(c.getPixel(200, 252), color(R.color.color_4BA3FF)));
        click(a, R.id.draw_tool_pen_2); // x1: thin
        line(a, 320);
        assertTrue(near(c.getPixel(200, 320), color(R.color.color_4BA3FF)));
        assertEquals(0, Color.alpha(c.getPixel(200, 330)));
        // The eraser stroke over the wide line at y 240 makes that pixel transparent.
        click(a, R.id.draw_tool_eraser);
        click(a, R.id.draw_tool_eraser); // a second tap keeps pen 2 as the tool to return to
        line(a, 240);
        assertEquals(0, Color.alpha(c.getPixel(200, 240)));
        dot(a, 0).performClick(); // a colour ends erasing: back to pen 2, in red
        line(a, 400);
        assertTrue(near(c.getPixel(200, 400), color(R.color.color_FF3535)));
        assertEquals(0, Color.alpha(c.getPixel(200, 410)));
        for (int tool : new int[]{R.id.draw_tool_brush, R.id.draw_tool_writing_brush}) {
            click(a, tool);
            line(a, 480);
            assertTrue(Color.alpha(c.getPixel(200, 480)) > 0);
        }
        View picker = a.findViewById(R.id.color_picker); // right end of the red gradient
        // The picker is tapped at its right end, and the pen drawn next must carry red_end.
        TestSupport.tap(picker, picker.getWidth() - 1, picker.getHeight() / 2);
        click(a, R.id.draw_tool_pen_4);
        line(a, 560);
        assertTrue(near(c.getPixel(200, 560), color(R.color.red_end)));
        click(a, R.id.draw_tool_paint_bucket);
        // A bucket tap at (10, 10) on the empty canvas floods the open area, which reaches (5,
        // 700).
        stroke(view(a), 10, 10);
        assertTrue(near(c.getPixel(5, 700), color(R.color.red_end)));
        // Ten strokes so far: lines at 100, 160, 240 and 320, the eraser pass, 400, two at 480,
        // 560, and the bucket fill.
        assertEquals(10, view(a).getPaintCount());

        // Undo takes back only the fill; the line at 560 before it remains.
        click(a, R.id.iv_undo);
        assertEquals(0, Color.alpha(c.getPixel(5, 700)));
        assertTrue(near(c.getPixel(200, 560), color(R.color.red_end)));
        assertEquals(9, view(a).getPaintCount());
    }

    @Test
    public void backAsksBeforeDroppingStrokesOnly() throws Exception {
        TestSupport.signUp(context, "13900003002", null);
        // With no strokes, back finishes the board at once without asking.
        DrawingActivity empty = board(0);
        click(empty, R.id.iv_back);
        assertTrue(empty.isFinishing());

        DrawingActivity a = board(0);
        line(a, 100);
        click(a, R.id.iv_back);
        PopupWindow ask = popup();
        View content = ask.getContentView();
        assertEquals("还没有保存哦", text(content, R.id.title));
        Button keep = (Button) content.findViewById(R.id.btn_confirm);
        assertEquals("继续画", keep.getText().toString());
        // btn_confirm ('继续画') closes the popup and keeps the board open.
        keep.performClick();
        assertFalse(ask.isShowing());
        assertFalse(a.isFinishing());

        // The system back key goes through the same prompt as iv_back.
        a.onBackPressed();
        Button leave = (Button) popup().getContentView().findViewById(R.id.btn_cancel);
        assertEquals("退出画板", leave.getText().toString());
        leave.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void saveAsksForStorageUploadsDeletesTheFileAndListsTheWork() throws Exception {
        TestSupport.signUp(context, "13900003003", "画画");
        DrawingActivity a = board(3);
        View hint = a.findViewById(R.id.fl_no_draw);
        click(a, R.id.iv_save);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The hint is still up at 990 ms and gone by 1010 ms, so it hides after about one second.
        TestSupport.clock(990);
        assertEquals(View.VISIBLE, hint.getVisibility());
        TestSupport.clock(20);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        line(a, 200);
        click(a, R.id.iv_save);
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // A denied result shows the permission toast and saves nothing.
        a.onRequestPermissionsResult(DrawingActivity.WRITE_EXTERNAL_STORAGE_PERMISSION, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请开启文件读取权限！！！ ", ShadowToast.getTextOfLatestToast());
        // Granted but offline: the upload fails with the network toast, and the test then goes
        // back online and grants again.
        NetworkInfo online = TestSupport.network(context, null);
        a.onRequestPermissionsResult(DrawingActivity.WRITE_EXTERNAL_STORAGE_PERMISSION, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("网络请求失败，请检查您的网络", ShadowToast.getTextOfLatestToast());
        TestSupport.network(context, online);
        a.onRequestPermissionsResult(DrawingActivity.WRITE_EXTERNAL_STORAGE_PERMISSION, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent finish = next(a);
        assertOpens(DrawFinishActivity.class, finish);
        assertEquals(3, finish.getIntExtra(DrawFinishActivity.BUNDLE_TASK_ID, 0));
        int workId = finish.getIntExtra(DrawFinishActivity.BUNDLE_WORK_ID, 0);
        assertTrue(a.isFinishing());
        // No .png may be left in the app's root directory or in the cache; a null root path is
        // skipped.
        for (String dir : new String[]{FileUtils.getRootDirAbsolutePath(), context.getCacheDir().getPath()}) {
            String[] left = dir == null ? null : new File(dir).list();
            for (int i = 0; left != null && i < left.length; i++) {
                assertFalse(left[i], left[i].endsWith(".png"));
            }
        }

        int kidId = (int) SPHelper.getParam(context, "kidId", 0);
        // The newest work on the kid's album page 1 and on task 3's work list must both be the one
        // just saved.
        DetailTaskWork work = RestApiAdapter.apiService().getAlbumList(kidId, 1).execute().body().data.getWorkList().get(0);
        assertEquals(workId, work.getId());
        assertEquals(workId, RestApiAdapter.apiService().taskWorkList(3, kidId, 1).execute().body().data.getWorkList().get(0).getId());
        byte[] png = new OkHttpClient().newCall(new Request.Builder().url(work.getImageUrl()).build()).execute().body().bytes();
        Bitmap uploaded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue(near(uploaded.getPixel(200, 200), PenConfig.getConfig().getDefaultPenColor()));
        // The uploaded image is white away from the stroke, unlike the transparent canvas.
        assertEquals(Color.WHITE, uploaded.getPixel(200, 500));
    }

    /** A picture still over 500 KB as a JPEG at quality 0 comes back compressed at quality 0. */
    @Test
    public void compressingAPictureTooBigEvenAtQualityZeroGivesItAtZero() {
        int[] noise = new int[3000 * 3000];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            // Masking with 0x010101 and multiplying by 0xFF sets each channel to 0 or 0xFF, for
            // example 0x010001 becomes 0xFF00FF; the fixed seed gives the same noise each run.
            noise[i] = (random.nextInt() & 0x010101) * 0xFF | 0xFF000000;
        }
        Bitmap big = Bitmap.createBitmap(noise, 3000, 3000, Bitmap.Config.ARGB_8888);
        // The result keeps its 3000 px width, so compression does not scale the picture down.
        assertEquals(3000, CompressImage.compressImage(big).getWidth());
    }

    /** Compressing the picture at a path that holds none gives null. */
    @Test
    public void compressingAMissingPictureGivesNull() {
        assertNull(CompressImage.compressImage(new File(context.getCacheDir(), "none.png").getPath()));
    }

    @Test
    public void finishScreenShowsTheWorkAndLeadsHomeToMyWorksAndToANewBoard() throws Exception {
        Intent intent = savedDrawing("13900003004");
        DrawFinishActivity f = Robolectric.buildActivity(DrawFinishActivity.class, intent).setup().get();
        // The cover shows the saved drawing, so the orange line drawn at y 200 is at (200, 200).
        Bitmap cover = ((BitmapDrawable) ((ImageView) f.findViewById(R.id.iv_cover)).getDrawable()).getBitmap();
        assertTrue(near(cover.getPixel(200, 200), PenConfig.getConfig().getDefaultPenColor()));
        assertNotNull(((ImageView) f.findViewById(R.id.iv_user_avatar)).getDrawable());
        assertEquals(View.VISIBLE, f.findViewById(R.id.ll_star).getVisibility());

        click(f, R.id.iv_user_avatar);
        // Each click is followed by next(f), which reads the activity started by that click.
        assertOpens(MyWorksActivity.class, next(f));
        click(f, R.id.iv_home);
        assertOpens(Main2Activity.class, next(f));
        click(f, R.id.iv_next);
        Intent again = next(f);
        assertOpens(DrawingActivity.class, again);
        // A new board from the finish screen keeps the task id 2 of the saved drawing.
        assertEquals(2, again.getIntExtra(DrawingActivity.BUNDLE_KEY_TASK_ID, 0));
    }

    @Test
    public void shareSendsTheWorksImageToWeChatForTheChosenScene() throws Exception {
        Intent intent = savedDrawing("13900003005");
        DrawFinishActivity without = Robolectric.buildActivity(DrawFinishActivity.class, intent).setup().get();
        // Without WeChat installed the share bar is hidden; a new finish screen after installing
        // it shows the bar.
        assertEquals(View.GONE, without.findViewById(R.id.ll_bottom).getVisibility());

        TestSupport.installWeChat(context);
        DrawFinishActivity f = Robolectric.buildActivity(DrawFinishActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, f.findViewById(R.id.ll_bottom).getVisibility());
        int[][] choices = {{R.id.btn_friend, SendMessageToWX.Req.WXSceneSession},
                {R.id.btn_friend_circle, SendMessageToWX.Req.WXSceneTimeline}};
        for (int[] choice : choices) {
            click(f, R.id.iv_wechat);
            PopupWindow share = popup();
            share.getContentView().findViewById(choice[0]).performClick();
            Intent sent = next(f);
            assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The request is rebuilt from the started intent's extras, so the scene and image can
            // be checked as WeChat would receive them.
            req.fromBundle(sent.getExtras());
            assertEquals(choice[1], req.scene);
            byte[] image = ((WXImageObject) req.message.mediaObject).imageData;
            // The shared image is 640 px wide and its thumbnail 150 px.
            assertEquals(640, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
            assertEquals(150, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
            assertFalse(share.isShowing());
        }

        // a server that answers the share image with an error status and no body
        System.setProperty("baby.server.url", TestSupport.notFoundServer());
        // The share image request now hits a server that answers with an error and no body, which
        // ends in a toast.
        click(f, R.id.iv_wechat);
        TestSupport.untilToast("图片获取失败");
        // serverReachable(true) restores the normal backend for the remaining checks.
        TestSupport.serverReachable(true);

        // a later launch that brings no picture (dinosaur mode) draws its cover after the shares
        DrawFinishActivity noWork = Robolectric.buildActivity(DrawFinishActivity.class, new Intent(context,
                DrawFinishActivity.class).putExtra(DrawFinishActivity.BUNDLE_KEY_TYPE, DrawFinishActivity.FROM_DINOSAUR_DRAW))
                .setup().get();
        // Drawing the cover of a finish screen that has no work must not fail, and sharing it then
        // shows the work-info error toast.
        noWork.findViewById(R.id.iv_cover).draw(new Canvas(Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888)));
        click(noWork, R.id.iv_wechat);
        assertEquals("获取作品信息错误", ShadowToast.getTextOfLatestToast());

        // a work the server no longer has: its answer is an error message, not a picture
        DrawFinishActivity gone = Robolectric.buildActivity(DrawFinishActivity.class,
                new Intent(intent).putExtra(DrawFinishActivity.BUNDLE_WORK_ID, 999999)).setup().get();
        click(gone, R.id.iv_wechat);
        TestSupport.untilToast("图片获取失败");
    }
}
