/*
 * Holds a Result string and a single Response made only of flat public string fields, with no
 * lists or deeper nesting.
 */
package com.weldelia.app.serializable.createorder;

import java.io.Serializable;

/**
 * Same simple name as com.weldelia.app.serializable.WeldeLiaOrderResponse. The import decides which one
 * a caller gets.
 */
public class WeldeLiaOrderResponse implements Serializable {
	public String Result;
	public Response Response;

	public class Response implements Serializable {
		public String Status;
		public String GrowDiscount;
		public String PayMoney;
		/**
		 * PCount, Price, PayMoney and the other count and amount fields are strings. Nothing here
		 * parses or checks them, and each is null until it is set.
		 */
		public String PCount;
		public String Price;
		public String StayDiscount;
		public String Profit;
		public String PlatFee;
		public String Tax;
		public String OrderNo;
		public String IsBuyInsurance;
		public String Flight;
		public String PCard;
		public String Cabin;
		public String Scity;
		public String Ecity;
		public String Etime;
		public String JouneryInfo;
		public String Stime;
		public String PName;
		public String Date;
		public String PNR;
	}
}
