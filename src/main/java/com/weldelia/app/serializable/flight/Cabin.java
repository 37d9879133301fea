/*
 * Maps one XML element to an object: Simple XML reads each annotated String field from the element
 * attribute of the same name and writes it back the same way. Values stay as raw text, so any
 * numeric or flag meaning is left to the code that reads them. The accessors only copy references,
 * and toString lists every field for logging.
 */
package com.weldelia.app.serializable.flight;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field makes Cabin objects serialized earlier fail to deserialize.
 */
@Element
public class Cabin implements Serializable {

	/**
	 * Simple takes the attribute name from the field name by default, so renaming a field here
	 * changes which XML attribute it binds to. With the default required=true, a missing attribute
	 * makes the read fail.
	 */
	@Attribute
	private String C;
	@Attribute
	private String N;
	@Attribute
	private String D;
	@Attribute
	private String P;
	// 运价
	@Attribute
	private String K;
	// 序列号
	@Attribute
	private String ID;
	// 配置类型
	@Attribute
	private String T;
	// 舱位
	@Attribute
	private String XF;
	// 产品状态编号
	@Attribute
	private String PI;
	// 是否显示运价 true，false，false有长度且只能大于0
	@Attribute
	private String RT;
	// 显示的原因，价格异动—》1，接口缺国内机型—》2，人工询价字—》3，运价为0->4
	@Attribute
	private String RM;
	// 产品状态说明ID
	@Attribute
	private String RID;
	// 出票office号
	@Attribute
	private String OfficeNum;
	@Attribute
	private String Change;

	@Attribute
	private String Return;

	@Attribute
   private String TicketSpeed;//返回出票速度
	@Attribute
   private String WorkTime;//当天起飞，业务员是否能操作 1为能操作 0 为在操作
	/**
	 * The lower-case v is part of the bound attribute name, so the XML must spell it vtWorkTime
	 * exactly.
	 */
	@Attribute
   private String vtWorkTime;//提前一天起飞，业务员是否能操作 xml规则同上

	@Attribute
	private String PolicyType;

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

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		this.ID = iD;
	}

	public String getT() {
		return T;
	}

	public void setT(String t) {
		this.T = t;
	}

	public String getXF() {
		return XF;
	}

	public void setXF(String xF) {
		this.XF = xF;
	}

	public String getPI() {
		return PI;
	}

	public void setPI(String pI) {
		this.PI = pI;
	}

	public String getRT() {
		return RT;
	}

	public void setRT(String rT) {
		this.RT = rT;
	}

	public String getRM() {
		return RM;
	}

	public void setRM(String rM) {
		this.RM = rM;
	}

	public String getRID() {
		return RID;
	}

	public void setRID(String rID) {
		this.RID = rID;
	}

	public String getOfficeNum() {
		return OfficeNum;
	}

	public void setOfficeNum(String officeNum) {
		this.OfficeNum = officeNum;
	}

	public String getChange() {
		return Change;
	}

	public void setChange(String change) {
		Change = change;
	}

	public String getReturn() {
		return Return;
	}

	/**
	 * The parameter is named return1 because return is a Java keyword and cannot be an identifier.
	 */
	public void setReturn(String return1) {
		Return = return1;
	}

	public String getTicketSpeed() {
		return TicketSpeed;
	}

	public void setTicketSpeed(String ticketSpeed) {
		TicketSpeed = ticketSpeed;
	}

	public String getWorkTime() {
		return WorkTime;
	}

	public void setWorkTime(String workTime) {
		WorkTime = workTime;
	}

	public String getVtWorkTime() {
		return vtWorkTime;
	}

	public void setVtWorkTime(String vtWorkTime) {
		this.vtWorkTime = vtWorkTime;
	}

	public String getPolicyType() {
		return PolicyType;
	}

	public void setPolicyType(String policyType) {
		PolicyType = policyType;
	}

	@Override
	public String toString() {
		// Null fields appear as the text null and the order follows the field declarations, so a
		// new field must be added here by hand to show up.
		return "Cabin [C=" + C + ", N=" + N + ", D=" + D + ", P=" + P + ", K=" + K + ", ID=" + ID + ", T=" + T
				+ ", XF=" + XF + ", PI=" + PI + ", RT=" + RT + ", RM=" + RM + ", RID=" + RID + ", OfficeNum="
				+ OfficeNum + ", Change=" + Change + ", Return=" + Return + ", TicketSpeed=" + TicketSpeed
				+ ", WorkTime=" + WorkTime + ", vtWorkTime=" + vtWorkTime + ", PolicyType=" + PolicyType + "]";
	}

}
