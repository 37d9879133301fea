/*
 * Client for the international order management service. Each method names the remote method in
 * the inherited methodName, packs its arguments and the shared Version into a new map, and hands
 * them to the inherited call. It returns the raw reply text for the caller to parse. Because
 * methodName is written just before every call, that field names the method most recently invoked
 * on the one shared instance.
 */
package com.weldelia.app.international.webservice;

import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.webservice.AppWebHelper;

import java.util.HashMap;

/**
 * 国际订单管理. The replies are JSON (GuojiOrder, OrderDetial, Tuifeires).
 */
public class InterOrderManagerService extends AppWebHelper {

	/**
	 * Built when the class loads, so WeldeLiaApplication.inlandURL must already be set.
	 */
	private static InterOrderManagerService interOrderManagerService = new InterOrderManagerService();

	/**
	 * Returns the instance built eagerly when the class loads; the constructor is private, so this
	 * is the only way to get one.
	 */
	public static InterOrderManagerService getInstance() {
		return interOrderManagerService;
	}

	private InterOrderManagerService() {
		// The service path is appended to the base as is, so a base that ends in a slash gives a
		// doubled slash.
		url = WeldeLiaApplication.inlandURL + "/app/InterOrderManagerService.asmx";
	}

	/**
	 * 订单列表: one page (pageIndex from 0) of the user's orders, filtered by status code ("" for
	 * all), a search text and a yyyy-M-d date range ("" for none).
	 */
	public String getOrderList(String userName, String orderStatus, String queryValue, String startDate,
			String endDate, String pageSize, String pageIndex) {
		methodName = "getOrderList";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserName", userName);
		params.put("OrderStatus", orderStatus);
		params.put("QueryValue", queryValue);
		params.put("StartDate", startDate);
		params.put("EndDate", endDate);
		params.put("PageSize", pageSize);
		params.put("PageIndex", pageIndex);
		// Version comes from the application's versionName, which stays null if onCreate could not
		// read the package info.
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}

	/**
	 * 订单详情
	 */
	public String getOrderDetial(String userName, String orderNo) {
		methodName = "getOrderDetial";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserName", userName);
		params.put("OrderNo", orderNo);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}

	/**
	 * 申请退票: passengerNames are joined with "|"; causeType is the reason code "2".."5".
	 */
	public String guojiTuipiao(String userName, String orderNo, String remark, String passengerNames,
			String causeType) {
		methodName = "guojiTuipiao";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserName", userName);
		params.put("OrderNo", orderNo);
		params.put("Remark", remark);
		params.put("PassengerNames", passengerNames);
		params.put("CauseType", causeType);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}
}
