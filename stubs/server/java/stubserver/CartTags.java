/*
 * Stand-in for the app's backend, written for this project (stubs/server): not the real server.
 * CartTags: the market cart (add_multi_cart, add_to_cart, ...) and the member's "My FPO" cart
 * (the _myfpo twins), kept apart per customer / member, and the price lines both are built of.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two carts per user: {@link #MARKET} (customer_seq_no; the G2H market's sale posts) and
 * {@link #MYFPO} (member_seq_no; what the member's own FPO offers its members, master.json
 * "fpo_member_items"). The table "carts" keeps only {owner, kind, ref, item_qty, added_ts}; every
 * reply builds the rows again from the sale post / item / FPO offer that ref names, so prices
 * follow the posts. A cart holds one seller's goods (one FPO's for the member cart).
 * <p>
 * A row ({@link #line}): _seq_no (= ref, the sale post's id, or the item's id when the grid row
 * had no post, or the FPO offer's id), _seller_seq_no, cust_name (seller), mob_no, address, dis,
 * kin_no, item_nm, cat_nm, item_msr_unit, images, item_qty, the per-unit prices
 * per_sale_unit_rate_with_gst (MRP: the item's master price with GST, or the post's if higher),
 * per_sale_unit_rate_mem_withgst (member rate; the MRP on the market), per_final_price,
 * per_disc_amt, and the same times item_qty without "per_": sale_unit_rate_with_gst,
 * sale_unit_rate_mem_withgst, disc_amt, final_price (line total); item_prc (= final_price),
 * item_price (= per_final_price). paymnt_dtls = {mrp: sum of the MRP lines (member rate lines
 * in the member cart), disc, delv_chrg (master.json payments.delivery_charge), tot_amnt: sum of
 * final_price + delv_chrg}.
 */
public final class CartTags {
    private CartTags() {
    }

    static final String CARTS = "carts";
    static final String MARKET = "market";
    static final String MYFPO = "myfpo";

    static void register(Registry r) {
        r.tag("add_multi_cart", req -> add(req, MARKET, true));
        r.tag("add_to_cart", req -> add(req, MARKET, false));
        r.tag("add_multi_cart_arry", req -> replace(req, MARKET));
        r.tag("get_cart_data", req -> cart(req.store(), MARKET, owner(req, MARKET)));
        r.tag("delete_cart_data", req -> delete(req, MARKET));
        r.tag("g2h_order_calculation", req -> calculate(req, MARKET));
        r.tag("add_to_cart_myfpo", req -> add(req, MYFPO, false));
        r.tag("get_cart_data_myfpo", req -> cart(req.store(), MYFPO, owner(req, MYFPO)));
        r.tag("delete_cart_data_myfpo", req -> delete(req, MYFPO));
        r.tag("add_to_cart_arry_myfpo", req -> replace(req, MYFPO));
        r.tag("g2h_order_calculation_myfpo", req -> calculate(req, MYFPO));
    }

    /** The cart's owner: customer_seq_no (member_seq_no for the member cart), else the other one. */
    static long owner(Req req, String kind) {
        String first = MYFPO.equals(kind) ? "member_seq_no" : "customer_seq_no";
        String second = MYFPO.equals(kind) ? "customer_seq_no" : "member_seq_no";
        long o = req.lng(first, -1);
        return o > 0 ? o : req.lng(second, -1);
    }

    /**
     * add_multi_cart / add_to_cart / add_to_cart_myfpo: the grid or detail row + sales_seq_no
     * (else _seq_no), item_qty (default 1), customer_seq_no / member_seq_no. The same ref again
     * raises its quantity. Another seller's goods in the cart: {"allentity":{"error","fpo_nm"}}
     * unless clear_cart is sent (with any value: the app's "discard them?" dialogs send "yes",
     * "Yes", "No" and "N0"), which empties the cart first. Nothing on sale under that id, or no
     * known user: {"allentity":{"success": why}} (every caller toasts it). Else the cart, and
     * for add_multi_cart its rows at the top level too (ItemInfoActivity reads "data" there).
     */
    static JSONObject add(Req req, String kind, boolean topLevelData) {
        Store s = req.store();
        long owner = owner(req, kind);
        if (s.userBySeq(owner) == null) return Store.success("Please sign in to add items to the cart");
        long ref = req.lng("sales_seq_no", -1);
        if (ref <= 0) ref = req.lng("_seq_no", -1);
        JSONObject src = source(s, kind, ref);
        if (src == null) {
            String name = req.str("item_nm", "This item");
            return Store.success(name + " is not offered by any seller right now");
        }
        ref = (long) Store.num(src, "_seq_no", ref);
        String fpoOnly = Store.str(src, "ifpo_tenant_id");
        if (!fpoOnly.isEmpty() && !fpoOnly.equals(Store.str(s.userBySeq(owner), "ifpo_tenant_id"))) {
            return Store.success(Store.str(src, "item_nm") + " is offered to members of " + Store.str(src, "cust_name") + " only");
        }
        List<JSONObject> entries = entries(s, kind, owner);
        if (req.has("clear_cart")) {
            clear(s, kind, owner);
            entries.clear();
        } else {
            JSONObject current = entries.isEmpty() ? null : source(s, kind, (long) Store.num(entries.get(0), "ref", -1));
            if (current != null && !Store.str(current, "_seller_seq_no").equals(Store.str(src, "_seller_seq_no"))) {
                JSONObject inner = new JSONObject();
                Store.putQuiet(inner, "error", "Your cart holds items from " + Store.str(current, "cust_name")
                        + ". A cart takes one seller's items.");
                Store.putQuiet(inner, "fpo_nm", Store.str(current, "cust_name"));
                return Store.allentity(inner);
            }
        }
        long qty = Math.max(1, req.lng("item_qty", 1));
        JSONObject entry = null;
        for (JSONObject e : entries) {
            if ((long) Store.num(e, "ref", -1) == ref) entry = e;
        }
        if (entry == null) {
            putEntry(s, kind, owner, ref, qty);
        } else {
            Store.putQuiet(entry, "item_qty", (long) Store.num(entry, "item_qty", 0) + qty);
        }
        JSONObject reply = cart(s, kind, owner);
        if (topLevelData) Store.putQuiet(reply, "data", reply.optJSONObject("allentity").opt("data"));
        return reply;
    }

    /**
     * add_multi_cart_arry / add_to_cart_arry_myfpo: {item_arry: [cart rows], customer_seq_no /
     * member_seq_no, clear_cart}: the cart becomes those rows (by _seq_no, item_qty); rows whose
     * post is gone are left out. Reply: the cart.
     */
    static JSONObject replace(Req req, String kind) {
        Store s = req.store();
        long owner = owner(req, kind);
        if (s.userBySeq(owner) == null) return Store.error("Please sign in again");
        JSONArray rows = req.arr("item_arry");
        clear(s, kind, owner);
        List<JSONObject> added = new ArrayList<JSONObject>();
        for (JSONObject row : Store.list(rows)) {
            JSONObject src = source(s, kind, (long) Store.num(row, "_seq_no", Store.num(row, "sales_seq_no", -1)));
            if (src == null) continue;
            long ref = (long) Store.num(src, "_seq_no", -1);
            long qty = Math.max(1, (long) Store.num(row, "item_qty", 1));
            JSONObject same = null;
            for (JSONObject e : added) {
                if ((long) Store.num(e, "ref", -1) == ref) same = e;
            }
            if (same != null) Store.putQuiet(same, "item_qty", (long) Store.num(same, "item_qty", 0) + qty);
            else added.add(putEntry(s, kind, owner, ref, qty));
        }
        return cart(s, kind, owner);
    }

    /** delete_cart_data / delete_cart_data_myfpo: the row (_seq_no) + owner; reply: what is left. */
    static JSONObject delete(Req req, String kind) {
        Store s = req.store();
        long owner = owner(req, kind);
        long ref = req.lng("_seq_no", req.lng("sales_seq_no", -1));
        for (JSONObject e : entries(s, kind, owner)) {
            if ((long) Store.num(e, "ref", -1) == ref) s.table(CARTS).remove(e);
        }
        return cart(s, kind, owner);
    }

    /**
     * g2h_order_calculation / _myfpo: {position, _seq_no, qty} (no owner is sent, so nothing is
     * stored; the screens save the cart with the _arry tags). Reply allentity: the row's line
     * for that quantity with position, item_qty and every price field (both the market and the
     * member names), or {"error"} for an unknown id.
     */
    static JSONObject calculate(Req req, String kind) {
        Store s = req.store();
        JSONObject src = source(s, kind, req.lng("_seq_no", -1));
        if (src == null) return Store.error("This item is no longer on sale");
        JSONObject line = line(src, Math.max(1, req.lng("qty", 1)));
        Store.putQuiet(line, "position", req.lng("position", 0));
        return Store.allentity(line);
    }

    /** {"allentity":{"data":[rows],"paymnt_dtls":{…}}} of that cart; stale entries are dropped. */
    static JSONObject cart(Store s, String kind, long owner) {
        JSONArray data = new JSONArray();
        for (JSONObject row : rows(s, kind, owner)) data.put(row);
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, "data", data);
        Store.putQuiet(inner, "paymnt_dtls", paymentDetails(s, kind, data));
        return Store.allentity(inner);
    }

    /** The cart's rows, built from their sources; entries whose source is gone are removed. */
    static List<JSONObject> rows(Store s, String kind, long owner) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject e : entries(s, kind, owner)) {
            JSONObject src = source(s, kind, (long) Store.num(e, "ref", -1));
            if (src == null) {
                s.table(CARTS).remove(e);
                continue;
            }
            JSONObject row = line(src, (long) Store.num(e, "item_qty", 1));
            Store.putQuiet(row, MYFPO.equals(kind) ? "member_seq_no" : "customer_seq_no", owner);
            out.add(row);
        }
        return out;
    }

    /** paymnt_dtls of rows: mrp, disc, delv_chrg, tot_amnt (money values). */
    static JSONObject paymentDetails(Store s, String kind, JSONArray rows) {
        double mrp = 0, disc = 0, total = 0;
        String mrpField = MYFPO.equals(kind) ? "sale_unit_rate_mem_withgst" : "sale_unit_rate_with_gst";
        for (JSONObject r : Store.list(rows)) {
            mrp += Store.num(r, mrpField, 0);
            disc += Store.num(r, "disc_amt", 0);
            total += Store.num(r, "final_price", 0);
        }
        double delivery = rows.length() == 0 ? 0 : Store.num(s.master().optJSONObject("payments"), "delivery_charge", 0);
        JSONObject p = new JSONObject();
        Store.putQuiet(p, "mrp", Store.money(mrp));
        Store.putQuiet(p, "disc", Store.money(disc));
        Store.putQuiet(p, "delv_chrg", Store.money(delivery));
        Store.putQuiet(p, "tot_amnt", Store.money(total + delivery));
        return p;
    }

    /** Empties that cart. */
    static void clear(Store s, String kind, long owner) {
        for (JSONObject e : entries(s, kind, owner)) s.table(CARTS).remove(e);
    }

    /** The live entries of that cart, oldest first. */
    static List<JSONObject> entries(Store s, String kind, long owner) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject e : s.table(CARTS)) {
            if (kind.equals(Store.str(e, "kind")) && (long) Store.num(e, "owner", -2) == owner) out.add(e);
        }
        return out;
    }

    private static JSONObject putEntry(Store s, String kind, long owner, long ref, long qty) {
        JSONObject e = new JSONObject();
        Store.putQuiet(e, "owner", owner);
        Store.putQuiet(e, "kind", kind);
        Store.putQuiet(e, "ref", ref);
        Store.putQuiet(e, "item_qty", qty);
        Store.putQuiet(e, "added_ts", Store.now());
        s.table(CARTS).add(e);
        return e;
    }

    // ------------------------------------------------------------------ price sources and lines

    /**
     * What a ref sells at per unit, with the seller's fields, or null when nothing is on sale
     * under it. Member cart: the FPO offer (master.json fpo_member_items) with that _seq_no
     * first; then (both carts) the active sale post with that _seq_no. An item's own id (the
     * grid sends it when nobody posted the item) is sold by its cheapest active post.
     */
    static JSONObject source(Store s, String kind, long ref) {
        if (ref <= 0) return null;
        if (MYFPO.equals(kind)) {
            JSONObject offer = Store.findIn(s.masterArray("fpo_member_items"), "_seq_no", String.valueOf(ref));
            if (offer != null) return offerSource(s, offer);
        }
        JSONObject post = s.find(Store.SALE_POSTS, "_seq_no", ref);
        if (post != null && Store.isActive(post)) return postSource(s, post);
        if (s.item(ref) != null) {
            MasterTags.Summary sum = MasterTags.summaries(s).get(ref);
            if (sum != null) {
                JSONObject src = postSource(s, sum.cheapest);
                Store.putQuiet(src, "_seq_no", (long) Store.num(sum.cheapest, "_seq_no", ref));
                return src;
            }
        }
        return null;
    }

    private static JSONObject postSource(Store s, JSONObject post) {
        JSONObject it = s.item((long) Store.num(post, "_item_seq_no", -1));
        JSONObject src = new JSONObject();
        for (String f : new String[]{"_seq_no", "_seq_fmt_id", "_item_seq_no", "_seller_seq_no", "cust_name", "cmpny_nm",
                "mob_no", "address", "dis", "state", "kin_no", "item_nm", "cat_nm", "item_code", "item_typ", "item_msr_unit",
                "file_name", "med_fname", "thumb_fname", "url_thumb_fname", "raw_fname"}) {
            if (post.has(f)) Store.putQuiet(src, f, post.opt(f));
        }
        double fin = MasterTags.price(post);
        double mrp = Math.max(fin, it == null ? 0 : Store.num(it, "final_price", 0));
        Store.putQuiet(src, "per_sale_unit_rate_with_gst", mrp);
        Store.putQuiet(src, "per_sale_unit_rate_mem_withgst", mrp);
        Store.putQuiet(src, "per_final_price", fin);
        Store.putQuiet(src, "per_disc_amt", mrp - fin);
        return src;
    }

    private static JSONObject offerSource(Store s, JSONObject offer) {
        JSONObject it = s.item((long) Store.num(offer, "_item_seq_no", -1));
        JSONObject fpo = s.fpo(Store.str(offer, "ifpo_tenant_id"));
        if (it == null || fpo == null) return null;
        JSONObject src = new JSONObject();
        for (String f : new String[]{"item_nm", "cat_nm", "item_code", "item_typ", "item_msr_unit",
                "file_name", "med_fname", "thumb_fname", "url_thumb_fname", "raw_fname"}) {
            Store.putQuiet(src, f, Store.str(it, f));
        }
        Store.putQuiet(src, "_seq_no", (long) Store.num(offer, "_seq_no", 0));
        Store.putQuiet(src, "_seq_fmt_id", "FPI" + Store.str(offer, "_seq_no"));
        Store.putQuiet(src, "_item_seq_no", (long) Store.num(it, "_seq_no", 0));
        Store.putQuiet(src, "_seller_seq_no", (long) Store.num(fpo, "_seq_no", 0));
        Store.putQuiet(src, "cust_name", Store.str(fpo, "cmpny_nm"));
        Store.putQuiet(src, "cmpny_nm", Store.str(fpo, "cmpny_nm"));
        Store.putQuiet(src, "mob_no", Store.str(fpo, "mob_no"));
        Store.putQuiet(src, "address", Store.str(fpo, "address"));
        Store.putQuiet(src, "dis", Store.str(fpo, "dist"));
        Store.putQuiet(src, "state", Store.str(fpo, "state"));
        Store.putQuiet(src, "kin_no", Store.str(fpo, "kin_no"));
        Store.putQuiet(src, "ifpo_tenant_id", Store.str(fpo, "ifpo_tenant_id"));
        Store.putQuiet(src, "disc_per", (long) Store.num(offer, "disc_per", 0));
        Store.putQuiet(src, "qty", Store.str(offer, "qty"));
        double mem = Store.withGst(Store.num(offer, "mem_rate", 0), it);
        double fin = mem * (1 - Store.num(offer, "disc_per", 0) / 100.0);
        Store.putQuiet(src, "per_sale_unit_rate_with_gst", Math.max(mem, Store.num(it, "final_price", 0)));
        Store.putQuiet(src, "per_sale_unit_rate_mem_withgst", mem);
        Store.putQuiet(src, "per_final_price", fin);
        Store.putQuiet(src, "per_disc_amt", mem - fin);
        return src;
    }

    /** A cart / order row: the source's fields and its prices for qty (see the class comment). */
    static JSONObject line(JSONObject src, long qty) {
        JSONObject row = Store.copy(src);
        for (String f : new String[]{"sale_unit_rate_with_gst", "sale_unit_rate_mem_withgst", "final_price", "disc_amt"}) {
            double per = Store.num(src, "per_" + f, 0);
            Store.putQuiet(row, "per_" + f, Store.money(per));
            Store.putQuiet(row, f, Store.money(per * qty));
        }
        Store.putQuiet(row, "item_qty", qty);
        Store.putQuiet(row, "sales_seq_no", (long) Store.num(src, "_seq_no", 0));
        Store.putQuiet(row, "item_prc", row.opt("final_price"));
        Store.putQuiet(row, "item_price", row.opt("per_final_price"));
        return row;
    }
}
