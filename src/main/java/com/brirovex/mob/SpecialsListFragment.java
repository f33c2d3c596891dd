/*
 * Shows wholesale specials in a grid, fetched from a web service once a stored customer exists.
 * onCreateView inflates the layout, keeps the inflater's context and, if CustomerModel returns a
 * customer, calls getData, which builds the request from string resources and starts a
 * ServiceTask. The task loads the response off the main thread, then on the main thread parses it
 * and, only for a non-empty JSON array, binds a SpecialsListAdapter to the grid. The fragment and
 * its inner task share context, jsonArray and mServiceTask.
 */
package com.brirovex.mob;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ProgressBar;

import org.json.JSONArray;
import org.json.JSONTokener;

public class SpecialsListFragment extends Fragment {

	String[] data;
	private GridView mGridView;
	private ProgressBar mProgressBar;
	
	private JSONArray jsonArray;
	private Context context;
	private ServiceTask mServiceTask = null;
	
	/**
	 * The Adapter which will be used to populate the GridView with
	 * Views.
	 */
	private SpecialsListAdapter adapter;

	private AbsListView listView;
	
	private CustomerModel model;
	
	public SpecialsListFragment() {
		jsonArray = null;
		context = null;
		mServiceTask = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_specials_list,
				container, false);
	    // Must be set before getData runs, since the task uses it for error display, the fallback
	    // message and the adapter.
	    context = inflater.getContext();
	    
			mGridView = (GridView) rootView.findViewById(R.id.gridView);
		 
			model = CustomerModel.getCustomer(context);
			// With no stored customer no request starts and the grid stays without an adapter.
			if(model != null)
			{
				getData();
			}

		return rootView;
	}
	public class ServiceTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String response;
			try {
				response = WebServiceUtility.loadWebServiceFromNetwork(urls);
			} catch (Exception ex) {
				WebServiceUtility.showErrorOnMainThread(context, ex, null);
				// Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, so
				// the fallback string below is never parsed.
				mServiceTask.cancel(true);
				response = context.getResources().getString(R.string.connection_error);
			}
			return response;
		}

		@Override
		protected void onPostExecute(final String response) {
			Boolean success = false;
			mServiceTask = null;
			// Success needs a response that parses to a JSON array with at least one element;
			// "[]", a JSON object or malformed text all leave the grid as it was.
			if (response == null || response.isEmpty()) {
				success = false;
			}
			else {
				try {
					JSONTokener tokener = new JSONTokener(response);
					Object respObj = tokener.nextValue();
					if (respObj instanceof JSONArray) {
						jsonArray = (JSONArray) respObj;
						if(jsonArray != null && jsonArray.length() > 0) {
							success = true;
						}
						else
						{
							success = false;
						}
		
					}
					else {
						success = false;
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
					success = false;
				}
			}
			if(success)
			{
				//Set up the adapter
			    
		        adapter = new SpecialsListAdapter(context ,jsonArray);
			    	
				     // Assign adapter to GridView
				     mGridView.setAdapter(adapter);
				 		     
			}
		}
		@Override
		protected void onCancelled() {
			mServiceTask = null;
		}
	}
	
	private void getData()
	{
		String ServiceURL = getString(R.string.service_url); 
		String JSONGetSpecials  =getString(R.string.JSONGetWholesaleSpecials);
		
		String urlString = ServiceURL+JSONGetSpecials;
		
		String TokenId  =getString(R.string.tokenid);
		
		String WholesaleId  =getString(R.string.wholesaleId);
		
		String urlParameters = "TokenId=" + TokenId
		                     + "&WholesaleId=" + WholesaleId;
		
		// The URL goes first and the TokenId/WholesaleId parameter string second; both reach
		// doInBackground as its urls varargs.
		String[] ParametersArray = { urlString, urlParameters};
		
		mServiceTask = new ServiceTask();
		mServiceTask.execute(ParametersArray);
	}
}
