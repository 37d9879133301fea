/*
 * Calls UserService against the backend and parses the XML replies with XStream set up as the
 * registration and password screens set it up. UserService is one shared instance, and its
 * loginParam is the account each call is made under. The test therefore sets that field itself
 * before each step: null to register, then a chosen name and sign. The steps check three refusals:
 * a second registration of the same mobile, a password change with the wrong sign, and an account
 * lookup with a password given as the sign.
 */
package com.weldelia.app.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.Accounts;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.weldelia.app.BackendStandIn;
import com.weldelia.app.serializable.WeldeLiaGlobalResponse;
import com.weldelia.app.serializable.WeldeLiaModiPwdResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collection;
import java.util.HashMap;

/** The account rules the screens rest on that no screen test reaches, through UserService as the screens parse it. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

	private UserService service;

	@Before
	public void startBackend() {
		// The backend is started before each test. The service instance keeps its fields between
		// tests, which is why the test sets loginParam itself.
		BackendStandIn.start();
		service = UserService.getInstance();
	}

	@Test
	public void aTakenMobileIsNotRegisteredAgainAndCallsWithoutTheSignAreRefused() {
		// Registration is made with no account signed in.
		service.loginParam = null;
		service.SendVerificationCode("13800138000");
		// Accounts.lastCode gives the code just sent to that mobile, so only the mobile being
		// taken can cause the refusal, which is status "2".
		assertEquals("2", global(service.AppRegister("13800138000", "other", Accounts.lastCode("13800138000"), null, null)).Status);

		// ChangePasswordActivity takes any status holding a 0 as success: a refusal holds none.
		assertFalse(changePwd("zhangsan", "not the sign", "new01", "123456").getStatus().contains("0"));
		// The sign, not the password, names the account.
		signIn("zhangsan", "123456");
		assertTrue(service.GetCustInfo("1").contains("ErrorCode"));
	}

	private void signIn(String userName, String sign) {
		service.loginParam = new HashMap<String, String>();
		service.loginParam.put("UserName", userName);
		service.loginParam.put("Sign", sign);
	}

	/** As ChangePasswordActivity parses the reply. */
	private WeldeLiaModiPwdResponse.Response changePwd(String userName, String sign, String newPwd, String oldPwd) {
		String result = service.ChangePwd(userName, sign, newPwd, oldPwd);
		// Checked before parsing, so an unexpected reply fails here rather than inside XStream.
		assertTrue(result.contains("Response"));
		XStream xstream = new XStream();
		// Default security blocks every type until the two reply classes are allowed. The aliases
		// then map the reply's element names onto them.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypes(new Class[] { WeldeLiaModiPwdResponse.class, WeldeLiaModiPwdResponse.Response.class });
		xstream.alias("WeldeLiaResponse", WeldeLiaModiPwdResponse.class);
		xstream.alias("Response", WeldeLiaModiPwdResponse.Response.class);
		return ((WeldeLiaModiPwdResponse) xstream.fromXML(result)).getResponse();
	}

	/** As RegisterActivity parses the reply: only the app's classes. */
	private static WeldeLiaGlobalResponse.Response global(String reply) {
		XStream xstream = new XStream();
		// Starts from no allowed types. It then allows nulls, primitives, String, collections and
		// the app's serializable classes, so any other type in a reply makes fromXML throw.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class });
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypesByWildcard(new String[] { "com.weldelia.app.serializable.**" });
		xstream.alias("WeldeLiaResponse", WeldeLiaGlobalResponse.class);
		// The registration status is read from the public Response field.
		return ((WeldeLiaGlobalResponse) xstream.fromXML(reply)).Response;
	}
}
