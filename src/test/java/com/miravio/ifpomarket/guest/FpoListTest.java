package com.miravio.ifpomarket.guest;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.WithoutLoginTabDashboardActivity;
import com.miravio.ifpomarket.message.CustomClientListAdapter;
import com.miravio.ifpomarket.message.IFPOAllBuySalesWithoutLogin;
import com.miravio.ifpomarket.message.IFPOCustomerListWithoutLogin;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the guest list of FPOs and customers, and one seller's posts behind its row. */
public class FpoListTest extends GuestCase {

    @Test
    public void aSellersRowOpensItsSalePostsAndMessagingAsksToSignIn() throws Exception {
        WithoutLoginTabDashboardActivity dashboard = dashboard();
        drawer(dashboard, R.id.nav_fpo);
        IFPOCustomerListWithoutLogin list = follow(dashboard, IFPOCustomerListWithoutLogin.class);
        waitUntil("the vendor's row", () -> shows(list, "Shree Ganesh Agro Traders"));
        RecyclerView rows = list.findViewById(R.id.upcm_apnts);
        CustomClientListAdapter users = (CustomClientListAdapter) rows.getAdapter();
        int vendor = 0;
        while (!"Shree Ganesh Agro Traders".equals(users.getItemAt(vendor).get("cmpny_nm"))) vendor++;
        touch(rows, vendor);

        IFPOAllBuySalesWithoutLogin posts = follow(list, IFPOAllBuySalesWithoutLogin.class);
        waitUntil("the vendor's two sale posts", () -> shows(posts, "Total : 2"));
        posts.findViewById(R.id.fab_msg).performClick();
        assertEquals("Please SignIn to Send Message", ShadowToast.getTextOfLatestToast());
    }
}
