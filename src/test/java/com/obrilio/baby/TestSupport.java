package com.obrilio.baby;

import android.content.Context;
import android.os.Looper;

import com.obrilio.baby.api.OkHttpHeaderInterceptor;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.common.utils.ParseToken;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.model.DefaultUserInfo;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests and the start: the backend stand-in in-process, and waiting on the main looper. */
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

    /** Starts the stand-in once on a free port, points the app at it, and returns its base URL. */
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
        return server.getBaseUrl();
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
        RestApiAdapter.apiService().getVerifyCode(mobile).execute();
        String token = RestApiAdapter.apiService().mobileLogin(mobile, smsCode(mobile)).execute().body().data;
        OkHttpHeaderInterceptor.token = token;
        if (babyNickname != null) {
            int kidId = RestApiAdapter.apiService().saveBaby(0, "/files/cover/topic1.png", babyNickname, "2018-06-01", 1).execute()
                    .body().data.getDefaultKid();
            // the server's next login token carries the kid
            RestApiAdapter.apiService().getVerifyCode(mobile).execute();
            token = RestApiAdapter.apiService().mobileLogin(mobile, smsCode(mobile)).execute().body().data;
            OkHttpHeaderInterceptor.token = token;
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
