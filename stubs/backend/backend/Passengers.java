// Part of the web service stand-in: passengers and delivery addresses. The domestic passengers each
// account keeps (issue 7) and the operations of the app's webservice/PassagerService that booking
// uses: GetPassagerList, AddPassager and UpdatePassager. Kept in memory; zhangsan has two seeded.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

class Passengers {

	/** One passenger of an account; its id is the VID the app keeps. */
	static class Passenger {
		final int id;
		String name;
		/** 身份证, 军官证 or 护照, as the app's card type lists name them. */
		String cardType;
		String card;

		Passenger(int id, String name, String cardType, String card) {
			this.id = id;
			this.name = name;
			this.cardType = cardType;
			this.card = card;
		}
	}

	/** The passengers of each account, by user name, in the order they were added. */
	static final Map<String, List<Passenger>> passengers = new ConcurrentHashMap<String, List<Passenger>>();
	private static final AtomicInteger lastId = new AtomicInteger(100);

	static void register() {
		add("zhangsan", "张三", "身份证", "110101199003074514");
		add("zhangsan", "李小红", "护照", "E12345678");

		Backend.register("GetPassagerList", Passengers::passagerList);
		Backend.register("AddPassager", Passengers::addPassager);
		Backend.register("UpdatePassager", Passengers::updatePassager);
	}

	/** The account's passengers (an empty list when it has none). */
	static List<Passenger> of(String userName) {
		return passengers.computeIfAbsent(userName, name -> new CopyOnWriteArrayList<Passenger>());
	}

	static Passenger add(String userName, String name, String cardType, String card) {
		Passenger passenger = new Passenger(lastId.incrementAndGet(), name, cardType, card);
		of(userName).add(passenger);
		return passenger;
	}

	static int passengerCount(String userName) {
		return of(userName).size();
	}

	// The addresses area keeps the delivery addresses of each account; none yet.
	static int addressCount(String userName) {
		return 0;
	}

	/**
	 * A resident ID card number (orders check their passengers' with it): 17 digits and a check
	 * character, a real birth date, and the check character the weighted sum of the first 17 digits
	 * gives.
	 */
	static boolean idCard(String number) {
		if (number == null || !number.matches("[0-9]{17}[0-9X]")) {
			return false;
		}
		SimpleDateFormat birth = new SimpleDateFormat("yyyyMMdd");
		birth.setLenient(false);
		try {
			if (birth.parse(number.substring(6, 14)).after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (number.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == number.charAt(17);
	}

	/** What is wrong with a passenger's details; null when nothing. Card numbers are checked when booking. */
	private static String invalid(String name, String card) {
		if (name == null || name.trim().isEmpty() || card == null || card.trim().isEmpty()) {
			return "请填写姓名和证件号码";
		}
		return null;
	}

	private static String reply(String status, String message, String more) {
		return "<WeldeLiaPassagerResponse><Response>" + Xml.el("Message", message) + Xml.el("Status", status) + more
				+ "</Response></WeldeLiaPassagerResponse>";
	}

	private static String refusal() {
		return reply("-1", "用户验证失败，请重新登录", "");
	}

	/** The account's passengers, one page of them when CurPage and PageSize are numbers. */
	private static String passagerList(Backend.Request request) {
		Accounts.Account account = Accounts.find(request);
		if (account == null) {
			return refusal();
		}
		List<Passenger> all = new ArrayList<Passenger>(of(account.userName));
		int page = 1;
		int size = all.size();
		try {
			page = Math.max(1, Integer.parseInt(request.get("CurPage")));
			size = Math.max(1, Integer.parseInt(request.get("PageSize")));
		} catch (NumberFormatException e) {
			// no paging asked: all on one page
		}
		StringBuilder list = new StringBuilder("<Passagers>");
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			Passenger p = all.get(i);
			list.append("<Passager>").append(Xml.el("VID", p.id)).append(Xml.el("Name", p.name))
					.append(Xml.el("CardType", p.cardType)).append(Xml.el("Card", p.card)).append("</Passager>");
		}
		list.append("</Passagers>");
		return "<WeldeLiaPassagerResponse><Response>" + Xml.el("Status", "0") + Xml.el("Message", "")
				+ Xml.el("PageSize", size) + Xml.el("CurPage", page) + Xml.el("RecordCount", all.size()) + list
				+ "</Response></WeldeLiaPassagerResponse>";
	}

	/** A new passenger; its VID answers. The same card twice on one account is refused. */
	private static String addPassager(Backend.Request request) {
		Accounts.Account account = Accounts.find(request);
		if (account == null) {
			return refusal();
		}
		String name = request.get("Name");
		String cardType = request.get("CardType");
		String card = request.get("Card");
		String invalid = invalid(name, card);
		if (invalid != null) {
			return reply("1", invalid, "");
		}
		for (Passenger p : of(account.userName)) {
			if (p.card.equalsIgnoreCase(card.trim())) {
				return reply("2", "该乘机人已存在", "");
			}
		}
		Passenger passenger = add(account.userName, name.trim(), cardType, card.trim());
		return reply("0", "添加成功", Xml.el("VID", passenger.id));
	}

	/** Changes the account's passenger that VID names. */
	private static String updatePassager(Backend.Request request) {
		Accounts.Account account = Accounts.find(request);
		if (account == null) {
			return refusal();
		}
		Passenger passenger = null;
		for (Passenger p : of(account.userName)) {
			if (String.valueOf(p.id).equals(request.get("VID"))) {
				passenger = p;
			}
		}
		if (passenger == null) {
			return reply("1", "乘机人不存在", "");
		}
		String invalid = invalid(request.get("Name"), request.get("Card"));
		if (invalid != null) {
			return reply("1", invalid, "");
		}
		passenger.name = request.get("Name").trim();
		passenger.cardType = request.get("CardType");
		passenger.card = request.get("Card").trim();
		return reply("0", "修改成功", "");
	}
}
