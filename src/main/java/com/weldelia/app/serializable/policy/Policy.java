/*
 * Maps one XML element to a Policy object through Simple XML, with each String field bound to the
 * attribute of its own name. It shares PolicyID, K, KT, C, N, D and P with Flight but declares no
 * link to it. Values, flags included, stay raw text.
 */
package com.weldelia.app.serializable.policy;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * No serialVersionUID is declared, so adding, removing or retyping a field breaks reading of
 * Policy objects serialized earlier.
 */
@Element
public class Policy implements Serializable {

	// 序列号
	@Attribute
	private String PolicyID;
	@Attribute
	private String ProviderID;
	// 运价
	@Attribute
	private String K;
	@Attribute
	private String KT;
	/**
	 * Kept as a String, so callers compare text rather than a boolean.
	 */
	@Attribute
	private String JinJi;//是否普通出票
	@Attribute
	private String NoSeat;//是否接受无坐位 0 不接受 1 接受
	@Attribute
	private String AllDay;//是否当天起飞，业务员能否操作 1能 0 不能
	@Attribute
	private String OutWorkTime;//是否提前一天起飞，业务员能否操作
	@Attribute
	private String RefundWorkTime;//当前时间是否能转签，1能，，0 不能
	@Attribute
	private String Efficiency;
	@Attribute
	private String C;
	@Attribute
	private String N;
	@Attribute
	private String D;
	@Attribute
	private String P;

	public String getPolicyID() {
		return PolicyID;
	}

	public void setPolicyID(String policyID) {
		PolicyID = policyID;
	}

	public String getProviderID() {
		return ProviderID;
	}

	public void setProviderID(String providerID) {
		ProviderID = providerID;
	}

	public String getK() {
		return K;
	}

	public void setK(String k) {
		K = k;
	}

	public String getKT() {
		return KT;
	}

	public void setKT(String kT) {
		KT = kT;
	}

	public String getJinJi() {
		return JinJi;
	}

	public void setJinJi(String jinJi) {
		JinJi = jinJi;
	}

	public String getNoSeat() {
		return NoSeat;
	}

	public void setNoSeat(String noSeat) {
		NoSeat = noSeat;
	}

	public String getAllDay() {
		return AllDay;
	}

	public void setAllDay(String allDay) {
		AllDay = allDay;
	}

	public String getOutWorkTime() {
		return OutWorkTime;
	}

	public void setOutWorkTime(String outWorkTime) {
		OutWorkTime = outWorkTime;
	}

	public String getRefundWorkTime() {
		return RefundWorkTime;
	}

	public void setRefundWorkTime(String refundWorkTime) {
		RefundWorkTime = refundWorkTime;
	}

	public String getEfficiency() {
		return Efficiency;
	}

	public void setEfficiency(String efficiency) {
		Efficiency = efficiency;
	}

	public String getC() {
		return C;
	}

	public void setC(String c) {
		C = c;
	}

	public String getN() {
		return N;
	}

	public void setN(String n) {
		N = n;
	}

	public String getD() {
		return D;
	}

	public void setD(String d) {
		D = d;
	}

	public String getP() {
		return P;
	}

	public void setP(String p) {
		P = p;
	}

	@Override
	public String toString() {
		// Null fields print as null; the order matches the field declarations.
		return "Policy [PolicyID=" + PolicyID + ", ProviderID=" + ProviderID + ", K=" + K + ", KT=" + KT + ", JinJi="
				+ JinJi + ", NoSeat=" + NoSeat + ", AllDay=" + AllDay + ", OutWorkTime=" + OutWorkTime
				+ ", RefundWorkTime=" + RefundWorkTime + ", Efficiency=" + Efficiency + ", C=" + C + ", N=" + N + ", D="
				+ D + ", P=" + P + "]";
	}

}
