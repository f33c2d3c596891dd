/*
 * Holds a customer record read from shared preferences as a flat map from JSON field names to
 * text. setCustomer saves the record that the login call returned, getCustomer reads it back, and
 * removeCustomer deletes it. Getters return "" for any field that is missing or JSON null, so
 * callers never get null from them.
 */
package com.brirovex.mob;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logged-in customer data: the service's customer record, kept as one JSON object in shared
 * preferences under CUSTOMER_PREFS_NAME. A missing or JSON null field reads as "".
 */
public class CustomerModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only fields with non-null values are stored; every value is kept as text.
	 */
	private final HashMap<String, String> values = new HashMap<String, String>();

	private CustomerModel(JSONObject jsonObject) {
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// isNull is true for a missing key and for JSON null, and such a key is left out so
			// that get returns "" for it.
			if (!jsonObject.isNull(key)) {
				// optString turns non-text values into text; a number 25 is stored as "25".
				values.put(key, jsonObject.optString(key));
			}
		}
	}

	/**
	 * Returns null when no customer is stored.
	 */
	public static CustomerModel getCustomer(Context c) {
		try {
			// A missing preference loads as "{}", which has no CustomerID, so null is returned.
			JSONObject jsonObject = JSONSharedPreferences.loadJSONObject(c, SalesmanModel.CUSTOMER_PREFS_NAME, "");
			return jsonObject.has("CustomerID") ? new CustomerModel(jsonObject) : null;
		} catch (JSONException ex) {
			// Stored text that does not parse as a JSON object also counts as no customer.
			return null;
		}
	}

	public static void setCustomer(Context c, JSONObject jsonObject) {
		// Replaces any record saved before, under the same empty key that getCustomer reads.
		JSONSharedPreferences.saveJSONObject(c, SalesmanModel.CUSTOMER_PREFS_NAME, "", jsonObject);
	}

	public static void removeCustomer(Context c) {
		JSONSharedPreferences.remove(c, SalesmanModel.CUSTOMER_PREFS_NAME, "");
	}

	private String get(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	/**
	 * Each getter reads one field name as the service sends it; a wrong name gives "" and no
	 * error.
	 */
	public String getCustomerID() { return get("CustomerID"); }
	public String getCompanyName() { return get("CompanyName"); }
	public String getFirstName() { return get("FirstName"); }
	public String getLastName() { return get("LastName"); }
	public String getAddress() { return get("Address"); }
	public String getCity() { return get("City"); }
	public String getState() { return get("State"); }
	public String getZip() { return get("Zip"); }
	public String getPhone() { return get("Phone"); }
	public String getTaxID() { return get("TaxID"); }
	public String getUserName() { return get("UserName"); }
	public String getPassword() { return get("Password"); }
	public String getSecurityQuestion() { return get("SecurityQuestion"); }
	public String getSecurityAnswer() { return get("SecurityAnswer"); }
	public String getEmailAddress() { return get("EmailAddress"); }
	public String getFax() { return get("Fax"); }
	public String getWebSite() { return get("WebSite"); }
	public String getAdditionalInformation() { return get("AdditionalInformation"); }
	public String getTobaccoID() { return get("TobaccoID"); }
	public String getFavorStatus() { return get("FavorStatus"); }
	public String getPriceCategory() { return get("PriceCategory"); }
}
