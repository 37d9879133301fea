/*
 * Same single-Response wrapper as FlightEntity but Serializable and without toString, so printing
 * it gives only the default class-and-hash text.
 */
package com.weldelia.app.serializable.flight;

import java.io.Serializable;

public class WeldeLiaFlightResponse implements Serializable{
  public Response Response;

	public Response getResponse() {
		return Response;
	}

	public void setResponse(Response response) {
		Response = response;
	}
	
}
