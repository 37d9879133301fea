/*
 * Holds a flight search result as plain serializable objects: an Avh wraps a list of FlightInfo
 * entries, and each FlightInfo carries its fares and rules plus lists of Seg legs. Every value,
 * including prices, times, counts and flags, is kept as a String with no parsing or validation.
 * Each getter and setter reads or writes the same public field, so the object can be filled either
 * way. Serializing an Avh walks FlightList to each FlightInfo and on to each Seg, which is why all
 * three types implement Serializable.
 */
package com.weldelia.app.internaitonal.serializable.flight;

import java.io.Serializable;
import java.util.List;

public class Avh implements Serializable  {
	/**
	 * There is no initializer, so this stays null until assigned; code iterating it has to handle
	 * both null and an empty list.
	 */
	public List<FlightInfo> FlightList;
	
	/**
	 * Returns the stored list itself, so adding or removing entries through the result changes
	 * this object.
	 */
	public List<FlightInfo> getFlightList() {
		return FlightList;
	}

	/**
	 * goSegs, toSegs and Segs are independent fields, and nothing here keeps them consistent with
	 * each other or with Dep and Arr.
	 */
	public static class FlightInfo implements Serializable {
		public String id; //航班索引ID
		public List<Seg> goSegs; //去程段落列表
		public List<Seg> toSegs; //回程段落列表
		public String Stime; //航班起飞时间
		public String Etime; //航班到达时间
		public String Arr; //到达
		/**
		 * The adult, child and infant amounts stay as text, so a value such as "1200" must be
		 * parsed before any arithmetic, and an absent amount remains null rather than zero.
		 */
		public String ChdPc; //儿童票面价
		public String ChdTx; //机票费
		public String ChdTt; //起飞费
		public String CTp; //航程类型
		public String HanShui; //含税标志  N：不含税；空：多种
		public String Dep; //出发
		public List<Seg> Segs; // 航班段落列表
		public String Pc;      //成人票面价(人民币)
		public String Tx;      //成人机票费(人民币)
		public String Tt;      //成人起飞费(人民币)
		public String InfPc;   //婴儿票面价(人民币)
		public String InfTx;   //婴儿机票费(人民币)
		public String InfTt;   //婴儿起飞费(人民币)
		public String Fb;      //舱位内部编码
		public String S; //舱位等级
		public String EP; //享受身份
		public String ED; //享受日期
		public String D;	//DPR 不是 "N" 则不可以改签
		public String WT; //WTI 是 "N" 则不可以退票
		/**
		 * A leg that lands on a later calendar day shows this only through Days, for example DepTm
		 * "23:10", ArrTm "02:05" and Days "1". A same-day leg carries an empty Days string, so
		 * parsing Days as an integer has to handle that case.
		 */
		public static class Seg implements Serializable {
			public String id;
			public String Corp; //运营承运航空公司代码
			public String Arr; //到达机场英文三字码
			public String ArrTm; //到达时间(当地时间) hh:mm
			public String Days; //增加飞行天数整数个数，当天飞行此属性为空串
			public String ArrT;
			public String CC; //承运航空公司代码
			public String CL; //舱位等级
			public String CN; //承运航空公司中文名
			public String Dep; //起飞机场英文三字码
			public String DepTm; //起飞时间(当地时间)	hh:mm
			public String DepT;
			public String Md; //机型中文名,要显示“机型”直接用会大了，全是中文 （波音737-700）
			public String No; //航班号
			/**
			 * Minutes are kept as text, for example "95" for one hour thirty-five, and are not
			 * converted to a duration here.
			 */
			public String Ts; //停留时间(单位：分钟)
			public String SrN; //此少儿航班享受何种儿童优惠政策 A 需要成人人票一起购
			public String M; //承运航空公司机型简称(如320)
			public String StopNo; //此段经停数
			/**
			 * The sequence number is text, so sorting legs by comparing strings puts "10" before
			 * "2"; parse it before comparing.
			 */
			public String SecNo; //该段在行程中的序列号(0,1..)
			
			public String getId() {
				return id;
			}
			public void setId(String id) {
				this.id = id;
			}
			public String getCorp() {
				return Corp;
			}
			public void setCorp(String corp) {
				Corp = corp;
			}
			public String getArr() {
				return Arr;
			}
			public void setArr(String arr) {
				Arr = arr;
			}
			public String getArrTm() {
				return ArrTm;
			}
			public void setArrTm(String arrTm) {
				ArrTm = arrTm;
			}
			public String getDays() {
				return Days;
			}
			public void setDays(String days) {
				Days = days;
			}
			public String getArrT() {
				return ArrT;
			}
			public void setArrT(String arrT) {
				ArrT = arrT;
			}
			public String getCC() {
				return CC;
			}
			public void setCC(String cC) {
				CC = cC;
			}
			public String getCL() {
				return CL;
			}
			public void setCL(String cL) {
				CL = cL;
			}
			public String getCN() {
				return CN;
			}
			public void setCN(String cN) {
				CN = cN;
			}
			public String getDep() {
				return Dep;
			}
			public void setDep(String dep) {
				Dep = dep;
			}
			public String getDepTm() {
				return DepTm;
			}
			public void setDepTm(String depTm) {
				DepTm = depTm;
			}
			public String getDepT() {
				return DepT;
			}
			public void setDepT(String depT) {
				DepT = depT;
			}
			public String getMd() {
				return Md;
			}
			public void setMd(String md) {
				Md = md;
			}
			public String getNo() {
				return No;
			}
			public void setNo(String no) {
				No = no;
			}
			public String getTs() {
				return Ts;
			}
			public void setTs(String ts) {
				Ts = ts;
			}
			public String getSrN() {
				return SrN;
			}
			public void setSrN(String srN) {
				SrN = srN;
			}
			public String getM() {
				return M;
			}
			public void setM(String m) {
				M = m;
			}
		
			public String getStopNo() {
				return StopNo;
			}
			public void setStopNo(String stopNo) {
				StopNo = stopNo;
			}
			public String getSecNo() {
				return SecNo;
			}
			public void setSecNo(String secNo) {
				SecNo = secNo;
			}
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public List<Seg> getGoSegs() {
			return goSegs;
		}

		public void setGoSegs(List<Seg> goSegs) {
			this.goSegs = goSegs;
		}

		public List<Seg> getToSegs() {
			return toSegs;
		}

		public void setToSegs(List<Seg> toSegs) {
			this.toSegs = toSegs;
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

		public String getHanShui() {
			return HanShui;
		}

		public void setHanShui(String hanShui) {
			HanShui = hanShui;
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


		public List<Seg> getSegs() {
			return Segs;
		}

		public void setSegs(List<Seg> segs) {
			Segs = segs;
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

		public String getInfTx() {
			return InfTx;
		}

		public void setInfTx(String infTx) {
			InfTx = infTx;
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
		
	}
}
