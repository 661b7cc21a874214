/*
 * Walks the customer's browsing screens against the stub catalogue: market rows, the category tab,
 * the sale search, the categories menu, the buy-request search, the item-kind pages and the
 * all-items search. Each path opens the next screen from the intent the previous one started and
 * picks a cell or row by its visible text. Where an add button is pressed, the test waits for the
 * app's local cart to grow by one. Cart counts build up within a test, so the steps of each test
 * must run in order.
 */
package com.miravio.ifpomarket.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.IFPOAllSaleItemWiseListActivity;
import com.miravio.ifpomarket.ifpoext.IFPOMainSplashActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.AllDashboardtemsActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CategoryWiseInputOutputActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerDashboardActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerDashboardWithItemsActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.AllPurchaseItemsDashboardActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.searchresult.PurchaseDashboardSearchResultActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerTabDasboardActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.fragments.ServicesDashboardFragment;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.fragments.loggedinfragment.LoggedeInCategoryFragment;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.searchresult.SalesDashboardSearchResultActivity;
import com.miravio.ifpomarket.ifpoext.viewmoreitems.CategoryWiseItemListSearchActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class BrowseAndSearchTest extends CustomerTestCase {

    @Test
    public void marketRowAndCategoryTabOpenItemListsWhoseAddButtonsFillTheCart() throws Exception {
        signIn(newUser("C"));
        // With a user signed in, the splash must start the customer tab dashboard.
        IFPOMainSplashActivity splash = Robolectric.buildActivity(IFPOMainSplashActivity.class).setup().get();
        CustomerTabDasboardActivity dash = open(started(splash, CustomerTabDasboardActivity.class));

        // Market: the first category row's first picture opens the grid of that item.
        RecyclerView rows = dash.findViewById(R.id.category_item_list);
        waitForRows(rows, 1);
        // Only the first row's first picture is used; the grid it opens must contain a Tomato
        // cell.
        rows.getChildAt(0).findViewById(R.id.image_cat_0).performClick();
        CategoryWiseInputOutputActivity grid = open(nextStarted(dash));
        GridView cells = grid.findViewById(R.id.gridView);
        View tomato = rowWithText(cells, "Tomato");
        tomato.findViewById(R.id.add_cart).performClick();
        // The cart fills asynchronously, so its count is awaited before the toast and the item
        // name are checked.
        waitUntil("the tomato in the cart", () -> appCart().length() == 1);
        assertEquals("Item Added", ShadowToast.getTextOfLatestToast());
        assertEquals("Tomato", appCart().getJSONObject(0).getString("item_nm"));

        // Category tab: a category opens its list; adding there puts a second line in the cart.
        BottomNavigationView tabs = dash.findViewById(R.id.bottomNavigationView);
        // Selecting the cart id on the bottom bar is what brings up the category fragment; the
        // pager's fragment is checked by type.
        tabs.setSelectedItemId(R.id.cart);
        waitUntil("the category tab", () -> dash.getSupportFragmentManager().findFragmentById(R.id.viewpagera) instanceof LoggedeInCategoryFragment);
        GridView categories = dash.getSupportFragmentManager().findFragmentById(R.id.viewpagera).getView().findViewById(R.id.gridView);
        View vegetables = rowWithText(categories, "Vegetables");
        // performItemClick is given the cell's view and its index among the grid's children, so
        // the cell must already be laid out.
        categories.performItemClick(vegetables, categories.indexOfChild(vegetables), 0);
        CategoryWiseItemListSearchActivity list = open(nextStarted(dash));
        View onion = rowWithText(list.findViewById(R.id.upcm_apnts), "Onion");
        onion.findViewById(R.id.order_item).performClick();
        waitUntil("the onion in the cart", () -> appCart().length() == 2);
        // After the add, the row's added marker must be visible.
        assertTrue(rowWithText(list.findViewById(R.id.upcm_apnts), "Onion").findViewById(R.id.order_item_added).isShown());

        // Search: the dashboard's search bar lists matching sale posts, each with its add button.
        dash.onOptionsItemSelected(new RoboMenuItem(R.id.search_bar));
        ((SearchView) dash.findViewById(R.id.search_view)).setQuery("Wheat", true);
        SalesDashboardSearchResultActivity found = open(nextStarted(dash));
        rowWithText(found.findViewById(R.id.upcm_apnts), "Wheat").findViewById(R.id.order_item).performClick();
        waitUntil("the wheat in the cart", () -> appCart().length() == 3);
    }

    @Test
    public void categoriesMenuAndBuyRequestsDashboardsOpenTheirLists() throws Exception {
        signIn(newUser("C"));
        CustomerTabDasboardActivity dash = Robolectric.buildActivity(CustomerTabDasboardActivity.class).setup().visible().get();
        // The category menu item opens the categories screen, whose Fruits cell leads to a list
        // showing Banana.
        dash.onOptionsItemSelected(new RoboMenuItem(R.id.category_wise));
        CustomerDashboardActivity categories = open(nextStarted(dash));
        GridView grid = categories.findViewById(R.id.gridView);
        View fruits = rowWithText(grid, "Fruits");
        grid.performItemClick(fruits, grid.indexOfChild(fruits), 0);
        CategoryWiseItemListSearchActivity list = open(nextStarted(categories));
        // The returned view is unused; finding a Banana row is the check.
        rowWithText(list.findViewById(R.id.upcm_apnts), "Banana");

        ((NavigationView) categories.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_allpurchase, 0);
        AllPurchaseItemsDashboardActivity buying = open(nextStarted(categories));
        buying.onOptionsItemSelected(new RoboMenuItem(R.id.search_bar));
        ((EditText) buying.findViewById(R.id.search_view)).setText("Vermicompost");
        buying.findViewById(R.id.search_items).performClick();
        PurchaseDashboardSearchResultActivity found = open(nextStarted(buying));
        // The results come from the stored buy requests, which this screen syncs; a new search shows them.
        waitUntil("the buy requests stored", () -> {
            try {
                // The buy requests are stored locally under type all_purchase_data; the search is
                // run again only once that query returns a row.
                return db.getNOSQLDataDynQry("key5", new JSONObject().put("type", "all_purchase_data"), null, null).length() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        waitUntil("the search menu", () -> shadowOf(found).getOptionsMenu() != null);
        ((SearchView) shadowOf(found).getOptionsMenu().findItem(R.id.mnu_srch).getActionView()).setQuery("Vermicompost", true);
        rowWithText(found.findViewById(R.id.upcm_apnts), "Vermicompost");
    }

    @Test
    public void itemKindGridsOfTheCustomerDashboardAddToTheCart() throws Exception {
        signIn(newUser("C"));
        CustomerDashboardWithItemsActivity kinds = Robolectric.buildActivity(CustomerDashboardWithItemsActivity.class).setup().visible().get();
        ViewPager pages = kinds.findViewById(R.id.viewpagerbottom);
        // The pager holds four pages; the services page is the last, at index 3.
        assertEquals(4, pages.getAdapter().getCount());
        // The grid is read only after the pager has at least one child view.
        waitUntil("the first page", () -> layout(pages).getChildCount() > 0);
        GridView all = pages.getChildAt(0).findViewById(R.id.gridView);
        rowWithText(all, "Onion").findViewById(R.id.add_cart).performClick();
        waitUntil("the onion in the cart", () -> appCart().length() == 1);
        // The cell's added marker must show after its add button is pressed.
        assertTrue(rowWithText(all, "Onion").findViewById(R.id.added_cart).isShown());

        // The cell itself opens the item's sellers.
        View onion = rowWithText(all, "Onion");
        // Clicking the cell itself, not its add button, opens the item's sellers list.
        all.performItemClick(onion, all.indexOfChild(onion), 0);
        IFPOAllSaleItemWiseListActivity sellers = open(nextStarted(kinds));
        rowWithText(sellers.findViewById(R.id.upcm_apnts), "Sunita Pawar");

        // The services page opens before its rows are stored (empty view shown); once its sync brings
        // a vendor's tractor hire, the empty view goes.
        call("ifpo_save_sale_produce_items_data", new JSONObject().put("_cust_seq_no", newUser("V").getLong("_seq_no"))
                .put("cat_nm", "Farm Services").put("item_nm", "Tractor Hire").put("qty", "8").put("desc", "With driver"));
        pages.setCurrentItem(3);
        // The services page's view is found by fragment type among the activity's fragments.
        View services = kinds.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ServicesDashboardFragment).findFirst().get().getView();
        GridView serviceCells = services.findViewById(R.id.gridView);
        // The adapter can still be null at first, so it is checked before its count.
        waitUntil("the services rows", () -> serviceCells.getAdapter() != null && serviceCells.getAdapter().getCount() > 0);
        // Once rows arrive, the empty view must be GONE.
        assertEquals("the services empty view", View.GONE, services.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void theAllItemsSearchShowsOnlyTheMatchingCategory() throws Exception {
        signIn(newUser("C"));
        AllDashboardtemsActivity all = Robolectric.buildActivity(AllDashboardtemsActivity.class).setup().visible().get();
        GridView grid = all.findViewById(R.id.gridView);
        // More than four items ensures the query can actually narrow the grid, and the menu must
        // exist before its search view is used.
        waitUntil("the items and the search menu", () -> grid.getAdapter().getCount() > 4 && shadowOf(all).getOptionsMenu() != null);
        ((SearchView) shadowOf(all).getOptionsMenu().findItem(R.id.mnu_srch).getActionView()).setQuery("vegetables", false);
        // The adapter is taken once after the query; for the query vegetables, exactly four cells
        // must remain.
        Adapter searched = grid.getAdapter();
        waitUntil("the four vegetables", () -> searched.getCount() == 4);
    }
}
