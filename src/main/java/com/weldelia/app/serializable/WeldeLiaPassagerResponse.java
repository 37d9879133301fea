package com.weldelia.app.serializable;

import java.io.Serializable;
import java.util.List;

public class WeldeLiaPassagerResponse implements Serializable {
	public Response Response;

	/**
	 * Paging values are strings. Convert PageSize, CurPage and RecordCount before computing page
	 * counts.
	 */
	public class Response implements Serializable {
		public String Status;
		public String Message;
		public String PageSize;
		public String CurPage;
		public String RecordCount;
		public List<Passager> Passagers;
	}

	/**
	 * Passager is a sibling of Response rather than nested in it, so it needs only a
	 * WeldeLiaPassagerResponse as its outer object.
	 */
	public class Passager implements Serializable {
		public String VID;
		public String Name;
		public String CardType;
		public String Card;
	}

}
