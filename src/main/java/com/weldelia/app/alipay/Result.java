/*
 * Parses the Alipay SDK answer string into its three fields by plain substring search, with no
 * regex or JSON.
 */
package com.weldelia.app.alipay;

/**
 * 支付宝支付结果: the text PayTask.pay answers, resultStatus={9000};memo={...};result={...}.
 * resultStatus 9000 is paid, 6001 cancelled by the user; result holds the order text signed by
 * Alipay when paid. A null or partial answer leaves the missing parts empty.
 */
public class Result {

	private String resultStatus = "";
	private String memo = "";
	private String result = "";

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
		result = getValue(rawResult, "result");
	}

	/** The text between "key={" and the "}" that ends it (the "};" before the next key, or the last "}"). */
	private static String getValue(String content, String key) {
		String prefix = key + "={";
		// Example: in "resultStatus={9000};memo={};result={x}" the key "memo" starts just after
		// "memo={", and the "};" right there ends it, giving "".
		int start = content.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		int end = content.indexOf("};", start);
		if (end < 0) {
			// The last key has no "};" after it, so its value ends at the final "}"; for the
			// example, "result" gives "x".
			end = content.lastIndexOf("}");
		}
		// end < start happens when the last "}" lies before the value, as with a key that has no
		// closing brace.
		return end < start ? "" : content.substring(start, end);
	}

	public String getResult() {
		return result;
	}
}
