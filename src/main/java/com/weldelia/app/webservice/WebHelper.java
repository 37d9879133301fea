/*
 * Performs a SOAP 1.1 request with ksoap2. The caller sets nameSpace, methodName and url; call
 * then turns a parameter map into request properties, sends it over HTTP and returns the response
 * as a string. The transport created by the most recent call is kept in a field so that
 * DisConnection can close its connection.
 */
package com.weldelia.app.webservice;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebHelper {

	/**
	 * A new transport replaces this on every call, and it stays null until the first call.
	 */
	HttpTransportSE androidHttpTrandsport = null;

	public String nameSpace;

	public String methodName;

	public String url;

	public WebHelper() {
	}
	
	public WebHelper(String url, String nameSpace) {
		this.url = url;
		this.nameSpace = nameSpace;
	}

	public String call(HashMap<String, Object> params) {

		// SOAP Action
		String SOAP_ACTION = nameSpace + methodName;
		// The action is the namespace and method name joined with no separator, so nameSpace must
		// carry its own delimiter. For example, "ns/" plus "Login" gives "ns/Login".
		Log.d("WebHelper", "SOAP_ACTION:" + SOAP_ACTION);
		// 指定WebService的命名空间和调用的方法名
		SoapObject request = new SoapObject(nameSpace, methodName);

		// A null or empty map sends a request with no properties.
		if (params != null && !params.isEmpty()) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				request.addProperty(e.getKey().toString(), e.getValue());
			}
		}

		// 创建SoapSerializationEnvelope对象，同时指定Soap版本号(Soap v1.1)
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// 设置是否调用的是.Net开发的WebService
		envelope.dotNet = true;

		// 设置WebService soap的消息体,bodyOut为消息体对象
		envelope.bodyOut = request;
		envelope.setOutputSoapObject(request);
		// The timeout is 30000 ms, that is, 30 seconds.
		androidHttpTrandsport = new HttpTransportSE(url, 30000);
		Log.i("url", url);
		String result;
		try {
			androidHttpTrandsport.call(SOAP_ACTION, envelope);
			envelope.getResponse();
			// 获取返回的结果
			result = ((SoapPrimitive) envelope.getResponse()).toString();
			return result;
		} catch (Exception ex) {
			// Any failure, including a response that is not a SoapPrimitive and so fails the cast,
			// returns the exception message instead of throwing. The caller receives it as an
			// ordinary string, and it may be null.
			return ex.getMessage();
		}
	}

	public void DisConnection() {
		try {
			// Acts on the transport from the most recent call, so at least one call must come
			// first.
			androidHttpTrandsport.getConnection().disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
