/*
 * Holds a pgr holder and a list of sg legs, each with ten strings for flight number, aircraft,
 * cabin, airports, and departure and arrival dates and times. All of these types are serializable,
 * and pgr carries the XStream alias type.
 */
package com.weldelia.app.internaitonal.serializable.flight;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.util.List;

public class sgs implements Serializable {

	public pgr pgr;
	public List<sg> sg;
	
	public pgr getPgr() {
		return pgr;
	}

	public void setPgr(pgr pgr) {
		this.pgr = pgr;
	}

	public List<sg> getSg() {
		return sg;
	}

	public void setSg(List<sg> sg) {
		this.sg = sg;
	}
	/**
	 * getPgr and getSg return the fields already printed, so each value appears twice.
	 * super.toString adds Object's class name and hash code.
	 */
	@Override
	public String toString() {
		return "sgs [pgr=" + pgr + ", sg=" + sg + ", getPgr()="
				+ getPgr() + ", getSg()=" + getSg() + ", getClass()="
				+ getClass() + ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}

	public static class sg implements Serializable {
		public String FT ;//	航服
		public String FN ;//	航班号String 不带航司代码，如EU5103就是5103	
		public String FM ;//	机型String 机型代号，一般是3个数字，如332	
		public String CB ;//	舱位 String 舱位代号，如T	
		public String SN ;//	出发机场三字码String
		public String EN ;//	抵达机场三字码String
		public String SD  ; //起飞日期	String
		public String ST  ; //起飞时间	String
		public String ED  ;//	抵达日期	String
		public String ET  ;//	抵达时间	String
		/**
		 * The arguments follow field order from FT through ET and are stored unchanged, so passing
		 * two strings in swapped order still compiles.
		 */
		public sg(String fT, String fN, String fM, String cB,
				String sN, String eN, String sD, String sT, String eD,
				String eT) {
			super();
			FT = fT;
			FN = fN;
			FM = fM;
			CB = cB;
			SN = sN;
			EN = eN;
			SD = sD;
			ST = sT;
			ED = eD;
			ET = eT;
		}
		/**
		 * super.toString here is Object's version, the class name plus hex hash, so it does not
		 * recurse into this method.
		 */
		@Override
		public String toString() {
			return "sg [FT=" + FT + ", FN=" + FN + ", FM=" + FM + ", CB=" + CB
					+ ", SN=" + SN + ", EN=" + EN + ", SD=" + SD + ", ST=" + ST
					+ ", ED=" + ED + ", ET=" + ET + ", getClass()=" + getClass()
					+ ", hashCode()=" + hashCode() + ", toString()="
					+ super.toString() + "]";
		}
		
	}
	

	@XStreamAlias("type")
	public static class pgr implements Serializable {

		public String pgr;

		public void setType(String type) {
			this.pgr = type;
		}
		@Override
		public String toString() {
			return "pgr [pgr=" + pgr + "]";
		}

	}
	
	
}
