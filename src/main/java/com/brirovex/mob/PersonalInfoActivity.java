/*
 * Shows the stored customer's profile in an editable form and saves changes to the service.
 * onCreate reads the CustomerModel, fills the text fields from it, and selects the matching rows
 * in the state and security-question spinners. Each spinner is backed by a display array and a
 * parallel value array. attemptRegister re-reads the spinner values, requires company name and
 * user name, then builds an encoded query string and starts ActionTask. The reply decides between
 * a success toast followed by CustomerActivity and a toast with the server Message. mActionTask
 * prevents overlapping saves.
 */
package com.brirovex.mob;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Activity which displays personal info
 */
public class PersonalInfoActivity extends AppCompatActivity {
    private Context context = null;
    private EditText mFirstNameView;
    private EditText mLastNameView;
    private EditText mAddressView;
    private EditText mCityView;
    private Spinner mStateView;
    private EditText mZipView;
    private EditText mPhoneView;
    private EditText mTaxIdView;
    private EditText mUserNameView;
    private Spinner mSecurityQuestionView;
    private EditText mSecurityAnswerView;
    private EditText mCompanyNameView;

    /**
     * State code sent to the service. The spinner listener updates it and attemptRegister reads it
     * again, so the initial value applies only until a selection is recorded.
     */
    private String usState = "MI";
    /**
     * Codes parallel to the displayed state names: index i here belongs to row i of the
     * usStatesArray spinner. Both resources must have the same order and length.
     */
    private String[] usStatesValues;
    /**
     * Security question value sent to the service. The spinner listener updates it and
     * attemptRegister reads it again.
     */
    private String question = "";
    /**
     * Values parallel to the securityQuestion_array display rows, matched by index in the same way
     * as the state arrays.
     */
    private String[] securityQuestionValues;


    /**
     * Non-null while a save is running. attemptRegister returns early when it is set, which blocks
     * a second submit.
     */
    private ActionTask mActionTask = null;

    private View mFormView;
    private View mStatusView;
    private CustomerModel model;

    private ProgressBarHelper progressBarHelper;
    private TextView mStatusMessageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_info);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        // The model must exist here, because the fields below are filled from it directly.
        model = CustomerModel.getCustomer(context);

        mFormView = findViewById(R.id.PersonalInfo_form);
        mStatusView = findViewById(R.id.personalInfo_status);
        mStatusMessageView = (TextView) findViewById(R.id.personalInfo_status_message);

        // Create a progress bar to display while the data is saved
        progressBarHelper = new ProgressBarHelper(this, mStatusView, mFormView);

        usStatesValues = getResources().getStringArray(R.array.usStatesValues);

        mStateView = (Spinner) findViewById(R.id.state_pi_spinner);
        //Creating the ArrayAdapter instance having the state list
        ArrayAdapter<CharSequence> usStateAdapter = ArrayAdapter.createFromResource(this, R.array.usStatesArray, android.R.layout.simple_spinner_item);
        usStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStateView.setAdapter(usStateAdapter);
        mStateView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The row position maps to the value array by index; for example, row 0 gives
                // usStatesValues[0].
                usState = usStatesValues[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        securityQuestionValues = getResources().getStringArray(R.array.securityQuestionValues_array);

        mSecurityQuestionView = (Spinner) findViewById(R.id.security_question_pi);
        //Creating the ArrayAdapter instance having the security question list
        ArrayAdapter<CharSequence> securityQuestionAdapter = ArrayAdapter.createFromResource(this, R.array.securityQuestion_array, android.R.layout.simple_spinner_item);
        securityQuestionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSecurityQuestionView.setAdapter(securityQuestionAdapter);
        mSecurityQuestionView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The row position maps to securityQuestionValues by index, as in the state
                // listener.
                question = securityQuestionValues[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mCompanyNameView = (EditText) findViewById(R.id.companyName_pi);
        mFirstNameView = (EditText) findViewById(R.id.firstName_pi);
        mLastNameView = (EditText) findViewById(R.id.lastName_pi);
        mAddressView = (EditText) findViewById(R.id.address_pi);
        mCityView = (EditText) findViewById(R.id.city_pi);
        mZipView = (EditText) findViewById(R.id.zip_pi);
        mPhoneView = (EditText) findViewById(R.id.phone_pi);
        mTaxIdView = (EditText) findViewById(R.id.taxId_pi);
        mUserNameView = (EditText) findViewById(R.id.user_name_pi);
        mSecurityAnswerView = (EditText) findViewById(R.id.security_answer_pi);


        //set values on screen by model data
        mCompanyNameView.setText(model.getCompanyName());
        mFirstNameView.setText(model.getFirstName());
        mLastNameView.setText(model.getLastName());
        mAddressView.setText(model.getAddress());
        mCityView.setText(model.getCity());

        // Selects the row whose value matches the stored state, ignoring case; for example, a
        // stored mi matches MI. If nothing matches, no selection is made here and the spinner
        // keeps its current row.
        for (int i = 0; i < usStatesValues.length; i++) {
            if (usStatesValues[i].equalsIgnoreCase(model.getState())){
                mStateView.setSelection(i, true);
                break;
            }
        }

        mZipView.setText(model.getZip());
        mPhoneView.setText(model.getPhone());
        mTaxIdView.setText(model.getTaxID());

        mUserNameView.setText(model.getUserName());


        // The same lookup for the security question; the first case-insensitive match wins.
        for (int i = 0; i < securityQuestionValues.length; i++) {
            if (securityQuestionValues[i].equalsIgnoreCase(model.getSecurityQuestion())){
                mSecurityQuestionView.setSelection(i, true);
                break;
            }
        }

        mSecurityAnswerView.setText(model.getSecurityAnswer());


        // The save button runs attemptRegister, which validates the fields before sending
        // anything.
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });

    }

    //region Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button acts like Back and returns to the previous screen.
            case android.R.id.home:
                super.onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    //endregion


    private void showHome() {
        // The model is not changed in this class, so it carries the values read at start, not the
        // ones just saved.
        Intent intent = new Intent(this, CustomerActivity.class);
        intent.putExtra("customerModel", model);
        startActivity(intent);
    }

    public void attemptRegister() {

        // Re-reads both spinners by position, so the values sent match the rows shown even if no
        // selection event has fired since onCreate set them.
        usState = usStatesValues[mStateView.getSelectedItemPosition()];
        question = securityQuestionValues[mSecurityQuestionView.getSelectedItemPosition()];

        // Returns before any validation while a request is pending, so repeated taps send nothing
        // more.
        if (mActionTask != null) {
            return;
        }


        // Reset errors.
        mUserNameView.setError(null);


        boolean cancel = false;
        View focusView = null;


        // Only company name and user name are required; any other field may be empty and is then
        // sent as an empty value. Example: if both are empty, both get errors and focus goes to
        // the user name field.
        if (TextUtils.isEmpty(mCompanyNameView.getText().toString())) {
            mCompanyNameView.setError(getString(R.string.error_field_required));
            focusView = mCompanyNameView;
            cancel = true;
        }

        if (TextUtils.isEmpty(mUserNameView.getText().toString())) {
            mUserNameView.setError(getString(R.string.error_field_required));
            focusView = mUserNameView;
            cancel = true;
        }


        if (cancel) {
            // There was an error; don't attempt register and focus the
            // last checked form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // save the personal info.
            mStatusMessageView.setText(R.string.progress_saving);
            progressBarHelper.showProgress(true);


            mActionTask = new ActionTask();

            String URL = getString(R.string.service_url);
            String JSON = getString(R.string.JSONSetPersonalInfoSettings);
            String _url = URL + JSON;

            String tokenid = getString(R.string.tokenid);
            // The customer ID comes from the stored model, not from a form field.
            String customerid = model.getCustomerID();
            String companyName = mCompanyNameView.getText().toString();
            String firstName = mFirstNameView.getText().toString();
            String lastName = mLastNameView.getText().toString();
            String address = mAddressView.getText().toString();
            String city = mCityView.getText().toString();
            String state = usState;
            String zip = mZipView.getText().toString();
            String phone = mPhoneView.getText().toString();
            String taxId = mTaxIdView.getText().toString();
            String userName = mUserNameView.getText().toString();
            String securityQuestion = question;
            String securityAnswer = mSecurityAnswerView.getText().toString();




            // Typed values are encoded, so an & or = in them stays inside their own field.
            String params = "TokenId=" + tokenid + "&CustomerId=" + customerid
                    + "&CompanyName=" + Uri.encode(companyName)
                    + "&FirstName=" + Uri.encode(firstName)
                    + "&LastName=" + Uri.encode(lastName)
                    + "&Address=" + Uri.encode(address)
                    + "&City=" + Uri.encode(city)
                    + "&State=" + state
                    + "&Zip=" + Uri.encode(zip)
                    + "&Phone=" + Uri.encode(phone)
                    + "&TaxID=" + Uri.encode(taxId)
                    + "&UserName=" + Uri.encode(userName)
                    + "&SecurityQuestion=" + securityQuestion
                    + "&SecurityAnswer=" + Uri.encode(securityAnswer);
            // Example of encoding: a city typed as St. Ann & Co goes out as
            // City=St.%20Ann%20%26%20Co. State and SecurityQuestion come from the value arrays and
            // are appended as they are.
            String[] array = {_url, params};
            mActionTask.execute(array);
        }
    }


    /**
     * Sends the profile update off the main thread. params[0] is the URL and params[1] is the
     * query string.
     */
    public class ActionTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String json = "";
            try {
                json = WebServiceUtility.loadWebServiceFromNetwork(params);
            } catch (Exception ex) {
                // The progress helper is passed along with the error because this method runs off
                // the main thread.
                WebServiceUtility.showErrorOnMainThread(context, ex, progressBarHelper);

                mActionTask.cancel(true);

                json = getResources().getString(R.string.connection_error);
            }
            return json;
        }

        @Override
        protected void onPostExecute(String results) {
            Boolean success = false;
            mActionTask = null;
            // The progress view is turned off before parsing, so it is hidden whatever the
            // outcome.
            progressBarHelper.showProgress(false);
            String msg = "";
            if (results != null && !results.isEmpty()) {
                try {
                    Object json = new JSONTokener(results).nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject jsonobject = (JSONObject) json;
                        // All five keys must be present. A reply without CustomerType or
                        // SalesmanId throws here, even though only Message and Id are used, and
                        // success stays false.
                        msg = jsonobject.getString("Message");
                        String id = jsonobject.getString("Id");
                        String succeed = jsonobject.getString("Succeed");
                        String registerType = jsonobject.getString("CustomerType");
                        String salesmanId = jsonobject.getString("SalesmanId");


                        // Example: Id 15 counts as saved. An empty Id, -1 or 0 counts as failure,
                        // and the server Message is shown instead.
                        success = (!id.isEmpty() && id != null && !"-1".equals(id) && !"0".equals(id));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
            if (success) {
                Toast.makeText(context, "Data was updated successfully. Changes will take effect after next login.", Toast.LENGTH_SHORT).show();

                // On success the user is taken to CustomerActivity, which receives the model as an
                // extra.
                showHome();
            } else {
                // msg holds the server Message when one was read, otherwise the empty string set
                // above.
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Both the task reference and the progress view are reset here, because onPostExecute
            // does not run after a cancel.
            mActionTask = null;
            progressBarHelper.showProgress(false);
        }
    }
}
