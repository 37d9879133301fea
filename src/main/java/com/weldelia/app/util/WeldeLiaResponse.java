package com.weldelia.app.util;

import java.io.Serializable;

public class WeldeLiaResponse implements Serializable{
   public Response Response; 
   /**
    * Non-static inner class, so it needs an outer WeldeLiaResponse instance. toString prints every
    * field, Password included.
    */
   public class Response implements Serializable{
	   public String Status;
	   public String Message;
	   public String Username;
	   public String Password;
	@Override
	public String toString() {
		return "Response [Status=" + Status + ", Message=" + Message + ", Username=" + Username + ", Password="
				+ Password + "]";
	}
	   
   }
}
