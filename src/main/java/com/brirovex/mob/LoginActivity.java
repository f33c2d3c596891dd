/*
 * Checks the user name and password fields, sends them to the login endpoint on a background
 * AsyncTask, and stores the account that comes back. onPostExecute reads the reply: a valid
 * SalesmanId saves the salesman record, otherwise a valid CustomerID replaces the stored salesman
 * with the customer record. Either way it starts the push registration service and opens that
 * user's home screen. Any other reply ends in a toast. The mActionTask field is non-null only
 * while a request runs, and it blocks a second login until the first one ends.
 */
package com.brirovex.mob;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The launcher: logs a salesman or a customer in through the service and opens their home screen.
 */
public class LoginActivity extends AppCompatActivity {
    private Context context = null;
    private EditText mUserNameView;
    private EditText mPasswordView;
    private TextView mStatusMessageView;
    private ProgressBarHelper progressBarHelper;
    /**
     * Set just before execute and cleared in onPostExecute and onCancelled; attemptLogin returns
     * at once while it is non-null.
     */
    private ActionTask mActionTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;

        mStatusMessageView = (TextView) findViewById(R.id.login_status_message);
        progressBarHelper = new ProgressBarHelper(this, findViewById(R.id.login_status), findViewById(R.id.login_form));
        mUserNameView = (EditText) findViewById(R.id.user_name_login);
        mPasswordView = (EditText) findViewById(R.id.password_login);

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, RegisterActivity.class));
            }
        });
    }

    /**
     * Checks that both fields are filled, then posts them to the service's login endpoint.
     */
    public void attemptLogin() {
        if (mActionTask != null) {
            return;
        }
        mUserNameView.setError(null);
        mPasswordView.setError(null);

        View focusView = null;
        // The password is checked before the user name, so when both are empty the focus goes to
        // the user name field.
        if (TextUtils.isEmpty(mPasswordView.getText().toString())) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
        }
        if (TextUtils.isEmpty(mUserNameView.getText().toString())) {
            mUserNameView.setError(getString(R.string.error_field_required));
            focusView = mUserNameView;
        }

        if (focusView != null) {
            focusView.requestFocus();
        } else {
            mStatusMessageView.setText(R.string.progress_processing);
            progressBarHelper.showProgress(true);
            try {
                String url = getString(R.string.service_url) + getString(R.string.JSONLogin);
                // Encoding stops user input from splitting the form; "a b&c" is sent as "a+b%26c".
                // The token resource is sent without encoding.
                String urlParameters = "TokenId=" + getString(R.string.tokenid)
                        + "&UserName=" + URLEncoder.encode(mUserNameView.getText().toString(), "UTF-8")
                        + "&Password=" + URLEncoder.encode(mPasswordView.getText().toString(), "UTF-8");
                mActionTask = new ActionTask();
                mActionTask.execute(url, urlParameters);
            } catch (IOException ex) {
                progressBarHelper.showProgress(false);
                Toast.makeText(context, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private static boolean isValidId(String id) {
        // Rejects "", which is what optString returns for a missing field, and the values "0" and
        // "-1"; "17" passes.
        return !id.isEmpty() && !"0".equals(id) && !"-1".equals(id);
    }

    public class ActionTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // Runs on the worker thread; the reply body comes back as text for onPostExecute.
                return WebServiceUtility.loadWebServiceFromNetwork(params);
            } catch (IOException ex) {
                // A failed connection becomes the connection_error text, which is not a JSON
                // object, so onPostExecute shows it as the toast.
                return getString(R.string.connection_error);
            }
        }

        /**
         * A record with a valid SalesmanId is a salesman's, else one with a valid CustomerID is a
         * customer's; anything else is refused with the service's Message.
         */
        @Override
        protected void onPostExecute(String result) {
            // Cleared first, so the user can try again whatever the reply turns out to be.
            mActionTask = null;
            progressBarHelper.showProgress(false);
            String message = result;
            try {
                // nextValue accepts any JSON value, so an array or bare text is let through here
                // and ends in the toast.
                Object json = new JSONTokener(result).nextValue();
                if (json instanceof JSONObject) {
                    JSONObject account = (JSONObject) json;
                    message = account.optString("Message");
                    // The salesman id is checked first, so a reply with valid values for both ids
                    // logs in a salesman.
                    if (isValidId(account.optString("SalesmanId"))) {
                        SalesmanModel.setSalesman(context, account);
                        loggedIn(SalesmanActivity.class);
                        return;
                    }
                    if (isValidId(account.optString("CustomerID"))) {
                        // Any stored salesman is dropped before the customer is saved, so the
                        // customer home reads only the new record.
                        SalesmanModel.removeSalesman(context);
                        CustomerModel.setCustomer(context, account);
                        loggedIn(CustomerActivity.class);
                        return;
                    }
                }
            } catch (Exception ex) {
                // A reply that does not parse is logged, and the toast below still shows the raw
                // reply.
                ex.printStackTrace();
            }
            // Reached with the raw reply when it was not a JSON object, or with the service's
            // Message when neither id was valid.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onCancelled() {
            mActionTask = null;
            progressBarHelper.showProgress(false);
        }
    }

    /**
     * Registers this install for push messages with the user's ids, then opens the home screen.
     */
    private void loggedIn(Class<?> home) {
        // The service is started before the home screen, after the record it registers with has
        // been saved.
        startService(new Intent(context, GcmRegistrationIntentService.class));
        startActivity(new Intent(context, home));
    }
}
