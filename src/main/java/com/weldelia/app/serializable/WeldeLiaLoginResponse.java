/*
 * Holds a parsed login reply: the server's status and message, plus the user name and the sign to
 * reuse on later calls.
 */
package com.weldelia.app.serializable;

import java.io.Serializable;

public class WeldeLiaLoginResponse implements Serializable {
	/**
	 * The field is public and named after the reply's key, so the parser fills it directly.
	 */
	public Response Response;

	/**
	 * Spelled without the final e, as LoginActivity calls it.
	 */
	public Response getRespons() {
		return Response;
	}

	/**
	 * Not static. Password is the sign that every later call sends as Sign.
	 */
	public class Response implements Serializable {
		public String Status;
		public String Message;
		public String Username;
		public String Password;

		public String getStatus() {
			return Status;
		}

		public String getMessage() {
			return Message;
		}

		public String getUsername() {
			return Username;
		}

		public String getPassword() {
			return Password;
		}
	}

}
