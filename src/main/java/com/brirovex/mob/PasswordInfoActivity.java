/*
 * Lets a signed-in customer change their password. onCreate loads the stored CustomerModel and
 * wires the save button to attemptRegister. attemptRegister checks the three fields locally,
 * comparing the current password with the one held in the model. Only when every check passes does
 * it send the new password through ActionTask. The reply decides between a success toast followed
 * by LoginActivity and a toast with the server's Message. progressBarHelper is turned on before
 * the request and off again in both onPostExecute and onCancelled.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PasswordInfoActivity extends AppCompatActivity {
    private Context context = null;
    private EditText mCurrentPasswordView;
    private EditText mPasswordView;
    private EditText mConfirmPasswordView;
    /**
     * Set while a save request is pending; cleared in onPostExecute or onCancelled.
     */
    private ActionTask mActionTask = null;
    /**
     * Supplies the customer ID sent to the service and the stored password that the
     * current-password field must match.
     */
    private CustomerModel model;

    private ProgressBarHelper progressBarHelper;

    private View mFormView;
    private View mStatusView;
    private TextView mStatusMessageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_info);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Kept for the inner task, which needs a context for toasts and error display.
        context = this;

        model = CustomerModel.getCustomer(context);

        mFormView = findViewById(R.id.passwordInfo_form);
        mStatusView = findViewById(R.id.passwordInfo_status);
        mStatusMessageView = (TextView) findViewById(R.id.passwordInfo_status_message);

        // Create a progress bar to display while the data is saved
        progressBarHelper = new ProgressBarHelper(this, mStatusView, mFormView);

        mCurrentPasswordView = (EditText) findViewById(R.id.currentPassword);
        mPasswordView = (EditText) findViewById(R.id.newPassword);
        mConfirmPasswordView = (EditText) findViewById(R.id.confirmNewPassword);

        // The save button runs attemptRegister, which validates the fields before any request is
        // sent.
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
            // The Up button acts like Back and returns to the previous screen rather than a fixed
            // parent.
            case android.R.id.home:
                super.onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    //endregion


    private void showLogin(){
        // Sends the user to sign in again after a successful change.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    public void attemptRegister() {

        // Reset errors.
        mCurrentPasswordView.setError(null);
        mPasswordView.setError(null);

        // Checks run in this order: new password, confirmation, current password. Each failure
        // sets cancel and moves focusView, so a failing current-password field takes focus over
        // the others.
        boolean cancel = false;
        View focusView = null;




        if (TextUtils.isEmpty(mPasswordView.getText().toString())) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }





        // Two empty new-password fields compare equal, so the empty case is left to the check
        // above.
        if (!mPasswordView.getText().toString().equals(mConfirmPasswordView.getText().toString())) {
            mConfirmPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mConfirmPasswordView;
            cancel = true;
        }


        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(mCurrentPasswordView.getText().toString())) {
            mCurrentPasswordView.setError(getString(R.string.error_field_required));
            focusView = mCurrentPasswordView;
            cancel = true;
        }
        // The current password is compared with the copy in the stored model, not checked by the
        // server. An empty field fails both this check and the one above, and this later error
        // text is the one that remains.
        if (!mCurrentPasswordView.getText().toString().equals(model.getPassword())) {
            mCurrentPasswordView.setError(getString(R.string.error_incorrect_password));
            focusView = mCurrentPasswordView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt register and focus the
            // last checked form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // save the new password.
            mStatusMessageView.setText(R.string.progress_saving);
            progressBarHelper.showProgress(true);


            mActionTask = new ActionTask();

            String URL = getString(R.string.service_url);
            String JSON = getString(R.string.JSONPasswordInfoSettings);
            String _url = URL + JSON;

            String tokenid = getString(R.string.tokenid);
            String customerid = model.getCustomerID();
            String password = mPasswordView.getText().toString();
            // Only the new password is encoded. For example, a&b is sent as NewPassword=a%26b, so
            // the ampersand is not read as a parameter separator. The current password is not
            // sent.
            String params = "TokenId=" + tokenid + "&CustomerId=" + customerid + "&NewPassword=" + Uri.encode(password);
            String[] array = {_url, params};
            mActionTask.execute(array);



        }
    }



    /**
     * Sends the password change off the main thread. params[0] is the URL and params[1] is the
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
                        // Message, Id and Succeed must all be present. A missing key throws, its
                        // text is shown in a toast, and success stays false.
                        msg = jsonobject.getString("Message");
                        String Id = jsonobject.getString("Id");
                        String succeed = jsonobject.getString("Succeed");


                        // Success depends on Id alone. For example, Id 42 counts as saved, while
                        // -1 or 0 counts as failure and the server Message is shown.
                        success = (Id != null && !"-1".equals(Id) && !"0".equals(Id));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
            if (success) {
                Toast.makeText(context, "Data was updated successfully. Changes will take effect after next login.", Toast.LENGTH_SHORT).show();

                // The model is not updated in this class. The toast says the change applies at
                // next login, and LoginActivity is opened.
                showLogin();
            }else{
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
