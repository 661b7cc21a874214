/*
 * Exercises the customer address book against the stub server. The tests add an address through
 * the menu form with a geotag, choose a default, edit with a failed and then a dragged geotag,
 * delete, search while offline, add the current location and return a chosen address to the cart.
 * The form helpers share one pattern: fill the fields, prime ShadowPlaceGeocoder with a fixed
 * point, wait for the map, press geo, submit and expect the form to close. Saved state is read
 * back through the server's address-list call rather than from the screens.
 */
package com.miravio.ifpomarket.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapTaps;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ShadowPlaceGeocoder;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.ManageAddressForOrderActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerTabDasboardActivity;
import com.miravio.ifpomarket.ifpoext.customer_address.CustomerAddressActivity;
import com.miravio.ifpomarket.ifpoext.customer_address.CustomerAddressSelectionActivity;
import com.miravio.ifpomarket.ifpoext.customer_address.CustomerAddressUpdateActivity;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AddressBookTest extends CustomerTestCase {

    /**
     * Reads the customer's addresses from the server list call, keyed by the customer's _seq_no;
     * the tests treat entry 0 as the current default.
     */
    private JSONArray addresses(JSONObject cus) throws Exception {
        return call("get_customer_address_list_data", new JSONObject().put("customer_seq_no", cus.getLong("_seq_no")))
                .getJSONObject("allentity").getJSONArray("data");
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The form's geotag of the typed city, placed on its map once the map is ready. */
    private static void locate(FragmentActivity form) {
        // The geocoder is primed first, and geo is pressed only after the map callback has fired,
        // so the found point lands on a ready map.
        ShadowPlaceGeocoder.finds(18.52, 73.85);
        // A one-element array lets the callback lambda set a flag that the wait can read.
        boolean[] ready = {false};
        ((SupportMapFragment) form.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> ready[0] = true);
        waitUntil("the map", () -> ready[0]);
        form.findViewById(R.id.btn_geo).performClick();
    }

    /** The book's add form (from its menu), filled in with an address in Pune, geotagged and added. */
    private void addByForm(Activity book, String flat) throws Exception {
        // The form's state spinner needs the distinct state rows stored locally, so the menu is
        // not used until that query returns something.
        waitUntil("the states", () -> db.getNOSQLDataDynDistinctQry("key2", "key1", new JSONObject()).length() > 0);
        book.onOptionsItemSelected(new RoboMenuItem(R.id.mnu_add));
        // The form must be started for a result and must be the manage-address screen; it is then
        // opened from that intent.
        ShadowActivity.IntentForResult toForm = shadowOf(book).getNextStartedActivityForResult();
        assertEquals(ManageAddressForOrderActivity.class.getName(), toForm.intent.getComponent().getClassName());
        ManageAddressForOrderActivity form = open(toForm.intent);
        type(form, R.id.cust_name_rcving, "Asha Kale");
        type(form, R.id.cust_mob_rcving, "9000000002");
        type(form, R.id.flat_house_no, flat);
        type(form, R.id.landmark, "Opposite the school");
        type(form, R.id.pincode, "411038");
        type(form, R.id.city, "Pune");
        Spinner state = form.findViewById(R.id.state);
        // The state is picked by its label, so the test does not depend on the spinner's order.
        state.setSelection(((ArrayAdapter<String>) state.getAdapter()).getPosition("Maharashtra"));
        locate(form);
        form.findViewById(R.id.add_address).performClick();
        closes(form);
    }

    private static String line(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void addEditChooseTheDefaultAndDelete() throws Exception {
        JSONObject cus = signIn(newUser("C"));
        ActivityController<CustomerTabDasboardActivity> dashboard = Robolectric.buildActivity(CustomerTabDasboardActivity.class).setup().visible();
        CustomerTabDasboardActivity dash = dashboard.get();
        // The delivery line opens the book. The dashboard is paused and stopped, so the later
        // restart and resume must refresh its line.
        dash.findViewById(R.id.delivery_adress).performClick();
        dashboard.pause().stop();
        CustomerAddressSelectionActivity book = open(nextStarted(dash));

        // Add: the menu's form, filled in and geotagged.
        addByForm(book, "B-4, Sai Heights");
        // Adding the first address also closes the selection book.
        closes(book);
        JSONArray saved = addresses(cus);
        assertEquals(1, saved.length());
        // A lone address is made the default; its latitude must be within 0.001 of the primed
        // 18.52.
        assertEquals("Yes", saved.getJSONObject(0).getString("default_address"));
        assertEquals(18.52, saved.getJSONObject(0).getDouble("lat"), 0.001);

        // Back on the dashboard, its delivery line shows the default address once the list comes back.
        dashboard.restart().resume();
        waitUntil("the address line", () -> line(dash, R.id.delivery_adress).contains("B-4, Sai Heights"));

        // Choose another address as the default from the book.
        saveAddress(cus, "Flat 7, Green Park", "Nashik");
        dash.findViewById(R.id.delivery_adress).performClick();
        dashboard.pause().stop();
        book = open(nextStarted(dash));
        RecyclerView rows = book.findViewById(R.id.upcm_apnts);
        waitForRows(rows, 2);
        // The row is found by its text and tapped at its adapter position; choosing it must close
        // the book and put it first in the server list.
        tapRow(rows, rows.getChildAdapterPosition(rowWithText(rows, "Green Park")));
        closes(book);
        assertTrue(addresses(cus).getJSONObject(0).getString("flat_house_no").contains("Green Park"));
        dashboard.restart().resume();
        waitUntil("the new default on the line", () -> line(dash, R.id.delivery_adress).contains("Green Park"));

        // Edit it, then delete the first one.
        dash.findViewById(R.id.delivery_adress).performClick();
        book = open(nextStarted(dash));
        rows = book.findViewById(R.id.upcm_apnts);
        // The edit screen is opened from the row's edit area and must show the saved flat line.
        rowWithText(rows, "Green Park").findViewById(R.id.edit_layout).performClick();
        CustomerAddressUpdateActivity edit = open(nextStarted(book));
        assertEquals("Flat 7, Green Park", line(edit, R.id.flat_house_no));
        type(edit, R.id.landmark, "Behind the post office");
        // A misspelt city is not found: the form says so.
        type(edit, R.id.city, "Pnue");
        // An empty result list from the geocoder makes the lookup fail, which produces the toast
        // checked next.
        ShadowPlaceGeocoder.found = Collections.emptyList();
        edit.findViewById(R.id.btn_geo).performClick();
        assertEquals("Unable to find Geo Tag Try Different Address", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.city, "Nashik");
        locate(edit);
        // The marker dragged off the geotag: the dragged point is what is saved.
        MapTaps.drag((SupportMapFragment) edit.getSupportFragmentManager().findFragmentById(R.id.map), "Location", new LatLng(20.0059, 73.7897));
        edit.findViewById(R.id.add_address).performClick();
        closes(edit);
        // The rows view from the reopened book is still used after the edit closes; deleting Sai
        // Heights must leave only the edited address.
        rowWithText(rows, "Sai Heights").findViewById(R.id.delete_layout).performClick();
        // addresses throws checked exceptions, which the wait condition cannot, so they are
        // rethrown as AssertionError to fail the test.
        waitUntil("one address left", () -> {
            try {
                return addresses(cus).length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Behind the post office", addresses(cus).getJSONObject(0).getString("landmark"));
        assertEquals(20.0059, addresses(cus).getJSONObject(0).getDouble("lat"), 1e-9);
        assertEquals(73.7897, addresses(cus).getJSONObject(0).getDouble("lon"), 1e-9);
        // A fresh variable holds rows for the lambda, since rows was reassigned above and so
        // cannot be captured.
        RecyclerView shown = rows;
        waitUntil("the book to list one address", () -> shown.getAdapter().getItemCount() == 1);
    }

    /** Offline, no address list ever comes in: a search typed in the book leaves it open (it threw). */
    @Test
    public void aSearchBeforeAnyAddressListCameInKeepsTheBook() throws Exception {
        signIn(newUser("C"));
        // With no active network, the address list never arrives.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CustomerAddressSelectionActivity book = Robolectric.buildActivity(CustomerAddressSelectionActivity.class).setup().visible().get();
        // The options menu appears only after setup, so the search view is taken only once the
        // menu exists.
        waitUntil("the search menu", () -> shadowOf(book).getOptionsMenu() != null);
        ((SearchView) shadowOf(book).getOptionsMenu().findItem(R.id.mnu_srch).getActionView()).setQuery("Sai", false);
        assertFalse(book.isFinishing());
    }

    /** The current location's address is added to the book, looked up off the main thread (it blocked the screen). */
    @Test
    public void theCurrentLocationIsAddedToTheBook() throws Exception {
        JSONObject cus = signIn(newUser("C"));
        // Location permissions, an enabled GPS provider and a last known fix at 18.52, 73.85 give
        // the book a current location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ShadowPlaceGeocoder.finds(18.52, 73.85);
        // The geocoded address is given a locality, so the saved city can be checked.
        ShadowPlaceGeocoder.found.get(0).setLocality("Pune");
        CustomerAddressSelectionActivity book = Robolectric.buildActivity(CustomerAddressSelectionActivity.class).setup().get();
        book.findViewById(R.id.current_loc).performClick();
        waitUntil("the address on the server", () -> {
            try {
                return addresses(cus).length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Pune", addresses(cus).getJSONObject(0).getString("city"));
        // The shadow records whether its lookup ran on the main thread; it must not have.
        assertFalse(ShadowPlaceGeocoder.onMainThread);
    }

    @Test
    public void theCartGetsTheAddressChosenInTheBook() throws Exception {
        JSONObject cus = signIn(newUser("C"));
        addToCart(cus, "Onion");
        saveAddress(cus, "B-4, Sai Heights", "Pune");
        saveAddress(cus, "Flat 7, Green Park", "Nashik");
        ActivityController<AddItemCartToOrderActivity> controller = Robolectric.buildActivity(AddItemCartToOrderActivity.class).setup().visible();
        AddItemCartToOrderActivity cart = controller.get();
        cart.findViewById(R.id.address_added).performClick();
        // The cart starts the book for a result; the same intent is used below to hand the result
        // back.
        ShadowActivity.IntentForResult toBook = shadowOf(cart).getNextStartedActivityForResult();
        assertEquals(CustomerAddressActivity.class.getName(), toBook.intent.getComponent().getClassName());
        CustomerAddressActivity book = open(toBook.intent);
        RecyclerView rows = book.findViewById(R.id.upcm_apnts);
        // An address added by the book's form (it becomes the default): the book stays open to choose.
        addByForm(book, "Flat 9, Lake View");
        // Unlike the selection book, this book stays open after its form adds an address.
        assertFalse(book.isFinishing());
        // Tapping a row's address area chooses that row, sets the book's result and closes the
        // book.
        rowWithText(rows, "Green Park").findViewById(R.id.address_list).performClick();
        closes(book);
        Intent chosen = shadowOf(book).getResultIntent();
        // The book's result code and intent are delivered to the cart by hand, as the framework
        // would do on return.
        shadowOf(cart).receiveResult(toBook.intent, shadowOf(book).getResultCode(), chosen);
        // The cart's line updates at once, while the server making Green Park the default is
        // waited for.
        assertTrue(line(cart, R.id.address_added).contains("Green Park"));
        waitUntil("Green Park made the default", () -> {
            try {
                return addresses(cus).getJSONObject(0).getString("flat_house_no").contains("Green Park");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
