/*
 * Shows the wholesale's favourite customers in a list and opens an order screen for the customer
 * tapped. onCreateView loads the stored salesman model, sets up the progress helper and calls
 * getData, which builds the service URL and a parameter string and runs ServiceTask. The task
 * fetches the response off the main thread; onPostExecute parses it as a JSON array, keeps it in
 * jsonArray and installs a MyWholesaleAdapter only when the array has at least one entry.
 * onListItemClick reads the tapped row's fields from that same jsonArray by position, so its order
 * must match the adapter rows.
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
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONTokener;

public class SalesmanFragment extends ListFragment {

	String[] data;
	/**
	 * Set only in onPostExecute; until a response parses it is null, and a tap that reaches
	 * onListItemClick then fails and is reported by its toast.
	 */
	private JSONArray jsonArray = null;
	private SalesmanModel model;
	private Context context = null;
	private ListFragment list;
	private View mStatusView;
	private View mFormView;
	private ProgressBarHelper progressBarHelper;
	private TextView mStatusMessageView;
	private ServiceTask mServiceTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_salesman,
				container, false);
		context = inflater.getContext();

		// Kept so the inner ServiceTask can set the adapter on this fragment once the response
		// arrives.
		list = this;
		model = SalesmanModel.getSalesman(context);
		mFormView = rootView.findViewById(R.id.salesman_form);
		mStatusView = rootView.findViewById(R.id.salesman_status);
		// Looked up in the container rather than in the inflated layout.
		mStatusMessageView = (TextView) container
				.findViewById(R.id.informationTextView);
		progressBarHelper = new ProgressBarHelper(context, mStatusView,
				mFormView);
		// Needs model and progressBarHelper set above, since getData reads the wholesale id and
		// shows the progress view.
		getData();
		return rootView;
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		try {
			// get selected items
			String CompanyName = jsonArray.getJSONObject(position).getString(
					"CompanyName");
			String CustomerId = jsonArray.getJSONObject(position).getString(
					"CustomerID");
			String PriceCategory = jsonArray.getJSONObject(position).getString(
					"PriceCategory");
			// An entry with an empty company name opens nothing.
			if (!CompanyName.isEmpty()) {
				// Case-insensitive substring test, so a name such as "Generic Customer 2" also
				// opens GenericCustomerActivity, which gets no CustomerId or CompanyName.
				if (CompanyName.toLowerCase().contains("Generic Customer"
						.toLowerCase())) {
					Intent detailIntent = new Intent(getActivity(),
							GenericCustomerActivity.class);
					detailIntent.putExtra("WholesaleId",
							model.getWholesaleId());
					detailIntent.putExtra("PriceCategory", PriceCategory);
					startActivity(detailIntent);
				} else {
					Intent detailIntent = new Intent(getActivity(),
							SOrderActivity.class);
					detailIntent.putExtra("WholesaleId",
							model.getWholesaleId());
					detailIntent.putExtra("CustomerId", CustomerId);
					detailIntent.putExtra("CompanyName", CompanyName);
					detailIntent.putExtra("PriceCategory", PriceCategory);
					startActivity(detailIntent);
				}
			}

		} catch (Exception ex) {
			Toast.makeText(context,
					"error:" + position + "-" + ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	private void getData() {
		progressBarHelper.showProgress(true);

		String url = getString(R.string.service_url);
		String JSONWholesaleFavoriteCustomers = getString(R.string.JSONWholesaleFavoriteCustomers);
		String urlString = url + JSONWholesaleFavoriteCustomers;
		String TokenId = getString(R.string.tokenid);
		String WholesaleId = model.getWholesaleId();
		// With token T and wholesale id W this gives "TokenId=T&WholesaleId=W".
		String urlParameters = "TokenId=" + TokenId + "&WholesaleId="
				+ WholesaleId;
		// The URL goes first and the parameters second; the whole array is handed to
		// loadWebServiceFromNetwork in doInBackground.
		String[] params = { urlString, urlParameters };
		mServiceTask = new ServiceTask();
		mServiceTask.execute(params);
	}

	public class ServiceTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... param) {
            String response = "";
            try {
                response = WebServiceUtility.loadWebServiceFromNetwork(param);
            } catch (Exception ex) {
                // Reports the failure on the main thread, as this method runs on a background
                // thread.
                WebServiceUtility.showErrorOnMainThread(context, ex, progressBarHelper);
                mServiceTask.cancel(true);
                // Cancelling means onCancelled runs instead of onPostExecute, so the
                // connection-error text returned here is never parsed.
                response = context.getResources().getString(R.string.connection_error);
            }
			return response;
		}

		@Override
		protected void onPostExecute(final String json) {
			Boolean success = false;
			// Cleared first so the finished task is no longer held, whatever the parse result.
			mServiceTask = null;
			progressBarHelper.showProgress(false);

			// A null or empty response leaves the list without a new adapter; the progress view is
			// already hidden above.
			if (json != null && !json.isEmpty()) {
				try {
					Object obj = new JSONTokener(json).nextValue();
					// Any other JSON value, such as an object, is not treated as success, and
					// neither is an empty array.
					if (obj instanceof JSONArray) {
						jsonArray = (JSONArray) obj;
						if (jsonArray != null && jsonArray.length() > 0) {
							success = true;
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(context, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				}
			}
			if (success) {
				MyWholesaleAdapter adapter = new MyWholesaleAdapter(context,
						jsonArray, 0);
				list.setListAdapter(adapter);
			}
		}

		@Override
		protected void onCancelled() {
			// Hides the progress view, since onPostExecute does not run for a cancelled task.
			mServiceTask = null;
			progressBarHelper.showProgress(false);
		}
	}
}
