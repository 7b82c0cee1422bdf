/*
 * Static helpers that query Android system services and the package manager about the running app:
 * its process and tasks, its importance, whether it is debuggable or debug-signed, and whether GPS
 * is on. They also convert dp and sp to pixels and measure text without surrounding whitespace.
 * Process lookups all go through getAppProcessByPid, which scans ActivityManager's running process
 * list for a pid. myAppProcess passes it the current pid, and myProcessName, isMainProcess and
 * isForegroundProcess build on that result. The certificate check reuses getPackageInfo with the
 * signatures flag. The class keeps no mutable state, so the methods can be called in any order.
 */
package com.obrilio.baby.api;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.TypedValue;

import com.obrilio.baby.common.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

public class AppContext {

    /**
     * Subject of the certificate the Android SDK creates for debug builds; isUsingDebugCertificate
     * compares each signing certificate's subject to it with equals.
     */
    private static final X500Principal DEBUG_CERTIFICATE_SUBJECT = new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * 是否为主进程
     * @param context
     * @return
     */
    public static boolean isMainProcess(Context context) {
        // The main process carries the processName from ApplicationInfo, while processes declared
        // with their own android:process name differ, so there the comparison gives false; if the
        // current pid is not listed, myProcessName is null and the result is false unless
        // processName is null too.
        final String myProcessName = myProcessName(context);
        final String packageName = context.getApplicationInfo().processName;
        return TextUtils.equals(packageName, myProcessName);
    }

    public static String myProcessName(Context context) {
        final ActivityManager.RunningAppProcessInfo runningAppProcess = myAppProcess(context);
        return runningAppProcess != null ? runningAppProcess.processName : null;
    }

    /**
     * 是否为前端运行
     * @param context
     * @return
     */
    public static boolean isForegroundProcess(Context context) {
        // Only IMPORTANCE_FOREGROUND counts; any other importance, or no entry for the current
        // pid, gives false.
        final ActivityManager.RunningAppProcessInfo runningAppProcess = myAppProcess(context);
        return runningAppProcess != null
                && runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * 是否顶级Task
     * @param context
     * @return
     */
    public static boolean isTopActivity(Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is requested; a null or empty list gives false.
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
        if (taskInfos != null && !taskInfos.isEmpty()) {
            return TextUtils.equals(context.getPackageName(), taskInfos.get(0).topActivity.getPackageName());
        }
        return false;
    }

    /**
     * 获得程序所有的任务
     * @param context
     * @return
     */
    public static List<ActivityManager.RunningTaskInfo> myTasks(Context context) {
        List<ActivityManager.RunningTaskInfo> myTaskList = new ArrayList<>();
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Caps the query at 100 tasks and keeps those whose base activity belongs to this package;
        // the result is an empty list, not null, when none match.
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(100);
        if (taskInfos != null && !taskInfos.isEmpty()) {
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
                if (taskInfo.baseActivity.getPackageName().equals(context.getPackageName())) {
                    myTaskList.add(taskInfo);
                }
            }
        }
        return myTaskList;
    }

    @SuppressWarnings("deprecation")
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // Matches on process name equal to the package name, so only the default main process is
        // examined; the first match decides, with IMPORTANCE_BACKGROUND or IMPORTANCE_SERVICE
        // giving true, and no match gives false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
            }
        }
        return false;
    }

    public static ActivityManager.RunningAppProcessInfo myAppProcess(Context context) {
        // Process.myPid names the calling process, so the result describes whichever of the app's
        // processes runs this code.
        return getAppProcessByPid(context, Process.myPid());
    }

    public static ActivityManager.RunningAppProcessInfo getAppProcessByPid(Context context, int pid) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // Linear scan that returns the first entry with the given pid, or null when the pid is not
        // in the running list.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == pid) {
                return info;
            }
        }
        return null;
    }

    public static boolean isMainThread() {
        // A thread without a looper has a null myLooper, so it is never taken for the main thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean isMainThread(Thread thread) {
        if (thread == null) {
            return false;
        }
        final Looper looper = Looper.getMainLooper();
        // Compares thread identity with the main looper's thread; the name check is only a
        // fallback for when there is no main looper.
        if (looper != null) {
            return looper.getThread() == thread;
        }
        return "main".equals(thread.getName());
    }

    public static boolean isDebuggable(Context context) {
        // Masks out the single FLAG_DEBUGGABLE bit, which reflects the manifest's debuggable
        // attribute.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
    }

    public static PackageInfo getPackageInfo(Context context) {
        return getPackageInfo(context, 0);
    }

    /**
     * flag is a PackageManager GET_* mask, such as GET_SIGNATURES in isUsingDebugCertificate; a
     * missing package is logged and turned into null, so callers get null instead of an exception.
     */
    public static PackageInfo getPackageInfo(Context context, int flag) {
        try {
            return context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), flag);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.e("AppContext", e.getMessage());
        }
        return null;
    }

    /**
     * dp转px
     *
     * @param context
     * @param dpVal
     * @return
     */
    public static int dip2px(Context context, float dpVal) {
        // applyDimension multiplies by the display density and Math.round rounds to the nearest
        // pixel, e.g. 10dp at density 2.75 gives 27.5, returned as 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics()));
    }

    /**
     * sp转px
     *
     * @param context
     * @param spVal
     * @return
     */
    public static int sp2px(Context context, float spVal) {
        // Like dip2px but scaled by scaledDensity, which includes the user's font size setting,
        // e.g. 14sp at scaledDensity 3.0 gives 42 pixels.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, context.getResources().getDisplayMetrics()));
    }

    /**
     * Check whether the provided context is using a debug signing certificate.
     * 是否是debug包
     *
     * @param context
     * @return true的话为debug包
     */
    public static boolean isUsingDebugCertificate(Context context) {
        final PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        try {
            final CertificateFactory certFactory = CertificateFactory
                    .getInstance("X.509");
            // Each signature's bytes are parsed as an X.509 certificate; the loop returns true at
            // the first one with the debug subject, and false follows when none match or parsing
            // throws.
            for (final Signature signature : packageInfo.signatures) {
                final InputStream input = new ByteArrayInputStream(signature.toByteArray());
                final Certificate cert = certFactory.generateCertificate(input);
                if (cert instanceof X509Certificate) {
                    final X509Certificate x509Cert = (X509Certificate) cert;
                    if (DEBUG_CERTIFICATE_SUBJECT.equals(x509Cert.getSubjectX500Principal())) {
                        return true;
                    }
                }
            }
        } catch (final CertificateException e) {
            Logger.e("AppContext", "Fail to get certificate of app " + e.getMessage());
        }
        return false;
    }
    
    public static boolean isGpsProviderEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // isProviderEnabled may throw SecurityException; that case is logged and reported as
        // disabled.
        try {
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (SecurityException ex) {
            Logger.e("AppContext", ex.getMessage());
        }
        return false;
    }

    /**
     * 判断字串是否为trim长度下空串
     * @param s
     * @return
     */
    public static boolean isTrimmedEmpty(CharSequence s) {
        // Null, empty and whitespace-only text all count as empty, because trimmedLength gives 0
        // for each.
        return trimmedLength(s) <= 0;
    }

    /**
     * 获取trim后的长度
     * @param s
     * @return
     */
    public static int trimmedLength(CharSequence s) {
        if (s == null) return 0;
        // getTrimmedLength skips leading and trailing characters up to and including space, e.g. "
        // ab \n" gives 2.
        return TextUtils.getTrimmedLength(s);
    }
}
