// Part of the web service stand-in: domestic and international orders: the orders each
// account books (one-way, or round trip with both legs), priced from the fares of Flights, and the
// operations of the app's webservice/OrderService that booking uses: GetPromotion (the account's
// voucher) and CreateOrder (both its forms); the orders tab's operations, GetOrderListV3_3
// (filter and paging), GetOrderInfo (one order), WasteOrReturnOrder (refund or void of issued
// tickets) and GetOrderDetail (the old order search), with a few orders seeded per account in
// several statuses. Kept in memory.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Orders {

	/** One flight of an order. */
	public static class Leg {
		/** yyyy-MM-dd */
		public final String sdate;
		public final String scity;
		public final String ecity;
		public final String airline;
		/** With the airline's code, e.g. CA1501. */
		public final String flightNo;
		public final String cabin;
		/** The cabin's share of the full fare, e.g. "0.75". */
		public final String cabinDis;
		/** HH:mm; an arrival earlier than the departure is on the next day. */
		public final String stime;
		public final String etime;
		/** Aircraft (e.g. 738) and its size (e.g. 中). */
		public final String fModel;
		public final String fModelType;
		/** Face price and tax per passenger, in yuan. */
		public final int parValue;
		public final int tax;

		Leg(Flights.Fare fare, String sdate) {
			this.sdate = sdate;
			this.scity = fare.route.scity;
			this.ecity = fare.route.ecity;
			this.airline = fare.route.airline;
			this.flightNo = fare.route.flightNo;
			this.cabin = fare.cabin.code;
			this.cabinDis = fare.cabin.discount;
			this.stime = fare.route.stime;
			this.etime = fare.route.etime;
			this.fModel = fare.route.aircraft;
			this.fModelType = fare.route.size;
			this.parValue = fare.price;
			this.tax = Flights.TAX;
		}
	}

	/** One passenger of an order: the ticket number comes with issuing, the return status with a refund. */
	public static class OrderPassenger {
		public final String name;
		public final String cardNo;
		public volatile String ticketNo = "";
		public volatile String returnStatus = "";

		OrderPassenger(String name, String cardNo) {
			this.name = name;
			this.cardNo = cardNo;
		}
	}

	/** One order. Prices are in yuan; the rebate is a percent of the face prices. */
	public static class Order {
		public final String userName;
		public final String orderNo;
		/** The domestic codes of the app's order lists: 0 等待支付, 1 支付成功, 2 出票完成, ... */
		public volatile int status = 0;
		/** yyyy-MM-dd HH:mm:ss */
		public final String orderTime;
		public final String contactMobile;
		/** One leg, or the outbound and the return leg of a round trip. */
		public final List<Leg> legs;
		public final List<OrderPassenger> passengers;
		/** The fare the order is priced with: a round trip's is its return fare, which covers both legs. */
		public final String policyId;
		public final double rebate;
		public final String outWorkTime;
		public final String refundWorkTime;
		public final String efficiency;
		/** The voucher taken off the total, and the note that tells of it ("" when none). */
		public final int offset;
		public final String offsetRemark;
		/** Per passenger: the face prices less the rebate (cut to whole yuan), plus the taxes. */
		public final int price;
		/** What the order costs: price times passengers, less the voucher. */
		public final int summed;

		Order(String userName, String orderNo, String contactMobile, List<Leg> legs, List<OrderPassenger> passengers,
				Flights.Fare fare, int offset) {
			this(userName, orderNo, new Date(), contactMobile, legs, passengers, fare, offset);
		}

		/** An order made at that time (the seeded orders were made earlier). */
		Order(String userName, String orderNo, Date made, String contactMobile, List<Leg> legs,
				List<OrderPassenger> passengers, Flights.Fare fare, int offset) {
			this.userName = userName;
			this.orderNo = orderNo;
			this.orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(made);
			this.contactMobile = contactMobile;
			this.legs = Collections.unmodifiableList(legs);
			this.passengers = Collections.unmodifiableList(passengers);
			this.policyId = fare.policyId;
			this.rebate = fare.rebate;
			this.outWorkTime = fare.outWorkTime;
			this.refundWorkTime = fare.refundWorkTime;
			this.efficiency = fare.efficiency;
			this.offset = offset;
			this.offsetRemark = offset > 0 ? "已使用抵用金" + offset + "元" : "";
			int parValue = 0;
			int tax = 0;
			for (Leg leg : legs) {
				parValue += leg.parValue;
				tax += leg.tax;
			}
			this.price = Flights.settlement(parValue, rebate) + tax;
			this.summed = price * passengers.size() - offset;
		}
	}

	/** Every order, oldest first. */
	static final List<Order> orders = new CopyOnWriteArrayList<Order>();
	/** Each registered account's voucher, in yuan, until orders use it up. */
	static final Map<String, Integer> vouchers = new ConcurrentHashMap<String, Integer>();
	private static final int VOUCHER = 50;
	private static final AtomicInteger lastNumber = new AtomicInteger(1000);

	static void register() {
		Backend.register("GetPromotion", Orders::promotion);
		Backend.register("CreateOrder", Orders::createOrder);
		Backend.register("GetOrderListV3_3", Orders::orderList);
		Backend.register("GetOrderInfo", Orders::orderInfo);
		Backend.register("WasteOrReturnOrder", Orders::wasteOrReturn);
		Backend.register("GetOrderDetail", Orders::orderDetail);
		seed();
	}

	/** The order of that number; null when none. */
	public static Order order(String orderNo) {
		for (Order order : orders) {
			if (order.orderNo.equals(orderNo)) {
				return order;
			}
		}
		return null;
	}

	/** The account's orders, newest first. */
	static List<Order> of(String userName) {
		List<Order> found = new ArrayList<Order>();
		for (Order order : orders) {
			if (order.userName.equals(userName)) {
				found.add(0, order);
			}
		}
		return found;
	}

	private static int voucher(Accounts.Account account) {
		return vouchers.computeIfAbsent(account.userName, name -> account.anonymous ? 0 : VOUCHER);
	}

	/** GetPromotion: the voucher the account may take off its next order. */
	private static String promotion(Backend.Request request) {
		Accounts.Account account = Accounts.find(request);
		if (account == null) {
			return promotionReply("-1", 0, "用户验证失败");
		}
		int amount = voucher(account);
		return promotionReply("0", amount, amount > 0 ? "可使用抵用金" + amount + "元" : "");
	}

	private static String promotionReply(String status, int amount, String message) {
		return "<WeldeLiaResponse><Response>" + Xml.el("Status", status) + Xml.el("Amount", amount)
				+ Xml.el("Message", message) + "</Response></WeldeLiaResponse>";
	}

	/** A refusal the app shows as "订位失败": it names no order. */
	private static String failure(String message) {
		return "<WeldeLiaOrderResponse>" + Xml.el("Result", "F") + "<Response>" + Xml.el("Status", "1")
				+ Xml.el("Message", message) + "</Response></WeldeLiaOrderResponse>";
	}

	/** A refusal with one of the codes the app tells apart: 300266 bad ID card, 300300 no fare. */
	private static String refusal(String code, String message) {
		return "<WeldeLiaOrderResponse>" + Xml.el("Result", "F") + "<Response>" + Xml.el("Status", code)
				+ Xml.el("Message", message) + "</Response></WeldeLiaOrderResponse>";
	}

	/**
	 * CreateOrder: a one-way order (PolicyId names the fare of the flight Airline, a flight number,
	 * on sDate) or a round trip (FlightNo2 given: the outbound leg in Cabins at TickerPrice, the
	 * return leg's fare named by PolicyId, which prices both legs). Passengers come as "A|B" and
	 * "NI<card>|NI<card>". The order is kept with status 0 (等待支付).
	 */
	private static synchronized String createOrder(Backend.Request request) {
		Accounts.Account account = Accounts.find(request);
		if (account == null) {
			return failure("用户验证失败，请重新登录");
		}
		String[] names = String.valueOf(request.get("Name")).split("\\|");
		String[] cards = String.valueOf(request.get("IDCard")).split("\\|");
		if (request.get("Name") == null || names.length != cards.length || names.length > 8) {
			return failure("乘机人信息有误");
		}
		List<OrderPassenger> passengers = new ArrayList<OrderPassenger>();
		for (int i = 0; i < names.length; i++) {
			String card = cards[i].startsWith("NI") ? cards[i].substring(2) : cards[i];
			// A number of the ID card's form must be a real one; others are passports and the like.
			if (card.matches("[0-9]+X?") ? !Passengers.idCard(card) : !card.matches("[A-Za-z0-9]{5,20}")) {
				return refusal("300266", "乘机人" + names[i] + "的证件号码有误");
			}
			passengers.add(new OrderPassenger(names[i].trim(), card));
		}
		String mobile = request.get("ContactMobile");
		if (mobile == null || !mobile.matches("1[0-9]{10}")) {
			return failure("联系手机有误");
		}
		// Each leg needs a fare on its flight and day whose cabin still has a seat per passenger.
		List<Date> days = new ArrayList<Date>();
		days.add(Flights.date(request.get("sDate")));
		Flights.Route route = Flights.route(request.get("Airline"), request.get("sCity"), request.get("eCity"), days.get(0));
		List<Flights.Fare> fares = new ArrayList<Flights.Fare>();
		if (request.get("FlightNo2") == null || request.get("FlightNo2").isEmpty()) {
			fares.add(fare(route, days.get(0), request.get("PolicyId"), request.get("Cabins"), request.get("TickerPrice")));
		} else {
			days.add(Flights.date(request.get("Sdate2")));
			if (days.get(0) != null && days.get(1) != null && days.get(1).before(days.get(0))) {
				return failure("返程日期早于去程日期");
			}
			Flights.Route back = Flights.route(request.get("FlightNo2"), request.get("Scity2"), request.get("Ecity2"), days.get(1));
			fares.add(fare(route, days.get(0), null, request.get("Cabins"), request.get("TickerPrice")));
			fares.add(fare(back, days.get(1), request.get("PolicyId"), request.get("Cabin2"), request.get("TickerPrice2")));
		}
		List<Leg> legs = new ArrayList<Leg>();
		for (int i = 0; i < fares.size(); i++) {
			Flights.Fare fare = fares.get(i);
			if (fare == null || fare.route.seatsLeft(fare.cabin, Flights.day(days.get(i))) < passengers.size()) {
				return refusal("300300", "该舱位无运价");
			}
			legs.add(new Leg(fare, Flights.day(days.get(i))));
		}
		int offset = 0;
		if (request.get("OffsetMoney") != null && !request.get("OffsetMoney").isEmpty()) {
			try {
				offset = Integer.parseInt(request.get("OffsetMoney"));
			} catch (NumberFormatException e) {
				offset = -1;
			}
			if (offset < 0 || offset > voucher(account)) {
				return failure("抵用金额度不足");
			}
			vouchers.put(account.userName, voucher(account) - offset);
		}
		for (int i = 0; i < fares.size(); i++) {
			Flights.sell(fares.get(i), legs.get(i).sdate, passengers.size());
		}
		String orderNo = orderNo(new Date());
		// A round trip is priced with its return fare, which covers both legs.
		Order order = new Order(account.userName, orderNo, mobile, legs, passengers, fares.get(fares.size() - 1), offset);
		orders.add(order);
		return "<WeldeLiaOrderResponse>" + Xml.el("Result", "T") + "<Response>" + Xml.el("Status", "0")
				+ Xml.el("OrderNo", order.orderNo) + Xml.el("PCount", passengers.size()) + Xml.el("Price", order.price)
				+ Xml.el("Tax", legs.size() * Flights.TAX)
				+ Xml.el("PayMoney", order.summed) + "</Response></WeldeLiaOrderResponse>";
	}

	/**
	 * The fare of the flight on the day that the policy names (any, when policyId is null: a round
	 * trip's outbound leg names none) in that cabin at that price; null when there is none.
	 */
	private static Flights.Fare fare(Flights.Route route, Date date, String policyId, String cabin, String price) {
		for (Flights.Fare fare : route == null ? new ArrayList<Flights.Fare>() : Flights.fares(route, Flights.day(date))) {
			if ((policyId == null || fare.policyId.equals(policyId)) && fare.cabin.code.equals(cabin)
					&& String.valueOf(fare.price).equals(price)) {
				return fare;
			}
		}
		return null;
	}

	// ---- seeds ----

	/**
	 * The seeded orders: account, days since the order was made, status (the app's domestic codes),
	 * the flights as flight:cabin (a second one is the return, four days after the outbound) and the
	 * passengers as name/card. Each order flies a week after it was made; an account's later seeds
	 * were made a minute earlier on their day.
	 */
	private static final String[] SEEDED = {
		"zhangsan 0 0 CA1501:L 张三/110101199003074514",
		"zhangsan 1 2 CZ3100:Y,CZ3099:Y 张三/110101199003074514",
		"zhangsan 2 2 MU5138:M 张三/110101199003074514 李小红/E12345678",
		"zhangsan 3 5 CA1883:H 张三/110101199003074514",
		"zhangsan 4 2 CA4101:B 李小红/E12345678",
		"zhangsan 5 6 HU7603:H 张三/110101199003074514",
		"zhangsan 6 1 ZH9102:B 张三/110101199003074514",
		"zhangsan 7 4 CA1321:M 张三/110101199003074514 李小红/E12345678",
		"zhangsan 8 2 MU5106:K 张三/110101199003074514",
		"zhangsan 9 0 CA1501:Y 张三/110101199003074514",
		"zhangsan 10 3 HU7381:Y 李小红/E12345678",
		"zhangsan 11 2 CA1303:C 张三/110101199003074514",
		"zhangsan 12 11 3U8886:H 张三/110101199003074514",
		"lisi 0 0 CA1502:B 李四/310104198506120027",
		"lisi 0 0 MU5137:H 李四/310104198506120027",
		"lisi 1 2 CA1519:L 李四/310104198506120027",
		"wangwu 0 0 MU5137:B 王五/440306199208151236",
		"wangwu 0 0 CA1558:H 王五/440306199208151236",
		"wangwu 2 2 HU7604:H 王五/440306199208151236",
	};

	/** Ticket number prefixes of the airlines (the first three digits of a ticket number). */
	private static final Map<String, String> TICKET_PREFIXES = Map.of("CA", "999", "MU", "781", "CZ", "784", "HU", "880",
			"3U", "876", "ZH", "479", "MF", "731");
	private static final AtomicInteger lastTicket = new AtomicInteger(4000000);
	private static final long MINUTE = 60000L;
	private static final long DAY = 24 * 60 * MINUTE;

	private static void seed() {
		long now = System.currentTimeMillis();
		Map<String, Integer> seeded = new ConcurrentHashMap<String, Integer>();
		for (String line : SEEDED) {
			String[] f = line.split(" ");
			int earlier = seeded.merge(f[0], 1, Integer::sum) - 1;
			Date made = new Date(now - Integer.parseInt(f[1]) * DAY - earlier * MINUTE);
			List<Leg> legs = new ArrayList<Leg>();
			Flights.Fare fare = null;
			String[] flights = f[3].split(",");
			for (int i = 0; i < flights.length; i++) {
				String[] flight = flights[i].split(":");
				String day = Flights.day(new Date(made.getTime() + (7 + 4 * i) * DAY));
				fare = seedFare(flight[0], flight[1], day);
				legs.add(new Leg(fare, day));
			}
			List<OrderPassenger> passengers = new ArrayList<OrderPassenger>();
			for (int i = 4; i < f.length; i++) {
				passengers.add(new OrderPassenger(f[i].split("/")[0], f[i].split("/")[1]));
			}
			String orderNo = orderNo(made);
			Order order = new Order(f[0], orderNo, made, Accounts.accounts.get(f[0]).mobile, legs, passengers, fare, 0);
			int status = Integer.parseInt(f[2]);
			// Refunds and voids are of issued tickets: the first passenger asked a void (3) or a
			// refund (4); all were refunded (5).
			if (status >= 2 && status <= 5) {
				issue(order);
				for (OrderPassenger p : passengers) {
					boolean first = p == passengers.get(0);
					p.returnStatus = status == 5 ? "4" : first && status == 3 ? "1" : first && status == 4 ? "2" : "";
				}
			}
			order.status = status;
			orders.add(order);
		}
	}

	/** The normal fare of the flight's cabin on the day (any day, past ones too). */
	private static Flights.Fare seedFare(String flightNo, String cabin, String day) {
		for (Flights.Route route : Flights.routes) {
			if (route.flightNo.equals(flightNo)) {
				for (Flights.Fare fare : Flights.fares(route, day)) {
					if (fare.cabin.code.equals(cabin) && "1".equals(fare.kind)) {
						return fare;
					}
				}
			}
		}
		throw new IllegalStateException("no fare for " + flightNo + " " + cabin);
	}

	/** Issues the tickets: each passenger without one gets a number of the first flight's airline. */
	static void issue(Order order) {
		String prefix = TICKET_PREFIXES.getOrDefault(order.legs.get(0).airline, "999");
		for (OrderPassenger p : order.passengers) {
			if (p.ticketNo.isEmpty()) {
				p.ticketNo = prefix + "-" + String.format("%010d", 2400000000L + lastTicket.incrementAndGet());
			}
		}
		order.status = 2;
	}

	// ---- the orders tab ----

	/** A reply the order screens take as "no data": it holds ErrorCode. */
	private static String noData(String code, String message) {
		return "<WeldeLiaResponse><Response>" + Xml.el("Status", "1") + Xml.el("ErrorCode", code) + Xml.el("Message", message)
				+ "</Response></WeldeLiaResponse>";
	}

	/**
	 * GetOrderListV3_3: one page (CurPage from 1, PageSize) of the account's orders, newest first,
	 * filtered by OrderNo, OrderStatus (a code), QueryValue (part of the order number or of a
	 * passenger's name), the days the orders were made (StartDate, EndDate) and the first flight's
	 * day (startFlyDate, endFlyDate); dates as yyyy-M-d, and a date not given sets no bound.
	 */
	private static String orderList(Backend.Request request) {
		Accounts.Account account = Accounts.find(request);
		if (account == null) {
			return "<WeldeLiaResponse><Response>" + Xml.el("Status", "-1") + Xml.el("Message", "用户名或密码错误")
					+ "</Response></WeldeLiaResponse>";
		}
		String orderNo = text(request.get("OrderNo"));
		String status = text(request.get("OrderStatus"));
		String query = text(request.get("QueryValue"));
		List<Order> found = new ArrayList<Order>();
		for (Order o : of(account.userName)) {
			boolean named = query.isEmpty() || o.orderNo.contains(query.toUpperCase(Locale.ROOT));
			for (OrderPassenger p : o.passengers) {
				named |= p.name.contains(query);
			}
			if (named && o.orderNo.contains(orderNo.toUpperCase(Locale.ROOT))
					&& (status.isEmpty() || status.equals(String.valueOf(o.status)))
					&& within(o.orderTime.substring(0, 10), request.get("StartDate"), request.get("EndDate"))
					&& within(o.legs.get(0).sdate, request.get("startFlyDate"), request.get("endFlyDate"))) {
				found.add(o);
			}
		}
		Collections.sort(found, (a, b) -> (b.orderTime + b.orderNo).compareTo(a.orderTime + a.orderNo));
		int size = Math.max(1, number(request.get("PageSize"), 10));
		int from = (Math.max(1, number(request.get("CurPage"), 1)) - 1) * size;
		StringBuilder xml = new StringBuilder("<WeldeLiaResponse><Response>" + Xml.el("Status", "0") + Xml.el("Message", "")
				+ Xml.el("RecordCount", found.size()) + "<OrderList>");
		for (Order o : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
			Leg out = o.legs.get(0);
			Leg back = o.legs.size() > 1 ? o.legs.get(1) : null;
			StringBuilder names = new StringBuilder();
			for (OrderPassenger p : o.passengers) {
				names.append(names.length() == 0 ? "" : "|").append(p.name);
			}
			xml.append("<Order>").append(Xml.el("OrderNo", o.orderNo)).append(Xml.el("OrderStatus", o.status))
					.append(Xml.el("OrderTime", o.orderTime)).append(Xml.el("PsgName", names))
					.append(Xml.el("PsgCount", o.passengers.size())).append(Xml.el("Summed", o.summed))
					.append(Xml.el("Sdate", out.sdate)).append(Xml.el("Scity", out.scity)).append(Xml.el("Ecity", out.ecity))
					.append(Xml.el("AirLine", out.airline)).append(Xml.el("FlightNo", out.flightNo))
					.append(Xml.el("Cabin", out.cabin)).append(Xml.el("StartDate", departs(out)))
					.append(Xml.el("ArriveDate", arrives(out))).append(Xml.el("Sdate2", back == null ? "" : back.sdate))
					.append(Xml.el("Scity2", back == null ? "" : back.scity)).append(Xml.el("Ecity2", back == null ? "" : back.ecity))
					.append(Xml.el("FlightNo2", back == null ? "" : back.flightNo))
					.append(Xml.el("StartDate2", back == null ? "" : departs(back)))
					.append(Xml.el("ArriveDate2", back == null ? "" : arrives(back)))
					.append(Xml.el("OffsetRemark", o.offsetRemark)).append("</Order>");
		}
		return xml.append("</OrderList></Response></WeldeLiaResponse>").toString();
	}

	/** The account's order named by OrderNo; null when LoginInfo names no account or the order isn't its. */
	private static Order own(Backend.Request request) {
		Accounts.Account account = Accounts.find(request);
		Order o = order(String.valueOf(request.get("OrderNo")));
		return account == null || o == null || !o.userName.equals(account.userName) ? null : o;
	}

	/** GetOrderInfo: one order of the account, with both legs of a round trip and its passengers. */
	private static String orderInfo(Backend.Request request) {
		Order o = own(request);
		if (o == null) {
			return noData(Accounts.find(request) == null ? "-1" : "1", Accounts.find(request) == null ? "用户验证失败" : "订单不存在");
		}
		Leg out = o.legs.get(0);
		Leg back = o.legs.size() > 1 ? o.legs.get(1) : null;
		int parValue = 0;
		int tax = 0;
		for (Leg leg : o.legs) {
			parValue += leg.parValue;
			tax += leg.tax;
		}
		StringBuilder xml = new StringBuilder("<WeldeLiaResponse><Response>" + Xml.el("Status", "0") + Xml.el("Message", "ok")
				+ "<Order>");
		xml.append(Xml.el("OrderNo", o.orderNo)).append(Xml.el("OrderStatus", o.status)).append(Xml.el("OrderTime", o.orderTime))
				.append(Xml.el("Sdate", out.sdate)).append(Xml.el("StartDate", departs(out)))
				.append(Xml.el("ArriveDate", arrives(out))).append(Xml.el("Scity", out.scity)).append(Xml.el("Ecity", out.ecity))
				.append(Xml.el("AirLine", out.airline)).append(Xml.el("FlightNo", out.flightNo)).append(Xml.el("Cabin", out.cabin))
				.append(Xml.el("CabinDis", out.cabinDis)).append(Xml.el("FModel", out.fModel))
				.append(Xml.el("FModelType", out.fModelType)).append(Xml.el("PolicyId", o.policyId))
				.append(Xml.el("ParValue", parValue)).append(Xml.el("Discount", String.format(Locale.ROOT, "%.2f", o.rebate)))
				.append(Xml.el("JJRY", tax)).append(Xml.el("Summed", o.summed)).append(Xml.el("ContactMobile", o.contactMobile))
				.append(Xml.el("OutWorkTime", o.outWorkTime)).append(Xml.el("RefundWorkTime", o.refundWorkTime))
				.append(Xml.el("Efficiency", o.efficiency)).append(Xml.el("OffsetRemark", o.offsetRemark))
				.append(Xml.el("PsgCount", o.passengers.size()));
		if (back != null) {
			xml.append(Xml.el("Sdate2", back.sdate)).append(Xml.el("StartDate2", departs(back)))
					.append(Xml.el("ArriveDate2", arrives(back))).append(Xml.el("Scity2", back.scity))
					.append(Xml.el("Ecity2", back.ecity)).append(Xml.el("FlightNo2", back.flightNo))
					.append(Xml.el("Cabin2", back.cabin)).append(Xml.el("CabinDis2", back.cabinDis))
					.append(Xml.el("FModel2", back.fModel)).append(Xml.el("FModelType2", back.fModelType));
		}
		xml.append("<Passengers>");
		for (OrderPassenger p : o.passengers) {
			xml.append("<Passenger>").append(Xml.el("PsgName", p.name)).append(Xml.el("CardNo", p.cardNo))
					.append(Xml.el("TicketNo", p.ticketNo)).append(Xml.el("ReturnSatus", p.returnStatus)).append("</Passenger>");
		}
		return xml.append("</Passengers></Order></Response></WeldeLiaResponse>").toString();
	}

	/** The WasteOrReturnOrder reply: Status and Message only (ApplyTuiPiaoActivity reads no more). */
	private static String refundReply(int status, String message) {
		return "<WeldeLiaResponse><Response>" + Xml.el("Status", status) + Xml.el("Message", message)
				+ "</Response></WeldeLiaResponse>";
	}

	/**
	 * WasteOrReturnOrder: asks a void (Cause A, 当日作废, for tickets issued on the day the order was
	 * made) or a refund (B, C, D) of the named passengers (personName "B|A|", their tickets TicketNo,
	 * Rnum of them) of an issued order (2) whose first flight has not left. Their return status
	 * becomes 1 (void) or 2 (refund) and the order's 3 申请废票 or 4 申请退票.
	 */
	private static synchronized String wasteOrReturn(Backend.Request request) {
		if (Accounts.find(request) == null) {
			return refundReply(-1, "用户验证失败，请重新登录");
		}
		Order o = own(request);
		if (o == null) {
			return refundReply(1, "订单不存在");
		}
		if (o.status != 2) {
			return refundReply(2, "该订单当前状态不能退废票");
		}
		String cause = text(request.get("Cause"));
		if (!List.of("A", "B", "C", "D").contains(cause)) {
			return refundReply(3, "请选择退废原因");
		}
		if (parse("yyyy-MM-dd HH:mm:ss", departs(o.legs.get(0))).before(new Date())) {
			return refundReply(4, "航班已起飞，不能在线退废票，请联系客服");
		}
		if ("A".equals(cause) && !o.orderTime.startsWith(Flights.day(new Date()))) {
			return refundReply(5, "只能作废当日出票的客票，请选择退票");
		}
		List<OrderPassenger> asked = new ArrayList<OrderPassenger>();
		List<String> tickets = List.of(text(request.get("TicketNo")).split("\\|"));
		for (String name : text(request.get("personName")).split("\\|")) {
			OrderPassenger found = null;
			for (OrderPassenger p : o.passengers) {
				if (p.name.equals(name.trim()) && p.returnStatus.isEmpty() && tickets.contains(p.ticketNo) && !asked.contains(p)) {
					found = p;
				}
			}
			if (found == null) {
				return refundReply(6, "乘机人" + name + "不能退废票");
			}
			asked.add(found);
		}
		if (number(request.get("Rnum"), -1) != asked.size()) {
			return refundReply(7, "退废票人数有误");
		}
		for (OrderPassenger p : asked) {
			p.returnStatus = "A".equals(cause) ? "1" : "2";
		}
		o.status = "A".equals(cause) ? 3 : 4;
		return refundReply(0, "提交成功");
	}

	/**
	 * GetOrderDetail (the old order search): the account's orders made between StartDate and EndDate
	 * in OrderStatus, narrowed by OrderNo, PsgName, FlightNo or TicketNo when given (the stand-in
	 * keeps no PNR, so a Pnr finds none). Only the elements the app's WeldeLiaOrderResponse holds.
	 */
	private static String orderDetail(Backend.Request request) {
		Accounts.Account account = Accounts.find(request);
		if (account == null) {
			return "<WeldeLiaOrderResponse>" + Xml.el("Result", "F") + Xml.el("ErrorCode", "-1") + "</WeldeLiaOrderResponse>";
		}
		String status = text(request.get("OrderStatus"));
		StringBuilder xml = new StringBuilder("<WeldeLiaOrderResponse>" + Xml.el("Result", "T") + "<Response>");
		for (Order o : of(account.userName)) {
			String flights = "";
			String names = "";
			String tickets = "";
			for (Leg leg : o.legs) {
				flights += leg.flightNo + "|";
			}
			for (OrderPassenger p : o.passengers) {
				names += p.name + "|";
				tickets += p.ticketNo + "|";
			}
			if ((status.isEmpty() || status.equals(String.valueOf(o.status))) && text(request.get("Pnr")).isEmpty()
					&& o.orderNo.contains(text(request.get("OrderNo")).toUpperCase(Locale.ROOT))
					&& names.contains(text(request.get("PsgName")))
					&& flights.contains(text(request.get("FlightNo")).toUpperCase(Locale.ROOT))
					&& tickets.contains(text(request.get("TicketNo")))
					&& within(o.orderTime.substring(0, 10), request.get("StartDate"), request.get("EndDate"))) {
				Leg out = o.legs.get(0);
				int settlement = o.price - out.tax * o.legs.size();
				xml.append("<Orders>").append(Xml.el("OrderNo", o.orderNo)).append(Xml.el("Persons", o.passengers.size()))
						.append(Xml.el("OrderPrice", o.summed)).append(Xml.el("SettPrice", settlement))
						.append(Xml.el("OrderStatus", o.status)).append("<FlightInfo>").append(Xml.el("FlightNo", out.flightNo))
						.append(Xml.el("Dcity", out.scity)).append(Xml.el("Acity", out.ecity)).append(Xml.el("Cabins", out.cabin))
						.append(Xml.el("DepartDate", out.sdate)).append(Xml.el("TakeOffTime", out.stime))
						.append(Xml.el("AirLine", out.airline)).append(Xml.el("ArriTime", out.etime)).append("</FlightInfo><Passengers>");
				for (OrderPassenger p : o.passengers) {
					xml.append("<Passenger>").append(Xml.el("PsgName", p.name)).append(Xml.el("CardNo", p.cardNo))
							.append(Xml.el("Fee", out.tax * o.legs.size())).append(Xml.el("Discount", o.rebate))
							.append(Xml.el("PrintPrice", out.parValue)).append(Xml.el("TicketNO", p.ticketNo)).append("</Passenger>");
				}
				xml.append("</Passengers>").append(Xml.el("OrderDate", o.orderTime)).append("</Orders>");
			}
		}
		return xml.append("</Response></WeldeLiaOrderResponse>").toString();
	}

	// ---- helpers ----

	/** When the leg leaves, yyyy-MM-dd HH:mm:ss. */
	static String departs(Leg leg) {
		return leg.sdate + " " + leg.stime + ":00";
	}

	/** When the leg lands: an arrival time earlier than the departure is on the next day. */
	static String arrives(Leg leg) {
		Calendar day = Calendar.getInstance();
		day.setTime(parse("yyyy-MM-dd", leg.sdate));
		if (leg.etime.compareTo(leg.stime) < 0) {
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return Flights.day(day.getTime()) + " " + leg.etime + ":00";
	}

	/** Whether the day (yyyy-MM-dd) is within the bounds (yyyy-M-d; one not given or not a date sets none). */
	private static boolean within(String day, String from, String to) {
		Date date = parse("yyyy-MM-dd", day);
		Date start = parse("yyyy-M-d", from);
		Date end = parse("yyyy-M-d", to);
		return (start == null || !date.before(start)) && (end == null || !date.after(end));
	}

	/** A new order number: W, the day the order was made, and the next number. */
	private static String orderNo(Date made) {
		return "W" + new SimpleDateFormat("yyyyMMdd").format(made) + lastNumber.incrementAndGet();
	}

	/** The date the text gives in that pattern; null when it gives none. */
	static Date parse(String pattern, String text) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			return text == null || text.trim().isEmpty() ? null : format.parse(text.trim());
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	private static String text(String s) {
		return s == null ? "" : s.trim();
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}
}
