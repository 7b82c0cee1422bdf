/*
 * Drives the baby screens under Robolectric, as a user would, against the backend that TestSupport
 * sets up. Each test signs up its own phone number and opens AddBabyActivity or MyWorksActivity.
 * It then clicks through popups, the date picker and the crop screen, and checks toasts, saved
 * preferences, started activities and the baby the backend returns. Robolectric does not run
 * activities started for a result by itself, so the helpers build CropActivity by hand, wait for
 * it to finish and feed its result back. The DecodingMedia shadow swaps in a real bitmap loader so
 * the cropped pixels reach the screen.
 */
package com.obrilio.baby;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.model.Baby;
import com.obrilio.baby.ui.AddBabyActivity;
import com.obrilio.baby.ui.CropActivity;
import com.obrilio.baby.ui.MyWorksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static com.obrilio.baby.TestSupport.assertOpens;
import static com.obrilio.baby.TestSupport.row;
import static com.obrilio.baby.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add a baby, its avatar, and editing it from My works. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BabyJobsTest.DecodingMedia.class)
public class BabyJobsTest {

    /** Robolectric's MediaStore.Images.Media.getBitmap returns a blank 100 px bitmap; this one decodes the Uri as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        /**
         * Decodes the whole stream through BitmapFactory, so the bitmap keeps the picture's real
         * size and pixels. The stream is closed even when decoding throws.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            InputStream in = resolver.openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }
    }

    /**
     * Application context shared by the TestSupport and SPHelper calls in every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The popups ask for avatar, gender, nickname, birthday in that order; then saveBaby. */
    @Test
    public void addBabyAsksForEachFieldThenSaves() throws Exception {
        // Each test signs up a different phone number, so each works on its own account.
        TestSupport.signUp(context, "13900002001", null);
        AddBabyActivity add = openAdd();
        View start = add.findViewById(R.id.iv_start_draw);

        // With nothing filled in, the start button shows a popup for the first missing field.
        // assertPopup checks and dismisses it, one field is then filled, and the next click must
        // name the following field.
        start.performClick();
        assertPopup("头像", "请上传宝宝的头像");
        // Uses the album path with a 300 px square. It is already 1:1 and under the 480 px limit,
        // so the crop neither cuts nor scales it.
        uploadAvatar(add, false, 300, 300);
        start.performClick();
        assertPopup("性别", "请选择宝宝的性别");
        add.findViewById(R.id.ll_girl).performClick();
        start.performClick();
        assertPopup("昵称", "请填写宝宝的昵称");
        ((EditText) add.findViewById(R.id.ed_baby_nickname)).setText("  豆豆 ");
        start.performClick();
        assertPopup("生日", "请添加宝宝的生日");

        add.findViewById(R.id.tv_baby_birth).performClick();
        // The picker must open with its lower bound at the start of the year asserted below and
        // its upper bound within 60 seconds of now.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(picker.getDatePicker().getMinDate());
        assertEquals(2000, min.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, min.get(Calendar.MONTH));
        assertEquals(1, min.get(Calendar.DAY_OF_MONTH));
        assertTrue(Math.abs(picker.getDatePicker().getMaxDate() - System.currentTimeMillis()) < 60000);
        picker.updateDate(2018, Calendar.MARCH, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the picker's callback, which writes the formatted day into
        // the birth field.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2018-03-09", text(add, R.id.tv_baby_birth));

        start.performClick();
        // With all four fields set, this click saves, and untilToast waits until the success toast
        // appears.
        TestSupport.untilToast("添加宝宝成功");
        // The new baby's id, nickname and avatar URL must be in the shared preferences, and the
        // avatar must come from the avatar folder under the URL TestSupport.startServer returns.
        int kidId = (Integer) SPHelper.getParam(context, "kidId", 0);
        assertTrue(kidId > 0);
        assertEquals("豆豆", SPHelper.getParam(context, "user_nickname", ""));
        String avatar = (String) SPHelper.getParam(context, "user_avatar_url", "");
        assertTrue(avatar, avatar.startsWith(TestSupport.startServer() + "files/avatar/"));
        // Saving moves on to Main2Activity and closes the add screen.
        assertOpens(Main2Activity.class, shadowOf(add).getNextStartedActivity());
        assertTrue(add.isFinishing());
        // The backend's copy must match, with gender 2 being what the girl option saves.
        Baby baby = RestApiAdapter.apiService().getBabyInfo(kidId).execute().body().data;
        assertEquals("豆豆", baby.getNickname());
        assertEquals(2, baby.getGender());
        assertEquals("2018-03-09", baby.getBirth());
    }

    /** "not set" goes home without a baby and remembers the skip. */
    @Test
    public void notSetSkipsToHome() throws Exception {
        TestSupport.signUp(context, "13900002002", null);
        AddBabyActivity add = openAdd();
        // Skipping opens Main2Activity, records the skip flag and leaves kidId at its default of
        // 0.
        add.findViewById(R.id.btn_not_set).performClick();
        assertOpens(Main2Activity.class, shadowOf(add).getNextStartedActivity());
        assertTrue(add.isFinishing());
        assertEquals(true, SPHelper.getParam(context, "isJumpSettingBaby", false));
        assertEquals(0, SPHelper.getParam(context, "kidId", 0));
    }

    /** Camera permission, source popup, crop to a square of at most 480 px, upload, round display. */
    @Test
    public void avatarIsCroppedUploadedAndShownRound() throws Exception {
        TestSupport.signUp(context, "13900002003", null);
        AddBabyActivity add = openAdd();
        // Without the camera permission, the click asks for it with request code 101 instead of
        // showing the source popup.
        add.findViewById(R.id.iv_upload_avatar).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // A refusal shows a toast and no popup at all.
        add.onRequestPermissionsResult(101, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请开启摄像头权限!!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // Uses the camera path with a 1000 by 700 picture. The crop takes the centred 700 px
        // square and scales it to the 480 px limit, which the decoded output file confirms.
        uploadAvatar(add, true, 1000, 700);
        byte[] jpeg = Files.readAllBytes(new File(add.getCacheDir(), "cropImage.jpeg").toPath());
        Bitmap cropped = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(480, cropped.getWidth());
        assertEquals(480, cropped.getHeight());
        // The avatar is redrawn until its centre pixel is opaque, since it appears only after
        // loading. A transparent corner then shows the picture is drawn round.
        final ImageView avatar = (ImageView) add.findViewById(R.id.iv_upload_avatar);
        final Bitmap shown = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shown.eraseColor(Color.TRANSPARENT);
                avatar.draw(new Canvas(shown));
                return Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) == 255;
            }
        });
        assertEquals(0, Color.alpha(shown.getPixel(1, 1)));
    }

    /** Error path: a picked file that is no picture comes back from the crop as UCrop's error, which is shown. */
    @Test
    public void failedCropShowsItsError() throws Exception {
        TestSupport.signUp(context, "13900002005", null);
        AddBabyActivity add = openAdd();
        // Granting the permission first lets the click go straight to the source popup.
        shadowOf(add).grantPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.iv_upload_avatar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_pick_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        // The picked file holds plain text, so the crop's bounds-only decode finds no size.
        File notes = new File(add.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "no picture".getBytes());
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));

        Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
        final CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cropper.isFinishing();
            }
        });
        // The crop's error result is handed back by hand, and the toast must carry the exact
        // message CropActivity threw for an unreadable image.
        shadowOf(add).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals("无法读取图片", ShadowToast.getTextOfLatestToast());
    }

    /** The My works header avatar opens the saved baby for editing; saving edits the same baby. */
    @Test
    public void editBabyFromMyWorks() throws Exception {
        // The helper leaves a saved baby and its avatar URL in the preferences. The URL is kept to
        // check that the edit leaves it unchanged.
        int kidId = TestSupport.signUpWithBaby(context, "13900002004", "小宇");
        String avatarUrl = (String) SPHelper.getParam(context, "user_avatar_url", "");

        final MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        RecyclerView list = (RecyclerView) works.findViewById(R.id.friend_work_recycle_view);
        // Taps the avatar in the first row. The works screen finishes and starts the editor, and
        // the loop waits for both.
        row(list, 0).findViewById(R.id.iv_baby_avatar).performClick();
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return works.isFinishing() && shadowOf(works).peekNextStartedActivity() != null;
            }
        });
        Intent edit = shadowOf(works).getNextStartedActivity();
        assertOpens(AddBabyActivity.class, edit);
        // The editor receives the intent from My works, so it opens in edit mode with the saved
        // baby's values.
        AddBabyActivity editor = Robolectric.buildActivity(AddBabyActivity.class, edit).setup().get();
        // Waits until the saved avatar has loaded before reading the form.
        TestSupport.untilDrawable((ImageView) editor.findViewById(R.id.iv_upload_avatar), Drawable.class);
        assertEquals("确认修改", text(editor, R.id.iv_start_draw));
        assertEquals("小宇", text(editor, R.id.ed_baby_nickname));
        assertEquals("2018-06-01", text(editor, R.id.tv_baby_birth));
        // The boy label in this colour marks the saved gender as selected.
        assertEquals(Color.parseColor("#9CE8FF"), ((TextView) editor.findViewById(R.id.tv_boy)).getCurrentTextColor());

        ((EditText) editor.findViewById(R.id.ed_baby_nickname)).setText("大宇");
        editor.findViewById(R.id.ll_girl).performClick();
        // Taking the network away makes the save stop with a toast and keeps the editor open. The
        // earlier network state is restored before the real save.
        NetworkInfo online = TestSupport.network(context, null);
        editor.findViewById(R.id.iv_start_draw).performClick();
        assertEquals("请连接网络！", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        TestSupport.network(context, online);
        editor.findViewById(R.id.iv_start_draw).performClick();
        // The edit saves and returns to My works. It keeps the same kidId and avatar URL, since no
        // new avatar was chosen.
        TestSupport.untilToast("修改宝宝信息成功");
        assertOpens(MyWorksActivity.class, shadowOf(editor).getNextStartedActivity());
        assertEquals(kidId, SPHelper.getParam(context, "kidId", 0));
        assertEquals(avatarUrl, SPHelper.getParam(context, "user_avatar_url", ""));
        // The backend must show the new nickname and gender on the same baby, with the avatar
        // unchanged.
        Baby baby = RestApiAdapter.apiService().getBabyInfo(kidId).execute().body().data;
        assertEquals("大宇", baby.getNickname());
        assertEquals(2, baby.getGender());
        assertEquals(avatarUrl, baby.getAvatar());
    }

    /**
     * Opens AddBabyActivity in add mode, which every test here except the edit test uses.
     */
    private AddBabyActivity openAdd() {
        Intent intent = new Intent(context, AddBabyActivity.class).putExtra(AddBabyActivity.BUNDLE_KEY_TYPE, AddBabyActivity.TYPE_ADD_BABY);
        return Robolectric.buildActivity(AddBabyActivity.class, intent).setup().get();
    }

    /** The avatar flow as the user runs it: avatar button, camera or album, the crop screen, the upload. */
    private void uploadAvatar(final AddBabyActivity add, boolean camera, int width, int height) throws Exception {
        shadowOf(add).grantPermissions(Manifest.permission.CAMERA);
        // Empties the queue of activities started for a result, so the next entry read is the
        // camera or album intent started by the click below.
        while (shadowOf(add).getNextStartedActivityForResult() != null) {
            // the permission request
        }
        add.findViewById(R.id.iv_upload_avatar).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The source popup must be showing before the pick and closed once an option is picked.
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(camera ? R.id.pop_take_photo : R.id.pop_pick_photo).performClick();
        assertFalse(pop.isShowing());
        ShadowActivity.IntentForResult source = shadowOf(add).getNextStartedActivityForResult();
        // Request code 100 means camera and 200 means album. The file below is used only in the
        // album case.
        assertEquals(camera ? 100 : 200, source.requestCode);
        // the camera writes to the Uri it is given; the album hands back a picture's Uri
        File file = new File(add.getCacheDir(), "picked.png");
        Uri uri = camera ? (Uri) source.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.fromFile(file);
        // Creates a solid-colour picture of the requested size and writes it as PNG to the Uri the
        // app will read.
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 80, 40));
        OutputStream out = add.getContentResolver().openOutputStream(uri);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The camera result carries no data Intent, since the photo already sits at EXTRA_OUTPUT.
        // The album result returns the picture's Uri.
        shadowOf(add).receiveResult(source.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(uri));

        ShadowActivity.IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
        // The app then starts CropActivity with request code 69. The test builds it, runs it and
        // waits for it to finish, because the crop runs on a background thread.
        assertEquals(69, crop.requestCode);
        assertOpens(CropActivity.class, crop.intent);
        final CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cropper.isFinishing();
            }
        });
        // Returning the crop's own result code and intent lets the app start the upload. The
        // loading overlay shows until the upload is done, and no failure toast may follow.
        shadowOf(add).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        View loading = add.findViewById(R.id.fl_load);
        assertEquals(View.VISIBLE, loading.getVisibility());
        TestSupport.untilGone(loading);
        assertFalse("上传失败".equals(ShadowToast.getTextOfLatestToast()));
        if (camera) {
            // the camera's photo is deleted once cropped
            assertEquals(0, add.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length);
        }
    }

    /**
     * Checks the newest popup's title and message, then dismisses it so the popup from the next
     * click is the one checked next.
     */
    private static void assertPopup(String title, String content) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(pop);
        assertTrue(pop.isShowing());
        assertEquals(title, text(pop.getContentView(), R.id.title));
        assertEquals(content, text(pop.getContentView(), R.id.content));
        pop.dismiss();
    }
}
