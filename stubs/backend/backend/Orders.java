// Part of the web service stand-in: domestic and international orders. Issue 7 and 8: the orders each
// account books (one-way, or round trip with both legs), priced from the fares of Flights, and the
// operations of the app's webservice/OrderService that booking uses: GetPromotion (the account's
// voucher) and CreateOrder (both its forms). Kept in memory.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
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
			this.userName = userName;
			this.orderNo = orderNo;
			this.orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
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
		String orderNo = "W" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + lastNumber.incrementAndGet();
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
}
