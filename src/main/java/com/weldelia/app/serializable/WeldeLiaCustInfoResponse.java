/*
 * Holds a reply made of a Result string, a UserType string and a list of CustInfos records, each a
 * flat set of public string fields. Even PassagerCount and UserSentAddressCount are strings, so
 * arithmetic on them needs parsing first. Response stays null until it is assigned.
 */
package com.weldelia.app.serializable;

import java.io.Serializable;
import java.util.List;

public class WeldeLiaCustInfoResponse implements Serializable {
	public String Result;
	public String UserType;
	public List<CustInfos> Response;

	/**
	 * Not static, so each record keeps a reference to its enclosing WeldeLiaCustInfoResponse.
	 */
	public class CustInfos implements Serializable {
		public String  Person;
		public String  CompName;
		public String  Mobile;
		public String  Email;
		public String  CompProfile;
		public String  CompLocation;
		public String  CompAddr;
		public String  CompZip;
		public String  CompUrl;
		public String  CompPhone;
		public String  CompFax;
		public String  OnlineContact;
		public String  Tenpay;
		public String  Alipay;
		public String  Billpay;
		public String  PassagerCount;
		public String  UserSentAddressCount;
	}
}
