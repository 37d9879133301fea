/*
 * Parses JSON flight-list replies with Gson into FlightEntity, as the list screens do, without
 * Robolectric. Gson matches JSON keys to field names, so the test pins the exact spelling,
 * including "Ecity" and the one-letter keys. The first flight carries every key. The second leaves
 * several keys out to show that those fields read as null.
 */
package com.weldelia.app.serializable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.serializable.flight.FlightEntity;

import org.junit.Test;

import java.util.List;

/** The flight list reply (GetFlightListV3_3) read as FlyResultActivity and FlyToResultActivity read it. */
public class FlightListReplyTest {

	@Test
	public void readsStatusAndEveryFlightByItsExactKeys() {
		String reply = "{\"Response\":{\"Status\":\"0\",\"FlightList\":{\"Flight\":["
				+ "{\"SDate\":\"2025-06-12\",\"SCity\":\"PEK\",\"Ecity\":\"SHA\",\"FlightNo\":\"1501\",\"AirLine\":\"CA\","
				+ "\"FlightType\":\"直飞\",\"FModelType\":\"738\",\"Stime\":\"08:00\",\"Etime\":\"10:10\",\"Stop\":\"0\","
				+ "\"Tax\":\"50\",\"AirT\":\"T3,T2\",\"C\":\"Y\",\"N\":\"A\",\"D\":\"1\",\"P\":\"1130\",\"K\":\"2.5\","
				+ "\"PolicyID\":\"P1\",\"KT\":\"1\"},"
				+ "{\"SDate\":\"2025-06-12\",\"SCity\":\"PEK\",\"Ecity\":\"SHA\",\"FlightNo\":\"5137\",\"AirLine\":\"MU\","
				+ "\"Stime\":\"21:30\",\"Etime\":\"23:40\",\"AirT\":\"T2,T1\",\"C\":\"F\",\"P\":\"3300\",\"K\":\"0\"}]}}}";

		// A renamed field would not fail here; it would silently read as null, which these
		// assertions catch.
		FlightEntity entity = new Gson().fromJson(reply, FlightEntity.class);

		// Status is read through the public field; the flights are read through the getters.
		assertEquals("0", entity.Response.Status);
		List<Flight> flights = entity.getResponse().getFlightList().getFlight();
		assertEquals(2, flights.size());
		Flight first = flights.get(0);
		assertEquals("2025-06-12", first.getSDate());
		assertEquals("PEK", first.getSCity());
		assertEquals("SHA", first.getEcity());
		assertEquals("CA", first.getAirLine());
		assertEquals("1501", first.getFlightNo());
		assertEquals("08:00", first.getStime());
		assertEquals("T3,T2", first.getAirT());
		assertEquals("1130", first.getP());
		assertEquals("2.5", first.getK());
		assertEquals("1", first.getKT());
		assertEquals("50", first.getTax());
		assertEquals("5137", flights.get(1).getFlightNo());
		// A missing key gives null, not an empty string or "0".
		assertNull(flights.get(1).getTax());
	}

	@Test
	public void replyWithoutFlightsLeavesTheListNull() {
		// FlightList is present but has no "Flight" key.
		FlightEntity entity = new Gson().fromJson("{\"Response\":{\"Status\":\"1\",\"FlightList\":{}}}",
				FlightEntity.class);

		assertEquals("1", entity.Response.Status);
		// Code that reads getFlight() on such a reply gets null, not an empty list.
		assertNull(entity.Response.FlightList.Flight);
	}
}
