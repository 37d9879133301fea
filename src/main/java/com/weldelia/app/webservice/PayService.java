/*
 * Sends payment and withholding-contract requests to PayService.asmx on the inland host. Each
 * method sets methodName on the shared instance, builds a map of attributes and calls with
 * paramName Pay. The login map set through getInstance(loginParam) is added as the login element.
 * Several methods also put a user name and sign in the business map, so those values travel next
 * to the login element.
 */
package com.weldelia.app.webservice;

import com.weldelia.app.util.WeldeLiaApplication;

import java.util.HashMap;

/**
 * 支付
 */
public class PayService extends AppWebHelper {

	/**
	 * Built when the class loads, so WeldeLiaApplication.inlandURL must already be set.
	 */
	private static PayService payService = new PayService();

	public static PayService getInstance() {
		return payService;
	}

	/**
	 * Replaces loginParam on the shared instance for all later calls.
	 */
	public static PayService getInstance(HashMap<String, String> loginParam) {
		payService.loginParam = loginParam;
		return payService;
	}

	private PayService() {
		url = WeldeLiaApplication.inlandURL + "/app/PayService.asmx";
	}

	/**
	 * 支付订单支付接口
	 */
	public String AutoPayForOrder(String orderno) {
		// The "Pay" paramName wraps every request in this class in <WeldeLiaPayRequest>.
		methodName = "AutoPayForOrder";
		HashMap<String, String> params = new HashMap<String, String>();
		// The leading space in a key adds one more space before the attribute in the XML, e.g. two
		// spaces before OrderNo=. XML treats that whitespace the same, so the attribute name is
		// still OrderNo.
		params.put(" OrderNo", orderno);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("Pay", params);
	}

	/**
	 * 判断是否有签约
	 */
	public String isCanAutoPay(String user, String pwd, String paytype) {
		// Username and Sign here come from the arguments, not from loginParam.
		methodName = "IsCanAutoPay";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(" Username", user);
		params.put(" Sign", pwd);
		params.put(" PayType", paytype);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("Pay", params);
	}

	/**
	 * 是否可以签约免密支付
	 */
	public String ifPreContract(String user, String pwd, String account, String payType) {
		methodName = "PreContract";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(" Username", user);
		params.put(" Sign", pwd);
		params.put(" WithholdAccount", account);
		params.put(" PayType", payType);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("Pay", params);
	}

	/**
	 * 自动签约接口,用户名,签名,账户,支付类型
	 */
	public String autoPayContract(String userName, String sign, String account, String payType) {
		methodName = "AutoPayContract";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Username", userName);
		params.put("Sign", sign);
		params.put("WithholdAccount", account);
		params.put("PayType", payType);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("Pay", params);
	}

	
	
	
	/**
	 * 自动签约+支付接口,用户名,签名,账户,支付类型
	 */
	public String autoPayContractByPayOrder(String user,String sign,String account,String payType,String orderNo) {
		// Combines contract and payment in one call: the four contract attributes plus OrderNo.
		methodName = "AutoPayContractByPayOrder";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Username", user);
		params.put("Sign", sign);
		params.put("WithholdAccount", account);
		params.put("PayType", payType);
		params.put("OrderNo", orderNo);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("Pay", params);
	}

	/**
	 * 设置当卡密接口
	 */
	public String setDkPwd(String user, String pwd, String paypwd) {
		// Sends the same three values that payPwdValidation sends, to AddPayPassword instead of
		// PayPasswordValidation.
		methodName = "AddPayPassword";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(" Username", user);
		params.put(" Sign", pwd);
		params.put(" PayPassword", paypwd);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("Pay", params);
	}

	/**
	 * 验证当卡密接口
	 */
	public String payPwdValidation(String userName, String sign, String payPassword) {
		methodName = "PayPasswordValidation";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Username", userName);
		params.put("Sign", sign);
		params.put("PayPassword", payPassword);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("Pay", params);
	}
}
