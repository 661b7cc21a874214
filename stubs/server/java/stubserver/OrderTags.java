/*
 * Stand-in for the app's backend, written for this project (stubs/server): not the real server.
 * OrderTags: Razorpay pre-orders, orders from the market cart and the member's FPO cart, their
 * lists for customer, member and seller, status history, cancel, change and the seller's update.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tables "pre_orders" (the Razorpay orders the app pays: id "order_…", amount in paise,
 * pre_seq_no, status created / paid / failed), "orders" and "payment_failures".
 * <p>
 * An order: _seq_no, _seq_fmt_id (ORD… from the market cart, MORD… from the member's FPO cart),
 * order_typ (market / myfpo), customer_seq_no (also member_seq_no for myfpo), customer_name,
 * customer_mob_no, seller_seq_no, seller_name, seller_mob_no, kin_no, ordered_item (cart rows,
 * see {@link CartTags}), items_nm_list (first row: item_nm, cat_nm, images), ordered_amt
 * (number: the rows' final_price + delivery charge), order_sta (Pending, Confirmed, Dispatched,
 * Delivered, Cancelled), rmks, order_date / srv_updt_dt ("dd/MM/yyyy HH:mm:ss"), order_ts /
 * updt_ts (ms), updt_dt, pay_mode, razorpay_order_id, razorpay_payment_id, razorpay_signature,
 * pre_seq_no, pre_seq_fmt_id, delivery_location (object), file_name / med_fname / thumb_fname /
 * url_thumb_fname (first item), _sta "ACT"; and "status_rows" (kept back from the lists, served
 * by the status tags): {order_sta, srv_updt_dt, rmks, order_cancelled? | order_updated?}.
 */
public final class OrderTags {
    private OrderTags() {
    }

    static final String PRE_ORDERS = "pre_orders";
    static final String ORDERS = "orders";
    static final String FAILURES = "payment_failures";
    static final List<String> STATES = Arrays.asList("Pending", "Confirmed", "Dispatched", "Delivered", "Cancelled");

    static void register(Registry r) {
        r.tag("g2h_create_pre_order_details", req -> preOrder(req, false));
        r.tag("g2h_create_pre_order_details_my_fpo", req -> preOrder(req, true));
        r.tag("g2h_crete_sales_order_details", req -> createOrder(req, false));
        r.tag("g2h_crete_sales_order_details_myfpo", req -> createOrder(req, true));
        r.tag("g2h_payment_failed_order", OrderTags::paymentFailed);
        r.tag("get_ordered_items_list_for_customer", req -> list(req, CartTags.MARKET, "customer_seq_no", "all_ordered_data"));
        r.tag("get_ordered_items_list_for_member_myfpo", req -> list(req, CartTags.MYFPO, "member_seq_no", "all_ordered_data_my_fpo"));
        r.tag("get_ordered_items_list_for_vendor", OrderTags::vendorList);
        r.tag("get_ordered_items_status_for_customer", OrderTags::status);
        r.tag("get_ordered_items_status_for_member", OrderTags::status);
        r.tag("ordered_item_cancel_by_customer", req -> cancel(req, "customer"));
        r.tag("ordered_item_cancel_by_member", req -> cancel(req, "member"));
        r.tag("update_ordered_list_from_customer", req -> change(req, "customer"));
        r.tag("update_ordered_list_from_member", req -> change(req, "member"));
        r.tag("sync_updated_ordered_list_from_vendor", OrderTags::sellerUpdate);
    }

    /** Which cart a request is about: the _myfpo tags, or member_seq_no sent without customer_seq_no. */
    private static String kind(Req req, boolean myfpoTag) {
        return myfpoTag || (req.has("member_seq_no") && !req.has("customer_seq_no")) ? CartTags.MYFPO : CartTags.MARKET;
    }

    /**
     * g2h_create_pre_order_details (and _my_fpo): customer_seq_no / member_seq_no, names,
     * seller, ordered_amt (text), currency, amount (paise; the screens often cannot send it). An
     * absent amount is the stored cart's tot_amnt: the member cart for the _my_fpo tag or when
     * member_seq_no / member_name is sent, else the market cart; if that one is empty, the other.
     * Reply {"allentity":{id, entity, amount, amount_paid, currency, receipt, status, key_id,
     * pre_seq_no, pre_seq_fmt_id}}; with nothing to pay {"allentity":{}} (the screens then open
     * no checkout).
     */
    static JSONObject preOrder(Req req, boolean myfpoTag) {
        Store s = req.store();
        String kind = myfpoTag || req.has("member_seq_no") || req.has("member_name") ? CartTags.MYFPO : CartTags.MARKET;
        long buyer = CartTags.MYFPO.equals(kind) ? req.lng("member_seq_no", req.lng("customer_seq_no", -1))
                : req.lng("customer_seq_no", req.lng("member_seq_no", -1));
        if (s.userBySeq(buyer) == null) return Store.allentity(new JSONObject());
        long amount = req.lng("amount", 0);
        if (amount <= 0) {
            amount = cartPaise(s, kind, buyer);
            if (amount <= 0) {
                kind = CartTags.MYFPO.equals(kind) ? CartTags.MARKET : CartTags.MYFPO;
                amount = cartPaise(s, kind, buyer);
            }
        }
        if (amount <= 0) return Store.allentity(new JSONObject());
        JSONObject payments = s.master().optJSONObject("payments");
        long n = s.nextId(PRE_ORDERS);
        JSONObject p = new JSONObject();
        Store.putQuiet(p, "id", "order_" + razorpayId(n));
        Store.putQuiet(p, "entity", "order");
        Store.putQuiet(p, "amount", amount);
        Store.putQuiet(p, "amount_paid", 0);
        Store.putQuiet(p, "currency", req.str("currency", Store.str(payments, "currency", "INR")));
        Store.putQuiet(p, "receipt", Store.fmtId("PRE", n));
        Store.putQuiet(p, "status", "created");
        Store.putQuiet(p, "key_id", Store.str(payments, "razorpay_key_id"));
        Store.putQuiet(p, "pre_seq_no", n);
        Store.putQuiet(p, "pre_seq_fmt_id", Store.fmtId("PRE", n));
        JSONObject rec = Store.copy(p);
        Store.putQuiet(rec, "buyer_seq_no", buyer);
        Store.putQuiet(rec, "order_typ", kind);
        Store.putQuiet(rec, "created_ts", Store.now());
        s.table(PRE_ORDERS).add(rec);
        return Store.allentity(p);
    }

    private static long cartPaise(Store s, String kind, long buyer) {
        JSONArray rows = Store.array(CartTags.rows(s, kind, buyer));
        return Math.round(Store.num(CartTags.paymentDetails(s, kind, rows), "tot_amnt", 0) * 100);
    }

    /** 14 characters of [0-9A-Za-z] made from the sequence number and the time, like Razorpay's. */
    private static String razorpayId(long n) {
        String abc = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        long v = Store.now() * 1009 + n * 7919;
        StringBuilder b = new StringBuilder();
        while (b.length() < 14) {
            v = v * 6364136223846793005L + 1442695040888963407L;
            b.append(abc.charAt((int) ((v >>> 33) % abc.length())));
        }
        return b.toString();
    }

    /**
     * g2h_crete_sales_order_details (and _myfpo): the buyer's ids and names, ordered_item (the
     * cart rows the screen shows), seller_*, pay_mode, delivery_location (JSON text), the
     * Razorpay ids. The rows are priced again from their posts (the stored cart's rows when none
     * are sent). A razorpay_order_id must name a pre-order not used yet. The order is recorded
     * "Pending" and that cart emptied. Reply {"allentity":{success, _seq_no, _seq_fmt_id,
     * order_sta}} or {"allentity":{error}}.
     */
    static JSONObject createOrder(Req req, boolean myfpoTag) {
        Store s = req.store();
        String kind = kind(req, myfpoTag);
        long buyer = CartTags.MYFPO.equals(kind) ? req.lng("member_seq_no", req.lng("customer_seq_no", -1))
                : req.lng("customer_seq_no", req.lng("member_seq_no", -1));
        JSONObject user = s.userBySeq(buyer);
        if (user == null) return Store.error("Please sign in again to place the order");
        JSONArray rows = price(s, kind, req.arr("ordered_item"));
        if (rows.length() == 0) rows = Store.array(CartTags.rows(s, kind, buyer));
        if (rows.length() == 0) return Store.error("Your cart is empty");
        JSONObject pre = null;
        String rzpOrder = req.str("razorpay_order_id").trim();
        if (!rzpOrder.isEmpty()) {
            pre = s.find(PRE_ORDERS, "id", rzpOrder);
            if (pre == null) return Store.error("Unknown payment order " + rzpOrder);
            if ("paid".equals(Store.str(pre, "status"))) {
                return Store.error("This payment is already used by order " + Store.str(pre, "order_fmt_id"));
            }
        }
        JSONObject first = rows.optJSONObject(0);
        long n = s.nextId(ORDERS);
        JSONObject o = new JSONObject();
        Store.putQuiet(o, "_seq_no", n);
        Store.putQuiet(o, "_seq_fmt_id", Store.fmtId(CartTags.MYFPO.equals(kind) ? "MORD" : "ORD", n));
        Store.putQuiet(o, "order_typ", kind);
        Store.putQuiet(o, "customer_seq_no", buyer);
        if (CartTags.MYFPO.equals(kind)) Store.putQuiet(o, "member_seq_no", buyer);
        Store.putQuiet(o, "customer_seq_fmt_id", Store.str(user, "_seq_fmt_id"));
        Store.putQuiet(o, "customer_name", req.str("customer_name", req.str("member_name", Store.str(user, "cust_name"))));
        Store.putQuiet(o, "customer_mob_no", req.str("customer_mob_no", req.str("member_mob_no", Store.str(user, "mob_no"))));
        Store.putQuiet(o, "seller_seq_no", (long) Store.num(first, "_seller_seq_no", req.lng("seller_seq_no", -1)));
        Store.putQuiet(o, "seller_name", Store.str(first, "cust_name", req.str("seller_name")));
        Store.putQuiet(o, "seller_mob_no", Store.str(first, "mob_no", req.str("seller_mob_no")));
        Store.putQuiet(o, "kin_no", Store.str(first, "kin_no", req.str("kin_no")));
        if (req.hasText("membr_id")) Store.putQuiet(o, "membr_id", req.lng("membr_id", 0));
        if (req.hasText("ifpo_tenant_id")) Store.putQuiet(o, "ifpo_tenant_id", req.str("ifpo_tenant_id"));
        putItems(s, o, kind, rows);
        JSONObject where = req.obj("delivery_location");
        if (where == null) where = AddressTags.defaultOf(s, buyer);
        Store.putQuiet(o, "delivery_location", where == null ? new JSONObject() : where);
        Store.putQuiet(o, "pay_mode", req.str("pay_mode", "Razorpay"));
        for (String f : new String[]{"razorpay_order_id", "razorpay_payment_id", "razorpay_signature"}) {
            Store.putQuiet(o, f, req.str(f));
        }
        if (pre != null) {
            Store.putQuiet(o, "pre_seq_no", pre.opt("pre_seq_no"));
            Store.putQuiet(o, "pre_seq_fmt_id", pre.opt("pre_seq_fmt_id"));
            Store.putQuiet(pre, "status", "paid");
            Store.putQuiet(pre, "amount_paid", pre.opt("amount"));
            Store.putQuiet(pre, "order_fmt_id", Store.str(o, "_seq_fmt_id"));
        }
        long now = Store.now();
        Store.putQuiet(o, "order_date", Store.fmtSlash(now));
        Store.putQuiet(o, "order_ts", now);
        Store.putQuiet(o, "order_sta", "Pending");
        Store.putQuiet(o, "rmks", "");
        Store.putQuiet(o, "_sta", "ACT");
        Store.putQuiet(o, "status_rows", new JSONArray());
        addStatus(o, "Pending", "Order placed", null, null);
        s.table(ORDERS).add(o);
        CartTags.clear(s, kind, buyer);
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, "success", "Order " + Store.str(o, "_seq_fmt_id") + " placed successfully");
        Store.putQuiet(inner, "_seq_no", n);
        Store.putQuiet(inner, "_seq_fmt_id", Store.str(o, "_seq_fmt_id"));
        Store.putQuiet(inner, "order_sta", "Pending");
        return Store.allentity(inner);
    }

    /** Rows priced again from their sources by _seq_no and item_qty; rows with no source stay as sent. */
    private static JSONArray price(Store s, String kind, JSONArray sent) {
        JSONArray out = new JSONArray();
        for (JSONObject row : Store.list(sent)) {
            JSONObject src = CartTags.source(s, kind, (long) Store.num(row, "_seq_no", Store.num(row, "sales_seq_no", -1)));
            long qty = Math.max(1, (long) Store.num(row, "item_qty", 1));
            out.put(src == null ? Store.copy(row) : CartTags.line(src, qty));
        }
        return out;
    }

    /** ordered_item, items_nm_list, the order's images and ordered_amt from rows. */
    private static void putItems(Store s, JSONObject o, String kind, JSONArray rows) {
        JSONObject first = rows.optJSONObject(0);
        Store.putQuiet(o, "ordered_item", rows);
        JSONObject names = new JSONObject();
        for (String f : new String[]{"item_nm", "cat_nm", "file_name", "med_fname", "thumb_fname", "url_thumb_fname"}) {
            Store.putQuiet(names, f, Store.str(first, f));
            if (!f.equals("item_nm") && !f.equals("cat_nm")) Store.putQuiet(o, f, Store.str(first, f));
        }
        Store.putQuiet(o, "items_nm_list", names);
        Store.putQuiet(o, "ordered_amt", CartTags.paymentDetails(s, kind, rows).opt("tot_amnt"));
        Store.putQuiet(o, "updt_ts", Store.now());
        Store.putQuiet(o, "updt_dt", Store.nowDash());
    }

    private static void addStatus(JSONObject o, String sta, String rmks, String flag, String flagText) {
        JSONObject row = new JSONObject();
        Store.putQuiet(row, "order_sta", sta);
        Store.putQuiet(row, "srv_updt_dt", Store.nowSlash());
        Store.putQuiet(row, "rmks", rmks);
        if (flag != null) Store.putQuiet(row, flag, flagText);
        o.optJSONArray("status_rows").put(row);
        Store.putQuiet(o, "srv_updt_dt", Store.str(row, "srv_updt_dt"));
        Store.putQuiet(o, "updt_ts", Store.now());
        Store.putQuiet(o, "updt_dt", Store.nowDash());
    }

    /**
     * g2h_payment_failed_order: error_code, error_message, error_object and the order fields.
     * Kept in payment_failures; the buyer's newest unpaid pre-order becomes "failed".
     */
    static JSONObject paymentFailed(Req req) {
        Store s = req.store();
        JSONObject f = Store.copy(req.fields());
        for (String k : new String[]{"ws_tag", "empid", "imei", "tenant_id", "last_ts", "last_sync_ts", "cust_obj"}) {
            f.remove(k);
        }
        long buyer = req.lng("customer_seq_no", req.lng("member_seq_no", -1));
        JSONObject pre = null;
        for (JSONObject p : s.table(PRE_ORDERS)) {
            if ((long) Store.num(p, "buyer_seq_no", -2) == buyer && "created".equals(Store.str(p, "status"))) pre = p;
        }
        if (pre != null) {
            Store.putQuiet(pre, "status", "failed");
            Store.putQuiet(f, "razorpay_order_id", Store.str(pre, "id"));
        }
        long n = s.nextId(FAILURES);
        Store.putQuiet(f, "_seq_no", n);
        Store.putQuiet(f, "srv_dt", Store.nowDash());
        s.table(FAILURES).add(f);
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, "success", "Payment failure recorded");
        Store.putQuiet(inner, "_seq_no", n);
        return Store.allentity(inner);
    }

    /** The lists' stored form: key1 table, keys {key1: _seq_fmt_id}, the orders without status_rows. */
    private static JSONObject stored(String type, List<JSONObject> orders) {
        JSONArray arr = new JSONArray();
        for (JSONObject o : orders) {
            JSONObject c = Store.copy(o);
            c.remove("status_rows");
            arr.put(c);
        }
        return Store.stored("key1", type, Store.keys("_seq_fmt_id"), arr);
    }

    /**
     * get_ordered_items_list_for_customer {customer_seq_no}: key1 all_ordered_data, the
     * customer's market orders; get_ordered_items_list_for_member_myfpo {member_seq_no}: key1
     * all_ordered_data_my_fpo, the member's FPO orders. Keys {key1: _seq_fmt_id}.
     */
    static JSONObject list(Req req, String kind, String field, String type) {
        long buyer = req.lng(field, req.lng("customer_seq_no", -1));
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : req.store().active(ORDERS)) {
            if (kind.equals(Store.str(o, "order_typ")) && (long) Store.num(o, "customer_seq_no", -2) == buyer) out.add(o);
        }
        return stored(type, out);
    }

    /** get_ordered_items_list_for_vendor {seller_seq_no, _cust_seq_no}: key1 all_ordered_data, that seller's orders only. */
    static JSONObject vendorList(Req req) {
        long seller = req.lng("seller_seq_no", req.lng("_cust_seq_no", -1));
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : req.store().active(ORDERS)) {
            if (CartTags.MARKET.equals(Store.str(o, "order_typ")) && (long) Store.num(o, "seller_seq_no", -2) == seller) {
                out.add(o);
            }
        }
        return stored("all_ordered_data", out);
    }

    private static JSONObject order(Req req) {
        Store s = req.store();
        JSONObject o = s.find(ORDERS, "_seq_no", req.lng("_seq_no", -1));
        if (o == null && req.hasText("_seq_fmt_id")) o = s.find(ORDERS, "_seq_fmt_id", req.str("_seq_fmt_id"));
        return o;
    }

    /** get_ordered_items_status_for_customer / _for_member {_seq_no}: {"allentity":{"arr":[status rows, oldest first]}}. */
    static JSONObject status(Req req) {
        JSONObject o = order(req);
        if (o == null) return Store.error("Order not found");
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, "arr", Store.copy(o.optJSONArray("status_rows")));
        return Store.allentity(inner);
    }

    /** {"allentity":{"sucess": msg, "success": msg}}: the order screens read "sucess". */
    private static JSONObject sucess(String msg) {
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, "sucess", msg);
        Store.putQuiet(inner, "success", msg);
        return Store.allentity(inner);
    }

    /** ordered_item_cancel_by_customer / _by_member {_seq_no, _seq_fmt_id}: allowed until dispatch. */
    static JSONObject cancel(Req req, String who) {
        JSONObject o = order(req);
        if (o == null) return Store.error("Order not found");
        String sta = Store.str(o, "order_sta");
        if (sta.equals("Cancelled")) return Store.error("Order " + Store.str(o, "_seq_fmt_id") + " is already cancelled");
        if (sta.equals("Dispatched") || sta.equals("Delivered")) {
            return Store.error("Order " + Store.str(o, "_seq_fmt_id") + " is " + sta + " and can no longer be cancelled");
        }
        Store.putQuiet(o, "order_sta", "Cancelled");
        Store.putQuiet(o, "rmks", "Cancelled by the " + who);
        addStatus(o, "Cancelled", "Cancelled by the " + who, "order_cancelled", req.str("order_cancelled", "Order Cancelled"));
        return sucess("Order " + Store.str(o, "_seq_fmt_id") + " cancelled");
    }

    /**
     * update_ordered_list_from_customer / _member {_seq_no, _seq_fmt_id, ordered_item}: a
     * Pending order's items and quantities change (priced again; ordered_amt recomputed, not
     * taken from the request).
     */
    static JSONObject change(Req req, String who) {
        JSONObject o = order(req);
        if (o == null) return Store.error("Order not found");
        if (!"Pending".equals(Store.str(o, "order_sta"))) {
            return Store.error("Only a pending order can be changed; " + Store.str(o, "_seq_fmt_id") + " is "
                    + Store.str(o, "order_sta"));
        }
        String kind = Store.str(o, "order_typ", CartTags.MARKET);
        JSONArray rows = price(req.store(), kind, req.arr("ordered_item"));
        if (rows.length() == 0) return Store.error("An order needs at least one item");
        putItems(req.store(), o, kind, rows);
        addStatus(o, "Pending", "Items changed by the " + who, "order_updated", req.str("order_updated", "Order Updated"));
        return sucess("Order " + Store.str(o, "_seq_fmt_id") + " updated");
    }

    /**
     * sync_updated_ordered_list_from_vendor {_seq_no, _seq_fmt_id, order_sta, rmks}: the seller
     * sets one of the five states (not on a Cancelled or Delivered order); the buyer's list and
     * status history show it.
     */
    static JSONObject sellerUpdate(Req req) {
        JSONObject o = order(req);
        if (o == null) return Store.error("Order not found");
        String sta = req.str("order_sta");
        if (!STATES.contains(sta)) return Store.error("Please choose the order status");
        String now = Store.str(o, "order_sta");
        if (now.equals("Cancelled") || now.equals("Delivered")) {
            return Store.error("Order " + Store.str(o, "_seq_fmt_id") + " is already " + now);
        }
        Store.putQuiet(o, "order_sta", sta);
        Store.putQuiet(o, "rmks", req.str("rmks"));
        addStatus(o, sta, req.str("rmks"), sta.equals("Cancelled") ? "order_cancelled" : null,
                "Order Cancelled by the seller");
        return sucess("Order " + Store.str(o, "_seq_fmt_id") + " is now " + sta);
    }
}
