package com.miravio.ifpomarket.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ImageView;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMainSplashActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerTabDasboardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MemberDashboardTest extends MemberTestCase {

    @Test
    public void aSignedInMemberGetsFromTheSplashToTheMyFpoTab() throws Exception {
        member = signIn(newUser("M"));
        IFPOMainSplashActivity splash = Robolectric.buildActivity(IFPOMainSplashActivity.class).setup().get();
        CustomerTabDasboardActivity dash = AppTestCase.next(splash, CustomerTabDasboardActivity.class);

        waitUntil("the FPO's name", () -> text(dash, R.id.fpo_nm).equals("Sahyadri Krishi Producer Company Ltd"));
        waitUntil("the member card", () -> text(dash, R.id.fpo_memb_nm).equals(member.optString("cust_name"))
                && ((ImageView) dash.findViewById(R.id.barcode_disp)).getDrawable() != null);
        assertEquals(13, text(dash, R.id.barcode_id).length());
        assertEquals(member.getString("mob_no"), text(dash, R.id.member_phone));
        GridView inputs = dash.findViewById(R.id.gridView_input);
        waitUntil("the FPO's inputs", () -> inputs.getAdapter() != null && inputs.getAdapter().getCount() == 3);
        GridView outputs = dash.findViewById(R.id.gridView);
        assertEquals(2, outputs.getAdapter().getCount());
        assertTrue(((java.util.HashMap<?, ?>) outputs.getAdapter().getItem(0)).get("cust_name").toString().startsWith("Sahyadri"));
    }
}
