/*
 * Stand-in for the app's backend, written for this project (stubs/server): not the real server.
 * AddressTags: a customer's (or member's, or vendor's) delivery addresses.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Table "addresses": _seq_no (the address id), _seq_fmt_id (ADR…), customer_seq_no,
 * _cust_fmt_id, receiver_name, receiver_mob_no, flat_house_no, locality, landmark, city,
 * pincode, state, country, lat, lon, default_address ("Yes" on exactly one address of a
 * customer who has any), crt_dt, updt_dt, _sta. Replies are direct (never stored by the app):
 * {"allentity":{"data":[…]}} and {"allentity":{"success"|"error", "data"}}.
 */
public final class AddressTags {
    private AddressTags() {
    }

    static final String ADDRESSES = "addresses";
    private static final String[] FIELDS = {"receiver_name", "receiver_mob_no", "flat_house_no", "locality", "landmark",
            "city", "pincode", "state", "country"};

    static void register(Registry r) {
        r.tag("get_customer_address_list_data", AddressTags::list);
        r.tag("g2h_crete_customer_address_list", AddressTags::create);
        r.tag("edit_customer_address_data", AddressTags::edit);
        r.tag("delete_customer_address_data", AddressTags::delete);
    }

    /** get_customer_address_list_data {customer_seq_no}: {"allentity":{"data":[addresses]}}, default first. */
    public static JSONObject list(Req req) {
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, "data", data(req.store(), req.lng("customer_seq_no", -1)));
        return Store.allentity(inner);
    }

    /**
     * g2h_crete_customer_address_list: the address fields + customer_seq_no (the screens also
     * send the customer's number as _seq_no), _cust_fmt_id, default_address, lat, lon. The
     * server gives the address its own _seq_no. A customer's first address, or one sent with
     * default_address "Yes", becomes the default. Needs a known customer and a house/flat, a
     * locality or a city.
     */
    public static JSONObject create(Req req) {
        Store s = req.store();
        long cust = req.lng("customer_seq_no", req.lng("_seq_no", -1));
        JSONObject user = s.userBySeq(cust);
        if (user == null) return Store.error("Please sign in again to save an address");
        if (!req.hasText("flat_house_no") && !req.hasText("locality") && !req.hasText("city")) {
            return Store.error("Please enter the address");
        }
        JSONObject a = new JSONObject();
        long id = s.nextId(ADDRESSES);
        Store.putQuiet(a, "_seq_no", id);
        Store.putQuiet(a, "_seq_fmt_id", Store.fmtId("ADR", id));
        Store.putQuiet(a, "customer_seq_no", cust);
        Store.putQuiet(a, "_cust_fmt_id", req.str("_cust_fmt_id", Store.str(user, "_seq_fmt_id")));
        for (String f : FIELDS) Store.putQuiet(a, f, req.str(f));
        Store.putIfAbsent(a, "receiver_name", Store.str(user, "cust_name"));
        Store.putIfAbsent(a, "receiver_mob_no", Store.str(user, "mob_no"));
        Store.putIfAbsent(a, "country", "India");
        Store.putQuiet(a, "lat", req.dbl("lat", 0));
        Store.putQuiet(a, "lon", req.dbl("lon", 0));
        Store.putQuiet(a, "crt_dt", Store.nowDash());
        Store.putQuiet(a, "updt_dt", Store.nowDash());
        Store.putQuiet(a, "_sta", "ACT");
        boolean first = of(s, cust).isEmpty();
        Store.putQuiet(a, "default_address", "No");
        s.table(ADDRESSES).add(a);
        if (first || "yes".equalsIgnoreCase(req.str("default_address"))) makeDefault(s, a);
        return reply(s, cust, "Address saved", a);
    }

    /**
     * edit_customer_address_data: the address with _seq_no = its address id; the fields sent
     * replace the stored ones. default_address "Yes" makes it the default; "No" does not take
     * the default away (a customer keeps one default until another is chosen or it is deleted).
     */
    public static JSONObject edit(Req req) {
        Store s = req.store();
        JSONObject a = s.find(ADDRESSES, "_seq_no", req.lng("_seq_no", -1));
        if (a == null || !Store.isActive(a)) return Store.error("Address not found");
        for (String f : FIELDS) {
            if (req.has(f)) Store.putQuiet(a, f, req.str(f));
        }
        if (req.dbl("lat", 0) != 0 && req.dbl("lon", 0) != 0) {
            Store.putQuiet(a, "lat", req.dbl("lat", 0));
            Store.putQuiet(a, "lon", req.dbl("lon", 0));
        }
        Store.putQuiet(a, "updt_dt", Store.nowDash());
        if ("yes".equalsIgnoreCase(req.str("default_address"))) makeDefault(s, a);
        return reply(s, (long) Store.num(a, "customer_seq_no", -1), "Address updated", a);
    }

    /** delete_customer_address_data {_seq_no: address id}; a deleted default passes to the newest other address. */
    public static JSONObject delete(Req req) {
        Store s = req.store();
        JSONObject a = s.find(ADDRESSES, "_seq_no", req.lng("_seq_no", -1));
        if (a == null || !Store.isActive(a)) return Store.error("Address not found");
        long cust = (long) Store.num(a, "customer_seq_no", -1);
        Store.putQuiet(a, "_sta", "DEL");
        Store.putQuiet(a, "updt_dt", Store.nowDash());
        if ("Yes".equals(Store.str(a, "default_address"))) {
            Store.putQuiet(a, "default_address", "No");
            List<JSONObject> rest = of(s, cust);
            if (!rest.isEmpty()) makeDefault(s, rest.get(rest.size() - 1));
        }
        return reply(s, cust, "Address deleted", null);
    }

    /** The customer's default address (a copy), or null: what an order is delivered to by default. */
    static JSONObject defaultOf(Store s, long cust) {
        for (JSONObject a : of(s, cust)) {
            if ("Yes".equals(Store.str(a, "default_address"))) return Store.copy(a);
        }
        return null;
    }

    private static void makeDefault(Store s, JSONObject a) {
        for (JSONObject o : of(s, (long) Store.num(a, "customer_seq_no", -1))) {
            Store.putQuiet(o, "default_address", o == a ? "Yes" : "No");
        }
    }

    private static List<JSONObject> of(Store s, long cust) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject a : s.active(ADDRESSES)) {
            if ((long) Store.num(a, "customer_seq_no", -2) == cust) out.add(a);
        }
        return out;
    }

    private static JSONArray data(Store s, long cust) {
        JSONArray arr = new JSONArray();
        List<JSONObject> all = of(s, cust);
        for (JSONObject a : all) {
            if ("Yes".equals(Store.str(a, "default_address"))) arr.put(Store.copy(a));
        }
        for (JSONObject a : all) {
            if (!"Yes".equals(Store.str(a, "default_address"))) arr.put(Store.copy(a));
        }
        return arr;
    }

    private static JSONObject reply(Store s, long cust, String message, JSONObject address) {
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, "success", message);
        if (address != null) {
            Store.putQuiet(inner, "_seq_no", address.opt("_seq_no"));
            Store.putQuiet(inner, "address", Store.copy(address));
        }
        Store.putQuiet(inner, "data", data(s, cust));
        return Store.allentity(inner);
    }
}
