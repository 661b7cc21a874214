/*
 * Stand-in for the app's backend, written for this project (stubs/server): not the real server.
 * VendorTags: a vendor's items sent for approval and their approval, the vendor's profile edit,
 * and the asset masters (assets and asset bookings).
 */
package stubserver;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A vendor's item goes in as a pre-approval record (table {@value #PRE_APPROVALS}, apr_sta
 * "Pending"), numbered from the sale-post sequence. The stand-in approves every pending record
 * when it next answers get_all_vendor_sale_data_for_dvc ({@link #approvePending}): the record
 * gets apr_sta "Approved" and a sale post with the same _seq_no joins {@link Store#SALE_POSTS},
 * so it shows in all_vendor_sales_data, all_sales_data and the price summaries.
 */
public final class VendorTags {
    private VendorTags() {
    }

    /** Table of the vendors' items sent for approval. */
    public static final String PRE_APPROVALS = "vendor_pre_approvals";
    public static final String ASSETS = "assets";
    public static final String ASSET_BOOKINGS = "asset_bookings";

    private static final long DAY = 24L * 60 * 60 * 1000;

    static void register(Registry r) {
        r.tag("g2h_vendr_item_pre_approval_details", VendorTags::sendForApproval);
        r.tag("get_vendor_sale_data_sent_for_approval_dvc", VendorTags::sentForApproval);
        r.tag("edit_vendor_profile_data", AccountTags::editProfile);
        r.tag("get_master_assets_data_for_device", VendorTags::assets);
        r.tag("get_master_asset_booking_list_data_for_device", VendorTags::bookings);
    }

    // ------------------------------------------------------------------ items for approval

    private static final String[] FORM_FIELDS = {"cat_nm", "item_nm", "_item_seq_fmt_id", "file_name", "med_fname",
            "thumb_fname", "raw_fname", "item_msr_unit", "item_code", "barcode_id", "is_sale_items", "sgst_perc",
            "cgst_perc", "igst_perc", "is_rate_show", "is_qty_show", "descp", "desc", "tenant", "mob_no", "state",
            "dis", "address", "cust_name", "_seller_seq_fmt_id", "item_img", "f_name", "f_type"};

    /**
     * g2h_vendr_item_pre_approval_details (CommonCmplxSrvExtWeb via ComplexExtServiceTaskNew,
     * VendorAddItemsActivity's fields at the top level): cat_nm, item_nm, _item_seq_no, images,
     * item_msr_unit, item_code, barcode_id, is_sale_items, item_price, sgst/cgst/igst_perc,
     * is_rate_show, is_qty_show, qty, descp, tenant, ts, and the seller's mob_no, state, dis,
     * address, cust_name (company), lat, lon, _seller_seq_no. Stores a pre-approval record
     * (apr_sta "Pending", completed like a sale post). Reply {"allentity":{"allentity":{"success",
     * "_seq_no","apr_sta"}}} (ComplexExtServiceTaskNew broadcasts the text of "allentity", and the
     * form's receiver looks for "allentity"."success" in it) or {"allentity":{"error"}}.
     */
    public static JSONObject sendForApproval(Req req) {
        Store s = req.store();
        long seller = req.lng("_seller_seq_no", req.lng("_cust_seq_no", -1));
        JSONObject u = s.userBySeq(seller);
        if (u == null || !Store.isActive(u)) return Store.error("Please sign in again to add items");
        JSONObject it = s.item(req.lng("_item_seq_no", -1));
        if (it == null) it = s.item(req.str("cat_nm"), req.str("item_nm"));
        if (it == null) return Store.error("Please select a valid item");
        if (req.dbl("qty", 0) <= 0) return Store.error("Please Enter valid Quantity");
        if (req.dbl("item_price", 0) <= 0) return Store.error("Please Enter Price");
        JSONObject rec = new JSONObject();
        for (String k : FORM_FIELDS) {
            if (req.hasText(k)) Store.putQuiet(rec, k, req.fields().opt(k));
        }
        for (String k : new String[]{"sgst_perc", "cgst_perc", "igst_perc"}) {
            if (rec.has(k)) Store.putQuiet(rec, k, req.dbl(k, 0));
        }
        Store.putQuiet(rec, "_item_seq_no", (long) Store.num(it, "_seq_no", 0));
        Store.putQuiet(rec, "cat_nm", Store.str(it, "cat_nm"));
        Store.putQuiet(rec, "item_nm", Store.str(it, "item_nm"));
        Store.putQuiet(rec, "item_price", Store.money(req.dbl("item_price", 0)));
        Store.putQuiet(rec, "qty", req.str("qty"));
        if (req.dbl("lat", 0) != 0 && req.dbl("lon", 0) != 0) {
            Store.putQuiet(rec, "lat", req.dbl("lat", 0));
            Store.putQuiet(rec, "lon", req.dbl("lon", 0));
        }
        Store.putQuiet(rec, "_seller_seq_no", seller);
        long now = Store.now();
        Store.putQuiet(rec, "crt_dt", Store.fmtDash(now));
        Store.putQuiet(rec, "updt_ts", now);
        Store.putQuiet(rec, "updt_dt", Store.fmtDash(now));
        s.completeSalePost(rec);
        Store.putQuiet(rec, "_id", (long) Store.num(rec, "_seq_no", 0));
        Store.putQuiet(rec, "apr_sta", "Pending");
        s.table(PRE_APPROVALS).add(rec);
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, "success", "Item sent for approval");
        Store.putQuiet(inner, "_seq_no", (long) Store.num(rec, "_seq_no", 0));
        Store.putQuiet(inner, "apr_sta", "Pending");
        return Store.allentity(Store.allentity(inner));
    }

    /**
     * get_vendor_sale_data_sent_for_approval_dvc (qry {}; _seller_seq_no or _cust_seq_no narrows
     * it to one vendor): key1 vendor_pre_approval_sales_data, keys {key1: _seller_seq_no}. The app
     * stores one row per key1 and VendorMySalesSentApprovalActivity reads key1 = its own _seq_no
     * exactly, so each vendor gets one row: the newest item still waiting for approval ("ACT",
     * with apr_sta), else the newest approved or deleted one with "_sta" "DEL" (the screen then
     * shows none).
     */
    public static JSONObject sentForApproval(Req req) {
        long only = req.lng("_seller_seq_no", req.lng("_cust_seq_no", -1));
        Map<Long, JSONObject> bySeller = new LinkedHashMap<Long, JSONObject>();
        for (JSONObject rec : PostTags.newestFirst(req.store().table(PRE_APPROVALS))) {
            long seller = (long) Store.num(rec, "_seller_seq_no", -1);
            if (only > 0 && seller != only) continue;
            JSONObject best = bySeller.get(seller);
            if (best == null || (!pending(best) && pending(rec))) bySeller.put(seller, rec);
        }
        JSONArray arr = new JSONArray();
        for (JSONObject rec : bySeller.values()) {
            JSONObject row = Store.copy(rec);
            Store.putQuiet(row, "_sta", pending(rec) ? "ACT" : "DEL");
            arr.put(row);
        }
        return Store.stored("key1", "vendor_pre_approval_sales_data", Store.keys("_seller_seq_no"), arr);
    }

    private static boolean pending(JSONObject rec) {
        return Store.isActive(rec) && "Pending".equals(Store.str(rec, "apr_sta"));
    }

    /** The active pre-approval record with that _seq_no, or null. */
    static JSONObject preApproval(Store s, long seqNo) {
        for (JSONObject rec : s.table(PRE_APPROVALS)) {
            if ((long) Store.num(rec, "_seq_no", -2) == seqNo && Store.isActive(rec)) return rec;
        }
        return null;
    }

    /**
     * Approves every pending record: apr_sta "Approved" (with apr_dt), and a copy joins the sale
     * posts under the same _seq_no. Called when get_all_vendor_sale_data_for_dvc is answered.
     */
    static void approvePending(Store s) {
        for (JSONObject rec : s.table(PRE_APPROVALS)) {
            if (!pending(rec)) continue;
            long now = Store.now();
            Store.putQuiet(rec, "apr_sta", "Approved");
            Store.putQuiet(rec, "apr_dt", Store.fmtDash(now));
            Store.putQuiet(rec, "updt_ts", now);
            Store.putQuiet(rec, "updt_dt", Store.fmtDash(now));
            if (s.find(Store.SALE_POSTS, "_seq_no", Store.num(rec, "_seq_no", 0)) == null) {
                s.table(Store.SALE_POSTS).add(Store.copy(rec));
            }
        }
    }

    // ------------------------------------------------------------------ assets

    /**
     * get_master_assets_data_for_device (ComplexServiceTask, qry {last_ts}): key3 assets_desksync,
     * keys {key1: asset_type, key2: asset_no, key3: _seq_no}; rows of master.json "assets"
     * (asset_nm, asset_no, asset_type, brand, asset_desc, rate_per_hr, ifpo_tenant_id, images,
     * numeric updt_ts). With last_ts &gt; 0 only rows changed after it. allentity.last_ts = now.
     */
    public static JSONObject assets(Req req) {
        return since(req, seeded(req.store(), ASSETS), "key3", "assets_desksync",
                Store.keys("asset_type", "asset_no", "_seq_no"));
    }

    /**
     * get_master_asset_booking_list_data_for_device (ComplexServiceTask, qry {last_ts}): key1
     * boookd_asst_syncdesk, keys {key1: _seq_no}; rows of master.json "asset_bookings" with the
     * booked asset's asset_nm, asset_no, asset_type, the booker's name (cust_nm), booking_sta,
     * hrs, from_dt and to_dt ("dd-MM-yyyy HH:mm:ss", from start_in_days / start_hour / hrs),
     * numeric updt_ts. With last_ts &gt; 0 only rows changed after it.
     */
    public static JSONObject bookings(Req req) {
        Store s = req.store();
        seeded(s, ASSETS);
        return since(req, seeded(s, ASSET_BOOKINGS), "key1", "boookd_asst_syncdesk", Store.keys("_seq_no"));
    }

    private static JSONObject since(Req req, List<JSONObject> rows, String table, String type, JSONObject keys) {
        long last = req.lng("last_ts", -1);
        JSONArray arr = new JSONArray();
        for (JSONObject r : rows) {
            if (last > 0 && Store.num(r, "updt_ts", 0) <= last) continue;
            JSONObject row = Store.copy(r);
            Store.putQuiet(row, "_sta", Store.isActive(r) ? "ACT" : "DEL");
            arr.put(row);
        }
        return Store.stored(table, type, keys, arr);
    }

    /**
     * The live table, seeded from the master.json array of the same name when empty (a fresh or
     * reset store): updt_ts from "days_ago", images from the name; bookings take asset fields
     * from _asset_seq_no and cust_nm from _cust_seq_no.
     */
    static List<JSONObject> seeded(Store s, String name) {
        List<JSONObject> t = s.table(name);
        if (!t.isEmpty()) return t;
        for (JSONObject r : Store.list(s.masterArray(name))) {
            long ts = Store.now() - DAY * (long) Store.num(r, "days_ago", 0);
            r.remove("days_ago");
            if (name.equals(ASSET_BOOKINGS)) {
                JSONObject a = s.find(ASSETS, "_seq_no", Store.num(r, "_asset_seq_no", -1));
                for (String k : new String[]{"asset_nm", "asset_no", "asset_type", "brand"}) {
                    Store.putIfAbsent(r, k, Store.str(a, k));
                }
                JSONObject u = s.userBySeq((long) Store.num(r, "_cust_seq_no", -1));
                if (u != null) Store.putIfAbsent(r, "cust_nm", Store.str(u, "cust_name"));
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, (int) Store.num(r, "start_in_days", 0));
                c.set(Calendar.HOUR_OF_DAY, (int) Store.num(r, "start_hour", 9));
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                long from = c.getTimeInMillis();
                Store.putQuiet(r, "from_dt", Store.fmtDash(from));
                Store.putQuiet(r, "to_dt", Store.fmtDash(from + (long) (Store.num(r, "hrs", 1) * 3600000L)));
                r.remove("start_in_days");
                r.remove("start_hour");
            } else {
                s.putImages(r, Store.str(r, "asset_nm"));
            }
            Store.putQuiet(r, "updt_ts", ts);
            Store.putQuiet(r, "updt_dt", Store.fmtDash(ts));
            Store.putIfAbsent(r, "_sta", "ACT");
            t.add(r);
        }
        return t;
    }
}
