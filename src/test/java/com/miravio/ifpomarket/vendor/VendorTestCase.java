package com.miravio.ifpomarket.vendor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Helpers of the vendor tests: a signed-in vendor, row taps and started screens. Native graphics:
 * the screens show cached item pictures through ImageView.setImageURI, which needs a real decoder.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class VendorTestCase extends AppTestCase {

    /** A new vendor (reg_type "V") signed in as sign-in stores it. */
    protected JSONObject signInVendor() throws Exception {
        return signIn(newUser("V"));
    }

    /** The list's row at position, laid out on a phone-sized list. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " shown", row);
        return row;
    }

    /** A tap on a list row as the screens' RecyclerTouchListener reads it (down, then up). */
    protected static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        fingerTap(list, row);
    }

    /** Posts one ws_tag to the backend as the app's sync tasks do (fields in "qry"); the reply. */
    protected JSONObject serve(String wsTag, JSONObject fields) throws Exception {
        JSONObject body = new JSONObject().put("tenant_id", app.getString(R.string.tenant)).put("ws_tag", wsTag).put("qry", fields);
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.baseUrl() + "/resources/CommonCmplxDataSrv").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

}
