/*
 * Holds the status and message of a change-password reply, nested under a Response object in the
 * same way as the login reply.
 */
package com.weldelia.app.serializable;

import java.io.Serializable;

public class WeldeLiaModiPwdResponse implements Serializable {
	public Response Response;

	public Response getResponse() {
		return Response;
	}

	/**
	 * Not static. It is serialized together with its enclosing WeldeLiaModiPwdResponse.
	 */
	public class Response implements Serializable {
		public String Status;
		public String Message;

		public String getStatus() {
			return Status;
		}

		public String getMessage() {
			return Message;
		}
	}

}
