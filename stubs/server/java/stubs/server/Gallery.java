/*
 * Stand-in shop server (test stand-in for the shop's back end, which is not served): the photo
 * gallery the app uses for accounts and photo uploads (a Piwigo-style web API at ws.php?format=json
 * with a method parameter, session in the cookie pwg_id), its password-reset page (password.php) and
 * the uploaded files. Accounts, sessions, albums and images live in memory; uploaded files in a
 * temporary folder. Error codes and messages are the ones the app compares.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Serves an in-memory photo gallery over a JSON web API, a password-reset page and the uploaded
 * files. Every request first goes through session(), which finds the session named by the pwg_id
 * cookie or starts a guest one and sets that cookie; login then ties a User to the session. Users,
 * albums and images get increasing ids from counters that start at 0, so the admin made by the
 * constructor is user 1. Uploads are written to a temporary folder, one subfolder per album, and
 * file() reads them back, either as stored or cut to a square thumbnail. All state is held in
 * plain maps with no locking.
 */
final class Gallery {

    static final String MSG_NAME_TAKEN = "用戶名已存在";
    static final String MSG_EMAIL_TAKEN = "郵箱地址已存在";
    static final String MSG_EMAIL_FORMAT = "郵件地址格式必須符合標準郵件地址格式 xxx@yyy.eee (例如 : jack@altern.org)";
    static final String MSG_RESET_SENT = "檢查您的電子郵件並前往確認連結";
    static final String MSG_RESET_UNKNOWN = "無效的用戶名稱或電子郵件";
    /**
     * Side length in pixels of every square thumbnail, both the size getImages reports and the
     * size file() draws.
     */
    private static final int SQUARE = 120;

    static final class User {
        int id;
        String username, password, email, status;
    }

    private static final class Session {
        String id, token;
        User user; // null = guest
    }

    private static final class Image {
        int id, album, width, height;
        String file, name;
        File path;
    }

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    /**
     * Insertion-ordered, so byName and byEmail return the earliest added user on a tie.
     */
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<Integer, String> albums = new LinkedHashMap<Integer, String>(); // id -> name
    private final Map<Integer, Image> images = new LinkedHashMap<Integer, Image>();
    private final File uploads;
    /**
     * Pre-incremented before use, so the first id of each kind is 1 and ids are never reused, even
     * when an album is left empty.
     */
    private int userSeq, albumSeq, imageSeq;

    Gallery(StubServer server, String adminName, String adminPassword) throws IOException {
        this.server = server;
        this.uploads = Files.createTempDirectory("stub-gallery").toFile();
        // The admin has an empty email, which byEmail skips, so the admin can't be found by email.
        User admin = addUser(adminName, adminPassword, "");
        admin.status = "webmaster";
    }

    private User addUser(String name, String password, String email) {
        User u = new User();
        u.id = ++userSeq;
        u.username = name;
        u.password = password;
        u.email = email;
        u.status = "normal";
        users.put(u.id, u);
        return u;
    }

    User byName(String name) {
        // Exact, case-sensitive match, unlike byEmail.
        for (User u : users.values()) if (u.username.equals(name)) return u;
        return null;
    }

    User byId(String id) {
        try {
            // Any parse failure, or a null id, gives null, which setInfo turns into error 1004.
            return users.get(Integer.valueOf(id.trim()));
        } catch (Exception e) {
            return null;
        }
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        // Two hex digits per byte, so hex(13) gives a 26-character session id and hex(16) a
        // 32-character token.
        for (int i = 0; i < bytes; i++) sb.append(String.format(Locale.ROOT, "%02x", random.nextInt(256)));
        return sb.toString();
    }

    private Session session(Req r, boolean fresh) {
        // With fresh set the cookie is ignored; otherwise an unknown or absent cookie also falls
        // through to a new guest session.
        Session s = fresh ? null : sessions.get(r.cookies.get("pwg_id"));
        if (s == null) {
            s = new Session();
            s.id = hex(13);
            s.token = hex(16);
            sessions.put(s.id, s);
            // Set on the response before the reply is written, so a new session reaches the client
            // in the same answer.
            r.ex.getResponseHeaders().set("Set-Cookie", "pwg_id=" + s.id + "; path=/");
        }
        return s;
    }

    private static String fail(int err, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("stat", "fail");
        o.addProperty("err", err);
        o.addProperty("message", message);
        return o.toString();
    }

    private String ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("stat", "ok");
        o.add("result", result);
        return server.gson.toJson(o);
    }

    /** ws.php: the gallery web API. */
    void ws(Req r) throws IOException {
        Session s = session(r, false);
        String method = r.s("method");
        String reply;
        if (method.equals("pwg.session.login")) {
            User u = byName(r.s("username"));
            // Username and password both compare exactly; an unknown name and a wrong password
            // give the same error 999.
            if (u == null || !u.password.equals(r.p("password"))) {
                reply = fail(999, "Invalid username/password");
            } else {
                // A session begun by this very request is kept; one the client came with is replaced.
                if (s.id.equals(r.cookies.get("pwg_id"))) {
                    // The old id is dropped from the map, so a client still sending it is handed a
                    // new guest session.
                    sessions.remove(s.id);
                    s = session(r, true);
                }
                s.user = u;
                reply = ok(new JsonPrimitive(true));
            }
        } else if (method.equals("pwg.session.getStatus")) {
            JsonObject o = new JsonObject();
            o.addProperty("username", s.user == null ? "guest" : s.user.username);
            o.addProperty("status", s.user == null ? "guest" : s.user.status);
            o.addProperty("language", "zh_tw");
            o.addProperty("charset", "utf-8");
            // The token the client must send back as pwg_token to pwg.users.add and
            // pwg.users.setInfo.
            o.addProperty("pwg_token", s.token);
            reply = ok(o);
        } else if (method.equals("pwg.users.add") || method.equals("pwg.users.setInfo")) {
            reply = users(r, s, method.equals("pwg.users.add"));
        } else if (method.equals("pwg.categories.add")) {
            // Any logged-in user may add albums; album names need not be unique.
            if (s.user == null) {
                reply = fail(401, "Access denied");
            } else if (r.s("name").isEmpty()) {
                reply = fail(1002, "Missing parameters: name");
            } else {
                albums.put(++albumSeq, r.s("name"));
                JsonObject o = new JsonObject();
                o.addProperty("info", "Virtual album added");
                o.addProperty("id", albumSeq);
                reply = ok(o);
            }
        } else if (method.equals("pwg.images.addSimple")) {
            reply = addSimple(r, s);
        } else if (method.equals("pwg.categories.getImages")) {
            reply = getImages(r.s("cat_id"));
        } else {
            // Any method name not handled above, including an empty one, answers error 501.
            reply = fail(501, "Method name is not valid");
        }
        r.json(reply);
    }

    private String users(Req r, Session s, boolean add) {
        // Only a logged-in webmaster passes, which in this server is the admin made by the
        // constructor, since added users are always "normal".
        if (s.user == null || !"webmaster".equals(s.user.status)) return fail(401, "Access denied");
        // The token is per session, so it changes whenever login replaces the session and must be
        // fetched again through getStatus.
        if (!s.token.equals(r.s("pwg_token"))) return fail(403, "Invalid security token");
        String name = r.s("username");
        String email = r.s("email");
        User u;
        if (add) {
            // Checks run in order and the first failure is returned, so a taken name is reported
            // even when the email is also bad.
            if (name.isEmpty()) return fail(1003, "請輸入用戶名稱");
            if (byName(name) != null) return fail(1003, MSG_NAME_TAKEN);
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(1003, MSG_EMAIL_FORMAT);
            if (!email.isEmpty() && byEmail(email) != null) return fail(1003, MSG_EMAIL_TAKEN);
            if (r.s("password").isEmpty()) return fail(1003, "請輸入密碼");
            // The confirmation is compared only when the client sends it at all.
            if (r.params.containsKey("password_confirm") && !r.s("password").equals(r.s("password_confirm"))) {
                return fail(1003, "兩次輸入的密碼不一致");
            }
            u = addUser(name, r.s("password"), email);
        } else {
            u = byId(r.s("user_id"));
            if (u == null) return fail(1004, "This user does not exist");
            User other = byName(name);
            // Renaming a user to its own current name is allowed because other is then u itself.
            if (!name.isEmpty() && other != null && other != u) return fail(1003, MSG_NAME_TAKEN);
            // Without an email parameter the stored email stays; sending an empty one clears it.
            if (r.params.containsKey("email")) {
                if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(1003, MSG_EMAIL_FORMAT);
                other = email.isEmpty() ? null : byEmail(email);
                if (other != null && other != u) return fail(1003, MSG_EMAIL_TAKEN);
                u.email = email;
            }
            // Empty name or password leaves the stored value unchanged.
            if (!name.isEmpty()) u.username = name;
            if (!r.s("password").isEmpty()) u.password = r.s("password");
        }
        // Both add and setInfo answer with a one-row user list under fixed paging values.
        JsonObject row = new JsonObject();
        row.addProperty("id", u.id);
        row.addProperty("username", u.username);
        row.addProperty("email", u.email);
        row.addProperty("status", u.status);
        row.addProperty("level", 0);
        JsonArray list = new JsonArray();
        list.add(row);
        JsonObject paging = new JsonObject();
        paging.addProperty("page", 0);
        paging.addProperty("per_page", 100);
        paging.addProperty("count", 1);
        paging.addProperty("total_count", 1);
        JsonObject o = new JsonObject();
        o.add("paging", paging);
        o.add("users", list);
        return ok(o);
    }

    private User byEmail(String email) {
        // Case-insensitive and skips empty emails, so several users may share an empty email
        // without clashing.
        for (User u : users.values()) if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private String addSimple(Req r, Session s) throws IOException {
        if (s.user == null) return fail(401, "Access denied");
        Req.Part part = r.files.get("image");
        // An upload part with zero bytes counts as missing.
        if (part == null || part.data.length == 0) return fail(1002, "Missing parameters: image");
        Integer album;
        try {
            // A category that isn't a whole number, including an empty one, gives 1003 before the
            // album lookup.
            album = Integer.valueOf(r.s("category"));
        } catch (NumberFormatException e) {
            return fail(1003, "Invalid parameter category");
        }
        if (!albums.containsKey(album)) return fail(1003, "This album does not exist");
        Image img = new Image();
        img.id = ++imageSeq;
        img.album = album;
        // getName keeps only the last path segment of the client's file name.
        String original = part.filename.isEmpty() ? "photo.jpg" : new File(part.filename).getName();
        // Non-safe characters become underscores and the id prefix keeps names unique, e.g. image
        // 3 named "my photo(1).jpg" is stored as "3_my_photo_1_.jpg".
        img.file = img.id + "_" + original.replaceAll("[^A-Za-z0-9._-]", "_");
        img.name = r.s("name").isEmpty() ? original : r.s("name");
        File dir = new File(uploads, String.valueOf(album));
        // Creates the album folder on its first upload; an existing folder is left as is.
        dir.mkdirs();
        img.path = new File(dir, img.file);
        Files.write(img.path.toPath(), part.data);
        // Non-image data is still stored and listed, with width and height left at 0.
        BufferedImage bi = ImageIO.read(new ByteArrayInputStream(part.data));
        if (bi != null) {
            img.width = bi.getWidth();
            img.height = bi.getHeight();
        }
        images.put(img.id, img);
        JsonObject o = new JsonObject();
        o.addProperty("image_id", img.id);
        // The same URL file() answers, pointing at the stored bytes.
        o.addProperty("url", url(img));
        return ok(o);
    }

    private static String url(Image img) {
        return StubServer.BASE + "upload/" + img.album + "/" + img.file;
    }

    private String getImages(String catId) {
        JsonArray list = new JsonArray();
        for (Image img : images.values()) {
            // Album ids are compared as text, so cat_id must be written exactly as the number,
            // with no spaces or leading zeros.
            if (!String.valueOf(img.album).equals(catId)) continue;
            JsonObject square = new JsonObject();
            // This thumbnail is never stored; file() draws it on each request from the upload.
            square.addProperty("url", StubServer.BASE + "upload/" + img.album + "/sq" + img.id + ".png");
            square.addProperty("width", SQUARE);
            square.addProperty("height", SQUARE);
            JsonObject derivatives = new JsonObject();
            derivatives.add("square", square);
            JsonObject o = new JsonObject();
            o.addProperty("id", img.id);
            o.addProperty("width", img.width);
            o.addProperty("height", img.height);
            o.addProperty("file", img.file);
            o.addProperty("name", img.name);
            o.addProperty("element_url", url(img));
            o.add("derivatives", derivatives);
            list.add(o);
        }
        // An existing album with no images answers ok with count 0; a non-numeric cat_id parses to
        // -1, which is never an album id, so it fails.
        if (list.size() == 0 && !albums.containsKey(parse(catId))) return fail(1003, "This album does not exist");
        JsonObject paging = new JsonObject();
        paging.addProperty("page", 0);
        paging.addProperty("per_page", 500);
        paging.addProperty("count", list.size());
        paging.addProperty("total_count", list.size());
        JsonObject o = new JsonObject();
        o.add("paging", paging);
        o.add("images", list);
        return ok(o);
    }

    private static Integer parse(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            // -1 can't be a key since album ids start at 1.
            return -1;
        }
    }

    /** upload/ALBUM/FILE (the stored upload) or upload/ALBUM/sqID.png (its square thumbnail). */
    void file(Req r) throws IOException {
        // Only a path of exactly three segments is looked up; anything else ends as 404.
        String[] parts = r.path.split("/");
        Image found = null;
        boolean square = false;
        if (parts.length == 3) {
            for (Image img : images.values()) {
                if (!String.valueOf(img.album).equals(parts[1])) continue;
                // The loop doesn't stop at a match, but stored names start with their unique image
                // id, so at most one image matches.
                if (img.file.equals(parts[2])) found = img;
                else if (parts[2].equals("sq" + img.id + ".png")) { found = img; square = true; }
            }
        }
        if (found == null) {
            r.send(404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        // The whole stored file is read for both the original and the thumbnail.
        byte[] data = Files.readAllBytes(found.path.toPath());
        if (!square) {
            // The content type comes from the platform's probe; when it can't tell, the generic
            // octet-stream type is sent.
            String type = Files.probeContentType(found.path.toPath());
            r.send(200, type == null ? "application/octet-stream" : type, data);
            return;
        }
        BufferedImage bi = ImageIO.read(new ByteArrayInputStream(data));
        if (bi == null) {
            r.send(415, "text/plain", "not an image".getBytes("UTF-8"));
            return;
        }
        // Crops the largest centred square before scaling: a 400×300 upload gives side 300, x 50,
        // y 0, and that 300×300 area is drawn into 120×120.
        int side = Math.min(bi.getWidth(), bi.getHeight());
        BufferedImage sq = new BufferedImage(SQUARE, SQUARE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = sq.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        int x = (bi.getWidth() - side) / 2, y = (bi.getHeight() - side) / 2;
        // Transparency is lost since the thumbnail is TYPE_INT_RGB.
        g.drawImage(bi, 0, 0, SQUARE, SQUARE, x, y, x + side, y + side, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(sq, "png", out);
        r.send(200, "image/png", out.toByteArray());
    }

    /** password.php: the form (GET) and the reset request (POST), answered as the app parses it. */
    void password(Req r) throws IOException {
        // Called only for its side effect of setting a pwg_id cookie on a first visit.
        session(r, false);
        String note = "";
        if (r.method.equals("POST")) {
            String who = r.s("username_or_email");
            // The value is tried as a username first, then as an email.
            User u = who.isEmpty() ? null : byName(who);
            if (u == null && !who.isEmpty()) u = byEmail(who);
            if (u == null) {
                note = "<div class=\"errors\"><ul><li>" + MSG_RESET_UNKNOWN + "</li></ul></div>";
            } else {
                // The reset key is only logged; nothing stores it, so it can't be redeemed.
                String key = hex(10);
                StubServer.log("password reset for " + u.username + " <" + u.email + ">: key " + key + " (no mail sent)");
                note = "<div class=\"infos\"><ul><li>" + MSG_RESET_SENT + "</li></ul></div>";
            }
        }
        // GET and POST get the same page; a POST adds the error or info note above the form.
        r.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>忘記密碼</title></head><body>"
                + note
                + "<form method=\"post\" action=\"password.php\"><input type=\"text\" name=\"username_or_email\">"
                + "<input type=\"submit\" name=\"submit\" value=\"更改我的密碼\"></form></body></html>");
    }
}
