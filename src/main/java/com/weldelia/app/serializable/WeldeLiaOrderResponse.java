/*
 * Holds a Result string and a list of Orders. Each order has string values, one FlightInfo and a
 * list of Passenger records. Result and Response are private and reached through plain getters and
 * setters, while Orders exposes most of its fields directly. Nothing here converts or checks
 * values, and every field is null until it is assigned.
 */
package com.weldelia.app.serializable;

import java.io.Serializable;
import java.util.List;

public class WeldeLiaOrderResponse implements Serializable {
	private String Result;
	private List<Orders> Response;

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		this.Result = result;
	}

	public List<Orders> getResponse() {
		return Response;
	}

	/**
	 * Stores the given list itself rather than a copy, so later changes made by the caller show
	 * through getResponse.
	 */
	public void setResponse(List<Orders> response) {
		this.Response = response;
	}

	/**
	 * Not static, so an Orders instance needs an enclosing WeldeLiaOrderResponse. FlightInfo and
	 * Passenger in turn need an enclosing Orders.
	 */
	public class Orders implements Serializable{
		public String OrderNo;
		public String Persons;
		/**
		 * OrderPrice, SettPrice and the other amounts are strings, so any sum or comparison needs
		 * parsing first, and a null value fails that parse.
		 */
		public String OrderPrice;
		public String SettPrice;
		public String OrderStatus;
		public String PrintTime;
		public String PayTime;
		public String PayType;
		public String Contingent;
		public String Contingent7;
		public FlightInfo FlightInfo;
		public List<Passenger> Passengers;
		/**
		 * OrderDate is the only private field of Orders and is reached through getOrderDate and
		 * setOrderDate.
		 */
		private String OrderDate;
		public String getOrderDate() {
			return OrderDate;
		}

		public void setOrderDate(String OrderDate) {
			this.OrderDate = OrderDate;
		}

		public class FlightInfo implements Serializable{
			public String FlightNo;
			public String BigPnr;
			public String Pnr;
			public String Dcity;
			public String Acity;
			public String Cabins;
			public String DepartDate;
			public String TakeOffTime;
			public String AirLine;
			public String ArriTime;
		}

		public class Passenger implements Serializable{
			public String TicketType;
			public String PsgName;
			public String CardNo;
			public String Fee;
			public String Tax;
			public String OilFee;
			public String Discount;
			public String PrintPrice;
			public String TicketNO;
		}
	}

}
