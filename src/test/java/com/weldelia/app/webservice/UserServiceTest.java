package com.weldelia.app.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import backend.Accounts;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.weldelia.app.BackendStandIn;
import com.weldelia.app.international.util.RequestSign;
import com.weldelia.app.serializable.WeldeLiaCustInfoResponse;
import com.weldelia.app.serializable.WeldeLiaGlobalResponse;
import com.weldelia.app.serializable.WeldeLiaLoginResponse;
import com.weldelia.app.serializable.WeldeLiaModiPwdResponse;
import com.weldelia.app.util.WeldeLiaResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collection;
import java.util.HashMap;

/** The account calls of UserService against the stand-in, parsed as the screens parse them. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

	private UserService service;

	@Before
	public void startBackend() {
		BackendStandIn.start();
		service = UserService.getInstance();
	}

	@Test
	public void loginAnswersTheSignAndRefusesAWrongPassword() {
		WeldeLiaLoginResponse.Response good = login("zhangsan", "123456");
		assertEquals("0", good.getStatus());
		assertEquals("zhangsan", good.getUsername());
		assertEquals(RequestSign.secondSectorSign("123456"), good.getPassword());

		WeldeLiaLoginResponse.Response wrong = login("zhangsan", "12345");
		assertNotEquals("0", wrong.getStatus());
		assertNotNull(wrong.getMessage());
	}

	@Test
	public void aRegisteredAccountIsAcceptedWithTheSignTheAppComputes() {
		// As at the start of NavigateTabActivity: the device's anonymous account signs the calls.
		service.loginParam = null;
		WeldeLiaResponse anonymous = parse(service.GetAnonymousUsers("860000000000001", "上海", "上海"), "WeldeLiaResponse", WeldeLiaResponse.class);
		assertEquals("0", anonymous.Response.Status);
		signIn(anonymous.Response.Username, anonymous.Response.Password);

		assertEquals("0", global(service.SendVerificationCode("13512345678")).Status);
		String code = Accounts.lastCode("13512345678");
		String wrongCode = code.equals("000000") ? "000001" : "000000";
		assertEquals("1", global(service.AppRegister("13512345678", "pass01", wrongCode, anonymous.Response.Username, anonymous.Response.Password)).Status);
		assertEquals("0", global(service.AppRegister("13512345678", "pass01", code, anonymous.Response.Username, anonymous.Response.Password)).Status);
		service.SendVerificationCode("13512345678");
		assertEquals("2", global(service.AppRegister("13512345678", "other", Accounts.lastCode("13512345678"), null, null)).Status);

		// As RegisterActivity does on success, then PersonalCenterActivity's call.
		signIn("13512345678", RequestSign.secondSectorSign("pass01"));
		WeldeLiaCustInfoResponse info = parse(service.GetCustInfo("1"), "WeldeLiaCustInfoResponse", WeldeLiaCustInfoResponse.class);
		assertEquals("13512345678", info.Response.get(0).Mobile);
		signIn("13512345678", "pass01");
		assertTrue(service.GetCustInfo("1").contains("ErrorCode"));
	}

	@Test
	public void aPasswordChangesOnlyWithTheRightOldOne() {
		service.loginParam = null;
		service.SendVerificationCode("13812345678");
		assertEquals("0", global(service.AppRegister("13812345678", "old01", Accounts.lastCode("13812345678"), null, null)).Status);
		String sign = RequestSign.secondSectorSign("old01");

		assertFalse(changePwd("13812345678", sign, "new01", "old02").getStatus().contains("0"));
		assertFalse(changePwd("13812345678", "not the sign", "new01", "old01").getStatus().contains("0"));
		assertTrue(changePwd("13812345678", sign, "new01", "old01").getStatus().contains("0"));

		WeldeLiaLoginResponse.Response login = login("13812345678", "new01");
		assertEquals("0", login.getStatus());
		assertEquals(RequestSign.secondSectorSign("new01"), login.getPassword());
	}

	private void signIn(String userName, String sign) {
		service.loginParam = new HashMap<String, String>();
		service.loginParam.put("UserName", userName);
		service.loginParam.put("Sign", sign);
	}

	/** As LoginActivity parses the reply. */
	private WeldeLiaLoginResponse.Response login(String userName, String password) {
		XStream xstream = new XStream();
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypes(new Class[] { WeldeLiaLoginResponse.class, WeldeLiaLoginResponse.Response.class });
		xstream.alias("WeldeLiaResponse", WeldeLiaLoginResponse.class);
		xstream.alias("Response", WeldeLiaLoginResponse.Response.class);
		return ((WeldeLiaLoginResponse) xstream.fromXML(service.Login(userName, password))).getRespons();
	}

	/** As ChangePasswordActivity parses the reply. */
	private WeldeLiaModiPwdResponse.Response changePwd(String userName, String sign, String newPwd, String oldPwd) {
		String result = service.ChangePwd(userName, sign, newPwd, oldPwd);
		assertTrue(result.contains("Response"));
		XStream xstream = new XStream();
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypes(new Class[] { WeldeLiaModiPwdResponse.class, WeldeLiaModiPwdResponse.Response.class });
		xstream.alias("WeldeLiaResponse", WeldeLiaModiPwdResponse.class);
		xstream.alias("Response", WeldeLiaModiPwdResponse.Response.class);
		return ((WeldeLiaModiPwdResponse) xstream.fromXML(result)).getResponse();
	}

	private static WeldeLiaGlobalResponse.Response global(String reply) {
		return parse(reply, "WeldeLiaResponse", WeldeLiaGlobalResponse.class).Response;
	}

	/** As RegisterActivity, PersonalCenterActivity and UserRegisterUtils parse: only the app's classes. */
	private static <T> T parse(String reply, String root, Class<T> type) {
		XStream xstream = new XStream();
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class });
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypesByWildcard(new String[] { "com.weldelia.app.**" });
		xstream.alias(root, type);
		xstream.alias("CustInfos", WeldeLiaCustInfoResponse.CustInfos.class);
		return type.cast(xstream.fromXML(reply));
	}
}
