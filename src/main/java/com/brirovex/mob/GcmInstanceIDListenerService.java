/*
 * Receives Firebase instance-ID token refreshes and saves each new token in the default shared
 * preferences under registration_id, where GcmRegistrationIntentService reads it back.
 * onTokenRefresh does not contact the backend. sendRegistrationToServer picks a customer or
 * salesman id, builds a form body and starts ActionTask. ActionTask posts the body and parses the
 * JSON reply, showing the server's message whenever the returned Id is not a positive result.
 */
package com.brirovex.mob;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONObject;
import org.json.JSONTokener;

public class GcmInstanceIDListenerService extends FirebaseInstanceIdService {

    private  static final String TAG = "MyFirebaseIIDService";
    private Context context = null;
    /**
     * Non-null while a registration request runs; sendRegistrationToServer starts a new one only
     * when it is null, and both task callbacks clear it.
     */
    private ActionTask mActionTask = null;

    @Override
    public void onTokenRefresh()
    {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // Only the token is stored here; sending it is done by the registration intent service,
        // which reads the same registration_id key.
        saveTokenToPrefs(refreshedToken);


    }

    private void saveTokenToPrefs(String _token) {

        // Access Shared Preferences
        SharedPreferences preferences =

                PreferenceManager.getDefaultSharedPreferences(this);

        // get a editor
        SharedPreferences.Editor editor = preferences.edit();

        // save token
        editor.putString("registration_id", _token);

        // apply the edits!
        editor.apply();

    }

    /**
     * Sends the registration token to the backend service.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {

        // A customer with a non-empty user name takes precedence; otherwise a salesman id may be
        // sent, and any id not found stays "0".
        CustomerModel model =   CustomerModel.getCustomer(this);
        String wholesaleId = getString(R.string.wholesaleId);
        String customerId = "0";
        String salesmanId = "0";

        if(model!=null && !model.getUserName().isEmpty()){
            customerId = model.getCustomerID();
        }else{
            SalesmanModel mSalesmanModel = SalesmanModel.getSalesman(this);
            if(mSalesmanModel!=null && !model.getUserName().isEmpty()){
                salesmanId = mSalesmanModel.getSalesmanId();
            }
        }


        // A null or empty token sends nothing, as does a request that is already in progress.
        if(mActionTask== null && !TextUtils.isEmpty(token)){

            mActionTask = new GcmInstanceIDListenerService.ActionTask();

            String localhostURL = getString(R.string.service_url);
            String jsonHeaderText = getString(R.string.JSONRegisterForGcm);

            String serviceURL = localhostURL + jsonHeaderText;
            String TokenId = getString(R.string.tokenid);
            String AppId = getString(R.string.API_KEY);
            String SenderId = getString(R.string.SenderId);
            String AppName = getString(R.string.app_name);
            // The app name resource may hold the HTML entity, which is turned into a plain
            // ampersand before it goes into the body.
            if(AppName.contains("&amp;")){

                AppName = AppName.replace("&amp;","&");
            }


            // For customer 42 and no salesman, the body carries CustomerId=42&SalesmanId=0 along
            // with the app and sender identifiers and the token.
            String postBody = "TokenId=" + TokenId + "&CustomerId=" + customerId + "&WholesaleId=" + wholesaleId +
                    "&SalesmanId=" + salesmanId + "&AppId="+AppId + "&AppName=" +AppName + "&SenderId=" + SenderId + "&token=" + token;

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
                Toast.makeText(context,e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                mActionTask.cancel(true);
                // Because the task was cancelled just before, onCancelled runs instead of
                // onPostExecute, so this text is never parsed.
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
                        // Each getString throws if its key is absent, so a reply missing Message,
                        // Id, Succeed, CustomerType or SalesmanId goes to the catch; the last
                        // three values are discarded.
                        message = jObject.getString("Message");
                        String Id = jObject.getString("Id");
                        jObject.getString("Succeed");
                        jObject.getString("CustomerType");
                        jObject.getString("SalesmanId");

                        // Only an Id other than -1 or 0 counts as success; an Id of 15 succeeds,
                        // while 0 shows the server's message.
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

            // When the reply is empty or not a JSON object, message is still "", so the toast
            // shown is blank.
            if(!success ) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onCancelled() {
            mActionTask = null;
        }
    }
}
