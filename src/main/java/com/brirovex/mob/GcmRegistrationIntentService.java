/*
 * Handles each start intent by reading the token that GcmInstanceIDListenerService saved under
 * registration_id, resetting SENT_TOKEN_TO_SERVER to false and posting the token to the backend
 * with a customer or salesman id. The REGISTRATION_COMPLETE local broadcast is sent right after
 * the request starts, before any reply arrives. ActionTask later parses the reply, stores the
 * outcome in SENT_TOKEN_TO_SERVER and shows the server's message on failure. The flag becomes true
 * only through a successful reply, so a cancelled or failed request leaves it false.
 */
package com.brirovex.mob;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;
import org.json.JSONTokener;

public class GcmRegistrationIntentService extends IntentService
{
    private  static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};
    /**
     * Set to the base context in onHandleIntent before the request starts; ActionTask uses it for
     * the preferences write and for toasts.
     */
    private Context context =null;
    /**
     * Guards against a second concurrent request and is cleared in onPostExecute or onCancelled.
     */
    private ActionTask mActionTask = null;

    public GcmRegistrationIntentService() {
        // The name passed to IntentService is used for its worker thread, which handles start
        // intents one at a time.
        super(TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try
        {
            context = getBaseContext();
            // Null when no token has been saved yet; sendRegistrationToServer then sends nothing,
            // but the broadcast below still goes out.
            String token = getTokenFromPrefs();
            Log.i(TAG, "GCM Registration Token: " + token);

            // Not sent until ActionTask records the server's answer.
            sharedPreferences.edit().putBoolean(GcmPreferences.SENT_TOKEN_TO_SERVER, false).apply();
            sendRegistrationToServer(token);
        }
        catch (Exception e)
        {
            // Any exception while reading the token or starting the request is logged, and the
            // flag is set back to false.
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(GcmPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }

        // Notify listeners that registration has completed.
        Intent registrationComplete = new Intent(GcmPreferences.REGISTRATION_COMPLETE);

        // Sent whether or not a request was started; when it arrives the flag is still false, and
        // it becomes true only after ActionTask gets a successful reply.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }

    private String getTokenFromPrefs() {
        // Reads the key written by GcmInstanceIDListenerService.saveTokenToPrefs, with null as the
        // default.
        return PreferenceManager.getDefaultSharedPreferences(this).getString("registration_id", null);
    }


    /**
     * Sends the registration token to the backend service.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {

        // A customer with a non-empty user name is preferred over a salesman; unset ids are sent
        // as "0", so customer 42 gives CustomerId=42&SalesmanId=0.
        CustomerModel model =   CustomerModel.getCustomer(this);
        String wholesaleId = getString(R.string.wholesaleId);
        String customerId = "0";
        String salesmanId = "0";

        if(model!=null && !model.getUserName().isEmpty()){
            customerId = model.getCustomerID();
        }else{
            SalesmanModel mSalesmanModel = SalesmanModel.getSalesman(this);
            if(mSalesmanModel!=null && !mSalesmanModel.getUserName().isEmpty()){
                salesmanId = mSalesmanModel.getSalesmanId();
            }
        }


        // No request is sent for a null or empty token or while an earlier request is still
        // running.
        if(mActionTask== null && !TextUtils.isEmpty(token)){

            mActionTask = new ActionTask();

            String localhostURL = getString(R.string.service_url);
            String jsonHeaderText = getString(R.string.JSONRegisterForGcm);

            String serviceURL = localhostURL + jsonHeaderText;
            String TokenId = getString(R.string.tokenid);
            String AppId = getString(R.string.API_KEY);
            String SenderId = getString(R.string.SenderId);
            String AppName = getString(R.string.app_name);
            // Turns the HTML entity that the app_name resource may contain into a plain ampersand,
            // so "A &amp; B" becomes "A & B" before encoding.
            if(AppName.contains("&amp;")){

                AppName = AppName.replace("&amp;","&");
            }


            // The app name and the token are encoded, so an & in either stays inside its field.
            String postBody = "TokenId=" + TokenId + "&CustomerId=" + customerId + "&WholesaleId=" + wholesaleId +
                    "&SalesmanId=" + salesmanId + "&AppId="+AppId + "&AppName=" + Uri.encode(AppName) + "&SenderId=" + SenderId + "&token=" + Uri.encode(token);

            // The URL comes first and the body second, the order in which doInBackground passes
            // them to loadWebServiceFromNetwork.
            String[] strings = {serviceURL, postBody};

            mActionTask.execute(strings);
        }
    }

    public class ActionTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... strings) {

            String responseString = null;
            try {
                responseString = WebServiceUtility.loadWebServiceFromNetwork(strings);
            }
            catch (Exception e){
                WebServiceUtility.showErrorOnMainThread(context, e, null);
                // Cancelling sends the task to onCancelled, so SENT_TOKEN_TO_SERVER keeps the
                // false value written in onHandleIntent.
                mActionTask.cancel(true);
                responseString = getResources().getString(R.string.connection_error);
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {

            Boolean success = false;
            mActionTask = null;
            String message = "";

            if(s!= null && !s.isEmpty()) {

                try {

                    Object json = new JSONTokener(s).nextValue();

                    if (json instanceof JSONObject){

                        JSONObject jObject = (JSONObject) json;
                        // Each getString throws on a missing key, so a reply without Message, Id,
                        // Succeed, CustomerType or SalesmanId ends in the catch with success still
                        // false.
                        message = jObject.getString("Message");
                        String Id = jObject.getString("Id");
                        jObject.getString("Succeed");
                        jObject.getString("CustomerType");
                        jObject.getString("SalesmanId");

                        // An Id of -1 or 0 marks a rejected registration; any other value, such as
                        // 15, counts as success.
                        if(Id != null && !"-1".equals(Id) && !"0".equals(Id)){
                            success = true;
                        }
                        else{
                            success = false;
                        }
                    }

                } catch (Exception e) {
                    // log the error message
                    e.printStackTrace();
                    Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

            }

            // Written on every completed reply, so a parse error or a rejected Id stores false and
            // a successful reply stores true.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(GcmPreferences.SENT_TOKEN_TO_SERVER, success).apply();
            if(!success ) {
                // If the reply could not be read, message is still "", so this toast shows no
                // text.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onCancelled() {
            // On cancellation the flag is not written and keeps the false set at the start of
            // onHandleIntent.
            mActionTask = null;
        }
    }

}
