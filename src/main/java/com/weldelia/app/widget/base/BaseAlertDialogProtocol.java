/*
 * Displays refund rules for a chosen flight and policy in a WebView dialog. On creation it shows a
 * progress bar and starts requestProtocol. That method fetches the rules on a background thread,
 * parses the XML reply with a restricted XStream and hands the HTML back through mHandler. Touches
 * on the WebView and on the surrounding view share one listener that closes the dialog on a quick
 * tap. A subclass overrides requestProtocol and reuses the views and handler set up here.
 */
package com.weldelia.app.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.weldelia.app.R;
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

public class BaseAlertDialogProtocol extends Dialog implements View.OnTouchListener{

	private Flight mFlight;
	private Policy mPolicy;
	WebView mProtocolView;
	ProgressBar mPb;
	Handler mHandler;
	public BaseAlertDialogProtocol(Context context, Flight flight,
			Policy policy) {
		super(context, R.style.Dialog_Protocol);
		mFlight = flight;
		mPolicy = policy;
		// The Handler binds to the looper of the thread that constructs the dialog, and the
		// worker's posts run there, so the dialog must be constructed on the UI thread.
		mHandler = new Handler();
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_alert_dialog_protocol);
		mProtocolView = (WebView) findViewById(R.id.base_alert_dialog_protocol_protocol);
		// Both views use this same listener, so the same tap timing applies to both.
		mProtocolView.setOnTouchListener(this);
		findViewById(R.id.base_alert_dialog_protocol_view)
				.setOnTouchListener(this);
		mPb = (ProgressBar) findViewById(R.id.base_alert_dialog_protocol_pb);
		requestProtocol();
	}

	// a short tap closes the dialog
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downMillis = System.currentTimeMillis();
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// An up or cancel within 100 ms of the down cancels the dialog and consumes the event.
			// For example, a down at 1000 and an up at 1080 closes it. At 1100 or later, false is
			// returned, so the view still handles the gesture.
			if (System.currentTimeMillis() - downMillis < 100) {
				cancel();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Holds the time of the last ACTION_DOWN. It is 0 before any down, so an up with no earlier
	 * down never closes the dialog.
	 */
	long downMillis;

	/**
	 * Package-private so that a subclass in this package can override it; the call in onCreate
	 * dispatches to that override.
	 */
	void requestProtocol() {
		mPb.setVisibility(View.VISIBLE);
		// The request runs off the UI thread. If it or the parse throws, the progress bar is
		// hidden and no content is shown.
		Executors.newSingleThreadExecutor().submit(new Runnable() {

			@Override
			public void run() {
				try {
				// The flight's values and the policy id are passed in this order, and the trailing
				// "1" is passed through unchanged.
				String htmlProtocol = FlightService.getInstance()
						.GetRefundStipulate(mFlight.getAirLine(),
								mFlight.getC(), mFlight.getSCity(),
								mFlight.getEcity(), mFlight.getSDate(),
								mPolicy.getPolicyID(),
								"1");
				XStream xStream = newRefundXStream();
				// Maps the root element WeldeLiaResponse onto WeldeLiaRefund.
				xStream.alias("WeldeLiaResponse", WeldeLiaRefund.class);
				final WeldeLiaRefund response = (WeldeLiaRefund) xStream
						.fromXML(htmlProtocol);
				// A reply without a Response element makes this dereference throw. Control then
				// reaches the catch, which only hides the progress bar.
				final String result = response.Response.RefundStipulate;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The HTML string is rendered directly, with about:blank as the base URL
						// for relative references.
						mProtocolView.loadDataWithBaseURL("about:blank",
								result, "text/html", "utf-8", null);
						mPb.setVisibility(View.GONE);
					}
				});
				} catch (Exception e) {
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

	private static XStream newRefundXStream() {
		XStream xStream = new XStream();
		// NONE clears all permissions first, so only null, primitives, String, collections and
		// classes under com.weldelia.app.serializable deserialize. Any other type in the response
		// fails.
		xStream.addPermission(NoTypePermission.NONE);
		xStream.addPermission(NullPermission.NULL);
		xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xStream.allowTypes(new Class[] { String.class });
		xStream.allowTypeHierarchy(Collection.class);
		xStream.allowTypesByWildcard(new String[] { "com.weldelia.app.serializable.**" });
		return xStream;
	}
}
