/*
 * Holds one city-and-airport record as twelve text fields, filled and read through plain setters
 * and getters, with toString giving a one-line dump of them all. Nothing is checked or derived,
 * and each setter stores its argument as given.
 */
package com.weldelia.app.international.entity;

public class City {
	/**
	 * The id is text rather than a number, so ids compare and sort by string rules; for example,
	 * "10" sorts before "9".
	 */
	private String id;
	private String cityfullname;
	private String citycode;//城市简码
	private String citychinesename;//城市中文名字
	private String cityengLishname;//城市英文名
	private String airportchinesename;//机场中文名
	private String airportcode;//机场简码
	private String countrycode;//国家简码
	private String value;
	/**
	 * Kept as a String, so the flag is whatever text the source supplied and callers have to
	 * compare it as text.
	 */
	private String ishot;//是否为热门城市
	private String nowdate;
	private String pingyin;
	
	public String getId() {
		return id;
	}
	/**
	 * Prints every field by name in declaration order; a field that was never set shows as null.
	 */
	@Override
	public String toString() {
		return "City [id=" + id + ", cityfullname=" + cityfullname
				+ ", citycode=" + citycode + ", citychinesename="
				+ citychinesename + ", cityengLishname=" + cityengLishname
				+ ", airportchinesename=" + airportchinesename
				+ ", airportcode=" + airportcode + ", countrycode="
				+ countrycode + ", value=" + value + ", ishot=" + ishot
				+ ", nowdate=" + nowdate + ", pingyin=" + pingyin + "]";
	}
	public String getPingyin() {
		return pingyin;
	}
	public void setPingyin(String pingyin) {
		this.pingyin = pingyin;
	}
	public String getCityfullname() {
		return cityfullname;
	}
	public void setCityfullname(String cityfullname) {
		this.cityfullname = cityfullname;
	}
	
	public String getNowdate() {
		return nowdate;
	}
	public void setNowdate(String nowdate) {
		this.nowdate = nowdate;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCitycode() {
		return citycode;
	}
	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}
	public String getCitychinesename() {
		return citychinesename;
	}
	public void setCitychinesename(String citychinesename) {
		this.citychinesename = citychinesename;
	}
	public String getCityengLishname() {
		return cityengLishname;
	}
	public void setCityengLishname(String cityengLishname) {
		this.cityengLishname = cityengLishname;
	}
	public String getAirportchinesename() {
		return airportchinesename;
	}
	public void setAirportchinesename(String airportchinesename) {
		this.airportchinesename = airportchinesename;
	}
	public String getAirportcode() {
		return airportcode;
	}
	public void setAirportcode(String airportcode) {
		this.airportcode = airportcode;
	}
	public String getCountrycode() {
		return countrycode;
	}
	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getIshot() {
		return ishot;
	}
	public void setIshot(String ishot) {
		this.ishot = ishot;
	}
	
}
