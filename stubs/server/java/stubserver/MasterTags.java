/*
 * Stand-in for the app's backend, written for this project (stubs/server): not the real server.
 * MasterTags: the master-data ws_tags (categories, units, farming types, varieties, items, states
 * and districts, category tiles, dashboard image configuration, category-wise min/max prices).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Master ws_tags. All answer the stored-reply form, every row with an explicit "_sta", and always
 * the full set (the app sends last_ts -1 or ignores what it gets back).
 */
public final class MasterTags {
    private MasterTags() {
    }

    static void register(Registry r) {
        r.tag("get_catagory_for_dvc", req ->
                Store.stored("key1", "catagory_master", Store.keys("cat_nm"), rows(req.store().masterArray("categories"))));
        r.tag("get_unit_for_dvc", req ->
                Store.stored("key1", "unit_master", Store.keys("item_msr_unit"), rows(req.store().masterArray("units"))));
        r.tag("get_farm_typ_for_dvc", req ->
                Store.stored("key1", "frmng_typ_master", Store.keys("frmng_typ"), rows(req.store().masterArray("farm_types"))));
        r.tag("get_variety_for_dvc", req ->
                Store.stored("key1", "variety_master", Store.keys("variety"), rows(req.store().masterArray("varieties"))));
        r.tag("get_item_for_dvc", MasterTags::items);
        r.tag("get_state_city_for_dvc", MasterTags::statesAndDistricts);
        r.tag("get_all_cat_nm_image_data", MasterTags::categoryTiles);
        r.tag("get_dashboard_image_config_for_dvc", MasterTags::dashboardConfig);
        r.tag("get_catwise_min_max_price_data_for_dvc", MasterTags::catwiseMinMax);
    }

    /** The rows with "_sta" made explicit ("ACT" unless set). */
    static JSONArray rows(JSONArray a) {
        for (JSONObject o : Store.list(a)) Store.putIfAbsent(o, "_sta", "ACT");
        return a;
    }

    /**
     * get_item_for_dvc: key2 item_master {key1 cat_nm, key2 item_nm}; cat_nm, item_nm, item_code,
     * item_msr_unit, qty, item_price, final_price, GST percentages, item_typ, _seq_no,
     * _seq_fmt_id, file_name, med_fname, thumb_fname, raw_fname, url_thumb_fname, updt_dt.
     * Optional qry cat_nm narrows to one category.
     */
    public static JSONObject items(Req req) {
        String cat = req.str("cat_nm");
        JSONArray arr = new JSONArray();
        for (JSONObject it : req.store().items()) {
            if (!cat.isEmpty() && !Store.str(it, "cat_nm").equalsIgnoreCase(cat)) continue;
            arr.put(it);
        }
        return Store.stored("key2", "item_master", Store.keys("cat_nm", "item_nm"), rows(arr));
    }

    /** get_state_city_for_dvc: key2 state_master {key1 state, key2 dist}; one row per district. */
    public static JSONObject statesAndDistricts(Req req) {
        JSONArray arr = new JSONArray();
        for (JSONObject d : req.store().districts()) arr.put(d);
        return Store.stored("key2", "state_master", Store.keys("state", "dist"), rows(arr));
    }

    /**
     * get_all_cat_nm_image_data ({} or {_cust_seq_no}, -1 for guests): key1
     * cat_master_image_data {key1 cat_nm}; cat_nm, item_typ, images and "count", the active sale
     * posts of that category not posted by _cust_seq_no.
     */
    public static JSONObject categoryTiles(Req req) {
        Store s = req.store();
        String me = req.str("_cust_seq_no", "-1");
        JSONArray arr = new JSONArray();
        for (JSONObject c : Store.list(s.masterArray("categories"))) {
            int count = 0;
            for (JSONObject p : s.active(Store.SALE_POSTS)) {
                if (!Store.str(p, "cat_nm").equalsIgnoreCase(Store.str(c, "cat_nm"))) continue;
                if (Store.str(p, "_seller_seq_no", Store.str(p, "_cust_seq_no")).equals(me)) continue;
                count++;
            }
            Store.putQuiet(c, "count", count);
            arr.put(c);
        }
        return Store.stored("key1", "cat_master_image_data", Store.keys("cat_nm"), rows(arr));
    }

    /**
     * get_dashboard_image_config_for_dvc: key1 image_configuration_dyn {key1 id} (the app's
     * LIKE filter "image_configuration" matches it too). Rows from master.json: category rows
     * {"type":"category","config":{"heading":{heading_type},"img_1".."img_5":{file_name,
     * med_fname, qry:{cat_nm,item_nm}}}}, banner rows {"contaner_type":"banner_1","config":{k:
     * {"type":"banner",file_name,med_fname}}} and box rows {"id":"box_2_1","image_id":"2_1",
     * file_name, med_fname, qry}. Image fields left out are taken from the item named by qry
     * (else from "image", else the key), and each tile gets the item's current min_price/count.
     */
    public static JSONObject dashboardConfig(Req req) {
        Store s = req.store();
        Map<Long, Summary> prices = summaries(s);
        JSONArray arr = s.masterArray("dashboard_image_config");
        for (JSONObject row : Store.list(arr)) {
            Store.putIfAbsent(row, "id", "row_" + Store.str(row, "_seq_no"));
            fillTile(s, prices, row, Store.str(row, "id"));
            JSONObject config = row.optJSONObject("config");
            if (config != null) {
                for (Iterator<String> it = config.keys(); it.hasNext(); ) {
                    String k = it.next();
                    JSONObject tile = config.optJSONObject(k);
                    if (tile != null && !k.equals("heading")) fillTile(s, prices, tile, k);
                }
            }
            Store.putIfAbsent(row, "updt_dt", Store.nowDash());
        }
        return Store.stored("key1", "image_configuration_dyn", Store.keys("id"), rows(arr));
    }

    private static void fillTile(Store s, Map<Long, Summary> prices, JSONObject tile, String fallbackName) {
        JSONObject qry = tile.optJSONObject("qry");
        JSONObject item = qry == null ? null : s.item(Store.str(qry, "cat_nm"), Store.str(qry, "item_nm"));
        if (item != null) {
            for (String f : new String[]{"file_name", "med_fname", "thumb_fname", "url_thumb_fname", "raw_fname"}) {
                Store.putIfAbsent(tile, f, Store.str(item, f));
            }
            Store.putIfAbsent(tile, "item_nm", Store.str(item, "item_nm"));
            Store.putIfAbsent(tile, "item_msr_unit", Store.str(item, "item_msr_unit"));
            Summary sum = prices.get((long) Store.num(item, "_seq_no", -1));
            Store.putQuiet(tile, "min_price", sum == null ? Store.num(item, "final_price", 0) : sum.min);
            Store.putQuiet(tile, "count", sum == null ? 0 : sum.count);
        } else if (qry != null || tile.has("image") || tile.has("type") || tile.has("image_id")) {
            s.putImages(tile, Store.str(tile, "image", fallbackName));
        }
        tile.remove("image");
    }

    /**
     * get_catwise_min_max_price_data_for_dvc (qry {}): key4 cat_wise_max_min_item_data
     * {key1 cat_nm, key2 item_nm, key3 item_code, key4 _item_seq_no} (stable per item, so a
     * changed cheapest seller updates the row instead of adding one). One row per item:
     * cat_nm, item_nm, _item_seq_no, item_code, item_msr_unit, count (active sale posts),
     * min_price / max_price over the posts' final_price (the item's master final_price when it
     * has no post), and the cheapest post's _seq_no, _seller_seq_no, cust_name, item_price,
     * final_price (with no post: the item's _seq_no, price, and cust_name "").
     */
    public static JSONObject catwiseMinMax(Req req) {
        Store s = req.store();
        Map<Long, Summary> prices = summaries(s);
        JSONArray arr = new JSONArray();
        for (JSONObject it : s.items()) {
            long itemSeq = (long) Store.num(it, "_seq_no", -1);
            JSONObject row = new JSONObject();
            for (String f : new String[]{"cat_nm", "item_nm", "item_code", "item_msr_unit", "item_typ",
                    "file_name", "med_fname", "thumb_fname", "url_thumb_fname", "raw_fname"}) {
                Store.putQuiet(row, f, Store.str(it, f));
            }
            Store.putQuiet(row, "_item_seq_no", itemSeq);
            Store.putQuiet(row, "_item_seq_fmt_id", Store.str(it, "_seq_fmt_id"));
            Summary sum = prices.get(itemSeq);
            if (sum == null) {
                Store.putQuiet(row, "_seq_no", itemSeq);
                Store.putQuiet(row, "min_price", Store.money(Store.num(it, "final_price", 0)));
                Store.putQuiet(row, "max_price", Store.money(Store.num(it, "final_price", 0)));
                Store.putQuiet(row, "item_price", Store.money(Store.num(it, "item_price", 0)));
                Store.putQuiet(row, "final_price", Store.money(Store.num(it, "final_price", 0)));
                Store.putQuiet(row, "cust_name", "");
                Store.putQuiet(row, "count", 0);
            } else {
                JSONObject p = sum.cheapest;
                Store.putQuiet(row, "_seq_no", (long) Store.num(p, "_seq_no", 0));
                Store.putQuiet(row, "_seller_seq_no", (long) Store.num(p, "_seller_seq_no", 0));
                Store.putQuiet(row, "cust_name", Store.str(p, "cust_name"));
                Store.putQuiet(row, "kin_no", Store.str(p, "kin_no"));
                Store.putQuiet(row, "min_price", sum.min);
                Store.putQuiet(row, "max_price", sum.max);
                Store.putQuiet(row, "item_price", Store.money(Store.num(p, "item_price", 0)));
                Store.putQuiet(row, "final_price", Store.money(Store.num(p, "final_price", 0)));
                Store.putQuiet(row, "count", sum.count);
            }
            Store.putQuiet(row, "updt_dt", Store.nowDash());
            Store.putQuiet(row, "_sta", "ACT");
            arr.put(row);
        }
        return Store.stored("key4", "cat_wise_max_min_item_data",
                Store.keys("cat_nm", "item_nm", "item_code", "_item_seq_no"), arr);
    }

    /** Price summary of the active sale posts of one item. */
    static final class Summary {
        Number min;
        Number max;
        int count;
        JSONObject cheapest;
    }

    /** Active sale posts grouped by _item_seq_no (else by the item named by cat_nm + item_nm). */
    static Map<Long, Summary> summaries(Store s) {
        Map<Long, List<JSONObject>> byItem = new LinkedHashMap<Long, List<JSONObject>>();
        for (JSONObject p : s.active(Store.SALE_POSTS)) {
            long itemSeq = (long) Store.num(p, "_item_seq_no", -1);
            if (s.item(itemSeq) == null) {
                JSONObject it = s.item(Store.str(p, "cat_nm"), Store.str(p, "item_nm"));
                if (it == null) continue;
                itemSeq = (long) Store.num(it, "_seq_no", -1);
            }
            List<JSONObject> l = byItem.get(itemSeq);
            if (l == null) {
                l = new ArrayList<JSONObject>();
                byItem.put(itemSeq, l);
            }
            l.add(p);
        }
        Map<Long, Summary> out = new LinkedHashMap<Long, Summary>();
        for (Map.Entry<Long, List<JSONObject>> e : byItem.entrySet()) {
            Summary sum = new Summary();
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (JSONObject p : e.getValue()) {
                double price = price(p);
                if (price < min) {
                    min = price;
                    sum.cheapest = p;
                }
                if (price > max) max = price;
                sum.count++;
            }
            sum.min = Store.money(min);
            sum.max = Store.money(max);
            out.put(e.getKey(), sum);
        }
        return out;
    }

    /** A post's price to the buyer: final_price, else item_price. */
    static double price(JSONObject p) {
        double f = Store.num(p, "final_price", 0);
        return f > 0 ? f : Store.num(p, "item_price", 0);
    }
}
