// Part of the web service stand-in: passengers and delivery addresses. The domestic passengers each
// account keeps and the operations of the app's webservice/PassagerService: GetPassagerList,
// AddPassager, UpdatePassager and DeletePassager; the delivery addresses each account keeps and those
// of webservice/ReceiveAddressService: GetUserSentAddressList, AddUserSentAddress,
// UpdateUserSentAddress and DeleteUserSentAddress. Kept in memory; zhangsan has two passengers and two
// addresses seeded.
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
import java.util.function.Function;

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

	/** One delivery address of an account; its id is the Id the app keeps as the address's vid. */
	static class Address {
		final int id;
		String province;
		String city;
		String district;
		String address;
		String zip;
		String contact;

		Address(int id) {
			this.id = id;
		}
	}

	/** The passengers of each account, by user name, in the order they were added. */
	static final Map<String, List<Passenger>> passengers = new ConcurrentHashMap<String, List<Passenger>>();
	private static final AtomicInteger lastId = new AtomicInteger(100);
	/** The delivery addresses of each account, by user name, in the order they were added. */
	static final Map<String, List<Address>> addresses = new ConcurrentHashMap<String, List<Address>>();
	private static final AtomicInteger lastAddressId = new AtomicInteger(500);

	static void register() {
		add("zhangsan", "张三", "身份证", "110101199003074514");
		add("zhangsan", "李小红", "护照", "E12345678");

		Backend.register("GetPassagerList", Passengers::passagerList);
		Backend.register("AddPassager", Passengers::addPassager);
		Backend.register("UpdatePassager", Passengers::updatePassager);
		Backend.register("DeletePassager", Passengers::deletePassager);

		addAddress("zhangsan", "北京", "北京市", "朝阳区", "建国路1号", "100022", "张三");
		addAddress("zhangsan", "上海", "上海市", "浦东新区", "世纪大道100号", "200120", "李小红");
		Backend.register("GetUserSentAddressList", Passengers::userSentAddressList);
		Backend.register("AddUserSentAddress", Passengers::addUserSentAddress);
		Backend.register("UpdateUserSentAddress", Passengers::updateUserSentAddress);
		Backend.register("DeleteUserSentAddress", Passengers::deleteUserSentAddress);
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

	/** The account's delivery addresses (an empty list when it has none). */
	static List<Address> addressesOf(String userName) {
		return addresses.computeIfAbsent(userName, name -> new CopyOnWriteArrayList<Address>());
	}

	static Address addAddress(String userName, String province, String city, String district, String address,
			String zip, String contact) {
		Address added = new Address(lastAddressId.incrementAndGet());
		set(added, province, city, district, address, zip, contact);
		addressesOf(userName).add(added);
		return added;
	}

	private static void set(Address a, String province, String city, String district, String address, String zip,
			String contact) {
		a.province = province;
		a.city = city;
		a.district = district;
		a.address = address;
		a.zip = zip;
		a.contact = contact;
	}

	static int addressCount(String userName) {
		return addressesOf(userName).size();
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
		Passenger passenger = passenger(account.userName, request.get("VID"));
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

	/** The account's passenger with that VID; null when none. */
	private static Passenger passenger(String userName, String vid) {
		for (Passenger p : of(userName)) {
			if (String.valueOf(p.id).equals(vid)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * The items a list of ids names: one id, or several joined by commas (the app's batch delete
	 * sends ",3,7"). Null when none is named or one of them is not the account's.
	 */
	private static <T> List<T> named(String ids, Function<String, T> byId) {
		List<T> named = new ArrayList<T>();
		for (String id : String.valueOf(ids).split(",")) {
			if (!id.trim().isEmpty()) {
				T item = byId.apply(id.trim());
				if (item == null) {
					return null;
				}
				named.add(item);
			}
		}
		return named.isEmpty() ? null : named;
	}

	/** Deletes the account's passengers that VID names; nothing when one of them is unknown. */
	private static String deletePassager(Backend.Request request) {
		Accounts.Account account = Accounts.find(request);
		if (account == null) {
			return refusal();
		}
		List<Passenger> deleted = named(request.get("VID"), vid -> passenger(account.userName, vid));
		if (deleted == null) {
			return reply("1", "乘机人不存在", "");
		}
		of(account.userName).removeAll(deleted);
		return reply("0", "删除成功", "");
	}

	/** The address replies but the delete's have the root WeldeLiaResponse, as their callers read them. */
	private static String addressReply(String status, String message, String more) {
		return "<WeldeLiaResponse><Response>" + Xml.el("Message", message) + Xml.el("Status", status) + more
				+ "</Response></WeldeLiaResponse>";
	}

	private static String addressRefusal() {
		return addressReply("-1", "用户验证失败，请重新登录", "");
	}

	/** The account's address with that id; null when none. */
	private static Address address(String userName, String id) {
		for (Address a : addressesOf(userName)) {
			if (String.valueOf(a.id).equals(id)) {
				return a;
			}
		}
		return null;
	}

	/** What is missing from an address; null when nothing. The zip code may be left out, as the form says. */
	private static String incomplete(Backend.Request request) {
		for (String key : new String[] { "Contact", "Province", "City", "District", "Address" }) {
			if (request.get(key) == null || request.get(key).trim().isEmpty()) {
				return "请填写完整的收件地址";
			}
		}
		return null;
	}

	private static String userSentAddressList(Backend.Request request) {
		Accounts.Account account = Accounts.find(request);
		if (account == null) {
			return addressRefusal();
		}
		StringBuilder list = new StringBuilder("<List>");
		for (Address a : addressesOf(account.userName)) {
			list.append("<Info>").append(Xml.el("Id", a.id)).append(Xml.el("Address", a.address))
					.append(Xml.el("Zip", a.zip)).append(Xml.el("City", a.city)).append(Xml.el("Province", a.province))
					.append(Xml.el("Contact", a.contact)).append(Xml.el("District", a.district)).append("</Info>");
		}
		return addressReply("0", "", list.append("</List>").toString());
	}

	private static String addUserSentAddress(Backend.Request request) {
		Accounts.Account account = Accounts.find(request);
		if (account == null) {
			return addressRefusal();
		}
		String incomplete = incomplete(request);
		if (incomplete != null) {
			return addressReply("1", incomplete, "");
		}
		addAddress(account.userName, request.get("Province").trim(), request.get("City").trim(),
				request.get("District").trim(), request.get("Address").trim(), request.get("Zip"), request.get("Contact").trim());
		return addressReply("0", "添加成功", "");
	}

	/** Changes the account's address that ID names. */
	private static String updateUserSentAddress(Backend.Request request) {
		Accounts.Account account = Accounts.find(request);
		if (account == null) {
			return addressRefusal();
		}
		Address address = address(account.userName, request.get("ID"));
		if (address == null) {
			return addressReply("1", "收件地址不存在", "");
		}
		String incomplete = incomplete(request);
		if (incomplete != null) {
			return addressReply("1", incomplete, "");
		}
		set(address, request.get("Province").trim(), request.get("City").trim(), request.get("District").trim(),
				request.get("Address").trim(), request.get("Zip"), request.get("Contact").trim());
		return addressReply("0", "修改成功", "");
	}

	/** Deletes the account's addresses that IDS names; nothing when one of them is unknown. */
	private static String deleteUserSentAddress(Backend.Request request) {
		Accounts.Account account = Accounts.find(request);
		if (account == null) {
			return refusal();
		}
		List<Address> deleted = named(request.get("IDS"), id -> address(account.userName, id));
		if (deleted == null) {
			return reply("1", "收件地址不存在", "");
		}
		addressesOf(account.userName).removeAll(deleted);
		return reply("0", "删除成功", "");
	}
}
