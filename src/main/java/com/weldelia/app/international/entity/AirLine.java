/*
 * Holds one airline record as six text fields, each read and written through a plain getter and
 * setter with no checks.
 */
package com.weldelia.app.international.entity;

/**
 * Has only the implicit no-argument constructor, so every field starts as null until its setter is
 * called.
 */
public class AirLine {

	private String CorpCode;
	private String CHName;
	private String ENName;
	private String CountryCode;
	private String TeamUnion;
	private String SameCorpCode;
	
	public String getSameCorpCode() {
		return SameCorpCode;
	}
	public void setSameCorpCode(String sameCorpCode) {
		SameCorpCode = sameCorpCode;
	}
	public String getCorpCode() {
		return CorpCode;
	}
	public void setCorpCode(String corpCode) {
		CorpCode = corpCode;
	}
	public String getCHName() {
		return CHName;
	}
	public void setCHName(String cHName) {
		CHName = cHName;
	}
	public String getENName() {
		return ENName;
	}
	public void setENName(String eNName) {
		ENName = eNName;
	}
	public String getCountryCode() {
		return CountryCode;
	}
	public void setCountryCode(String countryCode) {
		CountryCode = countryCode;
	}
	public String getTeamUnion() {
		return TeamUnion;
	}
	public void setTeamUnion(String teamUnion) {
		TeamUnion = teamUnion;
	}
	
}
