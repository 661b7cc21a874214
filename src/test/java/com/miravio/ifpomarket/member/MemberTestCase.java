package com.miravio.ifpomarket.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerTabDasboardActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.FPOMemberDetailsActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The member tests' shared steps: a signed-in member on the "My FPO" tab, screen hops, the FPO's
 * approval. Native graphics: the grids show downloaded pictures from files (ImageView.setImageURI).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class MemberTestCase extends AppTestCase {
    protected JSONObject member;

    /** A new member of the first FPO, signed in, on the dashboard's "My FPO" tab with its profile shown. */
    protected CustomerTabDasboardActivity openDashboard() throws Exception {
        member = signIn(newUser("M"));
        CustomerTabDasboardActivity dash = Robolectric.buildActivity(CustomerTabDasboardActivity.class).setup().get();
        waitUntil("the member profile", () -> text(dash, R.id.fpo_memb_nm).equals(member.optString("cust_name")));
        return dash;
    }

    /** Member details, opened from the "My FPO" tab. */
    protected ActivityController<FPOMemberDetailsActivity> openDetails() throws Exception {
        CustomerTabDasboardActivity dash = openDashboard();
        dash.findViewById(R.id.membr_details).performClick();
        return nextScreen(dash, FPOMemberDetailsActivity.class);
    }

    /** The screen the given one started last, built and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        return nextScreen(from, cls).get();
    }

    protected static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The picker the host started for a result: opened, row i of its list tapped, its answer handed back. */
    protected static void pick(Activity host, Class<? extends Activity> picker, int listId, int i) {
        Intent asked = shadowOf(host).getNextStartedActivity();
        assertEquals(picker.getName(), asked.getComponent().getClassName());
        Activity p = Robolectric.buildActivity(picker, asked).setup().get();
        RecyclerView list = p.findViewById(listId);
        waitUntil("the picker's rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > i);
        tapRow(list, i);
        shadowOf(host).receiveResult(asked, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    /** Taps a date field and takes the date its picker offers (today). */
    protected static void pickDate(View field) {
        field.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps row i of a list (the screens take taps through their RecyclerTouchListener). */
    protected static void tapRow(RecyclerView list, int i) {
        waitUntil("row " + i, () -> {
            if (list.getHeight() == 0) {
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 2000);
            }
            return list.findViewHolderForAdapterPosition(i) != null;
        });
        View row = list.findViewHolderForAdapterPosition(i).itemView;
        fingerTap(list, row);
    }

    /** The app's query for active stored rows of a type. */
    protected static JSONObject query(String type) {
        try {
            return new JSONObject().put("type", type).put("status", "ACT");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The FPO approves what it holds: as if each pending record had waited its approve_after_seconds. */
    protected static void fpoApproves() throws Exception {
        for (JSONObject r : StubServer.store().table("member_records")) {
            r.put("srv_crt_ts", 0L);
        }
    }

    /** A record of this member the FPO already holds, with the given status and fields. */
    protected JSONObject seed(String dataTag, String status, String... fields) throws Exception {
        JSONObject r = new JSONObject().put("data_tag", dataTag).put("status", status).put("srv_crt_ts", System.currentTimeMillis())
                .put("membr_id", member.getString("membr_id")).put("tenant_no", member.getString("kin_no"))
                .put("_seq_no", 9000 + StubServer.store().table("member_records").size()).put("updt_dt", "01-07-2025 10:00:00");
        for (int i = 0; i < fields.length; i += 2) {
            r.put(fields[i], fields[i + 1]);
        }
        StubServer.store().table("member_records").add(r);
        return r;
    }

    /** The server's records of this member of one data_tag. */
    protected java.util.List<JSONObject> records(String dataTag) {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject r : StubServer.store().table("member_records")) {
            if (dataTag.equals(r.optString("data_tag")) && member.optString("membr_id").equals(r.optString("membr_id"))) out.add(r);
        }
        return out;
    }
}
