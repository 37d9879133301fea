package com.weldelia.app.webservice;

import com.weldelia.app.util.WeldeLiaApplication;

import java.util.HashMap;

/**
 * 航班
 */
public class FlightService extends AppWebHelper {

	/**
	 * Built when the class loads, so WeldeLiaApplication.inlandURL must be set before this class is
	 * first used. The url is fixed at that moment.
	 */
	private static FlightService flightService = new FlightService();

	public static FlightService getInstance() {
		return flightService;
	}

	/**
	 * Replaces the login map for every later call on the shared instance.
	 */
	public static FlightService getInstance(HashMap<String, String> loginParam) {
		flightService.loginParam = loginParam;
		return flightService;
	}

	private FlightService() {
		url = WeldeLiaApplication.inlandURL + "/app/FlightService.asmx";
	}

	/**
	 * 获取航班列表
	 */
	public String GetFlightListV3_3(String scity, String ecity, String airline, String sdate, String cabin, String voyagetype, String usertype, String freeticket, String flighttype) {
		// methodName is a field of the shared instance. Each call sets it just before call() sends
		// the request.
		methodName = "GetFlightListV3_3";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("scity", scity);
		params.put("ecity", ecity);
		params.put("AirLine", airline);
		params.put("sdate", sdate);
		params.put("cabin", cabin);
		params.put("VoyageType", voyagetype);
		params.put("UserType", usertype);
		params.put("FreeTicket", freeticket);
		params.put("FlightType", flighttype);
		// Version always comes from WeldeLiaApplication.versionName, not from a parameter.
		params.put("Version", WeldeLiaApplication.versionName);
		// An empty paramName wraps the request in <WeldeLiaRequest>.
		return call("", params);
	}

	/**
	 * new 模式，平日特价往返
	 */
	public String GetFlightListV3_3(String scity, String ecity, String airline, String sdate, String cabin, String voyagetype, String usertype, String freeticket, String flighttype, String roundTripRequestType, String returnSDate,
			String rateWayType) {
		// Same server method as the nine-argument overload, plus three round-trip attributes.
		methodName = "GetFlightListV3_3";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("scity", scity);
		params.put("ecity", ecity);
		params.put("AirLine", airline);
		params.put("sdate", sdate);
		params.put("cabin", cabin);
		params.put("VoyageType", voyagetype);
		params.put("UserType", usertype);
		params.put("FreeTicket", freeticket);
		params.put("FlightType", flighttype);

		params.put("RoundTripRequestType", roundTripRequestType);
		params.put("ReturnSDate", returnSDate);
		params.put("RateWayType", rateWayType);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}

	/**
	 * 第二次往返查询
	 * 
	 * @param scity
	 *            始发机场名称
	 * @param ecity
	 *            到达机场名称
	 * @param airline
	 *            航空公司三字码
	 * @param sdate
	 *            开始日期
	 * @param cabin
	 *            舱位
	 * @param voyagetype
	 *            航程类型：A,往返
	 * @param usertype
	 *            用户类型
	 * @param freeticket
	 *            是否免票
	 * @param flighttype
	 *            航班类型
	 * @param roundTripRequestType
	 *            获取数据请求类型（SecondRequest：第二次请求；OneWayRequest：单程请求）
	 * @param returnSDate
	 *            返程日期
	 * @param onwardFlightNo
	 *            前程航班号
	 * @param onwardCabin
	 *            前程舱位
	 * @param onwardArriveTime
	 *            前程达到时间（yyyy-mm-dd HH：mm）
	 * @param onwardSTime
	 *            前程起飞时间（yyyy-mm-dd HH：mm）
	 * @param rateWayType
	 *            程间账标识（NotRateWay：非程间帐；RateWay：程间帐）
	 */
	public String GetFlightListV3_3(String scity, String ecity, String airline, String sdate, String cabin, String voyagetype, String usertype, String freeticket, String flighttype, String roundTripRequestType, String returnSDate,
			String onwardFlightNo, String onwardCabin, String onwardArriveTime, String onwardSTime, String rateWayType) {
		// Adds the onward-leg attributes used by the second round-trip query. Null arguments are
		// sent as the text "null".
		methodName = "GetFlightListV3_3";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("scity", scity);
		params.put("ecity", ecity);
		params.put("AirLine", airline);
		params.put("sdate", sdate);
		params.put("cabin", cabin);
		params.put("VoyageType", voyagetype);
		params.put("UserType", usertype);
		params.put("FreeTicket", freeticket);
		params.put("FlightType", flighttype);

		params.put("RoundTripRequestType", roundTripRequestType);
		params.put("ReturnSDate", returnSDate);
		params.put("OnwardFlightNo", onwardFlightNo);
		params.put("OnwardCabin", onwardCabin);
		params.put("OnwardArriveTime", onwardArriveTime);
		params.put("OnwardSTime", onwardSTime);
		params.put("RateWayType", rateWayType);
		params.put("Version", WeldeLiaApplication.versionName);

		return call("", params);
	}

	/**
	 * 自由行往返-查看退改规定
	 * 
	 * @param airline
	 *            航空公司三字码
	 * @param cabin
	 *            舱位
	 * @param scity
	 *            出发机场三字码
	 * @param ecity
	 *            到达机场三字码
	 * @param sdate
	 *            起飞日期
	 * @param AirLine2
	 *            第二航段的航空公司三字码
	 * @param Sdate2
	 *            第二航段起飞日期
	 * @param Cabin2
	 *            第二航段的舱位
	 * @param Scity2
	 *            第二航段出发机场三字码
	 * @param Ecity2
	 *            第二航段到达机场三字码
	 * @param PolicyID
	 *            政策ID
	 * @param orderNo
	 *            订单号（退改订单传入）
	 * @param hasHtml
	 *            是否启用Html标签（留空为不启用，1为启用）
	 */
	public String GetRefundStipulate(String airline, String cabin, String scity, String ecity, String sdate, String AirLine2, String Sdate2, String Cabin2, String Scity2, String Ecity2, String PolicyID, String orderNo,
			String hasHtml) {
		// All three overloads call the same server method. Each overload differs only in which
		// attributes it includes; the attributes it does not take are left out.
		methodName = "GetRefundStipulate";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AirLine", airline);
		params.put("Cabin", cabin);
		params.put("Scity", scity);
		params.put("Ecity", ecity);
		params.put("Sdate", sdate);
		params.put("AirLine2", AirLine2);
		params.put("Sdate2", Sdate2);
		params.put("Cabin2", Cabin2);
		params.put("Scity2", Scity2);
		params.put("Ecity2", Ecity2);

		params.put("PolicyID", PolicyID);
		params.put("OrderNo", orderNo);
		params.put("HasHtml", hasHtml);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}

	/**
	 * 退改签规定查询
	 * 
	 * @param airline
	 *            航空公司三字码
	 * @param cabin
	 *            舱位
	 * @param scity
	 *            出发机场三字码
	 * @param ecity
	 *            目的机场三字码
	 * @param sdate
	 *            起飞日期
	 * @param policyid
	 *            政策ID
	 */
	public String GetRefundStipulate(String airline, String cabin, String scity, String ecity, String sdate, String policyid, String hasHtml) {
		// Sends neither OrderNo nor the second-leg attributes.
		methodName = "GetRefundStipulate";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AirLine", airline);
		params.put("Cabin", cabin);
		params.put("Scity", scity);
		params.put("Ecity", ecity);
		params.put("Sdate", sdate);
		params.put("PolicyID", policyid);
		params.put("HasHtml", hasHtml);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}

	/**
	 * 退改签规定查询(网已购-新特价，能效预定，常旅客，机票预填单)
	 * 
	 * @param airline
	 *            航空公司三字码
	 * @param cabin
	 *            舱位
	 * @param scity
	 *            出发机场三字码
	 * @param ecity
	 *            目的机场三字码
	 * @param sdate
	 *            起飞日期
	 * @param policyid
	 *            政策ID
	 * @param orderNo
	 *            订单号
	 */
	public String GetRefundStipulate(String airline, String cabin, String scity, String ecity, String sdate, String policyid, String orderNo, String hasHtml) {
		// Like the seven-argument overload, plus OrderNo.
		methodName = "GetRefundStipulate";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AirLine", airline);
		params.put("Cabin", cabin);
		params.put("Scity", scity);
		params.put("Ecity", ecity);
		params.put("Sdate", sdate);
		params.put("PolicyID", policyid);
		params.put("OrderNo", orderNo);
		params.put("HasHtml", hasHtml);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}
}
