/*
 * Hosts a list fragment that loads the current customer's list from the web service and shows it
 * through MyWholesaleAdapter. The activity adds the fragment only on first creation; after
 * recreation the fragment manager restores it. In onCreateView the fragment reads the stored
 * customer, builds the request and runs ServiceTask off the main thread. If the reply is a
 * non-empty JSON array, the fragment sets an adapter on itself and shares the same progress helper
 * with it.
 */
package com.brirovex.mob;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONTokener;

public class RemoveWholesaleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_wholesale);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new RemoveWholesaleFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating a menu, so only the Up button appears.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; Home/Up goes back.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like Back.
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A list fragment showing the customer's favored items from the web service.
     */
    public static class RemoveWholesaleFragment extends ListFragment {

        /**
         * Holds the fragment itself so the inner task can set the adapter on it.
         */
        private ListFragment list;
        String[] data;
        private CustomerModel model;
        private JSONArray jsonArray = null;
        private Context context = null;
        private ServiceTask mServiceTask = null;
        private TextView mStatusMessageView;
        private View mStatusView;
        private View mFormView;
        private ProgressBarHelper progressBarHelper;

        public RemoveWholesaleFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_remove_wholesale, container, false);
            context = inflater.getContext();
            // The customer must be loaded before getData, which reads its id.
            model = CustomerModel.getCustomer(context);
            list = this;
            mFormView = rootView.findViewById(R.id.removeWholesale_form);
            // The status views are looked up in the activity's container, while the form lives in
            // this fragment's own view.
            mStatusView = container.findViewById(R.id.removeWholesale_status);
            mStatusMessageView = (TextView) container.findViewById(R.id.removeWholesale_status_message);

            progressBarHelper = new ProgressBarHelper(context, mStatusView, mFormView);

            // The request starts during view creation, so every recreation of the view sends a new
            // request.
            getData();

            return rootView;
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {

        }

        private void getData() {
            progressBarHelper.showProgress(true);
            String url = getString(R.string.service_url);
            String JSONFavored = getString(R.string.JSONFavored);
            String urlString = url + JSONFavored;
            String TokenId = getString(R.string.tokenid);
            String CustomerId = model.getCustomerID();
            // CustomerId is appended without encoding.
            String urlParameters = "TokenId="+TokenId+"&CustomerId="+CustomerId;

            String[] params = new String[2];
            params[0] = urlString;
            params[1] = urlParameters;
            mServiceTask = new ServiceTask();
            mServiceTask.execute(params);
        }
        public class ServiceTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... urls) {
                String response = "";
                try {
                    response = WebServiceUtility.loadWebServiceFromNetwork(urls);

                } catch (Exception ex) {
                    WebServiceUtility.showErrorOnMainThread(context, ex, progressBarHelper);
                    // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the
                    // error text is never parsed.
                    mServiceTask.cancel(true);
                    response = context.getResources().getString(R.string.connection_error);
                }
                return response;
            }

            @Override
            protected void onPostExecute(final String result) {
                Boolean success = false;
                mServiceTask = null;
                progressBarHelper.showProgress(false);

                if (result != null && !result.isEmpty()) {
                    try {
                        Object json = new JSONTokener(result).nextValue();
                        // Only a JSON array counts. An empty array "[]" leaves success false, so
                        // no adapter is set and the list keeps its empty state.
                        if (json instanceof JSONArray) {
                            jsonArray = (JSONArray) json;
                            success = (jsonArray != null && jsonArray.length() > 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        success = false;
                    }
                } else {
                    success = false;
                }
                if (success) {
                    // A new adapter is built from each successful reply. It gets the same progress
                    // helper and customer id used for this request.
                    MyWholesaleAdapter dataAdapter = new MyWholesaleAdapter(context, jsonArray, 2, progressBarHelper, model.getCustomerID());
                    list.setListAdapter(dataAdapter);
                }
            }

            @Override
            protected void onCancelled() {
                // Clearing the reference and hiding the progress view leaves the screen usable
                // after a failed load.
                mServiceTask = null;
                progressBarHelper.showProgress(false);
            }
        }
    }
}
