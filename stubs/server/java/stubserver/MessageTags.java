/*
 * Stand-in for the app's backend, written for this project (stubs/server): not the real server.
 * MessageTags: messages between users (conversations, a conversation's item threads, the
 * messages of a thread) and the timeline feed.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Three tables: {@value #CONVERSATIONS} (one per pair of users: convers_id, from_id = first
 * sender, to_id), {@value #ITEMS} (threads of a conversation, one per set of items talked about:
 * _seq_no = convers_item_id, convers_id, from_id, to_id, item_arry, tag) and {@value #MESSAGES}
 * (_seq_no, convers_item_id, convers_id, from_id, to_id, msg_body, numeric updt_ts, updt_dt).
 * Ids are integers from their own sequences.
 */
public final class MessageTags {
    private MessageTags() {
    }

    public static final String CONVERSATIONS = "conversations";
    public static final String ITEMS = "conversation_items";
    public static final String MESSAGES = "messages";
    public static final String FEED = "timeline_feed";

    private static final long DAY = 24L * 60 * 60 * 1000;

    static void register(Registry r) {
        r.tag("insert_message_data", MessageTags::insertMessage);
        r.tag("get_conversation_id_for_dvc", MessageTags::conversations);
        r.tag("get_conver_item_id_for_dvc", MessageTags::conversationItems);
        r.tag("get_inbox_convrs_for_item_id_for_dvc", MessageTags::messages);
        r.tag("get_timeline_feed_for_dvc", MessageTags::feed);
    }

    /**
     * insert_message_data (DCS, fields at the top level). From the lists and detail screens:
     * {to_id, from_id, item_arry [the post rows talked about], msg_body, tag}; the conversation of
     * the pair is found or made, then the thread of the same items in it (items compared by
     * _seq_no and item_nm), else a new thread. From a chat (MessageOneToOneActivity): {to_id,
     * from_id, convers_item_id, msg_body}: both users must belong to that thread. Reply
     * {"allentity":{"success","convers_id","convers_item_id","_seq_no"}} or {"allentity":{"error"}}.
     */
    public static JSONObject insertMessage(Req req) {
        Store s = req.store();
        long from = req.lng("from_id", -1);
        long to = req.lng("to_id", -1);
        if (s.userBySeq(from) == null) return Store.error("Please sign in to send messages");
        if (s.userBySeq(to) == null) return Store.error("The receiver of this message is not known");
        if (from == to) return Store.error("You cannot send a message to yourself");
        String body = req.str("msg_body");
        if (body.trim().isEmpty()) return Store.error("Enter Message");
        long now = Store.now();
        JSONObject conv;
        JSONObject thread;
        if (req.hasText("convers_item_id")) {
            thread = s.find(ITEMS, "_seq_no", req.lng("convers_item_id", -1));
            if (thread == null) return Store.error("Conversation not found");
            conv = s.find(CONVERSATIONS, "convers_id", Store.num(thread, "convers_id", -1));
            if (conv == null || !isParty(conv, from) || !isParty(conv, to)) return Store.error("Conversation not found");
        } else {
            conv = null;
            for (JSONObject c : s.table(CONVERSATIONS)) {
                if (isParty(c, from) && isParty(c, to)) conv = c;
            }
            if (conv == null) {
                long id = s.nextId(CONVERSATIONS);
                conv = new JSONObject();
                Store.putQuiet(conv, "_seq_no", id);
                Store.putQuiet(conv, "convers_id", id);
                Store.putQuiet(conv, "from_id", from);
                Store.putQuiet(conv, "to_id", to);
                Store.putQuiet(conv, "crt_dt", Store.fmtDash(now));
                Store.putQuiet(conv, "_sta", "ACT");
                s.table(CONVERSATIONS).add(conv);
            }
            JSONArray items = req.arr("item_arry");
            if (items == null) items = new JSONArray();
            String key = itemsKey(items);
            thread = null;
            for (JSONObject t : s.findAll(ITEMS, "convers_id", Store.num(conv, "convers_id", -1))) {
                if (itemsKey(t.optJSONArray("item_arry")).equals(key)) thread = t;
            }
            if (thread == null) {
                thread = new JSONObject();
                Store.putQuiet(thread, "_seq_no", s.nextId(ITEMS));
                Store.putQuiet(thread, "convers_id", (long) Store.num(conv, "convers_id", -1));
                Store.putQuiet(thread, "from_id", from);
                Store.putQuiet(thread, "to_id", to);
                Store.putQuiet(thread, "item_arry", items);
                Store.putQuiet(thread, "crt_dt", Store.fmtDash(now));
                Store.putQuiet(thread, "_sta", "ACT");
                s.table(ITEMS).add(thread);
            }
            if (req.hasText("tag")) Store.putQuiet(thread, "tag", req.str("tag"));
        }
        JSONObject m = new JSONObject();
        Store.putQuiet(m, "_seq_no", s.nextId(MESSAGES));
        Store.putQuiet(m, "convers_item_id", (long) Store.num(thread, "_seq_no", -1));
        Store.putQuiet(m, "convers_id", (long) Store.num(conv, "convers_id", -1));
        Store.putQuiet(m, "from_id", from);
        Store.putQuiet(m, "to_id", to);
        Store.putQuiet(m, "msg_body", body);
        if (thread.has("tag")) Store.putQuiet(m, "tag", Store.str(thread, "tag"));
        Store.putQuiet(m, "_sta", "ACT");
        for (JSONObject o : new JSONObject[]{m, thread, conv}) {
            Store.putQuiet(o, "updt_ts", now);
            Store.putQuiet(o, "updt_dt", Store.fmtDash(now));
        }
        Store.putQuiet(conv, "last_msg", body);
        s.table(MESSAGES).add(m);
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, "success", "Message Sent Successfully");
        Store.putQuiet(inner, "convers_id", (long) Store.num(conv, "convers_id", -1));
        Store.putQuiet(inner, "convers_item_id", (long) Store.num(thread, "_seq_no", -1));
        Store.putQuiet(inner, "_seq_no", (long) Store.num(m, "_seq_no", -1));
        return Store.allentity(inner);
    }

    private static boolean isParty(JSONObject c, long user) {
        return (long) Store.num(c, "from_id", -1) == user || (long) Store.num(c, "to_id", -1) == user;
    }

    /** The items of an item_arry as "seq/name|seq/name…", in order. */
    private static String itemsKey(JSONArray items) {
        StringBuilder b = new StringBuilder();
        for (JSONObject it : Store.list(items)) {
            b.append(Store.str(it, "_seq_no")).append('/').append(Store.str(it, "item_nm").toLowerCase()).append('|');
        }
        return b.toString();
    }

    /**
     * get_conversation_id_for_dvc (qry {_seq_no}): key3 convo_id, keys {key1: from_id, key2: to_id,
     * key3: convers_id}; the conversations of that user, oldest first: convers_id, from_id, to_id,
     * from_addr and to_addr {cust_name, cmpny_nm, mob_no}, the other user's images (file_name,
     * med_fname), last_msg, updt_ts, updt_dt.
     */
    public static JSONObject conversations(Req req) {
        Store s = req.store();
        long me = req.lng("_seq_no", -1);
        JSONArray arr = new JSONArray();
        for (JSONObject c : oldestFirst(s.table(CONVERSATIONS))) {
            if (!isParty(c, me)) continue;
            JSONObject row = Store.copy(c);
            JSONObject fromU = s.userBySeq((long) Store.num(c, "from_id", -1));
            JSONObject toU = s.userBySeq((long) Store.num(c, "to_id", -1));
            Store.putQuiet(row, "from_addr", addr(fromU));
            Store.putQuiet(row, "to_addr", addr(toU));
            JSONObject other = (long) Store.num(c, "from_id", -1) == me ? toU : fromU;
            if (other != null) {
                Store.putQuiet(row, "file_name", Store.str(other, "file_name"));
                Store.putQuiet(row, "med_fname", Store.str(other, "med_fname"));
            }
            arr.put(row);
        }
        return Store.stored("key3", "convo_id", Store.keys("from_id", "to_id", "convers_id"), arr);
    }

    private static JSONObject addr(JSONObject u) {
        JSONObject a = new JSONObject();
        for (String k : new String[]{"cust_name", "cmpny_nm", "mob_no"}) Store.putQuiet(a, k, Store.str(u, k));
        return a;
    }

    /**
     * get_conver_item_id_for_dvc (qry {_seq_no}): key2 conver_item_id, keys {key1: _seq_no, key2:
     * convers_id}; the threads of that user's conversations, oldest first: _seq_no (=
     * convers_item_id), convers_id, from_id, to_id, item_arry, tag, updt_ts, updt_dt.
     */
    public static JSONObject conversationItems(Req req) {
        Store s = req.store();
        long me = req.lng("_seq_no", -1);
        JSONArray arr = new JSONArray();
        for (JSONObject t : oldestFirst(s.table(ITEMS))) {
            JSONObject c = s.find(CONVERSATIONS, "convers_id", Store.num(t, "convers_id", -1));
            if (c != null && isParty(c, me)) arr.put(Store.copy(t));
        }
        return Store.stored("key2", "conver_item_id", Store.keys("_seq_no", "convers_id"), arr);
    }

    /**
     * get_inbox_convrs_for_item_id_for_dvc (qry {_seq_no, last_ts}; MessageOneToOneActivity polls
     * it every 2 s): key3 msgs_for_convers_item_id, keys {key1: _seq_no, key2: convers_item_id,
     * key3: from_id}; every message sent or received by that user, oldest first (the screen
     * filters by key2 and takes the last row's updt_ts as its cursor); with last_ts &gt; 0 only
     * newer ones, with convers_item_id only that thread.
     */
    public static JSONObject messages(Req req) {
        Store s = req.store();
        long me = req.lng("_seq_no", -1);
        long last = req.lng("last_ts", -1);
        long thread = req.lng("convers_item_id", -1);
        JSONArray arr = new JSONArray();
        for (JSONObject m : oldestFirst(s.table(MESSAGES))) {
            if (!isParty(m, me)) continue;
            if (last > 0 && Store.num(m, "updt_ts", 0) <= last) continue;
            if (thread > 0 && (long) Store.num(m, "convers_item_id", -1) != thread) continue;
            arr.put(Store.copy(m));
        }
        return Store.stored("key3", "msgs_for_convers_item_id", Store.keys("_seq_no", "convers_item_id", "from_id"), arr);
    }

    private static List<JSONObject> oldestFirst(List<JSONObject> rows) {
        List<JSONObject> l = new ArrayList<JSONObject>(rows);
        Collections.sort(l, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Double.compare(Store.num(a, "updt_ts", 0), Store.num(b, "updt_ts", 0));
                return c != 0 ? c : Double.compare(Store.num(a, "_seq_no", 0), Store.num(b, "_seq_no", 0));
            }
        });
        return l;
    }

    /**
     * get_timeline_feed_for_dvc (qry {} or {last_ts}): key1 timeline_feed, keys {key1: _seq_no};
     * the posts of master.json "feed", newest first, with the fields
     * timeline/CustomBroadcastFeedlistAdapter reads: cust_name, updt_dt (and numeric updt_ts),
     * tv_likes, tv_comments, type ("image", "text" or "doc"), text_post, img_captn, for images
     * file_name, med_fname, raw_fname (from "image"), for documents f_name, f_type, raw_fname,
     * and profil_img_path (the poster's picture). With last_ts &gt; 0 only posts after it.
     */
    public static JSONObject feed(Req req) {
        Store s = req.store();
        List<JSONObject> t = s.table(FEED);
        if (t.isEmpty()) {
            for (JSONObject f : Store.list(s.masterArray("feed"))) {
                long ts = Store.now() - DAY * (long) Store.num(f, "days_ago", 0);
                f.remove("days_ago");
                if (f.has("image")) s.putImages(f, Store.str(f, "image"));
                f.remove("image");
                Store.putIfAbsent(f, "profil_img_path", Store.imagePath(Store.str(f, "cust_name")));
                Store.putQuiet(f, "tv_likes", Store.str(f, "tv_likes", "0"));
                Store.putQuiet(f, "tv_comments", Store.str(f, "tv_comments", "0"));
                Store.putQuiet(f, "updt_ts", ts);
                Store.putQuiet(f, "updt_dt", Store.fmtDash(ts));
                Store.putIfAbsent(f, "_sta", "ACT");
                t.add(f);
            }
        }
        long last = req.lng("last_ts", -1);
        JSONArray arr = new JSONArray();
        for (JSONObject f : PostTags.newestFirst(t)) {
            if (last <= 0 || Store.num(f, "updt_ts", 0) > last) arr.put(Store.copy(f));
        }
        return Store.stored("key1", "timeline_feed", Store.keys("_seq_no"), arr);
    }
}
