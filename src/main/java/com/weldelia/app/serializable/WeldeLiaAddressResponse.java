package com.weldelia.app.serializable;

import java.io.Serializable;
import java.util.List;

public class WeldeLiaAddressResponse implements Serializable {
	public Response Response;

	/**
	 * Not static, so an instance can only be created through an enclosing WeldeLiaAddressResponse.
	 */
	public class Response implements Serializable {
		public String Message;
		public String Status;
		/**
		 * The field name List hides java.util.List inside this class wherever the simple name is
		 * used as a value.
		 */
		public List<Info> List;

		public class Info implements Serializable {
			public String Id;
			public String Address;
			public String Zip;
			public String City;
			public String Province;
			public String Contact;
			public String District;
		}
	}
}
