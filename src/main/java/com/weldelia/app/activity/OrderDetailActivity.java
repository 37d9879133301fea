/*
 * Shows one chosen flight with its fare policy, lets the user pick passengers and a contact
 * mobile, and submits the booking. onCreate builds a leave-confirmation dialog and then calls
 * init. init reads the Flight and Policy extras, fills the views with derived prices, attaches the
 * passenger fragment and creates mhandle. getDiscount, zhankai and getNetOrder run their web calls
 * on background threads and report back by posting runnables or numbered messages to mhandle,
 * which getMessage turns into toasts, dialogs or a move to the order screen. The payable total is
 * recomputed by the discount checkbox, onActivityResult and setPriceText, and each of them writes
 * Static.ppr and success_paymoneny.
 */
package com.weldelia.app.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.db.PersonDBHelper;
import com.weldelia.app.entity.Person;
import com.weldelia.app.fragment.FillingListViewFragment;
import com.weldelia.app.serializable.WeldeLiaRefund;
import com.weldelia.app.serializable.createorder.WeldeLiaOrderResponse;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.serializable.policy.WeldeLiaResponse;
import com.weldelia.app.serializable.policy.Policy;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;
import com.weldelia.app.webservice.FlightService;
import com.weldelia.app.webservice.OrderService;
import com.weldelia.app.widget.base.BaseAlertDialogProtocol;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 预定的总界面，显示详细的预定信息，实现提交订单，获取订单信息，填写人员姓名，输入手机号码，调用手机联系人.
 *
 */
public class OrderDetailActivity extends FragmentActivity implements
        View.OnClickListener {

    public static String jsj;
    private TextView totalperson;// 记录总人数
    private Policy policy;
    private Flight flight;
    private String Week = "";// 获取星期
    private static final int UPFAIL = 1;
    private static final int UPSUCCESS = 2;
    private Handler mhandle;
    private SharedPreferences sp;
    private TextView detial_pmj;
    private TextView detial_you;
    private TextView detial_price;
    private TextView detial_jr;
    private TextView detial_jieshuan;
    private TextView price;
    private TextView lirun;
    private TextView discountNum;
    private TextView speedNum;
    private Dialog dialog;
    private TextView cangType;
    private TextView chu;
    private TextView fei;
    private TextView lp;
    private Button btn2;
    private Button btn3;
    private Button order_submitbtn;
    private ImageView zhankaiImg;
    private ImageView contactPersonIv;
    private EditText telephonelv;
    private ImageView autowriteImg;
    private Button mycominfo_return;
    private LinearLayout isDiscountLay;
    private CheckBox isCheckImg;
    private SharedPreferences sp2;
    private SharedPreferences sp3;
    private String fd;
    private String pmj;
    private String jjf;
    private String jipiao;
    private String date;
    /**
     * 获得航班状态
     */
    private TextView success_time;
    private TextView success_week;
    private TextView success_airline;
    private TextView model;
    private TextView success_atime;
    private TextView success_btime;
    private TextView success_airportacity;
    private TextView success_airportecity;
    private TextView success_fd;
    private TextView top_title;
    private String fromCity;
    private String toCity;

    private TextView success_paymoneny;
    /**
     * Reset to false by getNetOrder and set to true when the user taps the progress bar in its
     * waiting dialog.
     */
    private boolean isInterrupted = false;
    private String K;
    private String P;
    private String paymoney;
    private TextView personNum;
    ZhankaiDialog1 dia;
    private String guizhetext;
    private String username;
    private String usernumber;
    private String usernumber2;
    String numberPhone;
    private FillingListViewFragment listview;
    private ArrayList<Person> PList;
    private ProgressBar progressBar;
    private Dialog mDialog;
    // 联系人电话
    private int PICK_CONTACT_RESULT = 10;
    /**
     * Tracks whether the contact number should be kept. autowriteImg toggles it, it is stored
     * under "issave" in phoneFile, and it decides whether top_return saves the number or clears
     * the field.
     */
    private boolean isCancelSeat = true;
    private String tag = "phoneNumber";
    /**
     * Whether this preferences file exists decides, on submit, between creating the order online
     * and opening the temporary order screen.
     */
    private final File file = new File(
            WeldeLiaApplication.dataDir + "/shared_prefs/passwordFile.xml");
    /**
     * Empty while the discount checkbox is unchecked, and the discount Amount as text while it is
     * checked. It is sent to CreateOrder and passed on to the order screen.
     */
    private String offsetMoney = "";

    /**
     * Posted when getMessage receives code 1. It reads the order number from Static.createorder,
     * which getNetOrder fills before it sends that code.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            Intent intent1 = new Intent(OrderDetailActivity.this,
                    OrderManagerDetialActivity.class);
            intent1.putExtra("jsj", FillingListViewFragment.jsj); // 是否计算保险
            intent1.putExtra("orderno", Static.createorder.Response.OrderNo);
            intent1.putExtra("Amount", offsetMoney);
            intent1.putExtra("offsetRemark", offsetRemark);
            startActivity(intent1);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_flight);
        // The order_submit layout becomes the dialog shown by the top return button: btn2 only
        // dismisses it, and btn3 closes the activity.
        View view = View.inflate(this, R.layout.order_submit, null);
        dialog = new Dialog(this, R.style.dialog);
        btn2 = (Button) view.findViewById(R.id.btn2);
        btn3 = (Button) view.findViewById(R.id.btn3);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        dialog.setContentView(view);
        PList = new ArrayList<Person>();
        // init must run before getDiscount: the discount request posts its results through
        // mhandle, which init creates.
        init();
        getDiscount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * Written by the discount thread and read on the UI thread by the checkbox listener. It stays
     * 0 until a discount response has been parsed.
     */
    int Amount;
    private String offsetRemark;

    /**
     * 获取数据
     */
    private void init() {
        MyDBHelper dbHelper = new MyDBHelper();
        mycominfo_return = (Button) findViewById(R.id.top_return);
        mycominfo_return.setOnClickListener(this);
        order_submitbtn = (Button) findViewById(R.id.order_submitbtn);
        order_submitbtn.setOnClickListener(this);
        zhankaiImg = (ImageView) findViewById(R.id.zhankaiImg);
        zhankaiImg.setOnClickListener(this);
        contactPersonIv = (ImageView) findViewById(R.id.contactPersonIv);
        contactPersonIv.setOnClickListener(this);

        telephonelv = (EditText) findViewById(R.id.telephonelv);

        // Three preference files are involved: phoneFile keeps the saved numbers and the "issave"
        // flag, TelephoneNumber supplies "phones", and prices receives the last computed total.
        sp = getSharedPreferences("phoneFile", Context.MODE_PRIVATE);
        sp2 = getSharedPreferences("TelephoneNumber", Context.MODE_PRIVATE);
        sp3 = getSharedPreferences("prices", Context.MODE_PRIVATE);
        if (sp2.getString("phones", "") == null) {
            telephonelv.setText(sp.getString("usernumber3", ""));
        } else {
            telephonelv.setText(sp2.getString("phones", ""));
        }
        autowriteImg = (ImageView) findViewById(R.id.autowriteImg);
        // Acts only on ACTION_DOWN, flipping isCancelSeat and the icon. Turning saving on also
        // stores the current field text under "usernumber2". Returning true consumes every touch
        // event.
        autowriteImg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (isCancelSeat == false) {
                            autowriteImg
                                    .setImageResource(R.drawable.add_person_on);
                            isCancelSeat = true;
                            sp.edit()
                                    .putString("usernumber2",
                                            telephonelv.getText().toString())
                                    .commit();
                            Log.d(tag, telephonelv.getText().toString());
                            sp.edit().putBoolean("issave", isCancelSeat)
                                    .commit();
                        } else {
                            autowriteImg
                                    .setImageResource(R.drawable.add_person_off);
                            isCancelSeat = false;
                            sp.edit().putBoolean("issave", isCancelSeat)
                                    .commit();
                        }
                    }
                    break;

                }
                return true;
            }
        });
        // 折扣优惠
        isDiscountLay = (LinearLayout) this.findViewById(R.id.isDiscountLay);
        isCheckImg = (CheckBox) this.findViewById(R.id.isCheckImg);
        // Checked: the total is the passenger count times the per-person price, minus Amount; for
        // example, 2 passengers at 850 with Amount 30 give 1700 - 30 = 1670, and offsetMoney
        // becomes "30". Unchecked: the undiscounted total is shown and offsetMoney is cleared.
        isCheckImg
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            System.out.println(Static.ppr);
                            Static.ppr = String.valueOf(getTotalPrice());
                            String endPrice = String.valueOf(Integer.parseInt(Static.ppr) - Amount);
                            Log.e("被选中时价格", endPrice);
                            success_paymoneny.setText(endPrice);
                            offsetMoney = String.valueOf(Amount);
                        } else {
                            Log.e("没被选中时价格", Static.ppr);
                            Static.ppr = String.valueOf(getTotalPrice());
                            success_paymoneny.setText(Static.ppr);
                            offsetMoney = "";
                        }
                    }
                });

        top_title = (TextView) findViewById(R.id.top_title);
        success_time = (TextView) findViewById(R.id.success_time);
        success_week = (TextView) findViewById(R.id.success_week);
        success_airline = (TextView) findViewById(R.id.success_airline);
        model = (TextView) findViewById(R.id.model);
        success_atime = (TextView) findViewById(R.id.success_atime);
        success_btime = (TextView) findViewById(R.id.success_btime);
        success_airportacity = (TextView) findViewById(R.id.success_airportacity);
        success_airportecity = (TextView) findViewById(R.id.success_airportecity);
        detial_pmj = (TextView) findViewById(R.id.detial_pmj);
        success_fd = (TextView) findViewById(R.id.success_fd);
        detial_you = (TextView) findViewById(R.id.detial_you);
        lirun = (TextView) findViewById(R.id.lirun);
        speedNum = (TextView) findViewById(R.id.speedNum); // 效率
        detial_jieshuan = (TextView) findViewById(R.id.detial_jieshuan);
        detial_jr = (TextView) findViewById(R.id.detial_jr);
        detial_price = (TextView) findViewById(R.id.detial_price);
        price = (TextView) findViewById(R.id.price);
        cangType = (TextView) findViewById(R.id.cangType);
        chu = (TextView) findViewById(R.id.chu);
        fei = (TextView) findViewById(R.id.fei);
        discountNum = (TextView) findViewById(R.id.discountNum);
        personNum = (TextView) findViewById(R.id.personNum);
        success_paymoneny = (TextView) findViewById(R.id.success_paymoneny);

        // The starting intent must carry "flight", "policy" and "date", and getWeek expects the
        // date in yyyy-MM-dd form.
        Bundle bundle = this.getIntent().getExtras();
        flight = (Flight) bundle.getSerializable("flight");
        policy = (Policy) bundle.getSerializable("policy");

        fromCity = dbHelper.getCityName(OrderDetailActivity.this,
                flight.getSCity());
        toCity = dbHelper.getCityName(OrderDetailActivity.this,
                flight.getEcity());
        top_title.setText(fromCity + "-" + toCity);

        date = bundle.getString("date");

        success_time.setText(date);
        getWeek();
        success_week.setText(Week);

        cangType.setText(policy.getC());
        // AirT is split on a comma. The first part is the departure terminal, appended to the
        // departure airport name, and the second part goes with the arrival airport.
        String[] airTs = flight.getAirT().split(",");
        String fromAirport = dbHelper.getAirport(OrderDetailActivity.this,
                flight.getSCity());
        String toAirport = dbHelper.getAirport(OrderDetailActivity.this,
                flight.getEcity());

        Log.i("fromAirport", fromAirport);

        success_airportacity.setText(fromAirport + airTs[0]);
        success_airportecity.setText(toAirport + airTs[1]);
        String zcw = Static.cabin1.get(flight.getC());

        success_atime.setText(flight.getStime());
        success_btime.setText(flight.getEtime());
        model.setText(flight.getFModelType());

        String AirLine = Static.AirComC.get(flight.getAirLine());
        String FlightNo = flight.getFlightNo();
        success_airline.setText(AirLine + FlightNo);
        pmj = policy.getP();
        detial_pmj.setText(pmj);
        fd = policy.getK();
        success_fd.setText(floattostr2(Float.valueOf(policy.getK())));
        jjf = flight.getTax();
        detial_jr.setText(floattostr(Float.valueOf(jjf)));
        detial_you.setText(floattostr(Float.valueOf(jjf)));

        success_week.setText(Week);

        // The net fare is the face price reduced by the policy percentage and rounded up by
        // floattostr. For example, pmj 1000 and fd 3.5 give 1000 × 0.965 = 965.
        jipiao = floattostr((1 - Float.valueOf(fd) / 100) * Float.valueOf(pmj));
        detial_jieshuan.setText(floattostr(Float.valueOf(jipiao)));
        // The net fare plus tax, for example 965 + 50 = 1015. The same text goes into price, which
        // getTotalPrice later reads as the per-person price.
        detial_price
                .setText(floattostr((1 - Float.valueOf(fd) / 100)
                        * Float.valueOf(pmj) + Float.valueOf(jjf)));
        price.setText(floattostr((1 - Float.valueOf(fd) / 100)
                * Float.valueOf(pmj) + Float.valueOf(jjf)));

        // The profit shown is the face price minus the net fare, each turned into a whole number
        // first. For example, 1000 - 965 = 35.
        lirun.setText(String.valueOf(Integer.parseInt(floattostr(Float
                .valueOf(pmj)))
                - Integer.parseInt(floattostr((1 - Float.valueOf(fd) / 100)
                * Float.valueOf(pmj)))));

        // The policy discount is scaled by 10. Text of up to three characters, such as 7.5, is
        // shown as it is. Longer text, such as 8.57, is cut at the decimal point and shown as 8.0.
        String discount = String.valueOf(Float.valueOf(policy.getD()) * 10);
        Log.e("policyD", policy.toString());
        if (discount.toString().length() > 3) {

            String d = discount.substring(0, discount.indexOf("."));

            discountNum.setText(String.valueOf(Float.valueOf(d)));
        } else {
            discountNum.setText(String.valueOf(Float.valueOf(discount)));
        }

        speedNum.setText(policy.getEfficiency());
        chu.setText(policy.getOutWorkTime());
        fei.setText(policy.getRefundWorkTime());
        setFragment();
        // Created on the main thread, so it is bound to the main looper. Messages from the worker
        // threads are therefore handled by getMessage on the UI thread.
        mhandle = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                getMessage(msg);
            }

        };

    }

    // 验证手机号码是否合法
    public boolean isMobile(String mobile) {
        // Matches exactly eleven characters: a 1, then one character from the bracket class, then
        // nine digits. For example, 13812345678 passes and 12812345678 fails.
        Pattern p = Pattern
                .compile("^[1][3,4,5,8][0-9]{9}$");
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    /**
     * 转化为不带小数的String
     *
     * @param flo
     * @return
     */
    String floattostr(float flo) {
        // new BigDecimal(float) takes the exact binary value, which is first rounded half up to
        // two places, so a product that lands on 750.00006 becomes 750.00. ROUND_UP then rounds
        // any remaining fraction away from zero.
        BigDecimal b = new BigDecimal(flo);
        double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP)
                .setScale(0, BigDecimal.ROUND_UP).doubleValue();

        // A whole double prints with a trailing ".0", which is removed by dropping the last two
        // characters. For example, 965.0 becomes "965".
        String text = String.valueOf(f1);
        return text.substring(0, text.length() - 2);
    }

    /**
     * top_return shows the leave dialog and then saves or clears the number. order_submitbtn
     * validates the passengers and the mobile before choosing between the online order and the
     * temporary screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                dialog.show();
                // With saving on, the number is kept under "usernumber3", which init falls back to.
                // With saving off, the field is cleared.
                if (isCancelSeat) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("usernumber3", telephonelv.getText()
                            .toString());
                    editor.commit();
                } else {
                    telephonelv.setText("");
                }
                break;
            case R.id.btn2:
                dialog.dismiss();
                break;
            case R.id.btn3:
                finish();
                break;
            case R.id.zhankaiImg:
                zhankai();
                break;

            case R.id.contactPersonIv:
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, PICK_CONTACT_RESULT);

                break;
            case R.id.order_submitbtn:
                String contactPerson = telephonelv.getText().toString()
                        .trim();
                // PList is refilled from the checked persons in PersonDBHelper on every submit, so
                // the order thread joins the current selection.
                PList.clear();
                PList.addAll(PersonDBHelper.newInstance(
                        OrderDetailActivity.this).getIScheckPersons());
                if (PList != null && !PList.isEmpty()) {
                    // The checks run in order: at least one passenger, a non-empty number, and
                    // then the mobile pattern. Each failure shows its own toast and stops the
                    // submit.
                    if (PList != null && !PList.isEmpty()
                            && telephonelv.getText().toString().trim()
                            .equals("")) {
                        Toast.makeText(OrderDetailActivity.this, "请填写联系手机",
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (!isMobile(contactPerson)) {
                            Toast.makeText(OrderDetailActivity.this,
                                    "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                        } else {
                            // Whether the passwordFile preferences file exists decides the path.
                            // If it exists, the order is created online. Otherwise the temporary
                            // order screen receives the count, the contact mobile typed here, the
                            // flight and the policy.
                            if (file.exists()) {
                                getNetOrder();
                            } else {
                                Intent intent2 = new Intent(
                                        OrderDetailActivity.this, OrderManagerTempDetialActivity.class);
                                Bundle b = new Bundle();
                                String str = PList.size() + "";
                                b.putString("passagernum", str);
                                b.putString("phonenum", contactPerson);
                                b.putSerializable("flight", flight);
                                b.putSerializable("policy", policy);
                                intent2.putExtras(b);
                                startActivity(intent2);
                            }
                        }
                    }
                } else {
                    Toast.makeText(OrderDetailActivity.this, "请选择乘机人",
                            Toast.LENGTH_LONG).show();
                }

                // Runs whatever the validation outcome. It stores the current field text under
                // "usernumber2" together with the saving flag.
                sp.edit()
                        .putString("usernumber2",
                                telephonelv.getText().toString()).commit();
                sp.edit().putBoolean("issave", isCancelSeat).commit();
                break;
            default:
                break;
        }
    }

    /**
     * 获取折扣信息
     */
    private void getDiscount() {

        // The spinner stays visible until one of the posted runnables below hides it, either after
        // a null result or after the parse.
        findViewById(R.id.ding_guonei_wangfan_discount_pb).setVisibility(View.VISIBLE);

        new Thread() {

            String status;
            WeldeLiaResponse response = null;

            public void run() {

                // The request sends only the app version name. A null result hides the spinner and
                // leaves the discount layout as it is.
                String Result = OrderService.getInstance().getDiscountMoney(
                        WeldeLiaApplication.versionName);
                Log.e("ResutlDi", String.valueOf(Result));
                if (Result == null) {
                    mhandle.post(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.ding_guonei_wangfan_discount_pb).setVisibility(View.GONE);
                        }
                    });
                } else {
                    // If parsing throws, the exception is swallowed. status then stays null and
                    // Amount keeps its earlier value.
                    XStream xstream3 = newResponseXStream();
                    xstream3.alias("WeldeLiaResponse", WeldeLiaResponse.class);
                    try {
                        WeldeLiaResponse response = (WeldeLiaResponse) xstream3
                                .fromXML(Result);
                        status = response.Response.Status;
                        Amount = Integer.valueOf(response.Response.Amount);
                        offsetRemark = response.Response.Message;
                        Log.e("status", status);

                    } catch (Exception e) {
                        e.getMessage();
                    }
                    mhandle.post(new Runnable() {

                        @Override
                        public void run() {
                            // The discount row, with its remark, is shown only when the status is
                            // "0" and the amount is positive; in every other case it is hidden.
                            if ("0".equals(status) && Amount > 0) {
                                isDiscountLay.setVisibility(View.VISIBLE);
                                TextView offsetRemarktext = (TextView) findViewById(R.id.offsetRemark);
                                offsetRemarktext.setText(offsetRemark);
                            } else {
                                isDiscountLay.setVisibility(View.GONE);
                            }
                            findViewById(R.id.ding_guonei_wangfan_discount_pb).setVisibility(View.GONE);
                        }

                    });
                }

            }
        }.start();
    }

    /**
     * 展开规则的http
     */
    private void zhankai() {
        // Fetches the refund rules for this airline, cabin, route, date and policy. A non-null
        // rules text is kept in guizhetext and triggers message 6. Any exception ends the thread
        // without a message.
        new Thread() {

            @Override
            public void run() {
                try {
                    String result2 = FlightService.getInstance()
                            .GetRefundStipulate(flight.getAirLine(),
                                    flight.getC(), flight.getSCity(),
                                    flight.getEcity(), date,
                                    policy.getPolicyID(), "1");
                    XStream xstream2 = newResponseXStream();
                    xstream2.alias("WeldeLiaResponse", WeldeLiaRefund.class);
                    WeldeLiaRefund response = (WeldeLiaRefund) xstream2
                            .fromXML(result2);

                    guizhetext = response.Response.RefundStipulate;
                    Log.d("OrderDetailActivity", guizhetext);
                    if (guizhetext != null) {
                        Message msg = new Message();
                        msg.what = 6;
                        mhandle.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }.start();

    }

    /**
     * 获取星期
     */
    private void getWeek() {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        // If the date fails to parse, the Calendar keeps the current time, so the weekday of today
        // is shown.
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sd.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each value maps to its Chinese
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

    /**
     * 实现UI界面的，多种信息提醒
     *
     * @param msg
     */
    private void getMessage(Message msg) {
        // Codes 1 to 5 and the default case dismiss mDialog, which is created only in getNetOrder,
        // and in the shown code only that method sends codes 1 to 5. Code 1 opens the order
        // screen, codes 2 to 5 explain a failure, and code 6 from zhankai shows the rules dialog.
        switch (msg.what) {
            case 1: {
                mhandle.post(runnable);
                mDialog.dismiss();
                break;
            }
            case 2:
                Toast.makeText(OrderDetailActivity.this, "订位失败,请重新订位！",
                        Toast.LENGTH_LONG).show();
                mDialog.dismiss();
                break;
            case 3:
                Toast.makeText(OrderDetailActivity.this, "网络请求超时,请重新订位！",
                        Toast.LENGTH_LONG).show();
                mDialog.dismiss();
                break;
            case 4:
                Toast.makeText(OrderDetailActivity.this, "你输入的身份证号码有误！",
                        Toast.LENGTH_LONG).show();
                mDialog.dismiss();
                break;
            case 5:
                Toast.makeText(OrderDetailActivity.this, "该舱位无运价,请重新选择舱位！",
                        Toast.LENGTH_LONG).show();
                mDialog.dismiss();
                break;
            case 6:
                BaseAlertDialogProtocol dialog = new BaseAlertDialogProtocol(
                        OrderDetailActivity.this, flight, policy);
                dialog.show();
                break;
            case 7:
                Toast.makeText(OrderDetailActivity.this, "网络异常，请检查网络!",
                        Toast.LENGTH_LONG).show();
                break;
            default:
                mDialog.dismiss();
                break;
        }
    }

    /**
     * 选择乘机人
     */
    private void setFragment() {
        // Keeps an existing fragment instance. Each call adds the fragment into scroll_layoutII in
        // a new transaction.
        if (listview == null) {
            listview = FillingListViewFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.scroll_layoutII, listview).commit();
    }

    /**
     * 点击提交订单是的主要http
     */
    public void getNetOrder() {
        // The waiting dialog stays up until getMessage dismisses it, or until the user taps its
        // progress bar.
        View layout = getLayoutInflater().inflate(R.layout.servicedialog, null);
        mDialog = new Dialog(OrderDetailActivity.this, R.style.smsDialog);
        mDialog.setContentView(layout);
        mDialog.show();

        isInterrupted = false;
        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
        progressBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isInterrupted = true;
                mDialog.dismiss();

            }
        });
        new Thread() {
            public void run() {

                String policyid = policy.getPolicyID();
                String name = "";
                String idcard = "";
                String cabins = policy.getC();
                String airline = flight.getFlightNo();
                String scity = flight.getSCity();
                String ecity = flight.getEcity();
                String sdate = flight.getSDate();// 订位时候写
                String dotnum = policy.getK();
                String fModel = flight.getFlightType();
                String isallowpnr = "";
                String autopay = "F";
                // Names are joined with "|", and each ID number gets an "NI" prefix. For example,
                // passengers A and B with numbers 11 and 22 give "A|B" and "NI11|NI22". The
                // trailing "|" is then removed, which relies on PList being non-empty, as onClick
                // checks.
                for (Person p : PList) {
                    name += p.getName() + "|";
                    idcard += "NI" + p.getNumber() + "|";
                }
                name = name.substring(0, name.length() - 1);
                idcard = idcard.substring(0, idcard.length() - 1);
                // 用户电话
                String usernum = telephonelv.getText().toString();

                // Besides the flight and policy fields, the call sends the contact mobile read
                // from the field, the policy face price, the policy KT value and offsetMoney.
                String res = OrderService.getInstance().CreateOrder(policyid,
                        name, idcard, cabins, airline, scity, ecity, sdate,
                        dotnum, isallowpnr, autopay, fModel, usernum,
                        policy.getP(), policy.getKT(), offsetMoney);
                Log.e("sgsg", String.valueOf(res));
                if (res == null) {
                    // Toast 只能在主线程显示
                    mhandle.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(OrderDetailActivity.this, "订单信息为空，请重新查询！",
                                    Toast.LENGTH_LONG).show();
                            mDialog.dismiss();
                        }
                    });
                    return;
                }
                // The checks run in this order: timeout, code 300266, code 300300, and only then
                // OrderNo. A response containing both an error code and OrderNo is therefore
                // reported as that error.
                if (res.contains("timeOut")) {
                    Message msg = new Message();
                    msg.what = 3;
                    mhandle.sendMessage(msg);
                } else if (res.contains("300266")) {
                    Message msg = new Message();
                    msg.what = 4;
                    mhandle.sendMessage(msg);
                } else if (res.contains("300300")) {
                    Message msg = new Message();
                    msg.what = 5;
                    mhandle.sendMessage(msg);

                } else if (res.contains("OrderNo")) {
                    XStream xstream = newResponseXStream();
                    xstream.alias("WeldeLiaOrderResponse",
                            WeldeLiaOrderResponse.class);
                    xstream.alias("Response",
                            WeldeLiaOrderResponse.Response.class);
                    WeldeLiaOrderResponse order = (WeldeLiaOrderResponse) xstream
                            .fromXML(res);
                    // Stored in Static.createorder before message 1 is sent, so the runnable finds
                    // the order number when it runs.
                    Static.createorder = order;

                    String Result = order.Result;
                    if ("T".equals(Result)) {
                        Message msg = new Message();
                        msg.what = 1;
                        mhandle.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        mhandle.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    mhandle.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * setupDefaultSecurity limits the classes XStream will create, and the "**" wildcard allows
     * the whole serializable package tree. That covers WeldeLiaResponse, WeldeLiaRefund and
     * WeldeLiaOrderResponse, which each parser aliases as its root element.
     */
    private static XStream newResponseXStream() {
        XStream xstream = new XStream();
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[]{"com.weldelia.app.serializable.**"});
        return xstream;
    }

    /**
     * Rounds half up to two places and keeps the double's own text. For example, 3.5 gives "3.5"
     * and 3.456 gives "3.46".
     */
    String floattostr2(float flo) {
        BigDecimal b = new BigDecimal(flo);
        double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        String text = String.valueOf(f1);
        return text;
    }

    /**
     * 计算所选乘机人的总价
     *
     * @return
     */
    private int getTotalPrice() {
        // The passenger count comes from the fragment's list, and the per-person price comes from
        // the text in price. The product is truncated to an int; for example, 2 × 1015 = 2030.
        int personCount = listview.p.size();// 选择乘机人的数量
        float singlePrice = Float.valueOf(price.getText().toString());// 单人价格
        int endPrice = (int) (personCount * singlePrice);
        return endPrice;
    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        // The switch is on the result code. RESULT_OK comes from the contact picker, and 111 is
        // returned by the passenger selection screen.
        switch (resultcode) {
            case RESULT_OK:
                ContentResolver reContentResolverol = getContentResolver();
                // URI
                Uri contactData = data.getData();
                // 查询就是输入URI等参数,返回一个Cursor对象
                Cursor cursor = managedQuery(contactData, null, null, null, null);
                // The chosen contact's display name and ID are read from the first row, and the ID
                // is then used to query that contact's phone rows.
                cursor.moveToFirst();
                // 获得DATA表中的名字
                username = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // 条件为联系人ID
                String contactId = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.Contacts._ID));
                // 获得DATA表中的电话号码，条件为联系人ID,因为手机号码可能会有多个
                Cursor phone = reContentResolverol.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                + " = " + contactId, null, null);
                // Every phone row is written into the field, so when a contact has several numbers
                // the last one read stays.
                while (phone.moveToNext()) {
                    usernumber = phone
                            .getString(phone
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    telephonelv.setText(usernumber);
                    Log.d("username", "number" + usernumber);
                }
                super.onActivityResult(requestcode, resultcode, data);
                break;

            case 111: // 选择乘机人成功后返回的selected结果码
                totalperson = (TextView) findViewById(R.id.totalperson);
                P = flight.getP();
                K = flight.getK();
                PList = null;
                // The returned list replaces PList, and both counters and the fragment are updated
                // from it.
                PList = (ArrayList<Person>) data.getSerializableExtra("PList");
                int personnum = PList.size();
                totalperson.setText("" + personnum);
                personNum.setText("" + personnum);
                listview.openData(PList);
                Log.i("fanhuishuju", PList.toString());

                if (PList.size() != 0) {

                    String ppr = (Float.valueOf(jjf) + Float.valueOf(jipiao))
                            * personnum + "";

                    String pri = floattostr((1 - Float.valueOf(fd) / 100)
                            * Float.valueOf(pmj) + Float.valueOf(jjf));

                    // The unit price is rounded before it is multiplied. For example, 3 passengers
                    // at 1015 give 3045, or 3015 with a checked offset of 30. The result is also
                    // saved under "price".
                    if (isCheckImg.isChecked()) {
                        Static.ppr = floattostr(Float.valueOf(pri) * personnum
                                - Integer.valueOf(offsetMoney));
                    } else {
                        Static.ppr = floattostr(Float.valueOf(pri) * personnum);
                    }
                    success_paymoneny.setText(Static.ppr);
                    Log.e("onActivityResult", Static.ppr);
                    sp3.edit().putString("price", Static.ppr).commit();

                }
                break;

            default:
                break;
        }
    }

    /**
     * listview中减1  或者加1  的功能   实现方法
     *
     * @param price
     */
    public void setPriceText(String price) {

        personNum.setText(price);
        String pri = floattostr((1 - Float.valueOf(fd) / 100)
                * Float.valueOf(pmj) + Float.valueOf(jjf));

        if (isCheckImg.isChecked()) {
            Static.ppr = floattostr(Float.valueOf(pri)
                    * Float.valueOf(price) - Integer.valueOf(offsetMoney));
        } else {
            Static.ppr = floattostr(Float.valueOf(pri)
                    * Float.valueOf(price));
        }
        success_paymoneny.setText(Static.ppr);
    }

    /**
     * Forces number saving on and always returns true.
     */
    public boolean getImageState() {
        isCancelSeat = true;
        return true;
    }


    /**
     * Shows the refund rules fetched by zhankai, held in guizhetext, as HTML in a WebView. The
     * dialog closes on a quick tap.
     */
    public class ZhankaiDialog1 extends Dialog {
        public WebView zhankai;
        private Context context;

        public ZhankaiDialog1(Context context) {
            super(context, R.style.FunctionDialog);
            this.context = context;
        }

        long downMillis;

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.guojizhankai);
            zhankai = (WebView) findViewById(R.id.zhankaiid);
            zhankai.loadDataWithBaseURL("about:blank", guizhetext, "text/html",
                    "utf-8", null);

            zhankai.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN: {
                            downMillis = System.currentTimeMillis();
                        }
                        break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            Log.e("dianji", "dianji");
                            // A touch that ends within 50 ms of ACTION_DOWN closes the dialog.
                            // Longer touches return false, so the WebView still handles scrolling.
                            if (System.currentTimeMillis() - downMillis < 50L) {
                                cancel();
                                return true;
                            }
                        }
                        break;
                    }
                    return false;
                }
            });
        }
    }

}
