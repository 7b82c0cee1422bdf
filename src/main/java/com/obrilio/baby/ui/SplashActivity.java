/*
 * Runs the launch and login screen: it scales its views to the screen width, makes itself the
 * WeChat user-info callback, and then either routes a stored session or offers a login panel. A
 * stored session (is_login and token in SPHelper) is parsed with ParseToken and, after a 2-second
 * delay, leads to mobile binding, adding a baby or the home screen. Without one, the panel slides
 * in after 500 ms; a WeChat tap sends an auth request, WXEntryActivity hands the profile to
 * onGetWXUserInfo, and the wechatLogin response token decides the next screen. api is assigned
 * only by regToWx, inside that delayed runnable. The mobile and code extras switch the screen
 * between login mode and WeChat-binding mode.
 */
package com.obrilio.baby.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilio.baby.Main2Activity;
import com.obrilio.baby.R;
import com.obrilio.baby.api.OkHttpHeaderInterceptor;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.base.StatusBarActivity;
import com.obrilio.baby.common.http.ApiCallBack;
import com.obrilio.baby.common.http.ApiResponse;
import com.obrilio.baby.common.networkBroadcastReceiver.NetworkConnectChangedReceiver;
import com.obrilio.baby.common.utils.ParseToken;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.common.utils.ToastUtil;
import com.obrilio.baby.model.Baby;
import com.obrilio.baby.model.DefaultUserInfo;
import com.obrilio.baby.model.WeiXinUserInfo;
import com.obrilio.baby.wxapi.WXEntryActivity;
import com.obrilio.baby.wxapi.WeiXinConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements WXEntryActivity.GetWXUserInfo so that onCreate can register this instance through
 * WXEntryActivity.setGetWXUserInfo, and the WeChat profile obtained after authorization comes back
 * to onGetWXUserInfo.
 */
public class SplashActivity extends StatusBarActivity implements WXEntryActivity.GetWXUserInfo {
    /**
     * Extra keys shared by startSplashActivity, which writes them, and onCreate, which reads them
     * back into mMobile and mCode.
     */
    private static final String BUNDLE_MOBILE = "bundle_mobile";
    private static final String BUNDLE_Code = "bundle_code";
    /**
     * Null until regToWx runs from the 500 ms runnable in isLogin; the WeChat click handler calls
     * sendReq on it.
     */
    private IWXAPI api;
    private WXEntryActivity.GetWXUserInfo mGetWXUserInfo;
    private LinearLayout ll_wechat_login;
    private ImageView iv_wechat;
    private TextView tv_mobile;
    /**
     * Width is the base for every size in redrawView; width divided by height picks the background
     * in initView.
     */
    private int screenWidth;
    private int screenHeight;
    private GifImageView iv_load;
    private String token;
    private FrameLayout mSplashBg;
    private ImageView iv_mobile;
    /**
     * When both mMobile and mCode are non-empty, the WeChat button uses its no-background image,
     * the mobile text starts hidden, and getBaby's success toast reports a binding rather than a
     * login.
     */
    private String mMobile;
    private String mCode;
    /**
     * Parsed from the saved or freshly received token; the delayed runnables and the wechatLogin
     * callback read it after the method that set it has returned.
     */
    private DefaultUserInfo userInfo;

    /**
     * Opens the splash in WeChat-binding mode when both mobile and code are non-empty; a null or
     * empty value leaves it in plain login mode.
     */
    public static void startSplashActivity(Context context, String mobile,String code) {
        if (context == null) {
            //如果context为空，则直接返回不再跳转页面
            return;
        }
        //创建跳转页面的intent
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra(BUNDLE_MOBILE, mobile);
        intent.putExtra(BUNDLE_Code, code);
        //启动intent对应的Activity
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        // A launcher MAIN intent that lands on a task whose root is another activity finishes at
        // once, so tapping the icon again returns to the running task instead of stacking a second
        // splash.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // The root check comes first so that the early finish returns before any layout is
        // inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Dimensions and extras must be read before initView, which uses both for the background,
        // the button images and the scaling.
        screenWidth = getWindowWidth();
        screenHeight = getHasVirtualKey();
        mMobile = getIntent().getStringExtra(BUNDLE_MOBILE);
        mCode = getIntent().getStringExtra(BUNDLE_Code);
        initView();
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        //注册微信
        mGetWXUserInfo = this;
        // The callback must be registered before a WeChat authorization can finish, or
        // onGetWXUserInfo would not be reached.
        WXEntryActivity.setGetWXUserInfo(mGetWXUserInfo);
        isLogin();
    }

    /**
     * Creates the IWXAPI for the configured app id and registers the app with WeChat; it must run
     * before the click handler calls api.sendReq.
     */
    private void regToWx() {
        // 实例化IWXAPI对象，通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, WeiXinConfig.Wechat_Appid, true);
        // 注册第三方应用和微信
        api.registerApp(WeiXinConfig.Wechat_Appid);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {

        mSplashBg = (FrameLayout) findViewById(R.id.splash_bg);
        // Exact float equality on width/height: 1080x1920 gives 0.5625 and selects start_page,
        // 1440x2880 gives 0.5. Any other ratio, including a height of 0 (Infinity), matches
        // nothing and keeps the layout's own background.
        if (screenWidth * 1.0f / screenHeight == 0.5625f) {
            mSplashBg.setBackgroundResource(R.mipmap.start_page);
        } else if (screenWidth * 1.0f / screenHeight == 0.5f) {
            mSplashBg.setBackgroundResource(R.mipmap.start_page_1440_2880);
        } else if (screenWidth * 1.0f / screenHeight == 0.4864865f) {
            mSplashBg.setBackgroundResource(R.mipmap.start_page_1440_2960);
        }

        ll_wechat_login = (LinearLayout) findViewById(R.id.ll_wechat_login);
        iv_wechat = (ImageView) findViewById(R.id.iv_wechat_login);
        iv_mobile = (ImageView) findViewById(R.id.iv_mobile_login);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile_login);
        iv_load = (GifImageView) findViewById(R.id.iv_load);
        // If either extra is missing, the screen is in login mode with the framed WeChat image and
        // the mobile-login text shown.
        if (TextUtils.isEmpty(mMobile) || TextUtils.isEmpty(mCode)) {
            iv_wechat.setImageResource(R.mipmap.login_btn_wechat);
            tv_mobile.setVisibility(View.VISIBLE);
        } else {
            iv_wechat.setImageResource(R.mipmap.login_btn_wechat_no_bg);
            tv_mobile.setVisibility(View.GONE);
        }
        // Must follow the findViewById calls because it changes the layout params of those views.
        redrawView();
    }

    /**
     * Scales every size from a 720-pixel-wide design to the real width. At 1080 px the factor is
     * 1.5: loader 255x255, WeChat button height 150 with side margins 51 and bottom margin 30,
     * mobile text height 120, mobile image height 258. The casts require iv_load's parent to be a
     * FrameLayout and the others' parents to be LinearLayouts. The params are changed in place,
     * and this works because onCreate calls it before the first layout pass.
     */
    private void redrawView() {
        //动画高度
        int animLayoutHeight = (int) (170.0f * screenWidth / 720.0f);
        FrameLayout.LayoutParams iv_loadParams = (FrameLayout.LayoutParams) iv_load.getLayoutParams();
        iv_loadParams.width = animLayoutHeight;
        iv_loadParams.height = animLayoutHeight;

        int wechatHeight = (int) (100.0f * screenWidth / 720.0f);
        LinearLayout.LayoutParams wechatParams = (LinearLayout.LayoutParams) iv_wechat.getLayoutParams();
        int wechatMargin = (int) (34.0f * screenWidth / 720.0f);
        int wechatMarginBottom = (int) (20.0f * screenWidth / 720.0f);
        wechatParams.height = wechatHeight;
        wechatParams.setMargins(wechatMargin, 0, wechatMargin, wechatMarginBottom);

        LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams) tv_mobile.getLayoutParams();
        int tvHeight = (int) (80.0f * screenWidth / 720.0f);
        tvParams.height = tvHeight;
        tvParams.setMargins(wechatMargin, 0, wechatMargin, 0);
        LinearLayout.LayoutParams ivParams = (LinearLayout.LayoutParams) iv_mobile.getLayoutParams();
        int iv_mobileHeight = (int) (172.0f * screenWidth / 720.0f);
        ivParams.height = iv_mobileHeight;
    }

    private void isLogin() {
        // Without a usable WeChat app only the mobile image is offered. Otherwise the panel is
        // hidden here and later shown by moveUpAll, and the WeChat button and mobile text replace
        // the image, overriding the text visibility set in initView.
        if (!isWXAppInstalledAndSupported()) {
            iv_mobile.setVisibility(View.VISIBLE);
            iv_wechat.setVisibility(View.GONE);
            tv_mobile.setVisibility(View.GONE);
        } else {
            ll_wechat_login.setVisibility(View.GONE);
            iv_wechat.setVisibility(View.VISIBLE);
            tv_mobile.setVisibility(View.VISIBLE);
            iv_mobile.setVisibility(View.GONE);
        }
        // With a stored token, the route is chosen from its content after 2 seconds. No mobile
        // goes to binding. A kidId of 0 goes home or to add-baby depending on isJumpSettingBaby.
        // Any other kidId goes home, unless the user has left the splash by then. An empty token
        // schedules nothing and sets no click listeners.
        if ((boolean) SPHelper.getParam(SplashActivity.this, "is_login", false)) {
            ll_wechat_login.setVisibility(View.GONE);
            String token = (String) SPHelper.getParam(SplashActivity.this, "token", "");
            if (!TextUtils.isEmpty(token)) {
                userInfo = ParseToken.parseToken(token);
                if (TextUtils.isEmpty(userInfo.getMobile())) {
                    // The isFinishing check in each delayed runnable skips the navigation if the
                    // activity is already finishing by the time the 2 seconds pass.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (isFinishing()) return;
                            MobclickAgent.onEvent(SplashActivity.this, "mobile_bind");
                            BindMobileActivity.startBindMobileActivity(SplashActivity.this, userInfo);
                            finish();
                        }
                    }, 2000);
                    // Returning here keeps the kidId routing below from scheduling a second
                    // navigation.
                    return;
                }
                //kidId各种情况
                if (userInfo.getKidId() == 0) {
                    if ((boolean) SPHelper.getParam(SplashActivity.this, "isJumpSettingBaby", false)) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (isFinishing()) return;
                                MobclickAgent.onEvent(SplashActivity.this, "home");
                                Main2Activity.startMainActivity(SplashActivity.this);
                                finish();
                            }
                        }, 2000);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (isFinishing()) return;
                                MobclickAgent.onEvent(SplashActivity.this, "add_baby_info");
                                AddBabyActivity.startAddBabyActivity(SplashActivity.this);
                                finish();
                            }
                        }, 2000);
                    }
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (isFinishing()) return;
                            MobclickAgent.onEvent(SplashActivity.this, "home");
                            Main2Activity.startMainActivity(SplashActivity.this);
                            finish();
                        }
                    }, 2000);
                }
            }
        } else {
            // Not logged in: after 500 ms WeChat is registered and the login panel slides in; the
            // listeners below are set immediately.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    regToWx();
                    moveUpAll();
                }
            }, 500);


            iv_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics event name depends only on whether the mobile text is visible
                    // at the moment of the click.
                    if (tv_mobile.getVisibility() == View.VISIBLE) {
                        MobclickAgent.onEvent(SplashActivity.this, "wechat_login");
                    } else {
                        MobclickAgent.onEvent(SplashActivity.this, "wechat_bind");
                    }
                    // WeChat support is checked again at click time; with no network a toast is
                    // shown and no request is sent.
                    if (isWXAppInstalledAndSupported()) {
                        if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
                            ToastUtil.showToast(SplashActivity.this, "网络请求失败，请检查您的网络");
                            return;
                        }
                        final SendAuth.Req req = new SendAuth.Req();
                        // snsapi_userinfo asks for profile access, and the state string is
                        // returned unchanged with WeChat's reply.
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_login";
                        api.sendReq(req);
                    }
                }
            });
            // The mobile text and the mobile image both open the same mobile-login screen.
            tv_mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(SplashActivity.this, "mobile_login");
                    BindMobileActivity.startMobileLoginActivity(SplashActivity.this);
                }
            });
            iv_mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(SplashActivity.this, "mobile_login");
                    BindMobileActivity.startMobileLoginActivity(SplashActivity.this);
                }
            });

        }
    }

    // 进入动画逻辑
    private void moveUpAll() {
        // Slides the panel up from one full own height below its place to rest in 300 ms, then
        // chains moveDownLittle and moveUpLittle for a small bounce, about 500 ms in all. No
        // animation keeps its end state, so the panel returns to its layout position after each
        // one, which is why each step starts where the previous one ended.
        ll_wechat_login.setVisibility(View.VISIBLE);
        TranslateAnimation moveup = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        moveup.setDuration(300);
        moveup.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                moveDownLittle();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ll_wechat_login.startAnimation(moveup);
    }

    private void moveDownLittle() {
        // Drops the panel by 10% of its own height in 100 ms and then hands over to moveUpLittle.
        TranslateAnimation movedown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.1f);
        movedown.setDuration(100);
        movedown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                moveUpLittle();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ll_wechat_login.startAnimation(movedown);
    }

    private void moveUpLittle() {
        // Brings the panel back from 10% below to rest in 100 ms, ending the bounce.
        TranslateAnimation moveup = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.1f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        moveup.setDuration(100);

        ll_wechat_login.startAnimation(moveup);
    }

    private void moveDownAll() {
        // Slides the panel down by its full height over 300 ms and sets it GONE in the same call.
        TranslateAnimation movedown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        movedown.setDuration(300);
        ll_wechat_login.startAnimation(movedown);
        ll_wechat_login.setVisibility(View.GONE);
    }

    /**
     * Fetches the baby with the given id. On success it overwrites the kidId, avatar and nickname
     * that were saved from the token with the baby's own values, opens the home screen, shows a
     * binding or login toast depending on mMobile/mCode, and finishes. On failure it only hides
     * the loader, so the user stays on the splash.
     */
    private void getBaby(int id) {
        RestApiAdapter.apiService().getBabyInfo(id).enqueue(new ApiCallBack<ApiResponse<Baby>>() {
            @Override
            public void onSuccess(Call<ApiResponse<Baby>> call, Response<ApiResponse<Baby>> response) {
                super.onSuccess(call, response);
                Baby data = response.body().data;
                SPHelper.setParam(SplashActivity.this, "kidId", data.getId());
                SPHelper.setParam(SplashActivity.this, "user_avatar_url", data.getAvatar());
                SPHelper.setParam(SplashActivity.this, "user_nickname", data.getNickname());
                MobclickAgent.onEvent(SplashActivity.this,"home");
                Main2Activity.startMainActivity(SplashActivity.this);
                iv_load.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(mMobile) && !TextUtils.isEmpty(mCode)) {
                    ToastUtil.showToast(SplashActivity.this, "微信绑定成功");
                } else {
                    ToastUtil.showToast(SplashActivity.this, "登录成功");
                }
                finish();
            }

            @Override
            public void onFail(String errorMsg) {
                super.onFail(errorMsg);
                iv_load.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onGetWXUserInfo(final WeiXinUserInfo mWeiXinUserInfo) {
        // A null profile means the WeChat step produced nothing, and the panel is shown again so
        // the user can retry.
        if (mWeiXinUserInfo != null) {
            // Every view change and the request are posted to the main thread, whichever thread
            // delivers the profile.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the GIF cannot be decoded, the error is only printed and the loader
                        // view is still made visible.
                        GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.refresh);
                        iv_load.setImageDrawable(gifFromResource);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    iv_load.setVisibility(View.VISIBLE);

                    // Sends the app id and the WeChat profile fields; the response data is the
                    // session token.
                    RestApiAdapter.apiService().wechatLogin(WeiXinConfig.Wechat_Appid, mWeiXinUserInfo.getNickname(), mWeiXinUserInfo.getSex(),
                            mWeiXinUserInfo.getCity(), mWeiXinUserInfo.getProvince(), mWeiXinUserInfo.getCountry(),
                            mWeiXinUserInfo.getHeadimgurl(), mWeiXinUserInfo.getOpenid(), mWeiXinUserInfo.getUnionid()).enqueue(new ApiCallBack<ApiResponse<String>>() {
                        @Override
                        public void onFail(String errorMsg) {
                            super.onFail(errorMsg);
                            iv_load.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                            super.onSuccess(call, response);
                            // The token is saved in preferences for the next launch's isLogin, and
                            // it is set on OkHttpHeaderInterceptor before RestApiAdapter.reset()
                            // is called.
                            token = response.body().data;
                            SPHelper.setParam(SplashActivity.this, "token", token);
                            OkHttpHeaderInterceptor.token = token;
                            RestApiAdapter.reset();
                            userInfo = ParseToken.parseToken(token);
                            // The gallery flag is saved whether or not the account has a mobile
                            // number.
                            SPHelper.setParam(SplashActivity.this, "inGallery", userInfo.getGallery());

                            // With a mobile number, is_login is set so the next launch routes by
                            // token. A kidId of 0 goes straight to adding a baby; any other id
                            // goes through getBaby, which finishes this screen only on success.
                            if (!TextUtils.isEmpty(userInfo.getMobile())) {
                                //首先设置已经登录成功
                                SPHelper.setParam(SplashActivity.this, "is_login", true);
                                //如果手机号不为空，则保存绑定的微信用户信息
                                SPHelper.setParam(SplashActivity.this, "kidId", userInfo.getKidId());
                                SPHelper.setParam(SplashActivity.this, "user_nickname", userInfo.getNickname());
                                SPHelper.setParam(SplashActivity.this, "user_avatar_url", userInfo.getAvatar());
                                if (userInfo.getKidId() == 0) {
                                    MobclickAgent.onEvent(SplashActivity.this,"add_baby_info");
                                    AddBabyActivity.startAddBabyActivity(SplashActivity.this);
                                    iv_load.setVisibility(View.GONE);
                                    finish();
                                } else {
                                    //同时保存Baby信息
                                    getBaby(userInfo.getKidId());

                                }
                            } else {
                                // Without a mobile number is_login stays unset and the splash is
                                // not finished, so it remains under the bind screen and the next
                                // launch shows the login panel again.
                                MobclickAgent.onEvent(SplashActivity.this, "mobile_bind");
                                //手机号为空则跳转到绑定手机页面
                                BindMobileActivity.startBindMobileActivity(SplashActivity.this, userInfo);
                                iv_load.setVisibility(View.GONE);
                            }
                        }
                    });

                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ll_wechat_login.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
