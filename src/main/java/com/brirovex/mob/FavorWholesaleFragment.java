/*
 * Shows which wholesales the stored customer can order from, using two chained background
 * requests. When a customer is stored, onCreateView starts ServiceTaskFavored, which keeps the
 * returned entries whose WholesaleId equals the app's wholesaleId resource. On a match it marks
 * the stored customer as favored, lists the matches and opens SOrderActivity for the first one. If
 * the favored reply is an empty array, is not an array, or has no match, getData posts the
 * customer state instead, and ServiceTask lists the entries whose CustomerID equals that same
 * resource. Both tasks read the context, model, list and progressBarHelper set in onCreateView,
 * and both overwrite jsonArray.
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

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FavorWholesaleFragment extends ListFragment {
    /**
     * Holds the full array parsed by whichever task finished last, since each task overwrites it
     * before filtering.
     */
    private JSONArray jsonArray = null;
    /**
     * Stays null until a favored reply is a non-empty array; it is then replaced by the entries
     * that match the app's wholesaleId.
     */
    private JSONArray favoredJSONArray = null;
    /**
     * Set from the inflater in onCreateView, so no request may start before that; both tasks and
     * getData read strings and build toasts and adapters through it.
     */
    private Context context = null;
    private TextView mStatusMessageView;
    private ServiceTask mServiceTask = null;
    private ServiceTaskFavored mServiceTaskFavored = null;
    private ProgressBarHelper progressBarHelper;
    /**
     * The fragment itself, kept so the inner task classes can call setListAdapter on it.
     */
    private ListFragment list;
    String[] data;

    private View mStatusView;
    private View mFormView;
    private TextView titleLabel;

    private CustomerModel model;

    /**
     * Filled from the wholesaleState resource in onCreateView and passed unchanged to every
     * getData call as the CustomerState parameter.
     */
    String customerState = null;


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (favoredJSONArray != null) {
        }
    }

    /**
     * Returns the inflated view at once; any list content arrives later from the task callbacks,
     * which set the adapter on this fragment.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View favorView = inflater.inflate(R.layout.fragment_favor_wholesale, container, false);

        context = inflater.getContext();
        list = this;

        this.mFormView = favorView.findViewById(R.id.favor_form);
        this.mStatusView = favorView.findViewById(R.id.favor_status);

        this.mStatusMessageView = (TextView) favorView.findViewById(R.id.favor_status_message);


        this.titleLabel = (TextView)favorView.findViewById(R.id.titleLabel);
        this.progressBarHelper = new ProgressBarHelper(context, this.mStatusView,  this.mFormView);

        customerState = getString(R.string.wholesaleState);


        // May be null when no customer has been stored, in which case no request is made and the
        // list stays empty.
        model = CustomerModel.getCustomer(context);


        // Data is requested only when a stored customer exists, because both requests send its
        // CustomerID. The favored wholesales come first; ServiceTaskFavored falls back to getData.
        if(model!=null){
            getFavoredData();
        }

        return favorView;
    }

    /**
     * Posts the token and customer id to service_url plus the JSONFavored path; unlike getData it
     * does not show the progress view.
     */
    private void getFavoredData(){
        String localhostURL = getString(R.string.service_url);
        String jsonHeaderText = getString(R.string.JSONFavored);
        String serviceURL = localhostURL + jsonHeaderText;

        String TokenId =  getString(R.string.tokenid);
        String CustomerId =  model.getCustomerID();

        // Values are joined without encoding; for a customer id of 42 the body is
        // TokenId=<tokenid>&CustomerId=42.
        String urlParameters  = "TokenId=" + TokenId + "&CustomerId=" + CustomerId;
        // Order matters: the URL comes first and the form body second, and doInBackground passes
        // this array unchanged to loadWebServiceFromNetwork.
        String[] strings = {serviceURL, urlParameters};

        mServiceTaskFavored = new ServiceTaskFavored();
        mServiceTaskFavored.execute(strings);

    }

    private void getData(String customerState) {

        // The progress view shown here is hidden again by ServiceTask, in onPostExecute on a reply
        // or in onCancelled on a network error.
        progressBarHelper.showProgress(true);

        // The context's strings, since the favored task's fallback can call this after the
        // fragment has left its activity.
        String localhostURL = context.getString(R.string.service_url);
        String jsonHeaderText = context.getString(R.string.JSONUnfavoredWholesales);
        String serviceURL = localhostURL + jsonHeaderText;

        String TokenId =  context.getString(R.string.tokenid);
        String CustomerId =  model.getCustomerID();

        // For customer 42 and a state of S, the body ends with &CustomerId=42&CustomerState=S.
        String urlParameters  = "TokenId=" + TokenId + "&CustomerId=" + CustomerId + "&CustomerState=" + customerState;
        String[] strings = {serviceURL, urlParameters};

        mServiceTask = new ServiceTask();
        mServiceTask.execute(strings);

    }

    /**
     * Runs the unfavored-wholesales request built by getData; in onPostExecute it lists only the
     * entries belonging to this app's wholesale.
     */
    public class ServiceTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String responseString = null;
            try {
                responseString = WebServiceUtility.loadWebServiceFromNetwork(strings);
            }
            catch (Exception e){
                WebServiceUtility.showErrorOnMainThread(context, e, progressBarHelper);
                // Cancelling here means onCancelled runs instead of onPostExecute, so the
                // connection_error text returned below is never parsed.
                mServiceTask.cancel(true);
                responseString = context.getResources().getString(R.string.connection_error);
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {

            Boolean success = false;
            mServiceTask = null;
            progressBarHelper.showProgress(false);

            // A null or empty reply leaves the list as it was, and the progress view is still
            // hidden just above.
            if(s!= null && !s.isEmpty())
            {
                try {

                    // nextValue reads only the first JSON value; an object or a bare string is not
                    // an array, so the list is left unchanged.
                    Object json = new JSONTokener(s).nextValue();
                    if (json instanceof JSONArray){

                        jsonArray = (JSONArray) json;

                        if(jsonArray != null && jsonArray.length() > 0) {
                            // keep only the entries of this app's wholesale
                            JSONArray unfavoredJSONArray = new JSONArray();

                            for (int i = 0; i < jsonArray.length(); i++) {

                                // Matching is case-insensitive against each entry's CustomerID;
                                // with a resource of 7 and entries whose CustomerID values are 7
                                // and 9, only the first entry is kept.
                                String companyId = getString(R.string.wholesaleId);
                                // getString throws when an entry lacks CustomerID, which jumps to
                                // the catch below and leaves the adapter unchanged.
                                String jsonCompanyId = jsonArray.getJSONObject(i).getString("CustomerID");
                                if(companyId.equalsIgnoreCase(jsonCompanyId))
                                {
                                    unfavoredJSONArray.put(jsonArray.getJSONObject(i));
                                }
                            }

                            // With no match the existing adapter stays in place, so an earlier
                            // list is not cleared.
                            if(unfavoredJSONArray != null && unfavoredJSONArray.length() > 0){

                                // Mode 1 is given the progress helper and the customer id, while
                                // the favored list uses the three-argument constructor with mode
                                // 0.
                                MyWholesaleAdapter adapter = new MyWholesaleAdapter(context, unfavoredJSONArray, 1, progressBarHelper, model.getCustomerID());
                                list.setListAdapter(adapter);

                            }

                        }

                    }

                    success = true;

                }  catch (Exception e) {
                    // Any parse failure or missing key is shown to the user as a long toast with
                    // the exception's message.
                    e.printStackTrace();
                    Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            if(success) {}
        }

        /**
         * Reached on a network error because doInBackground cancels the task, so this is where the
         * progress view is hidden in that case.
         */
        @Override
        protected void onCancelled() {
            mServiceTask = null;
            progressBarHelper.showProgress(false);
        }
    }

    /**
     * Runs the favored-wholesales request; its result decides whether the order screen opens or
     * the unfavored request follows.
     */
    public class ServiceTaskFavored extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String responseString = null;
            try {
                responseString = WebServiceUtility.loadWebServiceFromNetwork(strings);
            } catch (IOException e) {
                responseString = context.getResources().getString(R.string.connection_error);
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {

            Boolean success = false;
            mServiceTask = null;

            // A null or empty reply ends here without falling back to getData.
            if (s != null && !s.isEmpty()) {
                try {

                    Object json = new JSONTokener(s).nextValue();
                    if (json instanceof JSONArray) {

                        jsonArray = (JSONArray) json;

                        if(jsonArray != null && jsonArray.length() > 0) {
                            //show favored wholesales
                            favoredJSONArray = new JSONArray();

                            for (int i = 0; i < jsonArray.length(); i++) {

                                // Compares each entry's WholesaleId with the app's wholesaleId
                                // resource, ignoring case; getString throws if the key is absent.
                                String value = jsonArray.getJSONObject(i).getString("WholesaleId");

                                if(value.equalsIgnoreCase(getString(R.string.wholesaleId)))
                                {
                                    favoredJSONArray.put(jsonArray.getJSONObject(i));
                                }
                            }

                            if(favoredJSONArray != null && favoredJSONArray.length() > 0){

                                // The title label is hidden only when favored entries exist; on
                                // the fallback path it stays visible.
                                titleLabel.setVisibility(View.GONE);

                                // Adds FavorStatus and WholesaleId to the stored customer JSON and
                                // saves it back, then reloads model so later requests read the
                                // updated customer.
                                JSONObject jsonCustomerObject = JSONSharedPreferences.loadJSONObject(context, "CustomerModel", "");
                                jsonCustomerObject.put("FavorStatus", "favored");

                                String wholesaleId = getString(R.string.wholesaleId);
                                jsonCustomerObject.put("WholesaleId", wholesaleId);

                                CustomerModel.setCustomer(context, jsonCustomerObject);
                                model = CustomerModel.getCustomer(context);

                                // Mode 0 uses the three-argument constructor, with no progress
                                // helper and no customer id.
                                MyWholesaleAdapter adapter = new MyWholesaleAdapter(context, favoredJSONArray, 0);
                                list.setListAdapter(adapter);
                                // Send this to custom order activity
                                String wholesaleIdString = favoredJSONArray.getJSONObject(0).getString("WholesaleId");
                                String companyNameString = favoredJSONArray.getJSONObject(0).getString("CompanyName");
                                Intent detailIntent = new Intent(getActivity(), SOrderActivity.class);
                                detailIntent.putExtra("WholesaleId", wholesaleIdString);
                                detailIntent.putExtra("CompanyName", companyNameString);
                                startActivity(detailIntent);

                            }
                            else
                            {
                               // This branch and the two else branches below cover no match, an
                               // empty array and a non-array value, and each falls back to the
                               // unfavored request.
                               getData(customerState);
                            }

                        }
                        else{
                            getData(customerState);
                        }

                    }
                    else{
                        getData(customerState);
                    }
                    success = true;

                } catch (Exception e) {
                    // A parse error or a missing WholesaleId or CompanyName shows a toast and does
                    // not fall back to getData.
                    e.printStackTrace();
                    Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            if (success) {
            }
        }

        @Override
        protected void onCancelled() {
            mServiceTask = null;
        }
    }

}
