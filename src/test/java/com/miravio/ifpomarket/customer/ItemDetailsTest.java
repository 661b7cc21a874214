package com.miravio.ifpomarket.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.ItemInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ItemDetailsTest extends CustomerTestCase {

    private ItemInfoActivity details(String itemNm) throws Exception {
        Intent intent = new Intent(app, ItemInfoActivity.class).putExtra("json", marketRow(itemNm).toString());
        return Robolectric.buildActivity(ItemInfoActivity.class, intent).setup().visible().get();
    }

    @Test
    public void addToCartOpensTheCart() throws Exception {
        JSONObject cus = signIn(newUser("C"));
        ItemInfoActivity info = details("Onion");
        assertEquals("Onion", ((TextView) info.findViewById(R.id.item_nm)).getText().toString());
        info.findViewById(R.id.order_item).performClick();
        Intent cart = nextStarted(info);
        assertEquals(AddItemCartToOrderActivity.class.getName(), cart.getComponent().getClassName());
        JSONArray held = serverCart(cus);
        assertEquals(1, held.length());
        assertEquals("Onion", held.getJSONObject(0).getString("item_nm"));
    }

    @Test
    public void anotherSellersItemAsksToDiscardTheCartAndYesReplacesIt() throws Exception {
        JSONObject cus = signIn(newUser("C"));
        addToCart(cus, "Onion");
        ItemInfoActivity info = details("Neem Oil");
        info.findViewById(R.id.buy_item).performClick();
        waitUntil("the discard question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        String onionSeller = marketRow("Onion").getString("cust_name");
        assertEquals(true, shadowOf(ask).getMessage().toString().contains(onionSeller));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the cart to hold the neem oil alone", () -> {
            try {
                JSONArray held = serverCart(cus);
                return held.length() == 1 && held.getJSONObject(0).getString("item_nm").equals("Neem Oil");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
