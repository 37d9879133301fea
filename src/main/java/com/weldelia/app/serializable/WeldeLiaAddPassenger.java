/*
 * Holds a reply that carries a Message, a Status and a VID string under Response.
 */
package com.weldelia.app.serializable;

import java.io.Serializable;

public class WeldeLiaAddPassenger implements Serializable {
	public Response Response;

	public class Response implements Serializable {
		public String Message;
		public String Status;
		public String VID;
	}

}
