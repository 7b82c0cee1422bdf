// Stand-in for Umeng common com.umeng.commonsdk.UMConfigure (the real SDK contacts Umeng's servers): no-op.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
