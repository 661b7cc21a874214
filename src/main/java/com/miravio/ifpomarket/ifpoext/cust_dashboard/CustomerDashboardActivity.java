package com.miravio.ifpomarket.ifpoext.cust_dashboard;

import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.SaleIFPODashboardActivity;

/**
 * The signed-in category browsing dashboard: SaleIFPODashboardActivity, under the name the carts and dashboards start.
 */
public class CustomerDashboardActivity extends SaleIFPODashboardActivity {
}
