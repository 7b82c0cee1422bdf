/*
 * Drives the login paths end to end under Robolectric: SplashActivity, BindMobileActivity,
 * WXEntryActivity and AgreementActivity run against the backend that setUp starts. TestSupport
 * moves the main looper's clock, waits for toasts and collects started intents. Sessions are
 * prepared either through ApiService directly (signUp, weChatLogin, addBaby) or through the
 * screens. They are then checked in SPHelper preferences and OkHttpHeaderInterceptor.token.
 * WeChat's side is played by weChatAnswers, which sends an SDK auth response into the app and
 * opens the WXEntryActivity it launches. The backend is shared, and every test uses mobile numbers
 * and openids that no other test uses.
 */
package com.obrilio.baby;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.obrilio.baby.api.OkHttpHeaderInterceptor;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.common.utils.ParseToken;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.model.WeiXinUserInfo;
import com.obrilio.baby.ui.AddBabyActivity;
import com.obrilio.baby.ui.AgreementActivity;
import com.obrilio.baby.ui.BindMobileActivity;
import com.obrilio.baby.ui.SplashActivity;
import com.obrilio.baby.wxapi.WXEntryActivity;
import com.obrilio.baby.wxapi.WeiXinConfig;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static com.obrilio.baby.TestSupport.assertOpens;
import static com.obrilio.baby.TestSupport.clock;
import static com.obrilio.baby.TestSupport.codeAndLogin;
import static com.obrilio.baby.TestSupport.next;
import static com.obrilio.baby.TestSupport.text;
import static com.obrilio.baby.TestSupport.type;
import static com.obrilio.baby.TestSupport.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private Application app;

    @Before
    public void setUp() {
        // Every test calls startServer, so the URL properties point at the backend again even
        // after a test has redirected the WeChat URL.
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup() takes the activity through create, start, resume and visible before returning it, so
     * its views and click listeners are ready to use.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The unionid is built from the openid, so openid w1-route gives unionid u-w1-route, and each
     * openid yields a distinct WeChat profile.
     */
    private static WeiXinUserInfo weChatUser(String openid) {
        return new Gson().fromJson("{\"openid\":\"" + openid + "\",\"nickname\":\"小微\",\"sex\":1,\"city\":\"Shenzhen\","
                + "\"province\":\"Guangdong\",\"country\":\"CN\",\"headimgurl\":\"\",\"unionid\":\"u-" + openid + "\"}",
                WeiXinUserInfo.class);
    }

    /**
     * Logs in through the API as a WeChat user, bypassing the screens; the token is set on
     * OkHttpHeaderInterceptor so that later calls such as addBaby and bindMobile run as this user.
     */
    private static String weChatLogin(String openid) throws Exception {
        WeiXinUserInfo u = weChatUser(openid);
        String token = RestApiAdapter.apiService().wechatLogin(WeiXinConfig.Wechat_Appid, u.getNickname(), u.getSex(),
                u.getCity(), u.getProvince(), u.getCountry(), u.getHeadimgurl(), u.getOpenid(), u.getUnionid())
                .execute().body().data;
        OkHttpHeaderInterceptor.token = token;
        return token;
    }

    /** WeChat's answer to the auth request, sent to WXEntryActivity as WeChat's app sends it through the SDK. */
    private Activity weChatAnswers(int errCode, String code) {
        // errCode chooses the branch: ERR_OK with a code continues the login, while
        // ERR_AUTH_DENIED with a null code is the denial case used in weChatLogin.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // The wrapper reports WeChat's package name, so the message is sent as coming from WeChat;
        // the SDK then starts the app's entry activity, which Robolectric only records.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // The started intent is taken from the application's shadow and the activity is built by
        // hand; assertOpens fails here if the SDK targeted anything other than WXEntryActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertOpens(WXEntryActivity.class, intent);
        return open(WXEntryActivity.class, intent);
    }

    private Activity loggedOutSplash() throws Exception {
        Activity splash = open(SplashActivity.class, null);
        // Moves only the looper clock, by 600 ms, without waiting in real time, so the logged-out
        // splash has run its due work before a test touches its login bar.
        clock(600);
        return splash;
    }

    /** A stored session is routed after 2 s by what its token carries. */
    @Test
    public void splashRoutesStoredSession() throws Exception {
        // A null nickname stores a session whose token carries no kid, and isJumpSettingBaby has
        // not been set; with both, the splash opens AddBabyActivity.
        TestSupport.signUp(app, "13900001001", null);
        Activity splash = open(SplashActivity.class, null);
        clock(1500);
        // Nothing has started after 1.5 s, so routing waits longer than that; next then runs the
        // looper until the start arrives.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertOpens(AddBabyActivity.class, next(splash));
        assertTrue(splash.isFinishing());

        // With isJumpSettingBaby true, the same kid-less session goes home, so the flag outweighs
        // the missing kid.
        SPHelper.setParam(app, "isJumpSettingBaby", true);
        assertOpens(Main2Activity.class, next(open(SplashActivity.class, null)));

        SPHelper.setParam(app, "isJumpSettingBaby", false);
        TestSupport.signUp(app, "13900001001", "豆豆");
        // With the flag cleared, the token from the login after adding a baby carries a non-zero
        // kid id, and that alone routes home.
        assertTrue(ParseToken.parseToken((String) SPHelper.getParam(app, "token", "")).getKidId() != 0);
        assertOpens(Main2Activity.class, next(open(SplashActivity.class, null)));

        // A WeChat token with no bound mobile is sent to BindMobileActivity.
        SPHelper.setParam(app, "token", weChatLogin("w1-route"));
        assertOpens(BindMobileActivity.class, next(open(SplashActivity.class, null)));
    }

    /** Mobile login with the SMS code saves the session and opens add-baby. */
    @Test
    public void mobileLoginOpensAddBaby() throws Exception {
        String mobile = "13900001002";
        Activity splash = loggedOutSplash();
        splash.findViewById(R.id.iv_mobile_login).performClick();
        Intent intent = next(splash);
        assertOpens(BindMobileActivity.class, intent);
        Activity bind = open(BindMobileActivity.class, intent);
        // The agreement line's wording marks this as plain login; the WeChat binding screen in
        // weChatUserBindsMobile shows a different line.
        assertEquals("登录即代表你同意", text(bind, R.id.tv_agreement));

        type(bind, R.id.ed_account, mobile);
        bind.findViewById(R.id.ll_get_code).performClick();
        // The code request completes asynchronously, so the looper is run until the success toast
        // appears rather than checking right after the click.
        untilToast("验证码获取成功");
        View time = bind.findViewById(R.id.tv_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        clock(1000);
        assertEquals("59", text(bind, R.id.tv_time));
        // One second of looper time takes the countdown to 59, and get-code stays unclickable
        // while it runs; bindRefusalAndBabyBranch shows it clickable again after 60 s.
        assertFalse(bind.findViewById(R.id.ll_get_code).isClickable());

        // smsCode reads the last code that the backend's SMS gateway printed to the console for
        // this mobile.
        type(bind, R.id.ed_code, TestSupport.smsCode(mobile));
        bind.findViewById(R.id.iv_login).performClick();
        // A new mobile user has no kid, so a successful login leads to AddBabyActivity.
        assertOpens(AddBabyActivity.class, next(bind));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        String token = (String) SPHelper.getParam(app, "token", "");
        assertEquals(mobile, ParseToken.parseToken(token).getMobile());
        assertEquals(token, OkHttpHeaderInterceptor.token);
        assertTrue((Boolean) SPHelper.getParam(app, "is_login", false));
        // The session lands in three places: the token in preferences, with the mobile inside it;
        // the same token on OkHttpHeaderInterceptor; and the is_login and isJumpSettingBaby flags.
        assertTrue((Boolean) SPHelper.getParam(app, "isJumpSettingBaby", false));
        assertTrue(bind.isFinishing() && splash.isFinishing());
    }

    /** Mobile login errors: the checks before each request, and a wrong code that the server refuses. */
    @Test
    public void mobileLoginRefusals() throws Exception {
        Activity splash = loggedOutSplash();
        splash.findViewById(R.id.iv_mobile_login).performClick();
        Activity bind = open(BindMobileActivity.class, next(splash));
        View getCode = bind.findViewById(R.id.ll_get_code);
        View login = bind.findViewById(R.id.iv_login);

        // The local checks come in order: an empty mobile, then 12900001003, which fails the
        // format check while 13900001003 passes it, then a missing code at login.
        getCode.performClick();
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.ed_account, "12900001003");
        getCode.performClick();
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.ed_account, "13900001003");
        login.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        type(bind, R.id.ed_code, "99999");
        // A well-formed but wrong code goes to the server. The loading image shows during the
        // request, the server's error becomes a toast and the loader hides. The screen stays open
        // with nothing started.
        login.performClick();
        final View load = bind.findViewById(R.id.iv_load);
        assertEquals(View.VISIBLE, load.getVisibility());
        untilToast("验证码错误");
        TestSupport.untilGone(load);
        assertFalse(bind.isFinishing());
        assertNull(shadowOf(bind).getNextStartedActivity());

        // Runs last because the network stays off for the rest of the test; with no active
        // network, get-code is refused with the offline toast.
        TestSupport.network(app, null);
        getCode.performClick();
        assertEquals("请连接网络！", ShadowToast.getTextOfLatestToast());
    }

    /** WeChat login without a mobile, then binding: a new WeChat user binds a mobile and goes on to add a baby. */
    @Test
    public void weChatUserBindsMobile() throws Exception {
        String mobile = "13900001004";
        SplashActivity splash = (SplashActivity) loggedOutSplash();
        // The WeChat user has no mobile, so the splash opens binding but does not finish. is_login
        // stays false until a mobile is bound.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "w1-bind");
        Intent intent = next(splash);
        assertOpens(BindMobileActivity.class, intent);
        assertFalse(splash.isFinishing());
        assertFalse((Boolean) SPHelper.getParam(app, "is_login", false));

        Activity bind = open(BindMobileActivity.class, intent);
        // The binding wording of the agreement line tells this screen apart from plain mobile
        // login.
        assertEquals("绑定并登录即代表你同意", text(bind, R.id.tv_agreement));
        codeAndLogin(bind, mobile);
        assertOpens(AddBabyActivity.class, next(bind));
        // After binding, the stored token carries the bound mobile, is_login is set, and both
        // screens finish.
        assertEquals(mobile, ParseToken.parseToken((String) SPHelper.getParam(app, "token", "")).getMobile());
        assertTrue((Boolean) SPHelper.getParam(app, "is_login", false));
        assertTrue(bind.isFinishing() && splash.isFinishing());
    }

    /** Binding branches: a mobile owned by another account is refused; with a baby the binding loads it and goes home. */
    @Test
    public void bindRefusalAndBabyBranch() throws Exception {
        // 13900001005 first belongs to a mobile account, so binding it to the WeChat user below is
        // refused.
        TestSupport.signUp(app, "13900001005", null);
        SPHelper.setParam(app, "token", weChatLogin("w1-bind-baby"));
        // The baby is added through the API while the WeChat token is current; the stored token
        // still has no mobile, so the splash opens binding.
        TestSupport.addBaby("果果");
        SplashActivity splash = open(SplashActivity.class, null);
        Activity bind = open(BindMobileActivity.class, next(splash));

        codeAndLogin(bind, "13900001005");
        untilToast("该手机号已绑定其他账号");
        assertFalse(bind.isFinishing());
        // The refusal leaves the countdown running; 60 s of looper time makes get-code clickable
        // again for the second attempt.
        clock(60000);
        assertTrue(bind.findViewById(R.id.ll_get_code).isClickable());

        // A free mobile binds, and since the account already has a baby, the binding stores that
        // baby's nickname and goes to Main2Activity instead of AddBabyActivity.
        codeAndLogin(bind, "13900001006");
        assertOpens(Main2Activity.class, next(bind));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("果果", SPHelper.getParam(app, "user_nickname", ""));
        assertTrue((Boolean) SPHelper.getParam(app, "isJumpSettingBaby", false));
        assertTrue(bind.isFinishing());
    }

    /**
     * With WeChat installed its button sends the auth request; a denied authorisation keeps the
     * login bar, and WeChat's code for a user with a mobile and a baby leads through WXEntryActivity
     * and the sign-in server home.
     */
    @Test
    public void weChatLogin() throws Exception {
        // installWeChat registers the package with the signature the SDK checks, and with it the
        // splash shows the WeChat button in place of the mobile one.
        TestSupport.installWeChat(app);

        weChatLogin("w1-wechat");
        RestApiAdapter.apiService().getVerifyCode("13900001007").execute();
        long guid = ParseToken.parseToken(OkHttpHeaderInterceptor.token).getGuid();
        RestApiAdapter.apiService().bindMobile("13900001007", TestSupport.smsCode("13900001007"), guid).execute();
        TestSupport.addBaby("朵朵");
        // The account is prepared through the API: a WeChat login, a mobile bound with the printed
        // code and the token's guid, and a baby. Clearing the interceptor token leaves the app
        // logged out for the splash.
        OkHttpHeaderInterceptor.token = null;

        SplashActivity splash = (SplashActivity) loggedOutSplash();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_wechat_login).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.iv_mobile_login).getVisibility());
        splash.findViewById(R.id.iv_wechat_login).performClick();
        Intent auth = next(splash);
        assertEquals("com.tencent.mm", auth.getComponent().getPackageName());
        // The click starts WeChat's own activity with the snsapi_userinfo scope, which Robolectric
        // records but does not run.
        assertEquals("snsapi_userinfo", auth.getStringExtra("_wxapi_sendauth_req_scope"));

        // A denial finishes the entry activity at once and shows the denial toast. The splash
        // keeps its login bar with nothing started.
        assertTrue(weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null).isFinishing());
        assertEquals("您拒绝了授权", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_wechat_login).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        splash.findViewById(R.id.iv_wechat_login).performClick();
        // next takes the second auth intent off the queue, so that the following next(splash) sees
        // only the routing start.
        next(splash);
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "w1-wechat");
        // The prepared account has a mobile and a baby, so the login goes straight home, storing
        // the baby's nickname and finishing the splash.
        assertOpens(Main2Activity.class, next(splash));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue((Boolean) SPHelper.getParam(app, "is_login", false));
        assertEquals("朵朵", SPHelper.getParam(app, "user_nickname", ""));
        assertTrue(splash.isFinishing());
    }

    /** WeChat login failure: with WeChat's sign-in server out of reach, the login listener still gets its (null) answer. */
    @Test
    public void weChatTokenCallFailureAnswersNull() throws Exception {
        TestSupport.installWeChat(app);
        final List<WeiXinUserInfo> answers = Collections.synchronizedList(new ArrayList<WeiXinUserInfo>());
        // setGetWXUserInfo is static, so the listener set here is the one WXEntryActivity answers
        // with the fetched user info.
        WXEntryActivity.setGetWXUserInfo(new WXEntryActivity.GetWXUserInfo() {
            @Override
            public void onGetWXUserInfo(WeiXinUserInfo weiXinUserInfo) {
                answers.add(weiXinUserInfo);
            }
        });
        // Pointing the WeChat sign-in URL at a local port where nothing listens makes the token
        // request fail.
        System.setProperty(WXEntryActivity.WECHAT_URL_PROPERTY, "http://127.0.0.1:1/");
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "w1-offline");
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answers.isEmpty();
            }
        });
        // The WeChat URL property is restored before the asserts, so a failing assert cannot leave
        // later tests pointed at the dead port.
        TestSupport.startServer();
        assertEquals(1, answers.size());
        // Exactly one answer arrives, and it is null: the failure reaches the listener once
        // instead of being dropped or repeated.
        assertNull(answers.get(0));
    }

    /** The agreement link opens the agreement, and its back closes it. */
    @Test
    public void agreementLink() throws Exception {
        Activity splash = loggedOutSplash();
        splash.findViewById(R.id.iv_mobile_login).performClick();
        Activity bind = open(BindMobileActivity.class, next(splash));
        bind.findViewById(R.id.ll_protocol).performClick();
        Intent intent = next(bind);
        assertOpens(AgreementActivity.class, intent);
        Activity agreement = open(AgreementActivity.class, intent);
        agreement.findViewById(R.id.tv_agreement_back).performClick();
        assertTrue(agreement.isFinishing());
    }
}
