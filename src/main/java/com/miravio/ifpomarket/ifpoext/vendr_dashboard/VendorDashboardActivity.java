package com.miravio.ifpomarket.ifpoext.vendr_dashboard;

/**
 * The vendor-side dashboard: VendorOrderRecievedDasboardActivity, under the name the dashboards start.
 */
public class VendorDashboardActivity extends VendorOrderRecievedDasboardActivity {
}
