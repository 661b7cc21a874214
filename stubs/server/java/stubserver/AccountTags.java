/*
 * Stand-in for the app's backend, written for this project (stubs/server): not the real server.
 * AccountTags: OTPs, sign-up, sign-in, password reset, version check, push token, profile edit,
 * vendor registration and the user list.
 */
package stubserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Account endpoints (all answer {"alldevgeopathrep": ...}):
 * <ul>
 * <li>GenerateOTPemail (RESTGetOtp) {mobile, sms_tmpl 15 sign-up / 16 reset, tenant, tenant_id}</li>
 * <li>RegG2HClientFreeAppWIthUsrPsswdNotp (RESTDeviceReg) sign-up with OTP</li>
 * <li>SignInClientFreeAppWIthUsrPsswd (RESTSignInTask) sign-in, and password reset when an otp is sent</li>
 * <li>SendOTPClientFreeApp (RESTSendOtp, Util.SendOTPTask) OTP confirmation</li>
 * <li>GetVersionFreeApp (RESTCheckAppVersion)</li>
 * <li>AcceptGCM4ClientFreeApp (RESTAcceptGCM4ClientFreeApp)</li>
 * </ul>
 * ws_tags: edit_user_profile_data, g2h_vend_pre_approval_reg_details (CommonCmplxSrvExtWeb),
 * get_all_cust_vendor_data_for_dvc.
 */
public final class AccountTags {
    private AccountTags() {
    }

    static void register(Registry r) {
        r.endpoint("GenerateOTPemail", AccountTags::generateOtp);
        r.endpoint("RegG2HClientFreeAppWIthUsrPsswdNotp", AccountTags::signUp);
        r.endpoint("SignInClientFreeAppWIthUsrPsswd", AccountTags::signIn);
        r.endpoint("SendOTPClientFreeApp", AccountTags::confirmOtp);
        r.endpoint("GetVersionFreeApp", AccountTags::version);
        r.endpoint("AcceptGCM4ClientFreeApp", AccountTags::acceptGcm);
        r.tag("edit_user_profile_data", AccountTags::editProfile);
        r.tag("g2h_vend_pre_approval_reg_details", AccountTags::vendorRegistration);
        r.tag("get_all_cust_vendor_data_for_dvc", AccountTags::allUsers);
    }

    /**
     * GenerateOTPemail: makes an OTP for the mobile (printed to stdout, readable through
     * StubServer.lastOtp). The screens toast "success"; anything else shows "Try Again".
     * A reset OTP (sms_tmpl 16) is refused for a number nobody registered.
     */
    public static JSONObject generateOtp(Req req) {
        String mobile = Store.normMobile(req.str("mobile", req.str("mob_no")));
        JSONObject rep = new JSONObject();
        if (mobile.length() != 10) {
            Store.putQuiet(rep, "error", "Please enter a valid 10 digit mobile number");
            return Store.devRep(rep);
        }
        int tmpl = req.integer("sms_tmpl", 15);
        Store s = req.store();
        if (tmpl == 16 && s.userByMobile(mobile) == null) {
            Store.putQuiet(rep, "error", "Number Not Registered");
            return Store.devRep(rep);
        }
        s.issueOtp(mobile, tmpl);
        Store.putQuiet(rep, "success", "OTP sent to your mobile number ******" + mobile.substring(6));
        Store.putQuiet(rep, "mobile", mobile);
        Store.putQuiet(rep, "sms_tmpl", tmpl);
        Store.putQuiet(rep, "valid_minutes", (long) Store.num(s.app(), "otp_valid_minutes", 15));
        return Store.devRep(rep);
    }

    /**
     * RegG2HClientFreeAppWIthUsrPsswdNotp: {cust_name, email_id, address, state, dist, mob_no,
     * mobile, psswd, otp, tenant, reg_type "C" or lat/lon, gcm, imei, and cust_img, f_name, f_type
     * for an attached document}. Number known: res "AR"; bad OTP or missing fields: res with the
     * reason; else the user is created and res says so.
     * No reg_type (iFPOSignupActivity, the FPO sign-up with a map geotag) makes a "C" user with
     * its lat/lon; "M" needs ifpo_tenant_id (no screen sends it).
     */
    public static JSONObject signUp(Req req) {
        Store s = req.store();
        String mobile = Store.normMobile(req.str("mob_no", req.str("mobile")));
        JSONObject rep = new JSONObject();
        if (mobile.length() != 10) {
            return Store.devRep(Store.putQuiet(rep, "res", "Please enter a valid 10 digit mobile number."));
        }
        if (s.userByMobile(mobile) != null) {
            return Store.devRep(Store.putQuiet(rep, "res", "AR"));
        }
        if (!req.hasText("cust_name") && !req.hasText("cmpny_nm")) {
            return Store.devRep(Store.putQuiet(rep, "res", "Please enter your name."));
        }
        if (req.str("psswd").length() < 4) {
            return Store.devRep(Store.putQuiet(rep, "res", "Password should be minimum 4 characters."));
        }
        if (!s.useOtp(mobile, req.str("otp"))) {
            return Store.devRep(Store.putQuiet(rep, "res", "Invalid OTP. Please request a new OTP and try again."));
        }
        String type = req.str("reg_type", "C").toUpperCase();
        if (type.equals("M") && s.fpo(req.str("ifpo_tenant_id")) == null) type = "C";
        JSONObject u = new JSONObject();
        for (String k : new String[]{"cust_name", "cmpny_nm", "email_id", "address", "state", "dist", "pincode",
                "psswd", "tenant", "gcm", "imei", "ifpo_tenant_id", "membr_id", "cust_img", "f_name", "f_type"}) {
            if (req.has(k)) Store.putQuiet(u, k, req.str(k));
        }
        if (req.dbl("lat", 0) != 0 && req.dbl("lon", 0) != 0) {
            Store.putQuiet(u, "lat", req.dbl("lat", 0));
            Store.putQuiet(u, "lon", req.dbl("lon", 0));
            Store.putQuiet(u, "geo_tagged", "Yes");
        }
        Store.putQuiet(u, "mob_no", mobile);
        Store.putQuiet(u, "reg_type", type);
        s.addUser(u);
        Store.putQuiet(rep, "res", "Registered Successfully. Please Sign In.");
        Store.putQuiet(rep, "_seq_no", u.opt("_seq_no"));
        Store.putQuiet(rep, "_seq_fmt_id", u.opt("_seq_fmt_id"));
        Store.putQuiet(rep, "reg_type", type);
        return Store.devRep(rep);
    }

    /**
     * SignInClientFreeAppWIthUsrPsswd (RESTSignInTask): {mob_no, psswd, tenant, imei}.
     * Known number and right password: {"cus": user without secrets}; else res "NR".
     * With a non-empty "otp" it is a password reset: the OTP must be the mobile's pending one;
     * then psswd becomes the new password and cus is answered (a bad OTP answers res "NR" with
     * msg saying why). iFPOForgetPasswordActivity checks but does not send the OTP, so its
     * request is an ordinary sign-in with the new password.
     */
    public static JSONObject signIn(Req req) {
        Store s = req.store();
        JSONObject u = s.userByMobile(req.str("mob_no", req.str("mobile")));
        JSONObject rep = new JSONObject();
        if (u == null || !Store.isActive(u)) {
            return Store.devRep(Store.putQuiet(rep, "res", "NR"));
        }
        String psswd = req.str("psswd");
        if (req.hasText("otp")) {
            if (!s.useOtp(Store.str(u, "mob_no"), req.str("otp"))) {
                Store.putQuiet(rep, "res", "NR");
                Store.putQuiet(rep, "msg", "Invalid or expired OTP");
                return Store.devRep(rep);
            }
            if (psswd.length() < 4) {
                Store.putQuiet(rep, "res", "NR");
                Store.putQuiet(rep, "msg", "Password should be minimum 4 characters");
                return Store.devRep(rep);
            }
            Store.putQuiet(u, "psswd", psswd);
            Store.putQuiet(u, "psswd_updt_dt", Store.nowDash());
        } else if (psswd.isEmpty() || !psswd.equals(Store.str(u, "psswd"))) {
            return Store.devRep(Store.putQuiet(rep, "res", "NR"));
        }
        if (req.hasText("imei")) Store.putQuiet(u, "imei", req.str("imei"));
        Store.putQuiet(u, "last_login_dt", Store.nowDash());
        Store.putQuiet(rep, "cus", Store.publicUser(u));
        return Store.devRep(rep);
    }

    /**
     * SendOTPClientFreeApp (Util.SendOTPTask): {mob_no, email_id, tenant, otp, ts, gcm}. A
     * registered number with its pending OTP answers {"alldevgeopathrep": "1"} (push token kept)
     * or "-2" when no token came (the app then registers one and sends it to
     * AcceptGCM4ClientFreeApp). Otherwise {"error": ...} without alldevgeopathrep, so the task
     * shows its failure toast instead of signing in.
     */
    public static JSONObject confirmOtp(Req req) {
        Store s = req.store();
        JSONObject u = s.userByMobile(req.str("mob_no", req.str("mobile")));
        JSONObject rep = new JSONObject();
        if (u == null) return Store.putQuiet(rep, "error", "Number Not Registered");
        if (!s.useOtp(Store.str(u, "mob_no"), req.str("otp"))) return Store.putQuiet(rep, "error", "Invalid OTP");
        if (req.hasText("gcm")) {
            Store.putQuiet(u, "gcm", req.str("gcm"));
            return Store.devRep("1");
        }
        return Store.devRep(Store.str(u, "gcm").isEmpty() ? "-2" : "1");
    }

    /**
     * GetVersionFreeApp (Util.CheckAppVersionTask): {"ver": master app.ver, "force": app.force}.
     * The app offers the forced update when force is 1 and ver differs from its stored "ver".
     * A request carrying "ver" equal to the server's gets force 0.
     */
    public static JSONObject version(Req req) {
        JSONObject app = req.store().app();
        String ver = Store.str(app, "ver", "1.32");
        long force = (long) Store.num(app, "force", 0);
        if (req.hasText("ver") && req.str("ver").equalsIgnoreCase(ver)) force = 0;
        JSONObject rep = new JSONObject();
        Store.putQuiet(rep, "ver", ver);
        Store.putQuiet(rep, "force", String.valueOf(force));
        return Store.devRep(rep);
    }

    /** AcceptGCM4ClientFreeApp: keeps the push token of the user with mob_no: "1"; unknown number: "0". */
    public static JSONObject acceptGcm(Req req) {
        JSONObject u = req.store().userByMobile(req.str("mob_no", req.str("mobile")));
        if (u == null || !req.hasText("gcm")) return Store.devRep("0");
        Store.putQuiet(u, "gcm", req.str("gcm"));
        return Store.devRep("1");
    }

    /**
     * edit_user_profile_data (CallComplexServiceTask, fields at the top level): {email_id,
     * cust_name, mob_no, dist, address, tenant, ts, _seq_no, typ "edit_profile", lat, lon} (also
     * state, pincode, cmpny_nm, cust_img when sent). Reply {"allentity":{"success","cus"}} or
     * {"allentity":{"error"}}. The same shape fits edit_vendor_profile_data: a vendor tag file may
     * register this method for it.
     */
    public static JSONObject editProfile(Req req) {
        Store s = req.store();
        JSONObject u = s.userBySeq(req.lng("_seq_no", -1));
        if (u == null) return Store.error("User not found");
        if (req.hasText("mob_no")) {
            String mobile = Store.normMobile(req.str("mob_no"));
            if (mobile.length() != 10) return Store.error("Please enter a valid 10 digit mobile number");
            JSONObject other = s.userByMobile(mobile);
            if (other != null && other != u) return Store.error("Mobile number is registered to another account");
            Store.putQuiet(u, "mob_no", mobile);
        }
        // a customer's or member's company name follows the name unless set apart
        boolean mirrorName = !"V".equals(Store.str(u, "reg_type")) && !req.has("cmpny_nm")
                && Store.str(u, "cmpny_nm").equals(Store.str(u, "cust_name"));
        for (String k : new String[]{"email_id", "cust_name", "cmpny_nm", "dist", "state", "address", "pincode"}) {
            if (req.has(k)) Store.putQuiet(u, k, req.str(k));
        }
        if (mirrorName) Store.putQuiet(u, "cmpny_nm", Store.str(u, "cust_name"));
        if (req.dbl("lat", 0) != 0 && req.dbl("lon", 0) != 0) {
            Store.putQuiet(u, "lat", req.dbl("lat", 0));
            Store.putQuiet(u, "lon", req.dbl("lon", 0));
        }
        if (req.hasText("cust_img")) Store.putQuiet(u, "cust_img", req.str("cust_img"));
        Store.putQuiet(u, "updt_dt", Store.nowDash());
        Store.putQuiet(u, "updt_ts", Store.now());
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, "success", "Profile Updated Successfully");
        Store.putQuiet(inner, "cus", Store.publicUser(u));
        return Store.allentity(inner);
    }

    /**
     * g2h_vend_pre_approval_reg_details (CommonCmplxSrvExtWeb via ComplexExtServiceTaskNew, the
     * form's fields at the top level): email_id, address, pincode, cmpny_nm, aadhr_no, pan_no,
     * cin_no, tan_no, gst_In, mob_no, reg_type "V", psswd, cnfrm_psswds, otp (checked), state, dist,
     * bank fields, cust_img, f_name, f_type. Stores a reg_type "V"
     * user (apr_sta "Approved": the app has no approval step) who can sign in at once.
     * Reply {"allentity":{"success","res","cus"}}; known number: {"allentity":{"error","res":"AR"}}.
     */
    public static JSONObject vendorRegistration(Req req) {
        Store s = req.store();
        String mobile = Store.normMobile(req.str("mob_no"));
        if (mobile.length() != 10) return Store.error("Please enter a valid 10 digit mobile number");
        if (s.userByMobile(mobile) != null) {
            JSONObject inner = new JSONObject();
            Store.putQuiet(inner, "error", "Number Already Registered. Please Sign In.");
            Store.putQuiet(inner, "res", "AR");
            return Store.allentity(inner);
        }
        if (!req.hasText("cmpny_nm")) return Store.error("Please enter the company name");
        String psswd = req.str("psswd");
        if (psswd.length() < 4) return Store.error("Password should be minimum 4 characters");
        if (req.has("cnfrm_psswds") && !psswd.equals(req.str("cnfrm_psswds"))) return Store.error("Password did not match");
        if (!s.useOtp(mobile, req.str("otp"))) return Store.error("Invalid OTP");
        JSONObject u = new JSONObject();
        for (String k : new String[]{"email_id", "address", "pincode", "cmpny_nm", "cust_name", "aadhr_no", "pan_no",
                "cin_no", "tan_no", "gst_In", "state", "dist", "psswd", "tenant", "imei", "gcm",
                "bnk_nm", "bnk_acc_no", "bnk_brnch_nm", "ifsc_code", "micr_code", "cust_img", "f_name", "f_type"}) {
            if (req.has(k)) Store.putQuiet(u, k, req.str(k));
        }
        if (req.dbl("lat", 0) != 0 && req.dbl("lon", 0) != 0) {
            Store.putQuiet(u, "lat", req.dbl("lat", 0));
            Store.putQuiet(u, "lon", req.dbl("lon", 0));
        }
        Store.putQuiet(u, "mob_no", mobile);
        Store.putQuiet(u, "reg_type", "V");
        Store.putQuiet(u, "apr_sta", "Approved");
        s.addUser(u);
        JSONObject inner = new JSONObject();
        Store.putQuiet(inner, "success", "Vendor Registered Successfully. Please Sign In.");
        Store.putQuiet(inner, "res", "Registered Successfully. Please Sign In.");
        Store.putQuiet(inner, "cus", Store.publicUser(u));
        return Store.allentity(inner);
    }

    /**
     * get_all_cust_vendor_data_for_dvc ({exempt_seq_no, type}): key1 table, type all_user_data,
     * keys {key1: _seq_no}; every user but exempt_seq_no, without secrets, _sta explicit ("DEL"
     * for a retired user so the app retires its row). type "vendor" / "member" keep only V / M;
     * "customer" (what every caller sends) and anything else give all users.
     */
    public static JSONObject allUsers(Req req) {
        long exempt = req.lng("exempt_seq_no", Long.MIN_VALUE);
        String type = req.str("type").toLowerCase();
        String only = type.equals("vendor") ? "V" : type.equals("member") ? "M" : null;
        List<JSONObject> users = req.store().users();
        JSONArray arr = new JSONArray();
        for (JSONObject u : users) {
            if ((long) Store.num(u, "_seq_no", -1) == exempt) continue;
            if (only != null && !only.equals(Store.str(u, "reg_type"))) continue;
            JSONObject row = Store.publicUser(u);
            Store.putQuiet(row, "_sta", Store.isActive(u) ? "ACT" : "DEL");
            if (Store.str(row, "cmpny_nm").isEmpty()) Store.putQuiet(row, "cmpny_nm", Store.str(row, "cust_name"));
            arr.put(row);
        }
        return Store.stored("key1", "all_user_data", Store.keys("_seq_no"), arr);
    }
}
