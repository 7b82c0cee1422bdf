// Stands in for WeChat's sign-in server (api.weixin.qq.com): the two OAuth calls that WXEntryActivity makes, answered from memory.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Served under /sns/ by BackendServer. sns/oauth2/access_token: the authorization code names the
 * WeChat user (on a device WeChat's app issues it; here the caller makes it up), and each call
 * issues a new access token for that user. sns/userinfo: the profile of the openid that the access
 * token was issued for, else WeChat's error form {"errcode","errmsg"}.
 */
class WeChatServer implements HttpHandler {

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    /** access token to the openid that it was issued for */
    private final Map<String, String> accessTokens = new HashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = new HashMap<>();
            BackendServer.decodeForm(ex.getRequestURI().getRawQuery(), q);
            Map<String, Object> answer;
            synchronized (this) {
                answer = answer(ex.getRequestURI().getPath(), q);
            }
            BackendServer.send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> q) {
        if (path.equals("/sns/oauth2/access_token")) {
            String code = q.get("code");
            if (empty(q.get("appid")) || empty(q.get("secret")) || empty(code)
                    || !"authorization_code".equals(q.get("grant_type"))) {
                return BackendServer.map("errcode", 40029, "errmsg", "invalid code");
            }
            String accessToken = new BigInteger(130, random).toString(32);
            accessTokens.put(accessToken, code);
            return BackendServer.map("access_token", accessToken, "expires_in", 7200, "openid", code,
                    "scope", "snsapi_userinfo");
        }
        if (path.equals("/sns/userinfo")) {
            String openid = q.get("openid");
            if (empty(openid) || !openid.equals(accessTokens.get(q.get("access_token")))) {
                return BackendServer.map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid");
            }
            return BackendServer.map("openid", openid, "nickname", openid, "sex", 0, "province", "",
                    "city", "", "country", "", "headimgurl", "", "unionid", "u-" + openid);
        }
        return BackendServer.map("errcode", 40066, "errmsg", "invalid url");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
