/*
 * Shows company rows taken from a JSON array, with an action chosen by ActionButtonType: 0 shows
 * an arrow, 1 a "Favor me" button and 2 a "Remove Wholesale" button. Pressing a button calls
 * SetFavored, which shows progress and starts ActionTask to post TokenId, CustomerId, WholesaleId
 * and IsFavorite to the service. On a successful reply, onPostExecute either marks the row's
 * FavorStatus as "1" or removes the row from dataCollection, then refreshes the list. A click
 * makes the clicked row's holder the adapter's current one, and the task keeps that holder, with
 * the row position and the favorite flag, until its answer arrives.
 */
package com.brirovex.mob;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyWholesaleAdapter extends ArrayAdapter<JSONObject>{
	int ActionButtonType;
	LayoutInflater inflater;
	private final Context context;
	/**
	 * getCount and getView read this list. Each constructor builds it with its own
	 * getListFromJsonArray call, so it is a separate list from any that ArrayAdapter stores, and
	 * onPostExecute removes rows from this list only.
	 */
	private ArrayList<JSONObject> dataCollection;
	ViewHolder holder;
	ImageView thumb_image;
	ActionTask mActionTask;
	String CustomerId;
	private ProgressBarHelper progressBarHelper;
	
	/**
	 * progressBarHelper and CustomerId stay null here, so SetFavored must not run for adapters
	 * built this way; MyWholesaleFragment uses this constructor with type 0, which has no button.
	 */
	public MyWholesaleAdapter(Context context, JSONArray jsonArray, int ActionButtonType){
		super(context, R.layout.fragment_row_layout);
		this.context = context;
		this.dataCollection = getListFromJsonArray( jsonArray);
		this.ActionButtonType = ActionButtonType;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public MyWholesaleAdapter(Context context, JSONArray jsonArray, int ActionButtonType, ProgressBarHelper progressBarHelper, String CustomerId){
		super(context, R.layout.fragment_row_layout, getListFromJsonArray(jsonArray));
		this.context = context;
		this.dataCollection = getListFromJsonArray( jsonArray);
		this.ActionButtonType = ActionButtonType;
		this.progressBarHelper = progressBarHelper;
		this.CustomerId = CustomerId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Copies the elements into a new list in order, casting each to JSONObject, so the array must
	 * hold only objects.
	 */
	protected static ArrayList<JSONObject> getListFromJsonArray(JSONArray jsonArray) {
	    ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	    for (int i = 0; i < jsonArray.length(); i++) {
	            try {
	            	JSONObject jo = (JSONObject) jsonArray.get(i);
	                list.add(jo);
	            } catch (JSONException e) {
	                // Ignore
	            }
	    }
	    return list;
	}
	
	@Override
	public int getCount() 
	{
		return dataCollection.size(); 
	}

	@Override
	public long getItemId(int position)
	{                   
		return 0;
	}   
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		View v = convertView;  
        if(convertView == null){
            v = inflater.inflate(R.layout.fragment_row_layout, null);
            holder = new ViewHolder();
            holder.tvCompanyName = (TextView) v.findViewById(R.id.label);
            holder.tvAddress = (TextView) v.findViewById(R.id.address);
            holder.tvIconImage = (ImageView) v.findViewById(R.id.list_image);
            holder.actionButton = (Button) v.findViewById(R.id.actionButton);
            holder.rightArrow = (ImageView) v.findViewById(R.id.rightArrow);
            v.setTag(holder);
        }else{
            holder=(ViewHolder)v.getTag();
        }
		// The row's own holder, for its button's click handler.
		final ViewHolder rowHolder = holder;
		try{
			String companyName =dataCollection.get(position).getString("CompanyName");
            // The HTML entity "&amp;" in a name is shown as a plain "&".
            if(companyName.contains("&amp;")){
            	companyName = companyName.replace("&amp;", "&");
            }
            
            holder.tvCompanyName.setText(companyName);
			holder.tvAddress.setText(dataCollection.get(position).getString("Address"));
			// An empty or literal "null" address hides the address line.
			if(TextUtils.isEmpty(holder.tvAddress.getText().toString())
					|| holder.tvAddress.getText().toString().equalsIgnoreCase("null"))
		    	holder.tvAddress.setVisibility(View.GONE);
			else
				holder.tvAddress.setVisibility(View.VISIBLE);
			switch (ActionButtonType){
				case 0:
					holder.actionButton.setVisibility(View.GONE);
					holder.rightArrow.setVisibility(View.VISIBLE);
					break;
				case 1:
					String FavorStatus =dataCollection.get(position).getString("FavorStatus");
					holder.actionButton.setVisibility(View.VISIBLE);
					// Any FavorStatus other than "null" or "0" means a favor request is
					// outstanding, so the button is disabled and shows the pending text.
					if(!"null".equals(FavorStatus) && !"0".equals(FavorStatus) && FavorStatus != null) {
						holder.actionButton.setText("Pending Confirmation!");
						holder.actionButton.setEnabled(false);
					}
					else{
						holder.actionButton.setText("Favor me");
						holder.actionButton.setEnabled(true);
					}
					
					holder.rightArrow.setVisibility(View.GONE);
					// The row index is stored on the button so the listener reads the clicked row
					// from the view's tag rather than from the position captured at binding time.
					holder.actionButton.setTag(position);
					holder.actionButton.setOnClickListener(new View.OnClickListener() {
						@Override
				        public void onClick(View v) {
							try{
								int position =  (Integer) v.getTag();
								// Save it to access from Async task
								holder = rowHolder;
								holder.position = position;
								// Favoring sends the row's CustomerID field as the WholesaleId
								// parameter.
								String WholesaleId = dataCollection.get(position).getString("CustomerID");
								holder.wholesaleId = WholesaleId;
								SetFavored(WholesaleId, position, "true");
								// Setting "true" makes onPostExecute update the row in place
								// instead of removing it.
								holder.isFavorite = "true";
								holder.actionButton.setText("Pending Confirmation!");
				                notifyDataSetChanged();
							}catch (Exception ex){}
				        }
				    });
					break;
				case 2:
					holder.actionButton.setVisibility(View.VISIBLE);
					holder.actionButton.setText("Remove Wholesale");
					holder.rightArrow.setVisibility(View.GONE);
					holder.actionButton.setTag(position);
					holder.actionButton.setOnClickListener(new View.OnClickListener() {
						@Override
				        public void onClick(View v) {
							try{
								int position =  (Integer) v.getTag();
								// Save it to access from Async task
								holder = rowHolder;
								holder.position = position;
								// Removal sends the row's WholesaleId field with IsFavorite
								// "false"; on success, onPostExecute removes the row unless
								// holder.isFavorite is "true".
								String WholesaleId = dataCollection.get(position).getString("WholesaleId");
								holder.wholesaleId = WholesaleId;
								SetFavored(WholesaleId, position, "false");
				                notifyDataSetChanged();
							}catch (Exception ex){}
				        }
				    });
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
	
	public void SetFavored(String WholesaleId, int position, String isFavorite) {
		progressBarHelper.showProgress(true);
		String url = context.getString(R.string.service_url);
		String JSONSetFavored = context.getString(R.string.JSONSetFavored);
		String urlString = url + JSONSetFavored;
		String TokenId = context.getString(R.string.tokenid);
		// The values are joined as key=value pairs separated by &, then passed with the URL as a
		// two-element array to WebServiceUtility.loadWebServiceFromNetwork.
		String urlParameters = "TokenId=" + TokenId + "&CustomerId=" + CustomerId + "&WholesaleId=" + WholesaleId + "&IsFavorite=" + isFavorite;
		String[] params = {urlString, urlParameters};
		mActionTask =  new ActionTask();
		mActionTask.execute(params);
    }
	
	public class ActionTask extends AsyncTask<String, Void, String>{
		
		JSONArray jsonArray;
		/** The clicked row's holder, kept while later rows are bound. */
		private final ViewHolder holder = MyWholesaleAdapter.this.holder;

		@Override
		protected String doInBackground(String... urls) {
			String result = "";
	        // urls comes from the execute() call: urls[0] is the url.
            try {
				result = WebServiceUtility.loadWebServiceFromNetwork(urls);
			} catch (Exception ex) {
				WebServiceUtility.showErrorOnMainThread(context, ex, null);
				// Cancelling here means onCancelled runs instead of onPostExecute, so the
				// connection_error text returned below is never parsed.
				mActionTask.cancel(true);
				result = context.getResources().getString(R.string.connection_error);
			}
			return result;
	    }

	    // onPostExecute displays the results of the AsyncTask.
	    @Override
	    protected void onPostExecute(String result) {
	    	Boolean success = false;
	    	mActionTask = null;
	    	String message = "";
	    	progressBarHelper.showProgress(false);
	    	// A reply of "DONE" (any case) skips all handling except hiding progress; only other
	    	// replies are parsed.
	    	if(result == null || result.isEmpty() || !result.equalsIgnoreCase("DONE")){
				if(result != null && !result.isEmpty()){
					try{
				    	// Only a JSONObject reply is judged; an array or plain text leaves success
				    	// false, so the failure toast shows an empty message.
				    	Object json = new JSONTokener(result).nextValue();
				    	if (json instanceof JSONObject){
				    		JSONObject jsonObject = (JSONObject) json;
				    		message = jsonObject.getString("Message");
				    		String Id = jsonObject.getString("Id");
				    		String Succeed = jsonObject.getString("Succeed");
							// Success depends only on Id: "42" succeeds, while "", "-1" or "0"
							// fail and toast the reply's Message.
							if(Id.isEmpty() || Id == null || "-1".equals(Id) || "0".equals(Id)) 
								success = false;
							else
								success = true;
						}
				    }
					catch(Exception ex) {
						ex.printStackTrace();
						Toast.makeText(context, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
						success = false;
					}
				}
				else
					success = false;
				if(success){
					Toast.makeText(context, "Operation was successful.", Toast.LENGTH_LONG).show();
					// holder.isFavorite, set by this task's click, chooses the outcome: "true" sets
					// FavorStatus to "1" so the next getView shows the row as pending; otherwise
					// the row at holder.position is removed.
					if(holder.isFavorite.equalsIgnoreCase("true")){
						holder.actionButton.setText("Pending Confirmation!");
						holder.actionButton.setEnabled(false);
						try{
							JSONObject obj = dataCollection.get(holder.position);
							obj.put("FavorStatus", "1");
						}catch(Exception ex){}
					}
					else{
						dataCollection.remove(holder.position);
					}
	                notifyDataSetChanged();
				}
				else{
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				}
			}
	    	else
	    		progressBarHelper.showProgress(false);	        
	    }
	    
	    @Override
	    protected void onCancelled() {
	    	mActionTask = null;
	    	progressBarHelper.showProgress(false);
	    }
	}
	
	/**
	 * Besides the row views, the holder carries the clicked position, favorite flag and id from
	 * the click handler to the ActionTask that the click starts.
	 */
	static class ViewHolder {
	    TextView tvCompanyName, tvAddress;
	    ImageView tvIconImage, rightArrow;
	    Button actionButton;
	    int position;
	    String isFavorite ="false";
	    String wholesaleId;
	}
}
