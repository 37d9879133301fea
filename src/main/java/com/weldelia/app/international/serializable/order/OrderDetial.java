/*
 * Holds one order's details. ResponseBody gathers times, status, cost, contact mobile, passenger
 * and trip lists, and price, rate and platform-fee groups. Every nested class is inner, not
 * static, so each is created through an instance of the class around it. Every value, prices
 * included, is a string.
 */
package com.weldelia.app.international.serializable.order;

import java.io.Serializable;

public class OrderDetial implements java.io.Serializable {


	public String ResultCode;
	public String ResultMessage;
	public ResponseBody ResponseBody;

	public class ResponseBody {
		public String OrderNo;
		public String OrderingTime;
		public String ProviderWorkTime;
		public String AuditedTime;
		public String OrderStatus;
		public String TotalCost;
		public java.util.List<Passenger> Passengers;
		public String ContactMobile;
		public java.util.List<Dtrip> Trips;
		public PlatformFees PlatformFees;
		public AdultPrice AdultPrice;
		public String AdultSettlementCost;
		public AdultRate AdultRate;
		public String Regulations;
		
		public class AdultRate {
			public String AgentRate;
			public String RewardRate;
		}

		public class AdultPrice {
			public String Fare;
			public String Tax;
			public String InvoiceCost;
		}

		public class PlatformFees {
			public String Management;
			public String test;
		}

		public class Dtrip implements Serializable{
			public String TripType;
			public String FlightModel;
			public String Airline;
			public String FlightNo;
			public String DepAirport;
			public String DepTime;
			public String ArrAirport;
			public String ArrTime;
			public String Cabin;
			/**
			 * Takes tripType before flightModel, the reverse of GuojiOrder's Trip constructor.
			 * With no other constructor, every Dtrip needs all nine values.
			 */
			public Dtrip(String tripType, String flightModel, String airline,
					String flightNo, String depAirport, String depTime,
					String arrAirport, String arrTime, String cabin) {
				super();
				TripType = tripType;
				FlightModel = flightModel;
				Airline = airline;
				FlightNo = flightNo;
				DepAirport = depAirport;
				DepTime = depTime;
				ArrAirport = arrAirport;
				ArrTime = arrTime;
				Cabin = cabin;
			}
		}

		/**
		 * Ticket number and cancel status are stored per passenger, so each passenger's ticket
		 * state is read separately.
		 */
		public class Passenger {
			public String Name;
			public String CardType;
			public String CardNo;
			public String PassengerType;
			public String TicketNo;
			public String CancelTicketStatus;
		}

	}

}
