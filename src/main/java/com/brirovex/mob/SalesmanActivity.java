/*
 * Shows the salesman home screen: the shared two-tab layout from CustomerActivity with a second
 * tab named "Customers", and pages from SalesmanPagerAdapter.
 */
package com.brirovex.mob;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;

/**
 * The salesman's home: specials and the salesman's customers over a pager.
 */
public class SalesmanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showTabs sets the layout that showPager then looks up, so this order is required.
        TabLayout tabLayout = CustomerActivity.showTabs(this, "Customers");
        CustomerActivity.showPager(this, tabLayout,
                new SalesmanPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), this));
    }
}
