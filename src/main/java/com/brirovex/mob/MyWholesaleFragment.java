/*
 * List screen that loads a customer's favored wholesalers and opens an order screen for the tapped
 * one. onCreateView reads the stored CustomerModel and, when one exists, getData starts
 * ServiceTask to post TokenId and CustomerId to the service. When the reply parses as a non-empty
 * JSON array, onPostExecute keeps it in jsonArray and installs a type-0 MyWholesaleAdapter. A
 * click reads the same jsonArray by position and passes WholesaleId and CompanyName to
 * SOrderActivity.
 */
package com.brirovex.mob;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONTokener;

public class MyWholesaleFragment extends ListFragment{
	/**
	 * Set only by ServiceTask; while it is null, a click throws inside the try and is only logged.
	 */
	private JSONArray jsonArray = null;
	private Context context = null;
	private ListFragment list;
	private ServiceTask mServiceTask = null;
	private CustomerModel model;
	String[] data;
	String[] numbers_text={"one","two","three","four","five","six","seven","eight","nine","ten","eleven","twelve","thirteen","fourteen","fifteen"};
	String[] numbers_digits={"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try{
			// The list position is used directly as an index into jsonArray, because the adapter
			// was built from the same array in the same order.
			String WholesaleId = jsonArray.getJSONObject(position).getString("WholesaleId");
			String CompanyName = jsonArray.getJSONObject(position).getString("CompanyName");
			Intent detailIntent = new Intent(getActivity(), SOrderActivity.class);
			detailIntent.putExtra("WholesaleId",WholesaleId );
			detailIntent.putExtra("CompanyName",CompanyName );
		    startActivity(detailIntent);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout and assign it to a variable
        View wholesaleView = inflater.inflate(R.layout.fragment_my_wholesale, container, false);
        
        context = inflater.getContext();
        
        // ServiceTask sets the adapter through this reference once the reply arrives.
        list = this;
        
        model = CustomerModel.getCustomer(context);
		// With no stored customer, no request is made and the list stays empty.
		if(model != null)
		{
			getData();
		}
       return wholesaleView;
    }
    
    private void getData(){
		String url = getString(R.string.service_url);
		String JSONFavored = getString(R.string.JSONFavored);
		String urlString = url + JSONFavored;
		String TokenId = getString(R.string.tokenid);
		String CustomerId = model.getCustomerID();
		String urlParameters = "TokenId=" + TokenId + "&CustomerId=" + CustomerId;
		String[] params = {urlString, urlParameters};
		mServiceTask =  new ServiceTask();
		mServiceTask.execute(params);
    }
    
    public class ServiceTask extends AsyncTask<String, Void, String>{
		
		@Override
		protected String doInBackground(String... urls) {
			String result = "";
	        // urls comes from the execute() call: urls[0] is the url.
			try {
				result = WebServiceUtility.loadWebServiceFromNetwork(urls);
			} catch (IOException e) {
				// Only an IOException is turned into the connection_error text; that text does not
				// parse as an array, so no adapter is set.
				result = getResources().getString(R.string.connection_error);
			}
			return result;
	    }

	    // onPostExecute displays the results of the AsyncTask.
	    @Override
	    protected void onPostExecute(String result) {
	    	Boolean success = false;
	    	mServiceTask = null;
	    	if(result != null && !result.isEmpty()){
				try{
			    	Object json = new JSONTokener(result).nextValue();
			    	if (json instanceof JSONArray)
					{
						jsonArray = (JSONArray) json;
						// An empty array leaves success false, so no adapter is installed.
						if(jsonArray != null && jsonArray.length()>0)
						{
							success = true;
						}
					}
			    }
				catch(Exception ex) {
					ex.printStackTrace();
					success = false;
				}
			}
			else
				success = false;
			if(success){
				// Type 0 rows show only the arrow, so this adapter needs no progressBarHelper or
				// CustomerId.
				MyWholesaleAdapter adapter = new MyWholesaleAdapter(context,jsonArray,0);
		        list.setListAdapter(adapter);
			}
	    }

		@Override
	    protected void onCancelled() {
			mServiceTask = null;
	    }
	}
}
