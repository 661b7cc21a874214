package com.miravio.ifpomarket.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.IFPOAllBuyItemWiseListActivity;
import com.miravio.ifpomarket.catalog.IFPOMyPurPostCatalogGridActivity;
import com.miravio.ifpomarket.catalog.IFPOMySalesPostCatalogGridActivity;
import com.miravio.ifpomarket.ifpoext.IFPOMainSplashActivity;
import com.miravio.ifpomarket.ifpoext.IFPOMySalesList;
import com.miravio.ifpomarket.ifpoext.IFPOPurchaseDetailsActivity;
import com.miravio.ifpomarket.ifpoext.IFPOSalesDetailsActivity;
import com.miravio.ifpomarket.ifpoext.iFPODashBoardActivity;
import com.miravio.ifpomarket.util.DBUtilities;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** The FPO dashboard: its four lists, their grids and More buttons. */
public class DashboardTest extends PostsTestCase {

    private static View section(RecyclerView list, String title, String... words) {
        String[] all = new String[words.length + 1];
        all[0] = title;
        System.arraycopy(words, 0, all, 1, words.length);
        return list.getLayoutManager().findViewByPosition(rowWith(list, all));
    }

    @Test
    public void myPostsAndOthersPostsShowOnTheDashboardAndOpenTheirPages() throws Exception {
        // The "All" sections show three items: start from the server's own data only.
        StubServer.store().reset();
        JSONObject me = signIn(newUser("M"));
        JSONObject other = newUser("C");
        post(me, "sale", "Vermicompost", "500", "Bagged vermicompost");
        post(me, "buy", "Drone Spraying", "4", "Spraying for 10 acres");
        post(other, "buy", "Bio Fertiliser", "20", "Rhizobium culture");
        iFPODashBoardActivity dash = Robolectric.buildActivity(iFPODashBoardActivity.class).setup().get();

        // My Sales Post: a tap opens the post's page; More opens all my sale posts.
        View mySales = section(dash.findViewById(R.id.rv_my_sale_post), "My Sales Post", "Vermicompost");
        clickCellWith((GridView) mySales.findViewById(R.id.catl_lst), "Vermicompost");
        next(dash, IFPOSalesDetailsActivity.class);
        mySales.findViewById(R.id.btnMore).performClick();
        IFPOMySalesPostCatalogGridActivity allMySales = next(dash, IFPOMySalesPostCatalogGridActivity.class);
        section(allMySales.findViewById(R.id.upcm_apnts), "Farm Inputs", "Vermicompost");

        // My Buy Post: More opens all my buy requests, whose grid opens the request's page.
        View myBuys = section(dash.findViewById(R.id.rv_my_pur_post), "My Buy Post", "Drone Spraying");
        myBuys.findViewById(R.id.btnMore).performClick();
        IFPOMyPurPostCatalogGridActivity allMyBuys = next(dash, IFPOMyPurPostCatalogGridActivity.class);
        View services = section(allMyBuys.findViewById(R.id.upcm_apnts), "Farm Services", "Drone Spraying");
        clickCellWith((GridView) services.findViewById(R.id.catl_lst), "Drone Spraying");
        next(allMyBuys, IFPOPurchaseDetailsActivity.class);

        // All Buy Request: an item's cell opens its buyers.
        View allBuys = section(dash.findViewById(R.id.rv_my_all_pur_post), "All Buy Request", "Bio Fertiliser");
        clickCellWith((GridView) allBuys.findViewById(R.id.catl_lst), "Bio Fertiliser");
        IFPOAllBuyItemWiseListActivity buyers = next(dash, IFPOAllBuyItemWiseListActivity.class);
        rowWith(buyers.findViewById(R.id.upcm_apnts), other.getString("cust_name"));

        // The tiles open the lists of my posts; the backdrop menu signs out.
        dash.findViewById(R.id.ly_my_sale_post).performClick();
        next(dash, IFPOMySalesList.class);
        dash.findViewById(R.id.logout).performClick();
        assertEquals(IFPOMainSplashActivity.class.getName(),
                shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        assertNull(DBUtilities.getValue4Key("cust_obj"));
    }
}
