/*
 * Signs in a customer, edits the name and address on the profile screen, and checks that the
 * change lands in three places: the server's record, the stored cust_obj setting and the
 * application's cached customer.
 */
package com.miravio.ifpomarket.accounts;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.userprofile.UserProfileActivity;
import com.miravio.ifpomarket.util.DBUtilities;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class ProfileTest extends AppTestCase {

    @Test
    public void editingTheOwnProfileSavesItOnTheServerAndInTheApp() throws Exception {
        JSONObject user = signIn(newUser("C"));
        // The screen shows the customer that signIn stored, so its name field starts with the
        // server's name.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        EditText name = profile.findViewById(R.id.cust_name);
        assertEquals(user.getString("cust_name"), name.getText().toString());
        name.setText("Meera Deshpande");
        ((EditText) profile.findViewById(R.id.cust_address)).setText("Station road, Pune");
        profile.findViewById(R.id.update_profile).performClick();
        // The screen closing is taken as the end of the save.
        waitUntil("the saved profile", profile::isFinishing);

        assertEquals("Meera Deshpande", StubServer.store().userBySeq(user.getLong("_seq_no")).getString("cust_name"));
        JSONObject stored = new JSONObject(DBUtilities.getValue4Key("cust_obj"));
        assertEquals("Station road, Pune", stored.getString("address"));
        assertEquals("Meera Deshpande", app.getJoBJCustomer().getString("cust_name"));
    }
}
