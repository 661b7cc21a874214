/*
 * Follows one land from entry to approval. The add form gets its text fields and six spinners, the
 * device position from the location screen, a three-corner boundary from the map screen, a
 * certificate from the type picker, and a crop that is then edited. The location and map screens
 * are built by hand from the intents the form starts, and their results are fed back to the form.
 * After sending, the stored lands record must hold the status, acreage, position, boundary and
 * edited crop. Once the FPO approves, the land opens read-only with its certificate and crop.
 */
package com.miravio.ifpomarket.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapTaps;
import com.google.android.gms.maps.SupportMapFragment;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.GetMasterItemsListAdapter;
import com.miravio.ifpomarket.ifpoext.member_dashbard.FPOMemberDetailsActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.MemberLandListActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry.AddMemberLandActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry.CertifcateTypeListActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry.GPSLocationActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry.IFpoDrawOnMapActivityDisplay;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LandTest extends MemberTestCase {

    static final String FENCE = "{\"loc\":{\"1\":{\"lat\":20.1401,\"lon\":73.8351},\"2\":{\"lat\":20.1405,\"lon\":73.8352},"
            + "\"3\":{\"lat\":20.1403,\"lon\":73.8358}},\"loc_line\":[{\"frmpoint\":\"1\",\"topoint\":\"2\"},"
            + "{\"frmpoint\":\"2\",\"topoint\":\"3\"},{\"frmpoint\":\"3\",\"topoint\":\"1\"}]}";
    /**
     * The test device position in decimal degrees and as degree text, with empty degree objects
     * stored as strings.
     */
    static final String POINT = "{\"lat\":20.1402,\"lon\":73.8355,\"lat_dms\":\"20°8'24\\\"N\",\"lon_dms\":\"73°50'7\\\"E\","
            + "\"deg_obj_lat\":\"{}\",\"deg_obj_lon\":\"{}\"}";

    /**
     * Index 1 is the first entry after index 0, so the spinner must already hold at least two
     * entries.
     */
    private static void choose(android.app.Activity a, int spinner) {
        ((Spinner) a.findViewById(spinner)).setSelection(1);
    }

    @Test
    public void memberAddsALandWithPointBoundaryCertificateAndCropAndViewsItOnceApproved() throws Exception {
        FPOMemberDetailsActivity details = openDetails().get();
        details.findViewById(R.id.crt_lands).performClick();
        ActivityController<MemberLandListActivity> listScreen = nextScreen(details, MemberLandListActivity.class);
        MemberLandListActivity list = listScreen.get();
        waitUntil("no approved land yet", () -> text(list, R.id.tot_count).startsWith("Total : 0"));
        // The land masters must reach the local store before the form opens so its spinners have
        // entries to choose; an answer to the water_res_dvc query is taken as the sign.
        waitUntil("the land masters", () -> db.getNOSQLDataDynQry("key1", query("water_res_dvc"), null, null).length() > 0);
        shadowOf(list).clickMenuItem(R.id.add_land);
        AddMemberLandActivity land = next(list, AddMemberLandActivity.class);

        ((EditText) land.findViewById(R.id.loc)).setText("Gat No. 7, Mohadi");
        ((EditText) land.findViewById(R.id.acre)).setText("1.5");
        ((EditText) land.findViewById(R.id.survey_no)).setText("7/1");
        for (int s : new int[]{R.id.lnd_typ, R.id.sol_typ, R.id.wtr_src, R.id.ownrship, R.id.irrgtn_type, R.id.irrgtn_methd}) {
            choose(land, s);
        }
        // The device's position, taken on the location screen; the boundary, three corners stood
        // on and joined on the map screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        land.findViewById(R.id.gt_loc).performClick();
        // The intent is taken rather than run, so the location screen can be built from it and its
        // result routed back against the same request.
        Intent toGps = shadowOf(land).getNextStartedActivity();
        GPSLocationActivity gps = Robolectric.buildActivity(GPSLocationActivity.class, toGps).setup().get();
        // The position is set after the screen is up and before its button asks for it.
        deviceAt(20.1402, 73.8355);
        gps.findViewById(R.id.gt_loc).performClick();
        waitUntil("the device's position", () -> text(gps, R.id.loc_lat).equals("20.1402"));
        gps.findViewById(R.id.btn_send).performClick();
        // Copies the result the location screen set on finishing back into the form, which fills
        // loc_frm_lat from it.
        shadowOf(land).receiveResult(toGps, shadowOf(gps).getResultCode(), shadowOf(gps).getResultIntent());
        assertEquals("20.1402", text(land, R.id.loc_frm_lat));
        land.findViewById(R.id.add_mrk_crnr).performClick();
        Intent toDraw = shadowOf(land).getNextStartedActivity();
        IFpoDrawOnMapActivityDisplay draw = Robolectric.buildActivity(IFpoDrawOnMapActivityDisplay.class, toDraw).setup().get();
        double[][] corners = {{20.1401, 73.8351}, {20.1405, 73.8352}, {20.1403, 73.8358}};
        // Each corner is recorded where the device stands; idling the main looper lets that
        // position be handled before the device moves on.
        for (double[] corner : corners) {
            deviceAt(corner[0], corner[1]);
            draw.findViewById(R.id.btn_loc).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        SupportMapFragment map = (SupportMapFragment) draw.getSupportFragmentManager().findFragmentById(R.id.map);
        // Tapping marker 1 again after marker 3 closes the loop, giving the three lines checked in
        // the sent record.
        for (String corner : new String[]{"1", "2", "3", "1"}) {
            MapTaps.tap(map, corner);
        }
        draw.findViewById(R.id.btn_draw).performClick();
        draw.findViewById(R.id.btn_save).performClick();
        shadowOf(land).receiveResult(toDraw, shadowOf(draw).getResultCode(), shadowOf(draw).getResultIntent());

        land.findViewById(R.id.add_licence).performClick();
        Dialog cert = ShadowDialog.getLatestDialog();
        cert.findViewById(R.id.certificate_typ).performClick();
        // The certificate type list's first entry fills the dialog's type field.
        pick(land, CertifcateTypeListActivity.class, R.id.recycler_view, 0);
        assertEquals("7/12 Extract (Satbara)", ((TextView) cert.findViewById(R.id.certificate_typ)).getText().toString());
        ((EditText) cert.findViewById(R.id.certificate_no)).setText("MH-712-0042");
        pickDate(cert.findViewById(R.id.issue_dt));
        pickDate(cert.findViewById(R.id.validity_dt));
        cert.findViewById(R.id.btn_save).performClick();
        assertEquals(1, ((ListView) land.findViewById(R.id.lvlt_amn)).getAdapter().getCount());
        // Looked at again and left with Back: the new crop's type below must still open its picker.
        ((ListView) land.findViewById(R.id.lvlt_amn)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().cancel();

        // The crop master must be in the local store before the crop dialog's type list can fill.
        waitUntil("the crop master", () -> db.getNOSQLDataDynQry("key3", query("item_master_g2h"), null, null).length() > 0);
        land.findViewById(R.id.add_crop_with_land).performClick();
        Dialog crop = ShadowDialog.getLatestDialog();
        ((Spinner) crop.findViewById(R.id.crp_type)).setSelection(1);
        // Setting the type starts the crop picker on the land form; peeking leaves that picker for
        // pick.
        waitUntil("the crop picker", () -> shadowOf(land).peekNextStartedActivity() != null);
        pick(land, GetMasterItemsListAdapter.class, R.id.recycler_view, 0);
        for (int s : new int[]{R.id.crp_sesn, R.id.crp_purps, R.id.crp_prdctn, R.id.unit_type}) {
            ((Spinner) crop.findViewById(s)).setSelection(1);
        }
        pickDate(crop.findViewById(R.id.crp_srng_dt));
        pickDate(crop.findViewById(R.id.crp_hrvst_dt));
        ((TextView) crop.findViewById(R.id.crp_sowng_area)).setText("1");
        ((TextView) crop.findViewById(R.id.crp_expctd_yld)).setText("20");
        // Read before saving, since the name comes from the master's first item and is checked
        // later in the sent crop_obj.
        String cropName = ((TextView) crop.findViewById(R.id.crp_nm)).getText().toString();
        crop.findViewById(R.id.btn_save).performClick();
        ListView crops = land.findViewById(R.id.added_crop_row);
        assertEquals(1, crops.getAdapter().getCount());
        // Reopened (its lists chosen again), the crop is no duplicate of itself: its new yield is kept.
        crops.performItemClick(null, 0, 0);
        Dialog again = ShadowDialog.getLatestDialog();
        for (int s : new int[]{R.id.crp_sesn, R.id.crp_purps, R.id.crp_prdctn, R.id.unit_type}) {
            ((Spinner) again.findViewById(s)).setSelection(1);
        }
        ((TextView) again.findViewById(R.id.crp_expctd_yld)).setText("25");
        again.findViewById(R.id.btn_save).performClick();
        // Still one crop: the save replaced the row instead of adding a second one.
        assertEquals(1, crops.getAdapter().getCount());

        land.findViewById(R.id.btn_send).performClick();
        // The form finishing marks the reply to the send.
        waitUntil("the FPO's answer", () -> land.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sent to Sahyadri"));
        JSONObject sent = records("lands").get(0);
        assertEquals("Pending", sent.getString("status"));
        assertEquals("1.5", sent.getString("acre"));
        // The position and the boundary travel together in the fncng_obj_dvc object, with the
        // latitude under wdlt compared to within 1e-9.
        JSONObject place = sent.getJSONObject("fncng_obj_dvc");
        assertEquals(20.1402, place.getDouble("wdlt"), 1e-9);
        assertEquals(3, place.getJSONObject("wadi_drw_line_").getJSONArray("loc_line").length());
        // Corner "2" holds the second corner drawn, latitude 20.1405.
        assertEquals(20.1405, place.getJSONObject("wadi_drw_line_").getJSONObject("loc").getJSONObject("2").getDouble("lat"), 1e-9);
        assertTrue(sent.getString("crop_obj").contains(cropName));
        // A yield of 25 shows that the edit replaced the first value of 20.
        assertTrue(sent.getString("crop_obj").contains("\"crp_expctd_yld\":\"25\""));

        // Approved by the FPO, the land is listed and opens read-only with its certificate and crop.
        fpoApproves();
        // Pausing and resuming makes the list load again after the approval.
        listScreen.pause().resume();
        RecyclerView rows = list.findViewById(R.id.rv_land);
        waitUntil("the approved land", () -> text(list, R.id.tot_count).startsWith("Total : 1"));
        tapRow(rows, 0);
        // An approved land opens in the same add form, with its fields disabled, as the next
        // assertions show.
        AddMemberLandActivity view = next(list, AddMemberLandActivity.class);
        assertEquals("Gat No. 7, Mohadi", text(view, R.id.loc));
        assertFalse(view.findViewById(R.id.loc).isEnabled());
        assertEquals(1, ((ListView) view.findViewById(R.id.lvlt_amn)).getAdapter().getCount());
        assertEquals(1, ((ListView) view.findViewById(R.id.added_crop_row)).getAdapter().getCount());
    }
}
