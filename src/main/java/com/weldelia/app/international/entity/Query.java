/*
 * Describes a flight search: a list of flight sections, each with departure and arrival city
 * codes, airline, cabin level and date, plus adult, child and infant passenger counts. Both Query
 * and its nested FlightSection take all their values in the constructor and have no no-argument
 * constructor, though setters can replace values later. Every field is a public String except the
 * section list. Both classes are Serializable, so serializing a Query also writes each
 * FlightSection.
 */
package com.weldelia.app.international.entity;

import java.io.Serializable;
import java.util.List;

public class Query implements Serializable {
	/**
	 * 查询条件实体
	 */
	public List<FlightSection> QueryInfo;
    /**
     * Passenger counts are strings, so a caller must parse them before doing arithmetic, and
     * nothing checks that they hold numbers.
     */
    public String PassengerNumber; // string 成人数
    public String ChildPassengerNumber; // string 儿童数
    public String InfantPassengerNumber; //string 婴儿数
    
	/**
	 * Stores the list reference it is given, not a copy, so later changes to that list show up in
	 * the query.
	 */
	public Query(List<FlightSection> queryInfo, String passengerNumber,
			String childPassengerNumber, String infantPassengerNumber) {
		super();
		QueryInfo = queryInfo;
		PassengerNumber = passengerNumber;
		ChildPassengerNumber = childPassengerNumber;
		InfantPassengerNumber = infantPassengerNumber;
	}
	
	public String getPassengerNumber() {
		return PassengerNumber;
	}

	public void setPassengerNumber(String passengerNumber) {
		PassengerNumber = passengerNumber;
	}

	public String getChildPassengerNumber() {
		return ChildPassengerNumber;
	}

	public void setChildPassengerNumber(String childPassengerNumber) {
		ChildPassengerNumber = childPassengerNumber;
	}

	public String getInfantPassengerNumber() {
		return InfantPassengerNumber;
	}

	public void setInfantPassengerNumber(String infantPassengerNumber) {
		InfantPassengerNumber = infantPassengerNumber;
	}

	public List<FlightSection> getQueryInfo() {
		return QueryInfo;
	}

	public void setQueryInfo(List<FlightSection> queryInfo) {
		QueryInfo = queryInfo;
	}

	/**
	 * Static nested class, so a section can be built without a Query instance; for example, new
	 * Query.FlightSection(dep, arr, corp, cabin, date).
	 */
	public static class FlightSection implements Serializable{
		/**
		 * 机票航段
		 */
	
		public String DepCityCode;		//string 出发地
		public String ArrCityCode;		//string 目的地
		public String AirlineCorpCode;	//string 航空公司代码
		public String CabinLevel;		//string 舱位等级		
		public String FlightDate;		//string 起飞日期
		
		/**
		 * Fills all five fields in parameter order; since all five are strings, arguments passed
		 * in the wrong order are not caught.
		 */
		public FlightSection(String depCityCode, String arrCityCode,
				String airlineCorpCode, String cabinLevel, String flightDate) {
			super();
			DepCityCode = depCityCode;
			ArrCityCode = arrCityCode;
			AirlineCorpCode = airlineCorpCode;
			CabinLevel = cabinLevel;
			FlightDate = flightDate;
		}
		public String getDepCityCode() {
			return DepCityCode;
		}
		public void setDepCityCode(String depCityCode) {
			DepCityCode = depCityCode;
		}
		public String getArrCityCode() {
			return ArrCityCode;
		}
		public void setArrCityCode(String arrCityCode) {
			ArrCityCode = arrCityCode;
		}
		public String getAirlineCorpCode() {
			return AirlineCorpCode;
		}
		public void setAirlineCorpCode(String airlineCorpCode) {
			AirlineCorpCode = airlineCorpCode;
		}
		public String getCabinLevel() {
			return CabinLevel;
		}
		public void setCabinLevel(String cabinLevel) {
			CabinLevel = cabinLevel;
		}
		public String getFlightDate() {
			return FlightDate;
		}
		public void setFlightDate(String flightDate) {
			FlightDate = flightDate;
		}
	}
}
