/*
 * Holds an order-creation reply: code, message, sw_time and a result with order number, prices,
 * pay status and tax, all as strings.
 */
package com.weldelia.app.international.serializable.order;

import java.io.Serializable;

public class CreateOrderRes implements Serializable {

	public String Code;
	public String Message;
	public String sw_time;
	public result result;

	public class result implements Serializable {
		public String orderno;
		public String payprice;
		public String paystatus;
		public String ticketprice;
		public String totaltax;
	}

}
