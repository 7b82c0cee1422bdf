/*
 * Builds and creates the app's folders on external storage: a root folder, and log and crash
 * folders inside it. Each path getter creates its folder if missing and returns null when external
 * storage is not mounted. deleteOldLogFile uses the log and crash getters to remove entries at
 * least a day old. getFilePathByFileUri asks the content resolver for the data column of a media
 * Uri.
 */
package com.obrilio.baby.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;

public class FileUtils {
    /**
     * 跟目录
     */
    public final static String ROOT_DIR = "/Obrilio";

    /**
     * 日志文件目录
     */
    public final static String LOG_DIR = "/log";
    /**
     * crash文件目录
     */
    public final static String CRASH_DIR = "/crash";

    private static final String TAG = "FileUtils";

    /**
     * 跟目录文件路径(跟全局变量一样，可优化）
     */
    public static String getRootDirAbsolutePath() {
        // Returns null, not the empty string, when storage is not mounted. The path is returned
        // whether or not mkdirs succeeds.
        String rootDir = "";
        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            rootDir = rootDir + ROOT_DIR;
            File file = new File(rootDir);
            if (file.exists() == false) {
                file.mkdirs();
            }
            return file.getAbsolutePath();
        } else
            return null;
    }

    /**
     * 日志文件路径
     */
    public static String getLogDirAbsolutePath() {
        String rootDir = getRootDirAbsolutePath();
        // TextUtils.isEmpty also covers the null returned when storage is not mounted.
        if (TextUtils.isEmpty(rootDir)) {
            return null;
        }
        String logDir = rootDir + LOG_DIR;
        File file = new File(logDir);
        if (file.exists() == false) {
            file.mkdirs();
        }

        // Appears only when Logger's level allows debug output.
        Logger.d(TAG, "logDir:" + logDir);
        return logDir;
    }
    /**
     * crash文件路径
     */
    public static String getCrashDirAbsolutePath() {
        String rootDir = getRootDirAbsolutePath();
        if (TextUtils.isEmpty(rootDir)) {
            return null;
        }
        // Same steps as the log folder, under the crash name.
        String logDir = rootDir + CRASH_DIR;
        File file = new File(logDir);
        if (file.exists() == false) {
            file.mkdirs();
        }

        Logger.d(TAG, "logDir:" + logDir);
        return logDir;
    }
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long INVALID_TIME = 24 * 60 * 60 * 1000;

    /**
     * Handles both folders. Each getter creates its folder if missing, so a first run simply finds
     * nothing to delete.
     */
    public static void deleteOldLogFile() {
        String logRoot = getLogDirAbsolutePath();
        if (!TextUtils.isEmpty(logRoot)) {
            File logDir = new File(logRoot);
            deleteOleFile(logDir);
        }
        String crashRoot = getCrashDirAbsolutePath();
        if (!TextUtils.isEmpty(crashRoot)) {
            File crashDir = new File(crashRoot);
            deleteOleFile(crashDir);
        }
    }
    private static void deleteOleFile(File file){
        final long now = System.currentTimeMillis();
        // now is read once, so every file is compared against the same cut-off; a file modified
        // exactly 24 hours ago is included. Subfolders match as well, but delete returns false for
        // a non-empty one, and that result is only logged.
        final File[] oleFiles = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return  pathname.lastModified() <= now - INVALID_TIME;
            }
        });

        // listFiles returns null when the path is not a readable directory.
        if (oleFiles != null) {
            for (File temp : oleFiles) {
                Logger.d(TAG, "delete old file path=" + temp.getAbsolutePath());
                boolean state = temp.delete();
                Logger.d(TAG, "delete old file state=" + state);
            }
        }
    }



    /**
     * 通过Uri获取文件路径
     * @param context
     * @param fileUri
     * @return 文件期标准路径
     */
    public static String getFilePathByFileUri(Context context ,Uri fileUri){
        String fileSource = null;

        Cursor cursor = context.getContentResolver().query(fileUri, null, null, null, null);
        try {
            // Only the first row is read; if there is none, the method returns null.
            if (cursor.moveToFirst()) {
                fileSource = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

            }
        } finally {
            // The cursor is closed even if reading the column throws.
            cursor.close();
        }
        return fileSource;
    }
}
