/*
 * Collects a walk-in customer's company, address, city, state, zip and phone, then opens
 * SOrderActivity with them as intent extras; no network call is made. The state is picked from a
 * spinner whose labels come from one string array. The code stored in usState comes from a second
 * array at the same index. WholesaleId and PriceCategory are taken from the launching intent and
 * forwarded unchanged. Only the company name is required.
 */
package com.brirovex.mob;

import android.content.Context;
import android.content.Intent;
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

/**
 * Screen for entering a generic customer before creating a sales order.
 */
public class GenericCustomerActivity extends AppCompatActivity {
    private Context context = null;
    /**
     * Starting code until the spinner reports a selection; attemptRegister rereads the spinner
     * anyway.
     */
    private String usState = "MI";
    /**
     * Indexed by spinner position, so it must list the same states in the same order as
     * usStatesArray. If the orders differ, the wrong code is saved; if the array is shorter, the
     * lookup throws.
     */
    private String[] usStatesValues;

    private View mStatusView;
    private View mFormView;

    // UI references.
    private TextView mStatusMessageView;
    private EditText mCompanyNameView;
    private EditText mAddressView;
    private EditText mCityView;
    private Spinner mStateView;
    private EditText mZipView;
    private EditText mPhoneView;

    private ProgressBarHelper progressBarHelper;

    /**
     * Passed in by the launching screen and only forwarded to SOrderActivity; null if that extra
     * was absent.
     */
    private String WholesaleId;
    private String PriceCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_customer);
        // set up back arrow in toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        mFormView = findViewById(R.id.genericCustomer_form);
        mStatusView = findViewById(R.id.genericCustomer_status);
        mStatusMessageView = (TextView) findViewById(R.id.genericCustomer_status_message);
        progressBarHelper = new ProgressBarHelper(this, mStatusView, mFormView);
        // set up the form

        WholesaleId = (String) getIntent().getSerializableExtra("WholesaleId");
        PriceCategory = (String) getIntent().getSerializableExtra("PriceCategory");

        // us states
        usStatesValues = getResources().getStringArray(R.array.usStatesValues);
        mStateView = (Spinner) findViewById(R.id.state_gc_spinner);
        ArrayAdapter<CharSequence> adapterS = ArrayAdapter.createFromResource(this,
                R.array.usStatesArray, android.R.layout.simple_spinner_item);
        adapterS.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStateView.setAdapter(adapterS);
        mStateView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen label's position to its code; for example, position 0 picks the
                // first entry of usStatesValues.
                usState = usStatesValues[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        mCompanyNameView = (EditText) findViewById(R.id.companyName_gc);
        mAddressView = (EditText) findViewById(R.id.address_gc);
        mCityView = (EditText) findViewById(R.id.city_gc);
        mZipView = (EditText) findViewById(R.id.zip_gc);
        mPhoneView = (EditText) findViewById(R.id.phone_gc);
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
        // No menu is inflated; only the up arrow is handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like the Back key and returns to the previous screen.
                super.onBackPressed();
                result = true;
                break;
        }
        if (!result)
            result = super.onOptionsItemSelected(item);
        return result;
    }

    //*******************************************************************************
    private void showSorder() {
        // Opens the order screen without any customer extras, unlike attemptRegister.
        Intent detailIntent = new Intent(this, SOrderActivity.class);
        startActivity(detailIntent);
    }

    //*******************************************************************************

    /**
     * Validates the form and opens the sales order screen with the entered
     * customer data. If the company name is missing, the error is shown
     * and nothing is opened.
     */
    public void attemptRegister() {
        String gCompanyName;
        String gAddress;
        String gCity;
        String gState;
        String gZip;
        String gPhone;

        // Reads the current position directly, so the saved code matches the spinner even if the
        // listener has not yet fired.
        usState = usStatesValues[mStateView.getSelectedItemPosition()];

        boolean cancel = false;
        View focusView = null;

        // Company name is required.
        if (TextUtils.isEmpty(mCompanyNameView.getText().toString())) {
            mCompanyNameView.setError(getString(R.string.error_field_required));
            focusView = mCompanyNameView;
            cancel = true;
        }
        if (cancel) {
            // There was an error; focus the first form field with an error.
            focusView.requestFocus();
        } else {
            mStatusMessageView.setText(R.string.progress_saving);
            // Every generic customer is sent with this same fixed id.
            String CustomerId = "1";
            gCompanyName = mCompanyNameView.getText().toString();
            gAddress = mAddressView.getText().toString();
            gCity = mCityView.getText().toString();
            gState = usState;
            gZip = mZipView.getText().toString();
            gPhone = mPhoneView.getText().toString();
            Intent detailIntent = new Intent(this, SOrderActivity.class);
            // The company name is sent under two keys, "CompanyName" and "gCompanyName", with the
            // same value.
            detailIntent.putExtra("CompanyName", gCompanyName);
            detailIntent.putExtra("gCompanyName",gCompanyName);
            detailIntent.putExtra("gAddress",gAddress);
            detailIntent.putExtra("gCity", gCity);
            detailIntent.putExtra("gState", gState);
            detailIntent.putExtra("gZip", gZip);
            detailIntent.putExtra("gPhone", gPhone);
            detailIntent.putExtra("WholesaleId", WholesaleId);
            detailIntent.putExtra("CustomerId", CustomerId);
            detailIntent.putExtra("PriceCategory", PriceCategory);
            // This screen is not finished, so Back from the order screen returns to the filled-in
            // form.
            startActivity(detailIntent);
        }
    }
}
