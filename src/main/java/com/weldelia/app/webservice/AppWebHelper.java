/*
 * Turns login and business key/value maps into request XML and passes it to the inherited
 * call(HashMap) as one requestXml parameter. The call overloads form a chain. getString turns each
 * map into an element, the two elements are wrapped in a root element named from paramName, and
 * the XML declaration is prepended last. Subclasses keep a loginParam map that the two-argument
 * call supplies.
 */
package com.weldelia.app.webservice;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * Builds the WeldeLia request XML and passes it to WebHelper as the single "requestXml" parameter.
 */
public class AppWebHelper extends WebHelper {

	/**
	 * Used by call(paramName, businessInfo). When it is null, getString returns an empty string
	 * and the request carries no login element.
	 */
	public HashMap<String, String> loginParam;

	public AppWebHelper() {
		nameSpace = "http://ws.weldelia.cn/app/";
	}

	public AppWebHelper(String url) {
		super(url, "http://ws.weldelia.cn/app/");
	}

	public AppWebHelper(HashMap<String, String> loginParam) {
		this.loginParam = loginParam;
	}

	public String call(String paramName, HashMap<String, String> businessInfo) {
		return call(paramName, loginParam, businessInfo);
	}

	public String call(String paramName, HashMap<String, String> loginInfo, HashMap<String, String> businessInfo) {
		return call(paramName, getString("LoginInfo", loginInfo), businessInfo);
	}

	public String call(String paramName, String loginInfo, HashMap<String, String> businessInfo) {
		return call(paramName, loginInfo, getString("BusinessInfo", businessInfo));
	}

	public String call(String paramName, String loginInfo, String businessInfo) {
		// Example: paramName "Order" gives <WeldeLiaOrderRequest><LoginInfo .../><BusinessInfo
		// .../></WeldeLiaOrderRequest>. An empty paramName gives <WeldeLiaRequest>.
		return call(MessageFormat.format("<JinRi{0}Request>{1}{2}</JinRi{0}Request>", paramName, loginInfo, businessInfo));
	}

	public String call(String xml) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("requestXml", MessageFormat.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>{0}", xml));
		return call(params);
	}

	public static String getString(String name, HashMap<String, String> information) {
		String s = "";
		if (information != null) {
			StringBuilder infos = new StringBuilder();
			Iterator<Entry<String, String>> it = information.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, String> e = it.next();
				// Attributes follow HashMap iteration order, not insertion order. A null value
				// reaches MessageFormat as null and is written as the text null, e.g.
				// AirLine="null".
				infos.append(MessageFormat.format(" {0}=\"{1}\"", e.getKey(), escapeAttribute(e.getValue())));
			}
			s = MessageFormat.format("<{0}{1} />", name, infos.toString());
		}
		return s;
	}

	/** 转义属性值中的XML特殊字符 */
	private static String escapeAttribute(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
