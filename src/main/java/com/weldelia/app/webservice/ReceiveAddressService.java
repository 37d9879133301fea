/*
 * Sends the user's delivery-address requests (list, add, update and delete) to the address web
 * service. As with the other services here, one eagerly created instance is shared. Each method
 * sets methodName on it, builds a new parameter map that includes the version name, and returns
 * the string from the inherited call.
 */
package com.weldelia.app.webservice;

import com.weldelia.app.util.WeldeLiaApplication;

import java.util.HashMap;

public class ReceiveAddressService extends AppWebHelper {

	private static ReceiveAddressService receiveAddressService = new ReceiveAddressService();

	public static ReceiveAddressService getInstance() {
		return receiveAddressService;
	}

	/**
	 * Overwrites the login parameters on the single shared instance, which affects all later
	 * requests made through either getInstance.
	 */
	public static ReceiveAddressService getInstance(HashMap<String, String> loginParam) {
		receiveAddressService.loginParam = loginParam;
		return receiveAddressService;
	}

	private ReceiveAddressService() {
		// The address is fixed once, when the class initialises, from inlandURL plus the
		// address-service path.
		url = WeldeLiaApplication.inlandURL + "/app/UserSentAddress.asmx";
	}

	/**
	 * There are no filter arguments: the map carries only Version.
	 */
	public String GetUserSentAddressList() {
		methodName = "GetUserSentAddressList";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}

	/**
	 * 
	 * @param province
	 *            省
	 * @param city
	 *            市
	 * @param district
	 *            区
	 * @param address
	 *            地址
	 * @param zip
	 *            邮编
	 * @param contact
	 *            收件人
	 */
	public String AddUserSentAddress(String province, String city,
			String district, String address, String zip, String contact) {

		// Add and update send the same six address keys; update differs only by the extra ID key.
		methodName = "AddUserSentAddress";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Province", province);
		params.put("City", city);
		params.put("District", district);
		params.put("Address", address);
		params.put("Zip", zip);
		params.put("Contact", contact);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}

	/**
	 * 
	 * @param vid
	 *            地址id
	 * @param province
	 *            省
	 * @param city
	 *            市区
	 * @param district
	 *            区
	 * @param address
	 *            地址
	 * @param zip
	 *            邮编
	 * @param contact
	 *            收件人
	 */
	public String UpdateUserSentAddress(String vid, String province,
			String city, String district, String address, String zip,
			String contact) {

		methodName = "UpdateUserSentAddress";

		HashMap<String, String> params = new HashMap<String, String>();
		// The address id goes under the key ID here, while DeleteUserSentAddress sends it under
		// IDS.
		params.put("ID", vid);
		params.put("Province", province);
		params.put("City", city);
		params.put("District", district);
		params.put("Address", address);
		params.put("Zip", zip);
		params.put("Contact", contact);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}

	/**
	 * 
	 * @param id
	 *            地址id
	 */
	public String DeleteUserSentAddress(String id) {

		methodName = "DeleteUserSentAddress";

		HashMap<String, String> params = new HashMap<String, String>();
		// The single id is sent under the key IDS, and the string is passed through unchanged.
		params.put("IDS", id);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}
}
