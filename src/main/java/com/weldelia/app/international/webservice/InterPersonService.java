/*
 * Client for the frequent-flyer list kept on the server. getPersonList pages through it,
 * savePerson adds or edits one entry, deletePerson removes one, and getPayInfo fetches the user's
 * payment accounts. Every method sends the user name and app version and returns the reply text
 * unparsed, leaving JSON or XML parsing to the caller.
 */
package com.weldelia.app.international.webservice;

import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.webservice.AppWebHelper;

import java.util.HashMap;

/**
 * 国际乘机人 (常旅客). The user name travels in BusinessInfo with the other arguments. The replies
 * are JSON (GuojiPersonResponse, GuojiPersonSave), except getPayInfo's, which is XML.
 */
public class InterPersonService extends AppWebHelper {

	/**
	 * Built when the class loads, so WeldeLiaApplication.inlandURL must already be set.
	 */
	private static InterPersonService interPersonService = new InterPersonService();

	public static InterPersonService getInstance() {
		return interPersonService;
	}

	private InterPersonService() {
		url = WeldeLiaApplication.inlandURL + "/app/InterPersonService.asmx";
	}

	/**
	 * 常旅客列表: one page of the user's passengers whose name or card number holds search ("" for
	 * all); pageIndex counts from 1.
	 */
	public String getPersonList(String userName, String search, String pageSize, String pageIndex) {
		// pageIndex starts at 1 here but at 0 in InterOrderManagerService.getOrderList, so paging
		// code cannot be shared between them unchanged.
		methodName = "getPersonList";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserName", userName);
		params.put("Search", search);
		params.put("PageSize", pageSize);
		params.put("PageIndex", pageIndex);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}

	/**
	 * 添加或修改常旅客: frequentFlyerId "0" adds a new one (the reply's ResponseBody is then its id),
	 * any other id changes that one. sex 0 男 1 女; passType 1 护照, 2 台胞证, 3 港澳通行证; dates
	 * yyyy-MM-dd; issuingCountry and country are country codes.
	 */
	public String savePerson(String userName, String frequentFlyerId, String name, String krisType, String sex,
			String passType, String cardNo, String valid, String birthday, String issuingCountry, String country) {
		methodName = "savePerson";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserName", userName);
		// Sending "0" is what turns this into an add; passing an existing entry's id for a new
		// passenger overwrites that entry instead.
		params.put("FrequentFlyerID", frequentFlyerId);
		params.put("FrequentFlyerName", name);
		// Every value goes as a string, so numeric codes such as sex and passType must already be
		// text like "0" or "1".
		params.put("KrisType", krisType);
		params.put("Sex", sex);
		params.put("PassType", passType);
		params.put("CardNo", cardNo);
		params.put("Valid", valid);
		params.put("Birthday", birthday);
		params.put("IssuingCountry", issuingCountry);
		params.put("Country", country);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}

	/**
	 * 删除常旅客
	 */
	public String deletePerson(String userName, String frequentFlyerId) {
		// Only the user name and the id are sent; the rest of the entry is not needed to delete
		// it.
		methodName = "deletePerson";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserName", userName);
		params.put("FrequentFlyerID", frequentFlyerId);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}

	/**
	 * 支付账户信息: the user's Alipay, 快钱 and 财付通 accounts (XML with a ResponseBody element).
	 */
	public String getPayInfo(String userName) {
		methodName = "getPayInfo";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserName", userName);
		params.put("Version", WeldeLiaApplication.versionName);
		return call("", params);
	}
}
