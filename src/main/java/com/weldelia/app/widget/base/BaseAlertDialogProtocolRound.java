/*
 * A round-trip variant of the refund-rules dialog that holds the outbound and return flights with
 * their policies. It keeps the parent's views, touch handling and handler, and replaces only
 * requestProtocol. The override sends both legs in one request and shows the returned HTML the
 * same way. The parent's onCreate calls requestProtocol only when the dialog is created, so by
 * then the constructor has already stored all four values.
 */
package com.weldelia.app.widget.base;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.weldelia.app.serializable.WeldeLiaRefund;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.serializable.policy.Policy;
import com.weldelia.app.webservice.FlightService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.concurrent.Executors;

public class BaseAlertDialogProtocolRound extends BaseAlertDialogProtocol {

	private Flight mFlightGo;
	private Policy mPolicyGo;
	private Flight mFlightReturn;
	private Policy mPolicyReturn;

	public BaseAlertDialogProtocolRound(Context context, Flight flightGo,
			Policy policyGo, Flight flightReturn, Policy policyReturn) {
		// The parent also receives the outbound flight and policy, but the override uses only the
		// fields set below.
		super(context, flightGo, policyGo);
		mFlightGo = flightGo;
		mPolicyGo = policyGo;
		mFlightReturn = flightReturn;
		mPolicyReturn = policyReturn;
	}

	@Override
	void requestProtocol() {
		mPb.setVisibility(View.VISIBLE);
		Executors.newSingleThreadExecutor().submit(new Runnable() {

			@Override
			public void run() {
				try {
				// Unlike the one-way dialog, the C values here come from the two policies rather
				// than the flights. The return policy id is followed by an empty string and "1".
				String htmlProtocol = FlightService.getInstance()
						.GetRefundStipulate(mFlightGo.getAirLine(),
								mPolicyGo.getC(), mFlightGo.getSCity(),
								mFlightGo.getEcity(), mFlightGo.getSDate(),
								mFlightReturn.getAirLine(),
								mFlightReturn.getSDate(),
								mPolicyReturn.getC(),
								mFlightReturn.getSCity(),
								mFlightReturn.getEcity(),
								mPolicyReturn.getPolicyID(), "", "1");
				// The full raw reply is logged at error level before parsing.
				Log.e("创单界面dev", htmlProtocol);
				XStream xStream = newRoundRefundXStream();
				xStream.alias("WeldeLiaResponse", WeldeLiaRefund.class);
				final WeldeLiaRefund response = (WeldeLiaRefund) xStream
						.fromXML(htmlProtocol);
				final String result = response.Response.RefundStipulate;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mProtocolView.loadDataWithBaseURL("about:blank",
								result, "text/html", "utf-8", null);
						mPb.setVisibility(View.GONE);
					}
				});
				} catch (Exception e) {
					// On failure the exception is logged and only the progress bar is hidden, so
					// the WebView keeps whatever it was showing.
					Log.e("创单界面dev", "refund rules request failed", e);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mPb.setVisibility(View.GONE);
						}
					});
				}
			}

		});
	}

	/**
	 * This repeats the parent's restricted permission setup, because the parent's builder is
	 * private and cannot be called from here.
	 */
	private static XStream newRoundRefundXStream() {
		XStream xStream = new XStream();
		xStream.addPermission(NoTypePermission.NONE);
		xStream.addPermission(NullPermission.NULL);
		xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xStream.allowTypes(new Class[] { String.class });
		xStream.allowTypeHierarchy(Collection.class);
		xStream.allowTypesByWildcard(new String[] { "com.weldelia.app.serializable.**" });
		return xStream;
	}
}
