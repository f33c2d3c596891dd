/*
 * Shows contact details for the company whose id is the wholesaleId string resource. onCreate
 * binds the text views and calls getCustomer. getCustomer shows the progress spinner and starts
 * ServiceTask with the service URL plus the JSONGetCustomer path, and a parameter string carrying
 * the token and customer id. The task fetches the reply in the background through
 * WebServiceUtility. onPostExecute parses the JSON object and fills name, address, phone, fax and
 * website, hiding each of the last three when it is empty or the text "null". mServiceTask keeps a
 * second request from starting while one is running.
 */
package com.brirovex.mob;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ContactUsActivity extends AppCompatActivity {
    // Interface variables
    private View mFormView;
    private View mStatusView;
    private TextView mStatusMessageView;
    private ProgressBarHelper progressBarHelper;


    private TextView mCompanyName;
    private TextView mAddress;
    private TextView mPhone;
    private TextView mFax;
    private TextView mWebSite;

    private TextView info_text;
    private TextView info_text1;

    private Context context = null;
    /**
     * Non-null while a request is in flight; getCustomer returns early in that case.
     */
    private ContactUsActivity.ServiceTask mServiceTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        // Interface variables
        mFormView = findViewById(R.id.contactUs_form);
        mStatusView = findViewById(R.id.contactUs_status);
        mStatusMessageView = (TextView) findViewById(R.id.contactUs_status_message);
        progressBarHelper = new ProgressBarHelper(this, mStatusView, mFormView);

        mCompanyName = (TextView) findViewById(R.id.mCompanyName);
        mAddress = (TextView) findViewById(R.id.mAddress);
        mPhone = (TextView) findViewById(R.id.mPhone);
        mFax = (TextView) findViewById(R.id.mFax);
        mWebSite = (TextView) findViewById(R.id.mWebSite);

        // Contact data is requested once per creation of the activity.
        getCustomer(getString(R.string.wholesaleId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                super.onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The task receives a two-element array: the full endpoint URL first, then parameters shaped
     * like "TokenId=...&CustomerId=...", both taken from string resources and the argument.
     */
    private void getCustomer(String CustomerId) {

        if (mServiceTask != null) {
            return;
        }

        boolean cancel = false;
        View focusView = null;

        if (cancel) {
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the actual service call.
            mStatusMessageView.setText(R.string.progress_processing);
            progressBarHelper.showProgress(true);
            String url = getString(R.string.service_url);
            String JSONGetCustomer = getString(R.string.JSONGetCustomer);
            String urlString = url + JSONGetCustomer;

            String TokenId = getString(R.string.tokenid);
            String urlParameters = "TokenId=" + TokenId + "&CustomerId=" + CustomerId;

            String[] params = {urlString, urlParameters};

            mServiceTask = new ServiceTask();
            mServiceTask.execute(params);
        }
    }


    public class ServiceTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            String result = null;
            try {
                // On an exception, the error is reported through the main-thread helper and the
                // task cancels itself. Android then runs onCancelled, not onPostExecute, so the
                // connection_error text is not parsed.
                result = WebServiceUtility.loadWebServiceFromNetwork(urls);
            } catch (Exception ex){
                WebServiceUtility.showErrorOnMainThread(context, ex, progressBarHelper);
                mServiceTask.cancel(true);
                result = context.getResources().getString(R.string.connection_error);
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            Boolean success = false;
            // Cleared before parsing so a later getCustomer call is not blocked.
            mServiceTask = null;
            progressBarHelper.showProgress(false);

            String message = "";
            if (result != null && !result.isEmpty()) {
                try {
                    Object json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) json;
                        // getString throws if any of these twelve keys is missing. The catch then
                        // toasts the exception text, and success stays false, so no view is
                        // filled.
                        String customerID = jsonObject.getString("CustomerID");
                        String companyName = jsonObject.getString("CompanyName");
                        String wholesaleId = jsonObject.getString("WholesaleId");
                        String address = jsonObject.getString("Address");
                        String city = jsonObject.getString("City");
                        String state = jsonObject.getString("State");
                        String Zip = jsonObject.getString("Zip");
                        String phone = jsonObject.getString("Phone");
                        String cell = jsonObject.getString("Cell");
                        String fax = jsonObject.getString("Fax");
                        String emailAdress = jsonObject.getString("EmailAddress");
                        String webSite = jsonObject.getString("WebSite");

                        // An id of "-1" or "0" counts as no customer found.
                        if(customerID.isEmpty() || customerID == null || "-1".equals(customerID) || "0".equals(customerID))
                            success = false;
                        else {
                            success = true;
                            String coName = "";
                            // Only the encoded ampersand is decoded; for example, "A &amp; B"
                            // becomes "A & B".
                            if(companyName.contains("&amp;"))
                                coName = companyName.replace("&amp;","&");
                            else
                                coName = companyName;

                            mCompanyName.setText(coName);
                            // The street goes on the first line, then "City, State, Zip" on the
                            // second.
                            mAddress.setText(address + "\n" +  city + ", " + state + ", " + Zip);
                            // A JSON null read through getString comes back as the text "null",
                            // which is why that text is treated like an empty value.
                            if(TextUtils.isEmpty(phone) || "null".equals(phone) || phone == null){
                                // INVISIBLE hides the view but keeps its space in the layout.
                                mPhone.setVisibility(TextView.INVISIBLE);
                            }
                            else {
                                mPhone.setText("Tel: " + phone);
                            }

                            if(TextUtils.isEmpty(fax) || "null".equals(fax) || fax == null){
                                mFax.setVisibility(TextView.INVISIBLE);
                            }
                            else {
                                mFax.setText("Fax: " + fax);
                            }

                            if(TextUtils.isEmpty(webSite) || "null".equals(webSite) || webSite == null){
                                mWebSite.setVisibility(TextView.INVISIBLE);
                            }
                            else {
                                mWebSite.setText(webSite);
                            }

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            if (!success) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the guard so getCustomer could start a new request.
            mServiceTask = null;
        }
    }
}
