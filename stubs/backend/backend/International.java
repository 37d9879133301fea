// Part of the web service stand-in: the international services. Their calls name
// the account by BusinessInfo's UserName (no LoginInfo).
// - InterPersonService: each account's frequent flyers (getPersonList with search and paging,
//   savePerson new or changed, deletePerson); JSON {"ResultCode":"00000","ResultMessage":"","ResponseBody":...}.
// - InterOrderService: the order form's calls, XML documents both ways: verifyPrice (<sgs> in,
//   <validatefare> out), createOrder (<orderline> in and out), getRefundStipulate (<farerule>).
// - InterOrderManagerService: each account's international orders (getOrderList with filter and
//   paging, getOrderDetial, guojiTuipiao); JSON as GuojiOrder, OrderDetial and Tuifeires.
// Fares, taxes and flying times are computed from the airports' positions and the cabin. Status
// codes are those of the app's international status map (Static.orderstatu1): a new order waits
// for audit (0), 2 waits for payment, 3 is paid, 4 issued, 16/17 a refund/void asked.
// For the payment (InterPayService, written later): find(userName, orderNo), setStatus(order, code)
// and Order.total().
package backend;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class International {

	/** A frequent flyer (常旅客) of an account. Codes as savePerson sends them: sex 0 男 1 女, passType 1-3. */
	static class Flyer {
		String id;
		String name;
		String sex;
		String country;
		String birthday;
		String valid;
		String issuingCountry;
		String passType;
		String cardNo;
	}

	/** One flight of an order: TripType 1 outbound, 2 return; times yyyy-MM-dd HH:mm. */
	static class Trip {
		String tripType;
		String airline;
		String flightNo;
		String dep;
		String arr;
		String depTime;
		String arrTime;
		String cabin;
		String model;
	}

	/** A passenger of an order. refund is the CancelTicketStatus: 0 issued, 1 void asked, 2 refund asked, 9 voided, 10 refunded. */
	static class Passenger {
		String name;
		String cardType;
		String cardNo;
		String ticketNo = "";
		String refund = "";
	}

	/** An international order. Prices are per adult, in whole yuan. */
	static class Order {
		String orderNo;
		String userName;
		volatile String status;
		String created;
		String audited;
		String contact;
		String fareBasis;
		int fare;
		int tax;
		int agentRate;
		int rewardRate;
		final List<Trip> trips = new ArrayList<Trip>();
		final List<Passenger> passengers = new CopyOnWriteArrayList<Passenger>();

		/** What one adult pays: the fare less both rates, rounded up, plus the tax. */
		int adultCost() {
			return (int) Math.ceil(fare * (1 - agentRate / 100.0) * (1 - rewardRate / 100.0)) + tax;
		}

		/** The platform's service fee: 2 yuan a passenger (the order form's 手续费). */
		int management() {
			return 2 * passengers.size();
		}

		/** What the whole order costs, the amount to pay. */
		int total() {
			return adultCost() * passengers.size() + management();
		}
	}

	/** Latitude and longitude of the airports the stand-in flies between. */
	private static final Map<String, double[]> airports = new HashMap<String, double[]>();
	/** Frequent flyers by user name, oldest first. */
	private static final Map<String, List<Flyer>> flyers = new ConcurrentHashMap<String, List<Flyer>>();
	/** Orders by user name. */
	private static final Map<String, List<Order>> orders = new ConcurrentHashMap<String, List<Order>>();
	private static final AtomicInteger flyerIds = new AtomicInteger(1000);
	private static final AtomicInteger orderCount = new AtomicInteger();
	private static final AtomicInteger ticketCount = new AtomicInteger();

	private static final String OK = "00000";
	private static final String DAY = "yyyy-MM-dd";
	private static final String MINUTE = "yyyy-MM-dd HH:mm";
	private static final String SECOND = "yyyy-MM-dd HH:mm:ss";

	/** Statuses whose passengers hold tickets (the order screen then shows ticket numbers). */
	private static final List<String> TICKETED = List.of("4", "9", "10", "13", "14", "16", "17");

	static void register() {
		airport("PEK", 40.08, 116.58);
		airport("PVG", 31.14, 121.81);
		airport("SHA", 31.20, 121.34);
		airport("CAN", 23.39, 113.30);
		airport("HKG", 22.31, 113.91);
		airport("NRT", 35.77, 140.39);
		airport("HND", 35.55, 139.78);
		airport("ICN", 37.46, 126.44);
		airport("SIN", 1.36, 103.99);
		airport("LHR", 51.47, -0.45);
		airport("CDG", 49.01, 2.55);
		airport("FRA", 50.04, 8.56);
		airport("JFK", 40.64, -73.78);
		airport("LAX", 33.94, -118.41);
		airport("SYD", -33.95, 151.18);
		seed();

		Backend.register("getPersonList", International::getPersonList);
		Backend.register("savePerson", International::savePerson);
		Backend.register("deletePerson", International::deletePerson);
		Backend.register("verifyPrice", International::verifyPrice);
		Backend.register("createOrder", International::createOrder);
		Backend.register("getRefundStipulate", International::getRefundStipulate);
		Backend.register("getOrderList", International::getOrderList);
		Backend.register("getOrderDetial", International::getOrderDetial);
		Backend.register("guojiTuipiao", International::guojiTuipiao);
	}

	// ---- for the payment ----

	/** The user's international order of that number; null when the user has none such. */
	static Order find(String userName, String orderNo) {
		for (Order order : orders(userName)) {
			if (order.orderNo.equals(orderNo)) {
				return order;
			}
		}
		return null;
	}

	/**
	 * Sets the order's status (a code of the app's international status map). Leaving the audit
	 * stamps the audit time; issuing (4) gives each passenger without one a ticket number.
	 */
	static void setStatus(Order order, String status) {
		if (order.audited == null && !"0".equals(status) && !"1".equals(status)) {
			order.audited = format(SECOND, new Date());
		}
		if (TICKETED.contains(status)) {
			for (Passenger p : order.passengers) {
				if (p.ticketNo.isEmpty()) {
					p.ticketNo = String.format("999-%010d", 2400000000L + ticketCount.incrementAndGet());
					p.refund = "0";
				}
			}
		}
		order.status = status;
	}

	// ---- seeds ----

	/** Each seeded order: its status, then its flights as trip type:flight:from:to:cabin. */
	private static final String[] SEEDED = {
		"4 1:CA925:PEK:NRT:Y",
		"2 1:MU521:PVG:NRT:Y",
		"0 1:KE856:PEK:ICN:Y",
		"10 1:CA937:PEK:LHR:C 2:CA938:LHR:PEK:C",
		"5 1:SQ825:PVG:SIN:Y",
		"16 1:CA925:PEK:NRT:Y 1:NH10:NRT:JFK:Y",
		"4 1:AF129:PEK:CDG:M 2:AF128:CDG:PEK:M",
		"6 1:CZ325:CAN:SYD:Y",
		"3 1:CA981:PEK:JFK:Y",
		"9 1:NH964:PEK:HND:Y",
		"11 1:BA38:PEK:LHR:Y",
		"4 1:KE856:PEK:ICN:B",
	};

	private static void seed() {
		flyer("zhangsan", "ZHANG/SAN", "0", "1985-06-15", "2031-06-30", "1", "E12345678");
		flyer("zhangsan", "LI/MEI", "1", "1990-03-08", "2029-12-31", "1", "E87654321");
		flyer("zhangsan", "CHEN/HUA", "0", "1978-11-02", "2028-05-20", "3", "H10293847");
		flyer("lisi", "LI/SI", "0", "1988-09-09", "2030-09-30", "1", "E11223344");
		long now = System.currentTimeMillis();
		for (int i = 0; i < SEEDED.length; i++) {
			// The newest first: order i was made i+1 days ago and flies i+7 days from now.
			List<Flyer> who = flyers("zhangsan").subList(0, i % 2 == 0 ? 1 : 2);
			seedOrder("zhangsan", SEEDED[i], now - (i + 1) * 86400000L, now + (i + 7) * 86400000L, who);
		}
		seedOrder("lisi", "4 1:CA925:PEK:NRT:Y", now - 2 * 86400000L, now + 12 * 86400000L, flyers("lisi"));
		seedOrder("lisi", "2 1:KE856:PEK:ICN:Y", now - 86400000L, now + 20 * 86400000L, flyers("lisi"));
	}

	private static void seedOrder(String userName, String seeded, long created, long flies, List<Flyer> who) {
		String[] parts = seeded.split(" ");
		Order order = newOrder(userName, format(SECOND, new Date(created)));
		order.contact = "13800138000";
		order.agentRate = 3;
		order.rewardRate = 1;
		long departs = flies;
		for (int i = 1; i < parts.length; i++) {
			String[] leg = parts[i].split(":");
			if ("2".equals(leg[0]) && order.trips.get(order.trips.size() - 1).tripType.equals("1")) {
				departs += 7 * 86400000L;
			}
			Trip trip = trip(leg[0], leg[1], leg[2], leg[3], leg[4], format(MINUTE, new Date(departs)));
			order.trips.add(trip);
			// A connection leaves two hours after the arrival.
			departs = Orders.parse(MINUTE, trip.arrTime).getTime() + 2 * 3600000L;
		}
		order.fareBasis = fareBasis(order);
		order.fare = fare(order.trips);
		order.tax = tax(order.trips);
		for (Flyer f : who) {
			Passenger p = new Passenger();
			p.name = f.name;
			p.cardNo = f.cardNo;
			p.cardType = passTypeName(f.passType);
			order.passengers.add(p);
		}
		String status = parts[0];
		if (!"0".equals(status) && !"1".equals(status)) {
			// The waiting-for-payment order was audited just now, so it can still be paid.
			order.audited = format(SECOND, new Date("2".equals(status) ? System.currentTimeMillis() : created + 600000L));
		}
		setStatus(order, status);
		// The seeded refunds: the first passenger asked (16, 9), all refunded (10).
		if ("16".equals(status) || "9".equals(status)) {
			order.passengers.get(0).refund = "2";
		} else if ("10".equals(status)) {
			for (Passenger p : order.passengers) {
				p.refund = "10";
			}
		}
		orders(userName).add(order);
	}

	private static void flyer(String userName, String name, String sex, String birthday, String valid, String passType,
			String cardNo) {
		Flyer f = new Flyer();
		f.id = String.valueOf(flyerIds.incrementAndGet());
		f.name = name;
		f.sex = sex;
		f.country = "CN";
		f.issuingCountry = "CN";
		f.birthday = birthday;
		f.valid = valid;
		f.passType = passType;
		f.cardNo = cardNo;
		flyers(userName).add(f);
	}

	// ---- InterPersonService ----

	/** One page (PageIndex from 1, PageSize) of the flyers whose name or card number holds Search. */
	private static String getPersonList(Backend.Request request) {
		String user = account(request);
		if (user == null) {
			return result("10001", "用户不存在", "null");
		}
		String search = request.get("Search") == null ? "" : request.get("Search").trim().toUpperCase(Locale.ROOT);
		List<Flyer> found = new ArrayList<Flyer>();
		for (Flyer f : flyers(user)) {
			if (f.name.toUpperCase(Locale.ROOT).contains(search) || f.cardNo.toUpperCase(Locale.ROOT).contains(search)) {
				found.add(f);
			}
		}
		int size = number(request.get("PageSize"), 20);
		int index = Math.max(1, number(request.get("PageIndex"), 1));
		StringBuilder list = new StringBuilder();
		for (Flyer f : page(found, (index - 1) * size, size)) {
			list.append(list.length() == 0 ? "" : ",").append("{").append(field("FrequentFlyerID", f.id))
					.append(",").append(field("KrisType", "成人")).append(",").append(field("FrequentFlyerName", f.name))
					.append(",").append(field("CardNo", f.cardNo)).append(",").append(field("Sex", f.sex))
					.append(",").append(field("Country", f.country)).append(",").append(field("Birthday", f.birthday))
					.append(",").append(field("Valid", f.valid)).append(",").append(field("IssuingCountry", f.issuingCountry))
					.append(",").append(field("PassType", passTypeName(f.passType))).append("}");
		}
		return result(OK, "", "{" + field("TotalCount", String.valueOf(found.size())) + ","
				+ field("PageIndex", String.valueOf(index)) + ",\"List\":[" + list + "]}");
	}

	/** FrequentFlyerID "0" adds a flyer (ResponseBody: its id); another id changes that one. */
	private static String savePerson(Backend.Request request) {
		String user = account(request);
		if (user == null) {
			return result("10001", "用户不存在", Xml.json(""));
		}
		String id = request.get("FrequentFlyerID");
		String name = request.get("FrequentFlyerName");
		String cardNo = request.get("CardNo");
		if (blank(name) || blank(cardNo)) {
			return result("10002", "请填写姓名和证件号码", Xml.json(""));
		}
		if (Orders.parse(DAY, request.get("Birthday")) == null || Orders.parse(DAY, request.get("Valid")) == null) {
			return result("10003", "请填写出生日期和证件有效期", Xml.json(""));
		}
		if (!Orders.parse(DAY, request.get("Valid")).after(new Date())) {
			return result("10004", "证件已过有效期", Xml.json(""));
		}
		Flyer flyer = null;
		for (Flyer f : flyers(user)) {
			if (f.id.equals(id)) {
				flyer = f;
			} else if (f.cardNo.equalsIgnoreCase(cardNo.trim())) {
				return result("10005", "该证件号码的乘机人已存在", Xml.json(""));
			}
		}
		if (flyer == null && !"0".equals(id)) {
			return result("10006", "乘机人不存在", Xml.json(""));
		}
		if (flyer == null) {
			flyer = new Flyer();
			flyer.id = String.valueOf(flyerIds.incrementAndGet());
			flyers(user).add(flyer);
		}
		flyer.name = name.trim();
		flyer.cardNo = cardNo.trim();
		flyer.sex = "1".equals(request.get("Sex")) ? "1" : "0";
		flyer.passType = request.get("PassType") == null ? "1" : request.get("PassType");
		flyer.birthday = request.get("Birthday");
		flyer.valid = request.get("Valid");
		flyer.country = blank(request.get("Country")) ? "CN" : request.get("Country");
		flyer.issuingCountry = blank(request.get("IssuingCountry")) ? flyer.country : request.get("IssuingCountry");
		return result(OK, "", Xml.json(flyer.id));
	}

	private static String deletePerson(Backend.Request request) {
		String user = account(request);
		if (user == null) {
			return result("10001", "用户不存在", Xml.json(""));
		}
		for (Flyer f : flyers(user)) {
			if (f.id.equals(request.get("FrequentFlyerID"))) {
				flyers(user).remove(f);
				return result(OK, "", Xml.json(""));
			}
		}
		return result("10006", "乘机人不存在", Xml.json(""));
	}

	// ---- InterOrderService ----

	/** The fare and tax of the segments asked: price "P:fare,T:tax,". */
	private static String verifyPrice(Backend.Request request) throws Exception {
		if (account(request) == null) {
			return validatefare("1", "用户不存在", "");
		}
		List<Trip> trips = new ArrayList<Trip>();
		for (Element sg : children(document(request.get("Segments")), "sg")) {
			trips.add(trip(text(sg, "FT"), text(sg, "FN"), text(sg, "SN"), text(sg, "EN"), text(sg, "CB"), null));
		}
		String unknown = unknownRoute(trips);
		if (trips.isEmpty() || unknown != null) {
			return validatefare("2", "无此航线运价" + (unknown == null ? "" : "：" + unknown), "");
		}
		return validatefare("0", "", "P:" + fare(trips) + ",T:" + tax(trips) + ",");
	}

	/** Stores the order (waiting for audit) with its passengers; the reply's result holds its number. */
	private static String createOrder(Backend.Request request) throws Exception {
		String user = account(request);
		if (user == null) {
			return orderline("-1", "用户不存在");
		}
		Element root = document(request.get("Order"));
		Order order = newOrder(user, format(SECOND, new Date()));
		for (Element info : children(root, "flightinfo")) {
			Trip trip = trip("1".equals(text(info, "type")) ? "2" : "1", text(info, "aircompany") + text(info, "number"),
					text(info, "start"), text(info, "end"), text(info, "cab"), text(info, "dates"));
			trip.arrTime = text(info, "datee");
			order.trips.add(trip);
		}
		String unknown = unknownRoute(order.trips);
		if (order.trips.isEmpty() || unknown != null) {
			return orderline("2", "无此航线运价" + (unknown == null ? "" : "：" + unknown));
		}
		for (Element p : children(root, "passenger")) {
			Passenger passenger = new Passenger();
			passenger.name = text(p, "name");
			passenger.cardNo = text(p, "code");
			passenger.cardType = "护照";
			for (Flyer f : flyers(user)) {
				if (f.cardNo.equalsIgnoreCase(passenger.cardNo)) {
					passenger.cardType = passTypeName(f.passType);
				}
			}
			order.passengers.add(passenger);
		}
		if (order.passengers.isEmpty()) {
			return orderline("3", "请选择乘机人");
		}
		order.fare = fare(order.trips);
		order.tax = tax(order.trips);
		if (!String.valueOf(order.fare).equals(text(root, "fareprice"))) {
			return orderline("4", "运价已变更，请重新验价");
		}
		order.contact = text(root, "userphone");
		order.fareBasis = fareBasis(order);
		order.status = "0";
		orders(user).add(order);
		return "<orderline>" + Xml.el("Code", "0") + Xml.el("Message", "订单已提交，等待审核") + Xml.el("sw_time", order.created)
				+ "<result>" + Xml.el("orderno", order.orderNo) + Xml.el("payprice", order.total()) + Xml.el("paystatus", "0")
				+ Xml.el("ticketprice", order.fare) + Xml.el("totaltax", order.tax) + "</result></orderline>";
	}

	/** The refund and change rules of a fare basis ("YOW^2025-03-01"), as HTML. */
	private static String getRefundStipulate(Backend.Request request) throws Exception {
		if (account(request) == null) {
			return farerule("1", "用户不存在", "");
		}
		String[] basis = text(document(request.get("FareRule")), "farebasis").split("\\^");
		if (basis[0].isEmpty()) {
			return farerule("2", "没有运价基础", "");
		}
		return farerule("0", "", rules(basis[0], basis.length > 1 ? basis[1] : ""));
	}

	// ---- InterOrderManagerService ----

	/** One page (PageIndex from 0) of the orders, newest first, filtered as the request asks. */
	private static String getOrderList(Backend.Request request) {
		String user = account(request);
		if (user == null) {
			return result("10001", "用户不存在", "null");
		}
		String status = request.get("OrderStatus");
		String query = request.get("QueryValue") == null ? "" : request.get("QueryValue").trim().toUpperCase(Locale.ROOT);
		Date start = Orders.parse("yyyy-M-d", request.get("StartDate"));
		Date end = Orders.parse("yyyy-M-d", request.get("EndDate"));
		List<Order> found = new ArrayList<Order>();
		for (Order o : orders(user)) {
			String day = o.created.substring(0, 10);
			if ((blank(status) || status.equals(o.status)) && (query.isEmpty() || matches(o, query))
					&& (start == null || !Orders.parse(DAY, day).before(start))
					&& (end == null || !Orders.parse(DAY, day).after(end))) {
				found.add(o);
			}
		}
		Collections.sort(found, (a, b) -> (b.created + b.orderNo).compareTo(a.created + a.orderNo));
		int size = number(request.get("PageSize"), 10);
		int index = Math.max(0, number(request.get("PageIndex"), 0));
		StringBuilder list = new StringBuilder();
		for (Order o : page(found, index * size, size)) {
			list.append(list.length() == 0 ? "" : ",").append("{").append(field("OrderNo", o.orderNo)).append(",")
					.append(field("OrderStatus", o.status)).append(",")
					.append(field("PassengerCount", String.valueOf(o.passengers.size()))).append(",")
					.append(field("TotalCost", String.valueOf(o.total()))).append(",\"Trips\":").append(trips(o))
					.append("}");
		}
		return result(OK, "", "{" + field("TotalCount", String.valueOf(found.size())) + ","
				+ field("PageIndex", String.valueOf(index)) + ",\"List\":[" + list + "]}");
	}

	private static String getOrderDetial(Backend.Request request) {
		String user = account(request);
		if (user == null) {
			return result("10001", "用户不存在", "null");
		}
		Order o = find(user, request.get("OrderNo"));
		if (o == null) {
			return result("10007", "订单不存在", "null");
		}
		StringBuilder passengers = new StringBuilder();
		for (Passenger p : o.passengers) {
			passengers.append(passengers.length() == 0 ? "" : ",").append("{").append(field("Name", p.name)).append(",")
					.append(field("CardType", p.cardType)).append(",").append(field("CardNo", p.cardNo)).append(",")
					.append(field("PassengerType", "成人")).append(",").append(field("TicketNo", p.ticketNo)).append(",")
					.append(field("CancelTicketStatus", p.refund)).append("}");
		}
		String settlement = String.valueOf(o.adultCost() - o.tax);
		return result(OK, "", "{" + field("OrderNo", o.orderNo) + "," + field("OrderingTime", o.created) + ","
				+ field("ProviderWorkTime", "09:00-21:00") + ","
				+ field("AuditedTime", o.audited == null ? o.created : o.audited) + "," + field("OrderStatus", o.status)
				+ "," + field("TotalCost", String.valueOf(o.total())) + ",\"Passengers\":[" + passengers + "],"
				+ field("ContactMobile", o.contact) + ",\"Trips\":" + trips(o) + ",\"PlatformFees\":{"
				+ field("Management", String.valueOf(o.management())) + "},\"AdultPrice\":{"
				+ field("Fare", String.valueOf(o.fare)) + "," + field("Tax", String.valueOf(o.tax)) + ","
				+ field("InvoiceCost", "0") + "}," + field("AdultSettlementCost", settlement) + ",\"AdultRate\":{"
				+ field("AgentRate", String.valueOf(o.agentRate)) + "," + field("RewardRate", String.valueOf(o.rewardRate))
				+ "}," + field("Regulations", rules(o.fareBasis, o.trips.get(0).depTime.substring(0, 10))) + "}");
	}

	/**
	 * Asks a refund (or, for cause 2 当日作废, a void) of the named passengers of an issued order:
	 * their ticket status becomes 2 (1 for a void) and the order's 16 (17).
	 */
	private static String guojiTuipiao(Backend.Request request) {
		String user = account(request);
		if (user == null) {
			return tuifeires("10001", "用户不存在");
		}
		Order o = find(user, request.get("OrderNo"));
		if (o == null) {
			return tuifeires("10007", "订单不存在");
		}
		if (!TICKETED.contains(o.status)) {
			return tuifeires("10008", "该订单尚未出票，不能退票");
		}
		String cause = request.get("CauseType");
		if (!List.of("2", "3", "4", "5").contains(String.valueOf(cause))) {
			return tuifeires("10009", "请选择退票原因");
		}
		List<Passenger> asked = new ArrayList<Passenger>();
		String names = request.get("PassengerNames") == null ? "" : request.get("PassengerNames");
		for (String name : names.split("\\|")) {
			for (Passenger p : o.passengers) {
				if (p.name.equals(name.trim()) && "0".equals(p.refund) && !asked.contains(p)) {
					asked.add(p);
				}
			}
		}
		if (asked.isEmpty()) {
			return tuifeires("10010", "请选择可退票的乘机人");
		}
		boolean isVoid = "2".equals(cause);
		for (Passenger p : asked) {
			p.refund = isVoid ? "1" : "2";
		}
		o.status = isVoid ? "17" : "16";
		return tuifeires(OK, "提交成功");
	}

	// ---- the model's computations ----

	private static Order newOrder(String userName, String created) {
		Order order = new Order();
		order.userName = userName;
		order.created = created;
		order.orderNo = "GJ" + created.substring(0, 10).replace("-", "") + String.format("%04d", orderCount.incrementAndGet());
		return order;
	}

	/** A flight; with a departure time, its arrival and aircraft follow from the distance. */
	private static Trip trip(String tripType, String flightNo, String dep, String arr, String cabin, String depTime) {
		Trip t = new Trip();
		t.tripType = tripType;
		t.flightNo = flightNo;
		t.airline = flightNo == null || flightNo.length() < 2 ? "" : flightNo.substring(0, 2);
		t.dep = dep;
		t.arr = arr;
		t.cabin = cabin;
		t.depTime = depTime;
		if (airports.containsKey(dep) && airports.containsKey(arr)) {
			double km = kilometres(dep, arr);
			t.model = km > 6000 ? "77W" : km > 2500 ? "330" : "738";
			Date departs = depTime == null ? null : Orders.parse(MINUTE, depTime);
			if (departs != null) {
				t.arrTime = format(MINUTE, new Date(departs.getTime() + minutes(dep, arr) * 60000L));
			}
		}
		return t;
	}

	/** The first leg of the trips whose airports the stand-in doesn't know, as "XXX-YYY"; null when none. */
	private static String unknownRoute(List<Trip> trips) {
		for (Trip t : trips) {
			if (!airports.containsKey(t.dep) || !airports.containsKey(t.arr)) {
				return t.dep + "-" + t.arr;
			}
		}
		return null;
	}

	/** Great-circle distance between two airports, in kilometres. */
	private static double kilometres(String from, String to) {
		double[] a = airports.get(from);
		double[] b = airports.get(to);
		double lat1 = Math.toRadians(a[0]);
		double lat2 = Math.toRadians(b[0]);
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** Flying time: 40 minutes on the ground plus 800 km an hour. */
	private static int minutes(String from, String to) {
		return 40 + (int) Math.round(kilometres(from, to) / 800 * 60);
	}

	/**
	 * The adult fare of the flights: 0.55 yuan a kilometre in economy (Y), to whole tens, times the
	 * cabin's factor: first (F, A) 3, business (C, J, D) 2, the discounted economy classes 0.8.
	 */
	private static int fare(List<Trip> trips) {
		int fare = 0;
		for (Trip t : trips) {
			String cabin = t.cabin == null ? "Y" : t.cabin.toUpperCase(Locale.ROOT);
			double factor = "FA".contains(cabin) ? 3 : "CJD".contains(cabin) ? 2 : "Y".equals(cabin) ? 1 : 0.8;
			fare += (int) Math.round(kilometres(t.dep, t.arr) * 0.55 * factor / 10) * 10;
		}
		return fare;
	}

	/** The taxes of the flights: 90 yuan a flight plus a fuel surcharge of 0.04 yuan a kilometre. */
	private static int tax(List<Trip> trips) {
		int tax = 0;
		for (Trip t : trips) {
			tax += 90 + (int) Math.round(kilometres(t.dep, t.arr) * 0.04);
		}
		return tax;
	}

	/** The fare basis of an order: the first flight's cabin, OW or RT. */
	private static String fareBasis(Order order) {
		boolean roundTrip = false;
		for (Trip t : order.trips) {
			roundTrip |= "2".equals(t.tripType);
		}
		return order.trips.get(0).cabin + (roundTrip ? "RT" : "OW");
	}

	/** The rules that go with a fare basis, by its booking class (its first letter). */
	private static String rules(String fareBasis, String date) {
		char cabin = Character.toUpperCase(fareBasis.charAt(0));
		String kind;
		String refund;
		String change;
		if ("FA".indexOf(cabin) >= 0) {
			kind = "头等舱";
			refund = "收取票面价5%的退票费";
			change = "免费改期";
		} else if ("CJD".indexOf(cabin) >= 0) {
			kind = "公务舱";
			refund = "收取票面价10%的退票费";
			change = "免费改期";
		} else if (cabin == 'Y') {
			kind = "经济舱全价";
			refund = "收取票面价20%的退票费";
			change = "每次改期收取200元";
		} else {
			kind = "经济舱折扣";
			refund = "收取票面价50%的退票费";
			change = "每次改期收取500元，不得签转";
		}
		return "<p>运价基础 " + fareBasis + "（" + kind + "）" + (date.isEmpty() ? "" : "，适用于 " + date + " 出发") + "</p>"
				+ "<p>退票：" + refund + "</p><p>改期：" + change + "</p>"
				+ (fareBasis.toUpperCase(Locale.ROOT).contains("RT") ? "<p>往返票须按顺序使用</p>" : "");
	}

	private static boolean matches(Order o, String query) {
		if (o.orderNo.toUpperCase(Locale.ROOT).contains(query)) {
			return true;
		}
		for (Passenger p : o.passengers) {
			if (p.name.toUpperCase(Locale.ROOT).contains(query)) {
				return true;
			}
		}
		return false;
	}

	private static String passTypeName(String code) {
		return "2".equals(code) ? "台胞证" : "3".equals(code) ? "港澳通行证" : "护照";
	}

	private static void airport(String code, double latitude, double longitude) {
		airports.put(code, new double[] { latitude, longitude });
	}

	private static List<Flyer> flyers(String userName) {
		return flyers.computeIfAbsent(userName, u -> new CopyOnWriteArrayList<Flyer>());
	}

	private static List<Order> orders(String userName) {
		return userName == null ? new ArrayList<Order>() : orders.computeIfAbsent(userName, u -> new CopyOnWriteArrayList<Order>());
	}

	/** The account BusinessInfo's UserName names; null when it names none. */
	private static String account(Backend.Request request) {
		String user = request.get("UserName");
		return user != null && Accounts.accounts.containsKey(user) ? user : null;
	}

	private static <T> List<T> page(List<T> all, int from, int size) {
		return from >= all.size() || size <= 0 ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	// ---- reply and request texts ----

	private static String trips(Order o) {
		StringBuilder trips = new StringBuilder();
		for (Trip t : o.trips) {
			trips.append(trips.length() == 0 ? "" : ",").append("{").append(field("TripType", t.tripType)).append(",")
					.append(field("FlightModel", t.model)).append(",").append(field("Airline", t.airline)).append(",")
					.append(field("FlightNo", t.flightNo)).append(",").append(field("DepAirport", t.dep)).append(",")
					.append(field("DepTime", t.depTime)).append(",").append(field("ArrAirport", t.arr)).append(",")
					.append(field("ArrTime", t.arrTime)).append(",").append(field("Cabin", t.cabin)).append("}");
		}
		return "[" + trips + "]";
	}

	/** {"ResultCode":..,"ResultMessage":..,"ResponseBody":body}, body being JSON text. */
	private static String result(String code, String message, String body) {
		return "{" + field("ResultCode", code) + "," + field("ResultMessage", message) + ",\"ResponseBody\":" + body + "}";
	}

	private static String tuifeires(String code, String message) {
		return "{" + field("ResultCode", code) + "," + field("ResultMessage", message) + "}";
	}

	private static String validatefare(String code, String message, String price) {
		return "<validatefare>" + Xml.el("Code", code) + Xml.el("Message", message) + Xml.el("price", price) + "</validatefare>";
	}

	/** A refused order: no result, which the order form reports as a failed booking. */
	private static String orderline(String code, String message) {
		return "<orderline>" + Xml.el("Code", code) + Xml.el("Message", message) + "</orderline>";
	}

	private static String farerule(String code, String message, String content) {
		return "<farerule>" + Xml.el("Code", code) + Xml.el("Message", message) + Xml.el("Content", content) + "</farerule>";
	}

	private static String field(String name, String value) {
		return Xml.json(name) + ":" + Xml.json(value);
	}

	/** The root element of an XML document the app sent as an attribute value. */
	private static Element document(String xml) throws Exception {
		return Backend.parse(new ByteArrayInputStream(String.valueOf(xml).getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	/** Every element of that name below the element, in document order. */
	private static List<Element> children(Element parent, String name) {
		List<Element> found = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				if (name.equals(n.getNodeName())) {
					found.add((Element) n);
				}
				found.addAll(children((Element) n, name));
			}
		}
		return found;
	}

	/** The trimmed text of the first element of that name below the element; "" when none. */
	private static String text(Element parent, String name) {
		List<Element> found = children(parent, name);
		return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
