/*
 * Supplies the fragments for a tabbed pager. Position 0 is always the specials list. Position 1 is
 * either the favor wholesale fragment or an orders fragment with "isWholesaleView" set to false,
 * chosen from the stored customer's favor status. The tab count is fixed by the constructor.
 */
package com.brirovex.mob;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;

public class CustomerPagerAdapter extends FragmentStatePagerAdapter {

    private Context _context;

    /**
     * Returned unchanged by getCount.
     */
    int mNumOfTabs;

    public CustomerPagerAdapter(FragmentManager fm, int NumOfTabs, Context context) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this._context = context;
    }

    /**
     * Returns true when no customer is stored or when the favor status length is anything but 7. A
     * status of exactly seven characters switches position 1 to orders.
     */
    public boolean shouldShowFavorTab(){
        LayoutInflater inflater = LayoutInflater.from(_context);
        CustomerModel model = CustomerModel.getCustomer(inflater.getContext());

        boolean showFavorTab = true;
        if(model != null) {
            String favorStatus = model.getFavorStatus();
            showFavorTab = favorStatus.length() != 7;
        }

        return showFavorTab;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle bundle;

        // Any position other than 0 or 1 returns null.
        switch (position) {
            case 0:
                fragment = new SpecialsListFragment();
                break;
            case 1:
                if(shouldShowFavorTab()) {
                    // Show the favor tab
                    fragment = new FavorWholesaleFragment();
                }
                else{
                    // Otherwise show the orders fragment
                    fragment = new OrdersFragment();
                    bundle = new Bundle();
                    bundle.putBoolean("isWholesaleView",false);
                    fragment.setArguments(bundle);
                }
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
