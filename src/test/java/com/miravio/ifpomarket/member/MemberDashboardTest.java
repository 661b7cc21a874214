/*
 * Covers the member's dashboard against the stub server. A signed-in member goes from the splash
 * screen to the dashboard, whose FPO name, member card with barcode, input grid and output grid
 * must fill, and whose input grid must filter by an item name. A market search for tomatoes must
 * open a result screen whose first seller takes a typed message, which must then appear in the
 * server's messages table. A picture downloaded by Util.downloadImage must end up as a bitmap in
 * its ImageView.
 */
package com.miravio.ifpomarket.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMainSplashActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerTabDasboardActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.searchresult.SalesDashboardSearchResultActivity;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import stubserver.StubServer;

public class MemberDashboardTest extends MemberTestCase {

    @Test
    public void aSignedInMemberGetsFromTheSplashToTheMyFpoTab() throws Exception {
        member = signIn(newUser("M"));
        IFPOMainSplashActivity splash = Robolectric.buildActivity(IFPOMainSplashActivity.class).setup().get();
        CustomerTabDasboardActivity dash = AppTestCase.next(splash, CustomerTabDasboardActivity.class);

        waitUntil("the FPO's name", () -> text(dash, R.id.fpo_nm).equals("Sahyadri Krishi Producer Company Ltd"));
        waitUntil("the member card", () -> text(dash, R.id.fpo_memb_nm).equals(member.optString("cust_name"))
                && ((ImageView) dash.findViewById(R.id.barcode_disp)).getDrawable() != null);
        // The barcode id must be exactly 13 characters long.
        assertEquals(13, text(dash, R.id.barcode_id).length());
        assertEquals(member.getString("mob_no"), text(dash, R.id.member_phone));
        GridView inputs = dash.findViewById(R.id.gridView_input);
        waitUntil("the FPO's inputs", () -> inputs.getAdapter() != null && inputs.getAdapter().getCount() == 3);
        Adapter in = inputs.getAdapter();
        // The name of the item at index 1 becomes the filter text; of the three items, the filter
        // must leave only that one.
        String name = ((java.util.HashMap<?, ?>) in.getItem(1)).get("item_nm").toString();
        ((Filterable) in).getFilter().filter(name);
        // The filter works asynchronously, so the count is polled until it is one, and the
        // remaining item is checked by name.
        waitUntil("only " + name, () -> in.getCount() == 1 && name.equals(((java.util.HashMap<?, ?>) in.getItem(0)).get("item_nm")));
        GridView outputs = dash.findViewById(R.id.gridView);
        assertEquals(2, outputs.getAdapter().getCount());
        assertTrue(((java.util.HashMap<?, ?>) outputs.getAdapter().getItem(0)).get("cust_name").toString().startsWith("Sahyadri"));
    }

    @Test
    public void aSellerFoundByTheMarketSearchTakesAMessage() throws Exception {
        CustomerTabDasboardActivity dash = openDashboard();
        ((BottomNavigationView) dash.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.home_dashboard);
        JSONObject tomatoes = query("all_sales_data").put("data_obj", "Tomato");
        // The search waits until the local store answers the tomato query with exactly two rows.
        waitUntil("the market's tomatoes", () -> db.getNOSQLDataDynQry("key5", tomatoes, null, null).length() == 2);
        // Opens the search field through the menu item; submitting the query then starts the
        // result screen.
        dash.onOptionsItemSelected(new RoboMenuItem(R.id.search_bar));
        ((SearchView) dash.findViewById(R.id.search_view)).setQuery("Tomato", true);
        SalesDashboardSearchResultActivity found = AppTestCase.next(dash, SalesDashboardSearchResultActivity.class);
        RecyclerView sellers = found.findViewById(R.id.upcm_apnts);
        // A RecyclerView creates view holders only once it is measured and laid out; without this
        // step the holder at position 0 would be null.
        sellers.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        sellers.layout(0, 0, 480, 2000);

        // A seller's message button opens the screen's message panel, which sends to the server.
        sellers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_msg).performClick();
        // The message panel is the view with id ly_pwd.
        waitUntil("the message panel", () -> found.findViewById(R.id.ly_pwd).getVisibility() == View.VISIBLE);
        ((RadioButton) ((RadioGroup) found.findViewById(R.id.rg_msgfor)).getChildAt(0)).setChecked(true);
        ((EditText) found.findViewById(R.id.msg_body)).setText("Are 50 Kg left?");
        found.findViewById(R.id.btn_ok).performClick();
        // The message counts only if it comes from this member's _seq_no and has the typed body.
        waitUntil("the message at the server", () -> StubServer.store().table("messages").stream()
                .anyMatch(m -> m.optLong("from_id") == member.optLong("_seq_no") && m.optString("msg_body").equals("Are 50 Kg left?")));
    }

    /** A picture the member grid downloads shows in its view (it was decoded from the spent stream, off the main thread). */
    @Test
    public void aDownloadedPictureShowsInItsView() throws Exception {
        CustomerTabDasboardActivity dash = openDashboard();
        // The view is attached to the dashboard's window before the download starts.
        ImageView img = new ImageView(dash);
        ((android.view.ViewGroup) dash.getWindow().getDecorView()).addView(img);
        new Util().downloadImage(StubServer.baseUrl() + "/images/t.png", img, dash, "t.png");
        // Polls until the drawable is a BitmapDrawable whose bitmap exists.
        waitUntil("the picture", () -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap() != null);
    }
}
