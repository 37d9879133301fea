/*
 * Top of a parsed flight list reply, holding a status text and the wrapper for the flights.
 */
package com.weldelia.app.serializable.flight;

import java.io.Serializable;

/**
 * The Response object of a flight list reply, read by Gson: field names match the JSON keys
 * exactly, e.g. {"Status":"0","FlightList":{"Flight":[...]}}. Status "0" means the query worked.
 */
public class Response implements Serializable {
	/**
	 * Status has no getter, so callers read the public field.
	 */
	public String Status;
	public FlightLists FlightList;

	public FlightLists getFlightList() {
		return FlightList;
	}
}
