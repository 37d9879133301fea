/*
 * Carries one flight segment as a flat set of public String fields. Each field has a getter and
 * setter that read and write that same field, so direct access and the accessors are
 * interchangeable. No value is parsed or validated, and toString prints every field.
 */
package com.weldelia.app.international.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization runtime computes one from the class
 * structure; any added or renamed field changes it and makes older serialized forms unreadable.
 */
public class SegEntity implements Serializable{
	public String Corp;
	public String Arr;
	public String ArrTm;
	public String Days;
	public String ArrT;
	public String CC;
	public String CL;
	public String CN;
	public String Dep;
	public String DepTm;
	public String DepT;
	public String Md;

	public String No;
	public String Ts;
	public String SrN;
	public String M;
	public String StopNo;
	public String SecNo;

	public String TimeForeignKey;

	public String getTimeForeignKey() {
		return TimeForeignKey;
	}

	/**
	 * The parameter shares the field name, so this. is required; without it the assignment would
	 * write the parameter to itself and leave the field unchanged. The other setters rely on the
	 * same rule.
	 */
	public void setTimeForeignKey(String TimeForeignKey) {
		this.TimeForeignKey = TimeForeignKey;
	}

	public String getCorp() {
		return Corp;
	}

	public void setCorp(String Corp) {
		this.Corp = Corp;
	}

	public String getArr() {
		return Arr;
	}

	public void setArr(String Arr) {
		this.Arr = Arr;
	}

	public String getArrTm() {
		return ArrTm;
	}

	public void setArrTm(String ArrTm) {
		this.ArrTm = ArrTm;
	}

	public String getDays() {
		return Days;
	}

	public void setDays(String Days) {
		this.Days = Days;
	}

	public String getArrT() {
		return ArrT;
	}

	public void setArrT(String ArrT) {
		this.ArrT = ArrT;
	}

	public String getCC() {
		return CC;
	}

	public void setCC(String CC) {
		this.CC = CC;
	}

	public String getCL() {
		return CL;
	}

	public void setCL(String CL) {
		this.CL = CL;
	}

	public String getCN() {
		return CN;
	}

	public void setCN(String CN) {
		this.CN = CN;
	}

	public String getDep() {
		return Dep;
	}

	public void setDep(String Dep) {
		this.Dep = Dep;
	}

	public String getDepTm() {
		return DepTm;
	}

	public void setDepTm(String DepTm) {
		this.DepTm = DepTm;
	}

	public String getDepT() {
		return DepT;
	}

	public void setDepT(String DepT) {
		this.DepT = DepT;
	}

	public String getMd() {
		return Md;
	}

	public void setMd(String Md) {
		this.Md = Md;
	}

	public String getNo() {
		return No;
	}

	public void setNo(String No) {
		this.No = No;
	}

	public String getTs() {
		return Ts;
	}

	public void setTs(String Ts) {
		this.Ts = Ts;
	}

	public String getSrN() {
		return SrN;
	}

	public void setSrN(String SrN) {
		this.SrN = SrN;
	}

	public String getM() {
		return M;
	}

	public void setM(String M) {
		this.M = M;
	}

	public String getStopNo() {
		return StopNo;
	}

	public void setStopNo(String StopNo) {
		this.StopNo = StopNo;
	}

	public String getSecNo() {
		return SecNo;
	}

	public void setSecNo(String SecNo) {
		this.SecNo = SecNo;
	}

	/**
	 * Builds the text by plain concatenation, so a null field prints as the word null instead of
	 * failing. The order follows the field declarations, with TimeForeignKey appended last.
	 */
	@Override
	public String toString() {
		return "SegEntity [Corp=" + Corp + ", Arr=" + Arr + ", ArrTm=" + ArrTm
				+ ", Days=" + Days + ", ArrT=" + ArrT + ", CC=" + CC + ", CL="
				+ CL + ", CN=" + CN + ", Dep=" + Dep + ", DepTm=" + DepTm
				+ ", DepT=" + DepT + ", Md=" + Md + ", No=" + No + ", Ts=" + Ts
				+ ", SrN=" + SrN + ", M=" + M + ", StopNo=" + StopNo
				+ ", SecNo=" + SecNo + ", TimeForeignKey=" + TimeForeignKey
				+ "]";
	}

}
