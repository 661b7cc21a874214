/*
 * Stand-in for the app's backend, written for this project (stubs/server): not the real server.
 * PostTags: produce posts (sale and buy), their edit and delete, the post lists, the item-wise
 * price summaries and the prospects of a sale post.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sale posts live in {@link Store#SALE_POSTS} ({@link Store#completeSalePost}), buy posts in
 * {@link Store#PURCHASE_POSTS} (seeded from master.json "purchase_posts" when that table is
 * empty). A deleted post keeps its record with "_sta" "DEL" and is sent that way on every later
 * list, so the app retires its stored row. Every post row carries "_id" (= _seq_no), which
 * IFPOSalesDetailsActivity sends to delete a post.
 * <p>
 * Lists (stored-reply form, key5 table): sale rows keys {cat_nm, item_nm, _seller_seq_no,
 * _item_seq_no, _seq_no}, buy rows {cat_nm, item_nm, _cust_seq_no, _item_seq_no, _seq_no}; newest
 * first; optional qry cat_nm, item_nm, _item_seq_no narrow them.
 */
public final class PostTags {
    private PostTags() {
    }

    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Which posts a list holds, relative to the caller's _cust_seq_no. */
    private enum Who { MINE, OTHERS, ALL }

    static void register(Registry r) {
        r.tag("ifpo_save_sale_produce_items_data", PostTags::saveSale);
        r.tag("ifpo_save_purchase_produce_items_data", PostTags::savePurchase);
        r.tag("edit_produce_post_data", PostTags::edit);
        r.tag("delete_fpo_produce_post_dtls", PostTags::delete);
        r.tag("get_sale_my_post_for_dvc", req -> saleList(req, "sales_my_post", Who.MINE));
        r.tag("get_purchase_my_post_for_dvc", req -> purchaseList(req, "purchase_my_post", Who.MINE));
        r.tag("get_Purchase_for_dvc", PostTags::myPurchasesDirect);
        r.tag("get_all_sale_data_for_dvc", req -> saleList(req, "all_sales_data", Who.ALL));
        r.tag("get_all_purchase_data_for_dvc", req -> purchaseList(req, "all_purchase_data", Who.ALL));
        r.tag("get_all_sale_for_dvc", req -> saleList(req, "sales_all_data", Who.OTHERS));
        r.tag("get_all_purchase_for_dvc", PostTags::allPurchaseForms);
        r.tag("get_all_sale_for_dvc_without_login", req -> saleList(req, "sales_all_data_without_login", Who.ALL));
        r.tag("get_sale_input_data_for_dvc", req -> kindSummary(req, "input", "input_sales_data"));
        r.tag("get_sale_output_data_for_dvc", req -> kindSummary(req, "output", "output_sales_data"));
        r.tag("get_sale_service_data_for_dvc", req -> kindSummary(req, "service", "service_sales_data"));
        r.tag("get_all_items_min_max_price_data_for_dvc", PostTags::itemsMinMax);
        r.tag("get_probable_fpo_produce_item_data", PostTags::prospects);
        r.tag("get_all_vendor_sale_data_for_dvc", PostTags::vendorSales);
    }

    // ------------------------------------------------------------------ posting

    /**
     * Fields of the post forms kept as sent; blank item, image and poster fields are then filled
     * from the item and the poster, blank others (variety, dates) stay "".
     */
    private static final String[] FORM_FIELDS = {"cat_nm", "item_nm", "_item_seq_fmt_id", "file_name", "med_fname",
            "thumb_fname", "raw_fname", "item_msr_unit", "frmng_typ", "variety", "qty", "desc", "descp",
            "harv_dt", "exp_dt", "harv_ts", "exp_ts", "tenant", "mob_no", "state", "dis", "address", "cust_name",
            "_cust_seq_fmt_id"};

    /**
     * ifpo_save_sale_produce_items_data (IFPOPostProduceSales, fields at the top level): a new sale
     * post of _cust_seq_no for the item (_item_seq_no, else cat_nm + item_nm); price from
     * item_price when sent, else the item's master price; poster's name, mobile, address and
     * location filled from the user where the form sent them blank (the form reads them from
     * cust_obj.dvc_dtls). Reply {"allentity":{"success","_seq_no"}} or {"allentity":{"error"}}.
     */
    public static JSONObject saveSale(Req req) {
        Store s = req.store();
        JSONObject p = newPost(req);
        if (p.has("error")) return Store.error(Store.str(p, "error"));
        if (req.dbl("item_price", 0) > 0) Store.putQuiet(p, "item_price", req.dbl("item_price", 0));
        Store.putQuiet(p, "_seller_seq_no", (long) Store.num(p, "_cust_seq_no", 0));
        s.completeSalePost(p);
        Store.putQuiet(p, "_id", (long) Store.num(p, "_seq_no", 0));
        s.table(Store.SALE_POSTS).add(p);
        return reply("success", "Your produce is posted for sale", p);
    }

    /**
     * ifpo_save_purchase_produce_items_data (IFPOPostProducePurchase; IFPOPostEditProduceSales sends
     * it too): a new buy post of _cust_seq_no, the same fields as a sale post without prices and
     * dates. Reply {"allentity":{"success","_seq_no"}} or {"allentity":{"error"}}.
     */
    public static JSONObject savePurchase(Req req) {
        Store s = req.store();
        JSONObject p = newPost(req);
        if (p.has("error")) return Store.error(Store.str(p, "error"));
        completePurchasePost(s, p);
        purchasePosts(s).add(p);
        return reply("success", "Your buy request is posted", p);
    }

    /** The post record made from a form, or {"error": why}. */
    private static JSONObject newPost(Req req) {
        Store s = req.store();
        JSONObject p = new JSONObject();
        JSONObject u = s.userBySeq(req.lng("_cust_seq_no", -1));
        if (u == null || !Store.isActive(u)) return Store.putQuiet(p, "error", "Please sign in again to post");
        JSONObject it = s.item(req.lng("_item_seq_no", -1));
        if (it == null) it = s.item(req.str("cat_nm"), req.str("item_nm"));
        if (it == null) return Store.putQuiet(p, "error", "Please select a valid item");
        if (req.dbl("qty", 0) <= 0) return Store.putQuiet(p, "error", "Please Enter valid Quantity");
        for (String k : FORM_FIELDS) {
            if (req.has(k)) Store.putQuiet(p, k, req.fields().opt(k));
        }
        Store.putQuiet(p, "qty", req.str("qty"));
        if (req.dbl("lat", 0) != 0 && req.dbl("lon", 0) != 0) {
            Store.putQuiet(p, "lat", req.dbl("lat", 0));
            Store.putQuiet(p, "lon", req.dbl("lon", 0));
        }
        Store.putQuiet(p, "_item_seq_no", (long) Store.num(it, "_seq_no", 0));
        Store.putQuiet(p, "cat_nm", Store.str(it, "cat_nm"));
        Store.putQuiet(p, "item_nm", Store.str(it, "item_nm"));
        Store.putQuiet(p, "_cust_seq_no", (long) Store.num(u, "_seq_no", 0));
        long now = Store.now();
        Store.putQuiet(p, "crt_dt", Store.fmtDash(now));
        Store.putQuiet(p, "updt_ts", now);
        Store.putQuiet(p, "updt_dt", Store.fmtDash(now));
        return p;
    }

    /**
     * Fills a buy post from its item and its poster (_cust_seq_no), like
     * {@link Store#completeSalePost} without prices: names, unit, item code and type, images,
     * poster's name, mobile, address, district (dis), state, kin_no, lat/lon; _seq_no (own
     * sequence), _seq_fmt_id "PUR…", _id, desc/descp, dates, _sta "ACT". Keeps what is set.
     */
    static JSONObject completePurchasePost(Store s, JSONObject p) {
        JSONObject it = s.item((long) Store.num(p, "_item_seq_no", -1));
        if (it == null) it = s.item(Store.str(p, "cat_nm"), Store.str(p, "item_nm"));
        if (it != null) {
            Store.putQuiet(p, "_item_seq_no", (long) Store.num(it, "_seq_no", 0));
            Store.putIfAbsent(p, "_item_seq_fmt_id", Store.str(it, "_seq_fmt_id"));
            for (String k : new String[]{"cat_nm", "item_nm", "item_code", "item_typ", "item_msr_unit",
                    "file_name", "med_fname", "thumb_fname", "raw_fname", "url_thumb_fname"}) {
                Store.putIfAbsent(p, k, Store.str(it, k));
            }
        }
        JSONObject u = s.userBySeq((long) Store.num(p, "_cust_seq_no", -1));
        if (u != null) {
            Store.putIfAbsent(p, "_cust_seq_fmt_id", Store.str(u, "_seq_fmt_id"));
            Store.putIfAbsent(p, "cust_name", Store.str(u, "cust_name"));
            Store.putIfAbsent(p, "cmpny_nm", Store.str(u, "cmpny_nm"));
            Store.putIfAbsent(p, "mob_no", Store.str(u, "mob_no"));
            Store.putIfAbsent(p, "address", Store.str(u, "address"));
            Store.putIfAbsent(p, "dis", Store.str(u, "dist"));
            Store.putIfAbsent(p, "state", Store.str(u, "state"));
            Store.putIfAbsent(p, "kin_no", Store.str(u, "kin_no"));
            Store.putIfAbsent(p, "reg_type", Store.str(u, "reg_type"));
            if (!p.has("lat")) Store.putQuiet(p, "lat", Store.num(u, "lat", 0));
            if (!p.has("lon")) Store.putQuiet(p, "lon", Store.num(u, "lon", 0));
        }
        if ((long) Store.num(p, "_seq_no", 0) <= 0) Store.putQuiet(p, "_seq_no", s.nextId(Store.PURCHASE_POSTS));
        long seq = (long) Store.num(p, "_seq_no", 0);
        Store.putIfAbsent(p, "_seq_fmt_id", Store.fmtId("PUR", seq));
        Store.putQuiet(p, "_id", seq);
        if (p.has("desc") && !p.has("descp")) Store.putQuiet(p, "descp", Store.str(p, "desc"));
        if (p.has("descp") && !p.has("desc")) Store.putQuiet(p, "desc", Store.str(p, "descp"));
        Store.putIfAbsent(p, "updt_ts", Store.now());
        Store.putIfAbsent(p, "updt_dt", Store.fmtDash((long) Store.num(p, "updt_ts", Store.now())));
        Store.putIfAbsent(p, "_sta", "ACT");
        return p;
    }

    /**
     * The live buy posts. When the table is empty (a fresh or reset store) it is first seeded
     * from master.json "purchase_posts" ({_seq_no, _cust_seq_no, _item_seq_no, qty, desc,
     * frmng_typ, variety, days_ago}).
     */
    static List<JSONObject> purchasePosts(Store s) {
        List<JSONObject> t = s.table(Store.PURCHASE_POSTS);
        if (t.isEmpty()) {
            for (JSONObject p : Store.list(s.masterArray("purchase_posts"))) {
                long ts = Store.now() - DAY * (long) Store.num(p, "days_ago", 0);
                p.remove("days_ago");
                Store.putQuiet(p, "updt_ts", ts);
                Store.putQuiet(p, "updt_dt", Store.fmtDash(ts));
                t.add(completePurchasePost(s, p));
            }
        }
        return t;
    }

    // ------------------------------------------------------------------ edit and delete

    /**
     * edit_produce_post_data (DCS, fields at the top level). typ "sales" (IFPostEditProduceSalesDemo):
     * {qty, descp, item_price, sgst_perc, cgst_perc, igst_perc, _seq_no, _cust_seq_no, …} on a sale
     * post, or on a vendor's item still waiting for approval; final_price follows. typ "purchase"
     * (IFPOPostEditProducePurchase): {qty, desc, _seq_no, …}. Blank values leave a field as it was.
     * A _cust_seq_no other than the poster's is refused. Reply {"allentity":{"success"}} or
     * {"allentity":{"error"}}.
     */
    public static JSONObject edit(Req req) {
        Store s = req.store();
        boolean purchase = "purchase".equalsIgnoreCase(req.str("typ"));
        JSONObject p = findPost(req, purchase);
        if (p == null) return Store.error("Post not found. It may have been deleted");
        long me = req.lng("_cust_seq_no", -1);
        if (me > 0 && me != owner(p)) return Store.error("You can edit only your own posts");
        if (req.dbl("qty", 0) > 0) Store.putQuiet(p, "qty", req.str("qty"));
        String desc = req.has("descp") ? req.str("descp") : req.str("desc");
        if (req.has("descp") || req.has("desc")) {
            Store.putQuiet(p, "desc", desc);
            Store.putQuiet(p, "descp", desc);
        }
        if (!purchase) {
            if (req.dbl("item_price", 0) > 0) Store.putQuiet(p, "item_price", Store.money(req.dbl("item_price", 0)));
            for (String k : new String[]{"sgst_perc", "cgst_perc", "igst_perc"}) {
                if (req.hasText(k) && req.dbl(k, -1) >= 0) Store.putQuiet(p, k, req.dbl(k, 0));
            }
            Store.putQuiet(p, "final_price", Store.money(Store.withGst(Store.num(p, "item_price", 0), p)));
        }
        Store.putQuiet(p, "updt_ts", Store.now());
        Store.putQuiet(p, "updt_dt", Store.nowDash());
        return reply("success", "Post Updated Successfully", p);
    }

    /**
     * delete_fpo_produce_post_dtls (DCS): {_seq_no, typ "sales"|"purchase"} (MySalesItemDetails,
     * VendorMySalesAddedDetails, IFPOPurchaseDetails) or {_id, typ "sales"} (IFPOSalesDetails).
     * Marks the post (and a vendor's item of that number waiting for approval) "_sta" "DEL"; the
     * lists send it back so. The reply carries "success" (or "error") both at the top level (what
     * IFPOSalesDetailsActivity reads) and under allentity (what the others read).
     */
    public static JSONObject delete(Req req) {
        Store s = req.store();
        boolean purchase = "purchase".equalsIgnoreCase(req.str("typ"));
        JSONObject p = findPost(req, purchase);
        JSONObject pre = purchase ? null : VendorTags.preApproval(s, postId(req));
        if (p == null && pre == null) return both("error", "Post not found. It may have been deleted already");
        long me = req.lng("_cust_seq_no", -1);
        if (me > 0 && me != owner(p != null ? p : pre)) return both("error", "You can delete only your own posts");
        for (JSONObject rec : new JSONObject[]{p, pre}) {
            if (rec == null) continue;
            Store.putQuiet(rec, "_sta", "DEL");
            Store.putQuiet(rec, "updt_ts", Store.now());
            Store.putQuiet(rec, "updt_dt", Store.nowDash());
        }
        return both("success", "Post Deleted Successfully");
    }

    /** The active post named by _seq_no (else _id) in the sale or buy posts, or null. */
    private static JSONObject findPost(Req req, boolean purchase) {
        Store s = req.store();
        long id = postId(req);
        List<JSONObject> t = purchase ? purchasePosts(s) : s.table(Store.SALE_POSTS);
        for (JSONObject p : t) {
            if ((long) Store.num(p, "_seq_no", -2) == id && Store.isActive(p)) return p;
        }
        return purchase ? null : VendorTags.preApproval(s, id);
    }

    private static long postId(Req req) {
        return req.lng("_seq_no", req.lng("_id", -1));
    }

    /** The poster: _seller_seq_no of a sale post, else _cust_seq_no. */
    static long owner(JSONObject p) {
        return (long) Store.num(p, "_seller_seq_no", Store.num(p, "_cust_seq_no", -1));
    }

    // ------------------------------------------------------------------ lists

    static JSONObject saleKeys() {
        return Store.keys("cat_nm", "item_nm", "_seller_seq_no", "_item_seq_no", "_seq_no");
    }

    static JSONObject purchaseKeys() {
        return Store.keys("cat_nm", "item_nm", "_cust_seq_no", "_item_seq_no", "_seq_no");
    }

    /** Sale posts as key5 rows of the given type (see the class comment). */
    static JSONObject saleList(Req req, String type, Who who) {
        return Store.stored("key5", type, saleKeys(), rows(req, req.store().table(Store.SALE_POSTS), who));
    }

    static JSONObject purchaseList(Req req, String type, Who who) {
        return Store.stored("key5", type, purchaseKeys(), rows(req, purchasePosts(req.store()), who));
    }

    /**
     * get_all_purchase_for_dvc ({_cust_seq_no}): {"allentity":{"data_arry":[form]}} with, for a
     * signed-in caller (a known _cust_seq_no), purchase_all_data = the others' buy posts, and for
     * a guest (-1) purchase_all_data_without_login = all buy posts (WithoutLoginPurchaseWise-
     * ItemListActivity). One form per caller: the app's LIKE queries on type
     * "purchase_all_data" would also match the other form's rows.
     */
    public static JSONObject allPurchaseForms(Req req) {
        Store s = req.store();
        boolean signedIn = s.userBySeq(req.lng("_cust_seq_no", -1)) != null;
        JSONArray arr = rows(req, purchasePosts(s), signedIn ? Who.OTHERS : Who.ALL);
        return Store.dataArry(Store.storedForm("key5",
                signedIn ? "purchase_all_data" : "purchase_all_data_without_login", purchaseKeys(), arr));
    }

    /**
     * get_Purchase_for_dvc (DCS, body {_cust_seq_no}; IFPOMyPurchaseList): {"allentity":{"arr":
     * [that user's active buy posts, newest first]}}; nothing is stored by the app, so deleted
     * posts are left out.
     */
    public static JSONObject myPurchasesDirect(Req req) {
        long me = req.lng("_cust_seq_no", -1);
        JSONArray arr = new JSONArray();
        for (JSONObject p : newestFirst(purchasePosts(req.store()))) {
            if (owner(p) == me && Store.isActive(p)) arr.put(row(p));
        }
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, "arr", arr);
        return Store.allentity(inner);
    }

    /** Rows (copies, _sta "ACT" or "DEL", _id) of the posts the caller may see, newest first. */
    private static JSONArray rows(Req req, List<JSONObject> posts, Who who) {
        long me = req.lng("_cust_seq_no", -1);
        JSONArray arr = new JSONArray();
        if (who == Who.MINE && req.store().userBySeq(me) == null) return arr;
        for (JSONObject p : newestFirst(posts)) {
            if (who == Who.MINE && owner(p) != me) continue;
            if (who == Who.OTHERS && owner(p) == me) continue;
            if (!matches(req, p)) continue;
            arr.put(row(p));
        }
        return arr;
    }

    /** Optional qry filters: cat_nm, item_nm (ignoring case), _item_seq_no. */
    static boolean matches(Req req, JSONObject p) {
        for (String k : new String[]{"cat_nm", "item_nm"}) {
            if (req.hasText(k) && !req.str(k).equalsIgnoreCase(Store.str(p, k))) return false;
        }
        return req.lng("_item_seq_no", -1) <= 0 || req.lng("_item_seq_no", -1) == (long) Store.num(p, "_item_seq_no", -2);
    }

    /**
     * A copy of a post for a reply: "_sta" "ACT" or "DEL", "_id" = _seq_no, and "" for a missing
     * frmng_typ, variety, desc, descp, harv_dt or exp_dt.
     */
    static JSONObject row(JSONObject p) {
        JSONObject r = Store.copy(p);
        Store.putQuiet(r, "_sta", Store.isActive(p) ? "ACT" : "DEL");
        Store.putQuiet(r, "_id", (long) Store.num(p, "_seq_no", 0));
        // the detail screens read these with getString
        for (String k : new String[]{"frmng_typ", "variety", "desc", "descp", "harv_dt", "exp_dt"}) {
            if (!r.has(k)) Store.putQuiet(r, k, "");
        }
        return r;
    }

    static List<JSONObject> newestFirst(List<JSONObject> posts) {
        List<JSONObject> l = new ArrayList<JSONObject>(posts);
        Collections.sort(l, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Double.compare(Store.num(b, "updt_ts", 0), Store.num(a, "updt_ts", 0));
                return c != 0 ? c : Double.compare(Store.num(b, "_seq_no", 0), Store.num(a, "_seq_no", 0));
            }
        });
        return l;
    }

    /**
     * get_all_vendor_sale_data_for_dvc (qry {}): first approves every vendor item still waiting
     * for approval ({@link VendorTags#approvePending}), then answers key5 all_vendor_sales_data
     * (sale keys, key3 = _seller_seq_no): the sale posts of vendors (reg_type V), "DEL" for
     * deleted ones.
     */
    public static JSONObject vendorSales(Req req) {
        Store s = req.store();
        VendorTags.approvePending(s);
        List<JSONObject> vendorPosts = new ArrayList<JSONObject>();
        for (JSONObject p : s.table(Store.SALE_POSTS)) {
            JSONObject u = s.userBySeq(owner(p));
            if (u != null && "V".equals(Store.str(u, "reg_type"))) vendorPosts.add(p);
        }
        return Store.stored("key5", "all_vendor_sales_data", saleKeys(), rows(req, vendorPosts, Who.ALL));
    }

    // ------------------------------------------------------------------ item summaries

    /**
     * get_sale_input_data_for_dvc / _output_ / _service_ (qry {}): key5 input_sales_data /
     * output_sales_data / service_sales_data, keys {cat_nm, item_nm, item_typ, item_code,
     * _item_seq_no} (one row per item of that item_typ; an item's item_typ comes from its
     * category in master.json). Row fields as {@link #summaryRow}; "DEL" for an item with no
     * active sale post.
     */
    public static JSONObject kindSummary(Req req, String kind, String type) {
        Store s = req.store();
        Map<Long, MasterTags.Summary> sums = MasterTags.summaries(s);
        JSONArray arr = new JSONArray();
        for (JSONObject it : s.items()) {
            if (kind.equalsIgnoreCase(Store.str(it, "item_typ"))) arr.put(summaryRow(it, sums));
        }
        return Store.stored("key5", type, Store.keys("cat_nm", "item_nm", "item_typ", "item_code", "_item_seq_no"), arr);
    }

    /**
     * get_all_items_min_max_price_data_for_dvc (qry {}): key1 items_min_max_prc_data, keys
     * {key1: _item_seq_no}; one row per item, as {@link #summaryRow}.
     */
    public static JSONObject itemsMinMax(Req req) {
        Store s = req.store();
        Map<Long, MasterTags.Summary> sums = MasterTags.summaries(s);
        JSONArray arr = new JSONArray();
        for (JSONObject it : s.items()) arr.put(summaryRow(it, sums));
        return Store.stored("key1", "items_min_max_prc_data", Store.keys("_item_seq_no"), arr);
    }

    /**
     * One item's price summary over the active sale posts (CustomerDashboardItemGridAdapter reads
     * it and adds it to the cart): cat_nm, item_nm, item_code, item_typ, item_msr_unit, images,
     * _item_seq_no, min_price, max_price, count, and the cheapest post's _seq_no, _seller_seq_no,
     * cust_name, kin_no, item_price, final_price; "_sta" "ACT", or "DEL" when the item has no post.
     */
    static JSONObject summaryRow(JSONObject it, Map<Long, MasterTags.Summary> sums) {
        long itemSeq = (long) Store.num(it, "_seq_no", -1);
        JSONObject row = new JSONObject();
        for (String f : new String[]{"cat_nm", "item_nm", "item_code", "item_typ", "item_msr_unit",
                "file_name", "med_fname", "thumb_fname", "url_thumb_fname", "raw_fname"}) {
            Store.putQuiet(row, f, Store.str(it, f));
        }
        Store.putQuiet(row, "_item_seq_no", itemSeq);
        MasterTags.Summary sum = sums.get(itemSeq);
        if (sum == null) {
            Number price = Store.money(Store.num(it, "final_price", 0));
            Store.putQuiet(row, "min_price", price);
            Store.putQuiet(row, "max_price", price);
            Store.putQuiet(row, "count", 0);
            Store.putQuiet(row, "_sta", "DEL");
        } else {
            JSONObject p = sum.cheapest;
            for (String f : new String[]{"_seq_no", "_seller_seq_no"}) Store.putQuiet(row, f, (long) Store.num(p, f, 0));
            Store.putQuiet(row, "cust_name", Store.str(p, "cust_name"));
            Store.putQuiet(row, "kin_no", Store.str(p, "kin_no"));
            Store.putQuiet(row, "item_price", Store.money(Store.num(p, "item_price", 0)));
            Store.putQuiet(row, "final_price", Store.money(Store.num(p, "final_price", 0)));
            Store.putQuiet(row, "min_price", sum.min);
            Store.putQuiet(row, "max_price", sum.max);
            Store.putQuiet(row, "count", sum.count);
            Store.putQuiet(row, "_sta", "ACT");
        }
        Store.putQuiet(row, "updt_dt", Store.nowDash());
        return row;
    }

    // ------------------------------------------------------------------ prospects

    /**
     * get_probable_fpo_produce_item_data (DCS; IFPOSalesDetailsActivity sends an empty body):
     * buyers for the caller's produce. The caller is the user of _cust_seq_no (or _seq_no) when
     * sent, else the user whose stored imei (kept at sign-in) equals the request's imei. Answer:
     * {"allentity":{"data":[active buy posts of others]}} for the items of the caller's active
     * sale posts (or of _item_seq_no when sent); with no caller known, all active buy posts.
     * None: {"allentity":{"error":"No buyers found for your produce yet"}}.
     */
    public static JSONObject prospects(Req req) {
        Store s = req.store();
        JSONObject me = s.userBySeq(req.lng("_cust_seq_no", req.lng("_seq_no", -1)));
        if (me == null && req.hasText("imei")) {
            for (JSONObject u : s.users()) {
                if (req.str("imei").equals(Store.str(u, "imei"))) me = u;
            }
        }
        long mySeq = me == null ? -1 : (long) Store.num(me, "_seq_no", -1);
        Set<Long> items = new HashSet<Long>();
        if (req.lng("_item_seq_no", -1) > 0) {
            items.add(req.lng("_item_seq_no", -1));
        } else if (me != null) {
            for (JSONObject p : s.active(Store.SALE_POSTS)) {
                if (owner(p) == mySeq) items.add((long) Store.num(p, "_item_seq_no", -1));
            }
        }
        boolean all = me == null && items.isEmpty();
        JSONArray data = new JSONArray();
        for (JSONObject p : newestFirst(purchasePosts(s))) {
            if (!Store.isActive(p) || owner(p) == mySeq) continue;
            if (all || items.contains((long) Store.num(p, "_item_seq_no", -1))) data.put(row(p));
        }
        if (data.length() == 0) return Store.error("No buyers found for your produce yet");
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, "data", data);
        return Store.allentity(inner);
    }

    // ------------------------------------------------------------------ replies

    /** {"allentity":{key: message, "_seq_no", "_seq_fmt_id"}} of the post. */
    private static JSONObject reply(String key, String message, JSONObject p) {
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, key, message);
        Store.putQuiet(inner, "_seq_no", (long) Store.num(p, "_seq_no", 0));
        Store.putQuiet(inner, "_seq_fmt_id", Store.str(p, "_seq_fmt_id"));
        return Store.allentity(inner);
    }

    /** {key: message, "allentity":{key: message}}. */
    private static JSONObject both(String key, String message) {
        JSONObject r = key.equals("success") ? Store.success(message) : Store.error(message);
        Store.putQuiet(r, key, message);
        return r;
    }
}
