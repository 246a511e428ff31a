package com.zenbetra.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The stand-in's state classes. Classes sent as they are keep the app's JSON field names. */
final class Model {
    private Model() {
    }

    /** Seed file shape. */
    static class Seed {
        List<User> users;
        List<Category> categories;
        List<Event> events;
        List<Map<String, List<Integer>>> layout;
        int layoutVersion;
        List<School> schools;
        JsonObject config;
        int configVersion;
        JsonObject update;
        List<Fly> flies;
    }

    /** A user: MUser and MUserDatail fields flat, plus the server's own state. */
    static class User {
        int id;
        String nickName = "";
        int gender = -1;
        String headImgURL = "";
        String signature = "";
        String vip = "0";
        long birthday;
        String city = "";
        String province = "";
        int constellation = -1;
        int height = -1;
        String schwork = "";
        String mobile = "";
        String openId = "";
        int pics; // seed only: number of generated profile pictures
        int schoolID;
        double lat;
        double lng;
        String token;
        int profileVer;
        List<Pic> pictures = new ArrayList<Pic>();
        VList<Friend> friends = new VList<Friend>();
        VList<Card> deck = new VList<Card>();   // type 0: other users' planes
        VList<Card> liked = new VList<Card>();  // type 1: users who liked my planes
        Set<Integer> blocked = new HashSet<Integer>();
        Map<String, Integer> delivered = new HashMap<String, Integer>(); // session id -> version sent
    }

    /** MPicture. */
    static class Pic {
        String id;
        String url;

        Pic(String id, String url) {
            this.id = id;
            this.url = url;
        }
    }

    /** MEvent. */
    static class Event {
        int id;
        int version;
        String title;
        int typeID;
        int idx;
        int contentCount;
        boolean locations;
        int pictureCount;
        String viewType;
        String tips;
        String describes;
        int status;
    }

    /** MEventCategory. */
    static class Category {
        int id;
        String title;
        String tips;
    }

    /** HDSchool (lat/lng are extra). */
    static class School {
        int id;
        String name;
        double lat;
        double lng;
    }

    /** A paper plane someone sent for an event. */
    static class Fly {
        String id;
        int uid;
        int meetin;
        int pic;
        String msg = "";
        double lat;
        double lng;
        long time;
    }

    /** TDMessage. */
    static class Msg {
        long id;
        String body;
        long createTime;
        int from;
        int to;
        int type;
    }

    /** A chat between two users; message n has version n. */
    static class Session {
        String id;
        int a;
        int b;
        int meetin;
        List<Msg> msgs = new ArrayList<Msg>();
    }

    /** An item of a versioned list: the other user, the plane and its event and picture. */
    static class Item {
        int ver;
        int uid;
        String fly;
        int meetin;
        int picIdx;
    }

    /** A friendship as seen by one side. */
    static class Friend extends Item {
        long friDate;
    }

    /** A deck card: type 0 = another user's plane, type 1 = another user liked my plane. */
    static class Card extends Item {
        int type;
        String msg = "";
        double lat;
        double lng;
    }

    /** A list with a version; a removal forces the next reader to take the full list. */
    static class VList<T extends Item> {
        int version;
        int resetVer;
        List<T> items = new ArrayList<T>();

        void add(T t) {
            t.ver = ++version;
            items.add(t);
        }

        boolean remove(int uid, String fly) {
            boolean removed = false;
            for (int i = items.size() - 1; i >= 0; i--) {
                T t = items.get(i);
                if (t.uid == uid && (fly == null || fly.equals(t.fly))) {
                    items.remove(i);
                    removed = true;
                }
            }
            if (removed) {
                resetVer = ++version;
            }
            return removed;
        }

        /** True when a reader at version v can be given only the newer items. */
        boolean incremental(int v) {
            return v > 0 && v >= resetVer && v <= version;
        }
    }
}
