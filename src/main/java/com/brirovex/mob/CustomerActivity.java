/*
 * Builds the customer home screen from the stored customer record: two tabs over a pager, with the
 * pager's pages coming from one of two adapters. The wholesaler's own customer id gets
 * WholesalePagerAdapter; any other customer, or no stored customer, gets CustomerPagerAdapter, and
 * that adapter decides whether the second tab reads "Favor" instead of "Orders". The static
 * showTabs and showPager are also used by SalesmanActivity and must run in that order, since
 * showPager looks up the pager in the layout that showTabs sets. The menu opens the settings and
 * the remove-wholesale screens.
 */
package com.brirovex.mob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The customer's home: specials and the favor or orders tab over a pager. The wholesaler's own
 * account gets the wholesale view of the orders.
 */
public class CustomerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second tab starts as "Orders" and is renamed below only for customers whose adapter
        // asks for the favor tab.
        TabLayout tabLayout = showTabs(this, "Orders");

        CustomerModel model = CustomerModel.getCustomer(this);
        PagerAdapter adapter;
        // A missing record makes model null and falls through to the customer adapter; the id must
        // match the wholesaleId resource string exactly.
        if (model != null && model.getCustomerID().equals(getString(R.string.wholesaleId))) {
            adapter = new WholesalePagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), this);
        } else {
            CustomerPagerAdapter customerAdapter = new CustomerPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), this);
            if (customerAdapter.shouldShowFavorTab()) {
                // Index 1 is the second tab added by showTabs.
                tabLayout.getTabAt(1).setText("Favor");
            }
            adapter = customerAdapter;
        }
        showPager(this, tabLayout, adapter);
    }

    /**
     * Shows the home layout with its two tabs: the specials, then the one named.
     */
    static TabLayout showTabs(Activity activity, String secondTab) {
        // The layout must be set before either view can be found here or in showPager.
        activity.setContentView(R.layout.activity_home);
        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Specials"));
        tabLayout.addTab(tabLayout.newTab().setText(secondTab));
        return tabLayout;
    }

    /**
     * Puts the adapter's pages in the activity's pager and keeps the tabs and pages in step.
     */
    static void showPager(Activity activity, TabLayout tabLayout, PagerAdapter adapter) {
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        // Two listeners keep tabs and pages in step both ways: a swipe selects the tab, and a tab
        // tap turns the page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_customer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_remove_wholesale:
                startActivity(new Intent(this, RemoveWholesaleActivity.class));
                return true;
        }
        // Items other than the two handled ones go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
