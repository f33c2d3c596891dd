/*
 * Shows one order's lines and its notes in an expandable list. The activity only hosts
 * OrderDetailsFragment. The fragment reads the customer, order and display values from the
 * launching intent and fills the header views. It then starts a ServiceTask that posts the token,
 * customer id and order id to the order-details service off the main thread. When the reply parses
 * as a non-empty JSON array, onPostExecute builds two groups, the order items and a one-row notes
 * group made from the comment extra, hands them to OrderDetailsExpandableListAdapter and expands
 * each group. The progress indicator is shown before the request and hidden again when the task
 * finishes or is cancelled.
 */
package com.brirovex.mob;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Activity to display order details.
 */
public class OrderDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is added only on a fresh start. After a configuration change the fragment
        // manager restores the existing fragment, so adding it again would put a second copy in
        // the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new OrderDetailsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating any items leaves the options menu empty; the up arrow
        // enabled in onCreate is handled in onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val = false;
        // Handle item selection
        switch (item.getItemId()) {
            // The action-bar up arrow arrives as android.R.id.home and is treated like a back
            // press, so the user returns to the screen that launched this one. Every other item
            // goes to the default handling.
            case android.R.id.home:
                super.onBackPressed();
                val = true;
                break;
            default:
                val = super.onOptionsItemSelected(item);
        }
        return val;
    }

    /**
     * Class to define container fragment content.
     */
    public static class OrderDetailsFragment extends Fragment {

        private TextView mStatusMessageView;
        private View mFormView;
        private View mStatusView;
        /**
         * Filled from the launching intent's extras in onCreateView. CustomerId and OrderId go
         * into the request, while the other values feed the header views and the notes group.
         */
        private String CustomerId;
        private String OrderId;
        private String WholesaleName;
        private String OrderStatus;
        private String OrderNumber;
        private String Comment;
        ExpandableListView listView;
        HashMap<String, JSONArray> listDataChild;
        List<String> listDataHeader;
        String[] data;

        /**
         * Receives the same two groups as the adapter data in onPostExecute, under keys 0 and 1.
         */
        SparseArray<Group> groups = new SparseArray<Group>();

        /* Global variables */
        private JSONArray jsonArray = null;
        private Context context = null;
        /**
         * Holds the running request. It is set in getData and cleared to null in both
         * onPostExecute and onCancelled.
         */
        private OrderDetailsFragment.ServiceTask mServiceTask = null;
        private ProgressBarHelper progressBarHelper;

        /**
         * On create view function.
         * @param inflater inflater object
         * @param container container
         * @param savedInstanceState save instance state
         * @return view
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout is inflated with attachToRoot false because the fragment manager attaches
            // the returned view itself.
            View rootView = inflater.inflate(R.layout.fragment_order_details, container, false);
            // Kept for the background task, which reads strings and builds the adapter with it
            // after the fragment has been created.
            context = inflater.getContext();
            listView = (ExpandableListView) rootView.findViewById(R.id.listView);

            // Each extra is read as a Serializable and cast to String, and a missing extra gives
            // null. WholesaleName is dereferenced a few lines below, so the launching intent must
            // carry that extra.
            CustomerId = (String) getActivity().getIntent().getSerializableExtra("CustomerId");
            OrderId = (String) getActivity().getIntent().getSerializableExtra("OrderId");
            Comment = (String) getActivity().getIntent().getSerializableExtra("Comment");
            WholesaleName = (String) getActivity().getIntent().getSerializableExtra("WholesaleName");
            OrderStatus = (String) getActivity().getIntent().getSerializableExtra("OrderStatus");
            OrderNumber = (String) getActivity().getIntent().getSerializableExtra("OrderNumber");

            // GUI components.
            mFormView = rootView.findViewById(R.id.orderDetails_form);
            // These two views are looked up in container, the activity's layout, not in the
            // fragment's own root view, so they must exist in the activity layout.
            mStatusView = container.findViewById(R.id.orderDetails_status);
            mStatusMessageView = (TextView)container.findViewById(R.id.orderDetails_status_message);
            // Progress bar helper
            progressBarHelper = new ProgressBarHelper(context,mStatusView,mFormView);

            // Turns an HTML-escaped ampersand back into "&", e.g. "A &amp; B" becomes "A & B".
            if(WholesaleName.contains("&amp;")) {
                WholesaleName = WholesaleName.replace("&amp;", "&");
            }
            TextView title = (TextView) rootView.findViewById(R.id.companyName);
            title.setText(getString(R.string.wholesaleName));
            TextView orderStatus = (TextView) rootView.findViewById(R.id.orderStatus);
            // Example: an OrderStatus extra of "Shipped" shows "Status: Shipped".
            orderStatus.setText("Status: "+OrderStatus);

            TextView orderNumber = (TextView) rootView.findViewById(R.id.orderNumber);
            orderNumber.setText("Order#: " + OrderNumber);

            // The request is started only after the list view and progress helper exist, because
            // the task's callbacks use both.
            getData();

            return rootView;
        }

        /**
         * Fetch the details of Order details from the service.
         */
        private void getData() {

            // Hidden again in onPostExecute or onCancelled, whichever runs.
            progressBarHelper.showProgress(true);

            // The endpoint is the service base URL followed by the order-details path, both taken
            // from string resources.
            String url = getString(R.string.service_url);
            String JSONOrderDetails = getString(R.string.JSONOrderDetails);
            url += JSONOrderDetails;

            String TokenId = getString(R.string.tokenid);
            // Form-style body, for example "TokenId=<token>&CustomerId=12&OrderId=345".
            String urlParameters ="TokenId="+TokenId+"&CustomerId="+CustomerId+"&OrderId="+OrderId;
            // URL first, parameters second; both are passed in that order to
            // WebServiceUtility.loadWebServiceFromNetwork.
            String[] params = {url,urlParameters};

            // A new task is created for each call because an AsyncTask instance can be executed
            // only once.
            this.mServiceTask = new OrderDetailsFragment.ServiceTask();
            this.mServiceTask.execute(params);

        }

        /**
         * Asynchronous task class to perform network call.
         */
        public class ServiceTask extends AsyncTask<String, Void, String> {

            /**
             * Runs on a worker thread and returns the raw response text for onPostExecute.
             */
            @Override
            protected String doInBackground(String... urls) {
                String response = null;

                try {
                    response = WebServiceUtility.loadWebServiceFromNetwork(urls);
                } catch (Exception e) {
                    WebServiceUtility.showErrorOnMainThread(context, e, progressBarHelper);
                    mServiceTask.cancel(true);
                    // Cancelling means onCancelled runs instead of onPostExecute, so the
                    // connection-error text returned here is never parsed.
                    response = context.getResources().getString(R.string.connection_error);
                }

                return response;
            }

            /**
             * Runs on the main thread. success becomes true only when the result is non-null and
             * non-empty and parses to a JSON array with at least one element. A JSON object, an
             * empty array or malformed text leaves the list without an adapter.
             */
            @Override
            protected void onPostExecute(String result) {
                Boolean success = false;
                mServiceTask = null;
                progressBarHelper.showProgress(false);

                if (result != null) {
                    if(!result.isEmpty()) {  /* Web service calls succeeded? */
                        try {
                            // nextValue reads only the first top-level value, so "[...]" yields a
                            // JSONArray and "{...}" a JSONObject.
                            Object json = new JSONTokener(result).nextValue();
                            if (json instanceof JSONArray) {
                                // You have a JSONArray
                                jsonArray = (JSONArray) json;
                                if (jsonArray != null && jsonArray.length() > 0) success = true;  /* Valid jsonArray? */
                            }
                        } catch (Exception e) {  /* All exceptions */
                            e.printStackTrace();
                        }
                    }
                }

                /* Show the received data in adapter */
                if (success) {
                    try {

                        // Added groups items to spareArray
                        Group items = new Group("Order Items",jsonArray);
                        groups.append(0, items);

                        // The comment becomes a one-element array whose object's Description holds
                        // the text. This lets the adapter render it like an item row, and it hides
                        // the quantity and total columns for group 1.
                        JSONArray commentJSONArray = new JSONArray();
                        JSONObject commentJSONObject = new JSONObject();
                        commentJSONObject.put("Description", Comment);
                        commentJSONArray.put(commentJSONObject);
                        Group notes = new Group("Notes",commentJSONArray);
                        groups.append(1, notes);

                        // The header order fixes the group positions: 0 is "Order Items" and 1 is
                        // "Notes". The adapter's groupPosition == 1 checks depend on this order.
                        listDataHeader = new ArrayList<String>();
                        listDataHeader.add("Order Items");
                        listDataHeader.add("Notes");

                        // The child arrays are keyed by header title; the adapter finds a group's
                        // rows by looking up the title at that position.
                        listDataChild = new HashMap<String, JSONArray>();
                        listDataChild.put(listDataHeader.get(0), jsonArray);
                        listDataChild.put(listDataHeader.get(1), commentJSONArray);

                        OrderDetailsExpandableListAdapter expAdapter = new OrderDetailsExpandableListAdapter(context, listDataHeader, listDataChild);
                        listView.setAdapter(expAdapter);

                        // Each group is expanded so items and notes show without tapping. Each
                        // expandGroup call also reaches the adapter's onGroupExpanded, which
                        // resets its orderTotal.
                        final int group_count = expAdapter.getGroupCount();
                        for (int i=0; i<group_count; i++) {
                            listView.expandGroup(i);
                        }

                    } catch (Exception e) {}
                }

            }

            /**
             * Hides the progress indicator and clears the task reference without touching the
             * list.
             */
            @Override
            protected void onCancelled() {
                mServiceTask = null;
                progressBarHelper.showProgress(false);
            }
        }

    }
}
