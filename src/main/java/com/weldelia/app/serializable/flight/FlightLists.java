/*
 * Holds a public List of Flight that starts null; the setter keeps the caller's list itself, not a
 * copy.
 */
package com.weldelia.app.serializable.flight;

import java.util.List;

public class FlightLists {
	public List<Flight> Flight;

	public List<Flight> getFlight() {
		return Flight;
	}

	public void setFlight(List<Flight> flight) {
		this.Flight = flight;
	}
}
