package com.miravio.ifpomarket.ifpoext.vendr_dashboard;

/**
 * The vendor's shop-as-customer dashboard: VendorTabDashboardActivity, under the name the vendor dashboard starts.
 */
public class VendorCustomerDashboardActivity extends VendorTabDashboardActivity {
}
