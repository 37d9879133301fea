/*
 * Holds a result code and message plus a company-details body, all as strings.
 */
package com.weldelia.app.international.serializable;

import java.io.Serializable;

public class InterCompanyInfoResponse implements Serializable{


	private static final long serialVersionUID = 1L;
	public String ResultCode;
	public String ResultMessage;
	public ResponseBody ResponseBody;
	
	/**
	 * Inner, not static: each ResponseBody keeps a hidden reference to its enclosing response and
	 * can only be created through one.
	 */
	public class ResponseBody implements Serializable{
		private static final long serialVersionUID = 1L;
		public String UserName;
		public String ComPany;
		public String Address;
		public String Contact;
		public String Mobile;
		public String Fax;
		public String Email;
		public String MSNQQ;
		public String FlyerCount;
	

	}
}
