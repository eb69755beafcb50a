/*
 * Stands in for the app's web server: the PHP endpoints that web/api/API.java calls, which can't be
 * had. A small working replacement on the JDK's HttpServer and Gson, with all data in memory:
 * users and tokens, friendships and invites, capsules with members, publish times and uploaded
 * media (served back at /media/<file>), likes, comments, chat messages and notifications.
 * Answers are {response_code, response_message, ...}: "0" success, "4" unknown AUTH token, "2" a
 * failed register or username check, "1" any other failure.
 * Start: java -cp <classes>:<gson jar> server.Server <port>; tests: Server.start(0).port().
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {
    private static final int PAGE = 10, CHAT_PAGE = 20;
    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** One id sequence for everything, so an id names one thing (a user, a capsule, an invite...). */
    private int seq;
    /** "http://" + Host of the request being answered; media URLs are built on it. */
    private String base;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, User[]> invites = new LinkedHashMap<>(); // id -> {from, to}
    private final Map<String, Capsule> capsules = new LinkedHashMap<>();
    private final Map<String, Item> items = new HashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final List<Notif> notifs = new ArrayList<>();
    private final Map<String, Part> media = new HashMap<>();

    static class User {
        String id, name, username, email, phone, password, fbid = "", picture = "", regid = "";
        Set<User> friends = new LinkedHashSet<>();
    }

    static class Capsule {
        String id, name, priv;
        User owner;
        TimeZone tz;
        long created, publish;
        boolean delivered;
        Set<User> members = new LinkedHashSet<>();
        List<Item> items = new ArrayList<>();
    }

    /** One photo or video of a capsule (a "sling"). */
    static class Item {
        String id, file, thumb, caption;
        boolean video;
        User owner;
        Capsule capsule;
        Set<User> likes = new LinkedHashSet<>();
        List<Msg> comments = new ArrayList<>();
    }

    /** A chat message (to = user or capsule id) or a comment (to = item id). */
    static class Msg {
        String id, to, text, type;
        User from;
        long time = System.currentTimeMillis();
    }

    static class Notif {
        String id, type, ref, desc, read = "0", aId = "", album = "", count = "", attach = "";
        User to, from;
        Object comment;
        long time = System.currentTimeMillis();
    }

    /** A request parameter or multipart part; media uploads are kept as the part itself. */
    static class Part {
        String name, filename = "", type = "";
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** A failed request, answered as {response_code: code, response_message: message}. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    public static Server start(int port) throws IOException {
        return new Server(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        Thread.currentThread().join();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Part file = path.startsWith("/media/") ? media.get(path.substring(7)) : null;
        byte[] out;
        int status = 200;
        if (file != null) {
            out = file.data;
            ex.getResponseHeaders().set("Content-Type", file.type.isEmpty() ? "application/octet-stream" : file.type);
        } else {
            Map<String, Part> q = new LinkedHashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    put(q, URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                            i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
            byte[] body = read(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/") && ct.contains("boundary=")) {
                multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), q);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "localhost:" + port());
            Object answer;
            try {
                deliver();
                answer = answer(path.substring(1), q);
                if (answer == null) {
                    status = 404;
                    answer = m("response_code", "1", "response_message", "unknown path " + path);
                }
            } catch (Fail f) {
                answer = m("response_code", f.code, "response_message", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = m("response_code", "1", "response_message", String.valueOf(e));
            }
            out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object answer(String path, Map<String, Part> q) {
        switch (path) {
            case "register.php": return register(q);
            case "login.php": return login(q);
            case "third_party_login.php": return thirdPartyLogin(q);
            case "forgot.php":
                if (find(u -> u.email.equalsIgnoreCase(s(q, "email").trim())) == null) throw new Fail("1", "email not registered");
                return ok();
            case "is_username_available.php":
                if (s(q, "username").trim().isEmpty()) throw new Fail("2", "username is empty");
                if (find(u -> u.username.equalsIgnoreCase(s(q, "username").trim())) != null) throw new Fail("2", "username not available");
                return ok();
            case "logout.php": me(q); tokens.remove(s(q, "AUTH")); return ok();
            case "set_regid.php": me(q).regid = s(q, "reg_id"); return ok();
            case "update_user_info.php": return updateUserInfo(q);
            case "search_user.php": return searchUser(q);
            case "view_user_profile.php": return viewUserProfile(q);
            case "invite_friend.php": return inviteFriend(q);
            case "action_friend.php": {
                User me = me(q), u = user(s(q, "friend_id"));
                String id = invite(u, me);
                if (id == null) throw new Fail("1", "no friend request from this user");
                return answerInvite(id, s(q, "accept").equals("y"));
            }
            case "respond_friend_request.php": return respondFriendRequest(q);
            case "unfriend.php": {
                User me = me(q), u = user(s(q, "friend_id"));
                if (!me.friends.remove(u)) throw new Fail("1", "not friends");
                u.friends.remove(me);
                return ok();
            }
            case "get_registered.php": {
                me(q);
                List<String> found = new ArrayList<>();
                for (String id : s(q, "ids").split(",")) {
                    if (!id.isEmpty() && find(u -> matches(u, s(q, "type"), id)) != null) found.add(id);
                }
                return ok("response_data", String.join(",", found));
            }
            case "get_user_friends.php": {
                List<Object> l = new ArrayList<>();
                for (User u : sorted(me(q).friends)) {
                    l.add(m("id", u.id, "name", u.name, "username", u.username, "picture_url", u.picture,
                            "email", u.email, "phone", u.phone, "third_party_id", u.fbid));
                }
                return ok("response_data", m("friends", l));
            }
            case "get_notification.php": return getNotification(q);
            case "mark_notification_read.php":
            case "clear_all_notification.php": {
                User me = me(q);
                List<String> ids = Arrays.asList(s(q, "notification_id").split(","));
                int n = 0;
                for (Notif x : new ArrayList<>(notifs)) {
                    if (x.to == me && ids.contains(x.id)) {
                        n++;
                        if (path.startsWith("mark")) x.read = "1";
                        else notifs.remove(x);
                    }
                }
                if (n == 0) throw new Fail("1", "notification not found");
                return ok();
            }
            case "create_album.php": return createAlbum(q);
            case "add_media_to_album.php": {
                User me = me(q);
                List<Capsule> cs = new ArrayList<>();
                for (String id : s(q, "album_id").split(",")) cs.add(capsule(me, id));
                if (addMedia(me, cs, q) == 0) throw new Fail("1", "invalid parameters");
                return ok();
            }
            case "get_capsules.php": {
                User me = me(q);
                List<Object> l = new ArrayList<>();
                for (Capsule c : capsules.values()) {
                    if (!c.delivered && c.members.contains(me)) l.add(0, live(c, zone(s(q, "zone"))));
                }
                return ok("response_data", m("live", l));
            }
            case "get_capsule_info.php": return ok("response_data", live(capsule(me(q), s(q, "album_id")), null));
            case "get_delivered_capsules.php": {
                List<Object> l = delivered(me(q), "", zone(s(q, "zone")));
                int from = Math.max(0, parseInt(s(q, "page"))) * PAGE;
                return ok("response_data", m("delivered", new ArrayList<>(l.subList(Math.min(from, l.size()), Math.min(from + PAGE, l.size())))));
            }
            case "search_album.php": return ok("response_data", m("delivered", delivered(me(q), s(q, "search_key"), zone(s(q, "zone")))));
            case "add_members_to_album.php": {
                User me = me(q);
                Capsule c = capsule(me, s(q, "album_id"));
                for (String id : s(q, "member_invites").split(",")) {
                    User u = users.get(id);
                    if (u != null && c.members.add(u)) albumInvite(c, me, u);
                }
                return ok("capsule", live(c, null));
            }
            case "delete_members.php": {
                User me = me(q);
                Capsule c = capsule(me, s(q, "album_id"));
                if (c.owner != me) throw new Fail("1", "only the owner can remove members");
                for (String id : s(q, "members").split(",")) {
                    if (users.get(id) != c.owner) c.members.remove(users.get(id));
                }
                return ok();
            }
            case "delete_album.php": {
                User me = me(q);
                Capsule c = capsule(me, s(q, "album_id"));
                if (c.owner == me) {
                    capsules.remove(c.id);
                    for (Item it : c.items) items.remove(it.id);
                } else {
                    c.members.remove(me);
                }
                return ok();
            }
            case "get_album_sling.php": {
                User me = me(q);
                return ok("response_data", m("slings", slings(capsule(me, s(q, "album_id")), me, null)));
            }
            case "post_like.php": {
                User me = me(q);
                Item it = item(me, s(q, "ref_id"));
                if (s(q, "unlike").equals("y")) {
                    it.likes.remove(me);
                } else if (it.likes.add(me) && it.owner != me) {
                    itemNote(it, me, "SLING_LIKE", me.name + " liked your " + (it.video ? "video" : "photo"));
                }
                return ok();
            }
            case "post_comment.php": {
                User me = me(q);
                Item it = item(me, s(q, "ref_id"));
                if (s(q, "text").trim().isEmpty()) throw new Fail("1", "invalid parameters");
                Msg c = msg(me, it.id, s(q, "text"), "1");
                it.comments.add(c);
                if (it.owner != me) {
                    itemNote(it, me, "COMMENT", me.name + " commented on your " + (it.video ? "video" : "photo")).comment = comment(c, it.capsule.tz);
                }
                return ok();
            }
            case "get_comment.php": {
                Item it = item(me(q), s(q, "ref_id"));
                List<Object> l = new ArrayList<>();
                for (Msg c : it.comments) l.add(comment(c, it.capsule.tz));
                return ok("response_data", m("comments", l));
            }
            case "get_likes.php": {
                User me = me(q);
                List<Object> l = new ArrayList<>();
                for (User u : sorted(item(me, s(q, "ref_id")).likes)) l.add(friendData(me, u));
                return ok("response_data", m("users", l));
            }
            case "send_message.php": {
                User me = me(q);
                chat(me, s(q, "friend_id"));
                if (s(q, "message").isEmpty()) throw new Fail("1", "invalid parameters");
                messages.add(msg(me, s(q, "friend_id"), s(q, "message"), s(q, "type")));
                return ok();
            }
            case "get_user_message_after.php":
            case "get_group_message_after.php":
            case "get_user_message_before.php": {
                User me = me(q);
                long id = parseInt(s(q, "id"));
                boolean before = path.endsWith("before.php");
                List<Msg> l = new ArrayList<>();
                for (Msg x : chat(me, s(q, "friend_id"))) {
                    // polls (after a given id) bring the others' messages: the app shows its own at once
                    if (before ? Long.parseLong(x.id) < id : Long.parseLong(x.id) > id && (id == 0 || x.from != me)) l.add(x);
                }
                if (before || id == 0) l = l.subList(Math.max(0, l.size() - CHAT_PAGE), l.size());
                TimeZone tz = zone(s(q, "zone"));
                SimpleDateFormat f = format("MM-dd-yyyy HH:mm:ss", tz != null ? tz : TimeZone.getDefault());
                List<Object> out = new ArrayList<>();
                for (Msg x : l) {
                    out.add(m("mid", x.id, "id", x.from.id, "name", x.from.name, "username", x.from.username,
                            "picture_url", x.from.picture, "message", x.text, "type", x.type, "created_on", f.format(x.time)));
                }
                return ok("messages", out);
            }
            default: return null;
        }
    }

    // ---- accounts ----

    private Object register(Map<String, Part> q) {
        String username = s(q, "username").trim(), email = s(q, "email").trim(), name = s(q, "name").trim();
        if (username.isEmpty() || email.isEmpty() || name.isEmpty() || s(q, "password").isEmpty()) throw new Fail("2", "invalid parameters");
        if (find(u -> u.username.equalsIgnoreCase(username)) != null) throw new Fail("2", "username not available");
        if (find(u -> u.email.equalsIgnoreCase(email)) != null) throw new Fail("2", "email already registered");
        User u = newUser(name, username, email, s(q, "phone").trim(), s(q, "password"));
        u.fbid = s(q, "fbid");
        return session(u, true);
    }

    private Object login(Map<String, Part> q) {
        String name = s(q, "username").trim(), password = s(q, "password");
        User u = find(x -> (x.username.equalsIgnoreCase(name) || x.email.equalsIgnoreCase(name)) && x.password.equals(password));
        if (u == null || password.isEmpty()) throw new Fail("1", "invalid username or password");
        return session(u, false);
    }

    /** Finds the user by third_party_id (else by email, and links it), or creates one. */
    private Object thirdPartyLogin(Map<String, Part> q) {
        String fbid = s(q, "third_party_id"), email = s(q, "email").trim();
        if (fbid.isEmpty()) throw new Fail("1", "invalid parameters");
        User u = find(x -> x.fbid.equals(fbid));
        if (u == null && !email.isEmpty()) u = find(x -> x.email.equalsIgnoreCase(email));
        boolean created = u == null;
        if (created) u = newUser(s(q, "name"), s(q, "username"), email, "", "");
        u.fbid = fbid;
        if (u.picture.isEmpty()) u.picture = s(q, "image_url");
        return session(u, created);
    }

    private User newUser(String name, String username, String email, String phone, String password) {
        User u = new User();
        u.id = id();
        u.name = name;
        u.username = username;
        u.email = email;
        u.phone = phone;
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    private Object session(User u, boolean created) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.id);
        return ok("response_data", m("access_token", token, "new_user", created ? "1" : "0",
                "user_data", m("id", u.id, "name", u.name, "username", u.username, "email", u.email,
                        "phone", u.phone, "picture_url", u.picture, "third_party_id", u.fbid)));
    }

    private Object updateUserInfo(Map<String, Part> q) {
        User me = me(q);
        if (!me.password.equals(s(q, "old_password"))) throw new Fail("1", "old password is incorrect");
        if (s(q, "new_password").isEmpty()) throw new Fail("1", "invalid parameters");
        me.password = s(q, "new_password");
        return ok();
    }

    // ---- friends ----

    private Object searchUser(Map<String, Part> q) {
        User me = me(q);
        String key = s(q, "user_keywords").trim().toLowerCase();
        List<Object> l = new ArrayList<>();
        for (User u : sorted(users.values())) {
            if (u != me && (u.name + "\n" + u.username + "\n" + u.email).toLowerCase().contains(key)) l.add(friendData(me, u));
        }
        return ok("response_data", m("users", l));
    }

    private Object viewUserProfile(Map<String, Part> q) {
        User me = me(q), u = user(s(q, "user_id"));
        List<Object> l = new ArrayList<>();
        for (User f : sorted(u.friends)) l.add(friendData(me, f));
        return ok("response_data", m("users", l), "profile", m("id", u.id, "name", u.name, "username", u.username,
                "email", u.email, "status", status(me, u), "picture_url", u.picture));
    }

    private Object inviteFriend(Map<String, Part> q) {
        User me = me(q);
        String id = s(q, "friend_id"), type = s(q, "type");
        User u = type.equals("USERID") ? users.get(id) : find(x -> matches(x, type, id));
        if (u == null) throw new Fail("1", "user not registered");
        if (u == me) throw new Fail("1", "you can't invite yourself");
        String status = status(me, u);
        if (status.equals("1")) throw new Fail("1", "already friends");
        if (status.equals("2")) throw new Fail("1", "friend request already sent");
        if (status.equals("3")) throw new Fail("1", "this user has already sent you a friend request");
        String invite = id();
        invites.put(invite, new User[]{me, u});
        note(u, me, "FRIEND_INVITE", invite, me.name + " sent you a friend request");
        return ok();
    }

    private Object respondFriendRequest(Map<String, Part> q) {
        User me = me(q);
        String id = s(q, "invite_id");
        User[] invite = invites.get(id);
        if (invite == null || invite[1] != me) throw new Fail("1", "friend request not found");
        return answerInvite(id, s(q, "accept").equals("y"));
    }

    private Object answerInvite(String id, boolean accept) {
        User[] invite = invites.remove(id);
        if (accept) {
            invite[0].friends.add(invite[1]);
            invite[1].friends.add(invite[0]);
            note(invite[0], invite[1], "FRIEND_REQUEST_ACCEPT", invite[1].id, invite[1].name + " accepted your friend request");
        }
        return ok();
    }

    /** "1" friends (or the user itself), "2" request sent, "3" request received, "0" none. */
    private String status(User me, User u) {
        return u == me || me.friends.contains(u) ? "1" : invite(me, u) != null ? "2" : invite(u, me) != null ? "3" : "0";
    }

    private String invite(User from, User to) {
        for (Map.Entry<String, User[]> e : invites.entrySet()) {
            if (e.getValue()[0] == from && e.getValue()[1] == to) return e.getKey();
        }
        return null;
    }

    private static boolean matches(User u, String type, String id) {
        switch (type) {
            case "EMAIL": return !u.email.isEmpty() && u.email.equalsIgnoreCase(id);
            case "PHONE": return !id.isEmpty() && !u.phone.isEmpty() && last10(u.phone).equals(last10(id));
            case "FB": return !u.fbid.isEmpty() && u.fbid.equals(id);
            default: return false;
        }
    }

    private static String last10(String phone) {
        String p = phone.replace(" ", "");
        return p.substring(Math.max(0, p.length() - 10));
    }

    private Map<String, Object> friendData(User me, User u) {
        return m("id", u.id, "name", u.name, "username", u.username, "picture_url", u.picture, "friend_status", status(me, u));
    }

    // ---- notifications ----

    private Object getNotification(Map<String, Part> q) {
        User me = me(q);
        List<Object> l = new ArrayList<>();
        int unread = 0;
        for (Notif n : notifs) {
            if (n.to != me) continue;
            if (n.read.equals("0")) unread++;
            l.add(0, m("id", n.id, "read", n.read, "datetime", ago(n.time), "notification_owner_id", n.from.id,
                    "notification_owner_name", n.from.name, "notification_owner_thumb_url", n.from.picture,
                    "description", n.desc, "type", n.type, "ref_id", n.ref, "attachment_url", url(n.attach),
                    "a_id", n.aId, "album_name", n.album, "album_count", n.count, "comment", n.comment));
        }
        return ok("response_data", m("notifications", l, "unread_count", String.valueOf(unread)));
    }

    private Notif note(User to, User from, String type, String ref, String desc) {
        Notif n = new Notif();
        n.id = id();
        n.to = to;
        n.from = from;
        n.type = type;
        n.ref = ref;
        n.desc = desc;
        notifs.add(n);
        return n;
    }

    private void albumInvite(Capsule c, User from, User to) {
        Notif n = note(to, from, "ALBUM_INVITE", c.id, from.name + " added you to the capsule " + c.name);
        n.aId = c.id;
        n.album = c.name;
    }

    private Notif itemNote(Item it, User from, String type, String desc) {
        Notif n = note(it.owner, from, type, it.id, desc);
        n.aId = it.capsule.id;
        n.album = it.capsule.name;
        n.attach = it.thumb;
        return n;
    }

    /** Capsules whose publish time has passed become delivered; members of one with media are told. */
    private void deliver() {
        for (Capsule c : capsules.values()) {
            if (c.delivered || c.publish > System.currentTimeMillis()) continue;
            c.delivered = true;
            if (c.items.isEmpty()) continue;
            for (User u : c.members) {
                Notif n = note(u, c.owner, "ALBUM_DELIVERED", c.id, c.owner.name + "'s capsule " + c.name + " has been delivered");
                n.aId = c.id;
                n.album = c.name;
                n.count = String.valueOf(c.items.size());
                n.attach = c.items.get(0).thumb;
            }
        }
    }

    // ---- capsules ----

    private Object createAlbum(Map<String, Part> q) {
        User me = me(q);
        Capsule c = new Capsule();
        c.name = s(q, "name").trim();
        c.tz = TimeZone.getTimeZone(s(q, "timezone"));
        if (!c.tz.getID().equals(s(q, "timezone"))) c.tz = new SimpleTimeZone(parseInt(s(q, "zone")) * 1000, "GMT");
        try {
            SimpleDateFormat f = format("yyyy-MM-dd HH:mm:ss", c.tz);
            f.setLenient(false);
            c.publish = f.parse(s(q, "publish_date")).getTime();
        } catch (ParseException e) {
            throw new Fail("1", "invalid parameters");
        }
        if (c.name.isEmpty()) throw new Fail("1", "invalid parameters");
        c.id = id();
        c.owner = me;
        c.priv = s(q, "is_private");
        c.created = System.currentTimeMillis();
        c.members.add(me);
        for (String id : s(q, "member_invites").split(",")) {
            if (users.containsKey(id)) c.members.add(users.get(id));
        }
        addMedia(me, Arrays.asList(c), q);
        capsules.put(c.id, c);
        for (User u : c.members) {
            if (u != me) albumInvite(c, me, u);
        }
        return ok();
    }

    /** Stores the media<N> parts (with media<N>_thumb and caption<N>) as items of each capsule. */
    private int addMedia(User me, List<Capsule> cs, Map<String, Part> q) {
        int n = 0;
        for (Map.Entry<String, Part> e : q.entrySet()) {
            if (!e.getKey().matches("media\\d+")) continue;
            Part p = e.getValue(), thumb = q.get(e.getKey() + "_thumb");
            String file = store(p);
            for (Capsule c : cs) {
                Item it = new Item();
                it.id = id();
                it.capsule = c;
                it.owner = me;
                it.video = p.type.startsWith("video") || p.filename.toLowerCase().endsWith(".mp4");
                it.file = file;
                it.thumb = thumb != null ? store(thumb) : file;
                it.caption = s(q, "caption" + e.getKey().substring(5));
                c.items.add(it);
                items.put(it.id, it);
            }
            n++;
        }
        return n;
    }

    private String store(Part p) {
        int dot = p.filename.lastIndexOf('.');
        String name = id() + (dot >= 0 ? p.filename.substring(dot) : p.type.startsWith("video") ? ".mp4" : ".jpg");
        media.put(name, p);
        return name;
    }

    private Capsule capsule(User me, String id) {
        Capsule c = capsules.get(id);
        if (c == null || !c.members.contains(me)) throw new Fail("1", "album not found");
        return c;
    }

    private Item item(User me, String id) {
        Item it = items.get(id);
        if (it == null || !it.capsule.members.contains(me)) throw new Fail("1", "item not found");
        return it;
    }

    /** A capsule in the live-list shape; dates in the caller's zone, else in the capsule's. */
    private Map<String, Object> live(Capsule c, TimeZone tz) {
        List<Object> us = new ArrayList<>();
        for (User u : c.members) us.add(m("uid", u.id, "uname", u.name, "picture_url", u.picture));
        int videos = 0;
        for (Item it : c.items) videos += it.video ? 1 : 0;
        return m("id", c.id, "name", c.name, "create_date", date(c.created, tz, c), "publish_date", date(c.publish, tz, c),
                "owner", c.owner.id, "owner_name", c.owner.name, "owner_image", c.owner.picture,
                "photo_count", String.valueOf(c.items.size() - videos), "video_count", String.valueOf(videos),
                "is_private", c.priv, "users", us);
    }

    /** The user's delivered capsules with media whose name contains key, newest first. */
    private List<Object> delivered(User me, String key, TimeZone tz) {
        List<Capsule> cs = new ArrayList<>();
        for (Capsule c : capsules.values()) {
            if (c.delivered && !c.items.isEmpty() && c.members.contains(me) && c.name.toLowerCase().contains(key.toLowerCase())) cs.add(c);
        }
        cs.sort((a, b) -> a.publish != b.publish ? Long.compare(b.publish, a.publish) : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id)));
        List<Object> l = new ArrayList<>();
        for (Capsule c : cs) {
            l.add(m("capsule_id", c.id, "name", c.name, "publish_date", date(c.publish, tz, c),
                    "picture_url", c.owner.picture, "is_private", c.priv, "capsule", slings(c, me, tz)));
        }
        return l;
    }

    private List<Object> slings(Capsule c, User me, TimeZone tz) {
        List<Object> l = new ArrayList<>();
        for (Item it : c.items) {
            l.add(m("id", it.id, "liked", it.likes.contains(me) ? "1" : "0",
                    "media_type", it.video ? "VIDEO" : "PHOTO", "media_url", url(it.file), "media_thumb", url(it.thumb),
                    "media_text", it.caption, "owner_name", it.owner.name, "owner_thumb", it.owner.picture,
                    "like_count", String.valueOf(it.likes.size()), "comment_count", String.valueOf(it.comments.size()),
                    "publish_date", date(c.publish, tz, c)));
        }
        return l;
    }

    private Map<String, Object> comment(Msg c, TimeZone tz) {
        return m("owner_name", c.from.name, "owner_thumb", c.from.picture, "text", c.text,
                "created_on", format("dd MMM yyyy HH:mm", tz).format(c.time));
    }

    // ---- chat ----

    private Msg msg(User from, String to, String text, String type) {
        Msg x = new Msg();
        x.id = id();
        x.from = from;
        x.to = to;
        x.text = text;
        x.type = type;
        return x;
    }

    /** The conversation with a user, or a capsule's group chat when the id is a capsule's. */
    private List<Msg> chat(User me, String other) {
        boolean group = capsules.containsKey(other);
        if (group) capsule(me, other);
        else user(other);
        List<Msg> l = new ArrayList<>();
        for (Msg x : messages) {
            if (group ? x.to.equals(other) : (x.from == me && x.to.equals(other)) || (x.from.id.equals(other) && x.to.equals(me.id))) l.add(x);
        }
        return l;
    }

    // ---- helpers ----

    private User me(Map<String, Part> q) {
        User u = users.get(tokens.get(s(q, "AUTH")));
        if (u == null) throw new Fail("4", "Login expired: unknown access token");
        return u;
    }

    private User user(String id) {
        User u = users.get(id);
        if (u == null) throw new Fail("1", "user not found");
        return u;
    }

    private User find(Predicate<User> p) {
        for (User u : users.values()) {
            if (p.test(u)) return u;
        }
        return null;
    }

    private static List<User> sorted(Collection<User> us) {
        List<User> l = new ArrayList<>(us);
        l.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return l;
    }

    private String id() {
        return String.valueOf(++seq);
    }

    private String url(String file) {
        return file.isEmpty() ? "" : base + "/media/" + file;
    }

    private static String s(Map<String, Part> q, String name) {
        Part p = q.get(name);
        return p == null ? "" : p.text();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The zone given as a UTC offset in seconds, or null when there is none. */
    private static TimeZone zone(String seconds) {
        return seconds.trim().matches("-?\\d+") ? new SimpleTimeZone(parseInt(seconds) * 1000, "GMT") : null;
    }

    private static SimpleDateFormat format(String pattern, TimeZone tz) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(tz);
        return f;
    }

    private static String date(long time, TimeZone tz, Capsule c) {
        return format("dd MMM yyyy HH:mm", tz != null ? tz : c.tz).format(time);
    }

    /** How long ago, e.g. "5 minutes" (the app adds " ago" where it wants it). */
    private static String ago(long time) {
        long s = Math.max(0, (System.currentTimeMillis() - time) / 1000);
        long n = s < 60 ? s : s < 3600 ? s / 60 : s < 86400 ? s / 3600 : s / 86400;
        String unit = s < 60 ? "second" : s < 3600 ? "minute" : s < 86400 ? "hour" : "day";
        return n + " " + unit + (n == 1 ? "" : "s");
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = m("response_code", "0", "response_message", "success");
        m.putAll(m(kv));
        return m;
    }

    private static void put(Map<String, Part> q, String name, String value) {
        Part p = new Part();
        p.name = name;
        p.data = value.getBytes(StandardCharsets.UTF_8);
        q.put(name, p);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** multipart/form-data: each part after "--boundary", headers, a blank line, then its bytes. */
    private static void multipart(byte[] b, String boundary, Map<String, Part> q) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (i >= 0) {
            int start = i + delimiter.length - 2;
            if (start + 2 > b.length || (b[start] == '-' && b[start + 1] == '-')) break;
            int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = head < 0 ? -1 : indexOf(b, delimiter, head + 4);
            if (end < 0) break;
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            Part p = new Part();
            p.name = group(headers, "[;\\s]name=\"([^\"]*)\"");
            p.filename = group(headers, "filename=\"([^\"]*)\"");
            p.type = group(headers, "(?im)^content-type:\\s*([^;\\r\\n]+)").trim();
            p.data = Arrays.copyOfRange(b, head + 4, end);
            q.put(p.name, p);
            i = end + 2;
        }
    }

    private static String group(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : "";
    }

    private static int indexOf(byte[] b, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (b[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
