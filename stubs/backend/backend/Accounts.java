// Part of the web service stand-in: the accounts. The operations of the app's
// webservice/UserService: login, verification codes, register, password recovery and change, the
// account's details and the anonymous device accounts. Kept in memory; a few accounts are seeded.
// Sending an SMS or a mail is a device's job: the stand-in writes the code or password to its log.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Accounts {

	/** One account. Its sign, the Sign every call's LoginInfo carries, follows its password. */
	static class Account {
		final String userName;
		final boolean anonymous;
		String mobile;
		String email;
		String password;
		String sign;
		String person;
		String compName;
		String compAddr;
		String compZip;
		String compPhone;
		String compFax;
		String onlineContact;
		String alipay;
		String tenpay;
		String billpay;

		Account(String userName, String password, boolean anonymous) {
			this.userName = userName;
			this.anonymous = anonymous;
			setPassword(password);
		}

		void setPassword(String password) {
			this.password = password;
			this.sign = sign(password);
		}
	}

	/** A verification code and when it was sent; it holds for 30 minutes (RegisterActivity's toast). */
	private static class Code {
		final String value;
		final long sent = System.currentTimeMillis();

		Code(String value) {
			this.value = value;
		}
	}

	private static final long CODE_LIFETIME = 30 * 60 * 1000L;

	/** Accounts by user name. */
	static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** The anonymous account of each device (IMIE). */
	private static final Map<String, Account> devices = new ConcurrentHashMap<String, Account>();
	/** The last code sent to each mobile. */
	private static final Map<String, Code> codes = new ConcurrentHashMap<String, Code>();
	private static final AtomicInteger anonymousCount = new AtomicInteger();
	private static final SecureRandom random = new SecureRandom();

	static void register() {
		Account account = add("zhangsan", "123456", "13800138000", "travel@example.com");
		account.person = "张三";
		account.compName = "示例商贸有限公司";
		account.compAddr = "上海市浦东新区世纪大道100号";
		account.compZip = "200120";
		account.compPhone = "021-50000001";
		account.compFax = "021-50000002";
		account.onlineContact = "QQ 10001";
		account.alipay = "zhangsan@example.com";
		account.tenpay = "10001";
		account.billpay = "zhangsan@example.com";
		// Same company mail: password recovery by that mail then needs the account name.
		add("lisi", "654321", "13900139000", "travel@example.com").person = "李四";
		add("wangwu", "888888", "13700137000", "wangwu@example.com").person = "王五";

		Backend.register("APPLoginV4_1", Accounts::login);
		Backend.register("SendVerificationCode", Accounts::sendVerificationCode);
		Backend.register("AppRegister", Accounts::appRegister);
		Backend.register("FindPassWord", Accounts::findPassWord);
		Backend.register("ChangePwdV4_1", Accounts::changePwd);
		Backend.register("GetCustInfo", Accounts::getCustInfo);
		Backend.register("GetAnonymousUsers", Accounts::getAnonymousUsers);
	}

	/** The account the request's LoginInfo names by UserName and Sign (anonymous ones too); null when none. */
	static Account find(Backend.Request request) {
		String userName = request.login.get("UserName");
		Account account = userName == null ? null : accounts.get(userName);
		return account != null && account.sign.equals(request.login.get("Sign")) ? account : null;
	}

	/** The last verification code sent to the mobile (what the SMS would carry); null when none. */
	public static String lastCode(String mobile) {
		Code code = mobile == null ? null : codes.get(mobile);
		return code == null ? null : code.value;
	}

	/** The sign of a password: MD5, upper-case hex (the app's RequestSign.secondSectorSign). */
	static String sign(String password) {
		try {
			StringBuilder sign = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
				sign.append(String.format("%02X", b));
			}
			return sign.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Account add(String userName, String password, String mobile, String email) {
		Account account = new Account(userName, password, false);
		account.mobile = mobile;
		account.email = email;
		accounts.put(userName, account);
		return account;
	}

	/** The WeldeLiaResponse reply; Username and Password only when a user name is given. */
	private static String reply(String status, String message, String userName, String password) {
		return "<WeldeLiaResponse><Response>" + Xml.el("Status", status) + Xml.el("Message", message)
				+ (userName == null ? "" : Xml.el("Username", userName) + Xml.el("Password", password))
				+ "</Response></WeldeLiaResponse>";
	}

	private static String reply(String status, String message) {
		return reply(status, message, null, null);
	}

	private static String refusal() {
		return reply("-1", "用户验证失败，请重新登录");
	}

	/** LoginInfo holds the typed user name (or mobile) and password; Password answers the sign. */
	private static String login(Backend.Request request) {
		String name = request.login.get("UserName");
		Account account = name == null ? null : accounts.get(name);
		for (Account a : accounts.values()) {
			if (account == null && !a.anonymous && a.mobile.equals(name)) {
				account = a;
			}
		}
		if (account == null || !account.password.equals(request.login.get("Sign"))) {
			return reply("1", "用户名或密码错误");
		}
		return reply("0", "登录成功", account.userName, account.sign);
	}

	// Sending a code, registering, recovering a password and getting an anonymous account serve
	// people without an account: their LoginInfo is not checked. The app sends whatever its
	// loginParam holds, e.g. the typed credentials of a failed login (UserService.Login keeps them).
	private static String sendVerificationCode(Backend.Request request) {
		String mobile = String.valueOf(request.get("Mobile"));
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, new Code(code));
		Backend.log("verification code for " + mobile + ": " + code);
		return reply("0", "验证码已发送");
	}

	/** The new account's user name is its mobile; the app then signs with secondSectorSign(PassWord). */
	private static String appRegister(Backend.Request request) {
		String mobile = String.valueOf(request.get("Mobile"));
		Code code = codes.get(mobile);
		if (code == null || !code.value.equals(request.get("VerificationCode"))
				|| System.currentTimeMillis() - code.sent > CODE_LIFETIME) {
			return reply("1", "验证码错误或已失效");
		}
		for (Account a : accounts.values()) {
			if (mobile.equals(a.userName) || mobile.equals(a.mobile)) {
				return reply("2", "该手机号已注册");
			}
		}
		codes.remove(mobile);
		add(mobile, String.valueOf(request.get("PassWord")), mobile, null);
		return reply("0", "注册成功");
	}

	/** 0: the one account of that mobile or mail got its password; -2: several, the name is needed. */
	private static String findPassWord(Backend.Request request) {
		String mobileOrEmail = request.get("MobileOrEmail");
		String userName = request.get("UserName");
		List<Account> found = new ArrayList<Account>();
		for (Account a : accounts.values()) {
			if (!a.anonymous && (a.mobile.equals(mobileOrEmail) || mobileOrEmail != null && mobileOrEmail.equals(a.email))
					&& (userName == null || userName.isEmpty() || userName.equals(a.userName))) {
				found.add(a);
			}
		}
		if (found.size() > 1) {
			return reply("-2", "该手机号或邮箱有多个账号，请输入账号");
		}
		if (found.isEmpty()) {
			return reply("1", "没有与该手机号或邮箱对应的账号");
		}
		Backend.log("password of " + found.get(0).userName + " sent to " + mobileOrEmail + ": " + found.get(0).password);
		return reply("0", "密码已发送");
	}

	/** Status "0" is a changed password; any other status is a refusal. */
	private static String changePwd(Backend.Request request) {
		Account account = find(request);
		if (account == null) {
			return refusal();
		}
		if (!account.password.equals(request.get("OldPwd"))) {
			return reply("1", "原密码错误");
		}
		account.setPassword(String.valueOf(request.get("NewPwd")));
		return reply("0", "密码修改成功");
	}

	/** An unknown account gets a reply holding ErrorCode, which PersonalCenterActivity checks for. */
	private static String getCustInfo(Backend.Request request) {
		Account a = find(request);
		if (a == null) {
			return "<WeldeLiaCustInfoResponse>" + Xml.el("Result", "1") + Xml.el("ErrorCode", "-1")
					+ Xml.el("Message", "用户验证失败") + "</WeldeLiaCustInfoResponse>";
		}
		return "<WeldeLiaCustInfoResponse>" + Xml.el("Result", "0") + Xml.el("UserType", a.anonymous ? "0" : "1")
				+ "<Response><CustInfos>" + Xml.el("Person", a.person) + Xml.el("CompName", a.compName)
				+ Xml.el("Mobile", a.mobile) + Xml.el("Email", a.email) + Xml.el("CompAddr", a.compAddr)
				+ Xml.el("CompZip", a.compZip) + Xml.el("CompPhone", a.compPhone) + Xml.el("CompFax", a.compFax)
				+ Xml.el("OnlineContact", a.onlineContact) + Xml.el("Tenpay", a.tenpay) + Xml.el("Alipay", a.alipay)
				+ Xml.el("Billpay", a.billpay) + Xml.el("PassagerCount", Passengers.passengerCount(a.userName))
				+ Xml.el("UserSentAddressCount", Passengers.addressCount(a.userName))
				+ "</CustInfos></Response></WeldeLiaCustInfoResponse>";
	}

	/** One temporary account per device; Password answers its sign, which the app sends as Sign. */
	private static String getAnonymousUsers(Backend.Request request) {
		Account account = devices.computeIfAbsent(String.valueOf(request.get("IMIE")), device -> {
			String password = Long.toHexString(random.nextLong());
			Account made = new Account("temp" + anonymousCount.incrementAndGet(), password, true);
			accounts.put(made.userName, made);
			return made;
		});
		return reply("0", "", account.userName, account.sign);
	}
}
