/*
 * Holds a paged list of FrequentFlyer records. Each record has name, card, sex, country, birthday,
 * validity, issuing country and pass type as strings.
 */
package com.weldelia.app.international.serializable.order;

import java.io.Serializable;

public class GuojiPersonResponse implements Serializable{


	public String ResultCode;
	public String ResultMessage;
	public ResponseBody ResponseBody;
	
	public class ResponseBody implements Serializable{
		public String TotalCount;
		public String PageIndex;
		
		
		public java.util.List<FrequentFlyer> List;
		
		
	
		/**
		 * Nested two levels as inner classes, so a FrequentFlyer needs a ResponseBody, which in
		 * turn needs a GuojiPersonResponse.
		 */
		public class FrequentFlyer implements Serializable{
			public String FrequentFlyerID;
			public String KrisType;
			public String FrequentFlyerName;
			public String CardNo;
			public String Sex;
			public String Country;
			public String Birthday;
			public String Valid;
			public String IssuingCountry;
			public String PassType;
			
			
			
		}
		
	}
}
