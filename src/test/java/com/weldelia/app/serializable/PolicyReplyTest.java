/*
 * Reads XML policy replies with Simple XML's Persister into WeldeLiaPolicyResponse, as the fare
 * and order screens do. Each policy's data is in the attributes of a Policy element under Policys.
 * POLICY_P1 holds a full set of attributes. The first test reads it next to a second policy; the
 * second test strips one attribute from it to show that the read fails.
 */
package com.weldelia.app.serializable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.weldelia.app.serializable.policy.Policy;
import com.weldelia.app.serializable.policy.WeldeLiaPolicyResponse;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

import java.util.List;

/** The policy reply (GetPolicyV3_3) read as FillOrderActivity and ChoosePolicyGo/ToActivity read it. */
public class PolicyReplyTest {

	/**
	 * Every attribute is present. The rejection test removes P together with its leading space, so
	 * the element stays well-formed.
	 */
	private static final String POLICY_P1 = "<Policy PolicyID=\"P1\" ProviderID=\"V1\" K=\"2.5\" KT=\"1\" JinJi=\"0\""
			+ " NoSeat=\"0\" AllDay=\"0\" OutWorkTime=\"08:00-22:00\" RefundWorkTime=\"09:00-18:00\" Efficiency=\"10\""
			+ " C=\"Y\" N=\"A\" D=\"1\" P=\"1130\"/>";

	@Test
	public void readsEveryPolicyWithItsAttributes() throws Exception {
		String reply = "<WeldeLiaPolicyResponse><Response><Status>0</Status><Policys>" + POLICY_P1
				+ "<Policy PolicyID=\"P2\" ProviderID=\"V2\" K=\"4\" KT=\"2\" JinJi=\"1\" NoSeat=\"0\" AllDay=\"0\""
				+ " OutWorkTime=\"\" RefundWorkTime=\"\" Efficiency=\"30\" C=\"F\" N=\"5\" D=\"1.5\" P=\"5520\"/>"
				+ "</Policys></Response></WeldeLiaPolicyResponse>";

		WeldeLiaPolicyResponse response = new Persister().read(WeldeLiaPolicyResponse.class, reply);

		List<Policy> policys = response.getResponse().getPolicys();
		assertEquals(2, policys.size());
		Policy first = policys.get(0);
		assertEquals("P1", first.getPolicyID());
		assertEquals("2.5", first.getK());
		assertEquals("A", first.getN());
		assertEquals("Y", first.getC());
		assertEquals("1130", first.getP());
		assertEquals("09:00-18:00", first.getRefundWorkTime());
		assertEquals("1", policys.get(1).getJinJi());
		assertEquals("5520", policys.get(1).getP());
	}

	@Test
	public void policyWithoutOneOfItsAttributesIsRejected() {
		String reply = "<WeldeLiaPolicyResponse><Response><Status>0</Status><Policys>"
				+ POLICY_P1.replace(" P=\"1130\"", "") + "</Policys></Response></WeldeLiaPolicyResponse>";
		try {
			new Persister().read(WeldeLiaPolicyResponse.class, reply);
			// fail throws an AssertionError, which is not an Exception, so the catch below does
			// not swallow it.
			fail("a policy without P was read");
		} catch (Exception expected) {
			// every attribute of Policy is required; the screens catch the exception
		}
	}
}
