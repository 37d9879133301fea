/*
 * Carries one leg of a flight search query as serializable strings: departure and arrival city
 * codes, optional airline and cabin filters, and the date, each with a matching getter and setter.
 */
package com.weldelia.app.internaitonal.serializable.flight;

import java.io.Serializable;

public class FlightSection implements Serializable{

	public String DepCityCode; //string 出发地城市代码,必填,要查询的出发地
	public String ArrCityCode; //string 抵达城市代码,必填,要查询的目的地
	public String AirlineCorpCode; // string 航空公司代码,不必填，不填则查全部航空公司
	public String CabinLevel; //string 舱位等级筛选,非必填,舱位等级筛选 留空或填入合适的 | S | Y | C | F
	public String FlightDate; //string 乘机日期,必填
	
	/**
	 * Stores the five arguments as given, in field order, with no check that the required city
	 * codes and date are present.
	 */
	public FlightSection(String depCityCode, String arrCityCode , String airlineCorpCode, String cabinLevel, String flightDate) {
		super();
		DepCityCode = depCityCode;
		ArrCityCode = arrCityCode;
		AirlineCorpCode = airlineCorpCode;
		CabinLevel = cabinLevel;
		FlightDate = flightDate;
	}
	
	/**
	 * Leaves every field null, so the required ones must be set through setters or fields before
	 * the query carries any route.
	 */
	public FlightSection() {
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
