/*
 * Shows a fixed six-entry settings menu and reacts to the entry tapped. onCreateView sets a
 * SettingsAdapter over data and prepares the context and the SessionManager that the logout entry
 * needs. onListItemClick switches on the row position, opening one activity per entry or logging
 * out on the last one.
 */
package com.brirovex.mob;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class SettingsFragment extends ListFragment{

	/**
	 * Each position from 0 to 5 matches a case in onListItemClick, so reordering this array
	 * changes which screen a row opens.
	 */
	String[] data = {"PERSONAL INFO", "GENERAL INFO", "PASSWORD INFO", "CACHE SETTINGS",
            		 "CONTACT US","LOGOUT"};
	private CustomerModel model;
	private Context context;
	SessionManager session;
	
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		switch (position) {
		case 0:
			Intent detailIntent0 = new Intent(getActivity(), PersonalInfoActivity.class);
	        startActivity(detailIntent0);
			break;
			
		case 1:
			Intent detailIntent1 = new Intent(getActivity(), GeneralInfoActivity.class);
	        startActivity(detailIntent1);
	        break;
	        
		case 2:
			Intent detailIntent2 = new Intent(getActivity(), PasswordInfoActivity.class);
	        startActivity(detailIntent2);
	        break;	
	        
		case 3:
			Intent detailIntent3 = new Intent(getActivity(), CacheSettingsActivity.class);
	        startActivity(detailIntent3);
			break;
			
		case 4:
			Intent detailIntent4 = new Intent(getActivity(), ContactUsActivity.class);
	        startActivity(detailIntent4);
			break;
			
		case 5:
			// Clears the stored customer before ending the session; both rely on context and
			// session set in onCreateView.
			CustomerModel.removeCustomer(context);
            session.logoutUser();
			break;

		default:
			break;
		}
    } 
	
	   @Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container,
	         Bundle savedInstanceState) {
		    SettingsAdapter adapter = new SettingsAdapter(inflater.getContext(), data);
		    setListAdapter(adapter);
		    model = CustomerModel.getCustomer(inflater.getContext());
		    context = inflater.getContext();
		    session = new SessionManager(context);
	      // The superclass supplies ListFragment's default list view.
	      return super.onCreateView(inflater, container, savedInstanceState);
	   }
}
