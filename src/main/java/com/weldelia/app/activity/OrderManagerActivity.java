/*
 * Shows the user's flight orders in two tabs, domestic and international, and loads each list a
 * page at a time from a web service on a background thread. Domestic pages arrive as XML, which a
 * type-restricted XStream parses into WeldeLiaResponse orders that are then sorted newest first.
 * International pages arrive as JSON, which Gson parses into GuojiOrder. Worker threads only set
 * shared fields such as Result, list and guojiorders and then send a numbered message, and handler
 * or guojihandler applies it to the adapters, dialog and toasts. onResume reloads domestic page
 * one, the filter screen's result drives filter(), and scrolling to the bottom of either list asks
 * for the next page with the same criteria.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weldelia.app.R;
import com.weldelia.app.adapter.GuojiOrderManaAdapter;
import com.weldelia.app.adapter.OrderManaAdapter;
import com.weldelia.app.international.serializable.order.GuojiOrder;
import com.weldelia.app.international.util.NetUtil;
import com.weldelia.app.international.webservice.InterOrderManagerService;
import com.weldelia.app.intrfce.OnTabActivityResultListener;
import com.weldelia.app.serializable.createorder.WeldeLiaResponse;
import com.weldelia.app.serializable.createorder.WeldeLiaResponse.Response.Order;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;
import com.weldelia.app.util.ToastUtil;
import com.weldelia.app.webservice.OrderService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 订单管理
 */
public class OrderManagerActivity extends Activity implements OnClickListener,OnTabActivityResultListener {

    /**
     * Loading dialog, shown before each first-page request and closed by whichever handler case
     * answers it.
     */
    private Dialog mDialog;

    String TAG = "OrderManagerActivity";

    /**
     * Raw reply of the latest domestic request; both DetialThread and loadMore write it from their
     * worker threads.
     */
    private String Result;
    /**
     * Orders of the latest domestic first page. The handler wraps this list in a new
     * OrderManaAdapter when it gets message 2.
     */
    private List<Order> list = new ArrayList<Order>();
    private ViewGroup noorder;
    private ListView order_fulllv;
    private ScrollView order_scrollView;
    private OrderManaAdapter adapter1;
    private LayoutInflater inflater;
    private View tishiview;
    private TextView ordertitle;
    private Button shaixuan;
    /**
     * Parses OrderTime so orders can be sorted by time; the pattern must match the service's time
     * text or parsing fails.
     */
    private SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Domestic page number, counted from 1. DetialThread resets it to 1 and each load-more adds
     * one before the request, so the first scroll asks for page 2.
     */
    private int page = 1;
    private String queryvalue = "";
    /**
     * Set when a first domestic page holds fewer than 10 orders; handler case 2 clears it only
     * when the domestic list has a footer.
     */
    private boolean quittishi = false;
    /**
     * Time of the last back press that only showed the exit hint; 0 means none yet, so the first
     * press never exits.
     */
    private long exitTime = 0;

    ProgressBar progressBar;
    private Tuipiaocast tuipiaocast;

    private TextView guoji;
    private TextView guonei;

    private ImageView guojigray;
    private ImageView guoneired;

    /**
     * Credentials of a logged-in user; tempSp below holds those of a temporary user.
     */
    private SharedPreferences sp;
    private SharedPreferences tempSp;


    /**
     * Rows of the latest international reply, replaced by each GuojiThread or guojiLoadMore run
     * before it sends its message.
     */
    private List<GuojiOrder.ResponseBody.Guojiorder> guojiorders = new ArrayList<GuojiOrder.ResponseBody.Guojiorder>();


    /**
     * True while the domestic tab is active. It is sent to the filter screen and taken back from
     * Static.query in filter().
     */
    private boolean isguonei = true;


    /**
     * Name sent with every international request; null when the chosen preferences file has no
     * entry for it.
     */
    private String username;

    private GuojiOrderManaAdapter guojiAdapter;
    private ListView guojilist;


    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordermanager);

        guoji = (TextView) findViewById(R.id.guoji);
        guonei = (TextView) findViewById(R.id.guonei);

        guoneired = (ImageView) findViewById(R.id.guoneired);
        guojigray = (ImageView) findViewById(R.id.guojigray);
        progressBar = (ProgressBar) findViewById(R.id.ordermanager_load_progress);

        guoji.setOnClickListener(this);
        guonei.setOnClickListener(this);

        // Logged-in users read the name from passwordFile under netName, and everyone else from
        // tempPasswordFile under name.
        if (ToastUtil.isloginuser()) {
            sp = getSharedPreferences("passwordFile", 0);
            username = sp.getString("netName", null);
        } else {
            tempSp = getSharedPreferences("tempPasswordFile", 0);
            username = tempSp.getString("name", null);
        }
        order_fulllv = (ListView) findViewById(R.id.order_fulllv);

        guojilist = (ListView) findViewById(R.id.guoji_list);
        Log.d(TAG, "create");

        noorder = (ViewGroup) findViewById(R.id.no_order_img);

        inflater = getLayoutInflater();
        // Footer row for the international list; guojihandler adds and removes it as pages fill or
        // run short.
        tishiview = inflater.inflate(R.layout.servicedialog1, null);

        ordertitle = (TextView) findViewById(R.id.order_title);

        shaixuan = (Button) findViewById(R.id.order_filter);
        shaixuan.setVisibility(View.VISIBLE);
        shaixuan.setText("筛选");
        shaixuan.setTextColor(Color.RED);
        shaixuan.setTextSize(18);

        // Opens the filter screen for the active tab through the parent activity with request code
        // 0, the code that onTabActivityResult checks.
        shaixuan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(OrderManagerActivity.this, OrderInfomationActivity.class);

                intent.putExtra("isguonei", isguonei);

                getParent().startActivityForResult(intent, 0);
            }
        });

        ordertitle.setText("订单管理");

        View view = inflater.inflate(R.layout.servicedialog, null);
        mDialog = new Dialog(this, R.style.smsDialog);
        mDialog.setContentView(view);



        // Domestic is the starting tab, so the international list stays hidden until its tab or a
        // filter shows it.
        guojilist.setVisibility(View.INVISIBLE);

        final Intent intent = new Intent();

        order_fulllv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null row, for example a header or footer position, opens nothing.
                Order od = (Order) parent.getItemAtPosition(position);
                if (od!=null) {
                    String orderno = od.OrderNo;
                    String offsetRemark = od.OffsetRemark;
                    Intent intent = new Intent();
                    Log.d(TAG,"orderno"+orderno);
                    Log.d(TAG,"offsetRemark"+offsetRemark);
                    Log.d(TAG, "你点击了明细条目");
                    // An order with no second flight number opens the one-way detail screen; any
                    // other order opens the round-trip screen. Both get the order number and its
                    // offset remark.
                    if (od.FlightNo2 == null || od.FlightNo2.length() == 0) {
                        //单程
                        intent.setClass(OrderManagerActivity.this, OrderManagerDetialActivity.class);

                    } else {
                        //往返
                        intent.setClass(OrderManagerActivity.this, OrderGuoneiwangfanActivity.class);
                    }

                    intent.putExtra("orderno", orderno);
                    intent.putExtra("offsetRemark",offsetRemark);
                    Log.d(TAG, "准备启动SuccessActivity意图");
                    startActivity(intent);
                    Log.d(TAG, "意图已经启动");
                }

            }
        });


        guojilist.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // International rows always open the same detail screen, keyed only by the order
                // number.
                GuojiOrder.ResponseBody.Guojiorder go = (GuojiOrder.ResponseBody.Guojiorder) parent.getItemAtPosition(position);

                String orderno = go.OrderNo;

                Intent intent = new Intent(OrderManagerActivity.this, OrderGuojidanActivity.class);
                intent.putExtra("orderno", orderno);
                startActivity(intent);
            }
        });


        order_fulllv.setOnScrollListener(new OnScrollListener() {
            private int lastItem;
            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {
                // More pages are asked for only when no load is running, the last page was full
                // (canLoad) and the list already has at least 10 rows, which means a first page is
                // showing.
                if (!isLoading&&canLoad&&view.getCount()>=10) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            Log.d(TAG,"11");
                            // lastItem equals the row count only when the bottom row is on screen.
                            // With 10 rows, first visible 5 and 5 visible, lastItem is 10 and page
                            // 2 is requested.
                            if (lastItem == order_fulllv.getCount()) {
                                page++;
                                isLoading = true;
                                progressBar.setVisibility(View.VISIBLE);
                                // filterType 0 repeats the unfiltered request; 1 repeats the
                                // dates, status and search text saved by filter().
                                if (filterType==0) {
                                    loadMore("","","","","","","",String.valueOf(page),"10");
                                }else if (filterType == 1){
                                    loadMore(startdate1,enddate1,orderstatus1,"","","",queryvalue1,String.valueOf(page),"10");
                                }
                                adapter1.notifyDataSetChanged();
                            }
                            break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index just past the last visible row, checked once scrolling stops.
                lastItem = firstVisibleItem + visibleItemCount;

            }



        });


        guojilist.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Only isLoading is checked here, and the domestic paths are the only ones that
                // set it, so the international list pages whenever the user stops at its last row.
                if (!isLoading) {

                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                            // The row count includes the footer, so the test fires when the footer
                            // or the last order is the final visible row.
                            if (view.getLastVisiblePosition() == view.getCount() - 1) {

                                // International pages are counted from 0, so the first scroll asks
                                // for page index 1 with the criteria last stored in the filter
                                // fields.
                                guojipage++;

                                Log.d(TAG, String.valueOf(guojipage));

                                guojiLoadMore(username,orderstatus1,queryvalue1,startdate1,enddate1,"10",String.valueOf(guojipage));

                            }

                            break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Each actiontuipiao broadcast reloads the list through onResume. The receiver must stay
        // registered until onDestroy, which unregisters it.
        tuipiaocast = new Tuipiaocast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("actiontuipiao");
        registerReceiver(tuipiaocast, intentFilter);


        Log.d(TAG, "oncreate");
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {

        super.onPause();

        // Clearing the adapter empties the list while the screen is hidden; onResume loads it
        // again.
        if (adapter1 != null) {
            adapter1.clear();
        }


    }

    @Override
    protected void onStop() {

        super.onStop();

        if (adapter1 != null) {
            adapter1.clear();
        }


    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        unregisterReceiver(tuipiaocast);


    }

    @Override
    protected void onResume() {

        super.onResume();

        // An intent carrying filter=true skips the automatic unfiltered reload, so filtered
        // results are kept on resume.
        if (getIntent()==null||!getIntent().getBooleanExtra("filter",false)){

            mDialog.show();

            // Always domestic page 1 with 10 rows and no criteria; the constructor also resets the
            // paging state.
            new DetialThread("","","","","","","","1","10").start();
        }

    }



    /**
     * Worker thread that fetches the first domestic page and turns the reply into one handler
     * message. Its constructor runs on the caller's thread and resets page, filterType, canLoad
     * and isLoading before the thread starts.
     */
    private class DetialThread extends Thread {

        private String sDate;
        private String eDate;
        private String oStatus;
        private String oNo;
        private String sFlyDate;
        private String eFlyDate;
        private String queryvalue;
        private String curPage;
        private String pageSize;

        private DetialThread(String sDate, String eDate, String oStatus, String oNo, String sFlyDate, String eFlyDate,String query, String curPage,
                             String pagesize) {
            this.sDate = sDate;
            this.eDate = eDate;
            this.oStatus = oStatus;
            this.oNo = oNo;
            this.sFlyDate = sFlyDate;
            this.eFlyDate = eFlyDate;
            this.queryvalue = query;
            this.curPage = curPage;
            this.pageSize = pagesize;

            page = 1;
            filterType = 0;
            canLoad = true;
            isLoading = false;
        }

        @Override
        public void run() {
            try {
                // Any exception from the service becomes message 9, the network-error toast.
                Result = OrderService.getInstance().GetOrderList(sDate, eDate, oStatus, oNo, sFlyDate, eFlyDate, queryvalue, curPage, pageSize);
                Log.d(TAG, "result" + Result);

            } catch (Throwable e) {
                Message msg = new Message();
                msg.what = 9;
                handler.sendMessage(msg);
                return;
            }

            // The null and empty check comes first so the text checks below never run on null. An
            // empty reply becomes message 10, the login prompt.
            if (Result == null || Result.length() == 0) {
                Message msg = new Message();
                msg.what = 10;
                handler.sendMessage(msg);
                return;
            }

            // The reply is checked as plain text in this order: no network (8), the literal
            // timeOut (3), any ErrorCode (1), a data-format error (6), bad credentials (7). The
            // first match wins.
            if (Result.contains("Network is unreachable")) {
                Message msg = new Message();
                msg.what = 8;
                handler.sendMessage(msg);
                return;
            }

            if (Result.equals("timeOut")) {
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
                return;
            }


            if (Result.contains("ErrorCode")) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
                return;
            }

            if (Result.contains("数据格式错误")) {
                Message msg = new Message();
                msg.what = 6;
                handler.sendMessage(msg);
                return;
            }

            if (Result.contains("用户名或密码错误")) {
                Message msg = new Message();
                msg.what = 7;
                handler.sendMessage(msg);
                return;
            }

            Log.d(TAG, "1");

            Log.d(TAG, "result" + Result);


            // restrictTypes must run before fromXML. The aliases map the XML element names to the
            // response classes, and unknown elements are skipped instead of failing the parse.
            XStream xstream = new XStream();
            restrictTypes(xstream);
            xstream.ignoreUnknownElements();
            xstream.alias("WeldeLiaResponse", WeldeLiaResponse.class);
            xstream.alias("Response", WeldeLiaResponse.Response.class);
            xstream.alias("Order", WeldeLiaResponse.Response.Order.class);

            try {
                WeldeLiaResponse order = (WeldeLiaResponse) xstream.fromXML(Result);
                Log.d(TAG, "2");

                // Status 0 is the only accepted status; any other sends message 6, shown like an
                // empty result. A missing Response throws and becomes message 4.
                if (order.getResponse().Status.equals("0")) {
                    Collections.sort(order.getResponse().OrderList, new Comparator<Order>() {

                        @Override
                        public int compare(Order object1, Order object2) {
                            {
                                // 按降序排列

                                int i = 0;
                                try {
                                    // Negating the compare puts later order times first. If either
                                    // time fails to parse, the pair counts as equal and keeps its
                                    // place.
                                    i = -dd.parse(object1.OrderTime).compareTo(dd.parse(object2.OrderTime));
                                } catch (ParseException e) {
                                }

                                return i;

                            }
                        }
                    });

                    // A first page with fewer than 10 orders sets quittishi.
                    if (order.getResponse().OrderList.size() < 10) {
                        quittishi = true;
                    }

                    list = order.getResponse().OrderList;

                    Message msg = new Message();

                    // An empty list sends message 5, which shows the no-orders view; otherwise
                    // message 2 builds the adapter.
                    if (list.size() == 0) {
                        msg.what = 5;
                    } else
                        msg.what = 2;

                    handler.sendMessage(msg);

                } else {
                    Message msg = new Message();
                    msg.what = 6;
                    handler.sendMessage(msg);
                }
            } catch (Throwable e) {

                // Parse failures and type-permission refusals from XStream end here as message 4.
                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Builds an allow-list for XStream. NONE is added first so every type is refused by default;
     * after that, only null, primitives, String, ArrayList and the classes under the WeldeLiaResponse
     * package can be created from the XML. Any other type named in a response makes fromXML throw,
     * and the caller reports that as message 4.
     */
    private static void restrictTypes(XStream xstream) {
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypes(new Class[]{String.class, ArrayList.class});
        xstream.allowTypesByWildcard(new String[]{WeldeLiaResponse.class.getPackage().getName() + ".**"});
    }

    private int filterType;
    private String startdate1 = "";
    private String enddate1 = "";
    private String orderstatus1 = "";
    private String queryvalue1 = "";
    private String flydate1 = "";
    private String flynextdate1;
    private boolean canLoad;
    private boolean isLoading;

    /**
     * Applies the criteria from the filter screen to the tab it chose. It clears the domestic
     * rows, reads dates, status, search text and tab from Static.query, and restarts paging at the
     * first page.
     */
    private void filter() {
        if (adapter1 != null) {
            adapter1.clear();
        }
        mDialog.show();
        // The DetialThread constructor sets page back to 1 on the domestic path, so the next
        // scroll asks for page 2.
        page = 0;
        filterType = 1;
        canLoad = true;
        isLoading = false;
        startdate1 = Static.query.get("startdate");
        enddate1 = Static.query.get("enddate");
        orderstatus1 = Static.query.get("orderstatus");
        queryvalue1 = Static.query.get("queryvalue");
        isguonei = Boolean.parseBoolean(Static.query.get("isguonei"));

        if (isguonei) {

            DetialThread d = new DetialThread(startdate1, enddate1,
                    orderstatus1, "", "", "", queryvalue1, "1", "10");
            // The thread starts paging afresh, unfiltered; the pages after this one repeat the filter.
            filterType = 1;
            d.start();

        } else {
            // Switches the tab to international before the request, the same way the international
            // tab click does.
            guoji.setTextColor(Color.RED);

            guonei.setTextColor(Color.BLACK);

            guojigray.setBackgroundResource(R.drawable.red);

            guoneired.setBackgroundResource(R.drawable.gray);

            order_fulllv.setVisibility(View.GONE);

            noorder.setVisibility(View.GONE);

            guojilist.setVisibility(View.VISIBLE);

            // Page index 0 with the filter values. GuojiThread also resets guojipage, so later
            // scrolls repeat this filter from index 1.
            new GuojiThread(username, orderstatus1, queryvalue1, startdate1, enddate1, "10", "0").start();
        }



    }

    /**
     * Fetches one more domestic page on a new single-thread executor and appends it to adapter1.
     * isLoading is set by the caller and cleared at the end of the task, whether it succeeds or
     * fails.
     */
    private void loadMore(final String sdate,final String edate,final String ostatus, final String ono, final String sfly, final String efly,final String value, final String curpage,final String size) {
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Result = OrderService.getInstance().GetOrderList(sdate, edate, ostatus, ono, sfly, efly, value, curpage, size);
                    Log.d(TAG, "result" + Result);

                    XStream xstream = new XStream();
                    restrictTypes(xstream);
                    xstream.ignoreUnknownElements();
                    xstream.alias("WeldeLiaResponse", WeldeLiaResponse.class);
                    xstream.alias("Response", WeldeLiaResponse.Response.class);
                    xstream.alias("Order", WeldeLiaResponse.Response.Order.class);

                    // Parsed with the same restrictions and aliases as the first page, so a bad
                    // reply throws into the catch below.
                    WeldeLiaResponse order = (WeldeLiaResponse) xstream.fromXML(Result);
                    Log.d(TAG, "2");

                    // When the status is not 0, nothing is added and no message is sent.
                    if (order.getResponse().Status.equals("0")) {
                        Collections.sort(order.getResponse().OrderList, new Comparator<Order>() {

                            @Override
                            public int compare(Order object1, Order object2) {
                                {
                                    // 按降序排列

                                    int i = 0;
                                    try {
                                        i = -dd.parse(object1.OrderTime).compareTo(dd.parse(object2.OrderTime));
                                    } catch (ParseException e) {
                                    }

                                    return i;

                                }
                            }
                        });

                        Iterator<Order> iteator = order.getResponse().OrderList.iterator();
                        // A page shorter than 10 orders is taken as the last one, so canLoad goes
                        // false and scrolling stops asking. The no-more toast shows only when the
                        // list has a footer.
                        if (order.getResponse().OrderList.size() < 10) {
                            canLoad = false;
                            if (tishiview!=null&&order_fulllv.getFooterViewsCount()!=0) {
                                Toast.makeText(getApplicationContext(),"没有更多订单了", Toast.LENGTH_SHORT).show();
                            }
                        }

                        // The rows are copied into a new final list so the main-thread runnable
                        // can add them after this task ends.
                        final List<Order> orders = new ArrayList<Order>();
                        while (iteator.hasNext()) {
                            Order type = iteator.next();
                            orders.add(type);
                        }

                        // adapter1 is changed only on the main thread, through the handler, and
                        // the progress bar is hidden there too.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter1.addAll(orders);
                                progressBar.setVisibility(View.GONE);
                            }
                        });

                    }
                } catch (Exception e) {
                    e.getMessage();
                    // A failed load-more also turns paging off, so a single error stops further
                    // scroll-triggered requests. Message 9 says so and hides the progress bar.
                    canLoad = false;
                    handler.sendEmptyMessage(9);
                }
                // Runs after both the success path and the catch, so a failed page does not block
                // later scroll checks. canLoad decides whether any more are sent.
                isLoading = false;

            }
        });
    }


    /**
     * Created with the activity on the main thread, so every case may touch views. Each message
     * first closes the dialog and hides the progress bar, then case what picks the toast or list
     * change.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.cancel();
            }

            progressBar.setVisibility(View.GONE);

            switch (msg.what) {

                // ErrorCode reply: the current rows are emptied and the no-data toast shows.
                case 1:

                    Log.d(TAG, "4");
                    if (adapter1!=null) {
                        adapter1.clear();
                        adapter1.notifyDataSetChanged();
                    }
                    Toast.makeText(getApplicationContext(), "当前状态无数据！", Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();
                    break;
                case 2:

                    noorder.setVisibility(View.GONE);


                    Log.d(TAG, "5");
                    // A fresh adapter over the newly loaded list replaces any previous one, so
                    // rows from earlier pages are dropped.
                    adapter1 = new OrderManaAdapter(OrderManagerActivity.this, list);

                    order_fulllv.setAdapter(adapter1);

                    if (quittishi&&tishiview!=null&&order_fulllv.getFooterViewsCount()!=0) {
                        quittishi = !quittishi;
                    }
                    mDialog.dismiss();
                    Log.d(TAG, "6");
                    break;
                case 9:
                    Toast.makeText(getApplicationContext(), "网络错误!", Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();

                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "由于网络原因,系统请求超时,请重新请求!", Toast.LENGTH_SHORT).show();

                    mDialog.dismiss();

                    break;

                // Parse failure: the rows are removed and an empty ArrayAdapter replaces the list
                // adapter. The toast depends on connectivity, no data when online and a network
                // hint when offline.
                case 4:

                    list.clear();

                    mDialog.dismiss();

                    ListAdapter adapter = new ArrayAdapter<String>(OrderManagerActivity.this, android.R.layout.simple_list_item_1);

                    order_fulllv.setAdapter(adapter);

                    if (NetUtil.isNetConnected(OrderManagerActivity.this)) {
                        Toast.makeText(getApplicationContext(), "当前无数据！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                    }

                    break;
                // Empty list or unaccepted status: existing rows are cleared and the no-orders
                // view shows.
                case 5:
                case 6:
                    //返回的是空数据
                    if (adapter1!=null) {
                        adapter1.clear();
                        adapter1.notifyDataSetChanged();
                    }
                    noorder.setVisibility(View.VISIBLE);
                    mDialog.dismiss();

                    break;
                case 7:

                    Toast.makeText(getApplicationContext(), "用户名或密码错误!", Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();
                    break;
                case 8:

                    Toast.makeText(getApplicationContext(), " 无网络!", Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();
                    break;
                // Empty reply from the service, reported as a request to log in.
                case 10:

                    Toast.makeText(getApplicationContext(), "请登录后查询!", Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();

                    break;

            }
        }

    };

    /**
     * The first back press shows a hint and stores its time. A second press within 3000 ms exits
     * the whole app through WeldeLiaApplication.exit(): a press 2000 ms later exits, and one 3500
     * ms later only shows the hint again. Other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {

            if ((System.currentTimeMillis() - exitTime) > 3000) {
                Toast.makeText(getApplicationContext(), "  再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                WeldeLiaApplication application = (WeldeLiaApplication) this.getApplication();
                application.exit();
            }

            return true;

        } else {
            return super.onKeyDown(keyCode, event);

        }
    }

    private class Tuipiaocast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "cast111111111");
            // Calls onResume directly, so a broadcast reloads domestic page 1 unless the intent
            // has filter=true.
            onResume();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Domestic tab: marks it active, shows its list and reloads it through onResume, which
            // shows the dialog again.
            case R.id.guonei:

                isguonei = true;

                mDialog.show();

                guonei.setTextColor(Color.RED);

                guoneired.setBackgroundResource(R.drawable.red);


                guoji.setTextColor(Color.BLACK);

                guojigray.setBackgroundResource(R.drawable.gray);

                noorder.setVisibility(View.GONE);

                guojilist.setVisibility(View.GONE);

                order_fulllv.setVisibility(View.VISIBLE);

                onResume();

                break;

            case R.id.guoji:
                // With a network connection the tab switches and the first unfiltered
                // international page is requested. Without one the tab switches with no request
                // and a toast of duration 1, the value of Toast.LENGTH_LONG.
                if (NetUtil.isNetConnected(OrderManagerActivity.this)) {

                    isguonei = false;

                    mDialog.show();

                    guoji.setTextColor(Color.RED);

                    guonei.setTextColor(Color.BLACK);

                    guojigray.setBackgroundResource(R.drawable.red);


                    guoneired.setBackgroundResource(R.drawable.gray);

                    order_fulllv.setVisibility(View.GONE);

                    noorder.setVisibility(View.GONE);

                    guojilist.setVisibility(View.VISIBLE);
                    //这里在显示国际订单的前请求方式

                    // The next pages repeat this unfiltered request, not an earlier filter.
                    orderstatus1 = queryvalue1 = startdate1 = enddate1 = "";
                    new GuojiThread(username, "", "", "", "", "10", "0").start();
                } else {
                    isguonei = false;
                    guoji.setTextColor(Color.RED);

                    guonei.setTextColor(Color.BLACK);

                    guojigray.setBackgroundResource(R.drawable.red);


                    guoneired.setBackgroundResource(R.drawable.gray);

                    order_fulllv.setVisibility(View.GONE);

                    noorder.setVisibility(View.GONE);

                    guojilist.setVisibility(View.VISIBLE);

                    Toast.makeText(OrderManagerActivity.this, "网络异常,请检查网络设置", 1).show();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Worker thread for the first international page. It sends guojihandler 1 with rows, 2 when
     * TotalCount is 0, 3 for an empty reply, and 4 for a reply that does not parse or lacks a
     * body.
     */
    public class GuojiThread extends Thread {

        private String userName;
        private String orderStatus;
        private String queryValue;
        private String startDate;
        private String endDate;
        private String pageSize;
        private String pageIndex;

        private GuojiThread(String userName, String orderStatus, String queryValue, String startDate, String endDate, String pageSize, String pageIndex) {
            this.userName = userName;
            this.orderStatus = orderStatus;
            this.queryValue = queryValue;
            this.startDate = startDate;
            this.endDate = endDate;
            this.pageSize = pageSize;
            this.pageIndex = pageIndex;
            // Every first page (index "0") starts the load-more count again.
            guojipage = 0;
        }

        @Override
        public void run() {
            super.run();

            // The request uses the activity's username field, not userName; every caller passes
            // that same field, so they hold the same value.
            String result = InterOrderManagerService.getInstance().getOrderList(username, orderStatus, queryValue, startDate, endDate, pageSize, pageIndex);

            if (result == null || result.length() == 0) {
                Message msg = new Message();
                msg.what = 3;
                guojihandler.sendMessage(msg);
                return;
            }


            try {
                Gson gson = new Gson();
                GuojiOrder pr = gson.fromJson(result, GuojiOrder.class);

                // TotalCount is compared as text, so only the exact string 0 counts as no orders.
                // A missing body throws here and becomes message 4.
                if (pr.ResponseBody.TotalCount.equals("0")) {
                    Message msg = new Message();
                    msg.what = 2;
                    guojihandler.sendMessage(msg);
                    return;
                }

                guojiorders = pr.ResponseBody.List;

            } catch (Throwable e) {

                Message msg = new Message();
                msg.what = 4;
                guojihandler.sendMessage(msg);
                return;
            }


            Message msg = new Message();
            msg.what = 1;
            guojihandler.sendMessage(msg);

        }
    }


    /**
     * International page index, counted from 0. Each load-more adds one before its request.
     */
    private int guojipage = 0;

    /**
     * Runs on the main thread like handler, but leaves the progress bar alone. Cases 1 to 4 answer
     * GuojiThread, and 5 and 6 answer guojiLoadMore.
     */
    private Handler guojihandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:

                    // The footer is attached before setAdapter, which older ListView versions
                    // require, unless an earlier full first page left it attached. It is then
                    // removed when the first page holds fewer than 10 orders.
                    if (guojilist.getFooterViewsCount() == 0) guojilist.addFooterView(tishiview);

                    // A new adapter over the first page replaces the old one, so earlier pages are
                    // dropped.
                    guojiAdapter = new GuojiOrderManaAdapter(OrderManagerActivity.this, guojiorders);

                    mDialog.dismiss();

                    guojilist.setAdapter(guojiAdapter);

                    if (guojiorders.size() < 10 && tishiview != null && guojilist.getFooterViewsCount() != 0) {

                        guojilist.removeFooterView(tishiview);

                    }

                    break;

                case 2:

                    // No orders: the old rows and the footer are removed before the no-orders view
                    // shows.
                    if (guojiAdapter != null) {
                        guojiAdapter.clear();

                        if (tishiview != null && guojilist.getFooterViewsCount() != 0) {

                            guojilist.removeFooterView(tishiview);

                        }
                    }

                    noorder.setVisibility(View.VISIBLE);

                    mDialog.dismiss();

                    break;

                // Empty reply: the timeout toast shows, the rows are cleared and the no-orders
                // view shows.
                case 3:
                    Toast.makeText(getApplicationContext(), "由于网络原因,系统请求超时,请重新请求!", Toast.LENGTH_SHORT).show();


                    if (guojiAdapter != null) {
                        guojiAdapter.clear();
                    }
                    mDialog.dismiss();
                    noorder.setVisibility(View.VISIBLE);
                    break;

                case 4:
                    mDialog.dismiss();

                    Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();

                    if (guojiAdapter != null) {
                        guojiAdapter.clear();
                    }

                    noorder.setVisibility(View.VISIBLE);
                    break;
                // Appends the next page to the existing adapter. This assumes case 1 already built
                // guojiAdapter, which the scroll listener needs before it can trigger a load.
                case 5:

                    Log.d(TAG, guojiorders.size()+"size");

                    guojiAdapter.addItems(guojiorders);

                    // A page of fewer than 10 rows is treated as the last one, so the footer is
                    // removed and the no-more toast shows.
                    if (guojiorders.size() < 10) {


                        if (tishiview != null && guojilist.getFooterViewsCount() != 0) {
                            guojilist.removeFooterView(tishiview);
                        }

                        Toast.makeText(getApplicationContext(), "没有更多订单了", Toast.LENGTH_SHORT).show();
                    }

                    break;

                // Load-more failure: only a toast shows, and the rows already loaded stay.
                case 6:
                    Toast.makeText(getApplicationContext(), "网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();

                    break;
            }
        }

    };


    /**
     * Fetches the international page pageIndex with the given criteria on a new thread and sends
     * guojihandler 5 with rows or 6 on failure.
     */
    private void guojiLoadMore(final String userName, final String orderStatus, final String queryValue, final String startDate, final String endDate, final String pageSize, final String pageIndex) {

        Log.d(TAG, "loadmore");

        new Thread() {
            public void run() {

                // Like GuojiThread, this sends the activity's username field, not the userName
                // parameter.
                String result = InterOrderManagerService.getInstance().getOrderList(username, orderStatus,queryValue, startDate, endDate, pageSize, pageIndex);

                if (result == null || result.length() == 0) {
                    Message msg = new Message();
                    msg.what = 6;
                    guojihandler.sendMessage(msg);
                    return;
                }

                // A reply that does not parse, or has no body, is reported like an empty one.
                try {
                    Gson gson = new Gson();

                    GuojiOrder pr = gson.fromJson(result, GuojiOrder.class);

                    // guojiorders is replaced by this page only; case 5 appends it to the adapter,
                    // so earlier rows stay in the list.
                    guojiorders = pr.ResponseBody.List;
                } catch (Throwable e) {
                    Message msg = new Message();
                    msg.what = 6;
                    guojihandler.sendMessage(msg);
                    return;
                }

                Message msg = new Message();
                msg.what = 5;
                guojihandler.sendMessage(msg);

            }
        }.start();
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one the filter button uses; result code 241 is the only result
        // that applies the new criteria.
        if (requestCode == 0 && resultCode == 241) {
            filter();
        }
    }
}
