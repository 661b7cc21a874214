package com.miravio.ifpomarket.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerTabDasboardActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.FPOMemberDetailsActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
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
    protected FPOMemberDetailsActivity openDetails() throws Exception {
        CustomerTabDasboardActivity dash = openDashboard();
        dash.findViewById(R.id.membr_details).performClick();
        return next(dash, FPOMemberDetailsActivity.class);
    }

    /** The screen the given one started last, built and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps row i of a list once it has laid the row out. */
    protected static void tapRow(RecyclerView list, int i) {
        waitUntil("row " + i, () -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            return list.findViewHolderForAdapterPosition(i) != null;
        });
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /** The FPO approves what it holds: as if each pending record had waited its approve_after_seconds. */
    protected static void fpoApproves() throws Exception {
        for (JSONObject r : StubServer.store().table("member_records")) {
            r.put("srv_crt_ts", 0L);
        }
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
