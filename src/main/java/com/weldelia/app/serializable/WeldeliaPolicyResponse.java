/*
 * Holds a reply made of Result and PnrInfo strings, one FlightInfo, and the Passengers and Policys
 * lists, all null until they are assigned.
 */
package com.weldelia.app.serializable;

import java.io.Serializable;
import java.util.List;

/**
 * Three sibling inner classes hang off this object. None is static, so each needs a
 * WeldeliaPolicyResponse to be created.
 */
public class WeldeliaPolicyResponse implements Serializable {
	public String Result;
	public String PnrInfo;
	public FlightInfo FlightInfo;
	public List<Passenger> Passengers;
	public List<Policy> Policys;

	/**
	 * Every Policy field, including discount and refundTime, is a string, so any numeric or time
	 * handling falls to the caller.
	 */
	public class Policy implements Serializable{
		public String policyId;
		public String discount;
		public String ticketSpeed;//出票速度
		public String userType;
		public String refundTime;
		public String officeNum;
		public String workTime;//上班时间
		public String policyType;
	}

	public class Passenger implements Serializable{
		public String pType;
		/**
		 * parValue, fuelTax and airportTax are strings, so adding them needs parsing first, and a
		 * null one fails that parse.
		 */
		public String parValue;
		public String fuelTax;
		public String airportTax;
		public String pName;
		public String pIdNo;
	}

	public class FlightInfo implements Serializable{
		public String pnr;
		public String airPnr;
		public String depAirport;
		public String depAirportCode;
		public String depTime;
		public String arriAirport;
		public String arriAirportCode;
		public String arriTime;
		public String cabin;
		/**
		 * These two fields use upper camel case, unlike the other FlightInfo fields, and must be
		 * referred to by exactly these spellings.
		 */
		public String CabinOfDiscount;
		public String AvailableCabinOfDiscount;
		public String flightNo;
	}
}
