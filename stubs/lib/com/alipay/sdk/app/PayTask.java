// Billing stand-in for the Alipay app-payment SDK. No money is taken here: pay() answers that the
// user did not pay (resultStatus 6001), unless a test's own call to answerPaidForTest(true) has
// set it to answer paid (9000). A paid answer also does what Alipay's server does for a paid trade:
// it posts the notice (out_trade_no, total_fee, trade_status TRADE_SUCCESS) to the order text's
// notify_url.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only: makes pay() answer paid (true) or unpaid (false). */
	public static void answerPaidForTest(boolean answerPaid) {
		paid = answerPaid;
	}

	public String pay(String payInfo) {
		if (paid) {
			notifyPaid(payInfo);
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** Posts the paid trade's notice to the notify_url of the order text (key="value" pairs joined by &). */
	private static void notifyPaid(String payInfo) {
		Map<String, String> order = new HashMap<String, String>();
		for (String pair : String.valueOf(payInfo).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				order.put(pair.substring(0, eq), pair.substring(eq + 1).replace("\"", ""));
			}
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			String form = "out_trade_no=" + URLEncoder.encode(String.valueOf(order.get("out_trade_no")), "UTF-8")
					+ "&total_fee=" + URLEncoder.encode(String.valueOf(order.get("total_fee")), "UTF-8")
					+ "&trade_status=TRADE_SUCCESS";
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes(StandardCharsets.UTF_8));
			out.close();
			connection.getResponseCode();
			connection.disconnect();
		} catch (Exception e) {
			// Alipay keeps its notices to itself when the merchant's server can't be reached.
		}
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stand-in";
	}
}
