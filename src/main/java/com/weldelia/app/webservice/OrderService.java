/*
 * Sends order requests to OrderService.asmx on the inland host through the inherited call chain.
 * Each method sets methodName, collects its arguments in a map keyed by the service's attribute
 * names, and passes that map with a paramName that picks the root element. loginParam, installed
 * through getInstance(loginParam), supplies the login element. The single instance is shared, so
 * methodName and loginParam hold whatever the last caller set.
 */
package com.weldelia.app.webservice;

import com.weldelia.app.util.WeldeLiaApplication;

import java.util.HashMap;

/**
 * 订单
 */
public class OrderService extends AppWebHelper {

	/**
	 * Built when the class loads, so WeldeLiaApplication.inlandURL must already be set. The url
	 * cannot change afterwards.
	 */
	private static OrderService orderService = new OrderService();

	/**
	 * Returns the shared instance with whatever loginParam it last received.
	 */
	public static OrderService getInstance() {
		return orderService;
	}

	/**
	 * Replaces loginParam on the shared instance. Every later call through either getInstance uses
	 * the new map until it is replaced again.
	 */
	public static OrderService getInstance(HashMap<String, String> loginParam) {
		orderService.loginParam = loginParam;
		return orderService;
	}

	/**
	 * Runs the implicit AppWebHelper() constructor first, which sets the namespace. Only the url
	 * is set here.
	 */
	private OrderService() {
		url = WeldeLiaApplication.inlandURL + "/app/OrderService.asmx";
	}

	/**
	 * 获取优惠价格
	 */
	public String getDiscountMoney(String Version) {
		// Here Version comes from the caller, not from WeldeLiaApplication.versionName.
		methodName = "GetPromotion";
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("Version", Version);
		// An empty paramName leaves nothing between the root element's prefix and Request. Version
		// is the only business attribute.
		return call("", params);
	}

	/**
	 * 提交默认订单
	 */
	public String CreateOrder(String policyid, String name, String idcard, String cabins, String airline, String scity, String ecity, String sdate, String dotnum, String isallowpnr, String autopay, String fModel,
			String contactMobile, String ticketprice, String kt, String offsetMoney) {
		// The "Order" paramName wraps the request in <WeldeLiaOrderRequest>.
		methodName = "CreateOrder";
		// Attribute names are sent exactly as written here, so their casing (sCity, dotNum,
		// isallowPnr) is what the service receives. Renaming a key changes the request.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PolicyId", policyid);
		params.put("Name", name);
		params.put("IDCard", idcard);
		params.put("Cabins", cabins);
		params.put("Airline", airline);
		params.put("sCity", scity);
		params.put("eCity", ecity);
		params.put("sDate", sdate);
		params.put("dotNum", dotnum);
		params.put("isallowPnr", isallowpnr);
		params.put("AutoPay", autopay);
		params.put("FModel", fModel);
		params.put("ContactMobile", contactMobile);
		params.put("TickerPrice", ticketprice);
		params.put("KT", kt);
		params.put("OffsetMoney", offsetMoney);

		// Version is taken from WeldeLiaApplication.versionName, not from an argument.
		params.put("Version", WeldeLiaApplication.versionName);
		return call("Order", params);
	}

	/**
	 * 新特价订单接口
	 */
	public String CreateWforder(String policyid, String name, String idcard, String cabins, String airline, String scity, String ecity, String sdate, String dotnum, String Voyagetype, String isallowpnr, String autopay,
			String version, String fModel, String contactMobile, String TickerPrice, String Sdate2, String StartDate2, String ArriveDate2, String Scity2, String Ecity2, String FlightNo2, String Cabin2, String FModel2, String CabinDis2,
			String TickerPrice2, String KT, String offsetMoney) {
		// Calls the same remote CreateOrder as the method above but adds Voyagetype and the
		// second-segment attributes, for a two-segment booking.
		methodName = "CreateOrder";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PolicyId", policyid);
		params.put("Name", name);
		params.put("IDCard", idcard);
		params.put("Cabins", cabins); // 第一航段舱位代码(Y;J;F)
		params.put("Airline", airline); // 第一航段航空公司三字码
		params.put("sCity", scity);// 第一航段起飞机场三字码
		params.put("eCity", ecity); // 第一航段到达机场三字码
		params.put("sDate", sdate);// 第一航段起飞日期(yyyy-MM-dd)
		params.put("dotNum", dotnum);// 订单乘机人数
		params.put("Voyagetype", Voyagetype); // 航程类型
		params.put("isallowPnr", isallowpnr); // 是否允许OfficePnr
		params.put("AutoPay", autopay);
		params.put("Version", version);
		params.put("FModel", fModel); // 航班模式
		params.put("ContactMobile", contactMobile); // 手机号码
		params.put("Version", WeldeLiaApplication.versionName);// 客户端版本
		params.put("TickerPrice", TickerPrice); // 第一航段票价
		params.put("Sdate2", Sdate2); // 第二航段起飞时间，yyyy-MM-dd
		params.put("StartDate2", StartDate2);// 第二航段起飞时间，yyyy-MM-dd HH:mm
		params.put("ArriveDate2", ArriveDate2);// 第二航段到达时间，yyyy-MM-dd HH:mm
		params.put("Scity2", Scity2);// 第二航段起飞机场三字码
		params.put("Ecity2", Ecity2);// 第二航段到达机场三字码
		params.put("FlightNo2", FlightNo2); // 第二航段航班号
		params.put("Cabin2", Cabin2); // 第二航段舱位代码
		params.put("FModel2", FModel2); // 第二航段航班模式
		params.put("CabinDis2", CabinDis2); // 第二航段舱位折扣
		params.put("TickerPrice2", TickerPrice2); // 第二航段票面价
		params.put("KT", KT);
		params.put("OffsetMoney", offsetMoney);
		// Wrapped with paramName Order, like CreateOrder.
		return call("Order", params);
	}

	/**
	 * PNR提交订单，
	 * 
	 */
	public String CreateOrderByPnr(String policyid, String pnr, String pnrinfo, String dotnum, String isallowpnr, String jounery, String isfront, String voyagetype, String rateway, String autopay) {
		// Books from a PNR code and its details instead of passenger and flight fields. The
		// request is still wrapped with paramName Order.
		methodName = "CreateOrderByPnr";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PolicyId", policyid);
		params.put("Pnr", pnr);
		params.put("PnrInfo", pnrinfo);
		params.put("dotNum", dotnum);
		params.put("IsallowPnr", isallowpnr);
		params.put("Jounery", jounery);
		params.put("IsFront", isfront);
		params.put("Voyagetype", voyagetype);
		params.put("Rateway", rateway);
		params.put("AutoPay", autopay);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("Order", params);
	}

	/**
	 * 获取订单详细信息
	 */
	public String GetOrderDetail(String pnr, String orderno, String psgname, String flightno, String orderstatus, String startdate, String enddate, String ordertype, String ticketno) {
		// All nine filters are always sent. A null argument is written as the text null by
		// getString, not omitted.
		methodName = "GetOrderDetail";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("StartDate", startdate);
		params.put("EndDate", enddate);
		params.put("OrderType", ordertype);
		params.put("OrderNo", orderno);
		params.put("Pnr", pnr);
		params.put("PsgName", psgname);
		params.put("FlightNo", flightno);
		params.put("OrderStatus", orderstatus);
		params.put("TicketNo", ticketno);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("Order", params);

	}

	/**
	 * 订单列表查询
	 * 
	 */
	public String GetOrderList(String startdate, String enddate, String orderstatus, String orderno, String startflydate, String endflydate, String queryvalue, String curpage, String pagesize) {
		// The remote method is GetOrderListV3_3. Paging values travel as strings; curpage "2" and
		// pagesize "10" become CurPage="2" PageSize="10".
		methodName = "GetOrderListV3_3";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OrderNo", orderno);
		params.put("OrderStatus", orderstatus);
		params.put("StartDate", startdate);
		params.put("EndDate", enddate);
		params.put("startFlyDate", startflydate);
		params.put("endFlyDate", endflydate);
		params.put("QueryValue", queryvalue);
		params.put("CurPage", curpage);
		params.put("PageSize", pagesize);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("Order", params);
	}

	/**
	 * 获取订单信息，（出票或订单查询明细）
	 * 
	 */
	public String GetOrderInfo(String orderno) {
		// Only OrderNo and Version are sent.
		methodName = "GetOrderInfo";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OrderNo", orderno);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("Order", params);
	}

	/**
	 * 提交退票信息
	 * 
	 */
	public String GetTuiPiaoList(String orderno, String personname, String cause, String remark, String rnum, String ticketno) {
		// Despite the method name, this submits a WasteOrReturnOrder request. It is wrapped in
		// <WeldeLiaRequest>, not <WeldeLiaOrderRequest>.
		methodName = "WasteOrReturnOrder";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OrderNo", orderno);
		params.put("personName", personname);
		params.put("Cause", cause);
		params.put("Remarks", remark);
		params.put("Rnum", rnum);
		params.put("TicketNo", ticketno);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}

}
