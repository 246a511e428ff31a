/*
 * StubServer: a stand-in for the app's backend, written from the client's calls (no real server exists).
 * One HTTP server answers every address the app uses (REST, uploads, event pictures, HTML5 pages, emoji GIFs)
 * and one TCP server speaks the IM packets (one JSON object per packet, ended by "\r\n").
 * All state is in memory, seeded from seed.json (system property stub.seed, else stubs/server/seed.json).
 * SMS codes are random and written to the log ("SMS <mobile> <code>"), as the SMS a phone would get.
 * Run: java -cp <classes>:<gson jar> com.zenbetra.stubserver.StubServer <httpPort> <tcpPort>
 * The addresses it answers use host 127.0.0.1 unless system property stub.host says otherwise.
 */
package com.zenbetra.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.zenbetra.stubserver.Model.Card;
import com.zenbetra.stubserver.Model.Category;
import com.zenbetra.stubserver.Model.Event;
import com.zenbetra.stubserver.Model.Fly;
import com.zenbetra.stubserver.Model.Friend;
import com.zenbetra.stubserver.Model.Item;
import com.zenbetra.stubserver.Model.Msg;
import com.zenbetra.stubserver.Model.Pic;
import com.zenbetra.stubserver.Model.School;
import com.zenbetra.stubserver.Model.Seed;
import com.zenbetra.stubserver.Model.Session;
import com.zenbetra.stubserver.Model.User;
import com.zenbetra.stubserver.Model.VList;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class StubServer {
    static final int FLYING_BOY = 9999;
    static final String MAC_SALT = "YOUR_SMS_MAC_SALT";

    /** A refused call: answered as the envelope {code, desc}. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    final Gson gson = new Gson();
    final String host = System.getProperty("stub.host", "127.0.0.1");
    final Map<Integer, byte[]> images = new ConcurrentHashMap<Integer, byte[]>();
    final Map<Integer, Event> events = new LinkedHashMap<Integer, Event>();
    final Map<Integer, Category> categories = new LinkedHashMap<Integer, Category>();
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<Integer, Tcp> online = new HashMap<Integer, Tcp>();
    private final Map<String, Fly> flies = new LinkedHashMap<String, Fly>();
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Set<Tcp> conns = new HashSet<Tcp>();
    private final List<String> logLines = new ArrayList<String>();
    private final SecureRandom random = new SecureRandom();
    private Seed seed;
    private int nextUid;
    private int seq;
    private long nextMsg = System.currentTimeMillis() * 1000;
    private int profileClock;
    private HttpServer http;
    private ExecutorService pool;
    private ServerSocket tcp;

    public static StubServer start(int httpPort, int tcpPort) throws IOException {
        StubServer s = new StubServer();
        InetAddress lo = InetAddress.getLoopbackAddress();
        s.tcp = new ServerSocket(tcpPort, 50, lo);
        s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", new Http(s));
        s.load(System.getProperty("stub.seed", "stubs/server/seed.json"));
        s.http.start();
        Thread t = new Thread(s::acceptLoop, "stub-tcp");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 10002);
        System.out.println("StubServer http " + s.httpPort() + " tcp " + s.tcpPort());
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        synchronized (this) {
            for (Tcp c : new ArrayList<Tcp>(conns)) {
                c.close();
            }
        }
    }

    /** The log lines so far (every SMS code as "SMS <mobile> <code>"). */
    public synchronized List<String> log() {
        return new ArrayList<String>(logLines);
    }

    private synchronized void log(String line) {
        System.out.println(line);
        logLines.add(line);
    }

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                Tcp c = new Tcp(this, socket);
                synchronized (this) {
                    conns.add(c);
                }
                Thread t = new Thread(c, "stub-tcp-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!tcp.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    synchronized void closed(Tcp c, User u) {
        conns.remove(c);
        if (u != null) {
            online.remove(u.id, c);
        }
    }

    // ---------------------------------------------------------------- seed and helpers

    private synchronized void load(String path) throws IOException {
        seed = gson.fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), Seed.class);
        for (Category c : seed.categories) {
            categories.put(c.id, c);
        }
        for (Event e : seed.events) {
            events.put(e.id, e);
        }
        nextUid = 10000;
        for (User u : seed.users) {
            users.put(u.id, u);
            nextUid = Math.max(nextUid, u.id);
            if (u.headImgURL.isEmpty()) {
                u.headImgURL = storeImage("head", Http.solid(160, 160, Http.colour("u" + u.id), "jpg"));
            }
            for (int i = 0; i < u.pics; i++) {
                String url = storeImage("profile", Http.solid(400, 400, Http.colour("p" + u.id + i), "jpg"));
                u.pictures.add(new Pic(String.valueOf(++seq), url));
            }
        }
        for (Fly f : seed.flies) {
            f.id = "f" + (++seq);
            f.time = System.currentTimeMillis();
            flies.put(f.id, f);
        }
        for (User u : users.values()) {
            welcome(u);
        }
    }

    /** A user's start: the flying boy as a friend and every plane in the air in the deck. */
    private void welcome(User u) {
        if (u.id == FLYING_BOY) {
            return;
        }
        Friend f = new Friend();
        f.uid = FLYING_BOY;
        f.fly = "";
        f.meetin = seed.events.get(0).id;
        f.friDate = System.currentTimeMillis();
        u.friends.add(f);
        for (Fly fly : flies.values()) {
            if (fly.uid != u.id) {
                u.deck.add(card(0, fly.uid, fly, fly.msg, fly.lat, fly.lng));
            }
        }
    }

    synchronized String storeImage(String kind, byte[] data) {
        int id = ++seq;
        images.put(id, data);
        return "http://" + host + ":" + httpPort() + "/upload/" + kind + "/img" + id + ".jpg";
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static int num(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double real(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String sid(int a, int b) {
        return Math.min(a, b) + "_" + Math.max(a, b);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private User user(int id) {
        User u = users.get(id);
        if (u == null) {
            throw new Fail(1, "用户不存在");
        }
        return u;
    }

    private static Friend friendOf(User viewer, int uid) {
        for (Friend f : viewer.friends.items) {
            if (f.uid == uid) {
                return f;
            }
        }
        return null;
    }

    private static boolean blocked(User a, User b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }

    private static Card card(int type, int uid, Fly fly, String msg, double lat, double lng) {
        Card c = new Card();
        c.type = type;
        c.uid = uid;
        c.fly = fly.id;
        c.meetin = fly.meetin;
        c.picIdx = fly.pic;
        c.msg = msg;
        c.lat = lat;
        c.lng = lng;
        return c;
    }

    private void notify(int uid, Object packet) {
        Tcp c = online.get(uid);
        if (c != null) {
            c.send(packet);
        }
    }

    // ---------------------------------------------------------------- JSON shapes

    /** MUser; with f, the friendship fields as the viewer sees them. */
    private Map<String, Object> muser(User u, Friend f) {
        Map<String, Object> m = map("id", u.id, "nickName", u.nickName, "gender", u.gender,
                "headImgURL", u.headImgURL, "signature", u.signature, "vip", u.vip);
        if (f != null) {
            m.putAll(map("friDate", f.friDate, "meetId", f.meetin, "picIdx", f.picIdx, "fly", f.fly));
        }
        return m;
    }

    /** MUserDatail; mobile and openId only for the user himself. */
    private static Map<String, Object> mdetail(User u, boolean own) {
        return map("id", u.id, "birthday", u.birthday, "city", u.city, "province", u.province,
                "constellation", u.constellation, "height", u.height, "schwork", u.schwork,
                "mobile", own ? u.mobile : "", "openId", own ? u.openId : "");
    }

    /** TDResFriendChange.FriendInfo. */
    private Map<String, Object> friendInfo(Friend f) {
        return map("user", muser(users.get(f.uid), f), "meetin", events.get(f.meetin), "picIdx", f.picIdx,
                "fly", f.fly, "friDate", f.friDate);
    }

    /** MSuggestFriend. */
    private Map<String, Object> suggest(Card c) {
        User o = users.get(c.uid);
        Event e = events.get(c.meetin);
        return map("user", muser(o, null), "userDetail", mdetail(o, false), "meetin", e, "msg", c.msg,
                "lat", c.lat, "lng", c.lng, "picIdx", c.picIdx, "meetinType", categories.get(e.typeID), "fly", c.fly);
    }

    /** What a reader at version v lacks: only newer items with addition true, else the full list. */
    private static <T extends Item> Map<String, Object> delta(VList<T> l, int v, String key, Function<T, Object> f) {
        boolean addition = l.incremental(v);
        List<Object> out = new ArrayList<Object>();
        for (T t : l.items) {
            if (!addition || t.ver > v) {
                out.add(f.apply(t));
            }
        }
        return map(key, out, "version", l.version, "addition", addition);
    }

    /** TDResUserInfoChange body: the friends whose profile changed after version v. */
    private Map<String, Object> profiles(User u, int v) {
        List<Object> out = new ArrayList<Object>();
        for (Friend f : u.friends.items) {
            if (users.get(f.uid).profileVer > v) {
                out.add(muser(users.get(f.uid), f));
            }
        }
        return map("frids", out, "version", profileClock, "addition", true);
    }

    // ---------------------------------------------------------------- REST

    synchronized User caller(String uid, String token) {
        User u = users.get(num(uid, -1));
        if (u == null || u.token == null || !u.token.equals(token)) {
            throw new Fail(403, "登录已失效，请重新登录");
        }
        return u;
    }

    synchronized Object route(String configVersion) {
        boolean old = num(configVersion, 0) < seed.configVersion;
        return map("imserver", map("ip", host, "port", tcpPort()), "restserver", map("ip", host, "port", httpPort()),
                "config", old ? seed.config : null, "configVersion", seed.configVersion);
    }

    /** A client whose "version" header is older than the seed's update.version must update first (code 8888). */
    synchronized Object update(String version) {
        JsonObject u = seed.update;
        return num(version, Integer.MAX_VALUE) >= u.get("version").getAsInt() ? null
                : map("url", "http://" + host + ":" + httpPort() + u.get("url").getAsString(), "feature", u.get("feature").getAsString());
    }

    synchronized Object sendRegSms(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (mobile == null || mobile.isEmpty() || !md5(mobile + MAC_SALT).equalsIgnoreCase(p.get("mac"))) {
            throw new Fail(1, "校验失败");
        }
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        log("SMS " + mobile + " " + code);
        return map("mobile", mobile, "interval", 60);
    }

    synchronized Object checkRegSms(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (mobile == null || p.get("code") == null || !p.get("code").equals(smsCodes.get(mobile))) {
            throw new Fail(1, "验证码错误");
        }
        smsCodes.remove(mobile);
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return login(u);
            }
        }
        return login(newUser(mobile, ""));
    }

    synchronized Object regWeixin(Map<String, String> p) {
        String code = p.get("code");
        if (code == null || code.isEmpty()) {
            throw new Fail(1, "微信登录失败");
        }
        // Any non-empty code is accepted here, and the openId is built straight from it; a real
        // WeChat login backend instead sends the code to WeChat's servers to get the user's
        // openId, and a code that is fake, expired or already used fails there.
        String openId = "wx_" + code;
        for (User u : users.values()) {
            if (openId.equals(u.openId)) {
                return login(u);
            }
        }
        return login(newUser("", openId));
    }

    private User newUser(String mobile, String openId) {
        User u = new User();
        u.id = ++nextUid;
        u.mobile = mobile;
        u.openId = openId;
        users.put(u.id, u);
        welcome(u);
        return u;
    }

    private Object login(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return map("user", muser(u, null), "userDetail", mdetail(u, true), "token", u.token);
    }

    synchronized Object editProfile(User u, Map<String, String> p) {
        for (Map.Entry<String, String> e : p.entrySet()) {
            String v = e.getValue();
            switch (e.getKey()) {
                case "nickName": u.nickName = v; break;
                case "signature": u.signature = v; break;
                case "headImgURL": u.headImgURL = v; break;
                case "gender": u.gender = num(v, u.gender); break;
                case "constellation": u.constellation = num(v, u.constellation); break;
                case "height": u.height = num(v, u.height); break;
                case "birthday": u.birthday = date(v, u.birthday); break;
                case "schoolID":
                    u.schoolID = num(v, 0);
                    for (School s : seed.schools) {
                        if (s.id == u.schoolID) {
                            u.schwork = s.name;
                        }
                    }
                    break;
                default:
            }
        }
        u.profileVer = ++profileClock;
        for (User w : users.values()) {
            if (friendOf(w, u.id) != null) {
                notify(w.id, map("type", 161));
            }
        }
        return muser(u, null);
    }

    private static long date(String v, long def) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(v).getTime();
        } catch (ParseException e) {
            return def;
        }
    }

    synchronized Object profile(User viewer, int uid) {
        User u = uid < 0 ? viewer : user(uid);
        return map("user", muser(u, friendOf(viewer, u.id)), "userDetail", mdetail(u, u == viewer),
                "jsonUserImage", u.pictures);
    }

    synchronized Object addPicture(User u, String url) {
        if (url == null || url.isEmpty()) {
            throw new Fail(1, "没有图片");
        }
        u.pictures.add(new Pic(String.valueOf(++seq), url));
        return u.pictures;
    }

    synchronized Object delPicture(User u, String id) {
        for (int i = u.pictures.size() - 1; i >= 0; i--) {
            if (u.pictures.get(i).id.equals(id)) {
                u.pictures.remove(i);
            }
        }
        return u.pictures;
    }

    synchronized Object schools(Map<String, String> q) {
        List<School> out = new ArrayList<School>();
        String text = q.get("q");
        for (School s : seed.schools) {
            if (text == null || s.name.contains(text)) {
                out.add(s);
            }
        }
        if (text == null) {
            final double lat = real(q.get("lat"));
            final double lng = real(q.get("lng"));
            Collections.sort(out, (a, b) -> Double.compare(Math.hypot(a.lat - lat, a.lng - lng),
                    Math.hypot(b.lat - lat, b.lng - lng)));
        }
        return out.subList(0, Math.min(10, out.size()));
    }

    synchronized Object flyins(int uid, int idx) {
        List<Fly> mine = new ArrayList<Fly>();
        for (Fly f : flies.values()) {
            if (f.uid == uid) {
                mine.add(0, f);
            }
        }
        int end = Math.min(Math.max(idx, 0) + 10, mine.size());
        List<Object> list = new ArrayList<Object>();
        Map<String, Object> meetins = new LinkedHashMap<String, Object>();
        Map<String, Object> types = new LinkedHashMap<String, Object>();
        for (int i = Math.max(idx, 0); i < end; i++) {
            Event e = events.get(mine.get(i).meetin);
            list.add(map("meetin", e.id));
            meetins.put(String.valueOf(e.id), e);
            types.put(String.valueOf(e.typeID), categories.get(e.typeID));
        }
        return map("more", end < mine.size(), "idx", end, "list", list, "meetins", meetins, "meetinTypes", types);
    }

    synchronized Object fly(User u, Map<String, String> p) {
        Fly f = new Fly();
        f.meetin = num(p.get("meetin"), -1);
        if (!events.containsKey(f.meetin)) {
            throw new Fail(1, "活动不存在");
        }
        f.id = "f" + (++seq);
        f.uid = u.id;
        f.pic = Math.max(0, num(p.get("pic"), 0));
        f.msg = p.get("msg") == null ? "" : p.get("msg");
        f.lat = u.lat = real(p.get("lat"));
        f.lng = u.lng = real(p.get("lng"));
        f.time = System.currentTimeMillis();
        flies.put(f.id, f);
        int n = 0;
        for (User o : users.values()) {
            if (o != u && o.id != FLYING_BOY && !blocked(u, o)) {
                o.deck.add(card(0, u.id, f, f.msg, f.lat, f.lng));
                notify(o.id, map("type", 121));
                n++;
            }
        }
        return map("recived", n);
    }

    private Fly plane(String id, int owner) {
        Fly f = flies.get(id);
        if (f == null || f.uid != owner) {
            throw new Fail(1, "纸飞机不存在");
        }
        return f;
    }

    /** u likes the plane card of uid: the owner gets a "liked you" card. */
    synchronized Object like(User u, int uid, String flyId) {
        u.deck.remove(uid, flyId);
        Fly f = plane(flyId, uid);
        User o = user(uid);
        for (Card c : o.liked.items) {
            if (c.uid == u.id && c.fly.equals(flyId)) {
                return "";
            }
        }
        if (!blocked(u, o)) {
            o.liked.add(card(1, u.id, f, "", u.lat, u.lng));
            notify(o.id, map("type", 181));
        }
        return "";
    }

    synchronized Object unlike(User u, int uid, String flyId) {
        u.deck.remove(uid, flyId);
        return "";
    }

    /** u likes back uid, who liked u's plane: a match, both become friends. */
    synchronized Object like2(User u, int uid, String flyId) {
        User o = user(uid);
        if (!u.liked.remove(uid, flyId)) {
            throw new Fail(1, "这个喜欢已经失效了");
        }
        Fly f = plane(flyId, u.id);
        long now = System.currentTimeMillis();
        befriend(u, o, f, now);
        befriend(o, u, f, now);
        Session s = session(u.id, o.id);
        s.meetin = f.meetin;
        notify(u.id, map("type", 141));
        notify(o.id, map("type", 141));
        return map("friDate", now);
    }

    private static void befriend(User a, User b, Fly fly, long now) {
        if (friendOf(a, b.id) == null) {
            Friend f = new Friend();
            f.uid = b.id;
            f.fly = fly.id;
            f.meetin = fly.meetin;
            f.picIdx = fly.pic;
            f.friDate = now;
            a.friends.add(f);
        }
    }

    synchronized Object unlike2(User u, int uid, String flyId) {
        u.liked.remove(uid, flyId);
        return "";
    }

    /** report and block: the two part, nothing of one reaches the other any more. */
    synchronized Object block(User u, int uid, String why) {
        User o = user(uid);
        log(why + " " + u.id + " " + uid);
        u.blocked.add(uid);
        for (User[] pair : new User[][] {{u, o}, {o, u}}) {
            pair[0].friends.remove(pair[1].id, null);
            pair[0].deck.remove(pair[1].id, null);
            pair[0].liked.remove(pair[1].id, null);
        }
        notify(o.id, map("type", 141));
        return "";
    }

    // ---------------------------------------------------------------- TCP

    synchronized User auth(int uid, String token, Tcp c) {
        User u = users.get(uid);
        if (u == null || u.token == null || !u.token.equals(token)) {
            return null;
        }
        online.put(uid, c);
        return u;
    }

    private Session session(int a, int b) {
        String id = sid(a, b);
        Session s = sessions.get(id);
        if (s == null) {
            s = new Session();
            s.id = id;
            s.a = a;
            s.b = b;
            Friend f = friendOf(users.get(a), b);
            s.meetin = f != null ? f.meetin : seed.events.get(0).id;
            sessions.put(id, s);
        }
        return s;
    }

    synchronized Object sync(User u, JsonObject r) {
        Map<String, Object> out = map("type", 999);
        int fv = Tcp.num(r, "fridsVersion");
        if (fv != u.friends.version) {
            out.put("frids", delta(u.friends, fv, "frids", this::friendInfo));
        }
        int pv = Tcp.num(r, "fridProfileVersion");
        if (pv < profileClock) {
            out.put("fridProfile", profiles(u, pv));
        }
        if (Tcp.num(r, "meetinVersion") != seed.layoutVersion) {
            out.put("meetin", map("version", seed.layoutVersion, "types", seed.categories, "actives", seed.events,
                    "layout", seed.layout));
        }
        int sv = Tcp.num(r, "suggestVersion");
        if (sv != u.deck.version) {
            out.put("suggestFrids", delta(u.deck, sv, "suggestFrids", this::suggest));
        }
        int lv = Tcp.num(r, "suggestLikedVersion");
        if (lv != u.liked.version) {
            out.put("suggestLiked", delta(u.liked, lv, "suggestLiked", this::suggest));
        }
        if (fv == 0) {
            u.delivered.clear();
        }
        Map<String, Object> sess = new LinkedHashMap<String, Object>();
        for (Session s : sessions.values()) {
            int other = s.a == u.id ? s.b : s.a;
            Integer sent = u.delivered.get(s.id);
            int from = Math.max(sent == null ? 0 : sent, s.msgs.size() - 20);
            Friend f = friendOf(u, other);
            // a friend new to the reader comes with the session, messages or not (a match made while away)
            boolean met = f != null && fv != u.friends.version && (!u.friends.incremental(fv) || f.ver > fv);
            if ((s.a == u.id || s.b == u.id) && f != null && (from < s.msgs.size() || met)) {
                sess.put(s.id, map("version", s.msgs.size(), "meetin", s.meetin,
                        "msgs", new ArrayList<Msg>(s.msgs.subList(from, s.msgs.size()))));
                u.delivered.put(s.id, s.msgs.size());
            }
        }
        if (!sess.isEmpty()) {
            out.put("session", sess);
        }
        return out;
    }

    synchronized Object deck(User u) {
        List<Object> list = new ArrayList<Object>();
        Map<String, Object> types = new LinkedHashMap<String, Object>();
        Map<String, Object> meetins = new LinkedHashMap<String, Object>();
        Map<Integer, Object> details = new LinkedHashMap<Integer, Object>();
        Map<Integer, Object> people = new LinkedHashMap<Integer, Object>();
        List<Card> cards = new ArrayList<Card>(u.liked.items);
        cards.addAll(u.deck.items);
        for (Card c : cards) {
            User o = users.get(c.uid);
            Event e = events.get(c.meetin);
            list.add(map("type", c.type, "userID", c.uid, "meetin", c.meetin, "meetinType", e.typeID,
                    "picIdx", c.picIdx, "fly", c.fly, "msg", c.msg, "lat", c.lat, "lng", c.lng));
            types.put(String.valueOf(e.typeID), categories.get(e.typeID));
            meetins.put(String.valueOf(e.id), e);
            details.put(o.id, mdetail(o, false));
            people.put(o.id, muser(o, null));
        }
        return map("type", 888, "more", false, "datas", map("list", list, "meetinTypes", types, "meetins", meetins,
                "userDetails", details, "users", people));
    }

    synchronized Object friends(User u, int v) {
        Map<String, Object> out = delta(u.friends, v, "frids", this::friendInfo);
        out.put("type", 142);
        return out;
    }

    synchronized Object friendProfiles(User u, int v) {
        Map<String, Object> out = profiles(u, v);
        out.put("type", 162);
        return out;
    }

    synchronized Object likes(User u, int v) {
        Map<String, Object> out = delta(u.liked, v, "suggestLiked", this::suggest);
        out.put("type", 182);
        return out;
    }

    synchronized Object send(User u, long clientId, Msg m) {
        m.from = u.id;
        User o = users.get(m.to);
        if (o == null || friendOf(u, m.to) == null || blocked(u, o)) {
            return map("type", 2, "code", 1, "id", clientId, "msg", m, "desc", "对方还不是你的好友");
        }
        Session s = session(u.id, o.id);
        m.id = ++nextMsg;
        m.createTime = System.currentTimeMillis();
        s.msgs.add(m);
        notify(o.id, map("type", 101, "sessionid", s.id));
        return map("type", 2, "code", 0, "id", clientId, "msg", m);
    }

    /** Messages after version v; the last one again when nothing is newer; null when there is none. */
    synchronized Object query(User u, String id, int v) {
        Session s = sessions.get(id);
        if (s == null || (s.a != u.id && s.b != u.id) || s.msgs.isEmpty()) {
            return null;
        }
        int n = s.msgs.size();
        List<Msg> list = new ArrayList<Msg>(s.msgs.subList(Math.min(Math.max(v, 0), n - 1), n));
        u.delivered.put(id, n);
        return map("type", 102, "sessionid", id, "version", n, "more", false, "msgs", list);
    }

    /** Messages with versions from..to (message n has version n). */
    synchronized Object range(User u, String id, int from, int to) {
        Session s = sessions.get(id);
        List<Msg> list = new ArrayList<Msg>();
        if (s != null && (s.a == u.id || s.b == u.id)) {
            for (int i = Math.max(from, 1); i <= Math.min(to, s.msgs.size()); i++) {
                list.add(s.msgs.get(i - 1));
            }
        }
        return map("type", 103, "msgs", list);
    }
}
