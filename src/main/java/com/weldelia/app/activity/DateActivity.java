/*
 * Shows a one-month calendar grid and returns the date the user taps to the caller. onCreate
 * builds the first grid from today's date plus the year offset in Static.year. Vertical flings and
 * the month list each build a fresh CalendarView and GridView, add it to the ViewFlipper and drop
 * the old one, so the flipper holds one grid at a time. The month shown is tracked by jumpMonth,
 * an offset from the month at construction, together with baseYear. Tapping a day ends the
 * activity with result code 0 and Year, Month, Day and Week extras, while a touch no view handles,
 * or Back, ends it with result code 1.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.weldelia.app.R;
import com.weldelia.app.adapter.ChooseMonthAdapter;
import com.weldelia.app.entity.date.CalendarView;
import com.weldelia.app.international.util.Static;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

@SuppressLint({ "ResourceAsColor", "SimpleDateFormat", "CutPasteId" })
public class DateActivity extends Activity implements GestureDetector.OnGestureListener {

	private ViewFlipper flipper = null;
	private GestureDetector gestureDetector = null;
	// Static, so the offset carries over into the next DateActivity instance; only onRestart sets
	// it back to zero.
	private static int jumpMonth = 0; // month offset to jump by
	private static int jumpYear = 0; // year offset to jump by
	// Index of the item last picked in the month list, set by that list's click handler.
	public static int position = 0;

	private CalendarView calV = null;
	private GridView gridView = null;
	private GridView month_gridview = null;
	private TextView topText = null;
	private Button date_month = null;
	
	// Rows for the month list, rebuilt on each press of date_month; each map holds ItemText (a
	// month number plus a suffix) and ItemYear.
	public ArrayList<HashMap<String, Object>> lstImageItem;
	// Today's date split from currentDate; month_c is 1-based, as the MM pattern produces it.
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	private String Week = "";
	
	// yID picks which months the month list offers; see the date_month click handler.
	private int yID,yID2;
	// Year passed to CalendarView for the grid now shown; jumpMonth counts from month_c in it.
	private int baseYear = 0;

	// Reads today's date once, as a yyyy-MM-dd string, so the year, month and day fields are set
	// before onCreate; currentDate keeps the string for onRestart.
	public DateActivity() {
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		currentDate = simpleDateFormat.format(date);
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Log.d("dateacti","oncreate");

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_date);

		getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		Intent intent1 = getIntent();
		// Defaults to 0 when the caller sends no id extra.
		yID = intent1.getIntExtra("id", 0);
		yID2 = intent1.getIntExtra("id", 1);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		date_month = (Button) findViewById(R.id.date_month);
		topText = (TextView) findViewById(R.id.toptext);
		month_gridview = (GridView) findViewById(R.id.griddate_month);
		gestureDetector = new GestureDetector(this);

		// Empties the flipper so that index 0 holds only the grid added below.
		flipper.removeAllViews();

		Log.d("oncryear", jumpYear + "oy");
		// Static.year shifts the starting year, so an offset of 1 opens next year; baseYear
		// records that year so later flings stay in it.
		baseYear = year_c + Static.year;
		calV = new CalendarView(this, getResources(), jumpMonth, jumpYear,
				year_c + Static.year, month_c, day_c);

		// addGridView must run before setAdapter, because it replaces the gridView field with a
		// new grid.
		addGridView();
		gridView.setAdapter(calV);
		flipper.addView(gridView, 0);
		addTextToTopTextView(topText);
		date_month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flipper.setVisibility(View.GONE);
				month_gridview.setVisibility(View.VISIBLE);
				lstImageItem = new ArrayList<HashMap<String, Object>>();
				// yID 0 lists month_c to 12 of this year, 1 adds all twelve months of next year,
				// and any other value lists 1 to month_c; for month_c = 10 that gives 3, 15 and 10
				// items.
				if (yID == 0) {
					for (int i = month_c; i < 13; i++) {

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("ItemText", String.valueOf(i) + "\u6708");
						map.put("ItemYear", String.valueOf(year_c));
						lstImageItem.add(map);
					}
				} else if (yID == 1) {
					for (int i = month_c; i < 13; i++) {

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("ItemText", String.valueOf(i) + "\u6708");
						map.put("ItemYear", String.valueOf(year_c));
						lstImageItem.add(map);
					}
					for (int i = 1; i < 13; i++) {

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("ItemText", String.valueOf(i) + "\u6708");
						map.put("ItemYear", String.valueOf(year_c + 1));
						lstImageItem.add(map);
					}
				} else {
					for (int i = 1; i < month_c + 1; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("ItemText", String.valueOf(i) + "\u6708");
						map.put("ItemYear", String.valueOf(year_c));
						lstImageItem.add(map);
					}
				}

				ChooseMonthAdapter adapter = new ChooseMonthAdapter(
						DateActivity.this, lstImageItem);
				month_gridview.setAdapter(adapter);

			}

		});
		// picking a month jumps the calendar to that month
		month_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				position = arg2;
				month_gridview.setVisibility(View.GONE);
				flipper.setVisibility(View.VISIBLE);
				HashMap<String, Object> item = (HashMap<String, Object>) arg0
						.getItemAtPosition(arg2);
				// ItemText begins with the month number, followed by the suffix that substring cuts
				// off.
				int TextPosition = item.get("ItemText").toString()
						.indexOf("\u6708");
				// This is the picked month minus (month_c + jumpMonth). Adding it to jumpMonth makes
				// jumpMonth the picked month's offset from month_c; the year goes separately
				// through yearc.
				int compareInt = Integer.valueOf(
						item.get("ItemText").toString()
								.substring(0, TextPosition)).intValue()
						- month_c - jumpMonth;
				topText.setText(item.get("ItemText").toString());
				// Static.year keeps the picked year's offset from year_c, which the next onCreate
				// adds back; baseYear makes later flings use the picked year.
				int yearc = Integer.parseInt(item.get("ItemYear").toString());
				Static.year = yearc - year_c;
				baseYear = yearc;
				int gvFlag = 0;
				// For month_c = 10 and jumpMonth = 2, picking month 5 gives compareInt 5 - 10 - 2
				// = -7, so jumpMonth becomes -5. Either branch then adds the new grid at index 1
				// and removes index 0, leaving only the new grid.
				if (compareInt >= 0) {
					addGridView();
					jumpMonth += compareInt;
					calV = new CalendarView(DateActivity.this, getResources(),
							jumpMonth, jumpYear, yearc, month_c, day_c);
					gridView.setAdapter(calV);
					gvFlag++;
					flipper.addView(gridView, gvFlag);
					flipper.removeViewAt(0);
				} else {
					addGridView();
					jumpMonth += compareInt;
					calV = new CalendarView(DateActivity.this, getResources(),
							jumpMonth, jumpYear, yearc, month_c, day_c);
					gridView.setAdapter(calV);
					gvFlag++;
					flipper.addView(gridView, gvFlag);
					flipper.removeViewAt(0);
				}
			}
		});
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int gvFlag = 0;
		// The 50-pixel threshold on vertical travel between the down and up events picks the
		// direction; horizontal or shorter flings return false.
		if (e1.getY() - e2.getY() > 50) {
			// swipe up: next month
			addGridView();
			jumpMonth++;
			// baseYear is passed rather than year_c, so after a month pick the flings move from
			// the picked year and not from today's.
			calV = new CalendarView(this, getResources(), jumpMonth, jumpYear,
					baseYear, month_c, day_c);
			gridView.setAdapter(calV);
			// Runs after calV is replaced, because the header text is read from calV.
			addTextToTopTextView(topText);
			gvFlag++;
			flipper.addView(gridView, gvFlag);
			// showNext moves to the new grid at index 1, and removing index 0 then leaves it as
			// the only child.
			flipper.showNext();
			flipper.removeViewAt(0);
			return true;
		} else if (e1.getY() - e2.getY() < -50) {
			// swipe down: previous month
			addGridView();
			jumpMonth--;
			calV = new CalendarView(this, getResources(), jumpMonth, jumpYear,
					baseYear, month_c, day_c);
			gridView.setAdapter(calV);
			gvFlag++;
			addTextToTopTextView(topText);
			flipper.addView(gridView, gvFlag);

			flipper.showPrevious();
			flipper.removeViewAt(0);
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	// Receives touches that no view consumed, such as those outside the grid; any of them closes
	// the picker with result code 1, the same code Back uses.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Intent it = new Intent();
		setResult(1, it);
		finish();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	// Sets the header to the month of the current calV, then the month suffix and a tab, in bold
	// red; call it only after calV is replaced, since it reads that field.
	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		textDate.append(calV.getShowMonth()).append("\u6708").append("\t");
		view.setText(textDate);
		view.setTextColor(Color.RED);
		view.setTypeface(Typeface.DEFAULT_BOLD);

	}

	// Creates a new seven-column GridView in the gridView field and wires its touch and item
	// listeners; the caller then sets the adapter and adds the grid to the flipper.
	private void addGridView() {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		int Width = display.getWidth();
		int Height = display.getHeight();

		gridView = new GridView(this);
		gridView.setNumColumns(7);
		gridView.setColumnWidth(46);

		// Only a 480 by 800 pixel display gets the wider column width of 69; every other size
		// keeps 46.
		if (Width == 480 && Height == 800) {
			gridView.setColumnWidth(69);
		}
		
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);
		gridView.setBackgroundResource(R.drawable.date_gridview_bk);
		gridView.setOnTouchListener(new View.OnTouchListener() {
			// forward touches to the gesture detector so onFling fires
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return DateActivity.this.gestureDetector.onTouchEvent(event);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Starts from the year and month calV is showing; cells of neighbouring months
				// shift them below.
				String Year = calV.getShowYear();
				Log.d("xiaocryear11", Year);
				String Month = calV.getShowMonth();
				// Only the part of the cell text before the first dot is taken as the day.
				String Day = calV.getDateByClickItem(position).split("\\.")[0];

				// ignore clicks on the weekday header cells
				if (!Day.equals("\u65e5") && !Day.equals("\u516d") && !Day.equals("\u4e94") && !Day.equals("\u56db")
						&& !Day.equals("\u4e09") && !Day.equals("\u4e8c") && !Day.equals("\u4e00")) {
					// day belongs to the previous month
					if (position < calV.getStartPositon()) {
						// Month 1 wraps to 12 of the year before; in the next branch, month 12
						// wraps to 1 of the year after.
						if (Integer.parseInt(Month) == 1) {
							Month = "12";
							Year = String.valueOf((Integer.parseInt(Year) - 1));
						} else {
							Month = String.valueOf(Integer.parseInt(Month) - 1);
						}
					}
					// day belongs to the next month
					else if (position > calV.getEndPosition()) {
						if (Integer.parseInt(Month) == 12) {
							Month = "1";
							Year = String.valueOf((Integer.parseInt(Year) + 1));
						} else {
							Month = String.valueOf(Integer.parseInt(Month) + 1);
						}
					}
					// Month and Day may be single digits here, and the yyyy-MM-dd parser still
					// reads them. If parsing fails, the stack trace is printed and calendar keeps
					// the current time, so the weekday and day below come from now.
					String date = Year + "-" + Month + "-" + Day;
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					Calendar calendar = Calendar.getInstance();
					try {
						calendar.setTime(df.parse(date));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// Exactly one of these seven checks matches and appends its weekday string to
					// the Week field, which is not cleared first.
					if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
						Week = Week + "\u661f\u671f\u65e5";
					}
					if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
						Week = Week + "\u661f\u671f\u4e00";
					}
					if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
						Week = Week + "\u661f\u671f\u4e8c";
					}
					if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
						Week = Week + "\u661f\u671f\u4e09";
					}
					if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
						Week = Week + "\u661f\u671f\u56db";
					}
					if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
						Week = Week + "\u661f\u671f\u4e94";
					}
					if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
						Week = Week + "\u661f\u671f\u516d";
					}
					Intent intent = new Intent();
					intent.putExtra("Year", Year);
					intent.putExtra("Month", Month);
					// Only Day is zero-padded, from the parsed date, and Month is sent as is:
					// month 3 and day 5 give Month "3" and Day "05".
					if (calendar.get(Calendar.DATE) < 10) {
						Day = "0" + calendar.get(Calendar.DATE);
					}
					intent.putExtra("Day", Day);
					intent.putExtra("Week", Week);
					Log.e("xiaoyang", Week);
					Log.e("xiaoyang", Month);
					Log.e("xiaoyang", Day);
					Log.d("xiaocryear", Year);
					// Result code 0 marks a picked date; the closing paths use 1.
					setResult(0, intent);
					finish();
				}

			}
		});
		gridView.setLayoutParams(params);

	}

	@Override
	protected void onRestart() {
		Log.d("dateacti","onrestart");
		// Resets this instance to the month and year of construction: both static offsets return
		// to 0 and baseYear returns to year_c, while Static.year is left as is.
		jumpMonth = 0;
		jumpYear = 0;
		int gvFlag = 0;
		addGridView();
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		baseYear = year_c;

		calV = new CalendarView(this, getResources(), jumpMonth, jumpYear,
				year_c, month_c, day_c);
		gridView.setAdapter(calV);
		addTextToTopTextView(topText);
		gvFlag++;
		// As in the other paths, the new grid goes in at index 1 and the old one at index 0 is
		// dropped.
		flipper.addView(gridView, gvFlag);
		flipper.removeViewAt(0);
		super.onRestart();
	}
	/**
	 * Back key closes the picker with result code 1.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = true;
		if (keyCode == 4) {
			Intent intent = new Intent();
			setResult(1, intent);
			finish();

		} else {
			// Other keys get the default handling, and its result is returned.
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}

}
