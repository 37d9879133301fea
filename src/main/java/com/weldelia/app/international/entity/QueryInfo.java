/*
 * Holds a flight search request: a list of FlightSection legs plus adult, child and infant
 * passenger counts, all as strings. Callers assign the public QueryInfo list, add one
 * FlightSection per leg and set the counts. The class only stores what it is given and does no
 * checking or parsing.
 */
package com.weldelia.app.international.entity;

import java.io.Serializable;
import java.util.List;

public class QueryInfo implements Serializable {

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
     * This field shares the class name and has no getter or setter, so it is reached only by
     * direct access. It starts null, so a list must be assigned before any leg is added.
     */
    public List<FlightSection> QueryInfo;
    public String PassengerNumber;
    public String ChildPassengerNumber;
    public String InfantPassengerNumber;

    /**
     * Static nested, so a leg can be built without a QueryInfo instance; every value, the flight
     * date included, is an unparsed string.
     */
    public static class FlightSection implements Serializable {

        public String DepCityCode;
        public String ArrCityCode;
        public String AirlineCorpCode;
        public String CabinLevel;
        public String FlightDate;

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
