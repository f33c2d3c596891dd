/*
 * Registration screen. onCreate wires the form fields and two spinners whose positions index
 * parallel value arrays, and the register button calls attemptRegister. attemptRegister validates
 * the form, builds a form-encoded parameter string and starts ActionTask. ActionTask posts the
 * string through WebServiceUtility off the main thread. onPostExecute parses the JSON reply,
 * treats any Id other than "-1" or "0" as success, and opens the login screen. mActionTask is the
 * in-flight guard: it is set before execute and cleared in onPostExecute or onCancelled, so only
 * one request runs at a time.
 */
package com.brirovex.mob;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterActivity extends AppCompatActivity {

    // UI references.
    private EditText mCompanyNameView;
    private EditText mFirstNameView;
    private EditText mLastNameView;
    private EditText mAddressView;
    private EditText mCityView;
    private EditText mZipView;
    private EditText mPhoneView;
    private EditText mTaxIdView;
    private EditText mUserNameView;
    private EditText mSecurityAnswerView;
    private EditText mPasswordView;
    private EditText mConfirmPasswordView;
    private Spinner mStateView;
    private Spinner mSecurityQuestionView;
    /**
     * Default state code until a selection arrives. attemptRegister reads the spinner again in any
     * case.
     */
    private String usState = "MI";
    private String question = "";
    private String[] securityQuestionValues;
    /**
     * Both value arrays must line up index for index with the display arrays given to the spinner
     * adapters, or the wrong code is sent.
     */
    private String[] usStatesValues;
    private TextView mStatusMessageView;
    private View mStatusView;
    private View mFormView;
    private Context context = null;
    private ActionTask mActionTask = null;
    private ProgressBarHelper progressBarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        mFormView = findViewById(R.id.registration_form);
        mStatusView = findViewById(R.id.registration_status);
        mStatusMessageView = (TextView) findViewById(R.id.registration_status_message);
        progressBarHelper = new ProgressBarHelper(this, mStatusView, mFormView);

        usStatesValues = getResources().getStringArray(R.array.usStatesValues);

        mStateView = (Spinner) findViewById(R.id.state_reg_spinner);
        ArrayAdapter<CharSequence> usStateAdapter = ArrayAdapter.createFromResource(this, R.array.usStatesArray, android.R.layout.simple_spinner_item);
        usStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStateView.setAdapter(usStateAdapter);
        mStateView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A position in usStatesArray indexes usStatesValues.
                usState = usStatesValues[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        securityQuestionValues = getResources().getStringArray(R.array.securityQuestionValues_array);

        mSecurityQuestionView = (Spinner) findViewById(R.id.security_question_reg);
        ArrayAdapter<CharSequence> securityQuestionAdapter = ArrayAdapter.createFromResource(this, R.array.securityQuestion_array, android.R.layout.simple_spinner_item);
        securityQuestionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSecurityQuestionView.setAdapter(securityQuestionAdapter);
        mSecurityQuestionView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The value stored here, not the shown question text, is what gets sent.
                question = securityQuestionValues[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mCompanyNameView = (EditText) findViewById(R.id.companyName_reg);
        mFirstNameView = (EditText) findViewById(R.id.firstName_reg);
        mLastNameView = (EditText) findViewById(R.id.lastName_reg);
        mAddressView = (EditText) findViewById(R.id.address_reg);
        mCityView = (EditText) findViewById(R.id.city_reg);
        mZipView = (EditText) findViewById(R.id.zip_reg);
        mPhoneView = (EditText) findViewById(R.id.phone_reg);
        mTaxIdView = (EditText) findViewById(R.id.taxId_reg);
        mUserNameView = (EditText) findViewById(R.id.user_name_reg);
        mPasswordView = (EditText) findViewById(R.id.password_reg);
        mConfirmPasswordView = (EditText) findViewById(R.id.confirm_password_reg);
        mSecurityAnswerView = (EditText) findViewById(R.id.security_answer_reg);

        Button mRegisterButton = (Button) findViewById(R.id.btnRegister);
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });
    }

    /**
     * Returns true without inflating a menu, so only the Up button appears in the bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; Home/Up goes back.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like Back and returns to the previous screen.
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showLogin()
    {
        // This activity is not finished, so it stays on the back stack behind the login screen.
        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    // Form-encodes a user-entered value so it cannot break the parameter string.
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this fallback to the raw value is not expected to
            // run.
            return value;
        }
    }

    /**
     * Attempts to register the account specified by the registration form.
     * If there are form errors (missing fields, invalid password, etc.), the
     * errors are presented and no actual registration attempt is made.
     */
    public void attemptRegister() {

        // Reads the spinners directly so the values are current even if no selection callback has
        // run.
        usState = usStatesValues[mStateView.getSelectedItemPosition()];

        question = securityQuestionValues[mSecurityQuestionView.getSelectedItemPosition()];


        // A request is already pending, so this tap is ignored.
        if (mActionTask != null) {
            return;
        }

        // Reset errors.
        mUserNameView.setError(null);
        mPasswordView.setError(null);

        // The checks run in order and focusView ends as the last failing field. Example: with
        // company and user name both empty, focus goes to user name.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid Company Name.
        if (TextUtils.isEmpty(mCompanyNameView.getText().toString())) {
            mCompanyNameView.setError(getString(R.string.error_field_required));
            focusView = mCompanyNameView;
            cancel = true;
        }
        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(mPasswordView.getText().toString())) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (mPasswordView.getText().toString().length() < 4) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check that confirmed password matches the password
        if (!mPasswordView.getText().toString().equals(mConfirmPasswordView.getText().toString())) {
            mConfirmPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mConfirmPasswordView;
            cancel = true;
        }

        // Check for a valid user name.
        if (TextUtils.isEmpty(mUserNameView.getText().toString())) {
            mUserNameView.setError(getString(R.string.error_field_required));
            focusView = mUserNameView;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't attempt registration and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the registration attempt.
            mStatusMessageView.setText(R.string.registration_progress_registering);
            progressBarHelper.showProgress(true);
            // The guard is assigned before execute, so a second tap during the request returns at
            // the check above.
            mActionTask = new ActionTask();

            String url = getString(R.string.service_url);
            String JSONRegister = getString(R.string.JSONRegister);
            String urlString = url + JSONRegister;

            String TokenId = getString(R.string.tokenid);
            String CompanyName = mCompanyNameView.getText().toString();
            String FirstName = mFirstNameView.getText().toString();
            String LastName = mLastNameView.getText().toString();
            String Address = mAddressView.getText().toString();
            String City = mCityView.getText().toString();
            String State = usState;
            String Zip = mZipView.getText().toString();
            String Phone = mPhoneView.getText().toString();
            String TaxID = mTaxIdView.getText().toString();
            String UserName = mUserNameView.getText().toString();
            String Password = mPasswordView.getText().toString();
            String ConfirmPassword = mConfirmPasswordView.getText().toString();
            String SecurityQuestion = question;
            String SecurityAnswer = mSecurityAnswerView.getText().toString();

            // TokenId, State and SecurityQuestion come from string resources, not typing, so they
            // are appended without encoding. Every other field is user input and goes through
            // encode.
            String urlParameters = "TokenId="+TokenId
                    + "&CompanyName="+encode(CompanyName)
                    + "&FirstName=" +encode(FirstName)
                    + "&LastName="+encode(LastName)
                    + "&Address="+encode(Address)
                    + "&City="+encode(City)
                    + "&State="+State
                    + "&Zip="+encode(Zip)
                    + "&Phone=" + encode(Phone)
                    + "&TaxID=" + encode(TaxID)
                    + "&UserName="+encode(UserName)
                    + "&Password="+encode(Password)
                    + "&ConfirmPassword="+encode(ConfirmPassword)
                    + "&SecurityQuestion="+SecurityQuestion
                    + "&SecurityAnswer="+encode(SecurityAnswer);
            // The URL and parameter string reach doInBackground as its varargs array, in that
            // order.
            mActionTask.execute(urlString, urlParameters);
        }
    }

    public class ActionTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            String response = "";
            try {
                response = WebServiceUtility.loadWebServiceFromNetwork(urls);
            } catch (Exception ex) {
                WebServiceUtility.showErrorOnMainThread(context, ex, progressBarHelper);
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute. The
                // connection-error text returned below is therefore never parsed, and onCancelled
                // clears the guard.
                mActionTask.cancel(true);
                response = getResources().getString(R.string.connection_error);
            }
            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            String message = "";
            Boolean success = false;
            // The guard is cleared first so a new attempt is possible whatever the outcome.
            mActionTask = null;
            progressBarHelper.showProgress(false);

            // For an empty reply the message stays "", so the failure toast is blank.
            if (result != null && !result.isEmpty()) {
                try {
                    // A reply that parses to an array or a bare value leaves success false.
                    Object json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject jobject = (JSONObject) json;
                        // All five keys must be present. A reply missing SalesmanId, for example,
                        // throws into the catch and counts as failure even with a valid Id.
                        message = jobject.getString("Message");

                        String Id = jobject.getString("Id");
                        String Succeed = jobject.getString("Succeed");
                        String CustomerType = jobject.getString("CustomerType");
                        String SalesmanId = jobject.getString("SalesmanId");
                        // Example: Id "57" is success, while "0" or "-1" is failure.
                        success = (Id != null && !"-1".equals(Id) && !"0".equals(Id));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    success = false;
                }
            } else success = false;

            if (success) {
                Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                showLogin();
            }
            else {
                // On failure the server's Message text is shown, or the parse error's text if
                // parsing threw.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            mActionTask = null;
            progressBarHelper.showProgress(false);
        }
    }
}
