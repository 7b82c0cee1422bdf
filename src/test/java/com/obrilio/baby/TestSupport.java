package com.obrilio.baby;

import android.os.Looper;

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

    /** Starts the stand-in once on a free port, points the app at it, and returns its base URL. */
    public static synchronized String startServer() {
        if (server == null) {
            final PrintStream console = System.out;
            System.setOut(new PrintStream(console, true) {
                @Override
                public void println(String line) {
                    synchronized (SMS) {
                        SMS.write(String.valueOf(line).getBytes(), 0, String.valueOf(line).getBytes().length);
                        SMS.write('\n');
                    }
                    super.println(line);
                }
            });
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
