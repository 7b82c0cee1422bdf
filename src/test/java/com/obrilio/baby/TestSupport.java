package com.obrilio.baby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilio.baby.api.OkHttpHeaderInterceptor;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.common.utils.ParseToken;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.model.DefaultUserInfo;
import com.obrilio.baby.model.DetailTaskWork;
import com.obrilio.baby.wxapi.WXEntryActivity;

import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests and the start: the backend stand-in in-process, waiting on the main looper, and the helpers the test classes share. */
public final class TestSupport {

    private static BackendServer server;
    private static final ByteArrayOutputStream SMS = new ByteArrayOutputStream();

    private TestSupport() {
    }

    /** The console, keeping a copy of what the stand-in's SMS gateway prints. */
    private static final class SmsConsole extends PrintStream {
        SmsConsole(PrintStream console) {
            super(console, true);
        }

        @Override
        public void println(String line) {
            synchronized (SMS) {
                byte[] bytes = (line + "\n").getBytes();
                SMS.write(bytes, 0, bytes.length);
            }
            super.println(line);
        }
    }

    /** Starts the stand-in once on a free port, points the app and its WeChat sign-in at it, and returns its base URL. */
    public static synchronized String startServer() {
        // the test runner may set a new console for each test class
        if (!(System.out instanceof SmsConsole)) {
            System.setOut(new SmsConsole(System.out));
        }
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("baby.server.url", server.getBaseUrl());
        System.setProperty(WXEntryActivity.WECHAT_URL_PROPERTY, server.getBaseUrl());
        return server.getBaseUrl();
    }

    /** Points the app at an address where nothing listens, so that its requests fail, or back at the stand-in. */
    public static void serverReachable(boolean reachable) {
        startServer();
        if (!reachable) {
            System.setProperty("baby.server.url", "http://127.0.0.1:1/");
        }
        RestApiAdapter.reset();
    }

    /** The last verify code that the stand-in's SMS gateway printed for this mobile. */
    public static String smsCode(String mobile) {
        String printed;
        synchronized (SMS) {
            printed = SMS.toString();
        }
        Matcher m = Pattern.compile("SMS to " + mobile + ": (\\d+)").matcher(printed);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /**
     * A new user on the stand-in: logs in with a new mobile and the SMS code through the app's own
     * ApiService, and keeps the session the way the login screen does. With a nickname, the user also
     * gets a baby. Returns the token.
     */
    public static String signUp(Context context, String mobile, String babyNickname) throws Exception {
        startServer();
        String token = login(mobile);
        if (babyNickname != null) {
            int kidId = addBaby(babyNickname);
            // the server's next login token carries the kid
            token = login(mobile);
            SPHelper.setParam(context, "kidId", kidId);
            SPHelper.setParam(context, "user_nickname", babyNickname);
        }
        DefaultUserInfo info = ParseToken.parseToken(token);
        SPHelper.setParam(context, "token", token);
        SPHelper.setParam(context, "is_login", true);
        SPHelper.setParam(context, "inGallery", info.getGallery());
        SPHelper.setParam(context, "user_avatar_url", info.getAvatar());
        return token;
    }

    /** Logs in with the mobile and the SMS code it is sent; the requests carry the new token. */
    private static String login(String mobile) throws Exception {
        RestApiAdapter.apiService().getVerifyCode(mobile).execute();
        String token = RestApiAdapter.apiService().mobileLogin(mobile, smsCode(mobile)).execute().body().data;
        OkHttpHeaderInterceptor.token = token;
        return token;
    }

    /** signUp with a baby; returns the baby's kid id. */
    public static int signUpWithBaby(Context context, String mobile, String babyNickname) throws Exception {
        signUp(context, mobile, babyNickname);
        return (Integer) SPHelper.getParam(context, "kidId", 0);
    }

    /** Adds a baby to the logged-in user (its token carries the kid from the next login on); returns the kid id. */
    public static int addBaby(String nickname) throws Exception {
        return RestApiAdapter.apiService().saveBaby(0, "/files/cover/topic1.png", nickname, "2018-06-01", 1).execute()
                .body().data.getDefaultKid();
    }

    /** The first page of a task's works on the stand-in. */
    public static List<DetailTaskWork> taskWorks(int taskId) throws Exception {
        return RestApiAdapter.apiService().taskWorkList(taskId, 0, 1).execute().body().data.getWorkList();
    }

    /** Saves a work for the kid with the picture of a seeded work, as the drawing screen uploads it. */
    public static void saveWork(int kidId, int taskId) throws Exception {
        byte[] png = RestApiAdapter.apiService().imgDownload(taskWorks(1).get(0).getImageUrl()).execute().body().bytes();
        Map<String, RequestBody> params = new HashMap<>();
        String[][] fields = {{"taskId", "" + taskId}, {"kidId", "" + kidId}, {"topicId", "0"}, {"materialId", "0"},
                {"device", "android"}, {"version", "1.0"}};
        for (String[] f : fields) {
            params.put(f[0], RequestBody.create(MediaType.parse("text/plain"), f[1]));
        }
        List<MultipartBody.Part> files = new ArrayList<>();
        files.add(MultipartBody.Part.createFormData("imgData", "work.png", RequestBody.create(MediaType.parse("image/*"), png)));
        assertNotNull(RestApiAdapter.apiService().savePaint(params, files).execute().body().data);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Gets a code on the screen, types the printed one and taps login / bind. */
    public static void codeAndLogin(Activity bind, String mobile) throws Exception {
        type(bind, R.id.ed_account, mobile);
        bind.findViewById(R.id.ll_get_code).performClick();
        untilToast("验证码获取成功");
        type(bind, R.id.ed_code, smsCode(mobile));
        bind.findViewById(R.id.iv_login).performClick();
    }

    /** WeChat as the SDK checks it: the package with its signing certificate (read from the SDK). */
    public static void installWeChat(Context context) throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(context.getPackageManager()).installPackage(weChat);
    }

    /** Sets the active network (null: offline) and returns the one before. */
    public static NetworkInfo network(Context context, NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(info);
        return before;
    }

    /** Runs the main looper (and its clock) for about the given time, letting network callbacks arrive. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs the main looper until the condition holds (or fails after ten seconds). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            step();
        }
    }

    /** Twenty milliseconds of real time, and as much of the main looper's clock. */
    private static void step() throws InterruptedException {
        Thread.sleep(20);
        clock(20);
    }

    /** Moves the main looper's clock, running what falls due. */
    public static void clock(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until this text is the latest toast. */
    public static void untilToast(final String text) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Runs the main looper until the view is gone. */
    public static void untilGone(final View view) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.GONE;
            }
        });
    }

    /** Runs the main looper until the image view shows a drawable of the type. */
    public static void untilDrawable(final ImageView view, final Class<? extends Drawable> type) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(view.getDrawable());
            }
        });
    }

    /** Waits until the activity has started another one (a permission prompt, with no component, is skipped) and returns its intent. */
    public static Intent next(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null && started[0].getComponent() != null;
            }
        });
        return started[0];
    }

    /** The intent opens an activity of the type. */
    public static void assertOpens(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /** The row at an adapter position once the list has laid it out. */
    public static View row(final RecyclerView list, final int position) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of a text view in the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of a text view on the screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a text view in the list's row, null while the row is not laid out. */
    public static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : text(holder.itemView, id);
    }

    /** One finger: down at the first point, moves through the rest, up at the last; then runs the main looper. */
    public static void stroke(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        int last = xy.length / 2 - 1;
        for (int i = 0; i <= last + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int p = Math.min(i, last);
            MotionEvent e = MotionEvent.obtain(t, t + i * 16, action, xy[2 * p], xy[2 * p + 1], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A stroke from one point to another in ten even moves. */
    public static void drag(View view, float x1, float y1, float x2, float y2) {
        float[] xy = new float[22];
        for (int i = 0; i <= 10; i++) {
            xy[2 * i] = x1 + (x2 - x1) * i / 10;
            xy[2 * i + 1] = y1 + (y2 - y1) * i / 10;
        }
        stroke(view, xy);
    }

    /** A tap at the point: down and up, the main looper left alone. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Whether the pixel is opaque and near the colour. */
    public static boolean near(int pixel, int color) {
        return Color.alpha(pixel) > 200 && Math.abs(Color.red(pixel) - Color.red(color)) < 24
                && Math.abs(Color.green(pixel) - Color.green(color)) < 24
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 24;
    }

    /** Starts, once, a server on a free port that answers every request with 404, and returns its base URL. */
    public static synchronized String notFoundServer() throws IOException {
        if (notFound == null) {
            notFound = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            notFound.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                }
            });
            notFound.start();
        }
        return "http://127.0.0.1:" + notFound.getAddress().getPort() + "/";
    }

    private static HttpServer notFound;
}
