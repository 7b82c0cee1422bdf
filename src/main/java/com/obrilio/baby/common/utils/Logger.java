/*
 * Filters log calls by level and, depending on a stage setting, echoes them to logcat or appends
 * them to a timestamped text file. Each level method passes when currentLevel is at least its own
 * number, writes to logcat, then calls info. In DEVELOP, info adds a second logcat line; in DEBUG,
 * it appends the entry to the open file; in BATE or RELEASE, it does nothing more. The file is
 * opened by createStream from the static initializer, so changing currentStage later needs another
 * createStream call. releas closes the file.
 */
package com.obrilio.baby.common.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 Android 日志类_完整版
 */
public class Logger {
    private static final String TAG = "Logger";

    public static final int DEVELOP = 0;
    public static final int DEBUG = 1;
    public static final int BATE = 2;
    public static final int RELEASE = 3;

    /** 当前阶段，DEVELOP 输出到logcat，DEBUG 写入日志文件 */
    public static int currentStage = RELEASE;

    /**
     * Higher numbers are more verbose, and a call passes when currentLevel is at least its number.
     */
    public static final int E = 1;
    public static final int W = 2;
    public static final int I = 3;
    public static final int D = 4;
    public static final int V = 5;
    /** 当前允许输出的最低的日志级别 ERROR < WARN < INFO < DEBUG < VERBOSE **/
    public static int currentLevel = W;

    private static FileOutputStream outputStream;

    /**
     * The log file name uses this same pattern, so it contains spaces and colons.
     */
    private static String pattern = "yyyy-MM-dd HH:mm:ss";

    static {
        createStream();
    }

    public static void createStream() {
        if (currentStage == DEBUG) {
            if (outputStream == null) {
                // This call also creates the folder. An empty result means external storage is not
                // mounted, and no file is opened.
                String dir = FileUtils.getLogDirAbsolutePath();
                if (TextUtils.isEmpty(dir)) {
                    return;
                }
                File dirFile = new File(dir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                String formatTime = TimeUtils.formatTime(System.currentTimeMillis(), pattern);
                File file = new File(dirFile, formatTime + "_log.txt");
                Log.i(TAG, dir);
                try {
                    // Opens in append mode, so a second stream created within the same second
                    // writes to the same file.
                    outputStream = new FileOutputStream(file, true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.i(TAG, "crate outputStream fial " + e.toString());
                }
            }
        }
    }

    public static void releas() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared so that a later createStream call can open a new file.
            outputStream = null;
        }
    }

    public static void v(String tag, String msg) {
        if (currentLevel >= V) {
            // Verbose messages go to logcat at debug priority.
            Log.d(tag, msg);
            info(tag, msg);

        }

    }

    public static void d(String tag, String msg) {
        if (currentLevel >= D) {
            Log.d(tag, msg);
            info(tag, msg);

        }

    }

    public static void i(String tag, String msg) {
        if (currentLevel >= I) {
            Log.i(tag, msg);
            info(tag, msg);

        }

    }

    public static void w(String tag, String msg) {
        if (currentLevel >= W) {
            Log.w(tag, msg);
            info(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (currentLevel >= E) {
            Log.e(tag, msg);
            info(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        switch (currentStage) {
            case DEVELOP:
                // In DEVELOP, each accepted message appears in logcat twice: once from the level
                // method and once here.
                Log.i(tag, msg);
                break;
            case DEBUG:
                // No file is open, for example because storage is not mounted, so the message is
                // skipped.
                if(outputStream == null){
                    return;
                }
                String formatTime = TimeUtils.formatTime(System.currentTimeMillis(), pattern);
                try {
                    // Each entry is the time, four spaces and the tag on one line, then the
                    // message on the next, each line ended by CRLF. Bytes use the platform default
                    // charset.
                    outputStream.write(formatTime.getBytes());
                    outputStream.write(("    " + tag + "\r\n").getBytes());
                    outputStream.write(msg.getBytes());
                    outputStream.write("\r\n".getBytes());
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

        }

    }


}
