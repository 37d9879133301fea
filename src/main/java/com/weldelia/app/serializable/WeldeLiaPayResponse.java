package com.weldelia.app.serializable;

import java.io.Serializable;

public class WeldeLiaPayResponse implements Serializable {
	public Response Response;

	/**
	 * Not static. It is serialized together with its enclosing WeldeLiaPayResponse.
	 */
	public class Response implements Serializable {
		public String Status;
		public String Message;
		public String OrderNo;
	}

}
