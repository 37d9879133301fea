/*
 * Holds a reply with a Status, a Message and a single Order, which carries its own list of
 * Passenger records. Every value is either a string or a nested object. Several Order fields
 * ending in 2 sit beside same-named fields without the suffix, and nothing here ties the pairs
 * together or requires either one to be set. Response is public and also has a getter and setter,
 * so both paths reach the same field.
 */
package com.weldelia.app.serializable;

import java.io.Serializable;
import java.util.List;

public class WeldeLiaResponse implements Serializable {
	public Response Response;

	public Response getResponse() {
		return Response;
	}

	public void setResponse(Response response) {
		this.Response = response;
	}

	/**
	 * Not static. An Order is reachable only through a Response, which is reachable only through a
	 * WeldeLiaResponse.
	 */
	public class Response implements Serializable {
		public String Status;
		public String Message;
		public Order Order;

		public class Order  implements Serializable {
			public String OrderNo;
			public String Sdate;
			public String Ecity;
			public String AirLine;
			public String FlightNo;
			public String Scity;
			public String PolicyId;
			public String Sdate2;
			public String Ecity2;
			public String FlightNo2;
			public String Scity2;
			public String Cabin;
			public String Cabin2;
			public String Base_Price;
			public String ParValue;
			public String CabinDis;
			public String CabinDis2;
			public String Discount;
			public String JJRY;
			public String Summed;
			public String PsgCount;
			public String FModel;
			public String FModel2;
			public String FModelType;
			public String FModelType2;
			public String Efficiency;
			public String StartDate;
			public String StartDate2;
			public String ArriveDate;
			public String ArriveDate2;
			public String OrderStatus;
			public String Pnr;
			public String ContactMobile;
			public String OutWorkTime;
			public String OrderTime;
			public String OffsetRemark;
			public String RefundWorkTime;
			/**
			 * Passengers is null until it is assigned, so check it for null before iterating.
			 */
			public List<Passenger> Passengers;
			public class Passenger   implements Serializable {
				public String PsgName;
				public String CardNo;
				public String TicketNo;
				public String ReturnSatus;
			}
		}
	}
}
