/*
 * Carries one flight offer: airports, times, airline, fares and taxes for adults, children and
 * infants, and lists of flight segments for the whole trip, the outbound leg and the return leg.
 * Every field is public and also has a plain getter and setter, so values can be set either way
 * with no checks. Every fare is text except HanShui, which is a boxed Float. The class is
 * Serializable, so a whole offer, segment lists included, can be written with Java serialization.
 */
package com.weldelia.app.international.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance also writes the three SegEntity lists, so the list objects and every
 * element in them must be serializable too, or writing fails with NotSerializableException.
 */
public class FlightInfoEntity implements Serializable{// 航班相关信息
	public String Arr;// Arr string 到达机场
	public String ChdPc;// ChdPc string 儿童票价
	public String ChdTx;// ChdTx string 儿童机建
	public String ChdTt;// 儿童总价
	public String CTp;
	public String Dep;// Dep string 出发机场
	public List<SegEntity> Segs;//航班详细信息
	public List<SegEntity> SegsGo;//去程航班详细信息
	public List<SegEntity> SegsTo;//回程航班详细信息
	public String Stime;//出发时间
	public String Etime;//到达时间
	public String Corp;// Corp string 航空公司编号
	/**
	 * Fares and taxes are text, so sums or comparisons need parsing first, and text ordering
	 * differs from numeric ordering; for example, "1000" sorts before "900".
	 */
	public String Pc;// Pc string成人票价
	public String EndPrice;
	public String KaiPiaoPrice;//开票价
	public String PiaoMianPrice;//票面价格
	public String Tx;// Tx string 成人机建
	public String Tt;// Tt string成人总价
	/**
	 * The only numeric fare field, held as a boxed Float, so it is null until set, and unboxing it
	 * then throws NullPointerException.
	 */
	public Float HanShui;
	public String InfPc;//婴儿票价
	public String InfTx;//婴儿机建
	public String InfTt;//婴儿总价
	public String Fb;//舱位
	public String S;
	public String EP;
	public String ED;
	public String D;//折扣
	public String SortD;
	public String TimeForeignKey;
	public String WT;
	public String IsTran;//是否转机
	public String Totalstime;
	public String Totaletime;
	public String getTimeForeignKey() {
		return TimeForeignKey;
	}
	public void setTimeForeignKey(String timeForeignKey) {
		TimeForeignKey = timeForeignKey;
	}
	public String getSortD() {
		return SortD;
	}
	public String getCorp() {
		return Corp;
	}
	public void setCorp(String corp) {
		Corp = corp;
	}
	public void setSortD(String sortD) {
		SortD = sortD;
	}
	public String getStime() {
		return Stime;
	}
	public String getPiaoMianPrice() {
		return PiaoMianPrice;
	}
	public void setPiaoMianPrice(String piaoMianPrice) {
		PiaoMianPrice = piaoMianPrice;
	}
	public String getEndPrice() {
		return EndPrice;
	}
	public void setEndPrice(String endPrice) {
		EndPrice = endPrice;
	}
	public String getIsTran() {
		return IsTran;
	}
	public void setIsTran(String isTran) {
		IsTran = isTran;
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
	/**
	 * Returns the stored list itself, not a copy, so changes made through it show up in this
	 * object.
	 */
	public List<SegEntity> getSegs() {
		return Segs;
	}
	public void setSegs(List<SegEntity> segs) {
		Segs = segs;
	}
	public List<SegEntity> getSegsGo() {
		return SegsGo;
	}
	public void setSegsGo(List<SegEntity> segsGo) {
		SegsGo = segsGo;
	}
	public List<SegEntity> getSegsTo() {
		return SegsTo;
	}
	public void setSegsTo(List<SegEntity> segsTo) {
		SegsTo = segsTo;
	}
	public String getD() {
		return D;
	}
	public void setD(String d) {
		D = d;
	}
	public String getWT() {
		return WT;
	}
	public void setWT(String wT) {
		WT = wT;
	}
	public String getKaiPiaoPrice() {
		return KaiPiaoPrice;
	}
	public void setKaiPiaoPrice(String kaiPiaoPrice) {
		KaiPiaoPrice = kaiPiaoPrice;
	}
	public String getTotalstime() {
		return Totalstime;
	}
	public void setTotalstime(String totalstime) {
		Totalstime = totalstime;
	}
	public String getTotaletime() {
		return Totaletime;
	}
	public void setTotaletime(String totaletime) {
		Totaletime = totaletime;
	}
	public Float getHanShui() {
		return HanShui;
	}
	public void setHanShui(Float hanShui) {
		HanShui = hanShui;
	}
	/**
	 * Lists every field by name; the three segment lists print through List.toString, which calls
	 * toString on each SegEntity, and unset fields show as null.
	 */
	@Override
	public String toString() {
		return "FlightInfoEntity [Arr=" + Arr + ", ChdPc=" + ChdPc
				+ ", ChdTx=" + ChdTx + ", ChdTt=" + ChdTt + ", CTp=" + CTp
				+ ", Dep=" + Dep + ", Segs=" + Segs + ", SegsGo=" + SegsGo
				+ ", SegsTo=" + SegsTo + ", Stime=" + Stime + ", Etime="
				+ Etime + ", Corp=" + Corp + ", Pc=" + Pc + ", EndPrice="
				+ EndPrice + ", KaiPiaoPrice=" + KaiPiaoPrice
				+ ", PiaoMianPrice=" + PiaoMianPrice + ", Tx=" + Tx + ", Tt="
				+ Tt + ", HanShui=" + HanShui + ", InfPc=" + InfPc + ", InfTx="
				+ InfTx + ", InfTt=" + InfTt + ", Fb=" + Fb + ", S=" + S
				+ ", EP=" + EP + ", ED=" + ED + ", D=" + D + ", SortD=" + SortD
				+ ", WT=" + WT + ", TimeForeignKey=" + TimeForeignKey
				+ ", IsTran=" + IsTran + ", Totalstime=" + Totalstime
				+ ", Totaletime=" + Totaletime + "]";
	}
	public String getArr() {
		return Arr;
	}
	public void setArr(String arr) {
		Arr = arr;
	}
	public String getChdPc() {
		return ChdPc;
	}
	public void setChdPc(String chdPc) {
		ChdPc = chdPc;
	}
	public String getChdTx() {
		return ChdTx;
	}
	public void setChdTx(String chdTx) {
		ChdTx = chdTx;
	}
	public String getChdTt() {
		return ChdTt;
	}
	public void setChdTt(String chdTt) {
		ChdTt = chdTt;
	}
	public String getCTp() {
		return CTp;
	}
	public void setCTp(String cTp) {
		CTp = cTp;
	}
	public String getDep() {
		return Dep;
	}
	public void setDep(String dep) {
		Dep = dep;
	}
	public String getPc() {
		return Pc;
	}
	public void setPc(String pc) {
		Pc = pc;
	}
	public String getTx() {
		return Tx;
	}
	public void setTx(String tx) {
		Tx = tx;
	}
	public String getTt() {
		return Tt;
	}
	public void setTt(String tt) {
		Tt = tt;
	}
	public String getInfPc() {
		return InfPc;
	}
	public void setInfPc(String infPc) {
		InfPc = infPc;
	}
	public String getInfTt() {
		return InfTt;
	}
	public void setInfTt(String infTt) {
		InfTt = infTt;
	}
	public String getFb() {
		return Fb;
	}
	public void setFb(String fb) {
		Fb = fb;
	}
	public String getS() {
		return S;
	}
	public void setS(String s) {
		S = s;
	}
	public String getEP() {
		return EP;
	}
	public void setEP(String eP) {
		EP = eP;
	}
	public String getED() {
		return ED;
	}
	public void setED(String eD) {
		ED = eD;
	}
	public String getInfTx() {
		return InfTx;
	}
	public void setInfTx(String infTx) {
		InfTx = infTx;
	}
}
