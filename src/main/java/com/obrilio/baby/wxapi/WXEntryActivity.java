/*
 * Receives the results the WeChat SDK sends back after a login or share request and turns them
 * into toasts and a user-info callback. onCreate and onNewIntent pass the intent to
 * IWXAPI.handleIntent, which calls onResp. A successful login starts two chained OkHttp requests:
 * the first trades the auth code for an openid and access token, and the second fetches the user
 * profile. The profile, or null on denial, cancel or a failed step, goes to the static listener
 * set through setGetWXUserInfo, which has to be registered before login starts.
 */
package com.obrilio.baby.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.obrilio.baby.common.utils.ToastUtil;
import com.obrilio.baby.model.WeiXinAccess;
import com.obrilio.baby.model.WeiXinUserInfo;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, WeiXinConfig.Wechat_Appid, false);
        api.handleIntent(getIntent(), this);
    }

    public interface GetWXUserInfo {
        void onGetWXUserInfo(WeiXinUserInfo weiXinUserInfo);
    }

    /**
     * Static, so it outlives this short-lived activity; denial and cancel reach it on the main
     * thread from onResp, while network results reach it on OkHttp's background threads.
     */
    private static GetWXUserInfo mGetWXUserInfo;

    public static void setGetWXUserInfo(GetWXUserInfo getWXUserInfo) {
        mGetWXUserInfo = getWXUserInfo;
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the activity simply closes.
        finish();
    }

    private BaseReq resp = null;

    @Override
    public void onResp(BaseResp baseResp) {

        Bundle b = new Bundle();

        // Every branch ends at the finish() below, so the activity never stays on screen; after a
        // successful login the work goes on in the HTTP callbacks.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtil.showToast(this, "您拒绝了授权");
                if (mGetWXUserInfo != null) {
                    mGetWXUserInfo.onGetWXUserInfo(null);
                }
                break;
            // Cancel and the default case show the same toast for each request type and report
            // null to the listener.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    ToastUtil.showToast(this, "已取消分享");
                } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    ToastUtil.showToast(this, "登录失败");
                }
                if (mGetWXUserInfo != null) {
                    mGetWXUserInfo.onGetWXUserInfo(null);
                }
                break;
            case BaseResp.ErrCode.ERR_OK:

                // A login success carries a one-time code, which is exchanged for an openid and
                // access token.
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                    final String code = authResp.code;
                    String state = authResp.state;
                    try {
                        getAccess_token(code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    ToastUtil.showToast(this, "分享成功!!!");
                    finish();
                }
                break;
            default:
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    ToastUtil.showToast(this, "已取消分享");
                } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    ToastUtil.showToast(this, "登录失败");
                }
                if (mGetWXUserInfo != null) {
                    mGetWXUserInfo.onGetWXUserInfo(null);
                }
                break;
        }
        finish();
    }

    /**
     * One client per activity instance, shared by the token request and the profile request.
     */
    private final OkHttpClient client = new OkHttpClient();

    /** Java 系统属性: 微信接口地址 (以 "/" 结尾), 未设置时为 https://api.weixin.qq.com/ */
    public static final String WECHAT_URL_PROPERTY = "baby.wechat.url";

    private static String getWeChatHost() {
        // The property is read on each request, so setting it before a login takes effect for that
        // login.
        return System.getProperty(WECHAT_URL_PROPERTY, "https://api.weixin.qq.com/");
    }

    /**
     * 获取openid
     */
    private void getAccess_token(String code) throws Exception {
        // Builds the OAuth token exchange as a GET carrying the app id, the secret, the code from
        // onResp and grant_type authorization_code.
        String path = getWeChatHost() + "sns/oauth2/access_token?appid="
                + WeiXinConfig.Wechat_Appid
                + "&secret="
                + WeiXinConfig.Wechat_AppSecret
                + "&code="
                + code
                + "&grant_type=authorization_code";
        run(path);
    }


    /**
     * Runs the token request asynchronously; OkHttp calls back on a background thread, and a
     * success chains straight into the profile request.
     */
    public void run(String url) {

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Reports null so the listener is not left waiting when the token step fails.
                if (mGetWXUserInfo != null) {
                    mGetWXUserInfo.onGetWXUserInfo(null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    // only the status code, the request URL carries the app secret
                    onFailure(call, new IOException("Unexpected code " + response.code()));
                } else {
                    // string() reads the whole body and closes it, so it can be read only once.
                    WeiXinAccess weiXinAccess = new Gson().fromJson(response.body().string(), WeiXinAccess.class);
                    // an error answer ({"errcode","errmsg"}) carries no openid
                    if (weiXinAccess.getOpenid() == null) {
                        onFailure(call, new IOException("No openid in the access token answer"));
                        return;
                    }
                    // Gson fills the openid and access token from the JSON, and both go into the
                    // profile query.
                    getWeChatUerInfo(weiXinAccess.getOpenid(), weiXinAccess.getAccessToken());
                }
            }
        });
    }

    private void getWeChatUerInfo(String openid, String access_token) {
        // Second step of login: fetches the profile using the access token and openid from the
        // first answer.
        String path = getWeChatHost() + "sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        Request request = new Request.Builder()
                .url(path)
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mGetWXUserInfo != null) {
                    mGetWXUserInfo.onGetWXUserInfo(null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The parsed profile is passed on as is; fields absent from the JSON keep Gson's
                // defaults.
                WeiXinUserInfo weiXinUserInfo = new Gson().fromJson(response.body().string(), WeiXinUserInfo.class);
                if (mGetWXUserInfo != null) {
                    mGetWXUserInfo.onGetWXUserInfo(weiXinUserInfo);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery before the SDK parses it, and
        // the activity then closes.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }
}
