/*
 * Gathers one order line from values the caller supplies: a list of flightinfo records, a list of
 * passenger records and several strings. All three classes fill their fields through constructors
 * and expose them publicly. The two record types are static nested classes, so, unlike the inner
 * classes elsewhere in this package, they can be created without an orderline instance.
 */
package com.weldelia.app.serializable.createorder;

import java.io.Serializable;
import java.util.List;

public class orderline implements Serializable {
	
	public List<flightinfo> flightinfos;
	public List<passenger> passengers;
	public String fareprice;
	public String taxprice;
	public String userphone;
	public String payprice;
	public String prompt;
	public String comment;
	public String ed;
	
	
	/**
	 * Argument order differs from field order: ed comes third, right after passengers. Both lists
	 * are stored as given rather than copied.
	 */
	public orderline(List<flightinfo> flightinfos,List<passenger> passengers,String ed,String fareprice,String taxprice,String userphone,String payprice,String prompt,String comment){
		this.flightinfos=flightinfos;
		this.passengers=passengers;
		this.ed=ed;
		this.fareprice=fareprice;
		this.taxprice=taxprice;
		this.userphone=userphone;
		this.payprice=payprice;
		this.prompt=prompt;
		this.comment=comment;
	}

	/**
	 * The annotation only silences the compiler warning about a serializable class that declares
	 * no serialVersionUID.
	 */
	@SuppressWarnings("serial")
	public static class flightinfo implements Serializable{
		
		public String aircompany;
		public String start;
		public String end;
		public String number;
		public String dates;
		public String datee;
		public String cab;
		public String type;
		public flightinfo(String aircompany, String start, String end,
				String number, String dates, String datee, String cab,String type) {
			
			this.aircompany = aircompany;
			this.start = start;
			this.end = end;
			this.number = number;
			this.dates = dates;
			this.datee = datee;
			this.cab = cab;
			this.type=type;
		}
		
	
	
	}
	
	@SuppressWarnings("serial")
	public static class passenger implements Serializable{
		
		public String name;
		public String type;
		public String country;
		public String sex;
		public String code;
		public String birth;
		public String issueat;
		public String valid;
		/**
		 * issueat is not a parameter, so it stays null unless it is assigned afterwards.
		 */
		public passenger(String name, 
				String type,
				String country,
				String sex,
				String code,
				String birth,
				String valid){
			this.birth=birth;
			this.code=code;
			this.country=country;
			this.name=name;
			this.sex=sex;
			this.type=type;
			this.valid=valid;
			
		}
	}
}
