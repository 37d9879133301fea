/*
 * Holds one flight's details as plain String fields with no XML annotations, unlike Cabin and
 * Policy, so it is filled through its setters or by Java serialization. Besides date, route, time
 * and tax fields, it carries values under the same names as fields of Cabin and Policy: C, N, D,
 * P, K, PolicyID and KT. FlightLists wraps a list of these. The SQL sort fragments order a flight
 * table by Sdate, Stime, k and P, which match SDate, Stime, K and P here apart from letter case.
 */
package com.weldelia.app.serializable.flight;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the field set breaks reading of Flight objects
 * serialized before the change.
 */
public class Flight implements Serializable {
	// 起飞日期
	private String SDate;
	// 出发城市
	private String SCity;
	// 到达城市
	private String Ecity;
	//航班号
	private String FlightNo;
	//航空公司
	private String AirLine;
	//经停说明
	private String FlightType;
	//机型
	private String FModelType;
	//出发时间
	private String Stime;
	//到达时间
	private String Etime;
	//停靠城市
	private String Stop;
	//税
	private String Tax;
    //航空公司机构编码，用来获取该公司的机场
	private String AirT;
	private String C;
	private String N;
	private String D;
	//价格
	private String P;
	//返佣金额
	private String K;
	private String PolicyID;
	private String KT;

	public String getSDate() {
		return SDate;
	}

	public void setSDate(String sDate) {
		SDate = sDate;
	}

	public String getSCity() {
		return SCity;
	}

	public void setSCity(String sCity) {
		SCity = sCity;
	}

	public String getEcity() {
		return Ecity;
	}

	public void setEcity(String ecity) {
		this.Ecity = ecity;
	}

	public String getFlightNo() {
		return FlightNo;
	}

	public void setFlightNo(String flightNo) {
		this.FlightNo = flightNo;
	}

	public String getAirLine() {
		return AirLine;
	}

	public void setAirLine(String airLine) {
		this.AirLine = airLine;
	}

	public String getFlightType() {
		return FlightType;
	}

	public void setFlightType(String flightType) {
		this.FlightType = flightType;
	}

	public String getFModelType() {
		return FModelType;
	}

	public void setFModelType(String fModelType) {
		FModelType = fModelType;
	}

	public String getStime() {
		return Stime;
	}

	public void setStime(String stime) {
		Stime = stime;
	}

	public String getEtime() {
		return Etime;
	}

	public void setEtime(String etime) {
		Etime = etime;
	}

	public String getStop() {
		return Stop;
	}

	public void setStop(String stop) {
		Stop = stop;
	}

	public String getTax() {
		return Tax;
	}

	public void setTax(String tax) {
		this.Tax = tax;
	}

	public String getAirT() {
		return AirT;
	}

	public void setAirT(String airT) {
		AirT = airT;
	}

	public String getC() {
		return C;
	}

	public void setC(String c) {
		this.C = c;
	}

	public String getN() {
		return N;
	}

	public void setN(String n) {
		this.N = n;
	}

	public String getD() {
		return D;
	}

	public void setD(String d) {
		this.D = d;
	}

	public String getP() {
		return P;
	}

	public void setP(String p) {
		this.P = p;
	}

	public String getK() {
		return K;
	}

	public void setK(String k) {
		this.K = k;
	}

	public String getPolicyID() {
		return PolicyID;
	}

	public void setPolicyID(String policyID) {
		this.PolicyID = policyID;
	}

	public String getKT() {
		return KT;
	}

	public void setKT(String kT) {
		this.KT = kT;
	}

	@Override
	public String toString() {
		// KT is printed before PolicyID, the reverse of their declaration order; null fields print
		// as null.
		return "Flight [SDate=" + SDate + ", SCity=" + SCity + ", Ecity=" + Ecity + ", FlightNo=" + FlightNo
				+ ", AirLine=" + AirLine + ", FlightType=" + FlightType + ", FModelType=" + FModelType + ", Stime="
				+ Stime + ", Etime=" + Etime + ", Stop=" + Stop + ", Tax=" + Tax + ", AirT=" + AirT + ", C=" + C
				+ ", N=" + N + ", D=" + D + ", P=" + P + ", K=" + K + ", KT=" + KT + ", PolicyID=" + PolicyID + "]";
	}
}
