/*
 * Holds one city record as plain fields with getters and setters and no logic. Every field is a
 * String except IsUse, which is an int.
 */
package com.weldelia.app.entity;

public class City {

	/**
	 * @Fields :城市名
	 */
	private String CityNameC;
	private String CityNameE;
	/**
	 * @Fields :城市简要编码
	 */
	private String CityCode;
	/**
	 * @Fields :是否是热门城市
	 */
	private String IsHot;
	private String Value;
	/**
	 * @Fields :机场
	 */
	private String AirPortName;
	private String Created;
	/**
	 * @Fields : 最后修改时间
	 */
	private String Updated;
	/**
	 * @Fields :删除时间
	 */
	private String Deleted;
	/**
	 * @Fields : 城市id
	 */
	private String id;
	/**
	 * The only primitive field, so an unset value reads as 0 rather than null.
	 */
	private int IsUse;
	/**
	 * @Fields : 当前时间
	 */
	private String NowDate;

	/**
	 * Prints only CityNameC, CityNameE and CityCode, so two cities that differ only in other
	 * fields print the same. City does not override equals, so lists compare City objects by
	 * reference.
	 */
	public String toString() {
		return "City [CityNameC=" + CityNameC + ", CityNameE=" + CityNameE
				+ ", CityCode=" + CityCode + "]";
	}

	/**
	 * NowDate is held as a String and is never parsed here.
	 */
	public String getNowDate() {
		return NowDate;
	}

	public void setNowDate(String nowDate) {
		NowDate = nowDate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIsUse() {
		return IsUse;
	}

	public void setIsUse(int isUse) {
		IsUse = isUse;
	}

	/**
	 * @Description: 获取城市名
	 */
	public String getCityNameC() {
		return CityNameC;
	}

	/**
	 * @Description: 设置城市名
	 * @param cityNameC
	 */
	public void setCityNameC(String cityNameC) {
		CityNameC = cityNameC;
	}

	public String getCityNameE() {
		return CityNameE;
	}

	public void setCityNameE(String cityNameE) {
		CityNameE = cityNameE;
	}

	/**
	 * @Description: 获取城市简要编码
	 */
	public String getCityCode() {
		return CityCode;
	}

	/**
	 * @Description: 设置城市简要编码
	 * @param cityCode
	 */
	public void setCityCode(String cityCode) {
		CityCode = cityCode;
	}

	public String getIsHot() {
		return IsHot;
	}

	public void setIsHot(String isHot) {
		IsHot = isHot;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}

	public String getAirPortName() {
		return AirPortName;
	}

	public void setAirPortName(String airPortName) {
		AirPortName = airPortName;
	}

	public String getCreated() {
		return Created;
	}

	public void setCreated(String created) {
		Created = created;
	}

	public String getUpdated() {
		return Updated;
	}

	public void setUpdated(String updated) {
		Updated = updated;
	}

	public String getDeleted() {
		return Deleted;
	}

	public void setDeleted(String deleted) {
		Deleted = deleted;
	}

}
