/*
 * Swaps one of two cart fragments into cart_frame as the tab changes, building a new instance on
 * each switch. It keeps a reference to that instance so Back, the Up arrow and payment results go
 * to whichever fragment is shown.
 */
package com.miravio.ifpomarket.ifpoext.add_item_cart.memb_item_cart;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.add_item_cart.memb_item_cart.fragment.MyFPOAddItemToCartorderdetailsFragment;
import com.miravio.ifpomarket.ifpoext.add_item_cart.memb_item_cart.fragment.MyMarketAddItemToCartorderdetailsFragment;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

/**
 * The member's carts: the "My FPO" tab holds MyFPOAddItemToCartorderdetailsFragment and the
 * "G2H Market" tab MyMarketAddItemToCartorderdetailsFragment. Both fragments listen on some of the
 * same actions, so only the shown tab's fragment is alive. Both read this screen's intent
 * ("added_address", "key"). Razorpay reports to the Activity, which hands the result on to the
 * shown fragment.
 */
public class MemberAdditemCartToOrderActivity extends AppCompatActivity implements PaymentResultWithDataListener {

    /**
     * Assigned by showTab(0) before onCreate returns and reassigned only by tab changes, so it is
     * never null afterwards.
     */
    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_additem_cart_to_order);
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText("My FPO"));
        tabs.addTab(tabs.newTab().setText("G2H Market"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting the shown tab leaves its fragment in place, with no rebuild.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first tab added is selected before the listener exists, so its fragment is not
        // loaded by the listener and must be shown here.
        showTab(0);
    }

    private void showTab(int position) {
        // Position 0 is My FPO; any other position shows G2H Market.
        if (position == 0) {
            fragment = new MyFPOAddItemToCartorderdetailsFragment();
        } else {
            fragment = new MyMarketAddItemToCartorderdetailsFragment();
        }
        // replace removes the previous cart fragment, so the newcomer starts with fresh state.
        getSupportFragmentManager().beginTransaction().replace(R.id.cart_frame, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back only does what the shown fragment's handler
        // does; the two fragments expose differently named handlers.
        if (fragment instanceof MyFPOAddItemToCartorderdetailsFragment) {
            ((MyFPOAddItemToCartorderdetailsFragment) fragment).onBackPressed();
        } else {
            ((MyMarketAddItemToCartorderdetailsFragment) fragment).BackPressHandling();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the same fragment handling as the Back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both payment callbacks cast the shown fragment to PaymentResultWithDataListener, so each
     * cart fragment must implement it or a payment result throws ClassCastException.
     */
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        ((PaymentResultWithDataListener) fragment).onPaymentSuccess(s, paymentData);
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        ((PaymentResultWithDataListener) fragment).onPaymentError(i, s, paymentData);
    }
}
