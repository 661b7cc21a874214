/*
 * Wires three ways around a guest session. The bottom bar swaps held fragments into viewpagera,
 * the drawer and toolbar menu start other screens, and the search bar starts the guest search
 * results with the trimmed keyword. Entries that need an account show a Snackbar, start sign-in
 * through signIn, or open IFPOMainSignupSigninActivity; only the drawer's sign-in entry also
 * finishes this screen. act, set in onCreate, is the Context the listeners use.
 */
package com.miravio.ifpomarket.ifpoext.cust_dashboard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMainSignupSigninActivity;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.fragments.CategoryFragment;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.home.G2HHomeDashboadFragment;
import com.miravio.ifpomarket.ifpoext.iFPOSignInActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.searchresult.WithoutLoginSalesDashboardSearchResultActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard.WithoutLoginPurchaseDashboardActivtiy;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard.WithoutLoginSalesDashboardActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.AboutUsActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.ContactUsActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.G2HFaqActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.PrivacyPolicyActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.RefundPolicyActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.TermsConditonsActivity;
import com.miravio.ifpomarket.message.IFPOCustomerListWithoutLogin;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

/**
 * Dashboard of a user who has not signed in, opened by the splash. Bottom tabs: home (banners,
 * cheapest items, category rows), categories, and cart, which asks to sign in. The drawer opens the
 * guest all-sales and all-purchases dashboards, the FPO list and the help pages; entries that need
 * an account show "Please SignIn". No cart or address is fetched for a guest.
 */
public class WithoutLoginTabDashboardActivity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    LinearLayout search_bar;
    /**
     * Same object as this, kept so anonymous listeners can pass the Activity as a Context.
     */
    private Activity act;
    private MainApplication mainApp;
    /**
     * Taken from the application object and used to apply the stored language.
     */
    DBUtilities db;

    /**
     * Created once per screen and reused on every tab switch, as MemberDashboardActivity does.
     */
    Fragment fragmentHome = new G2HHomeDashboadFragment();
    /**
     * Shown by the bottom item whose id is cart: that item opens categories, while shopping_bag is
     * the cart tab.
     */
    Fragment fragmentCat = new CategoryFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainApp = (MainApplication) getApplication();
        db = mainApp.getDB();
        act = this;
        // The stored language is applied before the layout is inflated, so its texts follow it.
        Util.setLanguageForm(mainApp, db, getBaseContext());
        setContentView(R.layout.activity_without_login_tab_dashboard);

        Toolbar app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        search_bar = (LinearLayout) findViewById(R.id.search_bar);
        // The toolbar's navigation icon opens the drawer from the left edge.
        app_bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // The user icon leads to the combined sign-up and sign-in screen, not to signIn.
        findViewById(R.id.user_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(act, IFPOMainSignupSigninActivity.class));
            }
        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        TextView version_name = (TextView) headerView.findViewById(R.id.version_name);
        try {
            // If the package lookup fails, the label keeps its layout text.
            version_name.setText("Version : " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The drawer closes first, so it is shut when the user comes back.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                startActivity(new Intent(act, IFPOMainSignupSigninActivity.class));
            }
        });
        setNavigationClick(navigationView);

        final SearchView searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Text that trims to empty, such as three spaces, shows a hint instead of
                // searching.
                if (!query.trim().isEmpty()) {
                    Intent intent = new Intent(act, WithoutLoginSalesDashboardSearchResultActivity.class);
                    // The extra holds the trimmed query, so " rice " is sent as "rice".
                    intent.putExtra("search", query.trim());
                    startActivity(intent);
                } else {
                    Snackbar.make(findViewById(R.id.content), "search by keyword", Snackbar.LENGTH_LONG).show();
                }
                // The box is emptied and loses focus on both paths, and returning true stops
                // SearchView's own default submit action.
                searchView.setQuery("", false);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing does nothing here; false leaves each change to SearchView's default
                // handling.
                return false;
            }
        });

        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavigationView);
        // Home is loaded before the listener is set, so the first screen does not depend on a
        // selection event.
        loadFragment(fragmentHome);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.home:
                        loadFragment(fragmentHome);
                        return true;
                    case R.id.cart:
                        loadFragment(fragmentCat);
                        return true;
                    // The Snackbar shows on this screen and then sign-in starts on top; unlike the
                    // drawer's sign-in entry, this does not finish the screen.
                    case R.id.shopping_bag:
                        // A guest has no cart: the tab asks to sign in and stays on the current one.
                        pleaseSignIn();
                        signIn();
                        return false;
                }
                return false;
            }
        });
    }

    private void loadFragment(Fragment fragment) {
        // replace removes the shown fragment. A held fragment shown again is the same object with
        // its fields kept, but its view is built anew. The commit runs asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.viewpagera, fragment).commit();
    }

    private void pleaseSignIn() {
        // Anchored to the app's own R.id.content view from this layout.
        Snackbar.make(findViewById(R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Sign-in brings the user back here on Back (iFPOSignInActivity reads key).
     */
    private void signIn() {
        Intent intent = new Intent(act, iFPOSignInActivity.class);
        intent.putExtra("key", "CustomerTabDasboardActivity");
        startActivity(intent);
    }

    private void setNavigationClick(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // The drawer closes for every entry, including those that only show a Snackbar.
                drawerLayout.closeDrawer(Gravity.LEFT);
                switch (menuItem.getItemId()) {
                    case R.id.nav_allsales:
                        startActivity(new Intent(act, WithoutLoginSalesDashboardActivity.class));
                        break;
                    case R.id.nav_allpurchase:
                        startActivity(new Intent(act, WithoutLoginPurchaseDashboardActivtiy.class));
                        break;
                    case R.id.nav_fpo:
                        startActivity(new Intent(act, IFPOCustomerListWithoutLogin.class));
                        break;
                    // nav_trms opens G2HFaqActivity; the terms screen is under nav_trms_cond.
                    case R.id.nav_trms:
                        startActivity(new Intent(act, G2HFaqActivity.class));
                        break;
                    case R.id.nav_privacy:
                        startActivity(new Intent(act, PrivacyPolicyActivity.class));
                        break;
                    case R.id.nav_refund:
                        startActivity(new Intent(act, RefundPolicyActivity.class));
                        break;
                    case R.id.nav_cntct:
                        startActivity(new Intent(act, ContactUsActivity.class));
                        break;
                    case R.id.nav_about:
                        startActivity(new Intent(act, AboutUsActivity.class));
                        break;
                    case R.id.nav_trms_cond:
                        startActivity(new Intent(act, TermsConditonsActivity.class));
                        break;
                    case R.id.nav_login:
                        signIn();
                        // Finishing removes this guest dashboard from under sign-in.
                        finish();
                        break;
                    default:
                        // Messages, timeline, own posts: they need an account.
                        pleaseSignIn();
                }
                // Returning false leaves no drawer entry marked as checked.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_dashboard_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sync) {
            // The home fragment syncs on this local broadcast, as under the signed-in dashboards.
            Intent intent = new Intent("item_sync");
            intent.putExtra("synced", "Synced");
            // Sent through LocalBroadcastManager, so only receivers registered with it in this
            // process get it.
            LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
        }
        if (item.getItemId() == R.id.search_bar) {
            // Toggles between VISIBLE and GONE, so the hidden bar takes no space; any state other
            // than VISIBLE, INVISIBLE included, turns it on.
            search_bar.setVisibility(search_bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        // Messages and timeline lead to the sign-up and sign-in screen, whereas drawer entries
        // that need an account only show a Snackbar.
        if (item.getItemId() == R.id.msg || item.getItemId() == R.id.tmln) {
            startActivity(new Intent(act, IFPOMainSignupSigninActivity.class));
        }
        // The checks above are separate ifs and none returns early, so every item, handled or not,
        // also goes to super.
        return super.onOptionsItemSelected(item);
    }
}
