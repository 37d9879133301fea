/*
 * Holds a paged order list. ResponseBody carries PageIndex, TotalCount and a List of Guojiorder
 * entries, and each entry holds its own Trips list. All nesting is static, so every level can be
 * created on its own, and counts, costs and times are strings that callers must parse.
 */
package com.weldelia.app.international.serializable.order;

import java.io.Serializable;

public class GuojiOrder implements Serializable{
	public String ResultCode;
	public String ResultMessage;
	public ResponseBody ResponseBody;

	public static class ResponseBody implements Serializable {
		public java.util.List<Guojiorder> List;
		public String PageIndex;
		public String TotalCount;

		public static class Guojiorder implements Serializable {
			public java.util.List<Trip> Trips;
			public String OrderNo;
			public String OrderStatus;
			public String PassengerCount;
			public String TotalCost;

			public static class Trip implements Serializable {
				public String FlightModel;
				public String TripType;
				public String Airline;
				public String FlightNo;
				public String DepAirport;
				public String DepTime;
				public String ArrAirport;
				public String ArrTime;
				public String Cabin;
				/**
				 * This is the only constructor, so every Trip needs all nine values. flightModel
				 * comes before tripType here, the reverse of OrderDetial.Dtrip, so arguments must
				 * not be copied across unchanged.
				 */
				public Trip(String flightModel, String tripType, String airline,
						String flightNo, String depAirport, String depTime,
						String arrAirport, String arrTime, String cabin) {
					super();
					FlightModel = flightModel;
					TripType = tripType;
					Airline = airline;
					FlightNo = flightNo;
					DepAirport = depAirport;
					DepTime = depTime;
					ArrAirport = arrAirport;
					ArrTime = arrTime;
					Cabin = cabin;
				}
			}
		}

	}
}
