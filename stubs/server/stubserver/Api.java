// Stand-in for the app's back end (not served here): the endpoints of StubServer, one handler per
// method and path that the app's request classes build.
package stubserver;

import stubserver.State.*;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Req;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;

import static stubserver.State.m;
import static stubserver.StubServer.route;

/** The endpoints. Paths are those of the app's request classes; /hub/... answers as its plain twin. */
class Api {

    private static State s;
    private static boolean routed;

    static void install(State state) {
        s = state;
        s.objects.put(s.bucket + "/avatars/default.png", png(new Color(0x9E9E9E)));
        s.objects.put(s.bucket + "/icons/space.png", png(new Color(0x3F51B5)));
        s.objects.put(s.bucket + "/icons/board.png", png(new Color(0x009688)));
        for (String k : new String[]{"avatars/default.png", "icons/space.png", "icons/board.png"}) s.objectTypes.put(s.bucket + "/" + k, "image/png");
        if (routed) return;
        routed = true;

        // ---- codes, accounts, sessions ----
        route("POST", "/verification_codes", Api::sendCode);
        route("POST", "/verification_codes/verify", Api::verifyCode);
        route("POST", "/register", Api::register);
        route("POST", "/register/wechat", Api::register);
        route("POST", "/register/weibo", Api::register);
        route("POST", "/login", Api::login);
        route("POST", "/login/wechat", Api::login);
        route("POST", "/login/weibo", Api::login);
        route("DELETE", "/logout", r -> {
            me(r);
            s.sessions.remove(r.token);
            return m();
        });
        route("PATCH", "/user/reset_password", Api::resetPassword);
        route("GET", "/user", r -> s.session(me(r), r.token));
        route("PATCH", "/user", Api::updateUser);
        route("POST", "/user/avatar", Api::avatar);
        route("PATCH", "/user/avatar", Api::avatar);
        route("POST", "/user/bind_mobile", Api::bindMobile);
        route("PATCH", "/user/phone_number", Api::changeMobile);
        route("POST", "/user/bind_wechat", r -> bindThird(r, "wechat"));
        route("POST", "/user/bind_weibo", r -> bindThird(r, "weibo"));
        route("DELETE", "/user/unbind_mobile", r -> unbind(r, "mobile"));
        route("DELETE", "/user/unbind_wechat", r -> unbind(r, "wechat"));
        route("DELETE", "/user/unbind_weibo", r -> unbind(r, "weibo"));
        route("GET", "/validates/username", Api::checkName);
        route("POST", "/validates/username", Api::checkName);
        route("GET", "/user/permissions", r -> s.roles(opt(r)));
        route("POST", "/user/aliyun_sts_token", Api::sts);

        // ---- invitations ----
        route("GET", "/invitation_codes/setting", r -> m("enable_invitation_code", s.invitationRequired, "myapp_url", s.base + "/share"));
        route("GET", "/invitation_codes/check", r -> {
            Invitation i = s.invitations.get(r.need("code"));
            return m("available", i != null && i.inviteeId == null);
        });
        route("GET", "/user/invitation_codes", Api::myInvitations);
        route("POST", "/user/invitation_codes", Api::newInvitation);

        // ---- users ----
        route("GET", "/users/{}", r -> s.session(user(r.args[0]), null));
        route("GET", "/users/{}/topics", r -> {
            User u = user(r.args[0]);
            return cursor("topics", liveTopics(t -> t.userId.equals(u.id)), t -> t.id, s::topic, r, "size", 10);
        });
        route("GET", "/users/{}/replies", r -> {
            User u = user(r.args[0]);
            List<Reply> list = new ArrayList<>();
            for (Reply x : s.replies.values()) if (!x.deleted && x.userId.equals(u.id) && liveTopic(x.topicId) != null) list.add(0, x);
            return cursor("replies", list, x -> x.id, x -> s.reply(x, 0), r, "size", 10);
        });
        route("DELETE", "/users/{}/topics", r -> {
            admin(r);
            User u = user(r.args[0]);
            for (Topic t : s.topics.values()) if (t.userId.equals(u.id)) t.deleted = true;
            return m();
        });
        route("DELETE", "/users/{}/replies", r -> {
            admin(r);
            User u = user(r.args[0]);
            for (Reply x : s.replies.values()) if (x.userId.equals(u.id)) x.deleted = true;
            return m();
        });
        route("GET", "/search/users", r -> {
            String v = r.need("value").toLowerCase(Locale.ROOT);
            List<User> list = new ArrayList<>();
            for (User u : s.users.values()) if (u.username.toLowerCase(Locale.ROOT).contains(v)) list.add(u);
            list.sort(Comparator.comparing((User u) -> !u.username.equalsIgnoreCase(v)));
            return page("users", list, s::user, r, 10);
        });
        route("POST", "/blocked_users", r -> {
            User me = me(r), u = user(r.need("user_id"));
            if (u.id.equals(me.id)) throw new Fail(422, "invalid_param");
            s.blocked.computeIfAbsent(me.id, k -> new HashSet<>()).add(u.id);
            return m();
        });
        route("DELETE", "/blocked_users", r -> {
            s.blocked.getOrDefault(me(r).id, new HashSet<>()).remove(user(r.need("user_id")).id);
            return m();
        });
        route("GET", "/blocked_users/{}", r -> m("blocked", s.blocked.getOrDefault(me(r).id, new HashSet<>()).contains(user(r.args[0]).id)));
        route("POST", "/banned_users", Api::ban);
        route("DELETE", "/banned_users", r -> {
            User me = admin(r), u = user(r.need("user_id"));
            u.banEnd = 0;
            s.note(u.id, "user_unban", me, n -> { });
            return m();
        });

        // ---- space ----
        route("GET", "/space", r -> s.space());
        route("PATCH", "/spaces/{}", Api::updateSpace);
        route("PATCH", "/space", Api::updateSpace);
        route("GET", "/admin/statistics", Api::statistics);
        route("GET", "/banners", r -> {
            List<Banner> list = new ArrayList<>();
            for (Banner b : s.banners.values()) if (r.get("banner_type") == null || r.get("banner_type").equals(b.bannerType)) list.add(b);
            list.sort(Comparator.comparingInt(b -> b.position));
            return page("banners", list, s::banner, r, 10);
        });
        route("POST", "/banners", r -> saveBanner(r, new Banner()));
        route("PATCH", "/banners/{}", r -> saveBanner(r, banner(r.args[0])));
        route("DELETE", "/banners/{}", r -> {
            admin(r);
            s.banners.remove(banner(r.args[0]).id);
            int i = 1;
            for (Banner b : sortedBanners()) b.position = i++;
            return m();
        });

        // ---- boards ----
        route("GET", "/boards", r -> page("boards", s.liveBoards(), s::board, r, 20));
        route("POST", "/boards", r -> saveBoard(r, null));
        route("GET", "/boards/{}", r -> s.board(board(r.args[0])));
        route("PATCH", "/boards/{}", r -> saveBoard(r, board(r.args[0])));
        route("DELETE", "/boards/{}", r -> {
            admin(r);
            Board b = board(r.args[0]);
            b.deleted = true;
            for (Topic t : s.topics.values()) if (t.boardId.equals(b.id)) t.deleted = true;
            s.renumberBoards();
            return m();
        });
        route("GET", "/boards/{}/topics", r -> {
            Board b = board(r.args[0]);
            return cursor("topics", liveTopics(t -> t.boardId.equals(b.id)), t -> t.id, s::topic, r, "size", 10);
        });
        route("GET", "/boards/{}/moderators", r -> {
            List<User> list = new ArrayList<>();
            for (String id : board(r.args[0]).moderators) if (s.users.containsKey(id)) list.add(s.users.get(id));
            return page("moderators", list, s::user, r, 20);
        });
        route("POST", "/boards/{}/moderators", r -> {
            admin(r);
            Board b = board(r.args[0]);
            User u = user(r.need("user_id"));
            if (!b.moderators.contains(u.id)) {
                if (b.moderators.size() >= 5) throw new Fail(422, "moderators_count_exceeded");
                b.moderators.add(u.id);
            }
            return m();
        });
        route("DELETE", "/boards/{}/moderators/{}", r -> {
            admin(r);
            board(r.args[0]).moderators.remove(r.args[1]);
            return m();
        });

        // ---- topics ----
        route("GET", "/topics", r -> cursor("topics", liveTopics(t -> r.get("board_id") == null || t.boardId.equals(r.get("board_id"))),
                t -> t.id, s::topic, r, "size", 10));
        route("POST", "/boards/{}/topics", Api::publishTopic);
        route("GET", "/topics/{}", r -> {
            Topic t = topic(r.args[0]);
            t.views++;
            return s.topicDetail(t, opt(r));
        });
        route("PATCH", "/topics/{}", Api::updateTopic);
        route("DELETE", "/topics/{}", r -> {
            User me = me(r);
            Topic t = topic(r.args[0]);
            if (!t.userId.equals(me.id) && !s.moderates(me, t.boardId)) throw new Fail(403, "permission_denied");
            t.deleted = true;
            if (!t.userId.equals(me.id)) s.note(t.userId, "topic_deleted", me, n -> n.topicId = t.id);
            return m();
        });
        route("GET", "/topics/{}/replies", r -> {
            Topic t = topic(r.args[0]);
            List<Reply> list = new ArrayList<>();
            for (Reply x : s.replies.values()) if (!x.deleted && x.parentId == null && x.topicId.equals(t.id)) list.add(x);
            int kids = r.num("child_replies_size", 3);
            return cursor("replies", list, x -> x.id, x -> s.reply(x, kids), r, "count", 10);
        });
        route("POST", "/topics/{}/replies", Api::publishReply);
        route("GET", "/topics/{}/repliers", r -> {
            Topic t = topic(r.args[0]);
            LinkedHashSet<User> set = new LinkedHashSet<>();
            for (Reply x : s.replies.values()) if (!x.deleted && x.topicId.equals(t.id)) set.add(s.users.get(x.userId));
            return page("users", new ArrayList<>(set), s::user, r, 50);
        });
        route("POST", "/topics/{}/reactions", r -> react(r, r.need("reaction"), true));
        route("DELETE", "/topics/{}/reactions/{}", r -> react(r, r.args[1], false));
        route("GET", "/replies/{}", r -> {
            Reply x = reply(r.args[0]);
            liveTopicOr404(x.topicId);
            return s.reply(x, Integer.MAX_VALUE);
        });
        route("GET", "/replies/{}/child_replies", r -> cursor("replies", s.children(reply(r.args[0])), x -> x.id,
                x -> s.reply(x, -1), r, "count", 20));
        route("DELETE", "/replies/{}", r -> {
            User me = me(r);
            Reply x = reply(r.args[0]);
            Topic t = liveTopicOr404(x.topicId);
            if (!x.userId.equals(me.id) && !s.moderates(me, t.boardId)) throw new Fail(403, "permission_denied");
            x.deleted = true;
            if (!x.userId.equals(me.id)) s.note(x.userId, "reply_deleted", me, n -> {
                n.topicId = t.id;
                n.replyId = x.id;
            });
            return m();
        });
        route("GET", "/user/favorited_topics", r -> {
            List<Topic> list = new ArrayList<>();
            for (String id : s.favorites.getOrDefault(me(r).id, new LinkedHashSet<>())) if (liveTopic(id) != null) list.add(0, liveTopic(id));
            return page("topics", list, s::topic, r, 10);
        });
        route("POST", "/user/favorited_topics", r -> {
            User me = me(r);
            Topic t = topic(r.need("topic_id"));
            if (!s.favorites.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(t.id)) throw new Fail(422, "already_favorited");
            s.note(t.userId, "topic_favorited", me, n -> n.topicId = t.id);
            return m();
        });
        route("DELETE", "/user/favorited_topics", r -> {
            if (!s.favorites.getOrDefault(me(r).id, new LinkedHashSet<>()).remove(r.need("topic_id"))) throw new Fail(422, "not_yet_favorited");
            return m();
        });
        route("POST", "/closed_topics", r -> closeTopic(r, true));
        route("DELETE", "/closed_topics", r -> closeTopic(r, false));
        route("POST", "/reports", Api::report);
        // Special topics open a board's page (their id is a board id): one per board.
        route("GET", "/special_topics", r -> page("special_topics", s.liveBoards(),
                b -> m("id", b.id, "name", b.name, "image", m("url", s.boardImage(b))), r, 20));
        route("GET", "/search/topics", Api::searchTopics);

        // ---- notifications ----
        route("GET", "/notifications", r -> {
            User me = me(r);
            List<Note> list = new ArrayList<>();
            long before = r.get("before") == null ? Long.MAX_VALUE : State.micros(r.get("before"));
            for (Note n : s.notes) if (n.receiverId.equals(me.id) && n.ts < before) list.add(0, n);
            int count = r.num("count", 30);
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < list.size() && i < count; i++) out.add(s.note(list.get(i)));
            return m("notifications", out, "meta", State.meta(list.size() > count));
        });
        route("POST", "/notification_reads", r -> {
            User me = me(r);
            for (Note n : s.notes) if (n.receiverId.equals(me.id) && (r.get("id") == null || n.id.equals(r.get("id")))) n.read = true;
            return m();
        });
        route("DELETE", "/notifications/{}", r -> {
            User me = me(r);
            if (!s.notes.removeIf(n -> n.id.equals(r.args[0]) && n.receiverId.equals(me.id))) throw new Fail(404, "not_found");
            return m();
        });

        // ---- letters ----
        route("GET", "/messages", r -> {
            User me = me(r);
            long after = r.get("after") == null ? 0 : State.micros(r.get("after"));
            List<Letter> list = new ArrayList<>();
            for (Letter l : s.letters) if (l.ts >= after && (l.senderId.equals(me.id) || l.receiverId.equals(me.id))) list.add(l);
            int size = r.num("size", 50);
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < list.size() && i < size; i++) out.add(s.letter(list.get(i)));
            return m("messages", out, "meta", State.meta(list.size() > size));
        });
        route("GET", "/conversations", Api::conversations);
        route("GET", "/conversations/{}/messages", r -> {
            User me = me(r);
            String channel = channelOf(r.args[0], me);
            long before = r.get("before") == null ? Long.MAX_VALUE : State.micros(r.get("before"));
            List<Letter> list = new ArrayList<>();
            for (Letter l : s.letters) if (l.channel.equals(channel) && l.ts < before) list.add(0, l);
            int size = r.num("size", 15);
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < list.size() && i < size; i++) out.add(s.letter(list.get(i)));
            return m("messages", out, "meta", State.meta(list.size() > size));
        });
        route("POST", "/conversations/{}/messages", Api::sendLetter);
        route("POST", "/conversations/{}/read", r -> {
            User me = me(r);
            String channel = channelOf(r.args[0], me);
            for (Letter l : s.letters) if (l.channel.equals(channel) && l.receiverId.equals(me.id)) l.read = true;
            return m();
        });
        route("GET", "/subscriptions", r -> {
            User me = me(r);
            List<String> list = new ArrayList<>();
            list.add("/users/" + me.id);
            for (Letter l : s.letters) if ((l.senderId.equals(me.id) || l.receiverId.equals(me.id)) && !list.contains(l.channel)) list.add(l.channel);
            return m("subscriptions", list);
        });

        // ---- link preview, object store, web pages ----
        route("POST", "/api/v1/url_previews", Api::urlPreview, false);
        route("POST", "/staging/api/v1/url_previews", Api::urlPreview, false);
        for (String method : new String[]{"GET", "PUT", "DELETE"}) {
            route(method, "/oss/{}/{*}", r -> StubServer.object(r, r.args[0] + "/" + r.args[1]), false);
            route(method, "/" + s.bucket + "/{*}", r -> StubServer.object(r, s.bucket + "/" + r.args[0]), false);
        }
        route("GET", "/share", r -> html(esc(s.spaceName), "<h1>" + esc(s.spaceName) + "</h1><p>" + esc(s.spaceDescription) + "</p>"));
        route("GET", "/share/images/cards/{}", r -> {
            List<String> codes = Arrays.asList("default", "link", "video", "music", "file", "shop", "app");
            int i = codes.indexOf(r.args[0].replace(".png", ""));
            if (i < 0) throw new Fail(404, "not_found");
            return new Raw(200, "image/png", png(Color.getHSBColor(i / 7f, 0.5f, 0.8f)));
        });
        route("GET", "/share/post/{}", r -> {
            Topic t = topic(r.args[0]);
            return html(esc(t.title), "<h1>" + esc(t.title) + "</h1><p>" + esc(s.users.get(t.userId).username) + "</p>"
                    + "<meta property=\"og:description\" content=\"" + esc(t.excerpt) + "\">" + t.body);
        });
        route("POST", "/_stubserver/stop", r -> {
            if (!String.valueOf(ProcessHandle.current().pid()).equals(r.get("pid"))) throw new Fail(403, "permission_denied");
            new Thread(() -> {
                try {
                    Thread.sleep(100); // lets this answer go out first
                } catch (InterruptedException ignored) {
                }
                StubServer.stop();
            }).start();
            return m();
        }, false);
        route("GET", "/privacy", r -> html("Privacy", "<h1>Privacy</h1><p>" + esc(s.spaceName)
                + " keeps your phone number, your posts and your letters on its server and shows your posts to its members.</p>"));
    }

    // ---- helpers ----

    static User opt(Req r) {
        User u = r.token == null ? null : s.users.get(s.sessions.get(r.token));
        if (u != null) s.activeDays.add(LocalDate.now() + "|" + u.id);
        return u;
    }

    static User me(Req r) {
        User u = opt(r);
        if (u == null) throw new Fail(401, "unauthorized");
        return u;
    }

    static User admin(Req r) {
        User u = me(r);
        if (!s.isAdmin(u)) throw new Fail(403, "permission_denied");
        return u;
    }

    static User speaker(Req r) {
        User u = me(r);
        if (s.banned(u)) throw new Fail(403, "user_was_banned");
        return u;
    }

    static User user(String id) {
        User u = id == null ? null : s.users.get(id);
        if (u == null) throw new Fail(404, "not_found_user");
        return u;
    }

    static Board board(String id) {
        Board b = id == null ? null : s.boards.get(id);
        if (b == null || b.deleted) throw new Fail(404, "not_found_board");
        return b;
    }

    static Topic liveTopic(String id) {
        Topic t = id == null ? null : s.topics.get(id);
        return t == null || t.deleted ? null : t;
    }

    static Topic topic(String id) {
        Topic t = liveTopic(id);
        if (t == null) throw new Fail(404, "not_found_topic");
        return t;
    }

    static Topic liveTopicOr404(String id) {
        Topic t = liveTopic(id);
        if (t == null) throw new Fail(404, "not_found_reply");
        return t;
    }

    static Reply reply(String id) {
        Reply x = id == null ? null : s.replies.get(id);
        if (x == null || x.deleted) throw new Fail(404, "not_found_reply");
        return x;
    }

    static Banner banner(String id) {
        Banner b = id == null ? null : s.banners.get(id);
        if (b == null) throw new Fail(404, "not_found");
        return b;
    }

    static List<Banner> sortedBanners() {
        List<Banner> list = new ArrayList<>(s.banners.values());
        list.sort(Comparator.comparingInt(b -> b.position));
        return list;
    }

    /** Live topics, newest first. */
    static List<Topic> liveTopics(Predicate<Topic> p) {
        List<Topic> list = new ArrayList<>();
        for (Topic t : s.topics.values()) if (!t.deleted && !s.boards.get(t.boardId).deleted && p.test(t)) list.add(0, t);
        return list;
    }

    /** A page of a list: params page (from 1) and per_page. */
    static <T> Map<String, Object> page(String key, List<T> list, Function<T, Object> view, Req r, int per) {
        int page = Math.max(1, r.num("page", 1)), size = Math.max(1, r.num("per_page", per));
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) out.add(view.apply(list.get(i)));
        return m(key, out, "meta", State.meta(list.size() > page * size));
    }

    /** The items after the one whose id is the param after (else the page of param page, from 1). */
    static <T> Map<String, Object> cursor(String key, List<T> list, Function<T, String> id, Function<T, Object> view, Req r, String sizeKey, int def) {
        int size = Math.max(1, r.num(sizeKey, r.num("per_page", def)));
        int start = (Math.max(1, r.num("page", 1)) - 1) * size;
        if (r.get("after") != null) {
            start = list.size();
            for (int i = 0; i < list.size(); i++) if (id.apply(list.get(i)).equals(r.get("after"))) start = i + 1;
        }
        List<Object> out = new ArrayList<>();
        for (int i = start; i < list.size() && i < start + size; i++) out.add(view.apply(list.get(i)));
        return m(key, out, "meta", State.meta(list.size() > start + size));
    }

    static void checkPhone(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail(422, "invalid_phone_number");
    }

    /** Why a name cannot be used ("blank", "too_short", "too_long", "invalid", "already_used"), or null. */
    static String nameFault(String name, User self) {
        if (name == null || name.trim().isEmpty()) return "blank";
        if (name.length() < 2) return "too_short";
        if (name.length() > 20) return "too_long";
        if (!name.matches("[A-Za-z0-9_\\-\\u4e00-\\u9fa5]+")) return "invalid";
        User other = s.userByName(name);
        if (other != null && other != self) return "already_used";
        return null;
    }

    static String newSession(User u) {
        s.activeDays.add(LocalDate.now() + "|" + u.id);
        return s.login(u);
    }

    /** Stores an uploaded image (multipart part, or name[file] Base64 + name[filename]); its URL or null. */
    static String image(Req r, String name, String dir) {
        byte[] data = r.files.get(name);
        String file = State.newId() + ".jpg";
        if (data == null && r.get(name + "[file]") != null) {
            try {
                data = Base64.getMimeDecoder().decode(r.get(name + "[file]"));
            } catch (IllegalArgumentException e) {
                throw new Fail(422, "invalid_param");
            }
            if (r.get(name + "[filename]") != null && r.get(name + "[filename]").endsWith(".png")) file = State.newId() + ".png";
        }
        if (data == null) return null;
        String key = s.bucket + "/" + dir + "/" + file;
        s.objects.put(key, data);
        s.objectTypes.put(key, file.endsWith(".png") ? "image/png" : "image/jpeg");
        return s.objectUrl(dir + "/" + file);
    }

    static Invitation invitation(Req r) {
        if (!s.invitationRequired) return null;
        String code = r.get("invitation_code");
        Invitation i = code == null ? null : s.invitations.get(code);
        if (i == null) throw new Fail(422, "invalid_invitation_code");
        if (i.inviteeId != null) throw new Fail(422, "invitation_code_used");
        return i;
    }

    static User newUser(String name, Invitation inv) {
        User u = s.addUser(name, null, null);
        if (inv != null) {
            inv.inviteeId = u.id;
            u.invitedWith = inv.code;
        }
        return u;
    }

    static String esc(String t) {
        return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] png(Color color) {
        try {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accounts ----

    static Object sendCode(Req r) {
        String phone = r.need("phone_number"), reason = r.need("reason");
        checkPhone(phone);
        User owner = s.userByPhone(phone);
        switch (reason) {
            case "registration":
                if (owner != null) throw new Fail(422, "already_registered");
                break;
            case "reset_password":
                if (owner == null) throw new Fail(422, "unbound_account");
                break;
            case "bind_mobile":
            case "change_phone_number":
                if (owner != null) throw new Fail(422, "already_bound");
                break;
            default:
                throw new Fail(422, "invalid_param");
        }
        Code c = new Code();
        c.phone = phone;
        c.reason = reason;
        c.code = s.newCode();
        s.codes.add(c);
        // The code is printed to this server's console rather than sent to the phone, so a tester
        // reads it there and passes it to the verification step.
        System.out.println("stub server: code " + c.code + " for " + phone + " (" + reason + ")");
        return m();
    }

    static Object verifyCode(Req r) {
        Code c = s.code(r.need("phone_number"), r.need("reason"));
        boolean ok = c != null && c.code.equals(r.get("code"));
        if (ok) c.verified = true;
        return m("verified", ok);
    }

    /** Takes a verified code of this phone and reason (once), or fails. */
    static void useCode(String phone, String reason) {
        Code c = s.code(phone, reason);
        if (c == null || !c.verified) throw new Fail(422, c == null ? "not_yet_verified_phone_number" : "not_yet_verified_code");
        s.codes.remove(c);
    }

    static Object register(Req r) {
        String kind = r.path.endsWith("/wechat") || r.get("wechat[uid]") != null ? "wechat"
                : r.path.endsWith("/weibo") || r.get("weibo[uid]") != null ? "weibo" : "mobile";
        String phone = null, uid = null;
        if (kind.equals("mobile")) {
            phone = r.need("phone_number");
            checkPhone(phone);
            if (s.userByPhone(phone) != null) throw new Fail(422, "already_registered");
            r.need("password");
        } else {
            uid = r.need(kind + "[uid]");
            if (byThirdParty(kind, uid) != null) throw new Fail(422, "already_registered");
        }
        String fault = nameFault(r.get("username"), null);
        if (fault != null) throw new Fail(422, fault);
        Invitation inv = invitation(r);
        if (phone != null) useCode(phone, "registration");
        User u = newUser(r.get("username"), inv);
        u.phone = phone;
        u.password = phone == null ? null : r.get("password");
        if (kind.equals("wechat")) u.wechat = uid;
        if (kind.equals("weibo")) u.weibo = uid;
        u.avatar = image(r, "avatar", "avatars");
        if (u.avatar == null) u.avatar = r.get("avatar_url");
        return s.session(u, newSession(u));
    }

    static User byThirdParty(String kind, String uid) {
        for (User u : s.users.values()) if (uid.equals(kind.equals("wechat") ? u.wechat : u.weibo)) return u;
        return null;
    }

    static Object login(Req r) {
        String kind = r.path.endsWith("/wechat") || r.get("wechat[uid]") != null ? "wechat"
                : r.path.endsWith("/weibo") || r.get("weibo[uid]") != null ? "weibo" : "mobile";
        User u;
        if (kind.equals("mobile")) {
            String phone = r.need("phone_number");
            checkPhone(phone);
            u = s.userByPhone(phone);
            if (u == null) throw new Fail(422, "wrong_phone_number");
            if (u.password == null) throw new Fail(422, "not_support_password");
            if (!u.password.equals(r.get("password"))) throw new Fail(422, "wrong_password");
        } else {
            String uid = r.need(kind + "[uid]");
            u = byThirdParty(kind, uid);
            if (u == null) { // the first sign-in with this account makes the user
                String fault = nameFault(r.get("username"), null);
                if (fault != null) throw new Fail(422, fault.equals("already_used") ? "username_already_used" : "invalid_username");
                u = newUser(r.get("username"), invitation(r));
                if (kind.equals("wechat")) u.wechat = uid;
                else u.weibo = uid;
                u.avatar = image(r, "avatar", "avatars");
                if (u.avatar == null) u.avatar = r.get("avatar_url");
            }
        }
        return s.session(u, newSession(u));
    }

    static Object resetPassword(Req r) {
        String phone = r.need("phone_number"), pwd = r.need("new_password");
        User u = s.userByPhone(phone);
        if (u == null) throw new Fail(422, "unbound_account");
        useCode(phone, "reset_password");
        u.password = pwd;
        s.sessions.values().removeIf(id -> id.equals(u.id));
        return m();
    }

    static Object updateUser(Req r) {
        User u = me(r);
        if (r.params.containsKey("username")) {
            String fault = nameFault(r.params.get("username"), u);
            if (fault != null) throw new Fail(422, fault);
            u.username = r.params.get("username");
        }
        if (r.params.containsKey("bio")) {
            if (r.params.get("bio").length() > 100) throw new Fail(422, "invalid_bio");
            u.bio = r.params.get("bio");
        }
        return s.session(u, r.token);
    }

    static Object avatar(Req r) {
        User u = me(r);
        String url = image(r, "avatar", "avatars");
        if (url == null) throw new Fail(422, "invalid_param");
        u.avatar = url;
        return m("url", url);
    }

    static Object checkName(Req r) {
        String fault = nameFault(r.get("username"), opt(r));
        return m("validate", fault == null, "code", fault);
    }

    static Object bindMobile(Req r) {
        User u = me(r);
        String phone = r.need("phone_number");
        checkPhone(phone);
        if (u.phone != null) throw new Fail(422, "already_bound");
        if (s.userByPhone(phone) != null) throw new Fail(422, "already_registered");
        String pwd = r.need("password");
        useCode(phone, s.code(phone, "bind_mobile") != null ? "bind_mobile" : "registration");
        u.phone = phone;
        u.password = pwd;
        return m();
    }

    static Object changeMobile(Req r) {
        User u = me(r);
        String phone = r.need("phone_number");
        checkPhone(phone);
        if (s.userByPhone(phone) != null) throw new Fail(422, "already_bound");
        useCode(phone, "change_phone_number");
        u.phone = phone;
        return s.session(u, r.token);
    }

    static Object bindThird(Req r, String kind) {
        User u = me(r);
        String uid = r.need(kind + "[uid]");
        if (byThirdParty(kind, uid) != null || (kind.equals("wechat") ? u.wechat : u.weibo) != null) throw new Fail(422, "already_bound");
        if (kind.equals("wechat")) u.wechat = uid;
        else u.weibo = uid;
        return s.session(u, r.token);
    }

    static Object unbind(Req r, String kind) {
        User u = me(r);
        List<String> methods = s.loginMethods(u);
        if (!methods.contains(kind)) throw new Fail(422, "unbound");
        if (methods.size() == 1) throw new Fail(422, "no_other_login_methods");
        if (kind.equals("mobile")) {
            u.phone = null;
            u.password = null;
        } else if (kind.equals("wechat")) {
            u.wechat = null;
        } else {
            u.weibo = null;
        }
        return s.session(u, r.token);
    }

    static Object sts(Req r) {
        User u = me(r);
        String reason = r.get("reason") == null ? "topic" : r.need("reason");
        String expiration = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
                .format(java.time.LocalDateTime.now(ZoneOffset.UTC).plusHours(1));
        // These credentials are random ids made here, not keys issued by Alibaba Cloud STS. The
        // expiry is an hour ahead in UTC, and "local" with this server's bucket name points
        // uploads at this server's own object routes.
        return m("access_key_id", "STS." + State.newId().substring(0, 16), "access_key_secret", State.newId(),
                "security_token", State.newId() + State.newId(), "expiration", expiration, "session_name", u.id,
                "oss_area", "local", "oss_bucket_name", s.bucket,
                // letters' files are read by both users, so they share one folder
                "oss_dir_name", reason.equals("message") ? "messages" : reason + "s/" + u.id);
    }

    static Object myInvitations(Req r) {
        User me = me(r);
        List<Invitation> list = new ArrayList<>();
        for (Invitation i : s.invitations.values()) {
            if (!i.ownerId.equals(me.id)) continue;
            String cat = r.get("category") == null ? "all" : r.get("category");
            if (cat.equals("all") || (cat.equals("used") == (i.inviteeId != null))) list.add(i);
        }
        Map<String, Object> page = page("invitation_codes", list,
                i -> m("code", i.code, "invitee", s.user(s.users.get(i.inviteeId))), r, 10);
        page.put("meta", m("more", ((Map<?, ?>) page.get("meta")).get("more"), "remaining", String.valueOf(remaining(me))));
        return page;
    }

    static int remaining(User me) {
        int made = 0;
        for (Invitation i : s.invitations.values()) if (i.ownerId.equals(me.id)) made++;
        return Math.max(0, State.INVITATIONS_PER_USER - made);
    }

    static Object newInvitation(Req r) {
        User me = me(r);
        if (remaining(me) == 0) throw new Fail(422, "not_enabled");
        Invitation i = new Invitation();
        i.code = State.newId().substring(0, 6).toUpperCase(Locale.ROOT); // InvitationActivity takes six characters
        i.ownerId = me.id;
        s.invitations.put(i.code, i);
        return m("code", i.code);
    }

    static Object ban(Req r) {
        User me = admin(r), u = user(r.need("user_id"));
        if (u == me || s.isAdmin(u)) throw new Fail(422, "cannot_banned");
        double hours;
        try {
            hours = Double.parseDouble(r.need("end_time"));
        } catch (NumberFormatException e) {
            throw new Fail(422, "invalid_end_time");
        }
        if (hours <= 0) throw new Fail(422, "invalid_end_time");
        u.banEnd = System.currentTimeMillis() / 1000 + Math.round(hours * 3600);
        s.note(u.id, "user_banned", me, n -> n.endTs = u.banEnd);
        return m();
    }

    // ---- space ----

    static Object updateSpace(Req r) {
        admin(r);
        if (r.params.containsKey("name")) {
            String name = r.params.get("name").trim();
            if (name.isEmpty() || name.length() > 30) throw new Fail(422, "invalid");
            s.spaceName = name;
        }
        if (r.params.containsKey("description")) s.spaceDescription = r.params.get("description");
        String icon = image(r, "icon", "icons");
        if (icon != null) s.spaceIcon = icon;
        return s.space();
    }

    static Object statistics(Req r) {
        admin(r);
        int days = 7;
        String period = r.get("period");
        if (period != null && period.matches("\\d+d")) days = Integer.parseInt(period.substring(0, period.length() - 1));
        List<Object> list = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (int d = 0; d < days; d++) {
            LocalDate day = today.minusDays(d);
            int dau = 0, users = 0, topics = 0, replies = 0;
            for (String a : s.activeDays) if (a.startsWith(day + "|")) dau++;
            for (User u : s.users.values()) if (!State.day(u.created).isAfter(day)) users++;
            for (Topic t : s.topics.values()) if (State.day(t.ts).equals(day)) topics++;
            for (Reply x : s.replies.values()) if (State.day(x.ts).equals(day)) replies++;
            list.add(m("date", day.toString(), "data", m("dau_count", dau, "users_count", users, "topics_count", topics,
                    "replies_count", replies, "space_id", s.spaceId)));
        }
        return m("statistics", list);
    }

    static Object saveBanner(Req r, Banner b) {
        admin(r);
        boolean isNew = b.id == null;
        if (r.params.containsKey("title")) b.title = r.params.get("title");
        if (r.params.containsKey("subtitle")) b.subtitle = r.params.get("subtitle");
        if (r.get("ad") != null) b.ad = r.get("ad").equals("1") || r.get("ad").equals("true");
        if (r.get("banner_type") != null) b.bannerType = r.get("banner_type");
        if (r.get("jumpable[type]") != null) b.jumpType = r.get("jumpable[type]");
        if (r.get("jumpable[id]") != null) b.jumpId = r.get("jumpable[id]");
        if (r.get("jumpable[url]") != null) b.jumpUrl = r.get("jumpable[url]");
        String img = image(r, "image", "banners");
        if (img != null) b.image = img;
        if (isNew) {
            if (b.image == null || b.title == null) throw new Fail(422, "invalid_param");
            b.id = State.newId();
            b.position = s.banners.size() + 1;
            s.banners.put(b.id, b);
        }
        if (r.get("position") != null) {
            List<Banner> list = sortedBanners();
            list.remove(b);
            list.add(Math.max(0, Math.min(list.size(), r.num("position", 1) - 1)), b);
            int i = 1;
            for (Banner x : list) x.position = i++;
        }
        return s.banner(b);
    }

    static Object saveBoard(Req r, Board b) {
        admin(r);
        boolean isNew = b == null;
        if (isNew) {
            b = new Board();
            b.id = State.newId();
            b.created = s.now();
            b.position = Integer.MAX_VALUE;
        }
        if (isNew || r.params.containsKey("name")) {
            String name = r.need("name").trim();
            for (Board o : s.liveBoards()) if (o != b && o.name.equals(name)) throw new Fail(422, "already_exists");
            b.name = name;
        }
        if (r.params.containsKey("description")) b.description = r.params.get("description");
        String img = image(r, "image", "boards");
        if (img != null) b.image = img;
        if (isNew) s.boards.put(b.id, b);
        if (r.get("position") != null || isNew) {
            List<Board> list = s.liveBoards();
            list.remove(b);
            int at = r.get("position") == null ? list.size() : Math.max(0, Math.min(list.size(), r.num("position", 1) - 1));
            list.add(at, b);
            int i = 1;
            for (Board x : list) x.position = i++;
        }
        return s.board(b);
    }

    // ---- topics and replies ----

    static Object publishTopic(Req r) {
        User me = speaker(r);
        Board b = board(r.args[0]);
        String title = r.get("title"), body = r.get("body") == null ? "" : r.get("body");
        if (title == null || title.trim().isEmpty()) throw new Fail(422, "no_text");
        if (title.length() > 100 || body.length() > 50000) throw new Fail(422, "text_too_long");
        Topic t = s.addTopic(me, b.id, title.trim(), body);
        t.attachmentUrl = r.get("attachment_url");
        t.attachmentType = t.attachmentUrl == null ? null : r.get("attachment_type") == null ? "image" : r.get("attachment_type");
        for (String id : State.mentions(body)) s.note(id, "mentioned_in_topic", me, n -> n.topicId = t.id);
        return s.topicDetail(t, me);
    }

    static Object updateTopic(Req r) {
        User me = me(r);
        Topic t = topic(r.args[0]);
        boolean own = t.userId.equals(me.id), mod = s.moderates(me, t.boardId);
        if (!own && !mod) throw new Fail(403, "permission_denied");
        if (r.get("title") != null) t.title = r.get("title").trim();
        if (r.params.containsKey("body")) {
            t.body = r.params.get("body");
            t.excerpt = State.excerpt(t.body);
        }
        if (r.params.containsKey("attachment_url")) {
            t.attachmentUrl = r.get("attachment_url");
            t.attachmentType = t.attachmentUrl == null ? null : r.get("attachment_type") == null ? "image" : r.get("attachment_type");
        }
        if (r.get("board_id") != null && !r.get("board_id").equals(t.boardId)) {
            if (!mod) throw new Fail(403, "permission_denied");
            Board b = board(r.get("board_id"));
            t.boardId = b.id;
            s.note(t.userId, "topic_moved", me, n -> {
                n.topicId = t.id;
                n.boardId = b.id;
            });
        }
        return s.topicDetail(t, me);
    }

    static Object publishReply(Req r) {
        User me = speaker(r);
        Topic t = topic(r.args[0]);
        if (t.closed) throw new Fail(422, "topic_was_closed");
        String body = r.get("body") == null ? "" : r.get("body");
        if (body.trim().isEmpty() && r.get("attachment[url]") == null) throw new Fail(422, "no_text");
        if (body.length() > 5000) throw new Fail(422, "text_too_long");
        Reply parent = null;
        if (r.get("parent_id") != null) {
            parent = reply(r.get("parent_id"));
            if (parent.parentId != null) parent = reply(parent.parentId);
            if (!parent.topicId.equals(t.id)) throw new Fail(404, "not_found_reply");
        }
        Reply x = new Reply();
        x.id = State.newId();
        x.topicId = t.id;
        x.userId = me.id;
        x.body = body;
        x.ts = s.now();
        x.attUrl = r.get("attachment[url]");
        if (x.attUrl != null) {
            x.attType = r.get("attachment[type]") == null ? "image" : r.get("attachment[type]");
            x.attW = r.get("attachment[meta][w]");
            x.attH = r.get("attachment[meta][h]");
        }
        if (parent == null) {
            int floor = 0;
            for (Reply o : s.replies.values()) if (o.topicId.equals(t.id) && o.parentId == null) floor++;
            x.floor = floor + 1;
        } else {
            x.parentId = parent.id;
        }
        s.replies.put(x.id, x);
        Set<String> mentioned = State.mentions(body);
        if (parent == null) {
            if (!mentioned.contains(t.userId)) s.note(t.userId, "topic_replied", me, n -> {
                n.topicId = t.id;
                n.replyId = x.id;
            });
            for (String id : mentioned) s.note(id, "mentioned_in_parent_reply", me, n -> {
                n.topicId = t.id;
                n.replyId = x.id;
            });
        } else {
            Reply p = parent;
            if (!mentioned.contains(p.userId)) s.note(p.userId, "reply_replied", me, n -> {
                n.topicId = t.id;
                n.parentReplyId = p.id;
                n.childReplyId = x.id;
            });
            for (String id : mentioned) s.note(id, "mentioned_in_child_reply", me, n -> {
                n.topicId = t.id;
                n.parentReplyId = p.id;
                n.childReplyId = x.id;
            });
        }
        return s.reply(x, Integer.MAX_VALUE);
    }

    static Object react(Req r, String kind, boolean add) {
        User me = speaker(r);
        Topic t = topic(r.args[0]);
        if (!Arrays.asList(State.REACTIONS).contains(kind)) throw new Fail(422, "invalid_param");
        Set<String> who = t.reactions.computeIfAbsent(kind, k -> new LinkedHashSet<>());
        if (add) {
            if (who.add(me.id)) s.note(t.userId, "topic_reacted", me, n -> {
                n.topicId = t.id;
                n.reaction = kind;
            });
        } else {
            who.remove(me.id);
        }
        return m("reactions_count", s.reactionsCount(t), "my_reactions", s.myReactions(t, me));
    }

    static Object closeTopic(Req r, boolean close) {
        User me = me(r);
        Topic t = topic(r.need("topic_id"));
        if (!s.moderates(me, t.boardId)) throw new Fail(403, "permission_denied");
        t.closed = close;
        return m();
    }

    static Object report(Req r) {
        me(r);
        String type = r.need("reportable_type"), id = r.need("reportable_id");
        if (type.equals("Topic") ? liveTopic(id) == null : !type.equals("Reply") || !s.replies.containsKey(id) || s.replies.get(id).deleted)
            throw new Fail(404, "not_found_reportable");
        String text = r.get("text_reason");
        if (r.get("reason") == null && text == null) throw new Fail(422, "no_text_reason");
        if (text != null && text.length() > 200) throw new Fail(422, "text_reason_too_long");
        Map<String, String> report = new LinkedHashMap<>(r.params);
        report.put("user_id", opt(r).id);
        s.reports.add(report);
        return m();
    }

    static Object searchTopics(Req r) {
        String v = r.need("value");
        String low = v.toLowerCase(Locale.ROOT);
        List<Topic> list = liveTopics(t -> t.title.toLowerCase(Locale.ROOT).contains(low) || State.plain(t.body).toLowerCase(Locale.ROOT).contains(low));
        return page("topics", list, t -> m("id", t.id, "title", mark(t.title, v), "body", mark(State.excerpt(t.body), v),
                "replies_count", String.valueOf(s.repliesCount(t)), "views_count", String.valueOf(t.views), "ts", State.ts(t.ts),
                "user", s.user(s.users.get(t.userId)), "board", s.board(s.boards.get(t.boardId))), r, 10);
    }

    /** Wraps the first match of v in text with <em></em>. */
    static String mark(String text, String v) {
        int i = text.toLowerCase(Locale.ROOT).indexOf(v.toLowerCase(Locale.ROOT));
        return i < 0 ? text : text.substring(0, i) + "<em>" + text.substring(i, i + v.length()) + "</em>" + text.substring(i + v.length());
    }

    // ---- letters ----

    static String channelOf(String channel, User me) {
        User other = s.partner(channel, me);
        if (other == null) throw new Fail(404, "channel_not_found");
        return State.channel(me.id, other.id);
    }

    static Object conversations(Req r) {
        User me = me(r);
        Map<String, List<Letter>> byChannel = new LinkedHashMap<>();
        for (int i = s.letters.size() - 1; i >= 0; i--) {
            Letter l = s.letters.get(i);
            if (l.senderId.equals(me.id) || l.receiverId.equals(me.id)) byChannel.computeIfAbsent(l.channel, k -> new ArrayList<>()).add(l);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (List<Letter> ls : byChannel.values()) {
            Letter top = ls.get(0);
            int unread = 0;
            for (Letter l : ls) if (l.receiverId.equals(me.id) && !l.read) unread++;
            String partner = top.senderId.equals(me.id) ? top.receiverId : top.senderId;
            list.add(m("channel", top.channel, "partner", s.user(s.users.get(partner)), "top_message", s.letter(top), "unread_count", unread));
        }
        return page("conversations", list, c -> c, r, 10);
    }

    static Object sendLetter(Req r) {
        User me = speaker(r);
        User other = s.partner(r.args[0], me);
        if (other == null) throw new Fail(404, "channel_not_found");
        if (s.blocked.getOrDefault(other.id, new HashSet<>()).contains(me.id)) throw new Fail(403, "user_was_blocked");
        String type = r.get("media_type") == null ? "text" : r.get("media_type");
        String text = r.get("text");
        String key = r.get("attachment[key]");
        if (type.equals("text") && (text == null || text.trim().isEmpty())) throw new Fail(422, "no_text");
        if (text != null && text.length() > 2000) throw new Fail(422, "text_too_long");
        if (!type.equals("text") && !type.equals("location") && key == null) throw new Fail(422, "no_attachment_url");
        Letter l = new Letter();
        l.id = State.newId();
        l.channel = State.channel(me.id, other.id);
        l.senderId = me.id;
        l.receiverId = other.id;
        l.text = text == null ? "" : text;
        l.mediaType = type;
        l.key = key;
        l.uniqueId = r.get("unique_id") == null ? State.newId() : r.get("unique_id");
        l.ts = s.now();
        s.letters.add(l);
        Map<String, Object> json = s.letter(l);
        StubServer.push(other.id, json);
        return json;
    }

    static Object urlPreview(Req r) {
        String url = r.need("url");
        if (!url.matches("(?i)https?://[^\\s/]+.*")) throw new Fail(422, "invalid");
        String host = java.net.URI.create(url.replace(" ", "%20")).getHost();
        Map<String, String> meta = StubServer.preview(url);
        if (meta == null) meta = new HashMap<>();
        String ogType = meta.getOrDefault("og:type", "");
        String type = url.matches("(?i).*\\.(pdf|zip|rar|7z|doc|docx|xls|xlsx|ppt|pptx|apk)([?#].*)?") ? "file"
                : ogType.startsWith("video") ? "video" : ogType.startsWith("music") ? "music"
                : ogType.startsWith("product") ? "shop" : "link";
        Map<String, Object> card = m("url", url, "title", meta.getOrDefault("og:title", url),
                "short_desc", meta.getOrDefault("og:description", meta.getOrDefault("description", "")),
                "sitename", meta.getOrDefault("og:site_name", host), "thumbnail", meta.getOrDefault("og:image", meta.get("icon")), "type", type);
        return m("status", 200, "code", "ok", "card", card);
    }
}
