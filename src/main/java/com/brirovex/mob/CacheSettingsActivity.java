/*
 * Lets the user set how many days wholesale product data stays cached, and clear that cache. On
 * create it reads the day count from the "WS_DAY" preferences under key "WIdDays", seeds "3" when
 * nothing is stored, and shows the value in an editable field. Both buttons check that the field
 * is not empty and then ask for confirmation. Only the positive answer removes the stored products
 * under "WS_Product" and saves the field's text as the new day count. The nested ActionTask sends
 * a request through WebServiceUtility, reads Message and Id from the JSON reply, and on success
 * opens the login screen.
 */
package com.brirovex.mob;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class CacheSettingsActivity extends AppCompatActivity {

    /**
     * Preference file whose wholesale product entries clearCache removes.
     */
    public static final String PREFS_NAME = "WS_Product";
    /**
     * Separate preference file holding the cache-day count under key "WIdDays", so clearing
     * products leaves the count in place.
     */
    public static final String PREFS_NAME_DAY = "WS_DAY";

    /**
     * Day count kept as text, exactly as read from preferences.
     */
    private String numOfDays = "";

    private CustomerModel model;

    // Interface variables
    private View mFormView;
    private View mStatusView;
    private TextView mStatusMessageView;
    private EditText mCacheDaysView;
    private ProgressBarHelper progressBarHelper;

    private Context context = null;
    /**
     * Non-null only while a request runs; onPostExecute and onCancelled reset it.
     */
    private CacheSettingsActivity.ActionTask mActionTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_settings);
        // Show the Up button in the title bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        // Get Customer
        model = CustomerModel.getCustomer(context);

        // Interface variables
        mFormView = findViewById(R.id.cacheSettings_form);
        mStatusView = findViewById(R.id.cacheSettings_status);
        mStatusMessageView = (TextView) findViewById(R.id.cacheSettings_status_message);
        progressBarHelper = new ProgressBarHelper(this, mStatusView, mFormView);

        // The value is stored as a string, and the field shows it unchanged.
        numOfDays = JSONSharedPreferences.loadValue(context, PREFS_NAME_DAY, "WIdDays");

        // With nothing stored, the default "3" is written and then read back, so the field shows
        // what preferences now hold.
        if(numOfDays == null || numOfDays.isEmpty()){
            JSONSharedPreferences.saveValue(context, PREFS_NAME_DAY, "WIdDays", "3");
            numOfDays = JSONSharedPreferences.loadValue(context, PREFS_NAME_DAY, "WIdDays");
        }

        mCacheDaysView = (EditText) findViewById(R.id.cacheDays);
        mCacheDaysView.setText(numOfDays);

        // Both buttons take the same validation and confirmation path, and neither writes
        // preferences before the user confirms.
        findViewById(R.id.btnClearCache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptClearCache();
            }
        });

        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptClearCache();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the action bar shows only the Up button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves like Back, returning to whatever screen opened this one.
                super.onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private void showLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * The only check is emptiness. The text is not parsed as a number here, so any non-empty input
     * goes on to the dialog.
     */
    public void attemptClearCache() {

        // Reset errors.
        mCacheDaysView.setError(null);

        // Check for a valid days to cache by the user .
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(mCacheDaysView.getText().toString())) {
            mCacheDaysView.setError(getString(R.string.error_field_required));
            focusView = mCacheDaysView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the form field with the error.
            focusView.requestFocus();
        } else {
            showAlertDialog();
        }
    }

    /**
     * Labels and listeners are passed negative first, then positive, in matching order.
     */
    private void showAlertDialog(){
        DialogUtil.setPopUp(this,
                getString(R.string.cache_settings_required_dialog_title),
                getString(R.string.cache_settings_required_dialog_message),
                getString(R.string.required_dialog_negative_button),
                getString(R.string.required_dialog_positive_button),
                answerNegative, answerPositive);
    }

    /**
     * Confirming the dialog is the only route from the buttons to clearCache.
     */
    DialogInterface.OnClickListener answerPositive = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            clearCache();
        }
    };

    DialogInterface.OnClickListener answerNegative = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };

    /**
     * Products are removed first, then the day count is saved. If the field is empty, it falls
     * back to "3" before saving. For example, with "5" in the field, "5" is stored and the toast
     * ends "set to 5 day(s)".
     */
    public void clearCache(){
        JSONSharedPreferences.removeAllWholesaleProducts(context,PREFS_NAME,"");
        if(TextUtils.isEmpty(mCacheDaysView.getText().toString())){
            mCacheDaysView.setText("3");
        }
        JSONSharedPreferences.saveValue(context, PREFS_NAME_DAY, "WIdDays", mCacheDaysView.getText().toString());
        Toast.makeText(context, "Wholesale products cache successfully cleared and set to " + mCacheDaysView.getText().toString() +" day(s)", Toast.LENGTH_SHORT).show();
    }

    /**
     * The string parameters are handed unchanged to WebServiceUtility.loadWebServiceFromNetwork.
     * The reply text is then interpreted as a JSON object.
     */
    public class ActionTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            String result = null;
            try {
                // If an exception occurs, the task cancels itself. Android then calls onCancelled
                // instead of onPostExecute, so the connection_error text is returned but never
                // parsed.
                result = WebServiceUtility.loadWebServiceFromNetwork(urls);
            } catch (Exception ex){
                Toast.makeText(context, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                mActionTask.cancel(true);
                progressBarHelper.showProgress(false);
                result = context.getResources().getString(R.string.connection_error);
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            // success stays false unless the reply is a JSON object whose Id is not null, "-1" or
            // "0". Only Id decides the outcome. For example, Id "42" opens login, while Id "0"
            // shows the Message text. A missing key makes getString throw, which lands in the
            // catch below with success still false.
            Boolean success = false;
            // Cleared before parsing so another request can start.
            mActionTask = null;
            progressBarHelper.showProgress(false);

            String message = "";
            if (result != null && !result.isEmpty()) {
                try {
                    Object json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) json;
                        message = jsonObject.getString("Message");
                        String Id = jsonObject.getString("Id");
                        String Succeed = jsonObject.getString("Succeed");
                        if(Id == null || "-1".equals(Id) || "0".equals(Id))
                            success = false;
                        else
                            success = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            // Login is opened because the success text says the changes apply only after the next
            // login.
            if (success) {
                Toast.makeText(context, "Data was updated successfully. Changes will take effect after next login.", Toast.LENGTH_SHORT).show();
                showLogin();
            }
            else {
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
