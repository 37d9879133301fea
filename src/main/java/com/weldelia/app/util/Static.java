/*
 * Holds process-wide state as public static fields: cached responses, city lists, lookup maps and
 * loose strings that other code reads and writes directly. Fields start as null or empty
 * collections, this class never clears them, and on Android they return to these initial values
 * when the process is killed.
 */
package com.weldelia.app.util;

import com.weldelia.app.entity.City;
import com.weldelia.app.entity.Person;
import com.weldelia.app.internaitonal.serializable.flight.Avh;
import com.weldelia.app.international.entity.FlightInfoEntity;
import com.weldelia.app.international.serializable.order.OrderDetial;
import com.weldelia.app.serializable.WeldeLiaCustInfoResponse;
import com.weldelia.app.serializable.WeldeLiaOrderResponse;
import com.weldelia.app.serializable.WeldeliaPolicyResponse;
import com.weldelia.app.serializable.flight.FlightEntity;
import com.weldelia.app.serializable.policy.WeldeLiaPolicyResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Static {
	
     /**
      * Response fields stay null until some caller assigns them, so every reader must handle null.
      */
     public static WeldeLiaOrderResponse order=null;
     public static WeldeliaPolicyResponse jinripolicy=null;
     /**
      * Qualified names are needed here, on the next line and for jinriresponse:
      * WeldeLiaOrderResponse is already imported from another package, and plain WeldeLiaResponse
      * would mean the class in this util package.
      */
     public static com.weldelia.app.serializable.createorder.WeldeLiaOrderResponse createorder=null;
     public static com.weldelia.app.serializable.createorder.WeldeLiaResponse orderresponse=null;
     public static List<City> citys=new ArrayList<City>();
     public static FlightEntity jitflightrespose=null;
     /**
      * This is the policy-package WeldeLiaPolicyResponse, a different type from jinripolicy's
      * WeldeliaPolicyResponse, whose name differs only in letter case.
      */
     public static WeldeLiaPolicyResponse jitpolicyresponse=null;
     public static WeldeLiaCustInfoResponse jitcustinforesponse=null;
     /**
      * HashMap and ArrayList are not synchronized, so writes from more than one thread need
      * coordination outside this class.
      */
     public static Map<String,String> cabin=new HashMap<String,String>();
     public static Map<String,String> cabin1=new HashMap<String,String>();
     public static Map<String,String> cabingj=new HashMap<String,String>();
     public static Map<String,String> AirComAN=new HashMap<String, String>();
     public static Map<String,String> AirComNA=new HashMap<String, String>();
     public static Map<String,String> AirComC=new HashMap<String, String>();
     public static Map<String,String> orderstatus=new HashMap<String, String>();
     public static Map<String,String> orderstatu=new HashMap<String, String>();
     public static Map<String,String> orderstatu1=new HashMap<String, String>();
     public static com.weldelia.app.serializable.WeldeLiaResponse jinriresponse=null;
     public static OrderDetial odetial=null;
     public static Map<String,String> query=new HashMap<String, String>();
     public static String passengerNum;
     public static String ppr;
	 public static List<com.weldelia.app.international.entity.City> citygj= new ArrayList<com.weldelia.app.international.entity.City>();
	 public static Avh flightInfoList=null;
	 public static List<FlightInfoEntity> flightInfoEntityList=null;
	 public static String cabin2=null;
	 public static String qutotal=null;
	 public static String huitotal=null;
	 /**
	  * passagerNum is a separate field from passengerNum; writing one leaves the other unchanged.
	  */
	 public static String passagerNum=null;
	 public static String guoneicity=null;
	 public static List<Person> personlist=new ArrayList<Person>();
}
