/*
 * Bundles a flight search request: a nested FlightSection with route, filters and date, plus
 * adult, child and infant passenger counts kept as strings. Inside this class the name
 * FlightSection resolves to the nested type rather than the top-level FlightSection in the same
 * package. The two types have the same five fields, but a top-level instance cannot be assigned to
 * the field here.
 */
package com.weldelia.app.internaitonal.serializable.flight;

import java.io.Serializable;

public class QueryInfo implements Serializable {

	public FlightSection FlightSection;
	/**
	 * The counts are text, for example "2"; nothing checks that they are numeric or non-negative.
	 */
	public String PassengerNumber;//成人个数
	public String ChildPassengerNumber;//儿童个数
	public String InfantPassengerNumber;//婴儿个数
	
	/**
	 * Stores all four arguments as given; a null flightSection is accepted and prints as "null" in
	 * toString.
	 */
	public QueryInfo(FlightSection flightSection, String passengerNumber,
			String childPassengerNumber, String infantPassengerNumber) {
		super();
		FlightSection = flightSection;
		PassengerNumber = passengerNumber;
		ChildPassengerNumber = childPassengerNumber;
		InfantPassengerNumber = infantPassengerNumber;
	}
	/**
	 * The nested FlightSection has no toString of its own, so it prints as Object's class name and
	 * hash code.
	 */
	@Override
	public String toString() {
		return "QueryInfo [FlightSection=" + FlightSection
				+ ", PassengerNumber=" + PassengerNumber
				+ ", ChildPassengerNumber=" + ChildPassengerNumber
				+ ", InfantPassengerNumber=" + InfantPassengerNumber + "]";
	}
	public FlightSection getFlightSection() {
		return FlightSection;
	}
	public void setFlightSection(FlightSection flightSection) {
		FlightSection = flightSection;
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
	
	/**
	 * Only the implicit no-argument constructor exists, so every field starts null and is filled
	 * through its setter or directly.
	 */
	public static class FlightSection implements Serializable{
	
		public String DepCityCode; //string 出发地城市代码,必填,要查询的出发地
		public String ArrCityCode; //string 抵达城市代码,必填,要查询的目的地
		public String AirlineCorpCode; // string 航空公司代码,不必填，不填则查全部航空公司
		public String CabinLevel; //string 舱位等级筛选,非必填,舱位等级筛选 留空或填入合适的 | S | Y | C | F
		public String FlightDate; //string 乘机日期,必填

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
