// Stands in for the app's REST backend ("Huaban" API): a small in-memory HTTP server for local runs and tests.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * API actions are answered at /Huaban/&lt;action&gt; (and at /&lt;action&gt;), always HTTP 200 with
 * {"code","msg","data"}; stored files are served from the host root (/files/...), and WeChat's
 * sign-in calls under /sns/ by WeChatServer.
 */
public class BackendServer implements HttpHandler {

    private static final int PAGE_SIZE = 10;
    private static final int TOKEN_INVALID = 10000;

    static class User {
        long guid;
        String mobile = "", openid = "", nickname = "", avatar = "";
        int gallery = 1, defaultKid;
    }

    static class Kid {
        int id, gender;
        long guid;
        String nickname, avatar, birth;
    }

    static class Like {
        long guid;
        int kidId;
    }

    static class Work {
        int id, kidId, taskId, topicId, materialId, views;
        long guid;
        String path;
        final List<Like> likes = new ArrayList<>();
    }

    static class Topic {
        int id;
        String title, cover, color, author;
        final List<Integer> materials = new ArrayList<>();
    }

    static class Material {
        int id, topicId;
        String path;
    }

    static class Task {
        int id;
        String title, cover;
    }

    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        User user;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Integer, Kid> kids = new LinkedHashMap<>();
    private final Map<Integer, Work> works = new LinkedHashMap<>();
    private final Map<Integer, Topic> topics = new LinkedHashMap<>();
    private final Map<Integer, Material> materials = new LinkedHashMap<>();
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private long nextGuid = 12345678901L;
    private int nextKid = 1, nextWork = 1, nextFile = 1;
    private HttpServer server;
    private String baseUrl;

    public static BackendServer start(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        BackendServer b = new BackendServer();
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        b.server.createContext("/", b);
        b.server.createContext("/sns/", new WeChatServer());
        b.baseUrl = "http://127.0.0.1:" + b.server.getAddress().getPort() + "/";
        b.seed();
        b.server.start();
        return b;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(b.getBaseUrl());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] file;
            synchronized (this) {
                file = files.get(path);
            }
            if (file != null || path.startsWith("/files/")) {
                send(ex, file != null ? 200 : 404, contentType(path), file != null ? file : new byte[0]);
                return;
            }
            String action = path.startsWith("/Huaban/") ? path.substring(8) : path.substring(1);
            Req r = new Req();
            Object data;
            try {
                parseParams(ex, r);
                synchronized (this) {
                    if ("shareImage".equals(action)) {
                        Work w = works.get(num(r, "workId"));
                        if (w != null) {
                            w.views++;
                            send(ex, 200, contentType(w.path), files.get(w.path));
                            return;
                        }
                        throw new Refusal(404, "作品不存在");
                    }
                    data = dispatch(action, r, ex.getRequestHeaders().getFirst("token"));
                }
            } catch (Refusal e) {
                json(ex, e.code, e.getMessage(), null);
                return;
            } catch (NumberFormatException e) {
                json(ex, 400, "参数错误", null);
                return;
            }
            json(ex, 200, "ok", data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, "服务器错误", null);
        } finally {
            ex.close();
        }
    }

    private void json(HttpExchange ex, int code, String msg, Object data) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(m).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".svg")) return "image/svg+xml";
        return "application/octet-stream";
    }

    private static void parseParams(HttpExchange ex, Req r) throws IOException {
        decodeForm(ex.getRequestURI().getRawQuery(), r.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) {
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        if (type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (type.startsWith("multipart/")) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (bm.find()) {
                parseMultipart(body, ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), r);
            }
        }
    }

    static void decodeForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void parseMultipart(byte[] body, byte[] delim, Req r) {
        int pos = indexOf(body, delim, 0);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headEnd = indexOf(body, crlf2, start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[Math.max(0, next - 2 - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            Matcher n = NAME.matcher(head);
            if (n.find()) {
                Matcher f = FILENAME.matcher(head);
                if (f.find()) {
                    r.files.put(n.group(1), data);
                    r.fileNames.put(n.group(1), f.group(1));
                } else {
                    r.params.put(n.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private static String str(Req r, String name) {
        String v = r.params.get(name);
        return v == null ? "" : v.trim();
    }

    private static int num(Req r, String name) {
        String v = str(r, name);
        if (v.isEmpty()) throw new Refusal(400, "缺少参数" + name);
        return Integer.parseInt(v);
    }

    private static long lng(Req r, String name) {
        String v = str(r, name);
        if (v.isEmpty()) throw new Refusal(400, "缺少参数" + name);
        return Long.parseLong(v);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) return path == null ? "" : path;
        return baseUrl.substring(0, baseUrl.length() - 1) + path;
    }

    private String store(String dir, String fileName, byte[] data) {
        String ext = fileName != null && fileName.toLowerCase().matches(".*\\.(png|jpe?g)") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase()
                : (data.length > 1 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8 ? ".jpg" : ".png");
        String path = "/files/" + dir + "/" + (nextFile++) + ext;
        files.put(path, data);
        return path;
    }

    private String token(User u) {
        Kid k = kids.get(u.defaultKid);
        Map<String, Object> claims = map("guid", u.guid, "mobile", u.mobile, "kidId", u.defaultKid, "gallery", u.gallery,
                "nickname", k != null ? k.nickname : u.nickname, "avatar", url(k != null ? k.avatar : u.avatar));
        byte[] sig = new byte[16];
        random.nextBytes(sig);
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        String t = enc.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + enc.encodeToString(gson.toJson(claims).getBytes(StandardCharsets.UTF_8)) + "." + enc.encodeToString(sig);
        tokens.put(t, u.guid);
        return t;
    }

    private void checkCode(String mobile, String code) {
        if (mobile.isEmpty()) throw new Refusal(400, "请填写手机号码");
        if (code.isEmpty()) throw new Refusal(400, "请输入验证码");
        if (!code.equals(codes.get(mobile))) throw new Refusal(1001, "验证码错误");
    }

    private User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) return u;
        }
        return null;
    }

    private User newUser() {
        User u = new User();
        u.guid = nextGuid++;
        users.put(u.guid, u);
        return u;
    }

    private void ownKid(User u, int kidId) {
        Kid k = kids.get(kidId);
        if (kidId != 0 && (k == null || k.guid != u.guid)) throw new Refusal(403, "宝宝信息不存在");
    }

    /** Nickname and absolute avatar URL of a (user, kid) pair; the kid's when there is one. */
    private String[] person(long guid, int kidId) {
        Kid k = kids.get(kidId);
        if (k != null) return new String[]{k.nickname, url(k.avatar)};
        User u = users.get(guid);
        return u == null ? new String[]{"", ""} : new String[]{u.nickname, url(u.avatar)};
    }

    private static int likeIndex(Work w, long guid, int kidId) {
        for (int i = 0; i < w.likes.size(); i++) {
            if (w.likes.get(i).guid == guid && w.likes.get(i).kidId == kidId) return i;
        }
        return -1;
    }

    private Map<String, Object> workJson(Work w, long viewer, int viewerKid) {
        String[] p = person(w.guid, w.kidId);
        List<Object> likers = new ArrayList<>();
        for (Like l : w.likes) {
            String[] lp = person(l.guid, l.kidId);
            likers.add(map("guid", l.guid, "kid_id", l.kidId, "nickname", lp[0], "avatar", lp[1]));
        }
        return map("id", w.id, "guid", w.guid, "kidId", w.kidId, "nickname", p[0], "avatar", p[1],
                "thumbUrl", url(w.path), "imageUrl", url(w.path), "thumbsupCount", w.likes.size(),
                "thumbsUp", likeIndex(w, viewer, viewerKid) >= 0 ? 1 : 0, "viewCount", w.views, "thumbsupList", likers);
    }

    /** One page of works (lists are kept newest first); works shown to someone other than their owner count a view. */
    private Map<String, Object> workPage(List<Work> all, int page, String key, long viewer, int viewerKid) {
        page = Math.max(1, page);
        List<Object> items = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            Work w = all.get(i);
            if (w.guid != viewer) w.views++;
            items.add(workJson(w, viewer, viewerKid));
        }
        return map("pageNum", page, "pageSize", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE), key, items);
    }

    private List<Work> worksOf(long guid, int kidId) {
        List<Work> list = new ArrayList<>();
        for (Work w : works.values()) {
            if (w.guid == guid && w.kidId == kidId) list.add(0, w);
        }
        return list;
    }

    private Map<String, Object> stats(long guid, int kidId) {
        int likes = 0, views = 0;
        List<Work> list = worksOf(guid, kidId);
        for (Work w : list) {
            likes += w.likes.size();
            views += w.views;
        }
        return map("workNum", list.size(), "thumbsUpNum", likes, "viewCount", views);
    }

    private List<Work> taskWorks(int taskId) {
        List<Work> list = new ArrayList<>();
        for (Work w : works.values()) {
            if (w.taskId == taskId) list.add(0, w);
        }
        return list;
    }

    private List<String> taskAvatars(List<Work> list) {
        Set<String> avatars = new LinkedHashSet<>();
        for (Work w : list) {
            if (avatars.size() < 6) avatars.add(person(w.guid, w.kidId)[1]);
        }
        return new ArrayList<>(avatars);
    }

    private Task task(int id) {
        Task t = tasks.get(id);
        if (t == null) throw new Refusal(404, "任务不存在");
        return t;
    }

    private List<Work> galleryWorks(int type) {
        List<Work> list = new ArrayList<>();
        for (Work w : works.values()) {
            User u = users.get(w.guid);
            if (u != null && u.gallery == 1 && (type == 0 || (type == 1) == (w.materialId == 0))) list.add(0, w);
        }
        return list;
    }

    // ---------------------------------------------------------------- actions

    private Object dispatch(String action, Req r, String token) {
        switch (action) {
            case "getVerifyCode": {
                String mobile = str(r, "mobile");
                if (!mobile.matches("1\\d{10}")) throw new Refusal(400, "请输入正确的手机号！");
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": " + code);
                System.out.flush();
                return "";
            }
            case "mobileLogin": {
                String mobile = str(r, "mobile");
                checkCode(mobile, str(r, "code"));
                codes.remove(mobile);
                User u = userByMobile(mobile);
                if (u == null) {
                    u = newUser();
                    u.mobile = mobile;
                    u.nickname = "用户" + mobile.substring(mobile.length() - 4);
                }
                return token(u);
            }
            case "userLogin": {
                String mobile = str(r, "mobile");
                checkCode(mobile, str(r, "code"));
                User u = userByMobile(mobile);
                if (u == null) return "0";
                codes.remove(mobile);
                return token(u);
            }
            case "wechatLogin": {
                String openid = str(r, "openid");
                if (openid.isEmpty()) throw new Refusal(400, "微信授权信息缺失");
                User found = null;
                for (User u : users.values()) {
                    if (openid.equals(u.openid)) found = u;
                }
                if (found == null) {
                    found = newUser();
                    found.openid = openid;
                    found.nickname = str(r, "nickname");
                    found.avatar = str(r, "headimgurl");
                }
                return token(found);
            }
            default:
                break;
        }
        Long guid = token == null ? null : tokens.get(token);
        r.user = guid == null ? null : users.get(guid);
        if (r.user == null) throw new Refusal(TOKEN_INVALID, "登录已过期，请重新登录");
        User me = r.user;
        switch (action) {
            case "bindMobile": {
                String mobile = str(r, "mobile");
                checkCode(mobile, str(r, "code"));
                if (lng(r, "guid") != me.guid) throw new Refusal(403, "用户信息不一致");
                User other = userByMobile(mobile);
                if (other != null && other != me) throw new Refusal(403, "该手机号已绑定其他账号");
                codes.remove(mobile);
                me.mobile = mobile;
                return token(me);
            }
            case "getBabyInfo": {
                int id = num(r, "kidId");
                Kid k = kids.get(id);
                if (k == null || k.guid != me.guid) throw new Refusal(404, "宝宝信息不存在");
                return map("id", k.id, "avatar", url(k.avatar), "nickname", k.nickname, "birth", k.birth, "gender", k.gender);
            }
            case "saveBaby": {
                int id = num(r, "kidId");
                String avatar = str(r, "avatar"), nickname = str(r, "nickname"), birth = str(r, "birth");
                int gender = num(r, "gender");
                if (avatar.isEmpty()) throw new Refusal(400, "请上传宝宝的头像");
                if (gender != 1 && gender != 2) throw new Refusal(400, "请选择宝宝的性别");
                if (nickname.isEmpty()) throw new Refusal(400, "请填写宝宝的昵称");
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                f.setLenient(false);
                try {
                    if (!birth.matches("\\d{4}-\\d{2}-\\d{2}")) throw new ParseException(birth, 0);
                    f.parse(birth);
                } catch (ParseException e) {
                    throw new Refusal(400, "请添加宝宝的生日");
                }
                Kid k;
                if (id == 0) {
                    k = new Kid();
                    k.id = nextKid++;
                    k.guid = me.guid;
                    kids.put(k.id, k);
                } else {
                    ownKid(me, id);
                    k = kids.get(id);
                }
                String base = baseUrl.substring(0, baseUrl.length() - 1);
                k.avatar = avatar.startsWith(base) ? avatar.substring(base.length()) : avatar;
                k.nickname = nickname;
                k.birth = birth;
                k.gender = gender;
                me.defaultKid = k.id;
                return map("defaultKid", k.id);
            }
            case "uploadAvatar": {
                byte[] img = r.files.get("imgData");
                if (img == null || img.length == 0) throw new Refusal(400, "请上传图片");
                String path = store("avatar", r.fileNames.get("imgData"), img);
                return map("filePath", path, "fileUrl", url(path));
            }
            case "editSetting": {
                int value = num(r, "value");
                if (!"gallery".equals(str(r, "key"))) throw new Refusal(400, "未知的设置项");
                if (value != 0 && value != 1) throw new Refusal(400, "参数错误");
                me.gallery = value;
                return null;
            }
            case "getBabyStat": {
                int kidId = num(r, "kidId");
                ownKid(me, kidId);
                return stats(me.guid, kidId);
            }
            case "getAlbumList": {
                int kidId = num(r, "kidId");
                ownKid(me, kidId);
                return workPage(worksOf(me.guid, kidId), num(r, "page"), "workList", me.guid, kidId);
            }
            case "deleteWork": {
                Work w = works.get(num(r, "workId"));
                if (w == null) throw new Refusal(404, "作品不存在");
                if (w.guid != me.guid) throw new Refusal(403, "只能删除自己的作品");
                works.remove(w.id);
                files.remove(w.path);
                return null;
            }
            case "getFriendAlbumList": {
                int kidId = num(r, "kidId");
                long from = lng(r, "fromGuid");
                if (!users.containsKey(from)) throw new Refusal(404, "用户不存在");
                return workPage(worksOf(from, num(r, "fromKidId")), num(r, "page"), "workList", me.guid, kidId);
            }
            case "getFriendStats": {
                long from = lng(r, "fromGuid");
                if (!users.containsKey(from)) throw new Refusal(404, "用户不存在");
                return stats(from, num(r, "fromKidId"));
            }
            case "thumbsup": {
                int kidId = num(r, "kidId");
                ownKid(me, kidId);
                Work w = works.get(num(r, "workId"));
                if (w == null) throw new Refusal(404, "作品不存在");
                int i = likeIndex(w, me.guid, kidId);
                if (i >= 0) {
                    w.likes.remove(i);
                    return 0;
                }
                Like l = new Like();
                l.guid = me.guid;
                l.kidId = kidId;
                w.likes.add(0, l);
                return 1;
            }
            case "savePaint": {
                byte[] img = r.files.get("imgData");
                if (img == null || img.length == 0) throw new Refusal(400, "请上传作品图片");
                Work w = new Work();
                w.kidId = num(r, "kidId");
                w.taskId = num(r, "taskId");
                w.topicId = num(r, "topicId");
                w.materialId = num(r, "materialId");
                ownKid(me, w.kidId);
                if (w.taskId != 0) task(w.taskId);
                if (w.materialId != 0 && !materials.containsKey(w.materialId)) throw new Refusal(404, "素材不存在");
                w.id = nextWork++;
                w.guid = me.guid;
                w.path = store("work", r.fileNames.get("imgData"), img);
                works.put(w.id, w);
                return w.id;
            }
            case "quickPaint": {
                int kidId = num(r, "kidId");
                ownKid(me, kidId);
                List<Material> fresh = new ArrayList<>(materials.values());
                for (Work w : worksOf(me.guid, kidId)) {
                    fresh.remove(materials.get(w.materialId));
                }
                if (fresh.isEmpty()) fresh.addAll(materials.values());
                Material m = fresh.get(random.nextInt(fresh.size()));
                return map("topicId", m.topicId, "materialId", m.id, "filePath", url(m.path), "pngPath", "");
            }
            case "getTopicList": {
                List<Object> list = new ArrayList<>();
                for (Topic t : topics.values()) {
                    list.add(map("id", t.id, "title", t.title, "cover", url(t.cover), "color", t.color));
                }
                return list;
            }
            case "getTopicInfo": {
                Topic t = topics.get(num(r, "topicId"));
                if (t == null) throw new Refusal(404, "专题不存在");
                List<Object> list = new ArrayList<>();
                for (int id : t.materials) {
                    list.add(map("id", id, "filePath", url(materials.get(id).path), "filePngPath", ""));
                }
                return map("id", t.id, "topicName", t.title, "author", t.author, "materials", list);
            }
            case "taskList":
            case "homeTask": {
                boolean home = "homeTask".equals(action);
                int page = home ? 1 : Math.max(1, num(r, "page"));
                List<Task> all = new ArrayList<>(tasks.values());
                List<Object> list = new ArrayList<>();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), home ? 3 : page * PAGE_SIZE); i++) {
                    Task t = all.get(i);
                    List<Work> tw = taskWorks(t.id);
                    Map<String, Object> m = map("id", t.id, "title", t.title, "cover", url(t.cover), "avatars", taskAvatars(tw));
                    if (!home) {
                        List<Object> previews = new ArrayList<>();
                        for (int j = 0; j < Math.min(2, tw.size()); j++) {
                            previews.add(map("url", url(tw.get(j).path)));
                        }
                        m.put("workList", previews);
                    }
                    list.add(m);
                }
                return home ? list : map("pageNum", page, "pageSize", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE, "taskList", list);
            }
            case "getTaskInfo": {
                Task t = task(num(r, "taskId"));
                List<Work> tw = taskWorks(t.id);
                return map("id", t.id, "title", t.title, "cover", url(t.cover), "workCount", tw.size(), "avatars", taskAvatars(tw));
            }
            case "taskWorkList": {
                Task t = task(num(r, "taskId"));
                int kidId = num(r, "kidId");
                return workPage(taskWorks(t.id), num(r, "page"), "workList", me.guid, kidId);
            }
            case "getGalleryList": {
                int type = num(r, "type");
                return workPage(galleryWorks(type), num(r, "page"), "galleryList", me.guid, num(r, "kidId"));
            }
            case "getRecommendGallery": {
                List<Work> all = galleryWorks(0);
                Collections.sort(all, new Comparator<Work>() {
                    @Override
                    public int compare(Work a, Work b) {
                        return b.likes.size() - a.likes.size();
                    }
                });
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < 11 && !all.isEmpty() && (i < all.size() || list.size() < 8); i++) {
                    list.add(map("thumbPath", url(all.get(i % all.size()).path)));
                }
                return list;
            }
            default:
                throw new Refusal(404, "未知接口：" + action);
        }
    }

    // ---------------------------------------------------------------- seed data

    private void seed() {
        String[][] topicSeed = {{"形状乐园", "#FFB74D", "小画家工作室"}, {"我的小屋", "#81C784", "童趣绘本"}, {"海洋与星空", "#64B5F6", "蓝色画室"}};
        int shape = 0;
        for (int i = 0; i < topicSeed.length; i++) {
            Topic t = new Topic();
            t.id = i + 1;
            t.title = topicSeed[i][0];
            t.color = topicSeed[i][1];
            t.author = topicSeed[i][2];
            t.cover = "/files/cover/topic" + t.id + ".png";
            files.put(t.cover, Art.png(400, 300, Integer.parseInt(t.color.substring(1), 16), i, 0xFFFFFF));
            for (int j = 0; j < 2; j++) {
                Material m = new Material();
                m.id = 100 + shape + 1;
                m.topicId = t.id;
                m.path = "/files/material/" + m.id + ".svg";
                files.put(m.path, Art.svg(shape++));
                materials.put(m.id, m);
                t.materials.add(m.id);
            }
            topics.put(t.id, t);
        }
        String[] taskTitles = {"画一只小猪", "点点的世界", "彩虹蛇", "我的家", "大海里的鱼", "太空旅行",
                "美丽的花园", "我的好朋友", "下雨天", "春天来了", "恐龙时代", "快乐的节日"};
        int[] colors = {0xFF8A80, 0xFFD180, 0xFFFF8D, 0xCCFF90, 0xA7FFEB, 0x80D8FF, 0xB388FF, 0xF8BBD0};
        for (int i = 0; i < taskTitles.length; i++) {
            Task t = new Task();
            t.id = i + 1;
            t.title = taskTitles[i];
            t.cover = "/files/cover/task" + t.id + ".png";
            files.put(t.cover, Art.png(400, 300, colors[i % colors.length], i, 0xFFFFFF));
            tasks.put(t.id, t);
        }
        String[][] people = {{"13800000001", "小明", "2015-03-08", "1"}, {"13800000002", "朵朵", "2016-07-21", "2"},
                {"13800000003", "乐乐", "2014-11-02", "1"}};
        for (int i = 0; i < people.length; i++) {
            User u = newUser();
            u.mobile = people[i][0];
            u.nickname = people[i][1] + "的家长";
            Kid k = new Kid();
            k.id = nextKid++;
            k.guid = u.guid;
            k.nickname = people[i][1];
            k.birth = people[i][2];
            k.gender = Integer.parseInt(people[i][3]);
            k.avatar = store("avatar", "a.png", Art.png(120, 120, colors[(i + 5) % colors.length], 0, 0x5D4037));
            kids.put(k.id, k);
            u.defaultKid = k.id;
        }
        // {kid, taskId, materialId}: free drawings for the first tasks, colourings of materials
        int[][] workSeed = {{1, 1, 0}, {2, 1, 0}, {3, 1, 0}, {2, 2, 0}, {3, 2, 0}, {1, 3, 0}, {2, 4, 0},
                {1, 0, 101}, {2, 0, 102}, {3, 0, 103}, {1, 0, 104}, {2, 0, 105}};
        for (int i = 0; i < workSeed.length; i++) {
            Work w = new Work();
            w.id = nextWork++;
            w.kidId = workSeed[i][0];
            w.guid = kids.get(w.kidId).guid;
            w.taskId = workSeed[i][1];
            w.materialId = workSeed[i][2];
            w.topicId = w.materialId == 0 ? 0 : materials.get(w.materialId).topicId;
            w.views = 5 + i * 3;
            w.path = store("work", "w.png", Art.png(600, 600, 0xFFFFFF, i, colors[i % colors.length] & 0x9F9F9F));
            for (Kid k : kids.values()) {
                if (k.id != w.kidId && (i + k.id) % 2 == 0) {
                    Like l = new Like();
                    l.guid = k.guid;
                    l.kidId = k.id;
                    w.likes.add(l);
                }
            }
            works.put(w.id, w);
        }
    }
}
