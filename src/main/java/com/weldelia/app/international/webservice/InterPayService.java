/*
 * Client for paying international orders by withholding from a bound account. ifAlipaySigned
 * checks an account, queryAndBind ties it to a user, and withholdPay charges one order. Each
 * method builds a fresh parameter map with Version and returns the raw JSON reply.
 */
package com.weldelia.app.international.webservice;

import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.webservice.AppWebHelper;

import java.util.HashMap;

/**
 * 国际订单代扣支付. The replies are JSON (InterPayResponse): ResponseBody.Code "true" for yes,
 * else ResponseBody.Message says why, or for ifAlipaySigned is the signing page's address.
 */
public class InterPayService extends AppWebHelper {

	/**
	 * Built when the class loads, so WeldeLiaApplication.inlandURL must already be set.
	 */
	private static InterPayService interPayService = new InterPayService();

	public static InterPayService getInstance() {
		return interPayService;
	}

	private InterPayService() {
		url = WeldeLiaApplication.inlandURL + "/app/InterPayService.asmx";
	}

	/**
	 * 账户是否已签约代扣
	 */
	public String ifAlipaySigned(String payAccount, String payType) {
		// No UserName is sent here; only the account and the pay type identify what is checked.
		methodName = "ifAlipaySigned";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PayAccount", payAccount);
		params.put("PayType", payType);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}

	/**
	 * 查询签约并绑定到用户
	 */
	public String queryAndBind(String payAccount, String payType, String userName) {
		methodName = "queryAndBind";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PayAccount", payAccount);
		params.put("PayType", payType);
		params.put("UserName", userName);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}

	/**
	 * 代扣支付订单
	 */
	public String withholdPay(String orderNo, String userName, String payType) {
		// OrderNo is the order number that appears under result/orderno in the createOrder reply.
		methodName = "withholdPay";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OrderNo", orderNo);
		params.put("UserName", userName);
		params.put("PayType", payType);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}
}
