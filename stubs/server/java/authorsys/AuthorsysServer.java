// A small working replacement of the app's web server ("authorsys") for local runs and tests:
// a JDK com.sun.net.httpserver bound to 127.0.0.1 on a free port, keeping users, posts, likes, shares,
// pushes and pictures in memory and computing every answer from them.
package authorsys;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AuthorsysServer {

    public static final String DEFAULT_DATA = "authorsys-data.json";
    static final int PAGE_SIZE = 10;

    public static class User {
        public String userid, username, fullname = "", saying = "", isdcode = "", mobile = "", dob = "";
        public boolean isadmin;
        public String docsverified = "0", picid = "", deviceid = "", oid = "";
    }

    public static class Post {
        public String postid, userid, post = "", tags = "", category = "", dt = "";
        public boolean approved, deleted;
        public int sharescount;
        public Set<String> likes = new LinkedHashSet<>();
    }

    private final List<User> users = new ArrayList<>();
    private final List<Post> posts = new ArrayList<>();
    private final List<String> pushes = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Set<String> admins = new LinkedHashSet<>();
    private JSONArray categories = new JSONArray();
    private JSONObject latestVersion = new JSONObject();
    private JSONObject alert = new JSONObject();
    private int nextUserId = 1, nextPostId = 1, nextPicId = 1;
    private HttpServer http;

    public static AuthorsysServer start() {
        return start(DEFAULT_DATA);
    }

    public static AuthorsysServer start(String dataResourceName) {
        AuthorsysServer s = new AuthorsysServer();
        try {
            s.load(readResource(dataResourceName));
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.http.createContext("/authorsys/", s::handle);
            s.http.start();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("authorsys server could not start: " + e, e);
        }
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/authorsys/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- state API for tests ----

    public synchronized List<User> users() { return users; }

    public synchronized List<Post> posts() { return posts; }

    public synchronized List<String> pushes() { return pushes; }

    public synchronized Post post(String postid) {
        for (Post p : posts) if (p.postid.equals(postid)) return p;
        return null;
    }

    public synchronized User user(String userid) {
        for (User u : users) if (u.userid.equals(userid)) return u;
        return null;
    }

    public synchronized User userByName(String username) {
        for (User u : users) if (u.username.equalsIgnoreCase(username.trim())) return u;
        return null;
    }

    public synchronized User userByPhone(String isdcode, String mobile) {
        String phone = strip(isdcode) + strip(mobile);
        for (User u : users) if ((u.isdcode + u.mobile).equals(phone)) return u;
        return null;
    }

    public synchronized Post addPost(String userid, String text, String catid, String tags, boolean approved) {
        Post p = new Post();
        p.postid = String.valueOf(nextPostId++);
        p.userid = userid;
        p.post = text;
        p.category = catid;
        p.tags = tags == null ? "" : tags;
        p.dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        p.approved = approved;
        posts.add(p);
        return p;
    }

    public synchronized void clearPosts() { posts.clear(); }

    public synchronized void setLatestVersion(String code, String message, boolean important, String updateUrl) {
        latestVersion = new JSONObject();
        put(latestVersion, "version_code", code, "version_message", message,
                "version_important", important ? "1" : "0", "version_update_url", updateUrl);
    }

    public synchronized void setAlert(String id, String message, String button, String actionUrl, boolean important) {
        alert = new JSONObject();
        if (id == null || id.isEmpty()) return;
        put(alert, "alert_id", id, "alert_message", message, "action_button", button,
                "alert_action_url", actionUrl, "alert_important", important ? "1" : "0");
    }

    // ---- data file ----

    private static String readResource(String name) throws IOException {
        InputStream in = AuthorsysServer.class.getClassLoader().getResourceAsStream(name);
        if (in == null) throw new IOException("resource not found: " + name);
        try (InputStream is = in) {
            return new String(readAll(is), StandardCharsets.UTF_8);
        }
    }

    private void load(String text) throws JSONException {
        JSONObject d = new JSONObject(text);
        categories = d.getJSONArray("categories");
        JSONArray a = d.getJSONArray("admins");
        for (int i = 0; i < a.length(); i++) admins.add(a.getString(i));
        latestVersion = d.optJSONObject("versioninfo") != null ? d.getJSONObject("versioninfo") : new JSONObject();
        alert = d.optJSONObject("alertinfo") != null ? d.getJSONObject("alertinfo") : new JSONObject();
        JSONArray us = d.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject o = us.getJSONObject(i);
            User u = new User();
            u.userid = o.getString("userid");
            u.username = o.getString("username");
            u.fullname = o.optString("fullname");
            u.saying = o.optString("saying");
            u.isdcode = o.getString("isdcode");
            u.mobile = o.getString("mobile");
            u.dob = o.optString("dob");
            u.docsverified = o.optString("docsverified", "0");
            u.picid = o.optString("picid");
            u.deviceid = o.optString("deviceid");
            u.oid = o.optString("oid");
            u.isadmin = admins.contains(u.isdcode + u.mobile);
            users.add(u);
            nextUserId = Math.max(nextUserId, Integer.parseInt(u.userid) + 1);
        }
        JSONArray ps = d.getJSONArray("posts");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject o = ps.getJSONObject(i);
            Post p = new Post();
            p.postid = o.getString("postid");
            p.userid = o.getString("userid");
            p.post = o.getString("post");
            p.tags = o.optString("tags");
            p.category = o.optString("category");
            p.dt = o.optString("dt");
            p.approved = o.optBoolean("approved");
            p.sharescount = o.optInt("sharescount");
            JSONArray likes = o.optJSONArray("likes");
            for (int j = 0; likes != null && j < likes.length(); j++) p.likes.add(likes.getString(j));
            posts.add(p);
            nextPostId = Math.max(nextPostId, Integer.parseInt(p.postid) + 1);
        }
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            if (name.equals("pic.php")) {
                byte[] b = pictures.get(q.get("id"));
                if (b == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, isPng(b) ? "image/png" : "image/jpeg", b);
                }
                return;
            }
            JSONObject answer = answer(name, q);
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8",
                        "{\"success\":false,\"message\":\"Unknown endpoint\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JSONObject answer(String name, Map<String, String> q) throws JSONException {
        switch (name) {
            case "getdata.php": return getdata(q);
            case "getprofile.php": return getprofile(q);
            case "checkusername.php":
                return ok().put("usernameavailable", !v(q, "username").trim().isEmpty() && userByName(v(q, "username")) == null);
            case "register.php": return register(q);
            case "submitnewpost.php": return submitnewpost(q);
            case "likepost.php": return likepost(q);
            case "deletepost.php": return deletepost(q);
            case "pushall.php": return pushall(q);
            case "approve.php": return approve(q);
            case "shareplus.php": return shareplus(q);
            case "updateprofile.php": return updateprofile(q);
            case "uploadprofilepic.php": return uploadprofilepic(q);
            case "downloaddata.php": return downloaddata(q);
            default: return null;
        }
    }

    private JSONObject getdata(Map<String, String> q) throws JSONException {
        String logged = v(q, "loggeduserid");
        boolean adminList = "1".equals(v(q, "isadmin"));
        if (adminList && !isAdmin(logged)) return fail("Not allowed");
        String postuser = v(q, "postuserid"), catid = v(q, "catid");
        String search = v(q, "search").toLowerCase(Locale.ROOT);
        List<Post> found = new ArrayList<>();
        for (Post p : posts) {
            if (p.deleted || p.approved == adminList) continue;
            if (!postuser.isEmpty() && !p.userid.equals(postuser)) continue;
            if (!catid.isEmpty() && !p.category.equals(catid)) continue;
            if (!search.isEmpty() && !p.post.toLowerCase(Locale.ROOT).contains(search)) continue;
            found.add(p);
        }
        found.sort((x, y) -> {
            int c = y.dt.compareTo(x.dt);
            return c != 0 ? c : Integer.compare(Integer.parseInt(y.postid), Integer.parseInt(x.postid));
        });
        int page = intOf(v(q, "pageno"), adminList ? 0 : 1);
        int from = (adminList ? page : page - 1) * PAGE_SIZE;
        JSONArray items = new JSONArray();
        for (int i = Math.max(from, 0); i < found.size() && i < from + PAGE_SIZE; i++) {
            items.put(item(found.get(i), logged));
        }
        JSONObject o = ok().put("posts", items.length() == 0 ? JSONObject.NULL : items);
        o.put("catinfo", new JSONObject().put("categories", categories));
        int latest = intOf(latestVersion.optString("version_code"), 0);
        o.put("versioninfo", latest > intOf(v(q, "appversioncode"), 0) ? latestVersion : new JSONObject());
        o.put("alertinfo", alert);
        o.put("app_settings", new JSONObject());
        o.put("banner_ads", new JSONObject());
        return o;
    }

    private JSONObject getprofile(Map<String, String> q) throws JSONException {
        if ("yes".equals(v(q, "login"))) {
            User u = userByPhone(v(q, "isdcode"), v(q, "mobile"));
            if (u == null) return fail("Mobile number not registered").put("errcode", "20");
            if (q.containsKey("deviceid")) u.deviceid = v(q, "deviceid");
            if (q.containsKey("oid")) u.oid = v(q, "oid");
            return login(u);
        }
        User u = userByName(v(q, "username"));
        return u == null ? fail("User not found") : profile(u);
    }

    private JSONObject register(Map<String, String> q) throws JSONException {
        String name = v(q, "username").trim();
        if (name.isEmpty() || userByName(name) != null) {
            return fail("Username not available").put("errcode", "21");
        }
        User u = new User();
        u.userid = String.valueOf(nextUserId++);
        u.username = name;
        u.fullname = name;
        u.isdcode = strip(v(q, "isdcode"));
        u.mobile = strip(v(q, "mobile"));
        u.dob = String.format(Locale.US, "%04d-%02d-%02d",
                intOf(v(q, "year"), 0), intOf(v(q, "month"), 0), intOf(v(q, "day"), 0));
        u.deviceid = v(q, "deviceid");
        u.oid = v(q, "oid");
        u.isadmin = admins.contains(u.isdcode + u.mobile);
        users.add(u);
        return login(u);
    }

    private JSONObject submitnewpost(Map<String, String> q) throws JSONException {
        String msg = v(q, "msg");
        if (msg.trim().isEmpty()) return fail("Please write something to post.");
        if (user(v(q, "userid")) == null) return fail("User not found.");
        addPost(v(q, "userid"), msg, v(q, "category"), v(q, "posttags"), false);
        return ok().put("message", "Your post has been submitted and will be visible after approval.");
    }

    private JSONObject likepost(Map<String, String> q) throws JSONException {
        Post p = post(v(q, "postid"));
        if (p == null) return fail("Post not found");
        if ("yes".equals(v(q, "like"))) p.likes.add(v(q, "userid"));
        else p.likes.remove(v(q, "userid"));
        return ok().put("likescount", String.valueOf(p.likes.size()));
    }

    private JSONObject deletepost(Map<String, String> q) throws JSONException {
        Post p = post(v(q, "postid"));
        if (p == null || !ownerOrAdmin(p, v(q, "loggeduserid"))) return fail("Not allowed");
        p.deleted = true;
        return ok();
    }

    private JSONObject pushall(Map<String, String> q) throws JSONException {
        Post p = post(v(q, "postid"));
        if (p == null || !ownerOrAdmin(p, v(q, "loggeduserid"))) return fail("Not allowed");
        pushes.add(p.postid);
        return ok();
    }

    private JSONObject approve(Map<String, String> q) throws JSONException {
        Post p = post(v(q, "postid"));
        if (p == null || !isAdmin(v(q, "loggeduserid"))) return fail("Not allowed");
        p.approved = true;
        return ok();
    }

    private JSONObject shareplus(Map<String, String> q) throws JSONException {
        Post p = post(v(q, "postid"));
        if (p == null) return fail("Post not found");
        p.sharescount++;
        return ok().put("sharescount", String.valueOf(p.sharescount));
    }

    private JSONObject updateprofile(Map<String, String> q) throws JSONException {
        User u = user(v(q, "userid"));
        if (u == null) return fail("User not found");
        if (q.containsKey("fullname")) u.fullname = v(q, "fullname");
        if (q.containsKey("saying")) u.saying = v(q, "saying");
        if (!v(q, "picid").isEmpty()) u.picid = v(q, "picid");
        return profile(u).put("message", "Profile updated.");
    }

    private JSONObject uploadprofilepic(Map<String, String> q) throws JSONException {
        byte[] b;
        try {
            b = Base64.getDecoder().decode(v(q, "image"));
        } catch (IllegalArgumentException e) {
            b = new byte[0];
        }
        if (user(v(q, "userid")) == null) return new JSONObject().put("error", true).put("message", "User not found");
        if (!isPng(b) && !isJpeg(b)) return new JSONObject().put("error", true).put("message", "Invalid image");
        String picid = String.valueOf(nextPicId++);
        pictures.put(picid, b);
        return new JSONObject().put("error", false).put("picid", picid);
    }

    private JSONObject downloaddata(Map<String, String> q) throws JSONException {
        User u = user(v(q, "userid"));
        if (u == null) return fail("User not found");
        JSONArray items = new JSONArray();
        for (Post p : posts) if (p.userid.equals(u.userid) && !p.deleted) items.put(item(p, u.userid));
        JSONObject prof = profile(u);
        prof.remove("success");
        prof.remove("message");
        return ok().put("profile", prof).put("posts", items);
    }

    // ---- answers ----

    private JSONObject item(Post p, String logged) throws JSONException {
        User u = user(p.userid);
        JSONObject o = new JSONObject();
        put(o, "postid", p.postid, "type", "update", "userid", p.userid,
                "username", u == null ? "" : u.username, "fullname", u == null ? "" : u.fullname,
                "saying", u == null ? "" : u.saying, "post", p.post, "profilepicture", picUrl(u),
                "docsverified", u == null ? "0" : u.docsverified,
                "likescount", String.valueOf(p.likes.size()), "sharescount", String.valueOf(p.sharescount),
                "dt", p.dt);
        return o.put("postliked", p.likes.contains(logged));
    }

    private JSONObject profile(User u) throws JSONException {
        JSONObject o = ok();
        put(o, "userid", u.userid, "username", u.username, "fullname", u.fullname, "saying", u.saying,
                "profilepicture", picUrl(u), "docsverified", u.docsverified);
        return o;
    }

    private JSONObject login(User u) throws JSONException {
        JSONObject o = profile(u).put("isadmin", u.isadmin);
        put(o, "isdcode", u.isdcode, "mobile", u.mobile, "oid", u.oid);
        return o;
    }

    private String picUrl(User u) {
        return u == null || u.picid.isEmpty() ? "" : url() + "pic.php?id=" + u.picid;
    }

    private boolean isAdmin(String userid) {
        User u = user(userid);
        return u != null && u.isadmin;
    }

    private boolean ownerOrAdmin(Post p, String userid) {
        return p.userid.equals(userid) || isAdmin(userid);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true).put("message", "");
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    private static void put(JSONObject o, String... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    private static String v(Map<String, String> q, String key) {
        String s = q.get(key);
        return s == null ? "" : s;
    }

    private static String strip(String s) {
        s = s == null ? "" : s.trim();
        return s.startsWith("+") ? s.substring(1) : s;
    }

    private static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean isPng(byte[] b) {
        return b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    private static boolean isJpeg(byte[] b) {
        return b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String val = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(val, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
