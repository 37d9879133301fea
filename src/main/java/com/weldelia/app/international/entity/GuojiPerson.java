/*
 * Holds one international passenger's document details as a plain bean. Every text field starts as
 * null, and id and ischeck start at 0. name, number, guoji, youxiaoqi, sex and birthdate are
 * public, so a value set directly is the same one the getter returns, and the setters write those
 * same fields. Dates stay as text and are never parsed here, so nothing in this class checks their
 * format.
 */
package com.weldelia.app.international.entity;

import java.io.Serializable;

/**
 * 国际乘机人: one row of the GuojiPerson table (GuojiPersonDBHelper) and of the server's frequent
 * flyer list. The order form reads name, sex, number, guoji, birthdate and youxiaoqi directly.
 * It goes into Bundles alone and in lists, so it is Serializable.
 */
public class GuojiPerson implements Serializable {

	/** Local row id of the GuojiPerson table. */
	private int id;
	public String name;
	// 证件号码
	public String number;
	// 证件类型：护照/台胞证/港澳通行证
	private String cardType;
	/** 1 when the passenger is chosen for the order being filled, else 0. */
	private int ischeck;
	// 服务器上的乘机人编号
	private String vid;
	// 国籍（国家代码）
	public String guoji;
	// 证件签发地（国家代码）
	private String qianfadi;
	// 证件有效期 yyyy-MM-dd
	public String youxiaoqi;
	public String sex;
	// 乘客类型：成人
	private String persontype;
	// 出生日期 yyyy-MM-dd
	public String birthdate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	/**
	 * ischeck is an int rather than a boolean, and setIscheck takes any value, so callers have to
	 * keep it to 0 or 1 themselves.
	 */
	public int getIscheck() {
		return ischeck;
	}

	public void setIscheck(int ischeck) {
		this.ischeck = ischeck;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getGuoji() {
		return guoji;
	}

	public void setGuoji(String guoji) {
		this.guoji = guoji;
	}

	public String getQianfadi() {
		return qianfadi;
	}

	public void setQianfadi(String qianfadi) {
		this.qianfadi = qianfadi;
	}

	public String getYouxiaoqi() {
		return youxiaoqi;
	}

	public void setYouxiaoqi(String youxiaoqi) {
		this.youxiaoqi = youxiaoqi;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPersontype() {
		return persontype;
	}

	public void setPersontype(String persontype) {
		this.persontype = persontype;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	@Override
	public String toString() {
		// String concatenation turns a null field into the text "null", so an unset field still
		// prints instead of throwing.
		return "GuojiPerson [id=" + id + ", name=" + name + ", number=" + number + ", cardType=" + cardType
				+ ", ischeck=" + ischeck + ", vid=" + vid + ", guoji=" + guoji + ", qianfadi=" + qianfadi
				+ ", youxiaoqi=" + youxiaoqi + ", sex=" + sex + ", persontype=" + persontype
				+ ", birthdate=" + birthdate + "]";
	}
}
