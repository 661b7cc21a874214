/*
 * Stand-in for the app's backend, written for this project (stubs/server): not the real server.
 * MemberTags: the FPO member's side: FPO urls and details, what the FPO offers its members,
 * the member's profile and barcode, the member masters (financial years, land / soil / water
 * types, crops, livestock, certificates) and the member's land, crop, livestock and bank records
 * with their approval.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most of these come through ComplexServiceTaskIntigration (POST &lt;FPO url&gt;/resources/
 * CommonCmplxSrvExtWeb, read under "data"; the FPO url is this server, from
 * get_all_fpo_urls_for_dvc) with qry {membr_id, tenant_no = the member's kin_no}. A member is
 * the reg_type "M" user with that membr_id and kin_no (else the user named by membrObj._seq_no).
 * <p>
 * Member records (crete_member_details_from_g2h; table "member_records", plus the approved seeds
 * of master.json "member_records"): the record as posted (data_tag lands / crops / live_stocks /
 * bank_account) with _seq_no, _seq_fmt_id (LND / CRP / LVS / BNK…), status "Pending",
 * srv_crt_ts. The app has no approve call: the FPO approves a record once it has been pending
 * for master.json member_approval.approve_after_seconds (10); every reply reads it so (status
 * "Approved", apr_dt, apr_by). The approval list shows a member's records of a data_tag in any
 * status, the four master lists only the approved ones.
 */
public final class MemberTags {
    private MemberTags() {
    }

    static final String RECORDS = "member_records";
    private static final String[][] KINDS = {
            // data_tag, id prefix, field that must be filled, its label, approved-list ws_tag
            {"lands", "LND", "loc", "the land's location", "dnode_get_master_land_data_dvc"},
            {"crops", "CRP", "crp_nm", "the crop name", "dnode_get_master_crop_data_dvc"},
            {"live_stocks", "LVS", "anml_nm", "the animal", "dnode_get_master_liveStock_data_dvc"},
            {"bank_account", "BNK", "bnk_acc_no", "the account number", "dnode_get_master_bank_data_dvc"}};

    static void register(Registry r) {
        r.tag("get_all_fpo_urls_for_dvc", MemberTags::fpoUrls);
        r.tag("get_member_sale_input_data_for_dvc_myfpo", req -> offers(req, "input", "member_input_data_myfpo"));
        r.tag("get_member_sale_output_data_for_dvc_myfpo", req -> offers(req, "output", "member_output_data_myfpo"));
        r.tag("get_member_sale_service_data_for_dvc_myfpo", req -> offers(req, "service", "member_service_data_myfpo"));
        r.tag("get_cat_wise_member_data_for_dvc", req -> offers(req, null, "cat_wise_member_item_data"));
        r.tag("get_fpo_details_g2h", MemberTags::fpoDetails);
        r.tag("dnode_get_master_member_holder_data_for_device", MemberTags::holder);
        r.tag("dnode_get_master_financial_year_data_for_device_g2h", MemberTags::financialYears);
        r.tag("dnode_get_master_land_type_data_dvc", req -> Store.allentity(names(req.store(), "land_types", "land_type_dvc", "land_type")));
        r.tag("dnode_get_master_soil_type_data_dvc", req -> Store.allentity(names(req.store(), "soil_types", "soil_type_dvc", "soil_type")));
        r.tag("dnode_get_master_water_res_data_dvc", req -> Store.allentity(names(req.store(), "water_resources", "water_res_dvc", "water_res")));
        r.tag("get_master_crop_land_type_all_for_device", req -> Store.dataArry(
                names(req.store(), "land_types", "land_type_dvc", "land_type"),
                names(req.store(), "soil_types", "soil_type_dvc", "soil_type"),
                names(req.store(), "water_resources", "water_res_dvc", "water_res")));
        r.tag("dnode_get_master_item_data_desk_for_device", MemberTags::cropItems);
        r.tag("dnode_get_master_live_stock_data_desk_for_g2h", MemberTags::liveStock);
        r.tag("dnode_get_land_certificate_data_for_device_withId", req -> certificates(req, true));
        r.tag("dnode_get_certificate_data_for_device_withId", req -> certificates(req, false));
        for (String[] k : KINDS) {
            final String tag = k[0];
            r.tag(k[4], req -> approved(req, tag));
        }
        r.tag("donde_mobile_get_member_approval_g2h_data_device", MemberTags::approvalList);
        r.tag("crete_member_details_from_g2h", MemberTags::createRecord);
    }

    // ------------------------------------------------------------------ who is asking

    /** The member user of the request (live record), or null. */
    static JSONObject member(Req req) {
        Store s = req.store();
        String membr = req.str("membr_id");
        String tenant = req.str("tenant_no", req.str("kin_no"));
        if (!membr.isEmpty() && !membr.equals("0")) {
            for (JSONObject u : s.users()) {
                if ("M".equals(Store.str(u, "reg_type")) && membr.equals(Store.str(u, "membr_id"))
                        && (tenant.isEmpty() || tenant.equals(Store.str(u, "kin_no")))) {
                    return u;
                }
            }
        }
        JSONObject m = req.obj("membrObj");
        JSONObject u = m == null ? null : s.userBySeq((long) Store.num(m, "_seq_no", -1));
        return u != null && "M".equals(Store.str(u, "reg_type")) ? u : null;
    }

    /** The FPO row of the request: ifpo_tenant_id, else the member's, else the FPO whose kin_no is tenant_no. */
    static JSONObject fpo(Req req) {
        Store s = req.store();
        JSONObject f = s.fpo(req.str("ifpo_tenant_id"));
        if (f != null) return f;
        JSONObject m = member(req);
        if (m != null && s.fpo(Store.str(m, "ifpo_tenant_id")) != null) return s.fpo(Store.str(m, "ifpo_tenant_id"));
        return Store.findIn(s.masterArray("fpo_addresses"), "kin_no", req.str("tenant_no", req.str("kin_no")));
    }

    // ------------------------------------------------------------------ FPO rows and offers

    /**
     * get_all_fpo_urls_for_dvc: key2 all_fpo_urls_data {key1 ifpo_tenant_id, key2
     * ifpo_teneant_no}: every FPO row of master.json; url and wurl are this server.
     */
    public static JSONObject fpoUrls(Req req) {
        JSONArray arr = req.store().masterArray("fpo_addresses");
        for (JSONObject f : Store.list(arr)) Store.putIfAbsent(f, "_sta", "ACT");
        return Store.stored("key2", "all_fpo_urls_data", Store.keys("ifpo_tenant_id", "ifpo_teneant_no"), arr);
    }

    /** get_fpo_details_g2h {ifpo_tenant_id, …}: {"allentity":{"arr":[the FPO row with member_count]}}. */
    public static JSONObject fpoDetails(Req req) {
        JSONObject f = fpo(req);
        if (f == null) return Store.error("FPO not found");
        int members = 0;
        for (JSONObject u : req.store().users()) {
            if ("M".equals(Store.str(u, "reg_type")) && Store.str(f, "ifpo_tenant_id").equals(Store.str(u, "ifpo_tenant_id"))) {
                members++;
            }
        }
        Store.putQuiet(f, "member_count", members);
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, "arr", new JSONArray().put(f));
        return Store.allentity(inner);
    }

    /**
     * get_member_sale_{input,output,service}_data_for_dvc_myfpo and get_cat_wise_member_data_for_dvc
     * ({ifpo_tenant_id, kin_no, membr_id, …}): key5 of the given type {key1 cat_nm, key2 item_nm,
     * key3 ifpo_tenant_id, key4 _item_seq_no, key5 _seq_no}: what the member's FPO offers
     * (master.json fpo_member_items) of that item_typ (all for the category-wise type): _seq_no
     * (the offer: what the member cart takes), cust_name (the FPO), item fields and images,
     * disc_per, sale_unit_rate_mem_withgst (member rate per unit), final_price (after the
     * discount), sale_unit_rate_with_gst (market MRP), qty (stock), count (active market posts of
     * the item).
     */
    public static JSONObject offers(Req req, String itemTyp, String type) {
        Store s = req.store();
        JSONObject f = fpo(req);
        JSONArray arr = new JSONArray();
        java.util.Map<Long, MasterTags.Summary> posts = MasterTags.summaries(s);
        for (JSONObject o : Store.list(s.masterArray("fpo_member_items"))) {
            if (f == null || !Store.str(o, "ifpo_tenant_id").equals(Store.str(f, "ifpo_tenant_id"))) continue;
            JSONObject src = CartTags.source(s, CartTags.MYFPO, (long) Store.num(o, "_seq_no", -1));
            if (src == null || (itemTyp != null && !itemTyp.equalsIgnoreCase(Store.str(src, "item_typ")))) continue;
            JSONObject row = CartTags.line(src, 1);
            row.remove("item_qty");
            row.remove("sales_seq_no");
            row.remove("item_prc");
            MasterTags.Summary sum = posts.get((long) Store.num(src, "_item_seq_no", -1));
            Store.putQuiet(row, "count", sum == null ? 0 : sum.count);
            Store.putQuiet(row, "updt_dt", Store.nowDash());
            Store.putQuiet(row, "_sta", "ACT");
            arr.put(row);
        }
        return Store.stored("key5", type, Store.keys("cat_nm", "item_nm", "ifpo_tenant_id", "_item_seq_no", "_seq_no"), arr);
    }

    // ------------------------------------------------------------------ profile

    /**
     * dnode_get_master_member_holder_data_for_device {membr_id, tenant_no}: data {arr:[profile:
     * mem_adr, nm, cn, adhr, vil, ds, state, pan, memb_seq_no, frmr_cat, frmr_typ,
     * is_shareholder, shr_no, shr_unt, fmy_no, income, fpo_nm], arr_img:[{file_name, med_fname,
     * thumb_fname}], arr_barcode:[{barcode_id: EAN-13 of 890 + kin_no (4) + membr_id (5)}]}.
     * Profile fields come from master.json fpo_members, else from the user record.
     */
    public static JSONObject holder(Req req) {
        Store s = req.store();
        JSONObject u = member(req);
        if (u == null) return Store.error("Member not found");
        String membr = Store.str(u, "membr_id");
        JSONObject p = null;
        for (JSONObject m : Store.list(s.masterArray("fpo_members"))) {
            if (membr.equals(Store.str(m, "membr_id")) && Store.str(m, "ifpo_tenant_id").equals(Store.str(u, "ifpo_tenant_id"))) {
                p = m;
            }
        }
        if (p == null) p = new JSONObject();
        Store.putIfAbsent(p, "nm", Store.str(u, "cust_name"));
        Store.putIfAbsent(p, "cn", Store.str(u, "mob_no"));
        Store.putIfAbsent(p, "mem_adr", Store.str(u, "address"));
        Store.putIfAbsent(p, "ds", Store.str(u, "dist"));
        Store.putIfAbsent(p, "state", Store.str(u, "state"));
        Store.putIfAbsent(p, "memb_seq_no", membr);
        Store.putIfAbsent(p, "membr_id", membr);
        Store.putIfAbsent(p, "ifpo_tenant_id", Store.str(u, "ifpo_tenant_id"));
        Store.putIfAbsent(p, "fpo_nm", Store.str(u, "fpo_nm"));
        Store.putIfAbsent(p, "is_shareholder", "No");
        Store.putIfAbsent(p, "_sta", "ACT");
        JSONObject img = s.putImages(new JSONObject(), "member " + membr);
        JSONObject code = new JSONObject();
        Store.putQuiet(code, "barcode_id", ean13("890" + digits(Store.str(u, "kin_no"), 4) + digits(membr, 5)));
        Store.putQuiet(code, "membr_id", membr);
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, "arr", new JSONArray().put(p));
        Store.putQuiet(inner, "arr_img", new JSONArray().put(img));
        Store.putQuiet(inner, "arr_barcode", new JSONArray().put(code));
        return Store.allentity(inner);
    }

    /** The last n digits of text's digits, left-padded with zeros. */
    private static String digits(String text, int n) {
        String d = text.replaceAll("[^0-9]", "");
        StringBuilder b = new StringBuilder(d.length() > n ? d.substring(d.length() - n) : d);
        while (b.length() < n) b.insert(0, '0');
        return b.toString();
    }

    /** twelve digits + the EAN-13 check digit. */
    static String ean13(String twelve) {
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (twelve.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return twelve + (10 - sum % 10) % 10;
    }

    // ------------------------------------------------------------------ masters

    /**
     * dnode_get_master_financial_year_data_for_device_g2h: key1 financial_year_g2h {key1
     * financial_year}: the current Indian financial year (April to March) and the two before it,
     * oldest first: financial_year "2024-25", fin_year_from_dt / fin_year_to_dt (dd-MM-yyyy),
     * fin_year_form_ts / fin_year_to_ts (ms).
     */
    public static JSONObject financialYears(Req req) {
        Calendar c = Calendar.getInstance();
        int start = c.get(Calendar.MONTH) >= Calendar.APRIL ? c.get(Calendar.YEAR) : c.get(Calendar.YEAR) - 1;
        JSONArray arr = new JSONArray();
        for (int y = start - 2; y <= start; y++) {
            Calendar from = Calendar.getInstance();
            from.clear();
            from.set(y, Calendar.APRIL, 1, 0, 0, 0);
            Calendar to = Calendar.getInstance();
            to.clear();
            to.set(y + 1, Calendar.MARCH, 31, 23, 59, 59);
            JSONObject row = new JSONObject();
            Store.putQuiet(row, "financial_year", String.format(Locale.US, "%d-%02d", y, (y + 1) % 100));
            Store.putQuiet(row, "fin_year_from_dt", String.format(Locale.US, "01-04-%d", y));
            Store.putQuiet(row, "fin_year_to_dt", String.format(Locale.US, "31-03-%d", y + 1));
            Store.putQuiet(row, "fin_year_form_ts", from.getTimeInMillis());
            Store.putQuiet(row, "fin_year_to_ts", to.getTimeInMillis());
            Store.putQuiet(row, "is_current", y == start ? "Yes" : "No");
            Store.putQuiet(row, "_sta", "ACT");
            arr.put(row);
        }
        return Store.stored("key1", "financial_year_g2h", Store.keys("financial_year"), arr);
    }

    /** The stored form (key1 type {key1 field}) of a master.json list of names: rows {field, _seq_no, _sta}. */
    static JSONObject names(Store s, String masterKey, String type, String field) {
        JSONArray names = s.masterArray(masterKey);
        JSONArray arr = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            JSONObject row = new JSONObject();
            Store.putQuiet(row, field, names.optString(i));
            Store.putQuiet(row, "_seq_no", i + 1);
            Store.putQuiet(row, "_sta", "ACT");
            arr.put(row);
        }
        return Store.storedForm("key1", type, Store.keys(field), arr);
    }

    /**
     * dnode_get_master_item_data_desk_for_device: key3 item_master_g2h {key1 cat_nm, key2
     * item_nm, key3 item_code}: the crops, i.e. the master items of item_typ "output".
     */
    public static JSONObject cropItems(Req req) {
        JSONArray arr = new JSONArray();
        for (JSONObject it : req.store().items()) {
            if ("output".equalsIgnoreCase(Store.str(it, "item_typ"))) arr.put(it);
        }
        return Store.stored("key3", "item_master_g2h", Store.keys("cat_nm", "item_nm", "item_code"), MasterTags.rows(arr));
    }

    /**
     * dnode_get_master_live_stock_data_desk_for_g2h: key3 live_stock_master_g2h {key1 cat_nm,
     * key2 anml_nm, key3 item_code}; rows anml_nm, item_nm (= anml_nm), cat_nm, item_msr_unit,
     * item_code (master.json live_stock_master).
     */
    public static JSONObject liveStock(Req req) {
        JSONArray arr = req.store().masterArray("live_stock_master");
        int i = 0;
        for (JSONObject row : Store.list(arr)) {
            Store.putIfAbsent(row, "item_nm", Store.str(row, "anml_nm"));
            Store.putQuiet(row, "_seq_no", ++i);
            Store.putIfAbsent(row, "_sta", "ACT");
        }
        return Store.stored("key3", "live_stock_master_g2h", Store.keys("cat_nm", "anml_nm", "item_code"), arr);
    }

    /**
     * dnode_get_land_certificate_data_for_device_withId (certificates for land: applies_to land
     * or any) and dnode_get_certificate_data_for_device_withId (all): key1 certificate_master_g2h
     * {key1 certific_typ_id}; rows certificate_typ, certific_typ_id, cat_nm, applies_to.
     */
    public static JSONObject certificates(Req req, boolean landOnly) {
        JSONArray arr = new JSONArray();
        for (JSONObject c : Store.list(req.store().masterArray("certificate_types"))) {
            String to = Store.str(c, "applies_to");
            if (landOnly && !to.equals("land") && !to.equals("any")) continue;
            Store.putIfAbsent(c, "_sta", "ACT");
            arr.put(c);
        }
        return Store.stored("key1", "certificate_master_g2h", Store.keys("certific_typ_id"), arr);
    }

    // ------------------------------------------------------------------ member records

    private static String[] kind(String dataTag) {
        for (String[] k : KINDS) {
            if (k[0].equals(dataTag)) return k;
        }
        return null;
    }

    /** The member's records (seeds and table), newest first, each read through the approval rule. */
    private static List<JSONObject> records(Store s, JSONObject member) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        String membr = Store.str(member, "membr_id");
        String fpoId = Store.str(member, "ifpo_tenant_id");
        JSONObject f = s.fpo(fpoId);
        for (JSONObject r : s.table(RECORDS)) {
            if (membr.equals(Store.str(r, "membr_id")) && Store.str(member, "kin_no").equals(Store.str(r, "tenant_no"))) {
                approve(s, r, f);
                out.add(0, r);
            }
        }
        JSONArray seeds = s.masterArray("member_records");
        for (int i = 0; i < seeds.length(); i++) {
            JSONObject r = seeds.optJSONObject(i);
            if (!membr.equals(Store.str(r, "membr_id")) || !fpoId.equals(Store.str(r, "ifpo_tenant_id"))) continue;
            String[] k = kind(Store.str(r, "data_tag"));
            long id = 901 + i;
            Store.putQuiet(r, "_seq_no", id);
            Store.putQuiet(r, "_id", id);
            Store.putQuiet(r, "_seq_fmt_id", Store.fmtId(k == null ? "REC" : k[1], id));
            Store.putQuiet(r, "tenant_no", Store.str(member, "kin_no"));
            Store.putIfAbsent(r, "nm", Store.str(member, "cust_name"));
            Store.putIfAbsent(r, "apr_by", Store.str(f, "cmpny_nm"));
            out.add(r);
        }
        return out;
    }

    /** Pending for approve_after_seconds (master.json member_approval, default 10): Approved. */
    private static void approve(Store s, JSONObject r, JSONObject fpo) {
        if (!"Pending".equalsIgnoreCase(Store.str(r, "status"))) return;
        double after = Store.num(s.master().optJSONObject("member_approval"), "approve_after_seconds", 10);
        if (Store.now() - (long) Store.num(r, "srv_crt_ts", Store.now()) < after * 1000) return;
        Store.putQuiet(r, "status", "Approved");
        Store.putQuiet(r, "apr_dt", Store.nowDash());
        Store.putQuiet(r, "apr_by", Store.str(fpo, "cmpny_nm"));
    }

    /**
     * dnode_get_master_{land,crop,liveStock,bank}_data_dvc {membr_id, tenant_no}:
     * {"allentity":{"data":[the member's approved records of that kind]}}, with the list names
     * the screens read besides the posted ones: area (= acre), no_of_anml (= animal_quantity),
     * cat_nm (= livestock_category), bank_acc (= bnk_acc_no), bnk_brnch (= bnk_brnch_nm),
     * acc_typ (= acc_typ_type).
     */
    public static JSONObject approved(Req req, String dataTag) {
        JSONObject m = member(req);
        JSONArray data = new JSONArray();
        if (m != null) {
            for (JSONObject r : records(req.store(), m)) {
                if (!dataTag.equals(Store.str(r, "data_tag")) || !"Approved".equalsIgnoreCase(Store.str(r, "status"))) continue;
                JSONObject row = fence(Store.copy(r));
                alias(row, "area", "acre");
                alias(row, "no_of_anml", "animal_quantity");
                alias(row, "cat_nm", "livestock_category");
                alias(row, "bank_acc", "bnk_acc_no");
                alias(row, "bnk_brnch", "bnk_brnch_nm");
                alias(row, "acc_typ", "acc_typ_type");
                data.put(row);
            }
        }
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, "data", data);
        return Store.allentity(inner);
    }

    /**
     * A land as the land screens read it back: its fncng_obj_dvc (boundary and GPS point) also
     * holds the land's crop_obj and certificate_object, which the form posts beside it as text.
     */
    private static JSONObject fence(JSONObject row) {
        JSONObject f = row.optJSONObject("fncng_obj_dvc");
        for (String k : new String[]{"crop_obj", "certificate_object"}) {
            JSONObject v = row.optJSONObject(k);
            try {
                if (v == null && row.optString(k).startsWith("{")) v = new JSONObject(row.optString(k));
            } catch (org.json.JSONException e) {
                v = null;
            }
            if (f != null && v != null) Store.putQuiet(f, k, v);
        }
        return row;
    }

    private static void alias(JSONObject row, String name, String from) {
        if (row.has(from)) Store.putIfAbsent(row, name, Store.str(row, from));
    }

    /**
     * donde_mobile_get_member_approval_g2h_data_device {membr_id, tenant_no, data_tag}:
     * {"allentity":{"arr":[the member's records of that data_tag, any status, newest first]}}.
     */
    public static JSONObject approvalList(Req req) {
        JSONObject m = member(req);
        String tag = req.str("data_tag");
        JSONArray arr = new JSONArray();
        if (m != null) {
            for (JSONObject r : records(req.store(), m)) {
                if (tag.isEmpty() || tag.equals(Store.str(r, "data_tag"))) arr.put(fence(Store.copy(r)));
            }
        }
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, "arr", arr);
        return Store.allentity(inner);
    }

    /**
     * crete_member_details_from_g2h: the record (data_tag, status, membr_id, tenant_no,
     * membrObj, the form's fields…). Kept "Pending" (see the class comment); reply
     * {"allentity":{success, _seq_no, _seq_fmt_id, status}} or {"allentity":{error}}.
     */
    public static JSONObject createRecord(Req req) {
        Store s = req.store();
        JSONObject m = member(req);
        if (m == null) return Store.error("Member not found. Please sign in again");
        String[] k = kind(req.str("data_tag"));
        if (k == null) return Store.error("Unknown record type " + req.str("data_tag"));
        if (!req.hasText(k[2])) return Store.error("Please enter " + k[3]);
        JSONObject r = Store.copy(req.fields());
        for (String f : new String[]{"ws_tag", "wurl", "tenant_id", "imei", "last_ts", "last_sync_ts", "membrObj", "option"}) {
            r.remove(f);
        }
        long id = s.nextId(RECORDS);
        Store.putQuiet(r, "_seq_no", id);
        Store.putQuiet(r, "_id", id);
        Store.putQuiet(r, "_seq_fmt_id", Store.fmtId(k[1], id));
        Store.putQuiet(r, "membr_id", Store.str(m, "membr_id"));
        Store.putQuiet(r, "tenant_no", Store.str(m, "kin_no"));
        Store.putQuiet(r, "ifpo_tenant_id", Store.str(m, "ifpo_tenant_id"));
        Store.putQuiet(r, "member_seq_no", (long) Store.num(m, "_seq_no", 0));
        Store.putIfAbsent(r, "nm", Store.str(m, "cust_name"));
        Store.putQuiet(r, "status", "Pending");
        Store.putQuiet(r, "srv_crt_ts", Store.now());
        Store.putQuiet(r, "srv_crt_dt", Store.nowDash());
        s.table(RECORDS).add(r);
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, "success", "Sent to " + Store.str(s.fpo(Store.str(m, "ifpo_tenant_id")), "cmpny_nm", "the FPO")
                + " for approval (" + Store.fmtId(k[1], id) + ")");
        Store.putQuiet(inner, "_seq_no", id);
        Store.putQuiet(inner, "_seq_fmt_id", Store.fmtId(k[1], id));
        Store.putQuiet(inner, "status", "Pending");
        return Store.allentity(inner);
    }
}
