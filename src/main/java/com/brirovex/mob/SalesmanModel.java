/*
 * Holds the logged-in salesman's ids and credentials and persists them as one JSON object in
 * shared preferences through JSONSharedPreferences. setSalesman clears both the salesman and the
 * customer entries before saving, so a stored customer login does not sit beside a salesman one.
 * getSalesman rebuilds a model from the stored entry, and removeSalesman clears both entries.
 */
package com.brirovex.mob;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

public class SalesmanModel implements Serializable{

	private static final long serialVersionUID = 1L;

	public static final String SALESMAN_PREFS_NAME = "SalesmanModel";
	public static final String CUSTOMER_PREFS_NAME = "CustomerModel";
	/**
	 * The blank defaults a caller gets from getSalesman when nothing valid is stored; wholesaleId
	 * and CustomerType stay null in that case.
	 */
	private String SalesmanId = "";
	private String CustomerType;
	private String userName = "";
	private String password = "";
	private String wholesaleId;
	private String Id = "";
	
	public SalesmanModel(String wholesaleId, String salesmanId, String customerType, String userName, String password) {
		this.SalesmanId = salesmanId;
		this.CustomerType = customerType;
		this.userName = userName;
		this.password = password;
		this.wholesaleId = wholesaleId;
	}
	
	public SalesmanModel() {
	}
	
	public static void removeSalesman(Context c){
		JSONSharedPreferences.remove(c,SALESMAN_PREFS_NAME,"");
		JSONSharedPreferences.remove(c,CUSTOMER_PREFS_NAME,"");
	}
	
	/**
	 * The object should carry the keys SalesmanId, wholesaleId, CustomerType, UserName and
	 * Password, as getSalesman reads all five.
	 */
	public static void setSalesman(Context c,JSONObject jsonObject){
		JSONSharedPreferences.remove(c,SALESMAN_PREFS_NAME,"");
		JSONSharedPreferences.remove(c,CUSTOMER_PREFS_NAME,"");
		JSONSharedPreferences.saveJSONObject(c, SALESMAN_PREFS_NAME, "", jsonObject);
	}
	
	/**
	 * Any failure, such as a missing entry or key, is swallowed and the blank model is returned.
	 */
	public static SalesmanModel getSalesman(Context c){
		SalesmanModel model = new SalesmanModel();
		try{
			JSONObject jsonObject = JSONSharedPreferences.loadJSONObject(c, SALESMAN_PREFS_NAME, "");
			String SalesmanId = jsonObject.getString("SalesmanId");
			String wholesaleId = jsonObject.getString("wholesaleId");
			String CustomerType = jsonObject.getString("CustomerType");
			String userName = jsonObject.getString("UserName");
			String password = jsonObject.getString("Password");
			// A SalesmanId of "", "-1" or "0" counts as no login, so for example "0" yields the
			// blank model.
			if(!SalesmanId.isEmpty() && SalesmanId!=null && !SalesmanId.equals("-1") && !SalesmanId.equals("0")){
				model = new SalesmanModel(wholesaleId, SalesmanId, CustomerType, userName, password);
			}
		}catch(Exception ex){
			
		}
		return model;
	}
	
	public String getSalesmanId() {
		return SalesmanId;
	}

	public void setSalesmanId(String salesmanId) {
		this.SalesmanId = salesmanId;
	}

	public String getCustomerType() {
		return CustomerType;
	}

	public void setCustomerType(String customerType) {
		this.CustomerType = customerType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	public String getWholesaleId() {
		return wholesaleId;
	}

	public void setWholesaleId(String wholesaleId) {
		this.wholesaleId = wholesaleId;
	}
}
