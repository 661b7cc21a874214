package com.miravio.ifpomarket.ifpoext.add_item_cart.memb_item_cart;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.miravio.ifpomarket.R;

/**
 * SKELETON: to be finished by its part's issue.
 */
public class MemberAdditemCartToOrderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_additem_cart_to_order);
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar));
    }
}
