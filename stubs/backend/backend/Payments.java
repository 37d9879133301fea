// Part of the web service stand-in: payment and withholding (billing: unpaid unless a test sets it).
// The operations of the app's webservice/PayService (IsCanAutoPay, PreContract,
// AutoPayContract, AutoPayContractByPayOrder, AddPayPassword, PayPasswordValidation, AutoPayForOrder)
// and international/webservice/InterPayService (ifAlipaySigned, queryAndBind, withholdPay); the
// withholding contract page their replies name (/Alipay/contract); and the Alipay notify addresses the
// app's order texts name (/Notify/Alipay/...), where the PayTask stand-in reports a paid trade.
// A withholding contract belongs to a pay account (an Alipay mail or mobile, a Tenpay number): it is
// signed on the contract page, then bound to the user who asks; each user has at most one account per
// provider and one pay password. Kept in memory. Taking money is billing: the withholding charges
// answer unpaid unless a test's own call to answerPaidForTest(true) has set them to paid.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Payments {

	/** A signed withholding contract of a pay account. */
	static class Contract {
		final String provider;
		final String account;
		/** The user whose contract page it was signed on; null for one signed elsewhere. */
		final String signedFor;

		Contract(String provider, String account, String signedFor) {
			this.provider = provider;
			this.account = account;
			this.signedFor = signedFor;
		}
	}

	/** Contract pages handed out, by token: the user (null when the caller named none), provider, account. */
	private static final Map<String, String[]> pages = new ConcurrentHashMap<String, String[]>();
	/** Signed contracts by provider:account. */
	private static final Map<String, Contract> contracts = new ConcurrentHashMap<String, Contract>();
	/** Each user's withholding account per provider. */
	private static final Map<String, Map<String, String>> bound = new ConcurrentHashMap<String, Map<String, String>>();
	/** Pay passwords by user. */
	private static final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	/** The one-cent trades (account checks) Alipay reported paid, by trade number. */
	private static final Map<String, String> checked = new ConcurrentHashMap<String, String>();
	private static volatile boolean answerPaid;

	private static final String OK = "00000";

	static void register() {
		// lisi signed Alipay withholding with her mobile and set a pay password; the contract of
		// wangwu's mail was signed elsewhere and is bound to no user yet.
		contracts.put(key("Alipay", "13900139000"), new Contract("Alipay", "13900139000", "lisi"));
		bound("lisi").put("Alipay", "13900139000");
		passwords.put("lisi", "246810");
		contracts.put(key("Alipay", "wangwu@example.com"), new Contract("Alipay", "wangwu@example.com", null));

		Backend.register("IsCanAutoPay", ofUser(Payments::isCanAutoPay));
		Backend.register("PreContract", ofUser(Payments::preContract));
		Backend.register("AutoPayContract", ofUser(Payments::autoPayContract));
		Backend.register("AutoPayContractByPayOrder", ofUser(Payments::autoPayContractByPayOrder));
		Backend.register("AddPayPassword", ofUser(Payments::addPayPassword));
		Backend.register("PayPasswordValidation", ofUser(Payments::payPasswordValidation));
		Backend.register("AutoPayForOrder", Payments::autoPayForOrder);
		Backend.register("ifAlipaySigned", Payments::ifAlipaySigned);
		Backend.register("queryAndBind", Payments::queryAndBind);
		Backend.register("withholdPay", Payments::withholdPay);
		Backend.page("/Alipay/contract", Payments::contractPage);
		Backend.page("/Notify/Alipay/safepay_notify.aspx", exchange -> notify(exchange, false));
		Backend.page("/Notify/Alipay/RedCent_notify.aspx", exchange -> notify(exchange, true));
	}

	/** For tests only: makes the withholding charges (AutoPayForOrder, withholdPay) answer paid or unpaid. */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	// ---- the model ----

	/** The provider a pay type names: ZFB (domestic) and Alipay (international) are Alipay, CFT Tenpay. */
	private static String provider(String payType) {
		return "ZFB".equals(payType) || "Alipay".equals(payType) ? "Alipay" : "CFT".equals(payType) ? "Tenpay" : String.valueOf(payType);
	}

	/** An Alipay account is a mail address or a mobile number, a Tenpay one a QQ number. */
	private static boolean valid(String provider, String account) {
		return "Tenpay".equals(provider) ? account.matches("[1-9][0-9]{4,10}")
				: account.matches("1[0-9]{10}") || account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private static String key(String provider, String account) {
		return provider + ":" + account;
	}

	private static Map<String, String> bound(String userName) {
		return bound.computeIfAbsent(userName, u -> new ConcurrentHashMap<String, String>());
	}

	/** A contract page for the account; its address. */
	private static String page(String userName, String provider, String account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		pages.put(token, new String[] { userName, provider, account });
		return Backend.address() + "/Alipay/contract?token=" + token;
	}

	/** A PayService operation for the user BusinessInfo's Username and Sign name. */
	private interface UserOperation {
		String answer(Backend.Request request, Accounts.Account user);
	}

	/** Answers as the operation for the user the request names; an unknown one gets a reply holding ErrorCode. */
	private static Backend.Operation ofUser(UserOperation operation) {
		return request -> {
			Accounts.Account user = Accounts.accounts.get(String.valueOf(request.get("Username")));
			return user == null || !user.sign.equals(request.get("Sign")) ? refused() : operation.answer(request, user);
		};
	}

	private static String text(String s) {
		return s == null ? "" : s.trim();
	}

	// ---- PayService: XML replies, <Response> with Status first ----

	private static String reply(String status, String message) {
		return "<WeldeLiaPayResponse><Response>" + Xml.el("Status", status) + Xml.el("Message", message)
				+ "</Response></WeldeLiaPayResponse>";
	}

	/** An unknown user: the screens take a reply holding ErrorCode as an error. */
	private static String refused() {
		return "<WeldeLiaPayResponse><Response>" + Xml.el("Status", "-1") + Xml.el("Message", "用户验证失败")
				+ Xml.el("ErrorCode", "-1") + "</Response></WeldeLiaPayResponse>";
	}

	/** Status 0 with the bound account when the user has withholding of that pay type, else 1. */
	private static String isCanAutoPay(Backend.Request request, Accounts.Account user) {
		String account = bound(user.userName).get(provider(request.get("PayType")));
		String hasPassword = passwords.containsKey(user.userName) ? "0" : "1";
		return "<WeldeLiaPayResponse><Response>" + Xml.el("Status", account == null ? "1" : "0")
				+ Xml.el("HasPayPassword", hasPassword)
				+ (account == null ? Xml.el("Message", "未签约代扣") : Xml.el("WithholdAccount", account))
				+ "</Response></WeldeLiaPayResponse>";
	}

	private static String preContractReply(String status, String message, String contractUrl) {
		return "<WeldeLiaPayResponse><Response>" + Xml.el("Status", status) + Xml.el("Message", message)
				+ Xml.el("ContractUrl", contractUrl) + "</Response></WeldeLiaPayResponse>";
	}

	/**
	 * PreContract: 0 with the address of a contract page for an account without a contract, 1 for an
	 * account whose contract was signed before (the user proves it is theirs with a one-cent payment),
	 * 2 for an account that is not one of the provider's.
	 */
	private static String preContract(Backend.Request request, Accounts.Account user) {
		String provider = provider(request.get("PayType"));
		String account = text(request.get("WithholdAccount"));
		if (!valid(provider, account)) {
			return preContractReply("2", "请输入正确的" + ("Tenpay".equals(provider) ? "财付通" : "支付宝") + "账户", "");
		}
		if (contracts.containsKey(key(provider, account))) {
			return preContractReply("1", "该账户已签约代扣，请验证账户", "");
		}
		return preContractReply("0", "请完成代扣签约", page(user.userName, provider, account));
	}

	/** AutoPayContract: binds the account once its contract was signed on this user's page (or is theirs). */
	private static String autoPayContract(Backend.Request request, Accounts.Account user) {
		String provider = provider(request.get("PayType"));
		String account = text(request.get("WithholdAccount"));
		Contract contract = contracts.get(key(provider, account));
		if (contract == null || !user.userName.equals(contract.signedFor) && !account.equals(bound(user.userName).get(provider))) {
			return reply("1", "未检索到该账户的签约记录");
		}
		bound(user.userName).put(provider, account);
		return reply("0", "签约成功");
	}

	/** AutoPayContractByPayOrder: binds the account once Alipay reported the one-cent trade OrderNo paid. */
	private static String autoPayContractByPayOrder(Backend.Request request, Accounts.Account user) {
		String provider = provider(request.get("PayType"));
		String account = text(request.get("WithholdAccount"));
		if (!checked.containsKey(text(request.get("OrderNo"))) || !valid(provider, account)) {
			return reply("1", "未收到验证付款，请使用填写的账户支付一分钱");
		}
		contracts.putIfAbsent(key(provider, account), new Contract(provider, account, user.userName));
		bound(user.userName).put(provider, account);
		return reply("0", "账户验证成功");
	}

	/** AddPayPassword: six digits, for a user with withholding; it replaces an earlier one. */
	private static String addPayPassword(Backend.Request request, Accounts.Account user) {
		if (bound(user.userName).isEmpty()) {
			return reply("1", "请先签约代扣");
		}
		String password = text(request.get("PayPassword"));
		if (!password.matches("[0-9]{6}")) {
			return reply("2", "支付密码须为6位数字");
		}
		passwords.put(user.userName, password);
		return reply("0", "支付密码设置成功");
	}

	private static String payPasswordValidation(Backend.Request request, Accounts.Account user) {
		String password = passwords.get(user.userName);
		if (password == null) {
			return reply("2", "未设置支付密码");
		}
		return password.equals(request.get("PayPassword")) ? reply("0", "验证通过") : reply("1", "支付密码错误");
	}

	private static String payReply(String status, String message, String orderNo) {
		return "<WeldeLiaPayResponse><Response>" + Xml.el("Status", status) + Xml.el("Message", message)
				+ Xml.el("OrderNo", orderNo) + "</Response></WeldeLiaPayResponse>";
	}

	/**
	 * AutoPayForOrder: charges the account's order (LoginInfo) waiting for payment to the withholding
	 * account. Billing: unpaid unless a test set it to paid; paid, the order is 1 支付成功.
	 */
	private static String autoPayForOrder(Backend.Request request) {
		Accounts.Account user = Accounts.find(request);
		String orderNo = text(request.get("OrderNo"));
		Orders.Order order = Orders.order(orderNo);
		if (user == null) {
			return payReply("-1", "用户验证失败", orderNo);
		}
		if (order == null || !order.userName.equals(user.userName)) {
			return payReply("1", "订单不存在", orderNo);
		}
		if (order.status != 0) {
			return payReply("2", "该订单当前状态不能支付", orderNo);
		}
		if (bound(user.userName).isEmpty()) {
			return payReply("3", "未签约代扣", orderNo);
		}
		if (!answerPaid) {
			return payReply("4", "代扣未成功：支付宝未完成扣款，请稍后再试", orderNo);
		}
		order.status = 1;
		return payReply("0", "支付成功", orderNo);
	}

	// ---- InterPayService: JSON replies (InterPayResponse) ----

	private static String inter(String resultCode, boolean code, String message) {
		return "{\"ResultCode\":\"" + resultCode + "\",\"ResultMessage\":\"\",\"ResponseBody\":{\"Code\":\"" + code
				+ "\",\"Message\":" + Xml.json(message) + "}}";
	}

	/** ifAlipaySigned: true when the account has a contract, else false with the address of its contract page. */
	private static String ifAlipaySigned(Backend.Request request) {
		String provider = provider(request.get("PayType"));
		String account = text(request.get("PayAccount"));
		if (contracts.containsKey(key(provider, account))) {
			return inter(OK, true, "");
		}
		return inter(OK, false, page(null, provider, account));
	}

	/** queryAndBind: binds the account to UserName once it has a contract. */
	private static String queryAndBind(Backend.Request request) {
		String userName = text(request.get("UserName"));
		String provider = provider(request.get("PayType"));
		String account = text(request.get("PayAccount"));
		if (!Accounts.accounts.containsKey(userName)) {
			return inter("10001", false, "用户不存在");
		}
		if (!contracts.containsKey(key(provider, account))) {
			return inter(OK, false, "未检索到该账户的签约记录");
		}
		bound(userName).put(provider, account);
		return inter(OK, true, "");
	}

	/**
	 * withholdPay: charges UserName's international order waiting for payment (2) to the withholding
	 * account. Billing: unpaid unless a test set it to paid; paid, the order is 3 (paid, to be issued).
	 */
	private static String withholdPay(Backend.Request request) {
		String userName = text(request.get("UserName"));
		International.Order order = International.find(userName, text(request.get("OrderNo")));
		if (!Accounts.accounts.containsKey(userName)) {
			return inter("10001", false, "用户不存在");
		}
		if (order == null) {
			return inter("10007", false, "订单不存在");
		}
		if (!"2".equals(order.status)) {
			return inter("10012", false, "该订单当前状态不能支付");
		}
		if (bound(userName).get(provider(request.get("PayType"))) == null) {
			return inter("10013", false, "未签约支付宝代扣");
		}
		if (!answerPaid) {
			return inter("10014", false, "代扣未成功：支付宝未完成扣款，请稍后再试");
		}
		International.setStatus(order, "3");
		return inter(OK, true, "");
	}

	// ---- pages ----

	/** The contract page: GET shows the agreement, its POST (the user agrees) signs the contract. */
	private static void contractPage(HttpExchange exchange) throws IOException {
		String query = String.valueOf(exchange.getRequestURI().getQuery());
		String[] page = pages.get(query.startsWith("token=") ? query.substring(6) : "");
		String html = "text/html; charset=utf-8";
		if (page == null) {
			Backend.send(exchange, 404, html, "<html><body><p>签约页面不存在或已失效</p></body></html>");
		} else if ("POST".equals(exchange.getRequestMethod())) {
			// A POST with a known token signs the contract at once, with no sign-in to the pay
			// account. Alipay's own agreement signing, by contrast, has the payer log in to Alipay
			// and confirm there.
			contracts.put(key(page[1], page[2]), new Contract(page[1], page[2], page[0]));
			Backend.log("withholding contract signed: " + page[1] + " " + page[2] + " for " + page[0]);
			Backend.send(exchange, 200, html, "<html><body><p>签约成功，请返回应用</p></body></html>");
		} else {
			Backend.send(exchange, 200, html, "<html><head><meta charset=\"utf-8\"><title>代扣签约</title></head><body>"
					+ "<p>" + ("Tenpay".equals(page[1]) ? "财付通" : "支付宝") + "代扣协议</p><p>账户：" + Xml.escape(page[2])
					+ "</p><form method=\"post\"><button type=\"submit\">同意并签约</button></form></body></html>");
		}
	}

	/**
	 * Alipay's notice of a paid trade (out_trade_no, total_fee, trade_status TRADE_SUCCESS), which the
	 * PayTask stand-in sends. A one-cent account check is kept for AutoPayContractByPayOrder; an order
	 * paid in full becomes paid: a domestic one 1, an international one 3.
	 */
	private static void notify(HttpExchange exchange, boolean accountCheck) throws IOException {
		Map<String, String> form = Settings.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String tradeNo = text(form.get("out_trade_no"));
		double fee;
		try {
			fee = Double.parseDouble(text(form.get("total_fee")));
		} catch (NumberFormatException e) {
			fee = 0;
		}
		Backend.log("alipay notify " + form);
		if ("TRADE_SUCCESS".equals(form.get("trade_status")) && accountCheck) {
			checked.put(tradeNo, String.valueOf(fee));
		} else if ("TRADE_SUCCESS".equals(form.get("trade_status"))) {
			Orders.Order order = Orders.order(tradeNo);
			if (order != null && order.status == 0 && fee >= order.summed) {
				order.status = 1;
			}
			for (String userName : Accounts.accounts.keySet()) {
				International.Order international = International.find(userName, tradeNo);
				if (international != null && "2".equals(international.status) && fee >= international.total()) {
					International.setStatus(international, "3");
				}
			}
		}
		Backend.send(exchange, 200, "text/plain; charset=utf-8", "success");
	}
}
