/*
 * Wraps one Response in a public field with accessors; toString prints the Response's own
 * toString, or null when unset.
 */
package com.weldelia.app.serializable.flight;

public class FlightEntity {
   public Response Response;

	public Response getResponse() {
		return Response;
	}

	public void setResponse(Response response) {
		Response = response;
	}

	@Override
	public String toString() {
		return "FlightEntity [Response=" + Response + "]";
	}
	
}
