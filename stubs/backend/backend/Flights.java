// Part of the web service stand-in: flights, fares and refund rules. The operations of the
// app's webservice/FlightService (GetFlightListV3_3, GetRefundStipulate) and PolicyService
// (GetPolicyV3_3). The flights come from a small table of scheduled flights between cities of
// raw/address, flown every day or on some weekdays; fares (policies) are computed per flight and cabin
// from the cabin discounts, the airline's rebate and two agency providers, while the cabin has seats
// left on that day (orders take them). A date before today, or a route not in the table, has no
// flights.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Flights {

	/**
	 * The schedule: flight number (its first two characters are the airline), from, to, departure,
	 * arrival (earlier than the departure: the next day), aircraft, its size, terminals, the economy
	 * full fare, then the cabins as code/seats ("A": more than nine); "*" marks a flight that offers
	 * a special fare in its lowest economy cabin, "D" and weekdays (1 Monday ... 7 Sunday) one flown
	 * on those days only.
	 */
	private static final String[] SCHEDULE = {
			"CA1501 PEK SHA 08:00 10:10 738 中 T3,T2 1240 Y/A B/A H/6 L/A C/A *",
			"MU5138 PEK SHA 09:00 11:15 333 大 T2,T2 1240 Y/A B/A M/A H/4 C/A F/2",
			"HU7603 PEK SHA 13:20 15:35 738 中 T1,T2 1240 Y/A H/A L/1",
			"CA1519 PEK SHA 22:30 00:40 321 中 T3,T2 1240 Y/A B/A L/3",
			"CA1502 SHA PEK 11:30 13:45 738 中 T2,T3 1240 Y/A B/A H/A L/A C/A *",
			"MU5137 SHA PEK 07:30 09:45 333 大 T2,T2 1240 Y/A B/A M/A H/5 C/A F/2",
			"HU7604 SHA PEK 17:00 19:15 738 中 T2,T1 1240 Y/A H/A L/A",
			"CA1558 SHA PEK 20:00 22:15 321 中 T2,T3 1240 Y/A B/A H/A L/A",
			"MU5106 PEK PVG 10:00 12:20 320 中 T2,T1 1250 Y/A M/A K/A",
			"CA1883 PEK PVG 15:00 17:15 330 大 T3,T2 1250 Y/A B/A H/A C/A",
			"MU5105 PVG PEK 14:00 16:20 320 中 T1,T2 1250 Y/A M/A K/A",
			"CA1884 PVG PEK 18:30 20:45 330 大 T2,T3 1250 Y/A B/A H/A C/A",
			"CZ3100 PEK CAN 08:00 11:15 330 大 T2,T2 1700 Y/A B/A H/A L/A C/A F/4 *",
			"CA1321 PEK CAN 14:00 17:20 738 中 T3,T1 1700 Y/A M/A K/9",
			"CZ3099 CAN PEK 12:00 15:10 330 大 T2,T2 1700 Y/A B/A H/A L/A C/A F/4 *",
			"CA1322 CAN PEK 18:30 21:45 738 中 T1,T3 1700 Y/A M/A K/A",
			"ZH9102 PEK SZX 09:30 12:45 738 中 T3,T3 1780 Y/A B/A H/A",
			"CA1303 PEK SZX 16:00 19:20 321 中 T3,T3 1780 Y/A M/A L/A C/A",
			"ZH9101 SZX PEK 14:00 17:15 738 中 T3,T3 1780 Y/A B/A H/A",
			"CA1304 SZX PEK 20:30 23:45 321 中 T3,T3 1780 Y/A M/A L/A C/A",
			"CA4101 PEK CTU 07:30 10:30 321 中 T3,T2 1440 Y/A B/A H/A C/A",
			"3U8886 PEK CTU 12:30 15:35 320 中 T3,T1 1440 Y/A H/A L/A *",
			"CA4102 CTU PEK 11:30 14:20 321 中 T2,T3 1440 Y/A B/A H/A C/A",
			"3U8885 CTU PEK 17:00 19:50 320 中 T1,T3 1440 Y/A H/A L/A *",
			"CZ3524 SHA CAN 08:30 10:50 321 中 T2,T2 1280 Y/A B/A L/A",
			"MU5301 SHA CAN 15:10 17:40 320 中 T2,T2 1280 Y/A M/A H/A",
			"CZ3523 CAN SHA 12:00 14:15 321 中 T2,T2 1280 Y/A B/A L/A",
			"MU5302 CAN SHA 19:00 21:20 320 中 T2,T2 1280 Y/A M/A H/A",
			"3U8964 PVG CTU 09:40 12:55 330 大 T2,T1 1570 Y/A B/A H/A *",
			"MU5405 PVG CTU 17:20 20:35 320 中 T1,T2 1570 Y/A M/A",
			"3U8963 CTU PVG 13:40 16:30 330 大 T1,T2 1570 Y/A B/A H/A *",
			"MU5406 CTU PVG 07:50 10:40 320 中 T2,T1 1570 Y/A M/A",
			"HU7381 PEK SYX 08:50 12:55 787 大 T1,T1 2560 Y/A B/A H/A L/A C/A",
			"HU7382 SYX PEK 14:05 18:10 787 大 T1,T1 2560 Y/A B/A H/A L/A C/A",
			"MF8102 PEK XMN 12:10 15:05 738 中 T2,T3 1660 Y/A B/A H/A L/A D1357",
			"MF8101 XMN PEK 08:20 11:05 738 中 T3,T2 1660 Y/A B/A H/A L/A D1357",
	};

	/** Economy cabins and their share of the full fare. */
	private static final Map<String, String> DISCOUNTS = new HashMap<String, String>();
	/** Each airline's agency rebate (percent) on economy discount cabins; full fares get one more. */
	private static final Map<String, Double> REBATES = new HashMap<String, Double>();

	static {
		DISCOUNTS.put("Y", "1.0");
		DISCOUNTS.put("B", "0.9");
		DISCOUNTS.put("M", "0.85");
		DISCOUNTS.put("H", "0.75");
		DISCOUNTS.put("K", "0.7");
		DISCOUNTS.put("L", "0.6");
		REBATES.put("CA", 3.0);
		REBATES.put("MU", 2.5);
		REBATES.put("CZ", 3.5);
		REBATES.put("HU", 2.0);
		REBATES.put("3U", 2.0);
		REBATES.put("ZH", 2.5);
	}

	/** One cabin of a flight: code, seats it offers each day, its discount and its price. */
	static class Cabin {
		final String code;
		final String seats;
		final String discount;
		final int price;

		Cabin(String code, String seats, int fullFare) {
			this.code = code;
			this.seats = seats;
			// Business and first class are full fares of their own class: twice and three times
			// the economy full fare.
			this.discount = DISCOUNTS.containsKey(code) ? DISCOUNTS.get(code) : "1.0";
			int full = "C".equals(code) ? 2 * fullFare : "F".equals(code) ? 3 * fullFare : fullFare;
			this.price = (int) Math.round(full * Double.parseDouble(discount) / 10) * 10;
		}

		/** The cabin class the search form asks for: B economy, C business, F first. */
		String searchClass() {
			return DISCOUNTS.containsKey(code) ? "B" : code;
		}
	}

	/** One scheduled flight. */
	static class Route {
		final String flightNo;
		final String airline;
		final String scity;
		final String ecity;
		final String stime;
		final String etime;
		final String aircraft;
		final String size;
		final String terminals;
		final List<Cabin> cabins = new ArrayList<Cabin>();
		boolean special;
		/** The weekdays it flies, 1 Monday ... 7 Sunday. */
		String days = "1234567";

		Route(String line) {
			String[] f = line.split(" ");
			flightNo = f[0];
			airline = f[0].substring(0, 2);
			scity = f[1];
			ecity = f[2];
			stime = f[3];
			etime = f[4];
			aircraft = f[5];
			size = f[6];
			terminals = f[7];
			int fullFare = Integer.parseInt(f[8]);
			for (int i = 9; i < f.length; i++) {
				if ("*".equals(f[i])) {
					special = true;
				} else if (f[i].startsWith("D")) {
					days = f[i].substring(1);
				} else {
					String[] cabin = f[i].split("/");
					cabins.add(new Cabin(cabin[0], cabin[1], fullFare));
				}
			}
		}

		boolean flies(Date date) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int weekday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
			return days.contains(String.valueOf(weekday));
		}

		/** Seats of the cabin still to sell on the day (yyyy-MM-dd). */
		int seatsLeft(Cabin cabin, String day) {
			int seats = "A".equals(cabin.seats) ? 99 : Integer.parseInt(cabin.seats);
			Integer taken = sold.get(flightNo + "/" + day + "/" + cabin.code);
			return seats - (taken == null ? 0 : taken);
		}

		/** The cabins of a class with seats left on the day, cheapest first. */
		List<Cabin> cabins(String searchClass, String day) {
			List<Cabin> found = new ArrayList<Cabin>();
			for (Cabin cabin : cabins) {
				if (cabin.searchClass().equals(searchClass) && seatsLeft(cabin, day) > 0) {
					int at = 0;
					while (at < found.size() && found.get(at).price <= cabin.price) {
						at++;
					}
					found.add(at, cabin);
				}
			}
			return found;
		}
	}

	/** One fare (policy) for a flight's cabin on a day. */
	static class Fare {
		final Route route;
		final Cabin cabin;
		/** Seats left as the app shows them: "A" for more than nine. */
		final String seats;
		final String policyId;
		final String provider;
		final double rebate;
		final int price;
		/** "1" a normal fare, "2" a special one. */
		final String kind;
		final String allDay;
		final String outWorkTime;
		final String refundWorkTime;
		final String efficiency;

		Fare(Route route, Cabin cabin, String day, int provider, boolean special) {
			this.route = route;
			this.cabin = cabin;
			int left = route.seatsLeft(cabin, day);
			this.seats = left > 9 ? "A" : String.valueOf(left);
			this.provider = (special ? "S" : "V") + provider;
			this.policyId = route.flightNo + cabin.code + "-" + this.provider;
			double rebate = REBATES.containsKey(route.airline) ? REBATES.get(route.airline) : 2.0;
			if ("1.0".equals(cabin.discount)) {
				rebate += 1;
			}
			// The second provider works round the clock for half a point less; a special fare is
			// sold at nine tenths of the cabin price, with no rebate.
			this.rebate = special ? 0 : provider == 1 ? rebate : rebate - 0.5;
			this.price = special ? (int) Math.round(cabin.price * 0.9 / 10) * 10 : cabin.price;
			this.kind = special ? "2" : "1";
			this.allDay = provider == 2 ? "1" : "0";
			this.outWorkTime = special ? "09:00-21:00" : "08:00-22:00";
			this.refundWorkTime = special ? "09:00-17:00" : "09:00-18:00";
			this.efficiency = provider == 2 ? "30分钟" : "10分钟";
		}
	}

	/** Airport construction fee per passenger and flight. */
	static final int TAX = 50;

	static final List<Route> routes = new ArrayList<Route>();
	/** Seats sold, by flight number/day/cabin. */
	static final Map<String, Integer> sold = new ConcurrentHashMap<String, Integer>();

	static {
		for (String line : SCHEDULE) {
			routes.add(new Route(line));
		}
	}

	static void register() {
		Backend.register("GetFlightListV3_3", Flights::flightList);
		Backend.register("GetPolicyV3_3", Flights::policies);
		Backend.register("GetRefundStipulate", Flights::refundRules);
	}

	/** A price less a rebate in percent, the rebate cut to whole yuan (as the app's lists show it). */
	static int settlement(int price, double rebate) {
		return price - (int) (price * rebate / 100);
	}

	/** True when the request carries LoginInfo that names no account. */
	private static boolean refused(Backend.Request request) {
		return !request.login.isEmpty() && Accounts.find(request) == null;
	}

	/** A date as the app sends it (month and day may be unpadded); null when it is none or past. */
	static Date date(String text) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		try {
			Date date = format.parse(String.valueOf(text));
			Date today = format.parse(format.format(new Date()));
			return date.before(today) ? null : date;
		} catch (ParseException e) {
			return null;
		}
	}

	static String day(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** The flight of that number between those cities flown on the date; null when none. */
	static Route route(String flightNo, String scity, String ecity, Date date) {
		for (Route route : routes) {
			if (route.flightNo.equals(flightNo) && route.scity.equals(scity) && route.ecity.equals(ecity)
					&& date != null && route.flies(date)) {
				return route;
			}
		}
		return null;
	}

	/**
	 * The fares of a flight's cabins in a class with seats left on the day, cheapest cabin first:
	 * the normal fares (up to policyNum per cabin), or the special fare of its lowest economy cabin.
	 */
	static List<Fare> fares(Route route, String day, String searchClass, boolean special, int policyNum) {
		List<Fare> fares = new ArrayList<Fare>();
		List<Cabin> cabins = route.cabins(searchClass, day);
		if (special) {
			if (route.special && "B".equals(searchClass) && !cabins.isEmpty()) {
				fares.add(new Fare(route, cabins.get(0), day, 1, true));
			}
			return fares;
		}
		for (Cabin cabin : cabins) {
			for (int provider = 1; provider <= Math.min(2, policyNum); provider++) {
				fares.add(new Fare(route, cabin, day, provider, false));
			}
		}
		return fares;
	}

	/** The fares of the flight on the day, every class, normal and special. */
	static List<Fare> fares(Route route, String day) {
		List<Fare> fares = new ArrayList<Fare>();
		for (String searchClass : new String[] { "B", "C", "F" }) {
			fares.addAll(fares(route, day, searchClass, false, 2));
			fares.addAll(fares(route, day, searchClass, true, 2));
		}
		return fares;
	}

	/** Takes seats of the fare's cabin on the day. */
	static void sell(Fare fare, String day, int seats) {
		sold.merge(fare.route.flightNo + "/" + day + "/" + fare.cabin.code, seats, Integer::sum);
	}

	/**
	 * GetFlightListV3_3: the day's flights between two airports, one row each with its cheapest open
	 * cabin of the class asked. A round trip's first request (RoundTripRequestType 0) lists the
	 * airlines that also fly back; its second (1) lists the return flights of the outbound airline
	 * that leave after the outbound arrives.
	 */
	private static String flightList(Backend.Request request) {
		if (refused(request)) {
			return "{\"Response\":{\"Status\":\"-1\",\"Message\":\"用户验证失败\"}}";
		}
		Date date = date(request.get("sdate"));
		String searchClass = request.get("cabin") == null ? "B" : request.get("cabin");
		String airline = request.get("AirLine");
		String roundTrip = request.get("RoundTripRequestType");
		String onwardArrival = request.get("OnwardArriveTime");
		StringBuilder json = new StringBuilder("{\"Response\":{\"Status\":\"0\",\"FlightList\":{\"Flight\":[");
		int count = 0;
		for (Route route : routes) {
			if (date == null || !route.scity.equals(request.get("scity")) || !route.ecity.equals(request.get("ecity"))
					|| !route.flies(date) || airline != null && !airline.isEmpty() && !route.airline.equals(airline)
					|| "0".equals(roundTrip) && !fliesBack(route)
					|| "1".equals(roundTrip) && onwardArrival != null && (day(date) + " " + route.stime).compareTo(onwardArrival) <= 0
					|| route.cabins(searchClass, day(date)).isEmpty()) {
				continue;
			}
			Fare fare = fares(route, day(date), searchClass, false, 1).get(0);
			Map<String, String> flight = new LinkedHashMap<String, String>();
			flight.put("SDate", day(date));
			flight.put("SCity", route.scity);
			flight.put("Ecity", route.ecity);
			flight.put("FlightNo", route.flightNo);
			flight.put("AirLine", route.airline);
			flight.put("FlightType", route.aircraft);
			flight.put("FModelType", route.size);
			flight.put("Stime", route.stime);
			flight.put("Etime", route.etime);
			flight.put("Stop", "0");
			flight.put("Tax", String.valueOf(TAX));
			flight.put("AirT", route.terminals);
			flight.put("C", fare.cabin.code);
			flight.put("N", fare.seats);
			flight.put("D", fare.cabin.discount);
			flight.put("P", String.valueOf(fare.price));
			flight.put("K", String.valueOf(fare.rebate));
			flight.put("PolicyID", fare.policyId);
			flight.put("KT", route.special && "B".equals(searchClass) ? "2" : "1");
			json.append(count++ == 0 ? "" : ",").append(json(flight));
		}
		return json.append("]}}}").toString();
	}

	private static boolean fliesBack(Route route) {
		for (Route back : routes) {
			if (back.airline.equals(route.airline) && back.scity.equals(route.ecity) && back.ecity.equals(route.scity)) {
				return true;
			}
		}
		return false;
	}

	private static String json(Map<String, String> values) {
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, String> value : values.entrySet()) {
			json.append(json.length() == 1 ? "" : ",").append(Xml.json(value.getKey())).append(':')
					.append(Xml.json(value.getValue()));
		}
		return json.append('}').toString();
	}

	/**
	 * GetPolicyV3_3: the fares of one flight in the class asked, normal (RateWayType "") or special
	 * ("2"). A flight without such fares gets a reply without Policys, which the screens report as
	 * no fare.
	 */
	private static String policies(Backend.Request request) {
		if (refused(request)) {
			return "<WeldeLiaPolicyResponse><Response>" + Xml.el("Status", "-1") + Xml.el("Message", "用户验证失败")
					+ "</Response></WeldeLiaPolicyResponse>";
		}
		Date date = date(request.get("sdate"));
		Route route = route(request.get("FlightNo"), request.get("scity"), request.get("ecity"), date);
		List<Fare> fares = new ArrayList<Fare>();
		if (route != null) {
			int policyNum = 2;
			try {
				policyNum = Integer.parseInt(request.get("PolicyNum"));
			} catch (NumberFormatException e) {
				// none asked: the usual two
			}
			String searchClass = request.get("cabin") == null ? "B" : request.get("cabin");
			fares = fares(route, day(date), searchClass, "2".equals(request.get("RateWayType")), policyNum);
		}
		if (fares.isEmpty()) {
			return "<WeldeLiaPolicyResponse><Response>" + Xml.el("Status", "1") + Xml.el("Message", "无对应政策")
					+ "</Response></WeldeLiaPolicyResponse>";
		}
		StringBuilder xml = new StringBuilder("<WeldeLiaPolicyResponse><Response>" + Xml.el("Status", "0") + "<Policys>");
		for (Fare fare : fares) {
			xml.append("<Policy PolicyID=\"").append(fare.policyId).append("\" ProviderID=\"").append(fare.provider)
					.append("\" K=\"").append(fare.rebate).append("\" KT=\"").append(fare.kind)
					.append("\" JinJi=\"0\" NoSeat=\"0\" AllDay=\"").append(fare.allDay)
					.append("\" OutWorkTime=\"").append(fare.outWorkTime).append("\" RefundWorkTime=\"")
					.append(fare.refundWorkTime).append("\" Efficiency=\"").append(fare.efficiency)
					.append("\" C=\"").append(fare.cabin.code).append("\" N=\"").append(fare.seats)
					.append("\" D=\"").append(fare.cabin.discount).append("\" P=\"").append(fare.price).append("\"/>");
		}
		return xml.append("</Policys></Response></WeldeLiaPolicyResponse>").toString();
	}

	/**
	 * GetRefundStipulate: the refund and change rules of an airline's cabin, or of the fare that
	 * PolicyID names, and for a round trip (AirLine2 given) those of both legs. HasHtml "1" gives
	 * HTML paragraphs, otherwise plain lines.
	 */
	private static String refundRules(Backend.Request request) {
		if (refused(request)) {
			return "<WeldeLiaResponse><Response>" + Xml.el("Status", "-1") + Xml.el("Message", "用户验证失败")
					+ Xml.el("RefundStipulate", "") + "</Response></WeldeLiaResponse>";
		}
		boolean html = "1".equals(request.get("HasHtml"));
		String policyId = request.get("PolicyID");
		// A fare's PolicyID (flight number, cabin, "-", provider) names the cabin and the kind of the
		// fare chosen, which the rules are those of: the only leg's, or a round trip's return leg's.
		boolean roundTrip = request.get("AirLine2") != null;
		int dash = policyId == null ? -1 : policyId.indexOf('-');
		String fareCabin = dash > 0 ? policyId.substring(dash - 1, dash) : request.get(roundTrip ? "Cabin2" : "Cabin");
		boolean special = dash > 0 && policyId.startsWith("S", dash + 1);
		String rules;
		if (roundTrip) {
			rules = paragraph(html, "去程 " + request.get("Scity") + "-" + request.get("Ecity") + " " + request.get("Sdate"))
					+ rules(html, request.get("AirLine"), request.get("Cabin"), false)
					+ paragraph(html, "回程 " + request.get("Scity2") + "-" + request.get("Ecity2") + " " + request.get("Sdate2"))
					+ rules(html, request.get("AirLine2"), fareCabin, special);
		} else {
			rules = rules(html, request.get("AirLine"), fareCabin, special);
		}
		return "<WeldeLiaResponse><Response>" + Xml.el("Status", "0") + Xml.el("Message", "")
				+ Xml.el("RefundStipulate", rules) + "</Response></WeldeLiaResponse>";
	}

	/** The rules of one cabin: fees grow as the discount deepens; a special fare can't be changed. */
	private static String rules(boolean html, String airline, String cabin, boolean special) {
		String discount = DISCOUNTS.containsKey(cabin) ? DISCOUNTS.get(cabin) : "1.0";
		double share = Double.parseDouble(discount);
		String title = airline + " " + cabin + "舱" + ("1.0".equals(discount) ? "（全价）" : "（" + (share * 10) + "折）");
		if (special) {
			return paragraph(html, title + " 特价") + paragraph(html, "退票：不得退票，仅退还机场建设费。")
					+ paragraph(html, "变更：不得变更。") + paragraph(html, "签转：不得签转。");
		}
		int before = share >= 1 ? 5 : share >= 0.8 ? 10 : share >= 0.7 ? 20 : 30;
		// Some airlines charge five points more; the full fares of the big three may be endorsed.
		if ("HU".equals(airline) || "3U".equals(airline)) {
			before += 5;
		}
		boolean endorse = share >= 1 && ("CA".equals(airline) || "MU".equals(airline) || "CZ".equals(airline));
		return paragraph(html, title)
				+ paragraph(html, "退票：起飞前2小时（含）以外收取票面价" + before + "%退票费，2小时以内及起飞后收取" + (before + 10) + "%。")
				+ paragraph(html, "变更：起飞前2小时（含）以外" + (share >= 1 ? "免费变更" : "收取票面价" + before / 2 + "%变更费")
						+ "，2小时以内及起飞后收取" + (before / 2 + 10) + "%。")
				+ paragraph(html, "签转：" + (endorse ? "可签转。" : "不得签转。"));
	}

	private static String paragraph(boolean html, String text) {
		return html ? "<p>" + text + "</p>" : text + "\n";
	}
}
