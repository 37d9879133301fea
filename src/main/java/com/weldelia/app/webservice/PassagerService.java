/*
 * Sends traveller-list requests to PassagerService.asmx on the inland host. It follows the
 * shared-instance pattern of the other services: getInstance(loginParam) swaps the login map, and
 * each method sets methodName before it enters the inherited call chain.
 */
package com.weldelia.app.webservice;

import com.weldelia.app.util.WeldeLiaApplication;

import java.util.HashMap;

/**
 * 旅客
 */
public class PassagerService extends AppWebHelper {

	/**
	 * Built when the class loads, so WeldeLiaApplication.inlandURL must already be set.
	 */
	private static PassagerService passagerService = new PassagerService();

	public static PassagerService getInstance() {
		return passagerService;
	}

	/**
	 * Replaces loginParam on the one shared instance; later calls from any caller use it.
	 */
	public static PassagerService getInstance(HashMap<String, String> loginParam) {
		passagerService.loginParam = loginParam;
		return passagerService;
	}

	private PassagerService() {
		url = WeldeLiaApplication.inlandURL + "/app/PassagerService.asmx";
	}

	/**
	 * 旅客列表
	 */
	public String GetPassagerList(String curpage, String pagesize) {
		methodName = "GetPassagerList";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("CurPage", curpage);
		params.put("PageSize", pagesize);
		params.put("Version", WeldeLiaApplication.versionName);
		// The list and add calls use <WeldeLiaPassagerRequest>. Update and delete use <WeldeLiaRequest>.
		return call("Passager", params);
	}

	/**
	 * 添加旅客
	 */
	public String AddPassager(String name, String card, String cardType) {
		methodName = "AddPassager";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Name", name);
		params.put("Card", card);
		params.put("CardType", cardType);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("Passager", params);
	}

	/**
	 * 更新旅客
	 */
	public String UpadatePassager(String name, String card, String cardType, String vid) {
		// The remote method is UpdatePassager. VID identifies the record to change, and the other
		// three fields carry its new values.
		methodName = "UpdatePassager";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Name", name);
		params.put("Card", card);
		params.put("CardType", cardType);
		params.put("VID", vid);
		params.put("Version", WeldeLiaApplication.versionName);

		return call("", params);
	}

	/**
	 * 通过VID 删除自定义的旅客记录
	 */
	public String DeletePassager(String vid) {
		// Only VID and Version are sent.
		methodName = "DeletePassager";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("VID", vid);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}
}
