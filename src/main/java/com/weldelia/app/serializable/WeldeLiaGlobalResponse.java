/*
 * Holds a reply that carries only a Message and a Status under Response.
 */
package com.weldelia.app.serializable;

import java.io.Serializable;

public class WeldeLiaGlobalResponse implements Serializable {
	public Response Response;
	
	public class Response implements Serializable{
		public String Message;
		public String Status;
	}

}
