/*
 * Customer record with id, organization, KPI and product-list profile ids, class, business-circle
 * level and location; its one behaviour is writing a new location to the database.
 */
package selbeRex.mobile.android.model;

import selbeRex.mobile.android.db.DBManager;

import java.io.Serializable;

public class Customer implements Serializable{
	public String customerID;
	public String customerName;
	public double longitude;
	public double latitude;
	public String orgID;
	public String measure_profile_id;
	public String customer_product_list_id;
	public String customerClassName;
	public String customerClassCode;
	public String bussinessCircleLevel;
	    	
	/**
	 * Sets only name and coordinates; customerID, orgID and the other String fields stay null.
	 */
	public Customer(String customerName, double longitude, double latitude) {
		this.customerName = customerName;
		this.longitude = longitude;
		this.latitude = latitude;
	}
	/**
	 * 构造方法 
	 * @param c_id customerID 
	 * @param c_name  
	 * @param o_id orgID
	 * @param measure_profile_id 
	 * @param customer_product_list_id 
	 * @param longitude
	 * @param latitude
	 * @param className 客户等级
	 */
	
	public Customer(String c_id, String c_name, String o_id,String measure_profile_id,String customer_product_list_id,double longitude, double latitude, String className, String classCode, String bussinessCircleLevel) {
		customerID = c_id;
		customerName = c_name;
		orgID = o_id;
		this.measure_profile_id = measure_profile_id;
		this.customer_product_list_id = customer_product_list_id;
		this.longitude = longitude;
		this.latitude = latitude;
		customerClassName = className;
		customerClassCode = classCode;
		this.bussinessCircleLevel = bussinessCircleLevel;
	}

	/**
	 * Writes the coordinates to the stored customer keyed by customerID, which must be set; this
	 * object's longitude and latitude fields are left unchanged.
	 */
	public void iniCustomerLocation(double longitude, double latitude){
		DBManager.updateCustomerLocation(customerID,longitude,latitude);
	}
}
