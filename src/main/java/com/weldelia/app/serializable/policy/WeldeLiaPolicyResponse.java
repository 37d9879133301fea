/*
 * Simple XML root type whose single Response child element fills the public field; unqualified
 * Response resolves to this policy package's top-level type.
 */
package com.weldelia.app.serializable.policy;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class WeldeLiaPolicyResponse {
	@Element
   public Response Response;

	public Response getResponse() {
		return Response;
	}

	public void setResponse(Response response) {
		Response = response;
	}
}
