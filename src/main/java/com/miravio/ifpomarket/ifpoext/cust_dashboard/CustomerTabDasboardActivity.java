package com.miravio.ifpomarket.ifpoext.cust_dashboard;

import com.miravio.ifpomarket.ifpoext.member_dashbard.MemberDashboardActivity;

/**
 * The customer and member dashboard: MemberDashboardActivity, under the name sign-in and the splash start.
 */
public class CustomerTabDasboardActivity extends MemberDashboardActivity {
}
