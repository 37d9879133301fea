/*
 * Client for the international booking service. verifyPrice, getRefundStipulate and createOrder
 * each send one caller-built XML document under a single key, together with the user name and app
 * version. Each returns the reply XML unparsed. Like the other services, it is a single eager
 * instance whose url is fixed in the constructor and whose methodName is rewritten by every
 * method.
 */
package com.weldelia.app.international.webservice;

import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.webservice.AppWebHelper;

import java.util.HashMap;

/**
 * 国际订单. Each call carries a whole XML document built by the caller (with XStream) as one
 * BusinessInfo attribute, escaped like every attribute value; the replies are XML.
 */
public class InterOrderService extends AppWebHelper {

	/**
	 * Built when the class loads, so WeldeLiaApplication.inlandURL must already be set.
	 */
	private static InterOrderService interOrderService = new InterOrderService();

	public static InterOrderService getInstance() {
		return interOrderService;
	}

	private InterOrderService() {
		// The url is fixed at construction, so changing inlandURL later does not move an instance
		// that is already built.
		url = WeldeLiaApplication.inlandURL + "/app/InterOrderService.asmx";
	}

	/**
	 * 生成订单: orderXml is an <orderline> document (flights, passengers, prices, contact phone).
	 * The reply is an <orderline> with Code, Message and result/orderno.
	 */
	public String createOrder(String orderXml, String userName) {
		methodName = "createOrder";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserName", userName);
		params.put("Order", orderXml);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}

	/**
	 * 验价: sgsXml is an <sgs> document (passenger type and the segments). The reply is a
	 * <validatefare> whose price reads "P:fare,T:tax,".
	 */
	public String verifyPrice(String sgsXml, String userName) {
		methodName = "verifyPrice";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserName", userName);
		// The document is sent under the key Segments, not under its root name.
		params.put("Segments", sgsXml);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}

	/**
	 * 退改签规定: fareruleXml is <farerule><farebasis>fare basis^yyyy-MM-dd</farebasis></farerule>.
	 * The reply is a <farerule> whose Content is HTML.
	 */
	public String getRefundStipulate(String fareruleXml, String userName) {
		methodName = "getRefundStipulate";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserName", userName);
		// The whole <farerule> document travels as the value of the single FareRule key.
		params.put("FareRule", fareruleXml);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}
}
