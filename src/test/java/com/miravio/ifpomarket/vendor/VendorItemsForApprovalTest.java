/*
 * Walks a vendor through adding a sale item and then following it to the approval list. The
 * dashboard's add button opens the form. The category and item fields each start a picker for a
 * result, and pick opens that picker, taps a row and feeds the answer back to the form. The form
 * then gets a unit, quantity, price, sale flag and a captured photo before it is sent. The toast,
 * the stored pre-approval, the sent-for-approval list and the details title are checked
 * afterwards. The dashboard instance built first stays in use, and its drawer is used again once
 * the form has finished.
 */
package com.miravio.ifpomarket.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.GetMasterCategoryListAdapter;
import com.miravio.ifpomarket.ifpoext.itemcatgory.ItemCategorySelectionActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorAddItemsActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorDashboardActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorMySalesAddedDetailsActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorMySalesSentApprovalActivity;
import com.miravio.ifpomarket.util.CapturedImageViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.VendorTags;

public class VendorItemsForApprovalTest extends VendorTestCase {

    /**
     * The dashboard's add button, the category and item pickers (the item picker's Sync), the send;
     * the vendor sees the reply, and the item in the sent-for-approval list and its details.
     */
    @Test
    public void vendorAddsItemAndSeesItSentForApproval() throws Exception {
        JSONObject me = signInVendor();
        VendorDashboardActivity dashboard = Robolectric.buildActivity(VendorDashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.fab).performClick();
        VendorAddItemsActivity form = Robolectric.buildActivity(VendorAddItemsActivity.class,
                started(dashboard, VendorAddItemsActivity.class)).setup().get();
        Spinner unit = form.findViewById(R.id.item_msr_unit);
        // Units load asynchronously, and more than one entry guarantees that position 1, which
        // setSelection(1) picks later, exists.
        waitUntil("the units", () -> unit.getCount() > 1);

        form.findViewById(R.id.cat_nm).performClick();
        // No sync here: the first category row is taken, and the next assertion expects it to be
        // Vegetables.
        pick(form, GetMasterCategoryListAdapter.class, false);
        assertEquals("Vegetables", ((TextView) form.findViewById(R.id.cat_nm)).getText().toString());
        JSONArray master = StubServer.store().master().getJSONArray("items"); // the FPO adds an item since the app's sync
        // A copy of the first master item, given _seq_no 299 and the name Amaranth, is appended so
        // that the picker's Sync has a row the app has not yet seen.
        master.put(new JSONObject(master.getJSONObject(0).toString()).put("_seq_no", 299).put("item_nm", "Amaranth"));
        try {
            pick(form, ItemCategorySelectionActivity.class, true);
        } finally {
            // Removing the appended item in finally returns the shared stub master to its earlier
            // length even if the picker step fails.
            master.remove(master.length() - 1);
        }
        // The chosen name is read back from the form and used below to match the stored record and
        // the details title.
        String item = ((TextView) form.findViewById(R.id.item_nm)).getText().toString();
        assertTrue(item.length() > 0);

        unit.setSelection(1);
        ((EditText) form.findViewById(R.id.qty)).setText("40");
        ((EditText) form.findViewById(R.id.item_prices)).setText("25");
        ((Spinner) form.findViewById(R.id.is_sale_items)).setSelection(1);
        // Storage and camera permissions are granted to the application through its shadow before
        // the attach click.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        form.findViewById(R.id.tv_attch).performClick();
        // The first chooser entry must start CapturedImageViewActivity, and that screen's result
        // is then faked with three bytes under the byteArray extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(form).receiveResult(started(form, CapturedImageViewActivity.class), Activity.RESULT_OK, new Intent().putExtra("byteArray", new byte[]{1, 2, 3}));
        form.findViewById(R.id.btn_send).performClick();
        // The test waits for the form to be finishing, and then checks the toast.
        waitUntil("the reply", form::isFinishing);
        assertEquals("Item sent for approval", ShadowToast.getTextOfLatestToast());
        JSONObject rec = StubServer.store().find(VendorTags.PRE_APPROVALS, "_seller_seq_no", me.getLong("_seq_no"));
        assertEquals(item, rec.getString("item_nm"));
        // The quantity typed as "40" is compared as the number 40.0 with zero tolerance.
        assertEquals(40.0, rec.getDouble("qty"), 0);
        // The photo added on the form is sent with it (it was dropped).
        assertEquals("AQID", rec.getString("item_img"));

        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_mysales_approval, 0);
        VendorMySalesSentApprovalActivity sent = Robolectric.buildActivity(VendorMySalesSentApprovalActivity.class,
                started(dashboard, VendorMySalesSentApprovalActivity.class)).setup().get();
        RecyclerView list = sent.findViewById(R.id.upcm_apnts);
        // One row: the item just sent.
        waitUntil("the item sent for approval", () -> list.getAdapter().getItemCount() == 1);
        tapRow(list, 0);
        VendorMySalesAddedDetailsActivity details = Robolectric.buildActivity(VendorMySalesAddedDetailsActivity.class,
                started(sent, VendorMySalesAddedDetailsActivity.class)).setup().get();
        // The details title is the item name and the category, with three leading spaces and a " ,
        // " between them.
        assertEquals("   " + item + " , Vegetables", ((TextView) details.findViewById(R.id.item_nm)).getText().toString());
    }

    /**
     * Opens the picker the form started, taps its first row (after its Sync has brought a new
     * one, when sync) and hands its answer back.
     */
    private void pick(Activity form, Class<? extends Activity> picker, boolean sync) {
        // Takes the form's pending start-for-result request and checks that it targets the
        // expected picker class.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), request.getComponent().getClassName());
        // The picker is built from that request intent, so it sees whatever extras the form put on
        // it.
        Activity screen = Robolectric.buildActivity(picker, request).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        waitUntil("the picker's rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // The row count is taken before Sync, so the wait can tell that a new row has arrived.
        int before = rows.getAdapter().getItemCount();
        if (sync) {
            shadowOf(screen).clickMenuItem(R.id.mnu_sync);
            waitUntil("the synced row", () -> rows.getAdapter().getItemCount() > before);
        }
        tapRow(rows, 0);
        // Tapping a row must leave the picker finishing with its result set.
        assertTrue(screen.isFinishing());
        // Each activity here runs on its own controller, so the picker's result code and intent
        // are passed to the form by hand against the original request.
        shadowOf(form).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
