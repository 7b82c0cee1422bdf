/*
 * Base activity that adds itself to AppManager and registers a connectivity receiver in onCreate.
 * onDestroy closes any progress dialog or photo popup, then undoes both. In between it offers
 * screen metrics, network state, a WeChat check, a lazily built progress dialog, and a photo
 * picker. The picker starts the camera or gallery for a result, which a subclass receives in
 * onActivityResult.
 */
package com.obrilio.baby.base;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obrilio.baby.AppManager;
import com.obrilio.baby.R;
import com.obrilio.baby.common.networkBroadcastReceiver.NetworkConnectChangedReceiver;
import com.obrilio.baby.common.utils.Env;
import com.obrilio.baby.common.utils.NetworkAvailableUtils;
import com.obrilio.baby.common.utils.ToastUtil;
import com.obrilio.baby.wxapi.WeiXinConfig;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * 所有页面的基类: 屏幕尺寸, 网络状态, 进度框, 选择头像来源的弹窗
 * (GsonResponseBodyConverter 也继承它并直接 new 出来, 所以构造时不做任何依赖 Context 的事)
 */
public class BaseActivity extends AppCompatActivity {

    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_ALBUM = 200;

    /** 网络变化广播, onCreate 注册, onDestroy 注销 */
    public NetworkConnectChangedReceiver mReceiver = new NetworkConnectChangedReceiver();
    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this flag makes onDestroy unregister only once.
     */
    private boolean mReceiverRegistered;

    /** 拍照时照片保存的路径 */
    protected String mImagePath;

    private ProgressDialog mProgressDialog;
    private PopupWindow mPhotoPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each subclass instance is added here and removed in onDestroy, so AppManager's stack
        // follows the live activities.
        AppManager.getAppManager().addActivity(this);
        registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mReceiverRegistered = true;
    }

    @Override
    protected void onDestroy() {
        if (mReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        // The dialog and popup are closed while the window still exists, which avoids a
        // leaked-window error for this destroyed activity.
        dismissProgressDialog();
        if (mPhotoPopupWindow != null) {
            mPhotoPopupWindow.dismiss();
        }
        // Removal comes before super.onDestroy, so currentActivity stops returning this activity
        // while it is torn down.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics reports the usable size, leaving out the navigation bar. getHasVirtualKey
        // gives the full height instead.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /** 屏幕宽度(px) */
    public int getWindowWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /** 可用高度(px), 不含虚拟导航栏 */
    public int getWindowHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /** 屏幕真实高度(px), 含虚拟导航栏 */
    public int getHasVirtualKey() {
        return Env.getAccurateScreenDpi(this)[1];
    }

    /** 虚拟导航栏高度(px), 没有时为 0 */
    public int getVirtualHeight() {
        return Math.max(0, Env.getBottomKeyboardHeight(this));
    }

    /** -1 没有网络, 0 移动网络, 1 wifi */
    public int getCurrentNetworkState() {
        return NetworkAvailableUtils.getNetworkState(this);
    }

    public boolean isWXAppInstalledAndSupported() {
        return WXAPIFactory.createWXAPI(this, WeiXinConfig.Wechat_Appid).isWXAppInstalled();
    }

    protected String getVersionName() {
        return Env.getVersionName(this);
    }

    protected void showProgressDialog() {
        // Created on first use and then reused. Because it is non-cancelable, it stays up until
        // dismissProgressDialog is called.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.base_loading));
            mProgressDialog.setCancelable(false);
        }
        // Showing a dialog for a finishing activity can throw BadTokenException, so the show is
        // skipped in that case.
        if (!isFinishing()) {
            mProgressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 选择头像来源: 拍照(请求码 100, 照片写到 mImagePath) 或 从相册选择(请求码 200)
     */
    protected void showPopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.pop_select_photo, null, false);
        // Full-screen and focusable, so it takes touches and the back key. The transparent
        // background leaves the layout's own backdrop visible.
        mPhotoPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPhotoPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoPopupWindow.dismiss();
                if (v.getId() == R.id.pop_take_photo) {
                    takePhoto();
                } else if (v.getId() == R.id.pop_pick_photo) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startForResult(intent, REQUEST_ALBUM);
                }
            }
        };
        // The root view shares the listener. A tap outside the buttons matches neither id, so it
        // only closes the popup.
        view.setOnClickListener(listener);
        view.findViewById(R.id.pop_take_photo).setOnClickListener(listener);
        view.findViewById(R.id.pop_pick_photo).setOnClickListener(listener);
        view.findViewById(R.id.pop_photo_cancel).setOnClickListener(listener);
        mPhotoPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void takePhoto() {
        // getExternalFilesDir returns null when shared storage is unavailable; the internal cache
        // dir is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getCacheDir();
        }
        dir.mkdirs();
        // The millisecond timestamp gives each capture its own file, such as avatar_<millis>.jpg.
        File file = new File(dir, "avatar_" + System.currentTimeMillis() + ".jpg");
        mImagePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 相机应用经 FileProvider 写入照片 (别的应用不能直接写本应用目录下的 file:// 地址)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
        // Lets the camera app write to the content URI. getUriForFile throws
        // IllegalArgumentException unless the chosen directory is in the provider's configured
        // paths.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForResult(intent, REQUEST_CAMERA);
    }

    private void startForResult(Intent intent, int requestCode) {
        // When no installed app handles the intent, a toast is shown instead of the activity
        // crashing.
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(this, getString(R.string.base_no_app));
        }
    }
}
