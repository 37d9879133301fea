/*
 * Holds a reply with a Status, a Message, a RecordCount string and an OrderList of flat Order
 * records made only of string fields. RecordCount is stored apart from OrderList, and nothing here
 * checks that the two agree.
 */
package com.weldelia.app.serializable.createorder;

import java.io.Serializable;
import java.util.List;

/**
 * Same simple name as com.weldelia.app.serializable.WeldeLiaResponse, with a different Order layout. The
 * import decides which one a caller gets.
 */
public class WeldeLiaResponse implements Serializable {
	public Response Response;

	public Response getResponse() {
		return Response;
	}

	public void setResponse(Response response) {
		this.Response = response;
	}

	public class Response implements Serializable {
		public String Status;
		public String Message;
		public String RecordCount;
		/**
		 * OrderList is null until it is assigned, so check it for null before iterating.
		 */
		public List<Order> OrderList;

		public class Order  implements Serializable {
			public String PsgName;
			public String TicketNo;
			public String Sdate;
			public String Ecity;
			public String Scity;
			public String FlightNo;
			public String AirLine;
			public String Sdate2;
			public String Ecity2;
			public String Scity2;
			public String FlightNo2;
			public String Cabin;
			public String Summed;
			public String PsgCount;
			public String StartDate;
			public String StartDate2;
			public String ArriveDate;
			public String ArriveDate2;
			public String OrderStatus;
			public String Pnr;
			public String OffsetRemark;
			public String OrderNo;
			public String OrderTime;
		}
	}
}
