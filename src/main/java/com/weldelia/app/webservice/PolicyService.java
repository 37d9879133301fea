/*
 * Builds parameter maps for the policy web service and passes them to the inherited call method,
 * returning its string result unchanged. One instance is shared by all callers. Each request
 * method first writes methodName on that instance, then fills a fresh HashMap and calls call. The
 * loginParam given to getInstance is stored on the same shared instance, so it stays in force for
 * every later caller until it is replaced. Every request adds the app's version name under the key
 * Version.
 */
package com.weldelia.app.webservice;

import com.weldelia.app.util.WeldeLiaApplication;

import java.util.HashMap;

/**
 * Client for the policy service. One shared instance is created when the class loads, and its url
 * is taken from WeldeLiaApplication.inlandURL at that moment.
 */
public class PolicyService extends AppWebHelper {

	private static PolicyService policyService = new PolicyService();

	public static PolicyService getInstance() {
		return policyService;
	}

	/**
	 * Replaces loginParam on the shared instance itself, so later callers of the no-argument
	 * getInstance see these values too.
	 */
	public static PolicyService getInstance(HashMap<String, String> loginParam) {
		policyService.loginParam = loginParam;
		return policyService;
	}

	private PolicyService() {
		// The service path is appended directly to the base address, so inlandURL must not already
		// end with the path.
		url = WeldeLiaApplication.inlandURL + "/app/PolicyService.asmx";
	}

	// 国内 行程单 GetRateListByPnr
	public String GetRateListByPnr(String PNR, String VoyageType,
			String PassengerType) {
		// methodName is state on the shared instance, so it is assigned before call and is
		// overwritten by the next request made through this instance.
		methodName = "GetRateListByPnr";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put(" PNR", PNR);
		params.put(" VoyageType", VoyageType);
		params.put(" PassengerType", PassengerType);
		params.put("Version", WeldeLiaApplication.versionName);

		return call("Policy", params);
	}

	/**
	 * V3.3 单程政策
	 * 
	 * @param scity
	 *            出发地
	 * @param ecity
	 *            目的地
	 * @param airline
	 *            航空公司
	 * @param sdate
	 *            出发日期
	 * @param cabin
	 *            舱位
	 * @param voyagetype
	 *            航程类型(0:国内1:国际)
	 * @param usertype
	 *            用户类型(0:散客1:会员)
	 * @param freeticket
	 *            为了查政策符合使用配票,0:散客1:会员
	 * @param flighttype
	 *            航程类型(0:国内1:国际2:国际往返)
	 * @param flyNo
	 *            航班号
	 * @param rateWayType
	 *            0:现金1:储值2:现金+储值3:积分4:积分+现金/储值
	 * @param policyNum
	 *            取多少条
	 */
	public String GetPolicyV3_3(String scity, String ecity, String airline,
			String sdate, String cabin, String voyagetype, String usertype,
			String freeticket, String flighttype, String flyNo,
			String rateWayType, String policyNum) {

		// All three GetPolicyV3_3 overloads send this same method name. They differ only in which
		// keys they add: both round-trip forms add RoundTripRequestType and ReturnSDate, and the
		// longest form also adds the four Onward keys.
		methodName = "GetPolicyV3_3";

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
		params.put("FlightNo", flyNo);
		// Arguments are not checked, and a null argument goes into the map as a null value, which
		// HashMap accepts.
		params.put("RateWayType", rateWayType);
		params.put("PolicyNum", policyNum);
		params.put("Version", WeldeLiaApplication.versionName);

		return call("", params);
	}

	/**
	 * V3.3 往返程政策
	 * 
	 * @param roundTripRequestType
	 *            0:一起 1:分开
	 * @param rateWayType
	 *            0:现金1:储值2:现金+储值3:积分4:积分+现金/储值
	 * @param policyNum
	 *            取多少条
	 */
	public String GetPolicyV3_3(String scity, String ecity, String airline,
			String sdate, String cabin, String voyagetype, String usertype,
			String freeticket, String flighttype, String flyNo,
			String roundTripRequestType, String returnSDate, String rateWayType, String policyNum) {

		// This overload sends the same keys as the one-way overload plus RoundTripRequestType and
		// ReturnSDate. The order of the put calls has no effect, because HashMap keeps no
		// insertion order.
		methodName = "GetPolicyV3_3";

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
		params.put("FlightNo", flyNo);
		params.put("RoundTripRequestType", roundTripRequestType);
		params.put("ReturnSDate", returnSDate);
		params.put("RateWayType", rateWayType);
		params.put("PolicyNum", policyNum);
		params.put("Version", WeldeLiaApplication.versionName);

		return call("", params);
	}

	/**
	 * This round-trip overload also sends the onward leg's arrival time, start time, flight number
	 * and cabin under the Onward keys, in addition to everything the shorter round-trip form
	 * sends.
	 */
	public String GetPolicyV3_3(String scity, String ecity, String airline,
			String sdate, String cabin, String voyagetype, String usertype,
			String freeticket, String flighttype, String flyNo,
			String roundTripRequestType, String returnSDate, String onwardArriveTime, String onwardSTime,
			String onwardFlightNo, String onwardCabin,
			String rateWayType, String policyNum) {

		methodName = "GetPolicyV3_3";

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
		params.put("FlightNo", flyNo);
		params.put("RoundTripRequestType", roundTripRequestType);
		params.put("ReturnSDate", returnSDate);
		params.put("OnwardArriveTime", onwardArriveTime);
		params.put("OnwardSTime", onwardSTime);
		params.put("OnwardFlightNo", onwardFlightNo);
		params.put("OnwardCabin", onwardCabin);
		params.put("RateWayType", rateWayType);
		params.put("PolicyNum", policyNum);
		params.put("Version", WeldeLiaApplication.versionName);

		return call("", params);
	}
}
