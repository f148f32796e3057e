// Stand-in for the app's back end (not served here): the in-memory data of StubServer, and the JSON
// views of it that the app's response classes and models parse.
package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Everything the server knows. Handlers run one at a time (StubServer locks on the instance), so
 * plain collections are used. Tests read it through StubServer.state().
 */
public class State {

    public static class User {
        public String id, username, bio = "", phone, password, wechat, weibo, avatar;
        public long created, banEnd; // micros, seconds
        public String invitedWith;
    }

    public static class Board {
        public String id, name, description, image;
        public int position;
        public long created;
        public final List<String> moderators = new ArrayList<>();
        public boolean deleted;
    }

    public static class Topic {
        public String id, boardId, userId, title, body, excerpt, attachmentUrl, attachmentType;
        public long ts;
        public int views;
        public boolean closed, deleted;
        public final Map<String, Set<String>> reactions = new LinkedHashMap<>(); // kind -> user ids
    }

    public static class Reply {
        public String id, topicId, userId, parentId, body, attUrl, attType, attW, attH;
        public long ts;
        public int floor;
        public boolean deleted;
    }

    public static class Note {
        public String id, receiverId, kind, notifierId, topicId, replyId, parentReplyId, childReplyId, boardId, reaction;
        public long ts, endTs;
        public boolean read;
    }

    public static class Letter {
        public String id, channel, senderId, receiverId, text, mediaType, uniqueId, key;
        public long ts;
        public boolean read;
    }

    public static class Banner {
        public String id, bannerType = "home", title, subtitle, image, jumpType, jumpId, jumpUrl;
        public boolean ad;
        public int position;
    }

    public static class Code {
        public String phone, reason, code;
        public boolean verified;
    }

    public static class Invitation {
        public String code, ownerId, inviteeId;
    }

    public static final String[] REACTIONS = {"thumbsup", "joy", "scream", "thinking_face", "thumbsdown"};
    public static final int INVITATIONS_PER_USER = 5;

    public final String base;
    public final String bucket = "baob-files";
    public String spaceId = newId(), spaceName = "Baob", spaceDescription = "", spaceIcon, webmasterId;
    public final String spaceIdentifier = "baob";
    public final long spaceCreated;
    /** When true, registration needs an unused invitation code. Tests may switch it. */
    public boolean invitationRequired;

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> sessions = new HashMap<>(); // token -> user id
    public final Map<String, Board> boards = new LinkedHashMap<>();
    public final Map<String, Topic> topics = new LinkedHashMap<>();
    public final Map<String, Reply> replies = new LinkedHashMap<>();
    public final List<Note> notes = new ArrayList<>();
    public final List<Letter> letters = new ArrayList<>();
    public final Map<String, Banner> banners = new LinkedHashMap<>();
    public final List<Code> codes = new ArrayList<>();
    public final Map<String, Invitation> invitations = new LinkedHashMap<>();
    public final Map<String, LinkedHashSet<String>> favorites = new HashMap<>(); // user -> topics
    public final Map<String, Set<String>> blocked = new HashMap<>(); // user -> blocked users
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final Set<String> activeDays = new HashSet<>(); // "yyyy-MM-dd|userId"
    /** Objects of the object store, by "bucket/key". */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    public final Map<String, String> objectTypes = new ConcurrentHashMap<>();

    private long lastTs;
    private final Random random = new Random();

    public State(String base) {
        this.base = base;
        spaceCreated = now();
        Board board = new Board();
        board.id = newId();
        board.name = "General";
        board.description = "";
        board.position = 1;
        board.created = spaceCreated;
        boards.put(board.id, board);
    }

    // ---- for tests ----

    /** The last code sent to this phone for any reason, or null. */
    public synchronized String lastCode(String phone) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (codes.get(i).phone.equals(phone)) return codes.get(i).code;
        }
        return null;
    }

    /** The last code sent to this phone for this reason, or null. */
    public synchronized String lastCode(String phone, String reason) {
        Code c = code(phone, reason);
        return c == null ? null : c.code;
    }

    /** Makes an account as registration does (the first one runs the space); phone may be null. */
    public synchronized User addUser(String username, String phone, String password) {
        User u = new User();
        u.id = newId();
        u.username = username;
        u.phone = phone;
        u.password = password;
        u.created = now();
        users.put(u.id, u);
        if (webmasterId == null) webmasterId = u.id;
        return u;
    }

    /** A new session of the user; its token. */
    public synchronized String login(User u) {
        String token = newId();
        sessions.put(token, u.id);
        return token;
    }

    /** Posts a topic as the user would, in the first board when boardId is null. */
    public synchronized Topic addTopic(User u, String boardId, String title, String body) {
        Topic t = new Topic();
        t.id = newId();
        t.boardId = boardId != null ? boardId : liveBoards().get(0).id;
        t.userId = u.id;
        t.title = title;
        t.body = body;
        t.excerpt = excerpt(body);
        t.ts = now();
        topics.put(t.id, t);
        return t;
    }

    public synchronized User userByName(String name) {
        for (User u : users.values()) if (u.username.equals(name)) return u;
        return null;
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    // ---- helpers ----

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Current time in microseconds, strictly increasing. */
    public long now() {
        long t = System.currentTimeMillis() * 1000;
        lastTs = Math.max(t, lastTs + 1);
        return lastTs;
    }

    public static String ts(long micros) {
        return String.format(Locale.US, "%d.%06d", micros / 1000000, micros % 1000000);
    }

    public static long micros(String ts) {
        return Math.round(Double.parseDouble(ts) * 1e6);
    }

    public static LocalDate day(long micros) {
        return Instant.ofEpochMilli(micros / 1000).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public String newCode() {
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }

    public Code code(String phone, String reason) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            Code c = codes.get(i);
            if (c.phone.equals(phone) && c.reason.equals(reason)) return c;
        }
        return null;
    }

    public boolean banned(User u) {
        return u != null && u.banEnd * 1000 > System.currentTimeMillis();
    }

    public boolean isAdmin(User u) {
        return u != null && u.id.equals(webmasterId);
    }

    public boolean moderates(User u, String boardId) {
        if (u == null) return false;
        if (isAdmin(u)) return true;
        Board b = boards.get(boardId);
        return b != null && b.moderators.contains(u.id);
    }

    public List<Board> liveBoards() {
        List<Board> list = new ArrayList<>();
        for (Board b : boards.values()) if (!b.deleted) list.add(b);
        list.sort(Comparator.comparingInt((Board b) -> b.position).thenComparingLong(b -> b.created));
        return list;
    }

    /** Gives the live boards positions 1..n in their current order. */
    public void renumberBoards() {
        int i = 1;
        for (Board b : liveBoards()) b.position = i++;
    }

    public String avatarUrl(User u) {
        return u.avatar != null ? u.avatar : base + "/" + bucket + "/avatars/default.png";
    }

    public String boardImage(Board b) {
        return b.image != null ? b.image : base + "/" + bucket + "/icons/board.png";
    }

    public String objectUrl(String key) {
        return base + "/" + bucket + "/" + key;
    }

    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    private static final Pattern AT = Pattern.compile("@\\[([A-Za-z0-9]{32}):([^\\]]+)\\]");

    /** Plain text of an HTML body, mention tokens as "@name". */
    public static String plain(String html) {
        if (html == null) return "";
        String s = TAG.matcher(html).replaceAll(" ");
        s = AT.matcher(s).replaceAll("@$2");
        s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
        return s.replaceAll("\\s+", " ").trim();
    }

    public static String excerpt(String html) {
        String s = plain(html);
        return s.length() > 140 ? s.substring(0, 140) : s;
    }

    /** Ids of the users mentioned with @[id:name] tokens. */
    public static Set<String> mentions(String text) {
        Set<String> ids = new LinkedHashSet<>();
        if (text == null) return ids;
        Matcher m = AT.matcher(text);
        while (m.find()) ids.add(m.group(1));
        return ids;
    }

    public void note(String receiverId, String kind, User notifier, java.util.function.Consumer<Note> fill) {
        if (receiverId == null || !users.containsKey(receiverId)) return;
        if (notifier != null && receiverId.equals(notifier.id)) return;
        Note n = new Note();
        n.id = newId();
        n.receiverId = receiverId;
        n.kind = kind;
        n.notifierId = notifier == null ? null : notifier.id;
        n.ts = now();
        fill.accept(n);
        notes.add(n);
    }

    public static String channel(String a, String b) {
        return a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
    }

    /** The other user of a channel (or the channel itself when it is a user id), or null. */
    public User partner(String channel, User me) {
        if (users.containsKey(channel) && !channel.equals(me.id)) return users.get(channel);
        String[] ids = channel.split("_");
        if (ids.length != 2) return null;
        if (ids[0].equals(me.id)) return users.get(ids[1]);
        if (ids[1].equals(me.id)) return users.get(ids[0]);
        return null;
    }

    // ---- JSON views ----

    public static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    public static Map<String, Object> meta(boolean more) {
        return m("more", more);
    }

    /** The User model. */
    public Map<String, Object> user(User u) {
        if (u == null) return null;
        String url = avatarUrl(u);
        return m("id", u.id, "username", u.username, "avatar", m("url", url), "avatar_url", url,
                "badges", badges(u), "bio", u.bio);
    }

    /** Bit 1: admin, bit 0: moderator of some board (as StringUtils.compUserBadge reads it). */
    public int badges(User u) {
        int b = isAdmin(u) ? 2 : 0;
        for (Board board : boards.values()) if (!board.deleted && board.moderators.contains(u.id)) b |= 1;
        return b;
    }

    public List<String> loginMethods(User u) {
        List<String> list = new ArrayList<>();
        if (u.phone != null) list.add("mobile");
        if (u.wechat != null) list.add("wechat");
        if (u.weibo != null) list.add("weibo");
        return list;
    }

    /** SessionResponse: the user as seen by itself (token != null) or by others. */
    public Map<String, Object> session(User u, String token) {
        int topicsCount = 0, repliesCount = 0;
        for (Topic t : topics.values()) if (!t.deleted && t.userId.equals(u.id)) topicsCount++;
        for (Reply r : replies.values()) if (!r.deleted && r.userId.equals(u.id)) repliesCount++;
        Map<String, Object> s = m("id", u.id, "username", u.username, "level", 1, "score", topicsCount * 2 + repliesCount,
                "level_string", "Lv1", "topics_count", topicsCount, "replies_count", repliesCount, "bio", u.bio,
                "ban_end_ts", u.banEnd, "badges", badges(u), "avatar", m("url", avatarUrl(u)));
        if (token != null) {
            s.put("country_code", u.phone == null ? "" : "86");
            s.put("phone_number", u.phone == null ? "" : u.phone);
            s.put("login_methods", loginMethods(u));
            s.put("push_id", u.id);
            s.put("access_token", m("token", token));
            s.put("last_space", space());
        }
        return s;
    }

    /** SpaceResponse (and the Space model). */
    public Map<String, Object> space() {
        return m("id", spaceId, "name", spaceName, "description", spaceDescription,
                "icon", m("url", spaceIcon != null ? spaceIcon : base + "/" + bucket + "/icons/space.png"),
                "identifier", spaceIdentifier, "created_ts", ts(spaceCreated), "join_mode", "open",
                "question", m(), "webmaster", user(users.get(webmasterId)), "users_count", String.valueOf(users.size()));
    }

    /** The Board model (also BoardInfoResponse / CreateBoardResponse). */
    public Map<String, Object> board(Board b) {
        if (b == null) return null;
        int count = 0, today = 0, repliesCount = 0;
        LocalDate now = LocalDate.now();
        for (Topic t : topics.values()) {
            if (t.deleted || !t.boardId.equals(b.id)) continue;
            count++;
            if (day(t.ts).equals(now)) today++;
            for (Reply r : replies.values()) if (!r.deleted && r.topicId.equals(t.id)) repliesCount++;
        }
        List<Object> mods = new ArrayList<>();
        for (String id : b.moderators) if (users.containsKey(id)) mods.add(user(users.get(id)));
        return m("id", b.id, "name", b.name, "description", b.description == null ? "" : b.description,
                "image", m("url", boardImage(b)), "moderators", mods, "position", b.position,
                "topics_count", count, "today_topics_count", today, "replies_count", repliesCount);
    }

    public int repliesCount(Topic t) {
        int n = 0;
        for (Reply r : replies.values()) if (!r.deleted && r.topicId.equals(t.id)) n++;
        return n;
    }

    /** The Topic model. */
    public Map<String, Object> topic(Topic t) {
        if (t == null) return null;
        return m("id", t.id, "title", t.title, "excerpt", t.excerpt, "attachment_url", t.attachmentUrl,
                "attachment_type", t.attachmentType, "replies_count", String.valueOf(repliesCount(t)),
                "views_count", String.valueOf(t.views), "ts", ts(t.ts), "user", user(users.get(t.userId)),
                "board", board(boards.get(t.boardId)), "board_id", t.boardId, "deleted", t.deleted, "closed", t.closed);
    }

    public Map<String, Object> reactionsCount(Topic t) {
        Map<String, Object> c = new LinkedHashMap<>();
        for (String k : REACTIONS) c.put(k, t.reactions.containsKey(k) ? t.reactions.get(k).size() : 0);
        return c;
    }

    public List<String> myReactions(Topic t, User me) {
        List<String> list = new ArrayList<>();
        if (me != null) for (Map.Entry<String, Set<String>> e : t.reactions.entrySet()) if (e.getValue().contains(me.id)) list.add(e.getKey());
        return list;
    }

    /** TopicDetailResponse (and PublishTopicResponse). */
    public Map<String, Object> topicDetail(Topic t, User me) {
        List<String> mine = myReactions(t, me);
        return m("id", t.id, "title", t.title, "ts", ts(t.ts), "reactions_count", reactionsCount(t), "my_reactions", mine,
                "my_reaction", mine, "body", t.body, "user", user(users.get(t.userId)), "excerpt", t.excerpt,
                "attachment_type", t.attachmentType, "attachment_url", t.attachmentUrl, "replies_count", repliesCount(t),
                "views_count", t.views, "favorited", me != null && favorites.getOrDefault(me.id, new LinkedHashSet<>()).contains(t.id),
                "closed", t.closed, "board", board(boards.get(t.boardId)));
    }

    public List<Reply> children(Reply parent) {
        List<Reply> list = new ArrayList<>();
        for (Reply r : replies.values()) if (!r.deleted && parent.id.equals(r.parentId)) list.add(r);
        return list;
    }

    /** The Replies model (and PublishReplyResponse); childLimit < 0 leaves the children out. */
    public Map<String, Object> reply(Reply r, int childLimit) {
        if (r == null) return null;
        Map<String, Object> att = r.attUrl == null ? null
                : m("url", r.attUrl, "type", r.attType, "meta", m("w", r.attW, "h", r.attH));
        Topic t = topics.get(r.topicId);
        Map<String, Object> map = m("id", r.id, "body", r.body, "ts", ts(r.ts),
                "floor_no", r.parentId == null ? String.valueOf(r.floor) : null, "parent_id", r.parentId,
                "deleted", r.deleted, "user", user(users.get(r.userId)), "topic", topic(t), "attachment", att);
        List<Reply> kids = children(r);
        map.put("replies_count", kids.size());
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < kids.size() && i < childLimit; i++) list.add(reply(kids.get(i), -1));
        map.put("replies", list);
        return map;
    }

    public Map<String, Object> note(Note n) {
        Map<String, Object> c = m("topic", topic(topics.get(n.topicId)), "reply", reply(replies.get(n.replyId), -1),
                "parent_reply", reply(replies.get(n.parentReplyId), -1), "child_reply", reply(replies.get(n.childReplyId), -1),
                "board", board(boards.get(n.boardId)), "reaction", n.reaction);
        if (n.endTs != 0) c.put("end_ts", n.endTs);
        return m("id", n.id, "kind", n.kind, "ts", ts(n.ts), "notifier", user(users.get(n.notifierId)), "content", c, "read", n.read);
    }

    /** ConversationMessage (and SendPLResponse). */
    public Map<String, Object> letter(Letter l) {
        return m("id", l.id, "text", l.text, "sender", user(users.get(l.senderId)), "unique_id", l.uniqueId,
                "channel", l.channel, "media_type", l.mediaType, "attachment", l.key == null ? null : m("key", l.key),
                "ts", ts(l.ts));
    }

    public Map<String, Object> banner(Banner b) {
        return m("id", b.id, "banner_type", b.bannerType, "title", b.title, "subtitle", b.subtitle,
                "image", b.image == null ? null : m("url", b.image),
                "jumpable", m("type", b.jumpType, "id", b.jumpId, "url", b.jumpUrl), "ad", b.ad, "position", b.position);
    }

    /** UserRolesResponse for a user (null: not logged in). Lists hold board ids. */
    public Map<String, Object> roles(User u) {
        List<String> all = new ArrayList<>();
        for (Board b : liveBoards()) all.add(b.id);
        boolean admin = isAdmin(u), member = u != null, speak = member && !banned(u);
        Map<String, Object> r = m("access_admin", admin, "ban_user", admin, "destroy_all_replies", admin,
                "destroy_all_topics", admin, "read_topic", all, "read_reply", all);
        for (String k : new String[]{"create_topic", "create_reply"}) r.put(k, speak ? all : new ArrayList<>());
        for (String k : new String[]{"update_own_topic", "destroy_own_topic", "update_own_reply", "destroy_own_reply"})
            r.put(k, member ? all : new ArrayList<>());
        List<String> moderated = new ArrayList<>();
        for (String id : all) if (moderates(u, id)) moderated.add(id);
        for (String k : new String[]{"move_topic", "update_topic", "destroy_topic", "update_reply", "destroy_reply", "close_topic", "open_topic"})
            r.put(k, moderated);
        return r;
    }
}
