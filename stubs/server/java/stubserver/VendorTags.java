/*
 * Stand-in for the app's backend, written for this project (stubs/server): not the real server.
 * VendorTags: the vendor's own profile edit.
 */
package stubserver;

/**
 * edit_vendor_profile_data (VendorProfileActivity, CallComplexServiceTask, fields at the top
 * level): {email_id, cmpny_nm, mob_no, dist, address, cust_img, tenant, ts, _seq_no, typ, lat,
 * lon}; the same update and reply as edit_user_profile_data: {"allentity":{"success","cus"}},
 * "cus" the whole updated user, which the screen stores as cust_obj.
 */
public final class VendorTags {
    private VendorTags() {
    }

    static void register(Registry r) {
        r.tag("edit_vendor_profile_data", AccountTags::editProfile);
    }
}
