/*
 * Lets the user edit and save the signed-in customer's general contact details. The form is filled
 * from CustomerModel.getCustomer. The save button builds a form-encoded body and hands it, with
 * the service URL, to an ActionTask, which calls WebServiceUtility on a background thread. The
 * JSON reply is parsed on the main thread. A non-empty Id other than "-1" or "0" shows a
 * confirmation and opens CustomerActivity; any other reply shows the returned message. The shared
 * mActionTask field is set while a request runs and cleared when it ends, so only one save can be
 * in flight.
 */
package com.brirovex.mob;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Screen for editing the customer's general information.
 */
public class GeneralInfoActivity extends AppCompatActivity {
    // UI references.
    private View mStatusView;
    private View mFormView;
    private Context context = null;
    private TextView mStatusMessageView;
    private EditText mEmailAddressView;
    private EditText mFaxView;
    private EditText mWebSiteView;
    private EditText mAddInfView;
    private EditText mTobaccoIdView;
    /**
     * Loaded once in onCreate; it supplies the initial field values, the CustomerId sent to the
     * service, and the extra passed to CustomerActivity.
     */
    private CustomerModel model;
    private ProgressBarHelper progressBarHelper;
    /**
     * Non-null from the moment attemptRegister creates a task until onPostExecute or onCancelled
     * runs; attemptRegister returns early while it is set.
     */
    private ActionTask mActionTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_info);
        // set up back arrow in toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        // Must be loaded before the fields are prefilled below and before attemptRegister reads
        // getCustomerID.
        model = CustomerModel.getCustomer(context);
        mFormView = findViewById(R.id.generalInfo_form);
        mStatusView = findViewById(R.id.generalInfo_status);
        mStatusMessageView = (TextView) findViewById(R.id.generalInfo_status_message);
        // Created only after both views are looked up, because it is handed them here;
        // showProgress later switches the screen between them.
        progressBarHelper = new ProgressBarHelper(this, mStatusView, mFormView);
        // set up the form
        mEmailAddressView = (EditText) findViewById(R.id.emailAddress);
        mFaxView = (EditText) findViewById(R.id.fax);
        mWebSiteView = (EditText) findViewById(R.id.webSite);
        mAddInfView = (EditText) findViewById(R.id.additional_information);
        mTobaccoIdView = (EditText) findViewById(R.id.tobaccoID);
        // Prefilling means an untouched field is resent with its stored value rather than blanked.
        mEmailAddressView.setText(model.getEmailAddress());
        mFaxView.setText(model.getFax());
        mWebSiteView.setText(model.getWebSite());
        mAddInfView.setText(model.getAdditionalInformation());
        mTobaccoIdView.setText(model.getTobaccoID());
        View mRegisterButton = findViewById(R.id.btnRegister);
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no items; the up arrow is
        // the only action handled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves exactly like the Back key.
                super.onBackPressed();
                result = true;
                break;
        }
        // Any item not matched above falls through to the framework.
        if (!result)
            result = super.onOptionsItemSelected(item);
        return result;
    }

    //*******************************************************************************
    private void showHome() {
        Intent detailIntent = new Intent(this, CustomerActivity.class);
        // The model travels as an extra, so CustomerModel must be Serializable or Parcelable for
        // this overload to compile.
        detailIntent.putExtra("customerModel", model);
        startActivity(detailIntent);
    }

    // Form-encodes a single parameter value.
    private static String encode(String value) {
        try {
            // Each value is percent-encoded so that '&', '=' or spaces cannot break the body; for
            // example "a b&c" becomes "a+b%26c". String.valueOf turns a null value into the text
            // "null". The catch branch returns the raw value, although UTF-8 is always available
            // on Java platforms.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Sends the general information entered in the form to the web service.
     * Does nothing while a previous request is still running.
     */
    public void attemptRegister() {
        if (mActionTask != null) {
            return;
        }
        boolean cancel = false;
        View focusView = null;

        if (cancel) {
            // There was an error; focus the first form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user update attempt.
            mStatusMessageView.setText(R.string.progress_saving);
            progressBarHelper.showProgress(true);
            // The field is assigned before execute so that the guard at the top of this method
            // already sees a running request.
            mActionTask = new ActionTask();
            String base_url = getString(R.string.service_url);
            String subUrl = getString(R.string.JSONGeneralInfoSettings);
            String url = base_url + subUrl;
            String urlParameters = "";

            // The token comes from a string resource, so every device sends the same value.
            String TokenId = getString(R.string.tokenid);
            String CustomerId = model.getCustomerID();
            String EmailAddress = mEmailAddressView.getText().toString();
            String Fax = mFaxView.getText().toString();
            String WebSite = mWebSiteView.getText().toString();
            String AdditionalInformation = mAddInfView.getText().toString();
            String TobaccoID = mTobaccoIdView.getText().toString();

            urlParameters = "TokenId=" + encode(TokenId) + "&CustomerId=" + encode(CustomerId) + "&EmailAddress=" + encode(EmailAddress)
                    + "&Fax=" + encode(Fax) + "&TobaccoID=" + encode(TobaccoID) + "&WebSite=" + encode(WebSite) + "&AdditionalInformation=" + encode(AdditionalInformation);
            // The URL and body arrive in doInBackground as params[0] and params[1].
            mActionTask.execute(url, urlParameters);
        }
    }

    //*******************************************************************************
    public class ActionTask extends AsyncTask<String, Void, String> {
        public ActionTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // The whole params array is forwarded, so the utility receives the URL and the
                // encoded body together.
                result = WebServiceUtility.loadWebServiceFromNetwork(params);
            } catch (Exception ex) {
                // The error is reported on the UI thread. cancel(true) makes AsyncTask call
                // onCancelled instead of onPostExecute, so the connection_error string returned
                // below never reaches onPostExecute.
                WebServiceUtility.showErrorOnMainThread(context, ex, progressBarHelper);
                mActionTask.cancel(true);
                result = getResources().getString(R.string.connection_error);
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            Boolean success = false;
            String Message = "";
            // Cleared first, so the save button works again whatever the reply contains.
            mActionTask = null;
            progressBarHelper.showProgress(false);
            // A null or empty reply skips parsing, leaving success false and Message empty, so an
            // empty toast is shown.
            if (result != null && !result.isEmpty()) {
                // Expected response fields: Message, Id, Succeed
                try {
                    // nextValue may yield an array or a plain string; only a JSON object is
                    // examined, and anything else leaves success false.
                    Object object = new JSONTokener(result).nextValue();
                    if (object instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) object;
                        // getString throws if a key is missing. For example, if a reply has
                        // "Message" but no "Id", the catch toasts the exception text, and then
                        // Message is toasted as a failure.
                        Message = jsonObject.getString("Message");
                        String Id = jsonObject.getString("Id");
                        String Succeed = jsonObject.getString("Succeed");
                        // Only Id decides the outcome: "42" counts as success, while "-1", "0" or
                        // "" count as failure.
                        if (Id.isEmpty() || Id == null || "-1".equals(Id) || "0".equals(Id))
                            success = false;
                        else
                            success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
            if (success) {

                Toast.makeText(context, "Data was updated successfully. Changes will take effect after next login.", Toast.LENGTH_LONG).show();
                showHome();
            } else {
                Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Resets the same state as onPostExecute, so a failed request also frees the button
            // and hides the spinner.
            mActionTask = null;
            progressBarHelper.showProgress(false);
        }
    }
}
