/*
 * Runs the phone-number screen that either signs a user in or binds a phone number to an existing
 * account, depending on how it was started. The two static starters store the launching splash
 * screen and an optional user info in static fields before the activity exists, and onCreate reads
 * the info to pick the mode. onCreate builds the views and scales them to the screen, then the
 * user requests a code, which starts a 60-second countdown, and submits. On success the token and
 * profile fields are saved through SPHelper and given to OkHttpHeaderInterceptor. The flow then
 * opens the add-baby or main screen and finishes both the splash screen and this one.
 */
package com.obrilio.baby.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.baby.Main2Activity;
import com.obrilio.baby.R;
import com.obrilio.baby.api.OkHttpHeaderInterceptor;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.base.StatusBarActivity;
import com.obrilio.baby.common.http.ApiCallBack;
import com.obrilio.baby.common.http.ApiResponse;
import com.obrilio.baby.common.networkBroadcastReceiver.NetworkConnectChangedReceiver;
import com.obrilio.baby.common.utils.CheckNumber;
import com.obrilio.baby.common.utils.DisplayUtils;
import com.obrilio.baby.common.utils.KeybordSUtils;
import com.obrilio.baby.common.utils.NetworkAvailableUtils;
import com.obrilio.baby.common.utils.ParseToken;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.common.utils.ToastUtil;
import com.obrilio.baby.model.Baby;
import com.obrilio.baby.model.DefaultUserInfo;
import com.umeng.analytics.MobclickAgent;

import pl.droidsonroids.gif.GifDrawable;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Login button clicks go to doBind when the static userInfo is set and to doLogin2 otherwise.
 * Every request callback hides the iv_load spinner again, whether the request succeeds or fails.
 */
public class BindMobileActivity extends StatusBarActivity implements View.OnClickListener {

    /**
     * Static, set only by the two starters and cleared at destroy. Every success path finishes it
     * when it is set; after the process is recreated it is null.
     */
    private static SplashActivity mContext;
    /**
     * Static because it is set before the activity is created; null means plain phone login,
     * non-null means bind mode, and its guid is sent with the bind request.
     */
    private static DefaultUserInfo userInfo;
    /**
     * Screen sizes in pixels, read once in onCreate and used only by the two redraw methods;
     * redrawViewVertical also shrinks screenHeight in place.
     */
    private int screenWidth;
    private int screenHeight;
    private ImageView iv_login, iv_bg_1;
    private RelativeLayout rl_bg_2;
    private EditText ed_account, ed_code;
    private LinearLayout ll_account, ll_code, ll_protocol, ll_get_code;
    private ImageView iv_clear, iv_code, iv_account, iv_load;
    private TextView tv_agreement, tv_protocol, tv_get_code, tv_time, tv_reset;
    /**
     * Created once in onCreate and started again on each successful code request; it is cancelled
     * in onDestroy so its callbacks stop touching views.
     */
    private TimeCount mTimeCount;
    /**
     * A positive value is one of the conditions for taking the height-based layout path in
     * redrawView.
     */
    private int virtualHeight;


    /**
     * Sets both statics before calling startActivity, so the new activity's onCreate sees this
     * user info and starts in bind mode. A null caller does nothing at all, so the statics keep
     * their old values.
     */
    public static void startBindMobileActivity(SplashActivity mContext, DefaultUserInfo mUserInfo) {
        if (mContext != null) {
            Intent intent = new Intent(mContext, BindMobileActivity.class);
            BindMobileActivity.mContext = mContext;
            userInfo = mUserInfo;
            mContext.startActivity(intent);
        }
    }

    /**
     * Clears userInfo so a bind-mode value left over from an earlier start cannot carry into this
     * phone-login session.
     */
    public static void startMobileLoginActivity(SplashActivity mContext) {
        if (mContext != null) {
            Intent intent = new Intent(mContext, BindMobileActivity.class);
            BindMobileActivity.mContext = mContext;
            userInfo = null;
            mContext.startActivity(intent);
        }
    }

    /**
     * Screen measures must be read before initView, because initView calls redrawView, which
     * depends on them. The mode text is set after initView, because the views it changes only
     * exist from then on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        screenWidth = getWindowWidth();
        screenHeight = getHasVirtualKey();
        virtualHeight = getVirtualHeight();
        // 60000 ms total with a 1000 ms interval, so the code button stays counting for about
        // sixty one-second ticks.
        mTimeCount = new TimeCount(60000, 1000);
        initView();

        // Only the login button image and the agreement text differ between the two modes; the
        // layout and the input fields are the same.
        if (userInfo == null) {
            iv_login.setImageResource(R.mipmap.login_btn);
            tv_agreement.setText("登录即代表你同意");
        } else {
            iv_login.setImageResource(R.mipmap.login_btn_bind);
            tv_agreement.setText("绑定并登录即代表你同意");
        }
    }

    /**
     * Looks up every view and attaches the click listeners, then scales the views. It must run
     * before redrawView, because the redraw methods change these views' layout params directly. It
     * also raises the keyboard on the phone field.
     */
    private void initView() {
        iv_bg_1 = (ImageView) findViewById(R.id.iv_login_bg_1);
        rl_bg_2 = (RelativeLayout) findViewById(R.id.rl_login_bg_2);
        ll_account = (LinearLayout) findViewById(R.id.ll_account);
        iv_account = (ImageView) findViewById(R.id.iv_account);
        ed_account = (EditText) findViewById(R.id.ed_account);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(this);
        ll_code = (LinearLayout) findViewById(R.id.ll_code);
        iv_code = (ImageView) findViewById(R.id.iv_code);
        ed_code = (EditText) findViewById(R.id.ed_code);
        ll_get_code = (LinearLayout) findViewById(R.id.ll_get_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_reset = (TextView) findViewById(R.id.tv_reset);
        ll_get_code.setOnClickListener(this);
        iv_login = (ImageView) findViewById(R.id.iv_login);
        iv_login.setOnClickListener(this);
        ll_protocol = (LinearLayout) findViewById(R.id.ll_protocol);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        tv_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ll_protocol.setOnClickListener(this);
        iv_load = (ImageView) findViewById(R.id.iv_load);

        // The layout params are changed in place while still inside onCreate, before the first
        // layout pass, so the new sizes apply without calling setLayoutParams.
        redrawView();
        KeybordSUtils.showSoftInputFromWindow(this, ed_account);
        ed_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the trimmed code reaches exactly 4 characters the keyboard closes; typing a
                // fifth character, or deleting back to three, does not close it again.
                codeLength = ed_code.getText().toString().trim().length();
                if (codeLength == 4)
                    KeybordSUtils.closeKeybord(ed_code, BindMobileActivity.this);
            }
        });
    }

    //验证码长度
    private int codeLength = 0;

    /**
     * Scales every view against a 1280-pixel reference height instead of the width. For example, a
     * usable height of 1920 gives a top margin of 1920*92/1280 = 138 px for iv_bg_1.
     */
    private void redrawViewVertical() {

        // Removes the virtual key height from the screen height. This changes the field itself, so
        // the method relies on being run once for each onCreate.
        screenHeight = (screenHeight - virtualHeight);

        // iv_bg_1
        int margin_top_bg_1 = (int) (screenHeight * 92 / 1280.0f);
        // Each size is reference-pixels times screenHeight/1280, truncated to int by the cast; for
        // example, 405 at a height of 1920 becomes 607.
        int height_bg_1 = (int) (screenHeight * 405 / 1280.0f);
        int width_bg_1 = (int) (screenHeight * 255 / 1280.0f);
        RelativeLayout.LayoutParams layoutParams_bg_1 = (RelativeLayout.LayoutParams) iv_bg_1.getLayoutParams();
        layoutParams_bg_1.setMargins(0, margin_top_bg_1, 0, 0);
        layoutParams_bg_1.width = width_bg_1;
        layoutParams_bg_1.height = height_bg_1;

        // rl_bg_2
        int margin_bg_2 = (int) (screenHeight * 180 / 1280.0f);
        // margin_2_2 is the shared side inset; the same value is also used as the left and right
        // margins of the account row, the code row and the login button.
        int margin_2_2 = (int) (screenHeight * 40 / 1280.0f);
        int height_bg_2 = (int) (screenHeight * 581 / 1280.0f);
        RelativeLayout.LayoutParams layoutParams_bg_2 = (RelativeLayout.LayoutParams) rl_bg_2.getLayoutParams();
        // The negative top margin pulls rl_bg_2 upward so it overlaps the image above it. At a
        // height of 1920 the overlap is 1920*180/1280 = 270 px.
        layoutParams_bg_2.setMargins(margin_2_2, 0 - margin_bg_2, margin_2_2, 0);
        layoutParams_bg_2.height = height_bg_2;

        // ll_account
        int margin_top_account = (int) (screenHeight * 59 / 1280.0f);
        RelativeLayout.LayoutParams layoutParams_account = (RelativeLayout.LayoutParams) ll_account.getLayoutParams();
        layoutParams_account.setMargins(margin_2_2, margin_2_2 + margin_top_account, margin_2_2, 0);

        // iv_clear
        int height_iv_clear = (int) (screenHeight * 88 / 1280.0f);
        LinearLayout.LayoutParams layoutParams_iv_clear = (LinearLayout.LayoutParams) iv_clear.getLayoutParams();
        layoutParams_iv_clear.width = height_iv_clear;
        layoutParams_iv_clear.height = height_iv_clear;

        // iv_account
        int width_iv_account = (int) (screenHeight * 32 / 1280.0f);
        LinearLayout.LayoutParams layoutParams_iv_account = (LinearLayout.LayoutParams) iv_account.getLayoutParams();
        layoutParams_iv_account.width = width_iv_account;
        layoutParams_iv_account.height = width_iv_account;

        // ll_code
        int margin_code = (int) (screenHeight * 38 / 1280.0f);
        RelativeLayout.LayoutParams layoutParams_code = (RelativeLayout.LayoutParams) ll_code.getLayoutParams();
        // Only this height-based branch gives ll_code an explicit height, matching the
        // 88-reference clear button; the width-based branch leaves ll_code at its layout height.
        layoutParams_code.height = height_iv_clear;
        layoutParams_code.setMargins(margin_2_2, margin_code, margin_2_2, 0);

        // iv_code
        LinearLayout.LayoutParams layoutParams_iv_code = (LinearLayout.LayoutParams) iv_code.getLayoutParams();
        layoutParams_iv_code.width = width_iv_account;
        layoutParams_iv_code.height = width_iv_account;

        // ll_get_code
        int width_get_code = (int) (screenHeight * 240 / 1280.0f);
        int height_get_code = (int) (screenHeight * 88 / 1280.0f);
        LinearLayout.LayoutParams layoutParams_get_code = (LinearLayout.LayoutParams) ll_get_code.getLayoutParams();
        layoutParams_get_code.width = width_get_code;
        layoutParams_get_code.height = height_get_code;

        // tv_get_code
        int textmargin_get_code = (int) (screenHeight * 30 / 1280.0f);
        LinearLayout.LayoutParams layoutParams_tv = (LinearLayout.LayoutParams) tv_get_code.getLayoutParams();
        layoutParams_tv.setMargins(textmargin_get_code, 0, 0, 0);
        // The text scale is the scaled margin divided by the pixel size of 15 dp; each text size
        // is then 14 times that factor. For example, a margin of 45 px with dip2px(15) returning
        // 45 gives a factor of 1 and a size of 14.
        float textsize_get_code = textmargin_get_code / DisplayUtils.dip2px(15);
        tv_get_code.setTextSize(14 * textsize_get_code);

        // tv_time tv_reset
        int width_tv_time = (int) (screenHeight * 48 / 1280.0f);
        LinearLayout.LayoutParams layoutParams_tv_time = (LinearLayout.LayoutParams) tv_time.getLayoutParams();
        layoutParams_tv_time.width = width_tv_time;
        tv_time.setTextSize(14 * textsize_get_code);
        tv_reset.setTextSize(14 * textsize_get_code);

        // iv_login
        int height_login = (int) (screenHeight * 120 / 1280.0f);
        int margin_login = (int) (screenHeight * 60 / 1280.0f);
        RelativeLayout.LayoutParams layoutParams_iv_login = (RelativeLayout.LayoutParams) iv_login.getLayoutParams();
        layoutParams_iv_login.setMargins(margin_2_2, margin_login, margin_2_2, 0);
        layoutParams_iv_login.height = height_login;

        // ll_protocol
        int margin_agreement = (int) (screenHeight * 60 / 1280.0f);
        RelativeLayout.LayoutParams layoutParams_agreement = (RelativeLayout.LayoutParams) ll_protocol.getLayoutParams();
        layoutParams_agreement.height = margin_agreement;

        // iv_load
        int width_load = (int) (screenHeight * 170 / 1280.0f);
        RelativeLayout.LayoutParams layoutParams_iv_load = (RelativeLayout.LayoutParams) iv_load.getLayoutParams();
        layoutParams_iv_load.height = width_load;
        layoutParams_iv_load.width = width_load;

    }

    /**
     * The height-based path is chosen only when there are virtual keys and the raw screen is
     * exactly 9:16. Otherwise every size is scaled against a 720-pixel reference width.
     */
    private void redrawView() {

        if (virtualHeight > 0) {
            // The ratio uses screenHeight before any virtual key height is removed. For example,
            // 1080 by 1920 gives exactly 0.5625, while 1080 by 2340 falls through to the
            // width-based sizing.
            float ratio = (screenWidth * 1.0f / screenHeight);
            if (ratio == 0.5625f) {
                redrawViewVertical();
                return;
            }
        }

        // iv_bg_1
        int margin_top_bg_1 = (int) (screenWidth * 120 / 720.0f);
        // With a width of 1080 the factor is 1.5, so this width becomes 382 (382.5 truncated), the
        // height becomes 607, and the top margin becomes 180.
        int width_bg_1 = (int) (screenWidth * 255 / 720.0f);
        int height_bg_1 = (int) (screenWidth * 405 / 720.0f);
        RelativeLayout.LayoutParams layoutParams_bg_1 = (RelativeLayout.LayoutParams) iv_bg_1.getLayoutParams();
        layoutParams_bg_1.setMargins(0, margin_top_bg_1, 0, 0);
        layoutParams_bg_1.width = width_bg_1;
        layoutParams_bg_1.height = height_bg_1;

        // rl_bg_2
        int margin_bg_2 = (int) (screenWidth * 180 / 720.0f);
        int margin_2_2 = (int) (screenWidth * 40 / 720.0f);
        int height_bg_2 = (int) (screenWidth * 581 / 720.0f);
        RelativeLayout.LayoutParams layoutParams_bg_2 = (RelativeLayout.LayoutParams) rl_bg_2.getLayoutParams();
        // Same upward overlap as the height-based branch, measured from the width; at a width of
        // 1080 it is 1080*180/720 = 270 px.
        layoutParams_bg_2.setMargins(margin_2_2, 0 - margin_bg_2, margin_2_2, 0);
        layoutParams_bg_2.height = height_bg_2;

        // iv_clear
        int height_iv_clear = (int) (screenWidth * 88 / 720.0f);
        LinearLayout.LayoutParams layoutParams_iv_clear = (LinearLayout.LayoutParams) iv_clear.getLayoutParams();
        layoutParams_iv_clear.width = height_iv_clear;
        layoutParams_iv_clear.height = height_iv_clear;

        // ll_account
        int margin_top_account = (int) (screenWidth * 59 / 720.0f);
        RelativeLayout.LayoutParams layoutParams_account = (RelativeLayout.LayoutParams) ll_account.getLayoutParams();
        layoutParams_account.setMargins(margin_2_2, margin_2_2 + margin_top_account, margin_2_2, 0);

        // iv_account
        int width_iv_account = (int) (screenWidth * 32 / 720.0f);
        LinearLayout.LayoutParams layoutParams_iv_account = (LinearLayout.LayoutParams) iv_account.getLayoutParams();
        layoutParams_iv_account.width = width_iv_account;
        layoutParams_iv_account.height = width_iv_account;

        // ll_code
        int margin_code = (int) (screenWidth * 38 / 720.0f);
        RelativeLayout.LayoutParams layoutParams_code = (RelativeLayout.LayoutParams) ll_code.getLayoutParams();
        // Only the margins change here; the row's height stays as set in the layout file.
        layoutParams_code.setMargins(margin_2_2, margin_code, margin_2_2, 0);

        // iv_code
        LinearLayout.LayoutParams layoutParams_iv_code = (LinearLayout.LayoutParams) iv_code.getLayoutParams();
        layoutParams_iv_code.width = width_iv_account;
        layoutParams_iv_code.height = width_iv_account;

        // ll_get_code
        int width_get_code = (int) (screenWidth * 240 / 720.0f);
        int height_get_code = (int) (screenWidth * 88 / 720.0f);
        LinearLayout.LayoutParams layoutParams_get_code = (LinearLayout.LayoutParams) ll_get_code.getLayoutParams();
        layoutParams_get_code.width = width_get_code;
        layoutParams_get_code.height = height_get_code;

        // tv_get_code
        int textmargin_get_code = (int) (screenWidth * 30 / 720.0f);
        LinearLayout.LayoutParams layoutParams_tv = (LinearLayout.LayoutParams) tv_get_code.getLayoutParams();
        layoutParams_tv.setMargins(textmargin_get_code, 0, 0, 0);
        // Same text factor as the height-based branch, but from the width-scaled margin, so at a
        // width of 720 the margin is 30 px.
        float textsize_get_code = textmargin_get_code / DisplayUtils.dip2px(15);
        tv_get_code.setTextSize(14 * textsize_get_code);

        // tv_time tv_reset
        int width_tv_time = (int) (screenWidth * 48 / 720.0f);
        LinearLayout.LayoutParams layoutParams_tv_time = (LinearLayout.LayoutParams) tv_time.getLayoutParams();
        layoutParams_tv_time.width = width_tv_time;
        tv_time.setTextSize(14 * textsize_get_code);
        tv_reset.setTextSize(14 * textsize_get_code);

        // iv_login
        int height_login = (int) (screenWidth * 120 / 720.0f);
        int margin_login = (int) (screenWidth * 60 / 720.0f);
        RelativeLayout.LayoutParams layoutParams_iv_login = (RelativeLayout.LayoutParams) iv_login.getLayoutParams();
        layoutParams_iv_login.setMargins(margin_2_2, margin_login, margin_2_2, 0);
        layoutParams_iv_login.height = height_login;

        // ll_protocol
        int margin_agreement = (int) (screenWidth * 60 / 720.0f);
        RelativeLayout.LayoutParams layoutParams_agreement = (RelativeLayout.LayoutParams) ll_protocol.getLayoutParams();
        layoutParams_agreement.height = margin_agreement;

        // iv_load
        int width_load = (int) (screenWidth * 170 / 720.0f);
        RelativeLayout.LayoutParams layoutParams_iv_load = (RelativeLayout.LayoutParams) iv_load.getLayoutParams();
        layoutParams_iv_load.height = width_load;
        layoutParams_iv_load.width = width_load;

    }

    /**
     * Each branch matches the clicked view by identity against the fields set in initView.
     * iv_clear only empties the phone field and leaves the code field as it is.
     */
    @Override
    public void onClick(View v) {

        if (v.equals(ll_protocol))
            AgreementActivity.startAgreementActivity(this);  //用户协议和隐私条款
        else if (v.equals(iv_login)) {
            // The choice is made by the static userInfo left by the starter, not by anything the
            // user typed.
            if (userInfo != null)
                doBind();
            else
                doLogin2(); //手机号登录
        } else if (v.equals(ll_get_code))
            getCode();
        else if (v.equals(iv_clear))
            ed_account.setText("");

    }

    /**
     * 手机号登录
     */
    private void doLogin2() {

        // Checks run in a fixed order: phone number, then code, then network. The first one that
        // fails shows its toast and sends no request. The phone number's format is checked only in
        // getCode.
        String phone = ed_account.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, "请填写手机号码");
            return;
        }

        String code = ed_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(this, "请输入验证码");
            return;
        }

        if (NetworkAvailableUtils.getNetworkState(this) == NetworkConnectChangedReceiver.NETWORK_NONE) {
            ToastUtil.showToast(this, "请连接网络！");
            return;
        }

        // The spinner image is loaded fresh on each attempt. If loading it throws, the error is
        // printed and iv_load is still made visible with whatever image it had.
        try {
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.refresh);
            iv_load.setImageDrawable(gifFromResource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        iv_load.setVisibility(View.VISIBLE);
        // The mobileLogin result's data is the session token; the token is then parsed locally to
        // get the gallery flag, kid id, avatar and nickname.
        RestApiAdapter.apiService().mobileLogin(phone, code).enqueue(new ApiCallBack<ApiResponse<String>>() {
            @Override
            public void onSuccess(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                super.onSuccess(call, response);
                // Reads data without checking it for null, so ParseToken receives whatever the
                // server returned in that field.
                String mToken = response.body().data;
                DefaultUserInfo userInfo = ParseToken.parseToken(mToken);
                SPHelper.setParam(BindMobileActivity.this, "token", mToken);
                SPHelper.setParam(BindMobileActivity.this, "is_login", true);
                SPHelper.setParam(BindMobileActivity.this, "inGallery", userInfo.getGallery());
                SPHelper.setParam(BindMobileActivity.this, "kidId", userInfo.getKidId());
                SPHelper.setParam(BindMobileActivity.this, "user_avatar_url", userInfo.getAvatar());
                SPHelper.setParam(BindMobileActivity.this, "user_nickname", userInfo.getNickname());
                SPHelper.setParam(BindMobileActivity.this, "isJumpSettingBaby", true);
                // The new token goes into the interceptor's static field before
                // RestApiAdapter.reset, so the next requests carry this session's token.
                OkHttpHeaderInterceptor.token = mToken;
                RestApiAdapter.reset();

                // A kid id of 0 opens the add-baby screen; any other value opens the main screen
                // directly, without fetching the baby's data.
                if (userInfo.getKidId() == 0) {
                    MobclickAgent.onEvent(BindMobileActivity.this, "add_baby_info");
                    AddBabyActivity.startAddBabyActivity(BindMobileActivity.this);
                } else {
                    MobclickAgent.onEvent(BindMobileActivity.this, "home");
                    Main2Activity.startMainActivity(BindMobileActivity.this);
                }

                iv_load.setVisibility(View.GONE);
                // The splash screen is finished only if it is still held; after process recreation
                // the static is null and only this screen closes.
                if (mContext != null) mContext.finish();
                BindMobileActivity.this.finish();
                ToastUtil.showToast(BindMobileActivity.this, "登录成功");
            }

            // On failure the activity stays open with both fields kept, so the user can retry; any
            // message comes from ApiCallBack.
            @Override
            public void onFail(String errorInfo) {
                super.onFail(errorInfo);
                iv_load.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 手机号登录
     */
    private void doLogin() {

        // Same checks and spinner as doLogin2, but calls userLogin, and a missing token means the
        // number is not yet registered.
        String phone = ed_account.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, "请填写手机号码");
            return;
        }

        String code = ed_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(this, "请输入验证码");
            return;
        }

        if (NetworkAvailableUtils.getNetworkState(this) == NetworkConnectChangedReceiver.NETWORK_NONE) {
            ToastUtil.showToast(this, "请连接网络！");
            return;
        }

        try {
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.refresh);
            iv_load.setImageDrawable(gifFromResource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        iv_load.setVisibility(View.VISIBLE);
        // The request reuses the phone number and code that were checked above; these are also
        // passed on when the number turns out to be unregistered.
        RestApiAdapter.apiService().userLogin(phone, code).enqueue(new ApiCallBack<ApiResponse<String>>() {
            @Override
            public void onSuccess(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                super.onSuccess(call, response);
                String mToken = response.body().data;
                //手机号未注册，跳转注册
                if (TextUtils.isEmpty(mToken) || TextUtils.equals(mToken, "0")) {
                    // An empty token or the text "0" sends the phone number and code to the splash
                    // screen, then closes the old splash screen and this one. Nothing is saved in
                    // this case.
                    SplashActivity.startSplashActivity(BindMobileActivity.this, phone, code);
                    iv_load.setVisibility(View.GONE);
                    if (mContext != null) mContext.finish();
                    BindMobileActivity.this.finish();
                    return;
                }

                //已注册，直接登录
                DefaultUserInfo userInfo = ParseToken.parseToken(mToken);
                // For a registered number the saved keys and the routing are the same as in
                // doLogin2.
                SPHelper.setParam(BindMobileActivity.this, "token", mToken);
                SPHelper.setParam(BindMobileActivity.this, "is_login", true);
                SPHelper.setParam(BindMobileActivity.this, "inGallery", userInfo.getGallery());
                SPHelper.setParam(BindMobileActivity.this, "kidId", userInfo.getKidId());
                SPHelper.setParam(BindMobileActivity.this, "user_avatar_url", userInfo.getAvatar());
                SPHelper.setParam(BindMobileActivity.this, "user_nickname", userInfo.getNickname());
                SPHelper.setParam(BindMobileActivity.this, "isJumpSettingBaby", true);
                OkHttpHeaderInterceptor.token = mToken;
                RestApiAdapter.reset();

                if (userInfo.getKidId() == 0) {
                    MobclickAgent.onEvent(BindMobileActivity.this, "add_baby_info");
                    AddBabyActivity.startAddBabyActivity(BindMobileActivity.this);
                } else {
                    MobclickAgent.onEvent(BindMobileActivity.this, "home");
                    Main2Activity.startMainActivity(BindMobileActivity.this);
                }

                iv_load.setVisibility(View.GONE);
                if (mContext != null) mContext.finish();
                BindMobileActivity.this.finish();
                ToastUtil.showToast(BindMobileActivity.this, "登录成功");
            }

            @Override
            public void onFail(String errorInfo) {
                super.onFail(errorInfo);
                iv_load.setVisibility(View.GONE);
            }
        });
    }

    //绑定
    private void doBind() {

        // Unlike the login methods, the network is checked before the fields; the phone number and
        // code still need only to be non-empty.
        if (NetworkAvailableUtils.getNetworkState(this) == NetworkConnectChangedReceiver.NETWORK_NONE) {
            ToastUtil.showToast(this, "请连接网络！");
            return;
        }

        String mobile = ed_account.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast(this, "请填写手机号码");
            return;
        }

        String code = ed_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(this, "请输入验证码");
            return;
        }

        try {
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.refresh);
            iv_load.setImageDrawable(gifFromResource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        iv_load.setVisibility(View.VISIBLE);
        // getGuid is read from the static userInfo passed to startBindMobileActivity; doBind is
        // reached only when that field is non-null.
        RestApiAdapter.apiService().bindMobile(mobile, code, userInfo.getGuid()).enqueue(new ApiCallBack<ApiResponse<String>>() {
            @Override
            public void onSuccess(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                super.onSuccess(call, response);

                // RestApiAdapter.reset runs here before the interceptor token is changed, the
                // reverse of the login order. Of the profile fields, the avatar is not saved yet.
                String token = response.body().data;
                RestApiAdapter.reset();
                SPHelper.setParam(BindMobileActivity.this, "token", token);
                OkHttpHeaderInterceptor.token = token;
                // Inside this callback userInfo is a local that hides the static field; it holds
                // the data parsed from the new token, not from the value given to the starter.
                DefaultUserInfo userInfo = ParseToken.parseToken(token);
                SPHelper.setParam(BindMobileActivity.this, "inGallery", userInfo.getGallery());
                SPHelper.setParam(BindMobileActivity.this, "user_nickname", userInfo.getNickname());
                SPHelper.setParam(BindMobileActivity.this, "kidId", userInfo.getKidId());
                SPHelper.setParam(BindMobileActivity.this, "is_login", true);

                // A kid id of 0 sends the user to add a baby; any other value is looked up with
                // getBabyInfo before going home.
                int kidId = userInfo.getKidId();
                if (kidId == 0) { //添加新宝宝
                    MobclickAgent.onEvent(BindMobileActivity.this, "add_baby_info");
                    AddBabyActivity.startAddBabyActivity(BindMobileActivity.this);
                    iv_load.setVisibility(View.GONE);
                    if (mContext != null) mContext.finish();
                    BindMobileActivity.this.finish();
                } else
                    getBabyInfo(kidId); //登录成功，获取宝宝信息
            }

            @Override
            public void onFail(String errorInfo) {
                super.onFail(errorInfo);
                iv_load.setVisibility(View.GONE);
            }
        });
    }

    //登录成功，获取用户宝宝信息并保存本地
    private void getBabyInfo(int kidId) {

        // If there is no network it returns with only a toast, so the spinner shown by doBind is
        // not hidden here.
        if (NetworkAvailableUtils.getNetworkState(this) == NetworkConnectChangedReceiver.NETWORK_NONE) {
            ToastUtil.showToast(this, "请连接网络！");
            return;
        }

        RestApiAdapter.apiService().getBabyInfo(kidId).enqueue(new ApiCallBack<ApiResponse<Baby>>() {
            @Override
            public void onSuccess(Call<ApiResponse<Baby>> call, Response<ApiResponse<Baby>> response) {
                super.onSuccess(call, response);
                // On success the Baby's avatar and nickname are saved, replacing the nickname
                // doBind saved from the token.
                Baby mbaby = response.body().data;
                // A null baby only shows a toast and hides the loader; nothing is saved and the
                // screen stays open.
                if (mbaby == null) {
                    ToastUtil.showToast(BindMobileActivity.this, "获取宝宝信息失败");
                    iv_load.setVisibility(View.GONE);
                } else {
                    // This is set only once the baby data has arrived, which is the same key both
                    // login paths set right away.
                    SPHelper.setParam(BindMobileActivity.this, "isJumpSettingBaby", true);
                    SPHelper.setParam(BindMobileActivity.this, "user_avatar_url", mbaby.getAvatar());
                    SPHelper.setParam(BindMobileActivity.this, "user_nickname", mbaby.getNickname());
                    MobclickAgent.onEvent(BindMobileActivity.this, "home");
                    ToastUtil.showToast(BindMobileActivity.this, "登录成功");
                    Main2Activity.startMainActivity(BindMobileActivity.this);
                    iv_load.setVisibility(View.GONE);
                    if (mContext != null) mContext.finish();
                    BindMobileActivity.this.finish();
                }

            }

            // A failed lookup keeps this screen open even though the token and the login flag have
            // already been saved by doBind.
            @Override
            public void onFail(String errorInfo) {
                super.onFail(errorInfo);
                ToastUtil.showToast(BindMobileActivity.this, "登录失败");
                iv_load.setVisibility(View.GONE);
            }
        });


    }

    /**
     * 获取验证码
     */

    private void getCode() {

        // Checks the number in order: non-empty, then a valid China mobile number by CheckNumber,
        // then network. Each failure shows a toast and stops without changing the button.
        String mobile = ed_account.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast(this, "请填写手机号码");
            return;
        }

        if (!CheckNumber.isChinaPhoneLegal(mobile)) {
            ToastUtil.showToast(this, "请输入正确的手机号！");
            return;
        }

        if (NetworkAvailableUtils.getNetworkState(this) == NetworkConnectChangedReceiver.NETWORK_NONE) {
            ToastUtil.showToast(this, "请连接网络！");
            return;
        }

        try {
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.refresh);
            iv_load.setImageDrawable(gifFromResource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        iv_load.setVisibility(View.VISIBLE);
        // On success the plain label is swapped for the long background, the countdown text and
        // the reset text; TimeCount.onFinish restores them.
        RestApiAdapter.apiService().getVerifyCode(mobile).enqueue(new ApiCallBack<ApiResponse<String>>() {
            @Override
            public void onSuccess(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                super.onSuccess(call, response);
                ToastUtil.showToast(BindMobileActivity.this, "验证码获取成功");
                //显示倒计时，并计时
                tv_get_code.setVisibility(View.GONE);
                // The long background is set here and the short one comes back in onFinish, so the
                // button's width image follows the countdown state.
                ll_get_code.setBackgroundResource(R.mipmap.login_btn_verification_long);
                tv_time.setVisibility(View.VISIBLE);
                tv_reset.setVisibility(View.VISIBLE);
                // start is called on the same timer each time; the button is made unclickable only
                // from the first onTick, not at this call.
                mTimeCount.start();
                KeybordSUtils.showSoftInputFromWindow(BindMobileActivity.this, ed_code);
                iv_load.setVisibility(View.GONE);
            }

            @Override
            public void onFail(String errorInfo) {
                super.onFail(errorInfo);
                iv_load.setVisibility(View.GONE);
            }
        });
    }


    //发送验证码，按钮倒计时
    class TimeCount extends CountDownTimer {
        /**
         * Passes the total time and the tick interval straight to CountDownTimer; onCreate uses
         * 60000 and 1000.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        /**
         * Undoes everything the getCode success path changed and makes the button clickable again,
         * so a new code can be requested.
         */
        @Override
        public void onFinish() {   //计时完毕时触发
            ll_get_code.setClickable(true);
            ll_get_code.setBackgroundResource(R.mipmap.login_btn_verification_short);
            tv_get_code.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.GONE);
            tv_reset.setVisibility(View.GONE);
        }

        /**
         * Each tick keeps the button unclickable and shows the remaining whole seconds.
         */
        @Override
        public void onTick(long millisUntilFinished) {  //计时过程中显示
            ll_get_code.setClickable(false);
            // Rounds rather than truncates: 59995 ms remaining gives 59.995, which rounds to 60,
            // so small timer delays do not make the label skip a number.
            int mtime = (int) Math.round(millisUntilFinished / 1000.0);
            tv_time.setText(mtime + "");

            // When the label shows 2, a one-shot Handler on this thread sets "1" after 800 ms.
            // This way the label reaches 1 before onFinish hides it, even if no tick reports 1.
            if (mtime == 2) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_time.setText("1");
                    }
                }, 800);
            }
        }
    }

    /**
     * Stops the countdown so no tick or finish callback runs on the views of a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimeCount != null)
            mTimeCount.cancel();
        // Releases the launching splash screen.
        mContext = null;
    }
}
