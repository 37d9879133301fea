/*
 * Fills the order header for one flight. setDatas reads the flight, the first cabin and the date
 * string from the fragment arguments; setViews then derives the per-passenger prices and writes
 * times, date, weekday, city names, airports, cabin class and flight number into the layout. The
 * settlement price is the cabin fare P reduced by the percentage in the first three characters of
 * K, rounded up to a whole amount, and Price adds the flight tax to it. openData and removePerson
 * later update the price labels by posting to the Handler made in onViewCreated, so they must not
 * be called before the view exists.
 */
package com.weldelia.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.serializable.flight.Cabin;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.util.Static;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Suppresses the lint warning for the locale-less SimpleDateFormat used in getWeek.
 */
@SuppressLint("SimpleDateFormat")
public class FillingTitleFragment extends Fragment implements Parcelable {

	private Flight flight;
	private Cabin cabin;
	private String date;
	private TextView price;
	private String Price;
	private TextView settlePrice;
	private Double settleP;
	private TextView nomFd;
	private String nomP;
	private Handler mHandle;
	private TextView title;
	private String K, C, P;
	private String fd;
	private String Week = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true); // Retain instance on screen rotation
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_filling_context, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The handler and the argument data must be ready before setViews, which reads flight,
		// cabin and date.
		mHandle = new Handler();
		setDatas();
		setViews();

	}

	/**
	 * 数据加载
	 */
	private void setViews() {
		MyDBHelper dbHelper = new MyDBHelper();
		K = cabin.getK();
		C = cabin.getC();
		P = cabin.getP();
		flight.getAirT().split(",");
		View root = getView();
		nomFd = (TextView) root.findViewById(R.id.filling_nominal_fd);
		// K Value
		fd = K.substring(0, 3);
		nomP = P + "";
		settlePrice = (TextView) root
				.findViewById(R.id.filling_settlement_price);
		// Example: fare 999 and fd 15 give 999 - 999*15/100 = 849.15, computed in float and so
		// slightly inexact.
		settleP = (double) (Float.valueOf(nomP) - Float.valueOf(nomP)
				* Float.valueOf(fd) / 100);

		BigDecimal bigDecimal = new BigDecimal(settleP);
		// Rounds to two decimals half-up, then always up to a whole number, so 849.15 becomes 850.
		int settleP3 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).setScale(0, BigDecimal.ROUND_UP)
				.intValue();
		// With a tax of "50", Price becomes (int)(850 + 50) = "900", the price for one passenger.
		price = (TextView) root.findViewById(R.id.filling_price);
		// 结算价加税费
		Price = (int) (Float.valueOf(settleP3) + Float.valueOf(flight
				.getTax())) + "";

		TextView fromTime = (TextView) root.findViewById(R.id.from_time);
		fromTime.setText(flight.getStime());

		TextView toTime = (TextView) root.findViewById(R.id.to_time);
		toTime.setText(flight.getEtime());

		TextView fillingContextDate = (TextView) root
				.findViewById(R.id.filling_context_date);
		fillingContextDate.setText(date);

		TextView fillingContextCity = (TextView) root
				.findViewById(R.id.filling_context_city);
		// City names come from MyDBHelper keyed by the flight's start and end city codes; the
		// airports below use the same keys.
		String fromCity = dbHelper.getCityName(getActivity(),
				flight.getSCity());
		String toCity = dbHelper.getCityName(getActivity(), flight.getEcity());
		fillingContextCity.setText(fromCity + "-" + toCity);
		// getWeek must run before Week is written to the label, since Week starts empty.
		getWeek();
		TextView fillingContextWeek = (TextView) root
				.findViewById(R.id.filling_context_week);
		fillingContextWeek.setText(Week);
		TextView fillingFromAiport = (TextView) root
				.findViewById(R.id.filling_fromairport);
		TextView fillingToAiport = (TextView) root
				.findViewById(R.id.filling_toairport);
		String fromAirport = dbHelper.getAirport(getActivity(),
				flight.getSCity());
		String toAirport = dbHelper.getAirport(getActivity(), flight.getEcity());
		fillingFromAiport.setText(fromAirport);
		fillingToAiport.setText(toAirport);

		// The cabin class label is looked up by C and falls back to the fixed economy label when
		// the map has no entry.
		String Cstyle = Static.cabin.get(C);
		if (Cstyle == null) {
			Cstyle = "经济舱";
		}
		TextView fillingCabinStyle = (TextView) root
				.findViewById(R.id.filling_cabin_style);
		fillingCabinStyle.setText(Cstyle);

		String flightStyle = flight.getFlightType();
		TextView fillingFlightStyle = (TextView) root
				.findViewById(R.id.filling_flight_style);
		fillingFlightStyle.setText(flightStyle);
		String AirLine = flight.getAirLine();
		AirLine = Static.AirComC.get(AirLine);
		String FlightNo = flight.getFlightNo();
		TextView fillingFlightNo = (TextView) root
				.findViewById(R.id.filling_flightno);
		// The airline code is mapped through Static.AirComC and joined with the flight number.
		fillingFlightNo.setText(AirLine + FlightNo);
		TextView airTax = (TextView) root.findViewById(R.id.filling_AirTax);
		TextView InterTax = (TextView) root.findViewById(R.id.filling_Fees);

	}

	/**
	 * 获取周
	 */
	private void getWeek() {
		// Parses date as yyyy-MM-dd. On failure the exception is printed and the Calendar keeps
		// the current time, so today's weekday is shown.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and each value maps to its Chinese
		// weekday name.
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			Week = "星期日";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			Week = "星期一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			Week = "星期二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			Week = "星期三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			Week = "星期四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			Week = "星期五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			Week = "星期六";
		}
	}

	private void setDatas() {
		// Arguments must hold flight, a non-empty cabins list and date. A missing flight or cabins
		// list ends in NullPointerException, an empty list in IndexOutOfBoundsException, and only
		// the first cabin is used.
		Bundle bundle = getArguments();
		flight = (Flight) bundle.getSerializable("flight");
		ArrayList<Cabin> arr = (ArrayList<Cabin>) bundle
				.getSerializable("cabins");
		cabin = arr.get(0);
		Log.i("name", cabin.getC());
		date = bundle.getString("date");
	}

	public static FillingTitleFragment newInstance() {
		return new FillingTitleFragment();
	}

	@Override
	public int describeContents() {
		// Zero means the parceled content holds no special objects such as file descriptors.
		return 0;
	}

	/**
	 * Nothing is written, so a parceled instance carries none of these fields.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
	}

	public void openData(final int count, final String p) {
		mHandle.post(new Runnable() {
			@Override
			public void run() {
				// A count of 0 leaves the label unchanged. Otherwise the total is Price times
				// count as a float, so "900" and 2 give "￥1800.0".
				if (count != 0) {
					String nP = Float.valueOf(Price) * count + "";
					price.setText("￥" + nP);
				}
			}
		});

	}

	public void removePerson() {
		mHandle.post(new Runnable() {
			@Override
			public void run() {
				// Resets both labels: the settlement label gets the unrounded settleP and the
				// price label the one-passenger Price.
				settlePrice.setText("￥" + settleP);
				price.setText("￥" + Price);
			}
		});

	}
}
