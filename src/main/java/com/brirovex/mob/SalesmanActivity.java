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
        setContentView(R.layout.activity_home);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Specials"));
        tabLayout.addTab(tabLayout.newTab().setText("Customers"));
        CustomerActivity.showPager(this, tabLayout,
                new SalesmanPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), this));
    }
}
