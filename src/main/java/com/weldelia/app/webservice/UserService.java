/*
 * Wraps account-related calls to the user web service behind one shared instance whose url is
 * fixed when the class loads. Each method sets methodName on that instance, fills a fresh
 * parameter map and returns the string result of the inherited call. Login saves its credential
 * map as loginParam on the shared instance and uses the three-argument call form. ChangePwd also
 * uses that form, with the credentials and the request data in separate maps.
 */
package com.weldelia.app.webservice;

import com.weldelia.app.util.WeldeLiaApplication;

import java.util.HashMap;

public class UserService extends AppWebHelper {

	private static UserService userService = new UserService();

	public static UserService getInstance() {
		return userService;
	}

	public static UserService getInstance(HashMap<String, String> loginParam) {
		userService.loginParam = loginParam;
		return userService;
	}

	private UserService() {
		url = WeldeLiaApplication.inlandURL + "/app/userservice.asmx";
	}

	// Login
	public String Login(String username,String password) {
		methodName = "APPLoginV4_1";
		HashMap<String, String> loginParams = new HashMap<String, String>();
		loginParams.put("UserName", username);
		loginParams.put("Sign", password);
		loginParams.put("Version", WeldeLiaApplication.versionName);

		// The map is stored on the shared instance before the request is sent. It therefore
		// remains as loginParam for later calls whatever the login result is, until something
		// replaces it.
		loginParam = loginParams;

		// The credential map goes as the second argument and null as the third; ChangePwd uses the
		// same form with its request map as the third argument.
		return call("", loginParams, null);
	}


	/**
	 * Credentials go in loginParams, and the new and old passwords go in Params. Version is only
	 * in the second map, and loginParam on the instance is left unchanged.
	 */
	public String ChangePwd(String userName, String sign, String newpwd,String oldPwd) {
		methodName = "ChangePwdV4_1";
		HashMap<String, String> loginParams = new HashMap<String, String>();
		loginParams.put("UserName", userName);
		loginParams.put("Sign", sign);

		HashMap<String, String> Params = new HashMap<String, String>();
		Params.put("NewPwd", newpwd);
		Params.put("OldPwd", oldPwd);
		Params.put("Version", WeldeLiaApplication.versionName);
		return call("", loginParams,Params);
	}


	// GetCustInfo
	public String GetCustInfo(String showinfo) {
		methodName = "GetCustInfo";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ShowInfo", showinfo);
		params.put("Version", WeldeLiaApplication.versionName);
		// Passes "CustInfo" as the first argument to call, as BusinessStatistic passes
		// "Statistics"; the other requests here pass an empty string.
		return call("CustInfo", params);
	}

	// GetAnonymousUsers
	public String GetAnonymousUsers(String imie,String province,String city) {
		methodName = "GetAnonymousUsers";
		HashMap<String, String> Params = new HashMap<String, String>();
		// The key spelling IMIE is exactly what gets sent, so renaming it changes the request.
		Params.put("IMIE", imie);
		Params.put("Province", province);
		Params.put("City", city);
		Params.put("Version", WeldeLiaApplication.versionName);
		return call("", Params);
	}

	// SendVerificationCode
	public String SendVerificationCode(String mobile) {
		methodName = "SendVerificationCode";
		HashMap<String, String> Params = new HashMap<String, String>();
		Params.put("Mobile", mobile);
		Params.put("Version", WeldeLiaApplication.versionName);
		return call("", Params);
	}

	// AppRegister
	public String AppRegister(String mobile,String pwd,String verCode,String temUserName,String temPwd) {
		methodName = "AppRegister";
		HashMap<String, String> Params = new HashMap<String, String>();
		Params.put("Mobile", mobile);
		Params.put("PassWord", pwd);
		Params.put("VerificationCode", verCode);
		Params.put("TempUserName", temUserName);
		Params.put("TempPassWord", temPwd);
		Params.put("Version", WeldeLiaApplication.versionName);
		return call("", Params);
	}

	// FindPassWord
	public String FindPassWord(String mobOrEma,String userName) {
		methodName = "FindPassWord";
		HashMap<String, String> Params = new HashMap<String, String>();
		Params.put("MobileOrEmail", mobOrEma);
		Params.put("UserName", userName);
		Params.put("Version", WeldeLiaApplication.versionName);
		return call("", Params);
	}

	// BusinessStatistic
	public String BusinessStatistic(String startdate, String enddate) {
		methodName = "BusinessStatistic";
		HashMap<String, String> params = new HashMap<String, String>();
		// Dates are passed on as the given strings with no format or order check, so an end date
		// before the start date is sent as is.
		params.put("StartDate", startdate);
		params.put("EndDate", enddate);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("Statistics", params);
	}
}
