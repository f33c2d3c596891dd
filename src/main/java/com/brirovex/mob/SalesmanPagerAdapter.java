/*
 * Supplies the pages of a tab pager: position 0 is SpecialsListFragment and position 1 is
 * SalesmanFragment. getCount returns the tab count passed to the constructor, and getItem returns
 * null for any position other than 0 or 1.
 */
package com.brirovex.mob;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class SalesmanPagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    private Context _context;

    public SalesmanPagerAdapter(FragmentManager fm, int NumOfTabs,Context context) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this._context = context;
    }

    @Override
    public Fragment getItem(int position) {
    	// Stays null for positions without a case.
    	Fragment fragment=null;

        switch (position) {
            case 0: 
               fragment = new SpecialsListFragment();
               break;
            case 1:
            	fragment = new SalesmanFragment();          
                break;
           
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
