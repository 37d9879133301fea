package com.weldelia.app.serializable.policy;

import java.io.Serializable;

public class WeldeLiaResponse implements Serializable{
  public Response Response;
  /**
   * Non-static inner class, so each Response holds its outer WeldeLiaResponse, and serializing it
   * writes that too.
   */
  public class Response implements Serializable{
	  public String Amount;
	  public String Message;
	  public String Status;
  }
}
