/*
 * Stand-in for the app's backend, written for this project (stubs/server): not the real server.
 * TimelineTags: the FPO timeline's feed (IFPOTimelineActivity), answered from the "feed" array of
 * master.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** The feed ws_tag. */
public final class TimelineTags {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private TimelineTags() {
    }

    static void register(Registry r) {
        r.tag("get_timeline_feed_for_dvc", TimelineTags::feed);
    }

    /**
     * get_timeline_feed_for_dvc ({_seq_no}): key1 timeline_feed {key1 _seq_no}; the posts of
     * master.json's "feed" with cust_name, type ("text", "image" or "doc"), text_post, img_captn,
     * the picture's paths for "image" posts, tv_likes and tv_comments as the row shows them, and
     * updt_ts/updt_dt "days_ago" days back.
     */
    public static JSONObject feed(Req req) {
        JSONArray arr = new JSONArray();
        for (JSONObject p : Store.list(req.store().masterArray("feed"))) {
            long ts = Store.now() - DAY * (long) Store.num(p, "days_ago", 0);
            p.remove("days_ago");
            if (p.has("image")) {
                Store.putImages(p, Store.str(p, "image"));
                p.remove("image");
            }
            Store.putQuiet(p, "tv_likes", (long) Store.num(p, "tv_likes", 0) + " Likes");
            Store.putQuiet(p, "tv_comments", (long) Store.num(p, "tv_comments", 0) + " Comments");
            Store.putQuiet(p, "updt_ts", ts);
            Store.putQuiet(p, "updt_dt", Store.fmtDash(ts));
            Store.putIfAbsent(p, "_sta", "ACT");
            arr.put(p);
        }
        return Store.stored("key1", "timeline_feed", Store.keys("_seq_no"), arr);
    }
}
