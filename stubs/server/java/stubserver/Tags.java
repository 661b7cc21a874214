/*
 * Stand-in for the app's backend, written for this project (stubs/server): not the real server.
 * Tags: the one central list of the stub server's handler files.
 *
 * HOW TO ADD A TAG FILE
 * 1. Create stubserver/<Area>Tags.java (package stubserver; first a comment saying it is part of
 *    this stand-in) with
 *        static void register(Registry r) {
 *            r.tag("get_cart_data", CartTags::cart);            // a ws_tag (CommonCmplxDataSrv
 *            r.tag("add_to_cart", req -> { ... });              //  and CommonCmplxSrvExtWeb)
 *            r.endpoint("ApplyCouponClientFreeApp", req -> ...); // a whole /resources/<Endpoint>
 *        }
 *    A handler gets a Req: req.fields() (caller's fields merged from the top level and "qry"),
 *    req.str/lng/dbl/obj/arr(key), req.body() (raw), req.endpoint(), req.isExt(), req.store().
 *    It returns the whole reply, e.g.
 *        Store.stored("key5", "all_sales_data", Store.keys("cat_nm", "item_nm", "_seller_seq_no",
 *                     "_item_seq_no", "_seq_no"), Store.array(rows))
 *        Store.success("Added"), Store.error("..."), Store.allentity(obj), Store.devRep(obj)
 *    Keep state in req.store(): table("carts"), users(), userBySeq(n), nextId("orders"),
 *    items()/item(n), nowDash()/nowSlash(), imagePath(name)/putImages(row, name).
 *    Compute every reply from that state and the request; master data belongs in master.json.
 * 2. Add one line "<Area>Tags.register(r);" below.
 * A name registered twice throws at start, so each ws_tag lives in exactly one file.
 */
package stubserver;

/** Registers every handler file. */
final class Tags {
    private Tags() {
    }

    static void registerAll(Registry r) {
        AccountTags.register(r);
        MasterTags.register(r);
        PostTags.register(r);
        MessageTags.register(r);
        VendorTags.register(r);
        CartTags.register(r);
        AddressTags.register(r);
        OrderTags.register(r);
        MemberTags.register(r);
        // Add further tag files here, one line each, e.g.:
        // CartTags.register(r);
    }
}
