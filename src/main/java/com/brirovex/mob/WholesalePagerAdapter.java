/*
 * Supplies the wholesale screen's tab fragments by position and reports a tab count fixed at
 * construction. Position 0 is a fresh SpecialsListFragment and position 1 an OrdersFragment
 * flagged as a wholesale view. shouldShowFavorTab separately reads the stored customer's favor
 * status to decide whether a favorites tab appears.
 */
package com.brirovex.mob;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;

public class WholesalePagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    private Context _context;
 
    public WholesalePagerAdapter(FragmentManager fm, int NumOfTabs, Context context) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this._context = context;
    }
  
    //Hides the Favorites tab when the customer's favor status is seven characters long
    public boolean shouldShowFavorTab() {
      
   	 	LayoutInflater inflater = LayoutInflater.from(_context);
   	 	
		// inflater.getContext() hands back the same context passed to the constructor.
		CustomerModel model = CustomerModel.getCustomer(inflater.getContext());
		
		if (null != model) {
			String status = model.getFavorStatus();
			// A status of exactly seven characters hides the tab; any other length, or no stored
			// customer, shows it.
			if (status.length() == 7) {
				return false;
			} else {
				return true;
			}
		}
		return true;

	} 
 
    @Override
    public Fragment getItem(int position) {
 
    	Bundle bundle = new Bundle();
        Fragment fragment = null;
        
        // Any position other than 0 or 1 returns null, so the tab count given to the constructor
        // must not exceed two.
        switch (position) {
        
            case 0:
            	fragment = new SpecialsListFragment();
                break;
				
            case 1:
            	fragment = new OrdersFragment();
            	// Only the orders tab gets arguments; the specials fragment is created bare.
            	bundle.putBoolean("isWholesaleView",true);
            	fragment.setArguments(bundle);
                break;
            	
        }
        return fragment;
    }
    
    @Override
    public int getCount() {
    	
    	return mNumOfTabs;
    	
    }
}
