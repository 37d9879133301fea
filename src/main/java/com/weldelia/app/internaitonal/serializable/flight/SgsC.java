/*
 * Pairs a pgr holder with a list of Sg legs of six strings each, all serializable. When XStream
 * processes the annotation on pgr, that class is written under the name type.
 */
package com.weldelia.app.internaitonal.serializable.flight;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.util.List;

public class SgsC implements Serializable {
	
	public SgsC(pgr pgr, List<Sg> sgs) {
		super();
		this.pgr = pgr;
		this.sgs = sgs;
	}

	public pgr pgr;
	
	public List<Sg> sgs;

	public static class Sg implements Serializable {

		public String SN;
		public String EN;
		public String SD;
		public String ST;
		public String FN;
		public String CB;

		@Override
		public String toString() {
			return "Sg [SN=" + SN + ", EN=" + EN + ", SD=" + SD + ", ST=" + ST
					+ ", FN=" + FN + ", CB=" + CB + "]";
		}

		public Sg(String sN, String eN, String sD, String sT,
				String fN, String cB) {
			super();
			SN = sN;
			EN = eN;
			SD = sD;
			ST = sT;
			FN = fN;
			CB = cB;
		}

	}
	
	@XStreamAlias("type")
	public static class pgr implements Serializable {

		public String pgr;

		/**
		 * Although named setType, this stores into the field pgr, and pgr is the field name
		 * XStream writes.
		 */
		public void setType(String type) {
			this.pgr = type;
		}

	}
}
