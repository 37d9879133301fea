/*
 * Shows one chosen flight's details and loads the fares (policies) a user can book it with, then
 * opens the booking detail screen for the policy picked from the list. onCreate first reads the
 * flight, date and cabin from the launching intent and starts a policy query, then fills the
 * header views and wires the list. Each query shows a modal progress dialog and runs PolicyService
 * on a worker thread. The worker reports back through policyHandler or handler, which run on the
 * main thread, update the list and dismiss the dialog. The two tabs re-run the query with or
 * without the special rate way type.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.adapter.DetailAdapter;
import com.weldelia.app.db.FlightDBHelper;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.fragment.FillingListViewFragment;
import com.weldelia.app.fragment.FillingTitleFragment;
import com.weldelia.app.international.util.NetUtil;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.serializable.policy.WeldeLiaPolicyResponse;
import com.weldelia.app.serializable.policy.Policy;
import com.weldelia.app.util.Static;
import com.weldelia.app.webservice.PolicyService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@SuppressLint("HandlerLeak")
public class FillOrderActivity extends FragmentActivity implements View.OnClickListener{
    private Button bt_return;
    private TextView fromTime, toTime;
    private  Bundle bundle;
    private  Flight flight;
    private Intent intent;
    private FillingTitleFragment title;
    private TextView lp;

    /**
     * Static, so the helper and the flight list are shared by every instance of this activity;
     * showActivity empties the list and saveFlightDB writes whatever it holds.
     */
    public static FlightDBHelper flightDBHelper = new FlightDBHelper();
    public static List<Flight> flitersFlights = new ArrayList<Flight>();

    /**
     * The query fields up to date are filled by setIntent from the flight and intent extras, and
     * are read later by the worker thread in getPoliceRun.
     */
    private String citygocode;
    private String citytocode;
    private String airLine;  //航空公司二字码
    private String ca; //查询的舱位等级
    private String flyNo;
    private String policyNum;
    private String cabins;
    /**
     * Replaced by a new dialog on every getPoliceRun call; each handler dismisses whichever dialog
     * this field holds at that moment.
     */
    private Dialog mDialog;
    private ProgressBar progressBar;
    private String date;
    private DetailAdapter adapter;
    private ListView list;
    /**
     * Result is written by the worker thread and then read on that same thread; Cstyle holds the
     * cabin label shown in the header.
     */
    private String Result,Cstyle;
    /**
     * Set only when a GETPOLICYSUCCESS message arrives; the list click handler indexes into it by
     * row position.
     */
    private List<Policy> policys;

    private TextView flightSearchDetail;

    private TextView normalPolicy_tv;
    private TextView specialPolicy_tv;
    private ImageView specialPolicy_iv;
    private ImageView normalPolicy_iv;

    private String citygo;
    private String cityto;
    private String airLineInfo;
    private String cabinInfo;

    private TextView fillingContextDate;
    private TextView fillingContextWeek;
    private TextView fillingFromAiport;
    private TextView fillingToAiport;
    private TextView fillingCabinStyle;
    private TextView fillingFlightStyle;
    private TextView fillingFlightNo;

    private String Week = "";
    /**
     * Chosen per query: "2" for the special tab, empty for the normal tab.
     */
    private String rateWayType;

    /**
     * Created in onCreate and routes every message to getMessage; message code 1 posts runnable
     * through it.
     */
    private Handler mhandle;

    /**
     * Opens the order success screen and passes the value FillingListViewFragment.jsj under the
     * "jsj" extra; only getMessage's success case posts it.
     */
    private Runnable runnable = new Runnable(){
        @Override
        public void run() {
            Intent intent = new Intent(FillOrderActivity.this,
                    CreateSuccessActivity.class);
            intent.putExtra("jsj", FillingListViewFragment.jsj);
            startActivity(intent);
        }

    };
    private Handler policyHandler;
    /**
     * Codes for policyHandler; a timeout is not among them, because getPoliceRun sends a timeout
     * as code 3 to handler instead.
     */
    private static final int GETPOLICYFAIL = 200;
    private static final int GETPOLICYSUCCESS = 100;



    {
        // Built in the instance initializer, on the thread that creates the activity, so its
        // messages run on the main looper and only after onCreate has returned, by which time list
        // is set.
        policyHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GETPOLICYSUCCESS:
                        // Reads the response that the worker stored in Static.jitpolicyresponse
                        // just before sending this message, and rebuilds the adapter from it.
                        policys = Static.jitpolicyresponse.getResponse().getPolicys();
                        adapter = new DetailAdapter(FillOrderActivity.this, policys, flight, date);
                        list.setAdapter(adapter);

                        Log.e("policys", policys.toString());
                        mDialog.dismiss();
                        break;
                    case GETPOLICYFAIL:
                        Toast.makeText(FillOrderActivity.this, "查询失败,无对应政策,请重新查询！", Toast.LENGTH_LONG).show();

                        mDialog.dismiss();
                        break;
                    case 3:
                        Toast.makeText(FillOrderActivity.this, "网络请求超时,请重新查询！", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }

        };
    }

    private void saveFlightDB(){
        flightDBHelper.insertDatas(FillOrderActivity.this, flitersFlights);
    }


    /**
     * Codes for handler. FLYTIMEOUT (3) is also the value getPoliceRun sends when the service
     * answers "timeOut", so that case shows the timeout toast and closes the progress dialog.
     */
    private static final int FLYSUCCESS = 2;
    private static final int FLYTIMEOUT = 3;
    private static final int FLYNODATA = 1;

    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLYSUCCESS:
                    mDialog.dismiss();
                    showActivity();
                    saveFlightDB();
                    break;
                case FLYNODATA:
                    Toast.makeText(FillOrderActivity.this, "查询失败,无对应航班或数据,请重新查询！", Toast.LENGTH_LONG).show();
                    mDialog.dismiss();
                    break;
                case FLYTIMEOUT:
                    Toast.makeText(FillOrderActivity.this, "网络请求超时,请重新查询！", Toast.LENGTH_LONG).show();
                    mDialog.dismiss();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_filling);
        // Must come before setViews: setViews reads flight and date, which setIntent assigns.
        // setIntent also starts the first policy query.
        setIntent();
        setViews();

        flightSearchDetail = (TextView)findViewById(R.id.flightText);

        // Reads the extras again into locals; the click listener below captures this local flight,
        // not the field.
        Bundle bundle = this.getIntent().getExtras();
        Flight flight = (Flight) bundle.getSerializable("flight");

        list = (ListView)findViewById(R.id.fill_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(FillOrderActivity.this,OrderDetailActivity.class);
                bundle.putSerializable("flight", flight);
                bundle.putString("date", date);
                // position maps directly onto policys, because the adapter is built from that same
                // list.
                bundle.putSerializable("policy", (Serializable) policys.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        citygo = bundle.getString("citygo");
        cityto = bundle.getString("cityto");
        airLineInfo = bundle.getString("airLineInfo");
        cabinInfo = bundle.getString("cabinInfo");
        // Converts the flight's departure and arrival city codes into names for the "from-to"
        // title.
        MyDBHelper dbHelper = new MyDBHelper();
        String S = dbHelper.getCityName(this, flight.getSCity());
        String end = dbHelper.getCityName(this, flight.getEcity());
        flightSearchDetail.setText(S + "-" + end);

        mhandle = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                getMessage(msg);
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Fills the header from flight and date, so flight must be non-null and date should be set.
     */
    private void setViews(){
        MyDBHelper dbHelper = new MyDBHelper();
        fromTime = (TextView)findViewById(R.id.from_time);
        // setViews also sets flightSearchDetail, which onCreate then sets again and gives the
        // city-pair text.
        fromTime.setText(flight.getStime());

        toTime = (TextView)findViewById(R.id.to_time);
        toTime.setText(flight.getEtime());

        fillingContextDate = (TextView)findViewById(R.id.filling_context_date);
        fillingContextDate.setText(date);

        String fromCity = dbHelper.getCityName(this, flight.getSCity());
        String toCity = dbHelper.getCityName(this, flight.getEcity());

        getWeek();
        fillingContextWeek = (TextView)findViewById(R.id.filling_context_week);
        fillingContextWeek.setText(Week);

        fillingFromAiport = (TextView)findViewById(R.id.filling_fromairport);
        fillingToAiport = (TextView)findViewById(R.id.filling_toairport);
        // Expects a comma-separated value with at least two parts. The first part is appended to
        // the departure airport name and the second to the arrival airport name, so a value with
        // no comma makes index 1 go out of range.
        String [] airTs = flight.getAirT().split(",");
        String fromAirport = dbHelper.getAirport(this, flight.getSCity());
        String toAirport = dbHelper.getAirport(this, flight.getEcity());

        fillingFromAiport.setText(fromAirport + airTs[0]);
        fillingToAiport.setText(toAirport + airTs[1]);

        String C = flight.getC();
        // Maps the flight's cabin code to a display label; a code missing from Static.cabin1 falls
        // back to the fixed default label below.
        Cstyle = Static.cabin1.get(C);
        if (Cstyle == null) {
            Cstyle = "经济舱";
        }
        fillingCabinStyle = (TextView)findViewById(R.id.filling_cabin_style);
        fillingCabinStyle.setText(Cstyle);

        String flightStyle = flight.getFlightType();
        fillingFlightStyle = (TextView)findViewById(R.id.filling_flight_style);
        fillingFlightStyle.setText(flightStyle);

        // An airline code not found in Static.AirComC gives null, which string concatenation
        // prints as "null" before the flight number.
        String AirLine = Static.AirComC.get(flight.getAirLine());
        String FlightNo = flight.getFlightNo();
        fillingFlightNo = (TextView)findViewById(R.id.filling_flightno);
        fillingFlightNo.setText(AirLine + FlightNo);
        bt_return = (Button)findViewById(R.id.top_return);
        bt_return.setOnClickListener(this);
        flightSearchDetail = (TextView)findViewById(R.id.flightText);

        normalPolicy_tv = (TextView) findViewById(R.id.normal_policy_tv);
        specialPolicy_tv = (TextView) findViewById(R.id.specal_policy_tv);

        specialPolicy_iv = (ImageView) findViewById(R.id.specal_policy_iv);
        normalPolicy_iv = (ImageView) findViewById(R.id.normal_policy_iv);

        normalPolicy_tv.setOnClickListener(this);
        specialPolicy_tv.setOnClickListener(this);
    }

    /**
     * Sets Week from date in "yyyy-MM-dd" form. Calendar numbers the days 1 for Sunday through 7
     * for Saturday, so a date that falls on a Wednesday gives DAY_OF_WEEK 4 and the Wednesday
     * label. If parsing fails, the calendar keeps the current time and today's weekday is shown.
     */
    private void getWeek(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    private void showActivity(){

        flitersFlights.clear();

    }


    /**
     * Codes 1 to 5 map to outcomes; code 1 posts runnable, which opens the success screen. Every
     * branch, default included, dismisses mDialog, so a dialog must already exist.
     */
    private void getMessage(Message msg) {

        switch (msg.what) {

            case 1:// 成功
                mhandle.post(runnable);
                mDialog.dismiss();
                break;

            case 2:
                Toast.makeText(FillOrderActivity.this, "订位失败,请重新订位！", Toast.LENGTH_LONG)
                        .show();
                mDialog.dismiss();
                break;

            case 3:
                Toast.makeText(FillOrderActivity.this, "网络请求超时,请重新订位！", Toast.LENGTH_LONG)
                        .show();
                mDialog.dismiss();
                break;

            case 4:
                Toast.makeText(FillOrderActivity.this, "你输入的身份证号码有误！", Toast.LENGTH_LONG).show();
                mDialog.dismiss();
                break;

            case 5:
                Toast.makeText(FillOrderActivity.this, "该舱位无运价,请重新选择舱位！", Toast.LENGTH_LONG).show();
                mDialog.dismiss();
                break;

            default:
                mDialog.dismiss();
                break;

        }
    }




    /**
     * Copies the query inputs out of the intent. The flight's city codes, airline and flight
     * number come from the Flight extra, and the cabin and date come from their own extras. The
     * first query runs with the normal rate way only if the device reports a network connection.
     */
    private void setIntent(){
        intent = getIntent();
        bundle = intent.getExtras();
        flight = (Flight) bundle.getSerializable("flight");

        citygocode = flight.getSCity();
        citytocode = flight.getEcity();
        airLine = flight.getAirLine(); //航空公司二字码
        ca = bundle.getString("cabin"); //查询的舱位等级
        flyNo = flight.getFlightNo();
        // A fixed value passed through as the last argument of every policy request.
        policyNum = "2";
        date = bundle.getString("date");

        if (NetUtil.isNetConnected(this)) {

            getPoliceRun(false);

        } else {


            Toast.makeText(this, "网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Blocks the screen with the dialog layout; tapping its progress bar closes the dialog but
     * does not stop the worker thread.
     */
    private void getPoliceRun(final boolean isSpecial){
        cabins = ca;

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.servicedialog, null);
        mDialog = new Dialog(this, R.style.smsDialog);
        mDialog.setContentView(layout);
        mDialog.show();

        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
        progressBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        new Thread() {

            @Override
            public void run() {
                try {
                    // Both branches make the same request and differ only in rateWayType.
                    if(isSpecial){
                        rateWayType = "2";
                        Result = PolicyService.getInstance().GetPolicyV3_3(
                                citygocode, citytocode, airLine, date, ca,
                                "0", "0", "0", "0", flyNo, rateWayType, policyNum);
                    }else{
                        rateWayType = "";
                        Result = PolicyService.getInstance().GetPolicyV3_3(
                                citygocode, citytocode, airLine, date, ca,
                                "0", "0", "0", "0", flyNo, rateWayType, policyNum);
                    }

                    // The service signals a timeout with the literal "timeOut". This is sent to
                    // handler rather than policyHandler, and that handler's FLYTIMEOUT case shows
                    // the toast and closes the dialog.
                    if (Result.equals("timeOut")) {
                        Message msg = new Message();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    } else if (Result.contains("Policys")) {
                        Serializer serializer = new Persister();
                        try {
                            WeldeLiaPolicyResponse flightResponse = serializer.read(WeldeLiaPolicyResponse.class, Result);
                            Static.jitpolicyresponse = flightResponse;

                        } catch (Exception e) {
                            e.printStackTrace();
                            policyHandler.sendEmptyMessage(GETPOLICYFAIL);
                            return;
                        }
                        Message msg = new Message();
                        msg.what = GETPOLICYSUCCESS;
                        policyHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = GETPOLICYFAIL;
                        policyHandler.sendMessage(msg);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    policyHandler.sendEmptyMessage(GETPOLICYFAIL);
                }
            }

        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_return:
                finish();
                break;
            case R.id.normal_policy_tv:
                // The selected tab gets the red indicator and text colour and the other tab turns
                // gray and black; the query then re-runs for that tab's rate way type.
                normalPolicy_iv.setBackgroundResource(R.drawable.red);
                specialPolicy_iv.setBackgroundResource(R.drawable.gray);
                normalPolicy_tv.setTextColor(getResources().getColor(R.color.red));
                specialPolicy_tv.setTextColor(getResources().getColor(R.color.black));
                if (NetUtil.isNetConnected(this)) {
                    getPoliceRun(false);
                } else {
                    Toast.makeText(this, "网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.specal_policy_tv:
                normalPolicy_iv.setBackgroundResource(R.drawable.gray);
                specialPolicy_iv.setBackgroundResource(R.drawable.red);
                normalPolicy_tv.setTextColor(getResources().getColor(R.color.black));
                specialPolicy_tv.setTextColor(getResources().getColor(R.color.red));
                if (NetUtil.isNetConnected(this)) {
                    getPoliceRun(true);
                } else {
                    Toast.makeText(this, "网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
