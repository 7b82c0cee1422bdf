/*
 * Shows the parent center, with rows for the gallery setting, feedback and about, all sized from
 * the screen, plus a gallery switch kept in step with the server and SPHelper. The switch itself
 * ignores taps. Releasing a touch on its container flips inGallery, and changeSetting sends the
 * new value. Success saves the value locally and updates the switch, while failure flips the field
 * back, so the switch changes only after a successful save. onCreate reads the saved value before
 * initView and sets the switch after it.
 */
package com.obrilio.baby.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.obrilio.baby.R;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.base.StatusBarActivity;
import com.obrilio.baby.common.http.ApiCallBack;
import com.obrilio.baby.common.http.ApiResponse;
import com.obrilio.baby.common.utils.DisplayUtils;
import com.obrilio.baby.common.utils.SPHelper;
import com.umeng.analytics.MobclickAgent;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 家长中心；
 */

public class ParentCenterActivity extends StatusBarActivity implements View.OnClickListener {

    private ImageView iv_back;// 返回按钮
    private RelativeLayout rl_in_gallery;
    private TextView tv_gallery;
    private LinearLayout ll_switch;
    private Switch mySwitch;

    private RelativeLayout rl_about_us;
    private TextView tv_about_us;
    private ImageView iv_about_us;

    private RelativeLayout rl_feedback;
    private TextView tv_feedback;
    private ImageView iv_feedback;
    private TextView tv_title;
    private TextView tv_work_count;

    /**
     * 1 means the gallery option is on and any other value means off; the default is 1.
     */
    private int inGallery;
    private int screenWidth;// 屏幕宽度；
    private int screenHeight;// 屏幕高度；
    /**
     * Navigation bar height; a positive value can switch redrawView to height-based sizing.
     */
    private int virtualHeight;// 导航条高度
    private RelativeLayout rl_toolbar;

    /**
     * 进入家长中心
     *
     * @param context 启动页面的上下文
     */
    public static void startParentCenterActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, ParentCenterActivity.class);
            // Logs a parent_center analytics event before starting; a null context does nothing.
            MobclickAgent.onEvent(context, "parent_center");
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = getWindowWidth();
        // Value used as the screen height in redrawView.
        screenHeight = getHasVirtualKey();
        virtualHeight = getVirtualHeight();
        inGallery = (int) SPHelper.getParam(this, "inGallery", 1);
        setContentView(R.layout.activity_parent_center);
        initView();
        // The default of 1 also checks the switch when nothing has been saved yet.
        if (inGallery == 1) {
            mySwitch.setChecked(true);
        } else {
            mySwitch.setChecked(false);
        }
    }

    /**
     * 初始化VIEW；
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        rl_in_gallery = (RelativeLayout) findViewById(R.id.rl_in_gallery);
        tv_gallery = (TextView) findViewById(R.id.tv_gallery);

        rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
        tv_about_us = (TextView) findViewById(R.id.tv_about_us);
        iv_about_us = (ImageView) findViewById(R.id.iv_about_us);

        rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        tv_feedback = (TextView) findViewById(R.id.tv_feedback);
        iv_feedback = (ImageView) findViewById(R.id.iv_feedback);

        mySwitch = (Switch) findViewById(R.id.my_switch);
        ll_switch = (LinearLayout) findViewById(R.id.ll_switch);

        // Non-clickable, so a tap cannot move the switch on its own; it changes only after the
        // server accepts the new value.
        mySwitch.setClickable(false);
        ll_switch.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true for every event, so the container owns the whole gesture; only
                // ACTION_UP toggles, giving one flip per tap.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (inGallery == 1) {
                        inGallery = 0;
                    } else {
                        inGallery = 1;
                    }
                    changeSetting();
                }
                return true;
            }
        });

        // 重新绘制View
        redrawView();
    }

    /**
     * 重新布局
     */
    private void redrawView() {
        int itemHeight;
        int itemLeft;
        int marginTop1;
        int marginTop2;
        float textSize;
        float rate;
        // Height-based sizing applies only with a navigation bar and an exact 9:16 ratio such as
        // 1080x1920; 1080x2160 fails the equality and uses width. That branch subtracts the bar
        // height and scales from a 1280-high design: 1920 px with a 144 px bar leaves 1776 px,
        // giving item 122, left 55 and top margins 44 and 22. The width branch at 1080 px gives
        // 132, 60, 48 and 24.
        if (virtualHeight > 0 && ((screenWidth * 1.0f) / screenHeight == 0.5625f)) {
            marginTop1 = 32;
            marginTop2 = 16;
            screenHeight -= virtualHeight;
            itemHeight = (int) (88 * screenHeight / 1280f);
            itemLeft = (int) (40 * screenHeight / 1280f);
            marginTop1 = (int) (marginTop1 * screenHeight / 1280f);
            marginTop2 = (int) (marginTop2 * screenHeight / 1280f);

        } else {
            itemHeight = (int) (88 * screenWidth / 720f);
            itemLeft = (int) (40 * screenWidth / 720f);
            marginTop1 = (int) (32 * screenWidth / 720f);
            marginTop2 = (int) (16 * screenWidth / 720f);
        }
        // Text is 14 sp for a 44 dp-high item and scales with the item height.
        rate = itemHeight / DisplayUtils.dip2px(44f);
        textSize = rate * 14;

        // Each row gets itemHeight and a left margin of itemLeft. The gallery row's top margin is
        // marginTop1, which the switch container also uses as its right margin, while the other
        // rows use marginTop2.
        LinearLayout.LayoutParams inGalleryParams = (LinearLayout.LayoutParams)
                rl_in_gallery.getLayoutParams();
        inGalleryParams.height = itemHeight;
        inGalleryParams.setMargins(itemLeft, marginTop1, 0, 0);
        tv_gallery.setTextSize(textSize);

        ((RelativeLayout.LayoutParams) ll_switch.getLayoutParams()).setMargins(0, 0, marginTop1, 0);

        // The feedback and about icons are made as wide as their row is tall.
        LinearLayout.LayoutParams feedBackParams = (LinearLayout.LayoutParams)
                rl_feedback.getLayoutParams();
        feedBackParams.height = itemHeight;
        feedBackParams.setMargins(itemLeft, marginTop2, 0, 0);
        tv_feedback.setTextSize(textSize);
        ((RelativeLayout.LayoutParams) iv_feedback.getLayoutParams()).width = itemHeight;

        LinearLayout.LayoutParams rlAboutUsParams = (LinearLayout.LayoutParams)
                rl_about_us.getLayoutParams();
        rlAboutUsParams.height = itemHeight;
        rlAboutUsParams.setMargins(itemLeft, marginTop2, 0, 0);

        tv_about_us.setTextSize(textSize);
        ((RelativeLayout.LayoutParams) iv_about_us.getLayoutParams()).width = itemHeight;

    }

    /**
     * 重新从本地获取画廊展示设置；
     */
    @Override
    protected void onResume() {
        // Only the field is refreshed from SPHelper; the switch's checked state is left as it was.
        super.onResume();
        // 重新从SP获取画廊展示设置
        inGallery = (int) SPHelper.getParam(this, "inGallery", 1);
    }

    /**
     * 更改设置
     */
    private void changeSetting() {
        // 显示进度框
        showProgressDialog();
        // The value sent is the one already flipped on touch; the progress dialog stays up until
        // either callback dismisses it.
        RestApiAdapter.apiService().editSetting("gallery", inGallery).
                enqueue(new ApiCallBack<ApiResponse>() {
                    @Override
                    public void onSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {
                        super.onSuccess(call, response);
                        // Saved locally only after the server accepts it, then mirrored on the
                        // switch.
                        SPHelper.setParam(ParentCenterActivity.this, "inGallery", inGallery);
                        if (inGallery == 1) {
                            mySwitch.setChecked(true);
                        } else {
                            mySwitch.setChecked(false);
                        }
                        // 隐藏进度条
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFail(String message) {
                        super.onFail(message);
                        // Undoes the flip made on touch, so the field matches the switch and the
                        // saved value again.
                        if (inGallery == 1) {
                            inGallery = 0;
                        } else {
                            inGallery = 1;
                        }
                        // 隐藏进度条
                        dismissProgressDialog();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        if (v.equals(iv_back)) {
            onBackPressed();
        }
    }
}
