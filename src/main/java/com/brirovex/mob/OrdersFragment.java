/*
 * Shows an order history list in one of two modes, chosen by the isWholesaleView argument: the
 * wholesaler's own history, or the stored customer's history with that wholesaler. onCreateView
 * picks the mode, sets up the header or the cart button, and starts a ServiceTask. The task's
 * onPostExecute parses the reply into the shared jsonArray and sets an OrderHistoryAdapter on the
 * list. Tapping a row reads that row's fields from the same jsonArray by position and opens
 * OrderDetailsActivity with them as extras, so list positions must match array indexes.
 */
package com.brirovex.mob;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONTokener;

public class OrdersFragment extends ListFragment {
    private CustomerModel model;
    private TextView column_header1;
    /**
     * Last array parsed from a reply. onPostExecute fills it and onListItemClick reads row data
     * from it by position. It stays null until a reply that parses to a JSON array arrives.
     */
    private JSONArray jsonArray = null;
    /**
     * Taken from the inflater in onCreateView, then used by ServiceTask for error display, toasts
     * and the adapter.
     */
    private Context context = null;
    /**
     * Holds this fragment so the inner task can call setListAdapter on it.
     */
    private ListFragment list;
    private ServiceTask mServiceTask = null;
    /**
     * Read from the fragment arguments and also passed to OrderHistoryAdapter, so the rows match
     * the chosen mode.
     */
    private Boolean isWholesaleView;

    String[] data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Intent detailIntent = new Intent(getActivity(), OrderDetailsActivity.class);


        try {

            // The row position is used directly as the array index, which works because the
            // adapter is built from this same jsonArray. A missing key makes getString throw, the
            // catch below prints it, and no detail screen opens.
            String CustomerId = jsonArray.getJSONObject(position).getString("CustomerId");
            String OrderId = jsonArray.getJSONObject(position).getString("OrderId");
            String Comment= jsonArray.getJSONObject(position).getString("Comment");
            // The CompanyName field is sent under the WholesaleName extra key.
            String WholesaleName = jsonArray.getJSONObject(position).getString("CompanyName");
            String OrderStatus = jsonArray.getJSONObject(position).getString("OrderStatus");
            String OrderNumber = jsonArray.getJSONObject(position).getString("OrderNumber");


            detailIntent.putExtra("CustomerId", CustomerId);
            detailIntent.putExtra("OrderId", OrderId);
            detailIntent.putExtra("Comment", Comment);
            detailIntent.putExtra("WholesaleName", WholesaleName);
            detailIntent.putExtra("OrderStatus", OrderStatus);
            detailIntent.putExtra("OrderNumber", OrderNumber);


            startActivity(detailIntent);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View wholesaleView = inflater.inflate(R.layout.fragment_orders, container, false);
        context = inflater.getContext();
        list = this;
        Bundle bundle = getArguments();
        // getBoolean returns false when the key is absent, so the customer mode is the default.
        isWholesaleView = bundle.getBoolean("isWholesaleView");

        Button showCart = (Button)wholesaleView.findViewById(R.id.showCart);
        if (isWholesaleView) {
            showCart.setVisibility(View.GONE);
            column_header1 = (TextView)wholesaleView.findViewById(R.id.column_header1);
            getWholesaleData();
            column_header1.setText(getString(R.string.orders_column_company_header));
            // OR keeps the existing paint flags and adds underline.
            column_header1.setPaintFlags(column_header1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }else{

            model = CustomerModel.getCustomer(context);

            boolean showPlaceOrdersButton = false;
            if (model != null) {
                String favorStatus = model.getFavorStatus();

                // The cart click handler is attached only when the favor status string is exactly
                // 7 characters long. Otherwise the button stays visible but gets no handler here.
                if(favorStatus.length()==7){
                    showPlaceOrdersButton = true;
                }
            }
            if (showPlaceOrdersButton) {

                showCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The wholesaler ID and name come from string resources, not from the
                        // customer model.
                        String WholesaleId = getString(R.string.wholesaleId);
                        String CompanyName = getString(R.string.wholesaleName);
                        Intent detailIntent = new Intent(getActivity(), SOrderActivity.class);
                        detailIntent.putExtra("WholesaleId", WholesaleId);
                        detailIntent.putExtra("CompanyName", CompanyName);
                        startActivity(detailIntent);
                    }
                });


            }

            // Without a stored customer there is no customer ID to send, so no request is made and
            // the list stays empty.
            if (model != null) {
                getData();
            }

        }




        return wholesaleView;

    }
    private void getWholesaleData(){

        String URL = getString(R.string.service_url);
        String JSON = getString(R.string.JSONWholesaleOrderHistory);
        String _url = URL + JSON;

        String tokenid = getString(R.string.tokenid);
        String customerid = getString(R.string.wholesaleId);

        // The wholesale ID resource is sent as CustomerId, and no WholesaleId parameter is added.
        String params = "TokenId=" + tokenid + "&CustomerId=" + customerid;
        String[] array = {_url, params};

        mServiceTask = new ServiceTask();
        mServiceTask.execute(array);

    }

    private void getData(){

        String URL = getString(R.string.service_url);
        String JSON = getString(R.string.JSONCustomerOrderHistory);
        String _url = URL + JSON;

        String tokenid = getString(R.string.tokenid);
        String customerid = model.getCustomerID();
        String wholesaleid = getString(R.string.wholesaleId);

        // Example: token T, customer 12 and wholesaler 3 give
        // TokenId=T&CustomerId=12&WholesaleId=3. The values are appended without encoding.
        String params = "TokenId=" + tokenid + "&CustomerId=" + customerid + "&WholesaleId=" + wholesaleid;
        String[] array = {_url, params};

        mServiceTask = new ServiceTask();
        mServiceTask.execute(array);

    }

    /**
     * Runs one history request off the main thread. params[0] is the full URL and params[1] is the
     * query string built by the caller.
     */
    public class ServiceTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String json = "";
            try {
                json = WebServiceUtility.loadWebServiceFromNetwork(params);
            } catch (Exception ex) {
                // Error display is handed to the utility because this method runs off the main
                // thread.
                WebServiceUtility.showErrorOnMainThread(context, ex, null);

                // Cancelling means onCancelled runs instead of onPostExecute.
                mServiceTask.cancel(true);
                json = context.getResources().getString(R.string.connection_error);
            }
            return json;
        }

        @Override
        protected void onPostExecute(String results) {
            Boolean success = false;
            // Cleared first, so the field shows that no request is pending whatever the parse
            // result.
            mServiceTask = null;

            if (results != null && !results.isEmpty()) {
                try {
                    // A reply that parses to a JSON object or a plain value leaves success false
                    // and the list unchanged. Text that cannot be parsed throws, and its message
                    // is shown in a toast.
                    Object json = new JSONTokener(results).nextValue();
                    if (json instanceof JSONArray) {
                        jsonArray = (JSONArray) json;

                        // An empty array still replaces jsonArray but sets no adapter, so the list
                        // keeps whatever adapter it had.
                        success = (jsonArray != null && jsonArray.length()>0);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
            if (success) {
                OrderHistoryAdapter adapter = new OrderHistoryAdapter(context, jsonArray, isWholesaleView);
                list.setListAdapter(adapter);

            }
        }

        @Override
        protected void onCancelled() {
            // Clears the pending task reference on the cancel path, as onPostExecute does on
            // completion.
            mServiceTask = null;
        }
    }
}
